/*
 * Runs a small HTTP API that accepts card-payment operations and reports their progress as JSON.
 * The embedded NanoHTTPD server dispatches each request by reflection to the public method whose
 * WebRoute annotation matches the HTTP method and path. POST turns the JSON body and the
 * tipoOperacao query value into a DomainModelIntpos, with header CRT, CNC, SRV or ABORT, and
 * passes it to onDataChange. onDataChange compares it with the repository's current operation to
 * abort, reject as busy, or accept it. GET looks an identificacao up in the current operation, the
 * executed store and the pending list, in that order. The repository is cast to OperationStore in
 * several places, so the instance given to the constructor must be one.
 */
package br.com.mivivex.connecttef.adapters.server;

import br.com.mivivex.core.domain.model.DomainModelComanda;
import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;
import br.com.mivivex.core.domain.model.DomainModelTipoTransacao;

import event.DataChangeListener;
import contract.ErrorListener;
import contract.IntposRepository;
import pos.callback.ActivityGate;
import app.storage.OperationStore;
import app.validation.TextUtils;

import com.google.gson.Gson;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ControllerAdapter {

    private static final String TAG = "ControllerAdapter";
    /**
     * Shared parser for request bodies and for round-tripping nested maps into domain objects; the
     * static response helpers build their own Gson because they cannot reach this field.
     */
    private final Gson gson;
    /**
     * Null until startServer runs; stopServer checks it before stopping.
     */
    private NanoHTTPD server;

    private final ErrorListener logger;
    /**
     * Holds the current operation and the pending list; casts below also reach its executedStore,
     * confirmStore, saveResult and clearHistory.
     */
    private final IntposRepository intposRepositoryPort;
    /**
     * Its launchTefOrCallback is called after an abort removes an operation.
     */
    private final ActivityGate presentationUserCase;

    public ControllerAdapter(ErrorListener logger, IntposRepository intposRepositoryPort, ActivityGate presentationUserCase) {
        this.logger = logger;
        this.intposRepositoryPort = intposRepositoryPort;
        this.presentationUserCase = presentationUserCase;
        this.gson = new Gson();
    }

    /**
     * Element 0 is the HTTP method and element 1 the exact path that serve compares against.
     */
    @WebRoute({"GET", "/api/v1/operacao"})
    public String ConsultarOperacao(Map<String, Object> parameters, String body) {
        try {
            logger.writeLog(TAG, body);
            Map<String, Object> params = this.gson.fromJson(body, Map.class);

            String controllerRespData = consultarOperacaoAPI(parameters);

            logger.writeLog(TAG, String.format("APIResponse:%s%n", controllerRespData));
            // Echoes the response to standard output as well as to the logger.
            System.out.printf("APIResponse:%s%n", controllerRespData);
            return controllerRespData;
        } catch (Exception e) {
            logger.logException(e);
            // Wrapped exceptions often carry no message of their own, so the cause's message is
            // used in that case.
            String message = e.getMessage() == null && e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
            return connecttefResponseError(null, message);
        }
    }

    @WebRoute({"POST", "/api/v1/operacao"})
    public String CriarOperacao(Map<String, Object> parameters, String body) {
        try {
            logger.writeLog(TAG, body);

            // Gson maps JSON numbers to Double, booleans to Boolean and objects to nested maps. A
            // null body yields null params, and the NullPointerException in criarOperacaoAPI then
            // ends in the catch below.
            Map<String, Object> params = this.gson.fromJson(body, Map.class);
            String controllerRespData = criarOperacaoAPI(parameters, params);

            logger.writeLog(TAG, String.format("APIResponse:%s%n", controllerRespData));
            return controllerRespData;
        } catch (Exception e) {
            logger.logException(e);
            String message = e.getMessage() == null && e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
            return connecttefResponseError(null, message);
        }
    }

    /**
     * Builds one request from the operation code and the body fields, then returns onDataChange's
     * answer. Example: POST ?tipoOperacao=0 with {"identificacao":"A1","valorTotal":10.5} becomes
     * a CRT request of one installment. A validation failure returns the error JSON without
     * reaching onDataChange.
     */
    private String criarOperacaoAPI(Map<String, Object> queryParams, Map<String, Object> params)  {

        String identificacao = (String) params.get("identificacao");

        if (TextUtils.isBlank(identificacao)) {
            return connecttefResponseError(identificacao, "Identificação não informada.");
        }

        // NanoHTTPD supplies each query key as a list; only the first value is used.
        ArrayList<String> tipoOperacoes = (ArrayList<String>) queryParams.get("tipoOperacao");

        // A missing list, an empty list or a blank first value all reduce to "", which is rejected
        // just below.
        String operacao = tipoOperacoes == null || tipoOperacoes.isEmpty() || TextUtils.isBlank(tipoOperacoes.get(0)) ? "" : tipoOperacoes.get(0);

        if (TextUtils.isBlank(operacao)) {
            return connecttefResponseError(identificacao, "Operação não informada");
        }

        // Read for every operation code but applied only to the sale request.
        Boolean permitirMultiplasFormasPagamento = (Boolean) params.get("permitirMultiplasFormasPagamento");

        if (permitirMultiplasFormasPagamento == null) {
            permitirMultiplasFormasPagamento = false;
        }

        // Codes: "0" sale, "1" cancellation, "2" receipt printing, "4" abort; any other code
        // returns null as the response body.
        switch (operacao) {
            case "0":
                /* Caso seja uma transação padrão com cartão*/

                Boolean imprimirComprovante = (Boolean) params.get("imprimirComprovante");
                if (imprimirComprovante == null) {
                    imprimirComprovante = false;
                }

                Boolean naoExecutar = (Boolean) params.get("naoExecutar");
                if (naoExecutar == null) {
                    naoExecutar = false;
                }

                String hash = (String) params.get("hash");
                String uuidGerenciador = (String) params.get("uuidGerenciador");

                double valorTotal = 0;
                Object valorTotalObject = null;
                // Defaults to a single installment when quantidadeParcelas is absent.
                int qtdParcelas = 1;
                Object qtdParcelasObject = null;
                String tipoTransacaoStr = null;
                Object tipoTransacaoObject = null;
                Object comandaObject = null;
                DomainModelComanda comanda = null;

                if (params.get("comanda") != null) {
                    comandaObject = params.get("comanda");
                    // The nested map is serialized back to JSON and parsed again so Gson can bind
                    // it to DomainModelComanda.
                    comanda = this.gson.fromJson(this.gson.toJson(comandaObject), DomainModelComanda.class);
                }

                // Accepts a JSON number or a string. A string that parseAmount cannot read is only
                // logged, leaving 0, so it is reported below as a missing value rather than as a
                // parse error.
                try {
                    valorTotalObject = params.get("valorTotal");
                    if (valorTotalObject instanceof Number) {
                        valorTotal = (Double) valorTotalObject;
                    } else if (valorTotalObject instanceof String) {
                        String valorTotalStr = (String) valorTotalObject;
                        valorTotal = TextUtils.parseAmount(valorTotalStr);
                    }
                } catch (Exception e) {
                    logger.logException(e);
                }

                // Rejects an absent, unparsable or explicit zero amount alike.
                if (valorTotal == 0) {
                    return connecttefResponseError(identificacao, "Valor da transação não informado");
                }

                try {
                    qtdParcelasObject = params.get("quantidadeParcelas");
                    // intValue truncates, so 2.0 and 2.7 both give 2.
                    if (qtdParcelasObject instanceof Number) {
                        qtdParcelas = ((Number) qtdParcelasObject).intValue();
                    } else if (qtdParcelasObject instanceof String) {
                        String qtdParcelasStr = (String) qtdParcelasObject;
                        qtdParcelas = Integer.parseInt(qtdParcelasStr);
                    }
                } catch (Exception e) {
                    logger.logException(e);
                    // A blank string such as "" fails parseInt but keeps the default of 1; a
                    // non-blank one such as "x" is rejected.
                    if (!TextUtils.isBlank((String) qtdParcelasObject)) {
                        return connecttefResponseError(identificacao, "Quantidade de parcelas inválida");
                    }
                }

                // Normalizes through an integer so "03", 3 and 3.0 all become "3". A failure is
                // only logged, so the transaction type stays optional for a sale.
                try {
                    tipoTransacaoObject = params.get("tipoTransacao");
                    if (tipoTransacaoObject instanceof Number) {
                        Integer value = ((Number) tipoTransacaoObject).intValue();
                        tipoTransacaoStr = String.valueOf(value);
                    } else if (tipoTransacaoObject instanceof String) {
                        String tipoTransacaoStrParsed = (String) tipoTransacaoObject;
                        Integer value = Integer.parseInt(tipoTransacaoStrParsed);
                        tipoTransacaoStr = String.valueOf(value);
                    }
                } catch (Exception e) {
                    logger.logException(e);
                }

                DomainModelTipoTransacao tipoTransacao = null;
                if (!TextUtils.isBlank(tipoTransacaoStr)) {
                    tipoTransacao = DomainModelTipoTransacao.fromValor(tipoTransacaoStr);
                }

                DomainModelIntpos intposRequest = new DomainModelIntpos();
                intposRequest.setValorTotal(TextUtils.formatCurrency(valorTotal));
                // The type is set only when a value was given and fromValor returned a result.
                if (tipoTransacao != null) {
                    intposRequest.setTipoTransacao(tipoTransacao.getValor());
                }
                intposRequest.setIdentificacao(identificacao);
                intposRequest.setQuantidadeParcelas(String.valueOf(qtdParcelas));
                intposRequest.setTrailer("0");
                // onDataChange reads the header: ABORT, SRV and ADM change its handling, while CRT
                // and CNC take the normal path.
                intposRequest.setHeader("CRT");
                intposRequest.setImprimirComprovante(imprimirComprovante);
                intposRequest.naoExecutar = naoExecutar;
                intposRequest.comanda = comanda;
                // Set on every request built from this HTTP API.
                intposRequest.conexaoAlternativa = true;
                intposRequest.uuidGerenciador = uuidGerenciador;

                // These optional flags must be JSON booleans; any other type fails the cast, and
                // CriarOperacao turns that into an error response.
                Boolean imprimirComprovanteLoja = (Boolean) params.get("imprimirComprovanteLoja");
                if (imprimirComprovanteLoja == null) imprimirComprovanteLoja = false;
                Boolean imprimirComprovanteCliente = (Boolean) params.get("imprimirComprovanteCliente");
                if (imprimirComprovanteCliente == null) imprimirComprovanteCliente = false;
                Boolean reimprimirComprovante = (Boolean) params.get("reimprimirComprovante");
                if (reimprimirComprovante == null) reimprimirComprovante = false;
                Boolean solicitarConfirmacaoImpressaoComprovanteVenda = (Boolean) params.get("solicitarConfirmacaoImpressaoComprovanteVenda");
                if (solicitarConfirmacaoImpressaoComprovanteVenda == null) solicitarConfirmacaoImpressaoComprovanteVenda = false;
                Boolean solicitarCpfCnpj = (Boolean) params.get("solicitarCpfCnpj");
                if (solicitarCpfCnpj == null) solicitarCpfCnpj = false;
                Boolean solicitarPlacaKm = (Boolean) params.get("solicitarPlacaKm");
                if (solicitarPlacaKm == null) solicitarPlacaKm = false;

                intposRequest.imprimirComprovanteLoja = imprimirComprovanteLoja;
                intposRequest.imprimirComprovanteCliente = imprimirComprovanteCliente;
                intposRequest.reimprimirComprovante = reimprimirComprovante;
                intposRequest.solicitarConfirmacaoImpressaoComprovanteVenda = solicitarConfirmacaoImpressaoComprovanteVenda;
                intposRequest.solicitarCpfCnpj = solicitarCpfCnpj;
                intposRequest.solicitarPlacaKm = solicitarPlacaKm;

                intposRequest.setHash(hash);
                intposRequest.permitirMultiplasFormasPagamento = permitirMultiplasFormasPagamento;

                return onDataChange(intposRequest);
            // Unlike a sale, a cancellation requires valorTotal, tipoTransacao, numeroTransacao
            // and finalizacao.
            case "1":
                /* Caso seja Cancelamento de Operação */

                Boolean imprimirComprovanteCnc = (Boolean) params.get("imprimirComprovante");
                if (imprimirComprovanteCnc == null) {
                    imprimirComprovanteCnc = false;
                }

                Boolean naoExecutarCnc = (Boolean) params.get("naoExecutar");
                if (naoExecutarCnc == null) {
                    naoExecutarCnc = false;
                }

                String hashCnc = (String) params.get("hash");
                String uuidGerenciadorCnc = (String) params.get("uuidGerenciador");

                double valorTotalCnc = 0;
                Object valorTotalObjectCnc = null;
                String tipoTransacaoStrCnc = null;
                String finalizacaoCnc = null;
                String numTransacaoCnc = null;
                Object comandaObjectCnc = null;
                DomainModelComanda comandaCnc = null;

                if (params.get("comanda") != null) {
                    comandaObjectCnc = params.get("comanda");
                    comandaCnc = this.gson.fromJson(this.gson.toJson(comandaObjectCnc), DomainModelComanda.class);
                }

                if (TextUtils.isBlank(identificacao)) {
                    return connecttefResponseError(identificacao, "Identificação não informada");
                }

                try {
                    valorTotalObjectCnc = params.get("valorTotal");
                    if (valorTotalObjectCnc instanceof Number) {
                        // The number is read through its text form, so an Integer or a Double both
                        // parse.
                        valorTotalCnc = Double.parseDouble(valorTotalObjectCnc.toString());
                    } else if (valorTotalObjectCnc instanceof String) {
                        String valorTotalStr = (String) valorTotalObjectCnc;
                        valorTotalCnc = TextUtils.parseAmount(valorTotalStr);
                    }
                } catch (Exception e) {
                    logger.logException(e);
                }

                if (valorTotalCnc == 0) {
                    return connecttefResponseError(identificacao, "Valor da transação não informado");
                }

                // A number becomes its integer text; otherwise the value is cast to String, so an
                // absent key gives null and is rejected below.
                tipoTransacaoStrCnc = params.get("tipoTransacao") instanceof Number
                        ? String.valueOf(((Number) params.get("tipoTransacao")).intValue())
                        : (String) params.get("tipoTransacao");

                if (TextUtils.isBlank(tipoTransacaoStrCnc)) {
                    return connecttefResponseError(identificacao, "Tipo de transação não foi informado.");
                }

                DomainModelTipoTransacao tipoTransacaoCnc = DomainModelTipoTransacao.fromValor(tipoTransacaoStrCnc);
                // numeroTransacao and finalizacao must arrive as JSON strings.
                numTransacaoCnc = (String) params.get("numeroTransacao");
                if (TextUtils.isBlank(numTransacaoCnc)) {
                    return connecttefResponseError(identificacao, "Número da transação não informado");
                }

                finalizacaoCnc = (String) params.get("finalizacao");
                if (TextUtils.isBlank(finalizacaoCnc)) {
                    return connecttefResponseError(identificacao, "Finalizacao não informada");
                }

                DomainModelIntpos intposRequestCnc = new DomainModelIntpos();
                intposRequestCnc.setHeader("CNC");
                intposRequestCnc.setIdentificacao(identificacao);
                intposRequestCnc.setValorTotal(TextUtils.formatCurrency(valorTotalCnc));
                intposRequestCnc.setTipoTransacao(tipoTransacaoCnc.getValor());
                intposRequestCnc.setNumeroTransacao(numTransacaoCnc);
                intposRequestCnc.setFinalizacao(finalizacaoCnc);
                intposRequestCnc.setImprimirComprovante(imprimirComprovanteCnc);
                intposRequestCnc.setTrailer("0");
                intposRequestCnc.naoExecutar = naoExecutarCnc;
                intposRequestCnc.comanda = comandaCnc;
                intposRequestCnc.conexaoAlternativa = true;
                intposRequestCnc.uuidGerenciador = uuidGerenciadorCnc;
                intposRequestCnc.setHash(hashCnc);

                return onDataChange(intposRequestCnc);
            // Needs only the base64 receipt. The SRV header makes onDataChange wait until no
            // operation is current.
            case "2":
                /* Caso seja impressão de comprovante*/

                String base64 = (String) params.get("base64");
                if (TextUtils.isBlank(base64)) {
                    return connecttefResponseError(identificacao, "Comprovante não informado.");
                }

                DomainModelIntpos requisicaoImpressao = new DomainModelIntpos();
                requisicaoImpressao.setIdentificacao(identificacao);
                requisicaoImpressao.setTrailer("0");
                requisicaoImpressao.setHeader("SRV");
                requisicaoImpressao.conexaoAlternativa = true;
                requisicaoImpressao.uuidGerenciador = (String) params.get("uuidGerenciador");
                requisicaoImpressao.base64 = base64;
                // The transaction type is fixed at "2" for printing.
                requisicaoImpressao.setTipoTransacao("2");
                requisicaoImpressao.setHash((String) params.get("hash"));

                return onDataChange(requisicaoImpressao);
            // Needs only identificacao; a missing hash is filled with the identificacao in
            // onDataChange.
            case "4":
                /* Caso seja abortar a operação */
                String hashAborted = (String) params.get("hash");
                String uuidGerenciadorAborted = (String) params.get("uuidGerenciador");

                DomainModelIntpos requestAbort = new DomainModelIntpos();
                requestAbort.setIdentificacao(identificacao);
                requestAbort.setHeader("ABORT");
                requestAbort.conexaoAlternativa = true;
                requestAbort.uuidGerenciador = uuidGerenciadorAborted;
                requestAbort.setHash(hashAborted);

                return onDataChange(requestAbort);
            default:
                return null;
        }
    }

    /**
     * Lookup order is the current operation, then executed records stored as JSON, then pending
     * operations; the first match wins.
     */
    private String consultarOperacaoAPI(Map<String, Object> parameters) {
        ArrayList<String> identificacoes = (ArrayList<String>) parameters.get("identificacao");
        if (identificacoes == null || identificacoes.isEmpty() || TextUtils.isBlank(identificacoes.get(0))) {
            // With no identificacao given, the error reports the literal text "null".
            return connecttefResponseError("null", "Identificação não informada.");
        }
        String identificacao = identificacoes.get(0);

        // The current operation is returned whatever its identificacao; the check before the
        // response handles a mismatch.
        DomainModelIntpos operacaoAtual = intposRepositoryPort.getCurrentOperation();

        if (operacaoAtual == null) {
            OperationStore repository = (OperationStore) this.intposRepositoryPort;
            try {
                for (String key : repository.executedStore.getAll().keySet()) {
                    String jsonExecutada = repository.executedStore.getString(key, null);
                    // Blank stored entries are skipped rather than parsed.
                    if (TextUtils.isBlank(jsonExecutada)) continue;
                    DomainModelIntpos executada = repository.gson.fromJson(jsonExecutada, DomainModelIntpos.class);
                    if (executada.getIdentificacao().equals(identificacao)) {
                        operacaoAtual = executada;
                        break;
                    }
                }
            } catch (Exception e) {
                // A failure stops the scan and is logged through the repository's own logger.
                repository.logger.logException(e);
            }
        }

        if (operacaoAtual == null) {
            try {
                for (Object operacao : this.intposRepositoryPort.getPendingOperations()) {
                    // Pending entries are round-tripped through JSON so any stored form binds to
                    // DomainModelIntpos.
                    DomainModelIntpos pendente = this.gson.fromJson(this.gson.toJson(operacao), DomainModelIntpos.class);
                    if (pendente.getIdentificacao().equals(identificacao)) {
                        operacaoAtual = pendente;
                        break;
                    }
                }
            } catch (Exception e) {
                logger.logException(e);
            }

        }

        String resposta = null;
        // Maps the state to a reply: not found gives an error; not yet executed gives the
        // in-progress reply with the operator text; statusTransacao "1" gives an error with that
        // text; otherwise the full record. String.valueOf lets the status compare whether it is
        // stored as a number or as text.
        if (operacaoAtual == null || !identificacao.equals(operacaoAtual.getIdentificacao())) {
            resposta = connecttefResponseError(identificacao, "Operação não encontrada");
        } else if (!operacaoAtual.isExecutada()) {
            resposta = connecttefResponseAndamento(operacaoAtual.getIdentificacao(), operacaoAtual.getTextoEspecialOperador());
        } else if (String.valueOf(operacaoAtual.getStatusTransacao()).equals("1")) {
            resposta = connecttefResponseError(identificacao, operacaoAtual.getTextoEspecialOperador());
        } else {
            // Keeps the receipt image out of the JSON returned.
            operacaoAtual.base64 = null;
            resposta = new Gson().toJson(operacaoAtual);
        }

        return resposta;
    }

    @DataChangeListener({"intpos"})
    public String onDataChange(DomainModelIntpos requisicao) {
        DomainModelIntpos operacaoAtual = this.intposRepositoryPort.getCurrentOperation();

        // The hash is the key for removeOperation and the confirmStore lookup, so it falls back to
        // the identificacao.
        if (TextUtils.isBlank(requisicao.getHash())) {
            requisicao.setHash(requisicao.getIdentificacao());
        }
        if (abortarOperacao(requisicao)) {
            // When another operation is current, the abort only removes a pending entry with this
            // identificacao and leaves the current one running. It answers "Aguarde..." whether or
            // not a match was found.
            if (operacaoAtual != null && !operacaoAtual.getIdentificacao().equals(requisicao.getIdentificacao())) {
                for (Object operacao : this.intposRepositoryPort.getPendingOperations()) {
                    DomainModelIntpos pendente = this.gson.fromJson(this.gson.toJson(operacao), DomainModelIntpos.class);
                    if (pendente.getIdentificacao().equals(requisicao.getIdentificacao())) {
                        this.intposRepositoryPort.removeOperation(requisicao.getIdentificacao(), requisicao.getHash());
                        this.presentationUserCase.launchTefOrCallback();
                        break;
                    }
                }
                return connecttefResponseAndamento(requisicao.getIdentificacao(), "Aguarde...");
            }

            // An operation already sent to the acquirer is marked cancelled with an operator
            // message; one only received by the terminal is marked confirmed instead.
            if (operacaoAtual != null && operacaoAtual.getStatusOperacao() == DomainModelStatusOperacao.ENVIADA_ADIQUIRENTE) {
                operacaoAtual.setTextoEspecialOperador("Operação cancelada pelo operador");
                operacaoAtual.setStatusOperacao(DomainModelStatusOperacao.OPERACAO_CANCELADA);
                this.intposRepositoryPort.updateStatus(operacaoAtual, DomainModelStatusOperacao.OPERACAO_CANCELADA);
            } else if (operacaoAtual != null && operacaoAtual.getStatusOperacao() == DomainModelStatusOperacao.RECEBIDA_POS) {
                this.intposRepositoryPort.markConfirmed(operacaoAtual.getIdentificacao());
            }

            // Runs even when no operation was current, so an abort always tries the removal and
            // the relaunch.
            this.intposRepositoryPort.removeOperation(requisicao.getIdentificacao(), requisicao.getHash());

            this.presentationUserCase.launchTefOrCallback();

            return connecttefResponseAndamento(requisicao.getIdentificacao(), "Aguarde...");
        }

        /* Aguarda até que não haja mais operação em andamento */
        if (requisicao.getHeader().equals("SRV")) {
            // Polls once a second until getCurrentOperation returns null, holding this HTTP thread
            // for the whole wait. An interrupt is printed and the polling goes on.
            while (operacaoAtual != null) {
                try {
                    operacaoAtual = this.intposRepositoryPort.getCurrentOperation();
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // The terminal counts as busy whenever an operation is current, except for an ADM request
        // whose tipoTransacaoADM is "04".
        Boolean operacaoBloqueada = operacaoAtual != null;
        if (operacaoAtual != null && limparCache(requisicao)) {
            operacaoBloqueada = false;
        }
        // A naoExecutar request is never rejected as busy.
        if (operacaoBloqueada && !requisicao.naoExecutar) {

            requisicao.setTextoEspecialOperador("Terminal ocupado, tente novamente mais tarde");
            requisicao.setStatusOperacao(DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
            OperationStore repository = (OperationStore) this.intposRepositoryPort;
            // The rejected request is stored with status NEGADA_ADIQUIRENTE before the error is
            // returned.
            repository.saveResult(requisicao, repository.gson.toJson(requisicao));
            return connecttefResponseError(
                    requisicao.getIdentificacao(),
                    "Terminal ocupado, tente novamente mais tarde"
            );
        }

        requisicao.setTextoEspecialOperador("Solicitação recebida com sucesso no terminal");
        requisicao.setStatusOperacao(DomainModelStatusOperacao.RECEBIDA_POS);

        // A naoExecutar request is only recorded and marked synced, and only if confirmStore holds
        // no true entry for its hash. Otherwise history is cleared and the request is handed to
        // the repository as RECEBIDA_POS.
        if (requisicao.naoExecutar) {
            boolean confirmado = ((OperationStore) intposRepositoryPort).confirmStore.getBoolean(requisicao.getHash(), false);
            if (!confirmado) {
                OperationStore repository = (OperationStore) this.intposRepositoryPort;
                repository.saveResult(requisicao, repository.gson.toJson(requisicao));
                this.intposRepositoryPort.markSynced(Collections.singletonList(requisicao));
            }
        } else {
            ((OperationStore) this.intposRepositoryPort).clearHistory();
            this.intposRepositoryPort.updateStatus(requisicao, DomainModelStatusOperacao.RECEBIDA_POS);
        }

        return connecttefResponseAndamento(requisicao.getIdentificacao(), "Aguarde...");
    }

    private boolean abortarOperacao(DomainModelIntpos requisicao) {
        return requisicao.getHeader().equals("ABORT");
    }

    /**
     * None of the POST cases builds an ADM header, so this applies only to requests that reach
     * onDataChange some other way.
     */
    private boolean limparCache(DomainModelIntpos requisicao) {
        return requisicao.getHeader().equals("ADM") && "04".equals(requisicao.tipoTransacaoADM);
    }

    /**
     * In-progress reply: executada false with no statusTransacao, e.g. keys executada=false,
     * identificacao, textoEspecialOperador="Aguarde...".
     */
    public static String connecttefResponseAndamento(String identificacao, String textoEspecialOperador) {
        Map<String, Object> params = new HashMap();
        params.put("executada", false);
        params.put("identificacao", identificacao);
        params.put("textoEspecialOperador", textoEspecialOperador);
        return new Gson().toJson(params);
    }

    /**
     * Error reply: executada true and statusTransacao "1", the same code the GET lookup treats as
     * failure. Gson omits null map values by default, so a null identificacao leaves that key out.
     */
    public static String connecttefResponseError(String identificacao, String textoEspecialOperador) {
        Map<String, Object> params = new HashMap();
        params.put("executada", true);
        params.put("statusTransacao", "1");
        params.put("identificacao", identificacao);
        params.put("textoEspecialOperador", textoEspecialOperador);
        return new Gson().toJson(params);
    }

    /**
     * The HTTP status comes from the exception, and the body is a JSON object holding its message.
     */
    private NanoHTTPD.Response responseError(ServerException e) {
        return NanoHTTPD.newFixedLengthResponse(e.getStatus(), "application/json", this.gson.toJson(new ResponseError(e.getMessage())));
    }

    /**
     * Starts the server on the given port; each request runs serve, which resolves the route and
     * wraps the returned string.
     */
    public void startServer(final int port) throws java.io.IOException {
        this.server = new NanoHTTPD(port) {
            @Override
            public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
                try {
                    String url = session.getUri();
                    // Tratar o método OPTIONS

                    if ("OPTIONS".equalsIgnoreCase(session.getMethod().name())) {
                        NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", "OK");
                        response.addHeader("Access-Control-Allow-Origin", "*");
                        response.addHeader("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
                        response.addHeader("Access-Control-Allow-Headers", "Content-Type");
                        return response;
                    }

                    HashMap<String, String> files = new HashMap<String, String>();
                    // NanoHTTPD puts a raw request body under the postData key; without a body the
                    // key is absent and the route receives null.
                    session.parseBody(files);

                    String postData = files.get("postData");
                    // getMethods lists only public methods, so route handlers must be public.
                    java.lang.reflect.Method[] methods = ControllerAdapter.this.getClass().getMethods();

                    java.lang.reflect.Method methodRoute = null;

                    // Find the method that is annotated with the route
                    for (java.lang.reflect.Method method : methods) {
                        if (method.isAnnotationPresent(WebRoute.class)) {
                            WebRoute route = method.getAnnotation(WebRoute.class);
                            if (route != null) {
                                String httpMethod = route.value()[0];
                                String routePath = route.value()[1];
                                // Both parts must match exactly; the URI excludes the query
                                // string, and there are no path variables.
                                if (httpMethod.equals(session.getMethod().name()) &&
                                        routePath.equals(url)) {
                                    methodRoute = method;
                                    break;
                                }
                            }
                        }
                    }

                    if (methodRoute == null) {
                        // An unmatched method or path is answered through responseError with
                        // AcessoNaoAutorizadoException.
                        return ControllerAdapter.this.responseError(new AcessoNaoAutorizadoException());
                    }

                    // Invoke the method and capture the result
                    String response = (String) methodRoute.invoke(ControllerAdapter.this, session.getParameters(), postData);
                    // Always HTTP 200, even when the JSON carries an error; clients read executada
                    // and statusTransacao.
                    NanoHTTPD.Response result = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", response);

                    // Adicionar os cabeçalhos CORS
                    result.addHeader("Access-Control-Allow-Origin", "*");
                    result.addHeader("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
                    result.addHeader("Access-Control-Allow-Headers", "Content-Type");

                    return result;
                } catch (Exception e) {
                    // A ServerException keeps its own status and message; any other failure
                    // becomes ErroInternoException.
                    if (e.getCause() instanceof ServerException) {
                        return ControllerAdapter.this.responseError((ServerException) e.getCause());
                    }

                    return ControllerAdapter.this.responseError(new ErroInternoException());
                }
            }
        };

        // The second argument false starts the listener on a non-daemon thread.
        this.server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
    }

    public void stopServer() {
        // Does nothing when the server was never started or has already stopped.
        if (this.server != null && this.server.isAlive()) {
            this.logger.writeLog(TAG, "Encerrando o servidor...");
            this.server.stop();
        }
    }


}
