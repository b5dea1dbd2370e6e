/*
 * Looks up album art by artist and album in the media store and remembers each answer, null
 * included, in a map keyed by artist, a newline and album, such as "Artist\nAlbum". On a miss,
 * getCover finds the album's id in the albums table, opens the album-art content URI for that id
 * and decodes the stream into a Bitmap.
 */
package galtevo.plvmkvideoplay.app;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore.Audio.Albums;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CoverCache {

    /**
     * The album id is appended to this base to address one album's art.
     */
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    private final Context context;
    // Every answer, null too: the store is asked once an album.
    private final Map<String, Bitmap> covers = new HashMap<>();

    public CoverCache(Context context) {
        this.context = context;
    }

    public Bitmap getCover(String artist, String album) {
        String key = artist + "\n" + album;
        // containsKey rather than get, so a stored null counts as already answered.
        if(covers.containsKey(key))return covers.get(key);

        Bitmap cover = null;
        // The two ? placeholders bind in order: album first, then artist.
        Cursor c = context.getContentResolver().query(Albums.EXTERNAL_CONTENT_URI,
                new String[]{Albums._ID},
                Albums.ALBUM + "=? AND " + Albums.ARTIST + "=?",
                new String[]{album, artist}, null);
        if(c != null) {
            if(c.moveToFirst()) {
                try {
                    // Column 0 is _ID from the projection; only the first matching row is used.
                    InputStream in = context.getContentResolver().openInputStream(ContentUris.withAppendedId(ALBUM_ART, c.getLong(0)));
                    cover = BitmapFactory.decodeStream(in);
                    in.close();
                } catch(IOException e) {
                    // The album has no art.
                }
            }
            c.close();
        }
        // Stored even when null, so a failed lookup is not retried.
        covers.put(key, cover);
        return cover;
    }
}
