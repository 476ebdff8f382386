/*
 * Builds AtivacaoViewModel with the SmartPOS taken from the application object, which must
 * implement SmartPOSDeps or the cast in create throws ClassCastException. It keeps the application
 * context, not the activity passed in, so the factory holds no activity reference.
 */
package br.com.belveto.android.smartpos.domain.ui.ativacao;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import br.com.belveto.contrato.smartpos.app.SmartPOSDeps;

public class AtivacaoViewModelFactory
        implements ViewModelProvider.Factory {

    private final Context context;

    public AtivacaoViewModelFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        SmartPOSDeps appDeps = (SmartPOSDeps) this.context;

        AtivacaoViewModel viewModel = new AtivacaoViewModel(appDeps.getSmartPOS());

        T model = modelClass.cast(viewModel);
        if (model == null) {
            throw new RuntimeException("Cannot cast AtivacaoViewModel to " + modelClass.getName());
        }
        return model;
    }
}
