package app.factory;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import app.configuracoes.handlers.ActivationViewModel;

import checkout.DomainModule;
import checkout.PosController;

public final class PaymentViewModelFactory extends BaseViewModelFactory {
    public PaymentViewModelFactory(Context context) {
        super(context);
    }

    /**
     * Builds a new ActivationViewModel on each call from preferences, the SmartPOS instance and
     * authManager. The casts require PosController and DomainModule.
     */
    @Override
    public final ViewModel createViewModel() {
        return new ActivationViewModel(
                ((DomainModule) injector.applicationModule().domainModule()).activityLauncher,
                ((PosController) injector.applicationModule().moduleExternal()).smartPOSDeps.getSmartPOS(),
                ((PosController) injector.applicationModule().moduleExternal()).authManager
        );
    }

}
