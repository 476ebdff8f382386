/*
 * Mutable record of one operation that SmartPOS takes and returns in executarTransacao and
 * estornarTransacao, returns from getLastApprovedTransaction and hands to onResultSuccess. Only
 * referencia is fixed, by the constructor; every other field starts at its Java default (null, 0
 * or false) and changes through plain setters that check nothing. The two flags imprimirViaCliente
 * and imprimirViaLoja are public fields with no accessors.
 */
package br.com.belveto.contrato.smartpos.domain.model;

public class Transacao {
    private final String referencia;

    /**
     * Primitive, so an unset value reads as 0 and cannot be told apart from an explicit 0.
     */
    private int numeroCuponFiscal;
    private FormaPagamento formaPagamento;
    /**
     * Boxed types, unlike the primitive fields, so parcelas and valor stay null until set, and
     * unboxing them before that throws NullPointerException.
     */
    private Integer parcelas;
    private Double valor;

    private String label;
    private String transactionId;
    private String transactionCode;
    private String nsu;
    private String nsuOrigem;
    private String terminalId;
    private String codigoOperacao;
    private String autorizationCode;
    private String holderName;
    private String idPDV;
    private String razaoSocial;
    private String cnpj;
    private String estabelecimento;
    private StatusTransacao statusTransacao;
    private TipoTransacao tipoTransacao;
    private boolean printData;
    private boolean taxarCliente;

    /**
     * Bounds are stored as given: nothing keeps valMinParc at or below valMaxParc, or minParcela
     * at or below maxparcela.
     */
    private double valMinParc;
    private double valMaxParc;
    private int minParcela;
    private int maxparcela;
    private String rede;
    private String cardBrand;

    /**
     * Date and time are free-form strings with no format enforced.
     */
    private String date;
    private String time;
    private String holder;
    private String uuidTerminal;

    /**
     * Read and written directly by callers; both default to false.
     */
    public boolean imprimirViaCliente;
    public boolean imprimirViaLoja;

    /**
     * referencia is the only value required at creation and has no setter, so it cannot change
     * afterward; null is accepted.
     */
    public Transacao(String referencia) {
        this.referencia = referencia;
    }

    public String getAutorizationCode() {
        return autorizationCode;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getCnpj() {
        return cnpj;
    }

    public String getCodigoOperacao() {
        return codigoOperacao;
    }

    public String getDate() {
        return date;
    }

    public String getEstabelecimento() {
        return estabelecimento;
    }

    /**
     * Null until setFormaPagamento is called.
     */
    public FormaPagamento getFormaPagamento() {
        return formaPagamento;
    }

    /**
     * holder and holderName are separate fields; setting one leaves the other as it was.
     */
    public String getHolder() {
        return holder;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getIdPDV() {
        return idPDV;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns 0 when never set.
     */
    public int getMaxparcela() {
        return maxparcela;
    }

    public int getMinParcela() {
        return minParcela;
    }

    public String getNsu() {
        return nsu;
    }

    public String getNsuOrigem() {
        return nsuOrigem;
    }

    public int getNumeroCuponFiscal() {
        return numeroCuponFiscal;
    }

    /**
     * Returns null, not 0, when parcelas was never set.
     */
    public Integer getParcelas() {
        return parcelas;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public String getRede() {
        return rede;
    }

    public String getReferencia() {
        return referencia;
    }

    /**
     * Null until a status is set.
     */
    public StatusTransacao getStatusTransacao() {
        return statusTransacao;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getTime() {
        return time;
    }

    public TipoTransacao getTipoTransacao() {
        return tipoTransacao;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getUuidTerminal() {
        return uuidTerminal;
    }

    public double getValMaxParc() {
        return valMaxParc;
    }

    public double getValMinParc() {
        return valMinParc;
    }

    /**
     * Returns null when valor was never set.
     */
    public Double getValor() {
        return valor;
    }

    /**
     * Separate from imprimirViaCliente and imprimirViaLoja; setting one leaves the others as they
     * were.
     */
    public boolean isPrintData() {
        return printData;
    }

    public boolean isTaxarCliente() {
        return taxarCliente;
    }

    public void setAutorizationCode(String autorizationCode) {
        this.autorizationCode = autorizationCode;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public void setCodigoOperacao(String codigoOperacao) {
        this.codigoOperacao = codigoOperacao;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEstabelecimento(String estabelecimento) {
        this.estabelecimento = estabelecimento;
    }

    public void setFormaPagamento(FormaPagamento formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public void setHolder(String holder) {
        this.holder = holder;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public void setIdPDV(String idPDV) {
        this.idPDV = idPDV;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * No check against minParcela.
     */
    public void setMaxparcela(int maxparcela) {
        this.maxparcela = maxparcela;
    }

    public void setMinParcela(int minParcela) {
        this.minParcela = minParcela;
    }

    public void setNsu(String nsu) {
        this.nsu = nsu;
    }

    public void setNsuOrigem(String nsuOrigem) {
        this.nsuOrigem = nsuOrigem;
    }

    public void setNumeroCuponFiscal(int numeroCuponFiscal) {
        this.numeroCuponFiscal = numeroCuponFiscal;
    }

    /**
     * Accepts null, which clears a previously set count.
     */
    public void setParcelas(Integer parcelas) {
        this.parcelas = parcelas;
    }

    public void setPrintData(boolean printData) {
        this.printData = printData;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    public void setRede(String rede) {
        this.rede = rede;
    }

    /**
     * Status and tipo are set independently; nothing ties a given StatusTransacao to a
     * TipoTransacao.
     */
    public void setStatusTransacao(StatusTransacao statusTransacao) {
        this.statusTransacao = statusTransacao;
    }

    public void setTaxarCliente(boolean taxarCliente) {
        this.taxarCliente = taxarCliente;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTipoTransacao(TipoTransacao tipoTransacao) {
        this.tipoTransacao = tipoTransacao;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setUuidTerminal(String uuidTerminal) {
        this.uuidTerminal = uuidTerminal;
    }

    /**
     * Stores the value without comparing it to valMinParc.
     */
    public void setValMaxParc(double valMaxParc) {
        this.valMaxParc = valMaxParc;
    }

    public void setValMinParc(double valMinParc) {
        this.valMinParc = valMinParc;
    }

    /**
     * Accepts any Double, including null, negative or NaN values.
     */
    public void setValor(Double valor) {
        this.valor = valor;
    }
}
