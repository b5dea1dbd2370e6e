/*
 * Robolectric tests that drive MyPlayerService by calling onStartCommand directly, and check what
 * both widgets, the list screens and the cover show. Clicks on widget views are turned into
 * service calls by taking the intent each click started and sending it on. Before each test every
 * media source is given 1000 ms of audio and both widgets are placed. After each test any live
 * service is destroyed so that its static instance does not reach the next test.
 */
package galtevo.plvmkvideoplay;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.provider.MediaStore.Audio.Media.*;
import static galtevo.plvmkvideoplay.app.IconRes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;

import galtevo.plvmkvideoplay.base.MainActivity;
import galtevo.plvmkvideoplay.h.Track;
import galtevo.plvmkvideoplay.layout.TracksListActivity;
import galtevo.plvmkvideoplay.player_music.MyPlayerService;
import galtevo.plvmkvideoplay.views.PlayerWidget;
import galtevo.plvmkvideoplay.views.PlayerWidgetNew;
import galtevo.plvmkvideoplay.views.SquareImageView;

/**
 * Registers WidgetShadow so provider-wide widget updates reach the views read here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerAppTest.WidgetShadow.class)
public class PlayerAppTest {

    // Carries the widgets' updateAppWidget(ComponentName, ...) to the placed views.
    @Implements(AppWidgetManager.class)
    public static class WidgetShadow extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Updates every widget id created for that provider, so both placed views receive each
            // update.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private View widget;
    private View compact;

    @Before
    public void placeWidgets() {
        // MediaInfo(duration 1000 ms, preparation delay 0): a second of idle time plays a track to
        // its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget gives an id, and getViewFor gives the inflated view that the asserts read.
        widget = manager.getViewFor(manager.createWidget(PlayerWidget.class, R.layout.widget_player));
        compact = manager.getViewFor(manager.createWidget(PlayerWidgetNew.class, R.layout.widget_player_new));
    }

    @After
    public void stopService() {
        // Calls onDestroy directly, releasing the player and clearing the static instance.
        if(MyPlayerService.getInstance(app) != null) MyPlayerService.getInstance(app).onDestroy();
    }

    @Test
    public void withNothingQueuedWidgetsAskForSongs() {
        // The first send creates the service; with nothing queued none of these commands gives a
        // current item.
        for(String action : new String[]{"toggle_play", "next", "prev", "stop"}) send(action);
        assertEquals("Choose songs", text(compact, R.id.title));
        assertEquals(View.GONE, widget.findViewById(R.id.playerBarControlls).getVisibility());
        // The flags false, as in a new process: placed widgets still follow the player.
        new PlayerWidget().onDisabled(app);
        new PlayerWidgetNew().onDisabled(app);
        // A play after onDisabled must still refresh both widgets.
        play(tracks(1), 0);
        assertShows(widget, "Song 0", pause);
        assertShows(compact, "Song 0", pause);
    }

    @Test
    public void placedWidgetsShowTrackAndKeptCover() throws Exception {
        Uri song = song("A");
        play(tracks(1), 0);
        // A second placement makes fresh views, so the checks below read widgets added while a
        // track is already playing.
        placeWidgets();
        assertEquals("Artist", text(compact, R.id.desc));
        assertEquals(View.VISIBLE, compact.findViewById(R.id.playerBarControlls).getVisibility());
        assertShows(compact, "Song 0", pause);
        // The cover is kept: the store is not asked again.
        Object cover = cover();
        assertNotNull(cover);
        // After the store row is gone, the refresh triggered by toggle_play must show the same
        // Bitmap object.
        app.getContentResolver().delete(song, null, null);
        send("toggle_play");
        assertSame(cover, cover());
    }

    @Test
    public void widgetButtonsSendTheirIntents() {
        // Play's intent is a copy of next's.
        widget.findViewById(R.id.next).performClick();
        assertEquals("galtevo.plvmkvideoplay.player.next", shadowOf(app).getNextStartedService().getAction());
        // The compact widget's shuffle only shows the mode.
        assertFalse(compact.findViewById(R.id.shuffle).performClick());
        widget.findViewById(R.id.image).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        compact.findViewById(R.id.playlist).performClick();
        assertEquals(TracksListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void squareImageViewTakesWidthAsHeight() {
        SquareImageView view = new SquareImageView(app);
        // Width is exactly 120; the height spec of 0 is UNSPECIFIED with size 0, yet the height
        // must come out as 120.
        view.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY), 0);
        assertEquals(120, view.getMeasuredHeight());
    }

    @Test
    public void widgetButtonsPlayPauseSkipStopAndTracksGoOn() {
        play(tracks(3), 0);
        click(widget, R.id.play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertShows(compact, "Song 0", play);
        click(compact, R.id.play);
        click(widget, R.id.next);
        click(compact, R.id.next);
        click(widget, R.id.prev);
        assertShows(compact, "Song 1", pause);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShows(widget, "Song 2", pause);
        click(widget, R.id.stop);
        assertShows(compact, "Song 2", play);
        click(widget, R.id.play);
        assertShows(widget, "Song 2", pause);
    }

    @Test
    public void modesChooseTheNeighbour() {
        play(tracks(3), 2);
        send("next");
        assertShows(widget, "Song 2", play);
        click(widget, R.id.repeat);
        send("next");
        assertShows(widget, "Song 0", pause);
        send("prev");
        assertShows(widget, "Song 2", pause);
        click(widget, R.id.shuffle);
        assertEquals(shuffleOn, icon(compact, R.id.shuffle));
        click(widget, R.id.repeat);
        HashSet<String> played = new HashSet<>();
        for(int i = 0; i < 3; i++, send("next")) played.add(text(widget, R.id.title));
        assertEquals(3, played.size());
        assertEquals(play, icon(widget, R.id.play));
        assertEquals(repeatOff, icon(compact, R.id.repeat));
    }

    @Test
    public void screensListMusicAndQueueAndTapsPlay() throws Exception {
        // With no service running, the queue screen has no rows.
        assertEquals(0, Robolectric.setupActivity(TracksListActivity.class).getListView().getCount());
        song("B");
        song("A");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.getListView();
        // Before the grant the list is empty and the read permission was requested.
        assertEquals(0, list.getCount());
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(0, null, null);
        assertEquals("A - Artist", list.getItemAtPosition(0).toString());
        // Row 1 is "B", since the list is sorted by title.
        tap(list, 1);
        assertShows(widget, "B", pause);
        // The queue screen now reads the service's queue, in the same order.
        list = Robolectric.setupActivity(TracksListActivity.class).getListView();
        assertEquals("A - Artist", list.getItemAtPosition(0).toString());
        tap(list, 0);
        assertShows(widget, "A", pause);
    }

    // A song in the media store, with a file for its audio and art.
    private Uri song(String title) throws Exception {
        ContentValues values = new ContentValues();
        values.put(TITLE, title);
        values.put(ARTIST, "Artist");
        values.put(ALBUM, "Album");
        values.put(IS_MUSIC, 1);
        Uri uri = app.getContentResolver().insert(EXTERNAL_CONTENT_URI, values);
        // Reads back the file path the store assigned and creates an empty file there, with its
        // folders.
        Cursor c = app.getContentResolver().query(uri, new String[]{DATA}, null, null, null);
        c.moveToFirst();
        new File(c.getString(0)).getParentFile().mkdirs();
        new File(c.getString(0)).createNewFile();
        return uri;
    }

    /**
     * Ids 0 to count-1 with titles "Song 0", "Song 1" and so on.
     */
    private static ArrayList<Track> tracks(int count) {
        ArrayList<Track> tracks = new ArrayList<>();
        for(int i = 0; i < count; i++) tracks.add(new Track(i, "Song " + i, "Artist", "Album"));
        return tracks;
    }

    private void send(Intent intent) {
        // create runs onCreate, which sets the static instance that the next line uses.
        if(MyPlayerService.getInstance(app) == null) Robolectric.buildService(MyPlayerService.class).create();
        MyPlayerService.getInstance(app).onStartCommand(intent, 0, 0);
    }

    private void send(String action) {
        send(new Intent("galtevo.plvmkvideoplay.player." + action));
    }

    private void play(ArrayList<Track> tracks, int position) {
        send(new Intent(MyPlayerService.ACTION_PLAY).putExtra(MyPlayerService.EXTRA_TRACKS, tracks)
                .putExtra(MyPlayerService.EXTRA_POSITION, position));
    }

    private void click(View view, int id) {
        view.findViewById(id).performClick();
        // Takes the intent the click started and hands it straight to the service.
        send(shadowOf(app).getNextStartedService());
    }

    private void tap(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        send(shadowOf(app).getNextStartedService());
    }

    private Object cover() {
        return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(View view, int id) {
        // The drawable's source resource id, compared with the IconRes constants.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertShows(View view, String title, int playIcon) {
        assertEquals(title, text(view, R.id.title));
        assertEquals(playIcon, icon(view, R.id.play));
    }
}
