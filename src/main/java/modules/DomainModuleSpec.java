package modules;

/**
 * Implemented by checkout.DomainModule; users cast to it.
 */
public interface DomainModuleSpec {
}
