/*
 * Wraps the Track that PlayerState.getCurrentItem builds for each call.
 */
package galtevo.plvmkvideoplay.player_music;

import galtevo.plvmkvideoplay.h.Track;

public class QueueItem {

    private final Track track;

    public QueueItem(Track track) {
        this.track = track;
    }

    public Track getTrack() {
        return track;
    }
}
