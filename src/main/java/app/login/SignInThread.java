/*
 * Runs a sign-in on its own thread. It passes the IP, document and QR code to the view model's
 * authenticator, then reports either success or the exception's message to the view.
 */
package app.login;

import app.callback.SignInView;
import br.com.mivivex.connecttef.adapters.presentation.login.SignInActivity;

public final class SignInThread extends Thread {
    public final SignInViewModel viewModel;
    public final String currentIp, documento, qrCode;
    public final SignInView view;

    @Override
    public final void run() {
        super.run();

        try {
            this.viewModel.authenticator.onResult(this.currentIp, this.documento, this.qrCode);
            // Reached only if onResult returns normally; an exception from here, including one
            // from showSuccess, goes to showError, which also runs on this thread.
            this.view.showSuccess();
        } catch (Exception ex) {
            ex.printStackTrace();
            this.view.showError(ex.getMessage());
        }
    }

    public SignInThread(SignInViewModel viewModel, String currentIp, String documento, String qrCode, SignInView view) {
        super();
        this.viewModel = viewModel;
        this.currentIp = currentIp;
        this.documento = documento;
        this.qrCode = qrCode;
        this.view = view;
    }
}
