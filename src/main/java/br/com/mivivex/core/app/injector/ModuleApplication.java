/*
 * Gives the application's domain module and external module to its callers.
 */
package br.com.mivivex.core.app.injector;

import modules.DomainModuleSpec;
import modules.ModuleExternal;

public interface ModuleApplication {

    DomainModuleSpec domainModule();

    ModuleExternal moduleExternal();
}
