/*
 * Callback contract for asynchronous POS work: progress text, a final result, or a POSException.
 */
package br.com.belveto.android.smartpos.domain.model;

import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;

public interface CallbackPOS<T> {

    void onSuccess(T result);

    void onError(POSException exception);

    void onChanges(String message);

}
