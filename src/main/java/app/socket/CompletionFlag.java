/*
 * Waiter that sets its shared AtomicBoolean when ClientSession's worker reads a line, ending the
 * polling loop in sendAndWait.
 */
package app.socket;

import java.util.concurrent.atomic.AtomicBoolean;

import app.listeners.AdmHandler;

public final class CompletionFlag implements AdmHandler {
    public final AtomicBoolean done;

    public CompletionFlag(AtomicBoolean atomicBoolean) {
        this.done = atomicBoolean;
    }

    @Override // app.listeners.AdmHandler
    public final void accept(Object value) {
        this.done.set(true);
    }
}
