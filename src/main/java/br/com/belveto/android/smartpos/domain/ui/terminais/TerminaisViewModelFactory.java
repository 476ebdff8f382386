/*
 * Creates TerminaisViewModel with the terminal use case from the application object, which must
 * implement SmartPOSDeps. TerminaisActivity and VinculacaoActivity each use it, and each gets its
 * own instance scoped to that activity.
 */
package br.com.belveto.android.smartpos.domain.ui.terminais;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import br.com.belveto.contrato.smartpos.app.SmartPOSDeps;

public class TerminaisViewModelFactory implements ViewModelProvider.Factory {

    private final Context context;

    public TerminaisViewModelFactory(Context context) {
        // Keeps the application context so the SmartPOSDeps cast targets the Application object.
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
   public <T extends ViewModel> T create(Class<T> modelClass) {
        final var appSmartPOS = (SmartPOSDeps) context;
        // A TerminaisViewModel is created for any requested class. Class.cast throws if the class
        // cannot hold it.
        final var viewModel = modelClass.cast(new TerminaisViewModel(appSmartPOS.getSmartPOS().terminaisUserCase()));
        if (viewModel == null) {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
        return viewModel;
    }

}
