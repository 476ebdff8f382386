/*
 * Terminal actions on one operation: start payment, reverse, print a Base64 receipt.
 */
package contract;

import br.com.mivivex.core.domain.model.DomainModelIntpos;

public interface PaymentGateway {
    void startPayment(DomainModelIntpos intpos);

    void reverseTransaction(DomainModelIntpos intpos);

    void printBase64Receipt(DomainModelIntpos intpos);
}
