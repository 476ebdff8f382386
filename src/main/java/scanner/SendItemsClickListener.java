package scanner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.scanner.ScannerActivity;

/**
 * Ends the collection. The stored items stay: the caller reads them from "scanners", then clears them.
 */
public final class SendItemsClickListener implements View.OnClickListener {

    public final ScannerActivity activity;

    public SendItemsClickListener(ScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.setResult(Activity.RESULT_OK, new Intent().putExtra("finalizado", true));
        this.activity.finish();
    }
}
