package app.login;

import app.callback.SignInView;
import br.com.mivivex.connecttef.adapters.presentation.login.SignInActivity;

public final class SignInThread extends Thread {
    public final SignInViewModel viewModel;
    public final String username, password, token;
    public final SignInView view;

    @Override
    public final void run() {
        super.run();

        try {
            // onResult must throw to signal failure, because returning normally reports success.
            this.viewModel.authenticator.onResult(this.username, this.password, this.token);
            this.view.showSuccess();
        } catch (Exception ex) {
            // Any exception's message reaches the view, and both view callbacks run on this
            // background thread.
            ex.printStackTrace();
            this.view.showError(ex.getMessage());
        }
    }

    public SignInThread(SignInViewModel viewModel, String username, String password, String token, SignInView view) {
        super();
        this.viewModel = viewModel;
        this.username = username;
        this.password = password;
        this.token = token;
        this.view = view;
    }
}
