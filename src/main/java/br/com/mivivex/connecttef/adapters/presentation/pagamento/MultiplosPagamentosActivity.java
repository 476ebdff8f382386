/*
 * Splits one sale into several payments, one per method field. Each of seven currency fields
 * writes its typed amount into a double. processPayment takes the first non-zero amount in a fixed
 * order, stores it as a pending item (status 2), and then either approves cash at once or sends a
 * sale with the item's uuid to SaveSaleThread. applyApproval marks the item approved (status 3),
 * zeroes that field and calls processPayment again, so the fields are processed one at a time
 * until all are zero. verifyPendingPayment runs on creation and after returning from another
 * activity, and checks a pending item against the terminal's last approved transaction.
 * reloadPayments redraws the approved items, and atualizarTxt recomputes the balance and change
 * and finishes with RESULT_OK once the approved total covers the sale.
 */
package br.com.mivivex.connecttef.adapters.presentation.pagamento;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import br.com.belveto.contrato.smartpos.domain.model.Transacao;
import br.com.mivivex.connecttef.R;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarCPFCNPJActivity;
import br.com.mivivex.core.app.injector.Injector;
import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelTipoTransacao;

import app.error.MessageException;
import app.error.InternalErrorException;
import app.validation.TextUtils;
import checkout.DomainModule;
import checkout.PosController;
import checkout.TransactionFlow;
import tef.guard.TefActivityLauncher;

import pagamentos.ActivityResultHandler;
import pagamentos.ChargeDialogListener;
import pagamentos.CpfResultObserver;
import pagamentos.CurrencyTextWatcher;
import pagamentos.PaymentItem;
import pagamentos.PaymentStore;
import pagamentos.ProcessSaleThread;
import pagamentos.ReceiveActionListener;
import pagamentos.SaveSaleThread;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class MultiplosPagamentosActivity extends AppCompatActivity {

    /**
     * Static, and reassigned on each onCreate; the document button launches
     * SolicitarCPFCNPJActivity through it.
     */
    public static ActivityResultLauncher resultLauncher;

    /**
     * Set just before the document request is launched; onActivityResult reads it to tell that
     * request apart from others.
     */
    public static Observer cpfObserver;

    public TextView saldoText, trocoText;
    public EditText pixField, debitField, creditAvistaField, creditParcLojaField,
            creditParcClienteField, voucherField, cashField;
    public LinearLayout buttonsContainer;
    public TextView totalRecebidoText;
    /**
     * total is the whole sale's amount. The other doubles hold amounts typed but not yet
     * processed: the currency watchers set them, and applyApproval resets them to 0.
     */
    public double total, pix, debit, creditAvista, creditParcStore, creditParcClient, voucher, cash;
    public LinearLayout processedContainer;
    /**
     * Gets pt-BR symbols in onCreate, so 1234.5 formats as "1.234,50".
     */
    public final DecimalFormat formatter = new DecimalFormat("#,##0.00");
    public PaymentStore paymentStore;
    /**
     * In-memory copy of the stored items. reloadPayments rebuilds it, and sumProcessed reads it,
     * so totals are only as fresh as the last reload.
     */
    public final ArrayList<PaymentItem> items = new ArrayList<>();
    public TextView documentoText;
    /**
     * Set when focus pre-fills a field with the balance. The next key press then clears the field,
     * so typing replaces the pre-filled text instead of appending to it.
     */
    public boolean updating = false;
    public TransactionFlow transactionFlow;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before any view setup, as the result API requires registration while the
        // activity is being created.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultHandler());

        PosController posController = (PosController) ((Injector) getApplicationContext())
                .applicationModule().moduleExternal();

        transactionFlow = new TransactionFlow(posController);
        DomainModule domainModule = (DomainModule) ((Injector) getApplicationContext())
                .applicationModule().domainModule();
        TefActivityLauncher launcher = domainModule.activityLauncher;
        // Points the shared launcher at this screen; its callback ignores the value and returns
        // null.
        launcher.activity = this;
        launcher.callback = value -> null;
        getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_multiplos_pagamentos);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("pt", "BR"));
        formatter.setDecimalFormatSymbols(symbols);
        paymentStore = new PaymentStore(this);

        DomainModelIntpos venda = paymentStore.getVenda();

        // Without a stored sale there is nothing to split, so the screen closes before any view is
        // bound.
        if (venda == null) {
            finish();
            return;
        }

        this.total = TextUtils.parseAmount(venda.getValorTotal());

        pixField = findViewById(R.id.campoPix);
        debitField = findViewById(R.id.campoDebito);
        creditAvistaField = findViewById(R.id.campoCreditoAVista);
        creditParcLojaField = findViewById(R.id.campoCreditoParceladoLoja);
        creditParcClienteField = findViewById(R.id.campoCreditoParceladoCliente);
        voucherField = findViewById(R.id.campoVoucher);
        cashField = findViewById(R.id.campoDinheiro);
        saldoText = findViewById(R.id.saldoText);
        trocoText = findViewById(R.id.trocoText);
        totalRecebidoText = findViewById(R.id.txtTotalRecebido);
        buttonsContainer = findViewById(R.id.containerButtons);
        processedContainer = findViewById(R.id.linearLayoutPagamentosProcessados);
        documentoText = findViewById(R.id.textViewDocumentoPessoa);

        setupKeyboardListener();
        setupCurrencyInputs();
        setupFocusListener(pixField);
        setupFocusListener(debitField);
        setupFocusListener(creditAvistaField);
        setupFocusListener(creditParcLojaField);
        setupFocusListener(creditParcClienteField);
        setupFocusListener(voucherField);
        setupFocusListener(cashField);

        findViewById(R.id.btnReceber).setOnClickListener(view ->
                processPayment()
        );

        ChargeDialogListener chargeListener = new ChargeDialogListener(this, venda);

        findViewById(R.id.itemViewSobre).setOnClickListener(chargeListener);

        findViewById(R.id.buttonSairTela).setOnClickListener(view ->
                onBackPressed());

        findViewById(R.id.buttonInformarDocumentoPessoa).setOnClickListener(view -> {
            cpfObserver = new CpfResultObserver(this);
            Intent i = new Intent(MultiplosPagamentosActivity.this,
                    SolicitarCPFCNPJActivity.class);
            resultLauncher.launch(i);
        });

        // Run on creation as well, so an item left pending before this instance existed is checked
        // against the terminal instead of staying at status 2.
        verifyPendingPayment();
    }

    /**
     * Example: with debit 30 and cash 20 typed, debit is sent first. Its approval zeroes debit and
     * calls back here, then cash is approved at once, and the next call finds every amount zero
     * and ends in reloadPayments.
     */
    public final void processPayment() {
        // Find the first field with a non-zero value, starting from pix to cashField
        PaymentItem item;

        if (pix > 0) {
            item = new PaymentItem(DomainModelTipoTransacao.PIX, pix);
        } else if (debit > 0) {
            item = new PaymentItem(DomainModelTipoTransacao.CARTAO_DEBITO_AVISTA, debit);
        } else if (creditAvista > 0) {
            item = new PaymentItem(DomainModelTipoTransacao.CARTAO_CRED_AVISTA, creditAvista);
        } else if (creditParcStore > 0) {
            item = new PaymentItem(DomainModelTipoTransacao.CARTAO_CRED_PARC_ESTAB, creditParcStore);
        } else if (creditParcClient > 0) {
            item = new PaymentItem(DomainModelTipoTransacao.CARTAO_CRED_PARC_ADM, creditParcClient);
        } else if (voucher > 0) {
            item = new PaymentItem(DomainModelTipoTransacao.VOUCHER, voucher);
        } else if (cash > 0) {
            item = new PaymentItem(null, cash);
        } else {
            item = null;
        }

        // Nothing left to process: refresh the list and totals, which may also finish the screen.
        if (item == null) {
            reloadPayments();
            return;
        }

        // The item is saved as pending before anything is sent, so if the flow is interrupted
        // verifyPendingPayment can find it.
        item.status = 2;
        items.add(item);
        paymentStore.saveItems(items);

        // Cash payments have no transaction type and are approved right away
        if (item.tipo == null) {
            applyApproval(item, null);
            return;
        }

        // The stored sale is overwritten with this item's data only: the amount is the item's
        // value, not the sale total. The uuid goes into identification and hash, and
        // verifyPendingPayment later matches the terminal's reference against that uuid.
        DomainModelIntpos venda = paymentStore.getVenda();
        venda.setIdentificacao(item.uuid);
        venda.setHash(item.uuid);
        venda.setTipoTransacao(item.tipo.getValor());
        venda.setValorTotal(TextUtils.formatCurrency(item.valor));

        new SaveSaleThread(this, venda).start();
    }

    /**
     * Writes status 3 and the sale onto the stored copy with the same uuid, saves and redraws,
     * then clears the matching field and its amount. It ends by calling processPayment, which
     * continues with the next non-zero field.
     */
    public final void applyApproval(PaymentItem item, @Nullable Transacao sale) {
        item.status = 3;
        item.sale = sale;
        ArrayList<PaymentItem> list = paymentStore.getItems();
        for (PaymentItem stored : list) {
            if (stored.uuid.equals(item.uuid)) {
                stored.status = item.status;
                stored.sale = item.sale;
                break;
            }
        }
        paymentStore.saveItems(list);
        reloadPayments();

        // Cash items have a null tipo and keep this default.
        EditText field = cashField;

        if (item.tipo != null) {
            switch (item.tipo) {
                case PIX:
                    pix = 0;
                    field = pixField;
                    break;
                case CARTAO_DEBITO_AVISTA:
                    debit = 0;
                    field = debitField;
                    break;
                case CARTAO_CRED_AVISTA:
                    creditAvista = 0;
                    field = creditAvistaField;
                    break;
                case CARTAO_CRED_PARC_ESTAB:
                    creditParcStore = 0;
                    field = creditParcLojaField;
                    break;
                case CARTAO_CRED_PARC_ADM:
                    creditParcClient = 0;
                    field = creditParcClienteField;
                    break;
                case VOUCHER:
                    voucher = 0;
                    field = voucherField;
                    break;
                default:
                    cash = 0;
                    field = cashField;
                    break;
            }
        } else {
            // The null tipo here is cash, whose amount is cleared like the default case.
            cash = 0;
        }

        field.setText("");
        // Recursion point of the payment chain; it ends when processPayment finds every amount at
        // zero.
        processPayment();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A non-null cpfObserver marks a document request as launched. In that case the
        // pending-payment check is skipped. It is read before super, whose result handler clears it.
        boolean documentRequest = cpfObserver != null;
        super.onActivityResult(requestCode, resultCode, data);
        if (documentRequest) return;
        verifyPendingPayment();
    }

    @Override
    public final void onBackPressed() {
        // Leaving is allowed only with no stored items, and the store is cleared then; otherwise
        // every item must first be refunded or removed.
        if (paymentStore.getItems().isEmpty()) {
            paymentStore.clear();
            super.onBackPressed();
            return;
        }

        new AlertDialog.Builder(MultiplosPagamentosActivity.this)
                .setTitle("Atenção!")
                .setMessage("Estorne ou remova os pagamentos processados")
                .setPositiveButton("OK",
                        null)
                .show();
    }

    /**
     * Balance is total minus approved, floored at 0; change is approved plus typed amounts minus
     * total, floored at 0. Example: total 100, approved 60 and cash 50 typed give balance 40 and
     * change 10.
     */
    public final void atualizarTxt() {
        final double totalRecebido = sumProcessed();
        final double novoSaldo = Math.max(total - totalRecebido, 0);
        final double troco = Math.max(totalRecebido + pix + debit + creditAvista + creditParcStore
                + creditParcClient + voucher + cash - total, 0);
        saldoText.setText(formatter.format(novoSaldo));
        trocoText.setText(formatter.format(troco));
        totalRecebidoText.setText(formatter.format(totalRecebido));

        final ScrollView scrollView = findViewById(R.id.scrollViewPagamentosProcessados);
        // Waits one second, then scrolls the processed list back to the top.
        scrollView.postDelayed(
                () -> scrollView.smoothScrollTo(0, 0), 1000);

        // finish only schedules closing, so the document line below is still updated.
        if (totalRecebido >= total) {
            setResult(RESULT_OK);
            finish();
        }

        DomainModelIntpos venda = paymentStore.getVenda();
        String documentoPessoa = venda.getDocumentoPessoa();

        // A blank document is shown as "Cliente".
        String documentoPessoaFormatado = TextUtils.isBlank(documentoPessoa) ? "Cliente" :
                TextUtils.formatDocument(documentoPessoa);
        documentoText.setText(documentoPessoaFormatado);
    }

    public final void setupFocusListener(EditText field) {
        field.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Example: total 100, 30 approved and 20 typed in debit; focusing pix pre-fills
                // 50. With nothing left to pay, the field is only selected.
                final double saldo = remainingAfter(0);
                if (saldo > 0) {
                    field.setText(formatter.format(saldo));
                    field.selectAll();
                    updating = true;
                }
                field.selectAll();
            }
        });
        field.setOnClickListener(v -> field.selectAll());

        // Returns false so the key still reaches the field after any clearing.
        field.setOnKeyListener((v, keyCode, event) -> {
            if (updating) {
                field.setText("");
                updating = false;
            }
            return false;
        });

        field.setOnEditorActionListener(new ReceiveActionListener(this));
    }

    /**
     * Adds the asking field's own amount back, so its value is excluded from the balance. Example:
     * total 100 and debit 40 typed give remainingAfter(debit) = 100 but remainingAfter(0) = 60.
     */
    public final double remainingAfter(double myValue) {
        final double restante = total - sumProcessed() - pix - debit - creditAvista - creditParcStore
                - creditParcClient - voucher - cash;
        return Math.max(restante + myValue, 0);
    }

    /**
     * A null type means cash, matching the cash items processPayment creates.
     */
    public static String descricaoTipo(DomainModelTipoTransacao tipo) {
        if (tipo == null) return "Dinheiro";
        switch (tipo) {
            case PIX:
                return "Pix";
            case CARTAO_DEBITO_AVISTA:
                return "Débito";
            case CARTAO_CRED_AVISTA:
                return "Crédito à vista";
            case CARTAO_CRED_PARC_ESTAB:
                return "Créd. Parc. Loja";
            case CARTAO_CRED_PARC_ADM:
                return "Créd. Parc. Cliente";
            case VOUCHER:
                return "Voucher";
            default:
                return "Desconhecido";
        }
    }

    /**
     * The row is tagged with the uuid. A tap asks to refund the payment and a long press asks to
     * remove it.
     */
    public final void addProcessedView(PaymentItem item) {
        final View v = LayoutInflater.from(this)
                .inflate(R.layout.itemview_pagamento_processado,
                        processedContainer, false);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        final TextView desc = v.findViewById(R.id.textViewDescricaoPagamentoProcessado);
        final TextView valor = v.findViewById(R.id.textViewValorPagamentoProcessado);

        desc.setText(descricaoTipo(item.tipo));
        valor.setText(formatter.format(item.valor));

        v.setOnClickListener(view -> confirmRefund(item));
        v.setOnLongClickListener(view -> {
            confirmRemove(item);
            return true;
        });

        v.setTag(item.uuid);
        processedContainer.addView(v);
    }

    public final void confirmRefund(PaymentItem item) {
        new AlertDialog.Builder(MultiplosPagamentosActivity.this)
                .setTitle("Estornar pagamento")
                .setMessage("Deseja estornar " + descricaoTipo(item.tipo) + " no valor de "
                        + formatter.format(item.valor) + "?")
                .setPositiveButton("Sim", (dialogInterface, i) ->
                        refundPayment(item, dialogInterface, i))
                .setNegativeButton("Não", null)
                .show();
    }

    /**
     * Removal only deletes the stored item; the terminal is not contacted.
     */
    public final void confirmRemove(PaymentItem item) {
        new AlertDialog.Builder(MultiplosPagamentosActivity.this)
                .setTitle("Remover pagamento")
                .setMessage("Deseja remover " + descricaoTipo(item.tipo) + " no valor de "
                        + formatter.format(item.valor) + "?")
                .setPositiveButton("Sim", (dialogInterface, i) -> {
                    paymentStore.removeItem(item.uuid);
                    reloadPayments();
                })
                .setNegativeButton("Não", null)
                .show();
    }

    /**
     * Cash is just removed. Other items go back to status 2, and the sale is filled with the
     * original NSU, authorization code and a finalization string
     * "transactionId|transactionCode|authorizationCode" built from item.sale before it is sent to
     * ProcessSaleThread.
     */
    public final void refundPayment(PaymentItem item, DialogInterface dialog, int i) {
        if (item.tipo == null) {
            paymentStore.removeItem(item.uuid);
            reloadPayments();
            return;
        }

        item.status = 2;
        ArrayList<PaymentItem> list = paymentStore.getItems();
        for (PaymentItem stored : list) {
            if (stored.uuid.equals(item.uuid)) {
                stored.status = item.status;
                stored.sale = item.sale;
                break;
            }
        }
        paymentStore.saveItems(list);
        final DomainModelIntpos venda = paymentStore.getVenda();
        venda.setIdentificacao(item.uuid);
        venda.setHash(item.uuid);
        venda.setTipoTransacao(item.tipo.getValor());
        venda.setValorTotal(TextUtils.formatCurrency(item.valor));
        venda.setNumeroTransacao(item.sale.getNsu());
        venda.setCodigoAutorizacaoTransacao(item.sale.getAutorizationCode());

        String finalizacao = String.format("%s|%s|%s",
                item.sale.getTransactionId(),
                item.sale.getTransactionCode(),
                item.sale.getAutorizationCode()
        );
        venda.setFinalizacao(finalizacao);

        new ProcessSaleThread(this, venda).start();
    }

    /**
     * Only approved items (status 3) get a row; pending ones are kept in items but not shown.
     */
    public final void reloadPayments() {
        items.clear();
        items.addAll(paymentStore.getItems());
        processedContainer.removeAllViews();
        for (PaymentItem item : items) {
            if (item.status == 3) addProcessedView(item);
        }
        atualizarTxt();
    }

    /**
     * Three outcomes. With no transaction, or one whose reference differs from the uuid, the item
     * is removed and the user is asked to retry. On a match with a blank origin NSU the item is
     * approved. On a match with an origin NSU it is taken as undone and removed.
     */
    public final void verifyPendingPayment() {
        // A payment with status 2 was sent to the terminal and is awaiting confirmation
        Iterator iterator = paymentStore.getItems().iterator();
        PaymentItem pending = null;
        while (iterator.hasNext()) {
            PaymentItem item = (PaymentItem) iterator.next();
            if (item.status == 2) {
                pending = item;
                break;
            }
        }

        if (pending == null) {
            reloadPayments();
            return;
        }

        Transacao sale;
        try {
            // Whatever the terminal call throws is replaced by InternalErrorException, and a
            // MessageException reaching the outer catch is rethrown as a RuntimeException.
            try {
                sale = transactionFlow.controller.smartPOSDeps.getSmartPOS()
                        .getLastApprovedTransaction(null);
            } catch (Exception e) {
                throw new InternalErrorException();
            }
        } catch (MessageException e) {
            throw new RuntimeException(e);
        }

        if (sale == null) {
            paymentStore.removeItem(pending.uuid);
            new AlertDialog.Builder(MultiplosPagamentosActivity.this)
                    .setTitle("Atenção!").setMessage(
                            "Não foi possível validar o pagamento. Tente novamente."
                    )
                    .setPositiveButton("OK",
                            null).show();
            reloadPayments();
        } else if (pending.uuid.equals(sale.getReferencia())) {
            if (TextUtils.isBlank(sale.getNsuOrigem())) {
                applyApproval(pending, sale);
            } else {
                paymentStore.removeItem(pending.uuid);
                reloadPayments();
            }
        } else {
            paymentStore.removeItem(pending.uuid);
            new AlertDialog.Builder(MultiplosPagamentosActivity.this)
                    .setTitle("Atenção!").setMessage(
                            "Não foi possível validar o pagamento. Tente novamente."
                    )
                    .setPositiveButton("OK",
                            null).show();
            reloadPayments();
        }
    }

    /**
     * A height gap over 200 pixels between the window root and the content view is taken as the
     * keyboard being open; the action buttons are hidden then.
     */
    public final void setupKeyboardListener() {
        final View rootView = findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
            boolean isKeyboardVisible = heightDiff > 200;
            buttonsContainer.setVisibility(isKeyboardVisible ? View.GONE : View.VISIBLE);
        });
    }

    /**
     * Each watcher gets its field, a supplier of the remaining balance excluding that field's own
     * amount, and a setter for its double.
     */
    public final void setupCurrencyInputs() {
        pixField.addTextChangedListener(new CurrencyTextWatcher(pixField, () -> remainingAfter(pix),
                v -> pix = v));
        debitField.addTextChangedListener(new CurrencyTextWatcher(debitField, () -> remainingAfter(debit),
                v -> debit = v));
        creditAvistaField.addTextChangedListener(new CurrencyTextWatcher(creditAvistaField,
                () -> remainingAfter(creditAvista), v -> creditAvista = v));
        creditParcLojaField.addTextChangedListener(new CurrencyTextWatcher(creditParcLojaField,
                () -> remainingAfter(creditParcStore), v -> creditParcStore = v));
        creditParcClienteField.addTextChangedListener(new CurrencyTextWatcher(creditParcClienteField,
                () -> remainingAfter(creditParcClient), v -> creditParcClient = v));
        voucherField.addTextChangedListener(new CurrencyTextWatcher(voucherField,
                () -> remainingAfter(voucher), v -> voucher = v));
        cashField.addTextChangedListener(new CurrencyTextWatcher(cashField,
                () -> Double.MAX_VALUE, v -> {
            cash = v;
            final double totalRecebido = sumProcessed();
            double troco = Math.max(totalRecebido + pix + debit + creditAvista + creditParcStore
                    + creditParcClient + voucher + cash - total, 0);
            trocoText.setText(formatter.format(troco));
        }));
    }

    /**
     * Counts only approved items, and only those in items, so it reflects the store as of the last
     * reloadPayments.
     */
    public final double sumProcessed() {
        double sum = 0;
        for (PaymentItem item : items) {
            if (item.status == 3) {
                sum += item.valor;
            }
        }
        return sum;
    }
}
