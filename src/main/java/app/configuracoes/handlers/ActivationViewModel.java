/*
 * Sends an activation code to the license API off the main thread and reports the outcome to an
 * Observer. activate hands the work to a new single-thread executor. doActivate reads the stored
 * token from the gateway's preferences and calls updateCode. It then notifies the observer with
 * null on success or with the exception on failure.
 */
package app.configuracoes.handlers;

import androidx.lifecycle.ViewModel;

import br.com.belveto.contrato.smartpos.SmartPOS;
import br.com.belveto.contrato.smartpos.domain.model.Observer;

import app.activation.AuthManager;
import contract.AuthGateway;
import api2.ApiClient;
import pos.callback.ActivityGate;
import tef.guard.TefActivityLauncher;

import java.util.concurrent.Executors;

public final class ActivationViewModel extends ViewModel {
    public final ActivityGate activityLauncher;
    public final AuthGateway authGateway;

    public ActivationViewModel(TefActivityLauncher activityLauncher, SmartPOS pos, AuthManager authGateway) {
        this.activityLauncher = activityLauncher;
        this.authGateway = authGateway;
    }

    public final void activate(String code, ActivationCodeObserver activationObserver) {
        // Each call creates its own executor, and the observer is notified on that worker thread,
        // not on the UI thread.
        Executors.newSingleThreadScheduledExecutor().execute(() -> doActivate(code, activationObserver));
    }

    public final void doActivate(String code, Observer observer) {
        try {
            // This cast assumes authGateway is an AuthManager. Anything
            // else throws ClassCastException, and the outer catch passes it to the observer.
            AuthManager authManager = (AuthManager) authGateway;
            try {
                ApiClient licenseApi = authManager.api;
                // If no token is stored, updateCode receives null.
                String token = authManager.prefs.getString("token", null);
                licenseApi.updateCode(code, token);
            } catch (Exception e) {
                authManager.reporter.logException(e);
                // Logs the original failure, then rethrows it carrying only its message; the outer
                // catch hands this new exception to the observer.
                throw new RuntimeException(e.getMessage());
            }
            // Reached only when updateCode returned normally; null signals success.
            observer.update(null);
        } catch (Exception e) {
            observer.update(e);
        }
    }
}
