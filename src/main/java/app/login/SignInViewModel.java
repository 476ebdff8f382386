package app.login;

import androidx.lifecycle.ViewModel;

import app.auth.LoginRepository;
import pos.callback.CommandCallback;

/**
 * The ViewModel class is designed to manage UI-related data in a lifecycle conscious way.
 */
final public class SignInViewModel extends ViewModel {

    /**
     * Typed as CommandCallback, but the constructor accepts only a LoginRepository. SignInThread
     * calls it through onResult.
     */
    public final CommandCallback authenticator;

    public SignInViewModel(LoginRepository authenticator) {
        super();
        this.authenticator = authenticator;
    }
}
