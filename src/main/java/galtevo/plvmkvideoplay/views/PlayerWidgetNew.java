/*
 * Draws the alternate player widget from the widget_player_new layout and pushes it to every
 * placed instance of this provider. updateWidget fills a RemoteViews with track text, cover and
 * icons, links the image and playlist to activities, and links stop, prev, next and play to
 * MyPlayerService actions. Shuffle and repeat only show the mode here: they get no click intent,
 * and their icons are set only when a state is given. The static enabled flag, kept by the
 * lifecycle callbacks and onUpdate, lets updateWidget skip its placed-widget check.
 */
package galtevo.plvmkvideoplay.views;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import galtevo.plvmkvideoplay.R;
import galtevo.plvmkvideoplay.app.IconRes;
import galtevo.plvmkvideoplay.app.MyApp;
import galtevo.plvmkvideoplay.base.MainActivity;
import galtevo.plvmkvideoplay.h.Track;
import galtevo.plvmkvideoplay.layout.TracksListActivity;
import galtevo.plvmkvideoplay.player_music.MyPlayerService;
import galtevo.plvmkvideoplay.player_music.PlayerState;
import galtevo.plvmkvideoplay.player_music.QueueItem;

public class PlayerWidgetNew extends AppWidgetProvider {

    /**
     * This flag is separate from the one in PlayerWidget, so each provider tracks only its own
     * placed widgets.
     */
    private static boolean enabled = false;

    /**
     * Every call builds a complete view, which then replaces the layout of all instances of this
     * provider. A null track shows the prompt, and a null state leaves the play icon and the
     * layout's own shuffle and repeat images.
     */
    public static void updateWidget(Context context, AppWidgetManager manager, Track track, PlayerState state) {
        // The flag is static, so it starts false in a new process. Then the placed widgets tell
        // that the provider is in use.
        if(!enabled && manager.getAppWidgetIds(new ComponentName(context, PlayerWidgetNew.class)).length == 0)return;

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_player_new);

        // No shuffle or repeat icon is set here. Those two images change only in the state block
        // below.
        updateViews.setImageViewResource(R.id.play, IconRes.play);
        updateViews.setImageViewResource(R.id.next, IconRes.next);
        updateViews.setImageViewResource(R.id.prev, IconRes.prev);
        updateViews.setImageViewResource(R.id.playlist, IconRes.playlist);
        updateViews.setImageViewResource(R.id.stop, IconRes.stop);

        // With no track, only the prompt text is visible, and the control bar with its buttons is
        // gone.
        if(track == null){
            updateViews.setViewVisibility(R.id.title, View.VISIBLE);
            updateViews.setViewVisibility(R.id.playerBarControlls, View.GONE);
            updateViews.setTextViewText(R.id.title, context.getText(R.string.choose_songs));
        }
        else{
            updateViews.setViewVisibility(R.id.playerBarControlls, View.VISIBLE);
            updateViews.setViewVisibility(R.id.title, View.VISIBLE);
            updateViews.setTextViewText(R.id.title, track.getTitle());
            updateViews.setTextViewText(R.id.desc, track.getArtist());
            // The cover is fetched from the app's cover cache by artist and album and sent as a
            // bitmap inside the RemoteViews.
            updateViews.setImageViewBitmap(R.id.image, MyApp.getInstance().getCoverCache().getCover(track.getArtist(), track.getAlbum()));
        }

        // START ACTIVITY
        Intent startAp = new Intent(context, MainActivity.class);
        startAp.setAction(Intent.ACTION_MAIN);
        startAp.addCategory(Intent.CATEGORY_LAUNCHER);
        // All PendingIntents share request code 0 and flags 0. They differ by component,
        // categories or action, so none of them replaces another.
        PendingIntent pending = PendingIntent.getActivity(context, 0, startAp, 0);
        updateViews.setOnClickPendingIntent(R.id.image, pending);

        // Only stop, prev, next and play reach the service. Shuffle and repeat have no click
        // intent in this widget.
        Intent stopIntent = new Intent(context, MyPlayerService.class);
        stopIntent.setAction("galtevo.plvmkvideoplay.player.stop");
        pending = PendingIntent.getService(context, 0, stopIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.stop, pending);

        Intent prevIntent = new Intent(context, MyPlayerService.class);
        prevIntent.setAction("galtevo.plvmkvideoplay.player.prev");
        pending = PendingIntent.getService(context, 0, prevIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.prev, pending);

        Intent nextIntent = new Intent(context, MyPlayerService.class);
        nextIntent.setAction("galtevo.plvmkvideoplay.player.next");
        pending = PendingIntent.getService(context, 0, nextIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.next, pending);

        // A copy, so that the next button keeps its own intent.
        Intent playIntent = new Intent(nextIntent);
        playIntent.setAction("galtevo.plvmkvideoplay.player.toggle_play");
        pending = PendingIntent.getService(context, 0, playIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.play, pending);

        Intent playsIntent = new Intent(context, TracksListActivity.class);
        // CLEAR_TOP reuses an existing TracksListActivity in the task and finishes the activities
        // above it.
        playsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pending = PendingIntent.getActivity(context, 0, playsIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.playlist, pending);

        // CHANGE ICONS
        if(state != null) {
            // One button serves both play and pause. Its icon follows isPlaying, while its intent
            // always sends toggle_play.
            updateViews.setImageViewResource(R.id.play, state.isPlaying() ? IconRes.pause : IconRes.play);

            // The mode must not be null, because a switch on a null enum throws
            // NullPointerException. Each case sets both icons.
            switch (state.getMode()) {
                case NORMAL:
                    updateViews.setImageViewResource(R.id.shuffle, IconRes.shuffleOff);
                    updateViews.setImageViewResource(R.id.repeat, IconRes.repeatOff);
                    break;
                case REPEAT:
                    updateViews.setImageViewResource(R.id.shuffle, IconRes.shuffleOff);
                    updateViews.setImageViewResource(R.id.repeat, IconRes.repeatOn);
                    break;
                case SHUFFLE:
                    updateViews.setImageViewResource(R.id.shuffle, IconRes.shuffleOn);
                    updateViews.setImageViewResource(R.id.repeat, IconRes.repeatOff);
                    break;
                case SHUFFLE_AND_REPEAT:
                    updateViews.setImageViewResource(R.id.shuffle, IconRes.shuffleOn);
                    updateViews.setImageViewResource(R.id.repeat, IconRes.repeatOn);
                    break;
            }
        }
        ComponentName currentWidget = new ComponentName(context, PlayerWidgetNew.class);
        // The view goes to the provider as a whole, so all placed instances show the same content.
        manager.updateAppWidget(currentWidget, updateViews);
    }

    @Override
    public void onDisabled(Context context) {
        // The system calls this when the last instance is removed. From then on, the guard falls
        // back to the manager's widget-id list.
        enabled = false;
    }

    @Override
    public void onEnabled(Context context) {
        // The system calls this when the first instance is placed.
        enabled = true;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // If no service instance is returned, the widget is drawn with null track and state, which
        // shows the choose-songs prompt.
        MyPlayerService playerService = MyPlayerService.getInstance(context);
        PlayerState state = null;
        Track track = null;

        if(playerService != null) {
            state = playerService.getState();
            QueueItem item = state.getCurrentItem();
            track = item != null ? item.getTrack() : null;
        }

        // The flag is set before drawing so the guard lets this update through without querying
        // the manager.
        enabled = true;
        updateWidget(context, appWidgetManager, track, state);
    }

}
