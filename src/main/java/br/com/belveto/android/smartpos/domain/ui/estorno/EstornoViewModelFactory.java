/*
 * Builds EstornoViewModel for ViewModelProvider, taking the SmartPOS from the application object,
 * which must implement SmartPOSDeps or the cast throws ClassCastException. A requested class that
 * EstornoViewModel cannot be cast to fails in modelClass.cast.
 */
package br.com.belveto.android.smartpos.domain.ui.estorno;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import br.com.belveto.contrato.smartpos.app.SmartPOSDeps;

public class EstornoViewModelFactory implements ViewModelProvider.Factory{

    private final Context context;

    public EstornoViewModelFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {

        T viewModel = modelClass.cast(new EstornoViewModel(((SmartPOSDeps) context).getSmartPOS()));


        if (viewModel == null) {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }

        return viewModel;
    }
}
