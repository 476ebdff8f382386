/*
 * Flat record of a payment transaction's fields: identification, type, instalments, authorisation,
 * payer and cheque data, receipt lines, amounts, status, network, batch and cancellation data.
 * Every field is a public String with no logic.
 */
package br.com.mivivex.core.domain.model;

public class ClientApiModelIntPos {
	public String header;
	public String trailer;
	public String identificacao;
	public String tipoTransacao;
	public String quantidadeParcelas;
	public String timestampTransacaoLocal;
	public String codigoAutorizacaoTransacao;
	public String finalizacao;
	/**
	 * moeda is the only field with a default, "0"; every other field starts null.
	 */
	public String moeda = "0";
	public String tipoPessoa;
	public String documentoPessoa;
	public String agencia;
	public String agenciaDC;
	public String contaCorrente;
	public String contaCorrenteDC;
	public String numeroCheque;
	public String numeroChequeDC;
	public String autenticacao;
	public String banco;
	public String cmc7;
	public String quantidadeLinhasComprovante;
	public String imagemLinhaComprovante;
	public String textoEspecialCliente;
	public String textoEspecialOperador;
	/**
	 * Amounts and counts such as valorTotal, valorParcela and quantidadeParcelas are stored as
	 * text, so any parsing or formatting is left to callers.
	 */
	public String valorTotal;
	public String tipoParcelamento;
	public String valorParcela;
	public String statusTransacao;
	public String dataTransacaoComprovante;
	public String horaTransacaoComprovante;
	public String numeroTransacao;
	public String nomeAdministradora;
	public String nomeRede;
	public String numeroLoteTransacao;
	public String dataVencimentoParcela;
	public String numeroTransacaoParcela;
	public String dataPreDatado;
	public String dataCheque;
	public String timestampTransacaoHost;
	public String numeroTransacaoCancelada;
	public String timestampTransacaoCancelada;
	public String documentoFiscalVinculado;
}
