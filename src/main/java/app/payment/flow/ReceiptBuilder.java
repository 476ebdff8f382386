/*
 * Turns a request operation and an acquirer transaction into the response record and its printable
 * receipt. processTransaction builds a new record from the request, adding card data, NSU, host
 * dates, a three-part "id|code|aut" finalization and a receipt from buildReceipt, or status "1"
 * when there is no transaction; reverseTransaction instead edits the given record in place. The
 * receipt is a series of lines, each wrapped in double quotes and ended by a newline, built by
 * appendCentered and appendLabelValue to a width of 41 characters. Date parse failures go to
 * errorHandler, which the constructor leaves unset.
 */
package app.payment.flow;

import br.com.belveto.contrato.smartpos.domain.model.Transacao;
import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelTipoTransacao;

import app.format.FormatUtils;
import contract.ErrorListener;
import pos.callback.TransactionProcessor;

import java.text.SimpleDateFormat;

public final class ReceiptBuilder implements TransactionProcessor {

    /**
     * Not set by the constructor and used only in the three date-parsing catch blocks; if it is
     * still null when a parse fails, the catch block itself throws NullPointerException.
     */
    public ErrorListener errorHandler;
    public final String terminalId;
    /**
     * Fixed to "GETNET", so each "stone" check picks the ddMMyyyyHHmmss parse pattern.
     */
    public final String networkName;

    public ReceiptBuilder(String terminalId) {
        this.networkName = "GETNET";
        this.terminalId = terminalId;
    }

    // ── Host logic ────────────────────────────────────────────────────────────

    @Override
    public final DomainModelIntpos processTransaction(DomainModelIntpos req, Transacao tr) {
        // Works on a fresh record, so the request is never modified; pass-through fields are
        // copied before and after the transaction-specific part.
        final DomainModelIntpos resp = new DomainModelIntpos();
        resp.reimprimirComprovante = req.reimprimirComprovante;
        resp.imprimirComprovanteVenda = req.imprimirComprovanteVenda;
        resp.imprimirComprovanteCliente = req.imprimirComprovanteCliente;
        resp.imprimirComprovanteLoja = req.imprimirComprovanteLoja;
        resp.setDocumentoPessoa(req.getDocumentoPessoa());
        resp.placa = req.placa;
        resp.km = req.km;
        resp.setHeader(req.getHeader());
        resp.setIdentificacao(req.getIdentificacao());
        // When the request carries no total, the total is taken from the transaction amount, if
        // any, formatted as cents, with commas stripped.
        resp.setValorTotal(FormatUtils.isNullOrEmpty(req.getValorTotal()) && tr != null ? FormatUtils.formatCentavos(tr.getValor().doubleValue()).replaceAll(",", "") : req.getValorTotal());
        resp.setNomeRede(networkName.toUpperCase());
        resp.setTipoTransacao(req.getTipoTransacao());
        resp.setTrailer("0");
        resp.setMoeda(req.getMoeda());
        resp.setDocumentoFiscalVinculado(req.getDocumentoFiscalVinculado());
        if (tr != null) {
            resp.razaoSocial = tr.getRazaoSocial();
            resp.cnpj = tr.getCnpj();
            resp.bandeiraCartao = tr.getCardBrand();
            // Status "0" marks a record built from a transaction, "1" one built without.
            resp.setStatusTransacao("0");
            resp.setCodigoAutorizacaoTransacao(tr.getAutorizationCode());
            if (!FormatUtils.isNullOrEmpty(req.getTipoTransacao())) {
                DomainModelTipoTransacao tipoTransacao = DomainModelTipoTransacao.fromValor(req.getTipoTransacao());
                // Only these four types get an installment count: the transaction's count, or "1"
                // when it is null or zero, so 3 gives "3" and 0 gives "1". Other types leave the
                // count unset.
                if (tipoTransacao != null) switch (tipoTransacao) {
                    case CARTAO_CRED_PARC_ESTAB:
                    case CARTAO_CRED_PARC_ADM:
                        resp.setQuantidadeParcelas(tr.getParcelas() != null && tr.getParcelas() != 0 ? String.valueOf(tr.getParcelas()) : "1");
                        break;
                    case CARTAO_CRED_AVISTA:
                    case CARTAO_DEBITO_AVISTA:
                        resp.setQuantidadeParcelas(tr.getParcelas() != null && tr.getParcelas() != 0 ? String.valueOf(tr.getParcelas()) : "1");
                        break;
                }
            }
            resp.setNumeroTransacao(tr.getNsu());
            // Date and time are joined after stripping '-' and ':' and parsed in one step, then
            // reformatted as ddMMHHmmss for the host timestamp and split into ddMMyyyy and HHmmss
            // for the receipt fields.
            SimpleDateFormat dFormat = networkName.toLowerCase().contains("stone") ? new SimpleDateFormat("yyyyMMddHHmmss") : new SimpleDateFormat("ddMMyyyyHHmmss");
            SimpleDateFormat dFormatTo = new SimpleDateFormat("ddMMHHmmss");
            SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
            // On a parse failure the three date fields stay unset and the response is still
            // returned. errorHandler must be set, or the call fails.
            try {
                long dateTimeMills = dFormat.parse(tr.getDate().replaceAll("-", "") + tr.getTime().replaceAll(":", "")).getTime();
                resp.setTimestampTransacaoHost(dFormatTo.format(dateTimeMills));
                resp.setDataTransacaoComprovante(dateFormat.format(dateTimeMills));
                resp.setHoraTransacaoComprovante(timeFormat.format(dateTimeMills));
            } catch (Exception e) {
                errorHandler.logException(e);
            }
            // This three-part finalization is what NcnHandler splits on '|' to recognise the
            // transaction later.
            resp.setFinalizacao(String.format("%s|%s|%s", tr.getTransactionId(), tr.getTransactionCode(), tr.getAutorizationCode()));
            final String comprovante = buildReceipt(resp, tr).toString();
            // The line count comes from the finished receipt; split drops the trailing empty piece
            // after the last newline, so it equals the number of lines appended.
            resp.setQuantidadeLinhasComprovante(String.valueOf(comprovante.split("\n").length));
            resp.setComprovante(comprovante);
        } else {
            resp.setTextoEspecialOperador(req.getTextoEspecialOperador());
            // Without a transaction there are no receipt lines, and the request's operator text is
            // carried over.
            resp.setQuantidadeLinhasComprovante("000");
            resp.setStatusTransacao("1");
        }
        // Copied in both branches so the response keeps the request's hash, callback and
        // connection settings.
        resp.setHash(req.getHash());
        resp.setAguardarConfirmacao(req.getAguardarConfirmacao());
        resp.callbackUrl = req.callbackUrl;
        resp.callbackToken = req.callbackToken;
        resp.conexaoDireta = req.conexaoDireta;
        resp.conexaoAlternativa = req.conexaoAlternativa;
        resp.onlineGerenciador = req.onlineGerenciador;
        resp.onlineAPI = req.onlineAPI;
        resp.naoExecutar = req.naoExecutar;
        resp.uuidTerminal = req.uuidTerminal;
        resp.uuidGerenciador = req.uuidGerenciador;
        return resp;

    }

    /**
     * Edits and returns req itself. The receipt is always cleared; with a transaction the record
     * gets host dates, its NSU, the original NSU as the cancelled number, the three-part
     * finalization and status "0", otherwise only status "1".
     */
    @Override
    public final DomainModelIntpos reverseTransaction(DomainModelIntpos req, Transacao tr) {
        req.setQuantidadeLinhasComprovante("000");
        req.setComprovante(null);
        if (tr != null) {
            final SimpleDateFormat dFormat = networkName.toLowerCase().contains("stone") ? new SimpleDateFormat("yyyyMMddHHmmss") : new SimpleDateFormat("ddMMyyyyHHmmss");
            final SimpleDateFormat dFormatTo = new SimpleDateFormat("ddMMHHmmss");
            final SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");
            final SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
            try {
                final long dateTimeMills = dFormat.parse(tr.getDate().replaceAll("-", "") + tr.getTime().replaceAll(":", "")).getTime();
                req.setTimestampTransacaoHost(dFormatTo.format(dateTimeMills));
                req.setDataTransacaoComprovante(dateFormat.format(dateTimeMills));
                req.setHoraTransacaoComprovante(timeFormat.format(dateTimeMills));
            } catch (Exception e) {
                errorHandler.logException(e);
            }
            req.setNumeroTransacao(tr.getNsu());
            req.setNumeroTransacaoCancelada(tr.getNsuOrigem());
            req.setFinalizacao(String.format("%s|%s|%s", tr.getTransactionId(), tr.getTransactionCode(), tr.getAutorizationCode()));
            req.setStatusTransacao("0");
        } else {
            req.setStatusTransacao("1");
        }
        return req;
    }

    // ── Receipt builder ───────────────────────────────────────────────────────

    public final StringBuilder buildReceipt(DomainModelIntpos resp, Transacao tr) {
        StringBuilder comp = new StringBuilder();
        appendCentered(tr.getRazaoSocial(), comp);
        // Only digits are kept. Over 11 digits the company pattern applies, so "12345678000195"
        // becomes "12.345.678/0001-95"; up to 11, "12345678901" becomes "123.456.789-01". Each
        // greedy \d+ takes the rest of the digits, so each replaceAll inserts one separator after
        // the first run long enough.
        var docFiscal = tr.getCnpj() == null ? "" : tr.getCnpj().replaceAll("[^0-9]", "");
        if (!docFiscal.isEmpty()) {
            if (docFiscal.length() > 11) {
                docFiscal = docFiscal.replaceAll("(\\d{2})(\\d+)", "$1.$2").replaceAll("(\\d{3})(\\d+)", "$1.$2").replaceAll("(\\d{3})(\\d+)", "$1/$2").replaceAll("(\\d{4})(\\d+)", "$1-$2");
            } else {
                docFiscal = docFiscal.replaceAll("(\\d{3})(\\d+)", "$1.$2").replaceAll("(\\d{3})(\\d+)", "$1.$2").replaceAll("(\\d{3})(\\d+)", "$1-$2");
            }
        }
        appendCentered(docFiscal, comp);
        // A separator of 41 dashes, the same width as the centered and label/value lines.
        comp.append("\"").append("-".repeat(41)).append("\"\n");
        appendCentered("VIA CLIENTE", comp);
        comp.append("\"").append("-".repeat(41)).append("\"\n");
        // Label and value widths in each call add up to 40, and with the separating space the line
        // is 41; longer values are not cut, so such a line is wider.
        appendLabelValue(comp, "VALOR", FormatUtils.formatCentavos(tr.getValor()), 5, 35);
        if (!FormatUtils.isNullOrEmpty(resp.getTipoTransacao())) {
            DomainModelTipoTransacao tipoTransacaoPaymentFlow = DomainModelTipoTransacao.fromValor(resp.getTipoTransacao());
            if (tipoTransacaoPaymentFlow != null) {
                // A suffix such as " 3X" is added only when the transaction has more than one
                // installment; the count comes from the value processTransaction stored on resp.
                appendLabelValue(comp, "FORMA PAGAMENTO", tipoTransacaoPaymentFlow.getLabel() + (tr.getParcelas() != null && tr.getParcelas() > 1 ? " " + resp.getQuantidadeParcelas() + "X" : ""), 15, 25);
            }
        }
        if (!FormatUtils.isNullOrEmpty(tr.getHolder()))
            appendLabelValue(comp, "CARTAO", tr.getHolder(), 6, 34);
        if (!FormatUtils.isNullOrEmpty(tr.getHolderName()))
            appendLabelValue(comp, "COMPRADOR", tr.getHolderName(), 14, 26);
        appendLabelValue(comp, "REDE", networkName.toUpperCase(), 4, 36);
        appendLabelValue(comp, "TERMINAL", terminalId, 8, 32);
        appendLabelValue(comp, "NSU", tr.getNsu(), 3, 37);
        // The AUT line is left out when the code is null, empty, the literal text "null", or equal
        // to the NSU.
        if (tr.getAutorizationCode() != null
                && !tr.getAutorizationCode().isEmpty()
                && !tr.getAutorizationCode().equals("null")
                && !tr.getAutorizationCode().equals(tr.getNsu()))
            appendLabelValue(comp, "AUT", tr.getAutorizationCode(), 3, 37);
        appendLabelValue(comp, "CODE", tr.getTransactionCode(), 5, 35);
        comp.append("\"").append("-".repeat(41)).append("\"\n");
        appendCentered("MIVIVEX - CONNECT TEF", comp);
        var format = networkName.toLowerCase().contains("stone") ? "yyyyMMddHHmmss" : "ddMMyyyyHHmmss";
        // The footer date uses the same parse pattern as the record dates and prints as dd/MM/yyyy
        // HH:mm:ss; on failure it is logged and the line is omitted.
        try {
            var dataHora = new SimpleDateFormat(format).parse(tr.getDate().replaceAll("-", "") + tr.getTime().replaceAll(":", ""));
            var sdfDataHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new java.util.Locale("pt", "BR"));
            if (dataHora != null) appendCentered(sdfDataHora.format(dataHora), comp);
        } catch (Exception e) {
            errorHandler.logException(e);
        }
        return comp;

    }

    /**
     * Null or empty text adds nothing. Text is shifted right by half the free space out of 40,
     * then padded so the quoted content is 41 characters: 10 characters get 15 spaces before and
     * 16 after. Text of 41 or more characters gets no padding.
     */
    public static void appendCentered(String txt, StringBuilder stringBuilder) {
        if (txt != null && !txt.isEmpty()) {
            final int half = (40 - txt.length()) / 2;
            var sb = new StringBuilder();
            final var spaces1 = Math.max(0, half);
            sb.append(" ".repeat(spaces1)).append(txt);
            final var spaces2 = Math.max(0, 40 - (sb.length() - 1));
            sb.append(" ".repeat(spaces2));
            stringBuilder.append("\"").append(sb).append("\"\n");
        }
    }

    /**
     * The label is left-justified in side1 and the value right-justified in side2, with one space
     * between: ("NSU", "123456", 3, 37) gives "NSU", a space, 31 spaces and "123456".
     */
    public static void appendLabelValue(StringBuilder stringBuilder, String txt1, String txt2, int side1, int side2) {
        var l = String.format("%-" + side1 + "s %" + side2 + "s", txt1, txt2);
        stringBuilder.append("\"").append(l).append("\"\n");
    }
}
