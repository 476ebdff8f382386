/*
 * Activates the device against a remote API, keeps the returned session in SharedPreferences and
 * uses the stored token for later calls. registerToken depends on login, since it reads the
 * "token" entry that login writes and sends null when that entry is absent. Both methods log any
 * failure through the reporter and rethrow it as a MessageException that carries the original
 * message.
 */
package app.activation;

import android.content.SharedPreferences;

import app.error.MessageException;

import br.com.mivivex.core.domain.model.ApiModelSessao;

import contract.AuthGateway;

import contract.ErrorListener;

import checkout.FileLogger;

import api2.ApiClient;

public final class AuthManager implements AuthGateway {
    public final ApiClient api;
    public final ErrorListener reporter;
    public final SharedPreferences prefs;

    public AuthManager(
            ApiClient api,
            FileLogger reporter,
            SharedPreferences prefs
    ) {
        this.api = api;
        this.reporter = reporter;
        this.prefs = prefs;
    }

    @Override
    public void login(String documento, String numeroSerie, String codigoAtivacao) throws MessageException {
        try {
            ApiModelSessao s = api.createSession(documento, numeroSerie, codigoAtivacao);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("posKey", s.key);
            edit.putString("posId", s.id);
            edit.putString("posUrl", s.url);
            edit.putString("token", s.token);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a later registerToken in the same process sees the new token.
            edit.apply();
        } catch (Exception e) {
            reporter.logException(e);
            throw new MessageException(e.getMessage());
        }
    }

    @Override
    public void registerToken(String json) throws MessageException {
        try {
            api.webService(json, prefs.getString("token", null));
        } catch (Exception e) {
            try {
                // The five-second pause comes before logging, so every failed call blocks the
                // calling thread that long. If the sleep is interrupted, the RuntimeException
                // escapes and the original failure is neither logged nor wrapped.
                Thread.sleep(5000L);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
            reporter.logException(e);
            throw new MessageException(e.getMessage());
        }
    }
}
