/*
 * Click handler that ends the whole process through System.exit with status zero.
 */
package app.configuracoes.handlers;

import android.view.View;

public final class ExitAppListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        System.exit(0);
    }
}
