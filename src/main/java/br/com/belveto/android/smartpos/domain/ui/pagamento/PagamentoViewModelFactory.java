/*
 * Creates PagamentoViewModel instances for ViewModelProvider, taking the SmartPOS from the
 * Application object, which must implement SmartPOSDeps.
 */
package br.com.belveto.android.smartpos.domain.ui.pagamento;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import br.com.belveto.contrato.smartpos.app.SmartPOSDeps;

public class PagamentoViewModelFactory implements ViewModelProvider.Factory {

    private final Context context;

    public PagamentoViewModelFactory(final Context context) {
        // Keeps only the application context, so the factory never holds a reference to the
        // Activity that created it.
        this.context = context.getApplicationContext();
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Throws ClassCastException if the Application does not implement SmartPOSDeps.
        final SmartPOSDeps deps = (SmartPOSDeps) context;
        // Always builds a PagamentoViewModel whatever class is requested; cast throws
        // ClassCastException when modelClass cannot hold it.
        final T viewModel = modelClass.cast(new PagamentoViewModel(deps.getSmartPOS()));
        if (viewModel == null) {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
        return viewModel;
    }
}
