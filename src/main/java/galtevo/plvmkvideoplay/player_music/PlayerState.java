package galtevo.plvmkvideoplay.player_music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import galtevo.plvmkvideoplay.h.Track;

public class PlayerState {

    public enum Mode { NORMAL, REPEAT, SHUFFLE, SHUFFLE_AND_REPEAT }

    private ArrayList<Track> tracks = new ArrayList<>();
    // Queue indexes in the order that next and prev walk, random with shuffle.
    private final List<Integer> order = new ArrayList<>();
    // The current track's place in order, -1 with nothing queued.
    private int position = -1;
    private boolean playing;
    private boolean shuffle;
    private boolean repeat;

    public boolean isPlaying() {
        return playing;
    }

    public Mode getMode() {
        if(shuffle)return repeat ? Mode.SHUFFLE_AND_REPEAT : Mode.SHUFFLE;
        return repeat ? Mode.REPEAT : Mode.NORMAL;
    }

    public QueueItem getCurrentItem() {
        return position < 0 ? null : new QueueItem(tracks.get(order.get(position)));
    }

    public ArrayList<Track> getTracks() {
        return tracks;
    }

    void setPlaying(boolean playing) {
        this.playing = playing;
    }

    void setQueue(ArrayList<Track> tracks, int index) {
        this.tracks = tracks;
        reorder(index);
    }

    void toggleShuffle() {
        shuffle = !shuffle;
        reorder(position < 0 ? -1 : order.get(position));
    }

    void toggleRepeat() {
        repeat = !repeat;
    }

    // Without repeat there is no step past either end.
    boolean step(int delta) {
        if(position < 0)return false;
        int p = position + delta;
        if(p < 0 || p >= order.size()) {
            if(!repeat)return false;
            p = (p + order.size()) % order.size();
        }
        position = p;
        return true;
    }

    // A shuffled order starts at the current track, so that next walks all others.
    private void reorder(int current) {
        order.clear();
        for(int i = 0; i < tracks.size(); i++) order.add(i);
        if(shuffle) {
            Collections.shuffle(order);
            if(current >= 0) Collections.swap(order, 0, order.indexOf(current));
        }
        position = order.indexOf(current);
    }
}
