/*
 * Runs one administrative operation taken as the current operation from OperationStore, chosen by
 * its tipoTransacaoADM code. An operation already authorized or denied is cleared instead of being
 * run again. Codes 04 (cache reset) and 05 (log collection) finish inside execute by setting the
 * final status themselves. Codes 01–03 hand the work to the POS printer or to an activity, then
 * mark the operation as sent and wait through waitForFinalization. Codes outside the list take
 * that same sent-and-wait path.
 */
package app.payment.flow;

import android.app.Activity;
import android.content.Intent;

import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitacaoAvulsaActivity;
import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;

import app.storage.OperationStore;
import checkout.FileLogger;
import checkout.PosController;
import checkout.TransactionFlow;
import tef.guard.TefActivityLauncher;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Handles administrative POS operations such as receipt reprint, cache reset
 * and log collection.
 */
public final class AdminOperationHandler extends AbstractProcessor {
    /**
     * Passes all collaborators to AbstractProcessor, which exposes them as sdkController,
     * intposRepository and logger.
     */
    public AdminOperationHandler(TransactionFlow sdkController,
                                 OperationStore intposRepository,
                                 FileLogger fileLogger,
                                 TefActivityLauncher activityProvider) {
        super(sdkController, intposRepository, fileLogger, activityProvider);
    }
    @Override
    public final void execute() {
        // With no current operation there is nothing to do, and the method returns.
        DomainModelIntpos intpos = intposRepository.getCurrentOperation();

        if (intpos == null) {
            return;
        }

        // A final status means an earlier pass already finished this operation, so it is removed
        // from the store and not executed again.
        if (intpos.getStatusOperacao() == DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE ||
                intpos.getStatusOperacao() == DomainModelStatusOperacao.NEGADA_ADIQUIRENTE) {
            intposRepository.clearCurrentOperation();
            return;
        }

        //region Tipo 01
        // Reimpressão de comprovante do lojista
        //endregion
        //region Tipo 02
        // Reimpressão de comprovante do cliente
        //endregion
        //region Tipo 03
        // Solicitação avulsa
        //endregion
        //region Tipo 04
        // Redefinição do cache do dispositivo
        //endregion
        //region Tipo 05
        // Coleta de logs
        //endregion
        String tipoTransacao = intpos.tipoTransacaoADM;

        // The cases follow the numbered regions listed above.
        switch (tipoTransacao) {
            case "01": {
                // The casts reach the PosController behind the flow; the store copy is printed
                // against the activity held by its launcher.
                final PosController posController = ((TransactionFlow) sdkController).controller;
                posController.smartPOS.imprimirSegundaViaCartaoLoja(((TefActivityLauncher) posController.activityHolder).activity, true);
                break;
            }
            case "02": {
                // Same path as case 01, but it prints the client copy.
                final PosController posController = ((TransactionFlow) sdkController).controller;
                posController.smartPOS.imprimirSegundaViaCartaoCliente(((TefActivityLauncher) posController.activityHolder).activity, true);
                break;
            }
            case "03": {
                // Opens the standalone request screen with the client special text as "mensagem".
                // Request code 405 identifies its result when the activity returns.
                Activity activity = ((TefActivityLauncher) ((TransactionFlow) sdkController).controller.activityHolder).activity;
                Intent intent = new Intent(activity,
                        SolicitacaoAvulsaActivity.class);
                intent.putExtra("mensagem", intpos.getTextoEspecialCliente());
                activity.startActivityForResult(intent, 405);
                break;
            }
            case "04": {
                // Clears each of the four stores, then marks the operation authorized with a
                // success message. It returns at once, skipping the sent-and-wait step below.
                OperationStore store = (OperationStore) intposRepository;
                store.confirmStore.edit().clear().apply();
                store.stateStore.edit().clear().apply();
                store.pendingStore.edit().clear().apply();
                store.hashStore.edit().clear().apply();
                intpos.setTextoEspecialOperador("O cache do dispotivo foi redefinido com sucesso!");
                intposRepository.updateStatus(intpos, DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE);
                return;
            }
            case "05": {
                // Collects only the current day's file, named by the yyyy-MM-dd pattern inside
                // files/logs.
                FileLogger fileLogger = (FileLogger) logger;
                Date date = new Date();
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                PosController posController = fileLogger.controller;
                File logDir = new File(posController.context.getFilesDir(), "logs");
                // The directory is created if absent, but the day's file may still not exist,
                // which leads to the error branch.
                if (!logDir.exists()) {
                    logDir.mkdirs();
                }
                // Arquivo de log do dia atual
                File logFile = new File(logDir, format.format(date) + ".log");
                String logs = null;
                if (logFile.exists()) {
                    try {
                        FileInputStream stream = new FileInputStream(logFile);
                        // The whole file is read into a buffer sized by its length, then turned
                        // into text by the logger's encoder so it can travel in the client special
                        // text field.
                        byte[] bytes = new byte[(int) logFile.length()];
                        stream.read(bytes);
                        stream.close();
                        logs = fileLogger.encoder.encode(bytes);
                    } catch (Exception e) {
                        // A read failure is logged and logs stays null, so the operation is denied
                        // below.
                        fileLogger.logException(e);
                    }
                }
                // Non-empty encoded content authorizes the operation. A missing file, a read error
                // or empty content denies it with an error message.
                if (logs != null && !logs.isEmpty()) {
                    intpos.setTextoEspecialOperador("Coleta de logs realizada com sucesso!");
                    intpos.setTextoEspecialCliente(logs);
                    intposRepository.updateStatus(intpos, DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE);
                } else {
                    intpos.setTextoEspecialOperador("Erro ao coletar logs!");
                    intposRepository.updateStatus(intpos, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
                }
                return;
            }
        }

        // Reached by codes 01–03 and by unlisted codes: the operation is marked sent and the call
        // waits for finalization.
        intposRepository.updateStatus(intpos, DomainModelStatusOperacao.ENVIADA_ADIQUIRENTE);
        waitForFinalization();
    }
}
