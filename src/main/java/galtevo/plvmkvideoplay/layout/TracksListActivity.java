/*
 * Shows the player service's queue in a plain list. onCreate fills it through showTracks, which
 * takes whatever loadTracks returns, so subclasses only swap the source. A tap starts the service
 * with ACTION_PLAY, the whole shown list and the tapped index.
 */
package galtevo.plvmkvideoplay.layout;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import galtevo.plvmkvideoplay.h.Track;
import galtevo.plvmkvideoplay.player_music.MyPlayerService;

// Lists the queue; a tap plays that track.
public class TracksListActivity extends ListActivity {

    /**
     * The list last given to the adapter, so a tapped position indexes the same list that is sent.
     */
    private ArrayList<Track> tracks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTracks();
    }

    protected ArrayList<Track> loadTracks() {
        MyPlayerService service = MyPlayerService.getInstance(this);
        // With no running service the screen is empty; otherwise it shows the state's own list.
        return service != null ? service.getState().getTracks() : new ArrayList<>();
    }

    protected void showTracks() {
        tracks = loadTracks();
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tracks));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        startService(new Intent(MyPlayerService.ACTION_PLAY, null, this, MyPlayerService.class)
                .putExtra(MyPlayerService.EXTRA_TRACKS, tracks).putExtra(MyPlayerService.EXTRA_POSITION, position));
    }
}
