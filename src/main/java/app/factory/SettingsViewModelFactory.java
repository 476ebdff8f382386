/*
 * Builds a HomeViewModel from the PosController operation store, the DomainModule activity
 * launcher and the external module itself.
 */
package app.factory;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import app.home.HomeViewModel;

import checkout.DomainModule;
import checkout.PosController;

public final class SettingsViewModelFactory extends BaseViewModelFactory {
    public SettingsViewModelFactory(Context context) {
        super(context);
    }

    @Override
    public final ViewModel createViewModel() {
        // The third argument passes moduleExternal() uncast, while the first casts the same module
        // to PosController.
        return new HomeViewModel(
                ((PosController) injector.applicationModule().moduleExternal()).operationStore,
                ((DomainModule) injector.applicationModule().domainModule()).activityLauncher,
                injector.applicationModule().moduleExternal()
        );
    }

}
