/*
 * Builds SolicitarFormaPagamentoViewModel with the payment-methods use case taken from the
 * application's SmartPOSDeps.
 */
package br.com.belveto.android.smartpos.domain.ui.solicitarforma;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import br.com.belveto.contrato.smartpos.app.SmartPOSDeps;

public class SolicitarFormaPagamentoViewModelFactory implements ViewModelProvider.Factory {

    private final Context context;

    public SolicitarFormaPagamentoViewModelFactory(Context applicationContext) {
        // Only the application context is kept, so the factory holds no reference to the activity;
        // that context must implement SmartPOSDeps or create throws ClassCastException.
        this.context = applicationContext.getApplicationContext();
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The same ViewModel type is built for every requested class; cast throws
        // ClassCastException when modelClass cannot hold it.
        T instance = modelClass.cast(new SolicitarFormaPagamentoViewModel(((SmartPOSDeps) context)
                .getSmartPOS()
                .formasPagamentoUserCase()));
        if (instance == null)
            throw new IllegalArgumentException("Unknown ViewModel class");
        return instance;
    }
}
