package br.com.mivivex.core.app.injector;

import modules.DomainModule;
import modules.ModuleExternal;

/**
 * Supplies both modules. The service casts them to AppDomainModule and PosController.
 */
public interface ModuleApplication {

    DomainModule domainModule();

    ModuleExternal moduleExternal();
}
