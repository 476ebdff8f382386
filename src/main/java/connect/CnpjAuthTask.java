/*
 * Runnable that calls cnpjAutorizado on the view model's SmartPOS and reports the outcome to the
 * observer on whichever thread runs it: null on success, the exception on failure.
 */
package connect;

import actions.ActivityCallback;

import br.com.belveto.contrato.smartpos.domain.model.Observer;

public final class CnpjAuthTask implements Runnable {

    public final String cnpj;
    public final Observer observer;
    public final ConnectViewModel viewModel;

    public CnpjAuthTask(final ConnectViewModel viewModel, final String cnpj, final ActivityCallback observer) {
        this.viewModel = viewModel;
        this.cnpj = cnpj;
        this.observer = observer;
    }

    @Override
    public final void run() {
        try {
            viewModel.smartPos.cnpjAutorizado(cnpj);
            // If update(null) itself throws, the catch below calls the observer a second time with
            // that exception.
            observer.update(null);
        } catch (final Exception e) {
            e.printStackTrace();
            observer.update(e);
        }
    }
}
