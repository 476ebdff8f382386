/*
 * Turns the activity's preference values, each a JSON ScannedItem, into the adapter's rows and
 * hides the loading view once done.
 */
package scanner;

import android.view.View;

import br.com.mivivex.connecttef.R;
import br.com.mivivex.connecttef.adapters.presentation.scanner.ScannerActivity;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reads every stored item off the UI thread, then replaces the adapter's list on the UI thread.
 */
public final class LoadScannedItemsTask extends Thread {

    public final ScannerActivity activity;

    public LoadScannedItemsTask(ScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Gson gson = new Gson();
        ArrayList<ScannedItem> list = new ArrayList<>();
        for (Object json : this.activity.prefs.getAll().values()) {
            // A value that is not a String fails the cast and ends the thread before any view
            // changes.
            list.add(gson.fromJson((String) json, ScannedItem.class));
        }
        this.activity.runOnUiThread(() -> {
            this.activity.adapter.items.clear();
            this.activity.adapter.items.addAll(list);
            this.activity.adapter.notifyDataSetChanged();
            this.activity.findViewById(R.id.loading).setVisibility(View.GONE);
            // The empty-list image shows only when no value was stored, for example after the list
            // was cleared.
            this.activity.findViewById(R.id.imageViewListaVazia).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }
}
