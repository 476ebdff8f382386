package app.login;

import androidx.lifecycle.ViewModel;

import app.callback.SignInView;
import app.payment.flow.TerminalLinker;
import pos.callback.CommandCallback;

/**
 * The ViewModel class is designed to manage UI-related data in a lifecycle conscious way.
 */
final public class SignInViewModel extends ViewModel {

    /**
     * Typed as CommandCallback, but the constructor accepts only a TerminalLinker. SignInThread
     * calls it through onResult.
     */
    public final CommandCallback authenticator;

    public SignInViewModel(TerminalLinker authenticator) {
        super();
        this.authenticator = authenticator;
    }

    /** The screen that shows the sign-in now; a screen recreated while it runs takes its place. */
    public SignInView view;
}
