/*
 * Base for ViewModel factories whose dependencies come from the application object. That object
 * must implement Injector, or the constructor throws ClassCastException.
 */
package app.factory;

import android.content.Context;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import br.com.mivivex.core.app.injector.Injector;

public abstract class BaseViewModelFactory implements ViewModelProvider.Factory {

    public final Injector injector;

    public BaseViewModelFactory(Context context) {
        this.injector = (Injector) context.getApplicationContext();
    }

    public abstract ViewModel createViewModel();

    @Override
    public final  <T extends ViewModel> T create(Class<T> modelClass) {
        // The requested class does not choose what is built; a mismatch throws ClassCastException
        // from cast, so only a null result reaches the check below.
        T viewModel = modelClass.cast(createViewModel());
        if (viewModel == null) {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
        return viewModel;
    }
}
