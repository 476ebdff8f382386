/*
 * Mutable holder for the data of one operation: settings for the request, terminal and callback
 * identifiers, and the results that come back. Callers set the public fields directly and reach
 * the private ones through the getters and setters below. No method checks or converts values, so
 * amounts, counts and dates stay exactly as the Strings given. setStatusOperacao is the only
 * method with logic. It stores the current status and also appends that status's name to
 * historico, so one object keeps a record of the order its statuses were set in.
 */
package br.com.mivivex.core.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("ALL")
public class DomainModelIntpos {
    /**
     * Every field from here through onlineAPI is public and has no accessor, so other code reads
     * and writes it directly; each String among them starts null.
     */
    public String callbackUrl;

    public String callbackToken;

    public String app;

    public String timestamp;

    public String cnpj;

    public String base64;

    public String uuidTerminal;

    public String uuidGerenciador;

    public String placa;

    public String km;

    public String razaoSocial;

    public String numeroSerie;

    public String versao;

    public String codigoTransacao;

    /**
     * Primitive flags start false unless assigned; aguardarConfirmacao further down is the only
     * field in the class that starts true.
     */
    public boolean solicitarConfirmacaoImpressaoComprovanteVenda;

    public boolean solicitarCpfCnpj;

    public boolean solicitarPlacaKm;

    public boolean imprimirComprovanteLoja;

    public boolean imprimirComprovanteCliente;

    public boolean imprimirComprovanteVenda;

    public boolean onlineGerenciador;

    public boolean especifica;

    public boolean permitirMultiplasFormasPagamento;

    public boolean conexaoDireta;

    public boolean conexaoAlternativa;

    /**
     * Boxed Boolean, unlike the primitive flags around it: it starts null, so it has three states,
     * and unboxing it while still null throws NullPointerException.
     */
    public Boolean naoSincronizar;

    public boolean naoExecutar;

    public boolean onlineAPI;

    /**
     * Starts true, so a new object waits for confirmation until setAguardarConfirmacao(false) is
     * called; its getter uses the get prefix rather than is.
     */
    private boolean aguardarConfirmacao = true;

    public boolean atualizarPlaylist = false;

    /**
     * The private fields from here on are reached through the accessors below; values such as
     * agencia, valorTotal or quantidadeParcelas are raw Strings with no parsing or format check
     * anywhere in this class.
     */
    private String agencia;

    private String agenciaDC;

    private String autenticacao;

    private String banco;

    /**
     * Public, with no accessor, although it sits among the private fields.
     */
    public String bandeiraCartao;

    private String cmc7;

    private String codigoAutorizacaoTransacao;

    private String comprovante;

    private String contaCorrente;

    private String contaCorrenteDC;

    private String dataCheque;

    private String dataPreDatado;

    /**
     * Public and also exposed through getDataSincronizacao/setDataSincronizacao; both routes touch
     * the same mutable Date reference.
     */
    public Date dataSincronizacao;

    private String dataTransacaoComprovante;

    private String dataVencimentoParcela;

    private String documentoFiscalVinculado;

    private String documentoPessoa;

    private String finalizacao;

    private String hash;

    private String hashOrigem;

    private String header;

    /**
     * Trail of status names written by setStatusOperacao, each followed by "||"; setHistorico
     * replaces the whole text at once.
     */
    private String historico;

    private String horaTransacaoComprovante;

    private String identificacao;

    private String imagemLinhaComprovante;

    private String macAddress;

    private String moeda;

    private String nomeAdministradora;

    private String nomeRede;

    private String numeroCheque;

    private String numeroChequeDC;

    private String numeroLoteTransacao;

    private String numeroTransacao;

    private String numeroTransacaoCancelada;

    private String numeroTransacaoParcela;

    private String quantidadeLinhasComprovante;

    private String quantidadeParcelas;

    /**
     * Holds only the most recent status; earlier ones survive only as text in historico.
     */
    private DomainModelStatusOperacao statusOperacao;

    private String statusTransacao;

    private String textoEspecialCliente;

    private String textoEspecialOperador;

    private String timestampTransacaoCancelada;

    private String timestampTransacaoHost;

    private String timestampTransacaoLocal;

    private String tipoParcelamento;

    private String tipoPessoa;

    /**
     * Kept as a code String; DomainModelTipoTransacao.fromValor in this package turns a code such
     * as "20" into CARTAO_DEBITO_AVISTA, or returns null for an unknown code.
     */
    private String tipoTransacao;

    /**
     * Public and separate from the private tipoTransacao; assigning one does not change the other.
     */
    public String tipoTransacaoADM;

    private String trailer;

    private String valorParcela;

    private String valorTotal;

    private boolean executada;

    /**
     * Raw, untyped list, so element types are not enforced by the compiler. It starts empty rather
     * than null, but the field is public and can be reassigned.
     */
    public List pagamentos = new ArrayList();

    public boolean viaCliente;

    /**
     * Starts null; no constructor or method here creates a comanda.
     */
    public DomainModelComanda comanda;

    private boolean imprimirComprovante;

    private boolean quantidadeParcelasEditavel;

    /**
     * Public, yet it also has isSobreporOperacao and setSobreporOperacao; direct access and the
     * accessors work on the same field.
     */
    public boolean sobreporOperacao;

    private boolean tipoTransacaoEditavel;

    private boolean valorTotalEditavel;

    /**
     * A separate public field from the private imprimirComprovante, which is read through
     * isImprimirComprovante.
     */
    public boolean reimprimirComprovante;

    public String getAgencia() {
        return agencia;
    }

    public String getAgenciaDC() {
        return agenciaDC;
    }

    /**
     * Boolean getter named with get instead of is; JavaBeans introspection accepts either form and
     * still reports the property as aguardarConfirmacao.
     */
    public boolean getAguardarConfirmacao() {
        return aguardarConfirmacao;
    }

    public String getAutenticacao() {
        return autenticacao;
    }

    public String getBanco() {
        return banco;
    }

    public String getCmc7() {
        return cmc7;
    }

    public String getCodigoAutorizacaoTransacao() {
        return codigoAutorizacaoTransacao;
    }

    public String getComprovante() {
        return comprovante;
    }

    public String getContaCorrente() {
        return contaCorrente;
    }

    public String getContaCorrenteDC() {
        return contaCorrenteDC;
    }

    public String getDataCheque() {
        return dataCheque;
    }

    public String getDataPreDatado() { return dataPreDatado; }

    /**
     * Returns the stored Date itself, so a caller that mutates it also changes this object's
     * value.
     */
    public Date getDataSincronizacao() { return dataSincronizacao; }

    public String getDataTransacaoComprovante() {
        return dataTransacaoComprovante;
    }

    public String getDataVencimentoParcela() {
        return dataVencimentoParcela;
    }

    public String getDocumentoFiscalVinculado() {
        return documentoFiscalVinculado;
    }

    public String getDocumentoPessoa() {
        return documentoPessoa;
    }

    public String getFinalizacao() {
        return finalizacao;
    }

    public String getHash() {
        return hash;
    }

    public String getHeader() {
        return header;
    }

    /**
     * Null until setStatusOperacao or setHistorico runs; after setStatusOperacao(RECEBIDA_POS) on
     * a fresh object it returns "RECEBIDA_POS||".
     */
    public String getHistorico() {
        return historico;
    }

    public String getHoraTransacaoComprovante() {
        return horaTransacaoComprovante;
    }

    public String getIdentificacao() {
        return identificacao;
    }

    public String getImagemLinhaComprovante() {
        return imagemLinhaComprovante;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getMoeda() {
        return moeda;
    }

    public String getNomeAdministradora() {
        return nomeAdministradora;
    }

    public String getNomeRede() {
        return nomeRede;
    }

    public String getNumeroCheque() {
        return numeroCheque;
    }

    public String getNumeroChequeDC() {
        return numeroChequeDC;
    }

    public String getNumeroLoteTransacao() {
        return numeroLoteTransacao;
    }

    public String getNumeroTransacao() {
        return numeroTransacao;
    }

    public String getNumeroTransacaoCancelada() {
        return numeroTransacaoCancelada;
    }

    public String getNumeroTransacaoParcela() {
        return numeroTransacaoParcela;
    }

    public String getQuantidadeLinhasComprovante() {
        return quantidadeLinhasComprovante;
    }

    public String getQuantidadeParcelas() {
        return quantidadeParcelas;
    }

    /**
     * Only the last status set; use getHistorico to see the sequence.
     */
    public DomainModelStatusOperacao getStatusOperacao() {
        return statusOperacao;
    }

    public String getStatusTransacao() {
        return statusTransacao;
    }

    public String getTextoEspecialCliente() {
        return textoEspecialCliente;
    }

    public String getTextoEspecialOperador() {
        return textoEspecialOperador;
    }

    public String getTimestampTransacaoCancelada() {
        return timestampTransacaoCancelada;
    }

    public String getTimestampTransacaoHost() {
        return timestampTransacaoHost;
    }

    public String getTimestampTransacaoLocal() {
        return timestampTransacaoLocal;
    }

    public String getTipoParcelamento() {
        return tipoParcelamento;
    }

    public String getTipoPessoa() {
        return tipoPessoa;
    }

    /**
     * Returns the raw code; convert it with DomainModelTipoTransacao.fromValor when the enum
     * constant is needed.
     */
    public String getTipoTransacao() {
        return tipoTransacao;
    }

    public String getTrailer() {
        return trailer;
    }

    public String getValorParcela() {
        return valorParcela;
    }

    public String getValorTotal() {
        return valorTotal;
    }

    /**
     * False until setExecutada(true) is called; nothing in this class sets it automatically.
     */
    public boolean isExecutada() {
        return executada;
    }

    public boolean isImprimirComprovante() {
        return imprimirComprovante;
    }

    public boolean isQuantidadeParcelasEditavel() {
        return quantidadeParcelasEditavel;
    }

    public boolean isSobreporOperacao() {
        return sobreporOperacao;
    }

    public boolean isTipoTransacaoEditavel() {
        return tipoTransacaoEditavel;
    }

    public boolean isValorTotalEditavel() {
        return valorTotalEditavel;
    }

    public void setAgencia(String agencia) {
        this.agencia = agencia;
    }

    public void setAgenciaDC(String agenciaDC) {
        this.agenciaDC = agenciaDC;
    }

    /**
     * Overrides the true default; the field is private, so this is the only way to change it from
     * outside.
     */
    public void setAguardarConfirmacao(boolean aguardarConfirmacao) {
        this.aguardarConfirmacao = aguardarConfirmacao;
    }

    public void setAutenticacao(String autenticacao) {
        this.autenticacao = autenticacao;
    }

    public void setBanco(String banco) {
        this.banco = banco;
    }

    public void setCmc7(String cmc7) {
        this.cmc7 = cmc7;
    }

    public void setCodigoAutorizacaoTransacao(String codigoAutorizacaoTransacao) {
        this.codigoAutorizacaoTransacao = codigoAutorizacaoTransacao;
    }

    public void setComprovante(String comprovante) {
        this.comprovante = comprovante;
    }

    public void setContaCorrente(String contaCorrente) {
        this.contaCorrente = contaCorrente;
    }

    public void setContaCorrenteDC(String contaCorrenteDC) {
        this.contaCorrenteDC = contaCorrenteDC;
    }

    public void setDataCheque(String dataCheque) {
        this.dataCheque = dataCheque;
    }

    public void setDataPreDatado(String dataPreDatado) {
        this.dataPreDatado = dataPreDatado;
    }

    /**
     * Keeps the caller's Date reference rather than a copy, so later changes to that Date show up
     * here.
     */
    public void setDataSincronizacao(Date dataSincronizacao) { this.dataSincronizacao = dataSincronizacao; }

    public void setDataTransacaoComprovante(String dataTransacaoComprovante) {
        this.dataTransacaoComprovante = dataTransacaoComprovante;
    }

    public void setDataVencimentoParcela(String dataVencimentoParcela) {
        this.dataVencimentoParcela = dataVencimentoParcela;
    }

    public void setDocumentoFiscalVinculado(String documentoFiscalVinculado) {
        this.documentoFiscalVinculado = documentoFiscalVinculado;
    }

    public void setDocumentoPessoa(String documentoPessoa) {
        this.documentoPessoa = documentoPessoa;
    }

    public void setExecutada(boolean executada) {
        this.executada = executada;
    }

    public void setFinalizacao(String finalizacao) {
        this.finalizacao = finalizacao;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setHashOrigem(String hashOrigem) {
        this.hashOrigem = hashOrigem;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * Overwrites the whole trail built by setStatusOperacao. Passing null makes the next
     * setStatusOperacao start again from an empty string.
     */
    public void setHistorico(String historico) {
        this.historico = historico;
    }

    public void setHoraTransacaoComprovante(String horaTransacaoComprovante) { this.horaTransacaoComprovante = horaTransacaoComprovante; }

    public void setIdentificacao(String identificacao) {
        this.identificacao = identificacao;
    }

    public void setImagemLinhaComprovante(String imagemLinhaComprovante) {
        this.imagemLinhaComprovante = imagemLinhaComprovante;
    }

    public void setImprimirComprovante(boolean imprimirComprovante) {
        this.imprimirComprovante = imprimirComprovante;
    }

    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public void setMoeda(String moeda) {
        this.moeda = moeda;
    }

    public void setNomeAdministradora(String nomeAdministradora) {
        this.nomeAdministradora = nomeAdministradora;
    }

    public void setNomeRede(String nomeRede) { this.nomeRede = nomeRede; }

    public void setNumeroCheque(String numeroCheque) { this.numeroCheque = numeroCheque; }

    public void setNumeroChequeDC(String numeroChequeDC) {
        this.numeroChequeDC = numeroChequeDC;
    }

    public void setNumeroLoteTransacao(String numeroLoteTransacao) {
        this.numeroLoteTransacao = numeroLoteTransacao;
    }

    public void setNumeroTransacao(String numeroTransacao) {
        this.numeroTransacao = numeroTransacao;
    }

    public void setNumeroTransacaoCancelada(String numeroTransacaoCancelada) {
        this.numeroTransacaoCancelada = numeroTransacaoCancelada;
    }

    public void setNumeroTransacaoParcela(String numeroTransacaoParcela) {
        this.numeroTransacaoParcela = numeroTransacaoParcela;
    }

    public void setQuantidadeLinhasComprovante(String quantidadeLinhasComprovante) { this.quantidadeLinhasComprovante = quantidadeLinhasComprovante; }

    public void setQuantidadeParcelas(String quantidadeParcelas) { this.quantidadeParcelas = quantidadeParcelas; }

    public void setQuantidadeParcelasEditavel(boolean quantidadeParcelasEditavel) { this.quantidadeParcelasEditavel = quantidadeParcelasEditavel; }

    public void setSobreporOperacao(boolean sobreporOperacao) { this.sobreporOperacao = sobreporOperacao; }

    /**
     * Precondition: statusOperacao must not be null. The field is assigned before name() is
     * called, so a null argument leaves statusOperacao null, throws NullPointerException and does
     * not change historico.
     */
    public void setStatusOperacao(DomainModelStatusOperacao statusOperacao) {
        this.statusOperacao = statusOperacao;

        // Without this step, += on a null String would produce "null" followed by the name, for
        // example "nullRECEBIDA_POS||".
        if (historico == null)
            this.historico = "";

        // Appends rather than replaces. RECEBIDA_POS and then ENVIADA_ADIQUIRENTE on a fresh
        // object give "RECEBIDA_POS||ENVIADA_ADIQUIRENTE||". Setting the same status twice appends
        // it twice.
        this.historico += statusOperacao.name() + "||";
    }

    public void setStatusTransacao(String statusTransacao) {
        this.statusTransacao = statusTransacao;
    }

    public void setTextoEspecialCliente(String textoEspecialCliente) { this.textoEspecialCliente = textoEspecialCliente; }

    public void setTextoEspecialOperador(String textoEspecialOperador) { this.textoEspecialOperador = textoEspecialOperador; }

    public void setTimestampTransacaoCancelada(String timestampTransacaoCancelada) { this.timestampTransacaoCancelada = timestampTransacaoCancelada; }

    public void setTimestampTransacaoHost(String timestampTransacaoHost) { this.timestampTransacaoHost = timestampTransacaoHost; }

    public void setTimestampTransacaoLocal(String timestampTransacaoLocal) { this.timestampTransacaoLocal = timestampTransacaoLocal; }

    public void setTipoParcelamento(String tipoParcelamento) {
        this.tipoParcelamento = tipoParcelamento;
    }

    public void setTipoPessoa(String tipoPessoa) {
        this.tipoPessoa = tipoPessoa;
    }

    public void setTipoTransacao(String tipoTransacao) {
        this.tipoTransacao = tipoTransacao;
    }

    public void setTipoTransacaoEditavel(boolean tipoTransacaoEditavel) { this.tipoTransacaoEditavel = tipoTransacaoEditavel; }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public void setValorParcela(String valorParcela) {
        this.valorParcela = valorParcela;
    }

    /**
     * Accepts any String, including null or non-numeric text, with no conversion to a number.
     */
    public void setValorTotal(String valorTotal) {
        this.valorTotal = valorTotal;
    }

    /**
     * Only stores the flag; no setter in this class checks it before changing valorTotal.
     */
    public void setValorTotalEditavel(boolean valorTotalEditavel) { this.valorTotalEditavel = valorTotalEditavel; }

}
