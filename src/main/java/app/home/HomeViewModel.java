/*
 * Turns the result of an activity launched for the current operation into changes to that
 * operation's operator text, receipt and status, saved through the operation store. Each result
 * first frees the bitmaps held by the smart POS. Then, if there is a current operation, a branch
 * is picked by request code: 400 gathers scanned items from shared preferences, 401 to 405 each
 * read one string extra, and other codes depend on whether data exists and whether it names a
 * print operation. A branch that changes the operation ends with a single updateStatus call. The
 * fields are declared as interfaces but are cast back to the concrete types the constructor takes.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import androidx.lifecycle.ViewModel;

import br.com.belveto.android.smartpos.domain.model.TipoOperacaoPOS;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;

import modules.ModuleExternal;
import contract.IntposRepository;
import scanner.ScannedItem;
import app.storage.OperationStore;
import app.validation.TextUtils;
import checkout.PosController;
import pos.callback.ActivityGate;
import tef.guard.TefActivityLauncher;

import com.google.gson.Gson;

import java.util.Objects;

import java.util.Map;

/**
 * The ViewModel class is designed to manage UI-related data in a lifecycle conscious way.
 */
final public class HomeViewModel extends ViewModel {

    /**
     * Declared as IntposRepository, but the constructor takes an OperationStore, and
     * handleActivityResult casts it back to that type.
     */
    public final IntposRepository repository;
    /**
     * Holds the TefActivityLauncher passed to the constructor; its context opens the "scanners"
     * preferences for request code 400.
     */
    public final ActivityGate activityLauncher;
    /**
     * Used only through a cast to PosController, to reach the smart POS bitmap list.
     */
    public final ModuleExternal controller;

    /**
     * @param requestCode : app identificador a ser aberto no POS
     * @param resultCode  : SUCESSO = -1
     * @param data        : dados a serem retornados
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {

        // Recycles and clears the bitmaps held by the smart POS
        try {
            // This runs on every result, before the current operation is checked. If controller
            // is not a PosController, or anything else here fails, the error is only printed and
            // result handling goes on.
            var controller = (PosController) this.controller;

            // Only Bitmap elements are recycled, and ones already recycled are skipped; the clear
            // below then drops every element, Bitmap or not.
            if (controller.smartPOSDeps.getSmartPOS().getBitmaps() != null) {
                for (Object object : controller.smartPOSDeps.getSmartPOS().getBitmaps()) {
                    if (object instanceof Bitmap) {
                        Bitmap bitmap = (Bitmap) object;
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }

                controller.smartPOSDeps.getSmartPOS().getBitmaps().clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        var store = (OperationStore) this.repository;

        var op = store.getCurrentOperation();
        // With no current operation the result is discarded, though the bitmaps above have already
        // been freed.
        if (op == null) return;

        // For codes 400 to 405, any resultCode other than RESULT_OK returns without touching the
        // operation.
        if (requestCode == 405) {

            if (resultCode == Activity.RESULT_OK) {

                // A non-blank value becomes both the receipt and the operator text, with the
                // receipt line count set to "1"; a blank value denies the operation.
                var result = data.getStringExtra("valor");

                if (TextUtils.isBlank(result)) {
                    op.setTextoEspecialOperador("Operação canncelada pelo usuário");
                    store.updateStatus(op, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
                } else {
                    op.setComprovante(result);
                    op.setQuantidadeLinhasComprovante("1");
                    op.setTextoEspecialOperador(result);
                    store.updateStatus(op, DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE);
                }
            }
            return;
        }
        // Codes 404 and 403 follow the same steps as 405 and differ only in the extra they read.
        if (requestCode == 404) {

            if (resultCode == Activity.RESULT_OK) {
                var result = data.getStringExtra("avaliacao");

                if (TextUtils.isBlank(result)) {
                    op.setTextoEspecialOperador("Operação canncelada pelo usuário");
                    store.updateStatus(op, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
                } else {
                    op.setComprovante(result);
                    op.setQuantidadeLinhasComprovante("1");
                    op.setTextoEspecialOperador(result);
                    store.updateStatus(op, DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE);
                }
            }
            return;
        }
        if (requestCode == 403) {

            if (resultCode == Activity.RESULT_OK) {
                var result = data.getStringExtra("email");

                if (TextUtils.isBlank(result)) {
                    op.setTextoEspecialOperador("Operação canncelada pelo usuário");
                    store.updateStatus(op, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
                } else {
                    op.setComprovante(result);
                    op.setQuantidadeLinhasComprovante("1");
                    op.setTextoEspecialOperador(result);
                    store.updateStatus(op, DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE);
                }
            }
            return;
        }
        if (requestCode == 402) {

            if (resultCode == Activity.RESULT_OK) {
                var result = data.getStringExtra("telefone");

                // The length is checked on the raw text before non-digits are removed, so
                // separators count toward the 10 to 11 limit.
                if (TextUtils.isBlank(result) || result.length() < 10 || result.length() > 11) {
                    op.setTextoEspecialOperador("Operação canncelada pelo usuário");
                    store.updateStatus(op, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
                } else {
                    // Only the digits are stored, so a 10-character entry that contains one hyphen
                    // passes the check above and stores 9 digits.
                    result = TextUtils.digitsOnly(result);
                    op.setComprovante(result);
                    op.setQuantidadeLinhasComprovante("1");
                    op.setTextoEspecialOperador(result);
                    store.updateStatus(op, DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE);
                }
            }
            return;
        }
        if (requestCode == 401) {

            if (resultCode == Activity.RESULT_OK) {
                var result = data.getStringExtra("cpfcnpj");

                // A document that isValidDocument rejects denies the operation; an accepted one is
                // stored as digits and classified below.
                if (!TextUtils.isValidDocument(result)) {
                    op.setTextoEspecialOperador("Operação canncelada pelo usuário");
                    store.updateStatus(op, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
                } else {
                    result = TextUtils.digitsOnly(result);

                    // "F" only for a CPF with valid check digits, anything else is "J"
                    String digits = result.replaceAll("\\D", "");
                    String tipoPessoa = "J";
                    // Eleven identical digits pass the length test but are excluded here and stay
                    // "J", as does any other length, such as 14 digits.
                    if (digits.length() == 11 && !digits.matches("(\\d)\\1{10}")) {
                        int sum = 0;
                        for (int i = 0; i < 9; i++) {
                            sum += (10 - i) * (digits.charAt(i) - '0');
                        }
                        // First check digit, with weights 10 down to 2: a weighted sum of 162
                        // leaves 162 % 11 = 8, so the expected digit is 11 - 8 = 3; remainders 0
                        // and 1 give 11 and 10, which both become 0.
                        int check = 11 - sum % 11;
                        if ((check >= 10 ? 0 : check) == digits.charAt(9) - '0') {
                            sum = 0;
                            // The second check digit repeats the rule with weights 11 down to 2
                            // over the first ten digits, which now include the first check digit.
                            for (int i = 0; i < 10; i++) {
                                sum += (11 - i) * (digits.charAt(i) - '0');
                            }
                            check = 11 - sum % 11;
                            if ((check >= 10 ? 0 : check) == digits.charAt(10) - '0') {
                                tipoPessoa = "F";
                            }
                        }
                    }

                    // The operator text is read back from the operation, so it shows the stored
                    // document.
                    op.setTipoPessoa(tipoPessoa);
                    op.setDocumentoPessoa(result);
                    op.setTextoEspecialOperador(op.getDocumentoPessoa());
                    store.updateStatus(op, DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE);
                }
            }
            return;
        }
        if (requestCode == 400) {

            if (resultCode == Activity.RESULT_OK) {

                // A missing flag counts as false, so the operation is denied.
                var finalizado = data.getBooleanExtra("finalizado", false);
                if (finalizado) {
                    // Every entry in this file must be a JSON string of a
                    // ScannedItem, since any other value type fails the cast.
                    SharedPreferences preferences = ((TefActivityLauncher) this.activityLauncher).context.getSharedPreferences("scanners", Context.MODE_PRIVATE);
                    var gson = new Gson();

                    // The first flag skips the separator before the first entry, so lines are
                    // joined by newlines with none at the end.
                    var docs = new StringBuilder();
                    boolean first = true;
                    for (Map.Entry<String, ?> item : preferences.getAll().entrySet()) {
                        var scan = gson.fromJson((String) item.getValue(), ScannedItem.class);
                        if (first) {
                            first = false;
                        } else {
                            docs.append("\n");
                        }
                        // One "code,count" line per entry, in the order the map from getAll
                        // yields.
                        docs.append(scan.code).append(",").append(scan.count);
                    }
                    op.setComprovante(docs.toString());
                    // Counts the newline-separated lines: two entries give 2, and with no entries
                    // the empty string still splits into one element, which gives "1".
                    op.setQuantidadeLinhasComprovante(String.valueOf(op.getComprovante().split("\n").length));
                    op.setTextoEspecialOperador("Dados coletados com sucesso");
                    store.updateStatus(op, DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE);
                    // Cleared only after the receipt is built and the status saved, so the next
                    // collection starts from an empty file; apply writes in the background.
                    preferences.edit().clear().apply();
                } else {
                    op.setTextoEspecialOperador("Operação cancelada pelo usuário");
                    store.updateStatus(op, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
                }
            }
            return;
        }
        // After the 400 to 405 codes, a null data means cancellation only for 1000; any other code
        // returns with no change.
        if (data == null) {
            if (requestCode == 1000) {
                op.setTextoEspecialOperador("Impressão cancelada pelo usuário");
                store.updateStatus(op, DomainModelStatusOperacao.NEGADA_ADIQUIRENTE);
            }
            return;
        }
        String extra = data.getStringExtra("REQUEST_KEY_TIPO_OPERACAO");
        DomainModelStatusOperacao status;
        // A print result takes its status from resultCode, and on failure takes the operator text
        // from the "mensagem" extra.
        if (Objects.equals(extra, TipoOperacaoPOS.IMPRESSAO.name())) {
            if (resultCode != Activity.RESULT_OK) {
                op.setTextoEspecialOperador(data.getStringExtra("mensagem"));
                status = DomainModelStatusOperacao.NEGADA_ADIQUIRENTE;
            } else {
                op.setTextoEspecialOperador("Impressão realizada com sucesso");
                status = DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE;
            }
        } else {
            // For other operation types a successful result changes nothing; a failure records the
            // message, marks the operation not to sync and keeps its current status.
            if (resultCode == Activity.RESULT_OK) return;

            op.setTextoEspecialOperador(data.getStringExtra("mensagem"));
            op.naoSincronizar = Boolean.TRUE;
            status = op.getStatusOperacao();
        }

        // Single save point for both the print and the non-print branch.
        store.updateStatus(op, status);
    }

    public HomeViewModel(OperationStore repository, TefActivityLauncher activityLauncher, ModuleExternal controller) {
        super();
        this.repository = repository;
        this.activityLauncher = activityLauncher;
        this.controller = controller;
    }
}
