/*
 * Overrides the queue screen's loadTracks to read music from the media store instead. onCreate
 * asks for read-storage permission when it is missing. The permission callback refills the list
 * through showTracks, which calls loadTracks again.
 */
package galtevo.plvmkvideoplay.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio.Media;

import java.util.ArrayList;

import galtevo.plvmkvideoplay.h.Track;
import galtevo.plvmkvideoplay.layout.TracksListActivity;

// Lists the device's music; a tap plays it with the whole list as the queue.
public class MainActivity extends TracksListActivity {

    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(checkSelfPermission(READ) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{READ}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reloads whatever the answer is; when it was denied, loadTracks gives an empty list
        // again.
        showTracks();
    }

    @Override
    protected ArrayList<Track> loadTracks() {
        ArrayList<Track> tracks = new ArrayList<>();
        // Needed because the base onCreate already calls showTracks before the user has answered
        // the request.
        if(checkSelfPermission(READ) != PackageManager.PERMISSION_GRANTED)return tracks;
        Cursor c = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media._ID, Media.TITLE, Media.ARTIST, Media.ALBUM},
                Media.IS_MUSIC + " != 0", null, Media.TITLE);
        if(c == null)return tracks;
        while(c.moveToNext()) {
            // Cursor columns follow the projection: id, title, artist, album.
            tracks.add(new Track(c.getLong(0), c.getString(1), c.getString(2), c.getString(3)));
        }
        c.close();
        return tracks;
    }
}
