/*
 * Converts POS operations and their arguments into Android Intents, each built from the calling
 * Activity plus that operation's data.
 */
package br.com.belveto.android.smartpos.app;

import android.app.Activity;
import android.content.Intent;

import br.com.belveto.android.smartpos.domain.model.ImpressaoRequest;
import br.com.belveto.contrato.smartpos.domain.model.Transacao;

public interface POSMapper {

    Intent toIntentPagamento(Activity activity, Transacao transacao);

    Intent toIntentEstorno(Activity activity, Transacao transacao);

    /**
     * One method serves both POS.impressao overloads by taking the ImpressaoRequest and the
     * terminal uuid together.
     */
    Intent toIntentImpressao(Activity activity, ImpressaoRequest impressaoRequest, String uuidTerminal);

    Intent toIntentSegundaViaCartaoLoja(Activity activity, boolean reimpressao);

    Intent toIntentSegundaViaCartaoCliente(Activity activity, boolean reimpressao);

    Intent toIntentColeta(Activity activity, boolean cpfCnpjObrigatorio);

}
