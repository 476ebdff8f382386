package br.com.mivivex.core.app.injector;

/**
 * Interface utilizada para fornecer o módulo da aplicação
 */
public interface Injector {

    /**
     * Implemented by the Application. MiviVexService casts getApplication() to this type.
     */
    ModuleApplication applicationModule();
}
