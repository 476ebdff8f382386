/*
 * Transaction kinds: administrative operations, credit and debit card variants, other cards,
 * voucher and the catch-all OUTRAS.
 */
package br.com.mivivex.core.domain.model;

public enum ClientApiModelTipoTransacao {
	ADM_OUTRAS,
	ADM_REIMPRESSAO_ESTAB,
	ADM_REIMPRESSAO_CLIENTE,
	ADM_SOLICITACAO_AVULSA,
	ADM_IMPRESSAO_IMG,
	ADM_IMPRESSAO_CONTEUDO,
	ADM_FECHAMENTO,
	CARTAO_CRED_AVISTA,
	CARTAO_CRED_PARC_ESTAB,
	CARTAO_CRED_PARC_ADM,
	CARTAO_DEBITO_AVISTA,
	OUTROS_CARTOES,
	VOUCHER,
	OUTRAS
}
