/*
 * Declares the terminal contract: setup (setContexto, iniciarComunicacao, cnpjAutorizado,
 * ativarTerminal), installing the use cases for parcel calculation and payment forms, and
 * operations such as executarTransacao, estornarTransacao, imprimir, coletarDados, lerCodigoBarra
 * and cancelarOperacao. Results come back both as return values and through Observer callbacks,
 * and several operations declare POSException. Context and bitmaps are typed as Object, so this
 * package imports no platform classes.
 */
package br.com.belveto.contrato.smartpos;

import br.com.belveto.contrato.smartpos.app.CalcularParcelasUserCase;
import br.com.belveto.contrato.smartpos.app.FormasPagamentoUserCase;
import br.com.belveto.contrato.smartpos.app.TerminaisUserCase;
import br.com.belveto.contrato.smartpos.domain.exceptions.POSException;
import br.com.belveto.contrato.smartpos.domain.model.ItemImpressao;
import br.com.belveto.contrato.smartpos.domain.model.Observer;
import br.com.belveto.contrato.smartpos.domain.model.Transacao;

import java.util.List;

public interface SmartPOS {
    void setContexto(Object contexto);
    TerminaisUserCase terminaisUserCase();
    CalcularParcelasUserCase calcularParcelasUserCase();
    FormasPagamentoUserCase formasPagamentoUserCase();
    void iniciarComunicacao() throws POSException;
    void iniciarComunicacao(Observer<String> callback) throws POSException;
    boolean cnpjAutorizado(String cnpj) throws POSException;
    void ativarTerminal(String uuidTerminal, Observer<String> callback) throws POSException;
    void configurarFormasPagamento();
    /**
     * Each configuration has two overloads: one takes the use case to install, and the no-argument
     * form leaves the choice to the implementation.
     */
    void configurarFormasPagamento(FormasPagamentoUserCase formasPagamentoUserCase);
    void configurarCalculoParcelas();
    void configurarCalculoParcelas(CalcularParcelasUserCase calcularParcelasUserCase);
    /**
     * Registers one observer for Transacao results and one for String errors; onResultSuccess and
     * onResultError take those same two types.
     */
    void setListener(Observer<Transacao> transacaoObserver, Observer<String> erroObserver);
    void setUltimaTransacaoAutorizada(Object ultimaTransacao);
    void coletarDados(String labelType, Observer<Object> callback) throws POSException;
    void lerCodigoBarra(String labelType, Observer<Object> callback) throws POSException;
    /**
     * Returns a Transacao and also receives an Observer<Object>, the same pairing of return value
     * and callback that estornarTransacao uses.
     */
    Transacao executarTransacao(Transacao transacao, Observer<Object> transacaoObserver) throws POSException;
    Transacao estornarTransacao(Transacao ultimaTransacao, Observer<Object> callback) throws POSException;
    List<ItemImpressao> imprimir(String mensagemImpresso, Observer<Object> callback) throws POSException;
    void cancelarOperacao() throws POSException;
    String geNumeroSerie();
    String cnpjEstabelecimento();
    void imprimirSegundaViaCartaoCliente(String idPDV, boolean reimpressao, Observer<Object> callback) throws POSException;
    void imprimirSegundaViaCartaoLoja(String idPDV, boolean reimpressao, Observer<Object> callback) throws POSException;
    Transacao getLastApprovedTransaction(String label) throws POSException;
    void onResultSuccess(Transacao value);
    void onResultError(String value);
    void setBitmaps(List<Object> bitmaps);
    List<Object> getBitmaps();
}
