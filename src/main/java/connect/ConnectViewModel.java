/*
 * Holds the SmartPOS, auth gateway, operation store and license updater that the connect tasks
 * share, and runs terminal activation. runAsync hands activateTerminal to a background thread.
 * That thread logs in with the document passed through TextUtils.digitsOnly, the serial saved in
 * the store and the token, then reports to the observer.
 */
package connect;

import androidx.lifecycle.ViewModel;

import app.activation.AuthManager;
import app.license.LicenseUpdater;
import app.storage.OperationStore;
import app.validation.TextUtils;

import br.com.belveto.contrato.smartpos.SmartPOS;
import br.com.belveto.contrato.smartpos.domain.model.Observer;
import br.com.mivivex.connecttef.AtivacaoObserver;

import contract.AuthGateway;
import contract.LicenseListener;
import contract.IntposRepository;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class ConnectViewModel extends ViewModel {

    public final SmartPOS smartPos;
    public final AuthGateway authGateway;
    public final IntposRepository repository;
    public final LicenseListener updater;

    /**
     * The fields are typed by interface, but activateTerminal and ReconnectTask cast them back to
     * OperationStore and LicenseUpdater, so any other implementation fails there with
     * ClassCastException.
     */
    public ConnectViewModel(final OperationStore repository, final AuthManager authGateway, final SmartPOS smartPOS, final LicenseUpdater updater) {
        this.repository = repository;
        this.authGateway = authGateway;
        this.smartPos = smartPOS;
        this.updater = updater;
    }

    public final void runAsync(final String cnpjCPF, final String token, final AtivacaoObserver ativacaoObserver) {
        // A new single-thread executor is created per call; shutdown() right after execute still
        // lets the queued activation finish, after which the thread ends.
        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.execute(() -> activateTerminal(cnpjCPF, token, ativacaoObserver));
        executor.shutdown();
    }

    public final void activateTerminal(final String cnpjCPF, final String token, final Observer observer) {
        try {
            String documento = TextUtils.digitsOnly(cnpjCPF);
            authGateway.login(documento, ((OperationStore) repository).extraStore.getString("serial", ""), token);
            // The observer is called on the executor's thread, not the main thread.
            observer.update(null);
        } catch (final Exception e) {
            observer.update(e);
        }
    }
}
