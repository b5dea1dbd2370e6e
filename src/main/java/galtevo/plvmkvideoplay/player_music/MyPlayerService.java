/*
 * Started service that plays a queue with a single MediaPlayer and shows each command on two
 * home-screen widgets. onStartCommand dispatches on the action: play loads a queue into
 * PlayerState and starts it, while the others pause or resume, step, stop or flip a mode. Every
 * command ends in updateWidgets. The running instance sits in a static field, set in onCreate and
 * cleared in onDestroy, which screens and tests read through getInstance.
 */
package galtevo.plvmkvideoplay.player_music;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;
import java.util.ArrayList;

import galtevo.plvmkvideoplay.h.Track;
import galtevo.plvmkvideoplay.views.PlayerWidget;
import galtevo.plvmkvideoplay.views.PlayerWidgetNew;

public class MyPlayerService extends Service {

    /**
     * Each action is this prefix plus play, toggle_play, next, prev, stop, shuffle or repeat.
     */
    private static final String ACTION = "galtevo.plvmkvideoplay.player.";
    // From the song lists, with the queue and where to start.
    public static final String ACTION_PLAY = ACTION + "play";
    public static final String EXTRA_TRACKS = "tracks";
    public static final String EXTRA_POSITION = "position";

    private static MyPlayerService instance;

    private final PlayerState state = new PlayerState();
    private MediaPlayer player;

    /**
     * Gives null when no service is running.
     */
    public static MyPlayerService getInstance(Context context) {
        return instance;
    }

    public PlayerState getState() {
        return state;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        release();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so clients can only start the service with intents.
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // String.valueOf turns a null action into "null", which matches no case, so only the
        // widgets are refreshed.
        switch(String.valueOf(intent.getAction())) {
            case ACTION_PLAY:
                state.setQueue((ArrayList<Track>) intent.getSerializableExtra(EXTRA_TRACKS), intent.getIntExtra(EXTRA_POSITION, 0));
                play();
                break;
            case ACTION + "toggle_play":
                if(player != null) {
                    // The flag comes from the player's real state, so a paused player resumes and
                    // a playing one pauses.
                    state.setPlaying(!player.isPlaying());
                    if(state.isPlaying()) player.start();
                    else player.pause();
                }
                else if(state.getCurrentItem() != null) {
                    play();
                }
                break;
            case ACTION + "next":
                move(1);
                break;
            case ACTION + "prev":
                move(-1);
                break;
            case ACTION + "stop":
                release();
                break;
            case ACTION + "shuffle":
                state.toggleShuffle();
                break;
            case ACTION + "repeat":
                state.toggleRepeat();
                break;
        }
        updateWidgets();
        // The system will not recreate the service after killing it unless new intents arrive.
        return START_NOT_STICKY;
    }

    private void move(int delta) {
        // step fails at either end without repeat, or with nothing queued; playback then stops but
        // the current track stays shown.
        if(state.step(delta)) {
            play();
        }
        else {
            release();
        }
    }

    private void play() {
        // Releasing first keeps at most one MediaPlayer alive.
        release();
        player = new MediaPlayer();
        // No command drives a track's end, so the listener advances as next does and refreshes the
        // widgets itself.
        player.setOnCompletionListener(mp -> {
            move(1);
            updateWidgets();
        });
        try {
            // Needs a current item; toggle_play checks for one, and move calls play only after a
            // successful step.
            player.setDataSource(this, state.getCurrentItem().getTrack().getUri());
            player.prepare();
            player.start();
            state.setPlaying(true);
        } catch(IOException e) {
            release();
        }
    }

    private void release() {
        if(player != null) {
            player.release();
            player = null;
        }
        // Cleared even with no player, so the widgets show the play icon.
        state.setPlaying(false);
    }

    private void updateWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        QueueItem item = state.getCurrentItem();
        Track track = item != null ? item.getTrack() : null;
        PlayerWidget.updateWidget(this, manager, track, state);
        PlayerWidgetNew.updateWidget(this, manager, track, state);
    }
}
