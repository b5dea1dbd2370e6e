/*
 * Immutable media-store audio record that the lists show and the service plays. It is Serializable
 * so that a whole ArrayList of tracks can travel as one Intent extra. toString gives rows such as
 * "A - Artist"; a null field prints as "null".
 */
package galtevo.plvmkvideoplay.h;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Serializable;

public class Track implements Serializable {

    private final long id;
    private final String title;
    private final String artist;
    private final String album;

    public Track(long id, String title, String artist, String album) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    // A list row: title and artist.
    @Override
    public String toString() {
        return title + " - " + artist;
    }

    // The track's entry in the media store, which the player opens.
    public Uri getUri() {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }
}
