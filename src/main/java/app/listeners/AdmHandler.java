/*
 * Single-method callback that receives one untyped value to act on.
 */
package app.listeners;

public interface AdmHandler {
    void accept(Object value);
}
