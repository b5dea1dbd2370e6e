/*
 * Gives the player's drawable resource ids short names; the tests compare the resource a widget
 * ImageView was built from against these constants.
 */
package galtevo.plvmkvideoplay.app;

import galtevo.plvmkvideoplay.R;

public class IconRes {

    public static final int play = R.drawable.play;
    public static final int pause = R.drawable.pause;
    public static final int next = R.drawable.next;
    public static final int prev = R.drawable.prev;
    public static final int playlist = R.drawable.playlist;
    public static final int stop = R.drawable.stop;
    public static final int shuffleOn = R.drawable.shuffle_on;
    public static final int shuffleOff = R.drawable.shuffle_off;
    public static final int repeatOn = R.drawable.repeat_on;
    public static final int repeatOff = R.drawable.repeat_off;
}
