/*
 * Back-style exit from the scanner screen.
 */
package scanner;

import android.view.View;

import br.com.mivivex.connecttef.adapters.presentation.scanner.ScannerActivity;

public final class ExitScannerClickListener implements View.OnClickListener {

    public final ScannerActivity activity;

    public ExitScannerClickListener(ScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Goes through onBackPressed, so the screen's own back handling runs, just as for the back
        // key.
        this.activity.onBackPressed();
    }
}
