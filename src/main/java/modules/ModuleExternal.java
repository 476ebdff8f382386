package modules;

/**
 * Implemented by checkout.PosController; users cast to it.
 */
public interface ModuleExternal {
}
