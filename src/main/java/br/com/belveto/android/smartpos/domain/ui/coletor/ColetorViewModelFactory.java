/*
 * Builds ColetorViewModel with the SmartPOS from the application object, which must implement
 * SmartPOSDeps or the cast in create throws ClassCastException. It stores the application context
 * rather than the activity, so the factory keeps no activity reference.
 */
package br.com.belveto.android.smartpos.domain.ui.coletor;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import br.com.belveto.contrato.smartpos.app.SmartPOSDeps;

public class ColetorViewModelFactory
        implements ViewModelProvider.Factory {

    private final Context context;

    public ColetorViewModelFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        SmartPOSDeps appDeps = (SmartPOSDeps) this.context;

        ColetorViewModel viewModel = new ColetorViewModel(appDeps.getSmartPOS());

        T model = modelClass.cast(viewModel);
        if (model == null) {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
        return model;
    }
}
