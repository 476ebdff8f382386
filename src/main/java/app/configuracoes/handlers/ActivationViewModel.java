package app.configuracoes.handlers;

import androidx.lifecycle.ViewModel;

import br.com.belveto.contrato.smartpos.SmartPOS;
import br.com.belveto.contrato.smartpos.domain.model.Observer;

import app.activation.AuthManager;
import contract.AuthGateway;
import api2.ApiClient;
import checkout.FileLogger;
import pos.callback.ActivityGate;
import tef.guard.TefActivityLauncher;

import java.util.concurrent.Executors;

public final class ActivationViewModel extends ViewModel {
    public final ActivityGate service;
    public final AuthGateway repository;

    public ActivationViewModel(TefActivityLauncher service, SmartPOS pos, AuthManager repository) {
        this.service = service;
        this.repository = repository;
    }

    /**
     * Each call creates a new single-thread executor. The observer runs on that background thread,
     * so it must post UI work itself.
     */
    public final void activate(String code, ActivationCodeObserver activationObserver) {
        Observer observer = activationObserver;
        Executors.newSingleThreadScheduledExecutor().execute(() -> doActivate(code, observer));
    }

    public final void doActivate(String code, Observer observer) {
        try {
            // These casts assume repository is an AuthManager and reporter is a FileLogger. Anything
            // else throws ClassCastException, and the outer catch passes it to the observer.
            AuthManager authManager = (AuthManager) repository;
            try {
                ApiClient licenseApi = authManager.api;
                String token = authManager.prefs.getString("token", null);
                licenseApi.updateCode(code, token);
            } catch (Exception e) {
                ((FileLogger) authManager.reporter).logException(e);
                // The exception is rethrown with only the message, so the observer's error dialog
                // shows that text.
                throw new RuntimeException(e.getMessage());
            }
            // Null signals success, matching ActivationCodeObserver's null check.
            observer.update(null);
        } catch (Exception e) {
            observer.update(e);
        }
    }
}
