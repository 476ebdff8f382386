/*
 * Shows the list of pending charges, filters it by a spinner entry and a search text, and starts
 * the charge the operator picks. The ViewModel supplies the data source and the transaction
 * processor. onResume registers this screen and atualizarTela with the TefActivityLauncher, so
 * outside events reload the list on the UI thread through CobrancasLoader. A charge delivered to
 * onChanged either opens MultiplosPagamentosActivity or asks for confirmation; confirming clears
 * the store history and marks the charge RECEBIDA_POS. PaymentStore keeps the sale and its
 * payments across recreation until the result for request 10 applies them and marks the sale
 * AUTORIZADA_ADIQUIRENTE.
 */
package br.com.mivivex.connecttef.adapters.presentation.cobrancas;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mivivex.connecttef.R;
import br.com.mivivex.connecttef.adapters.presentation.pagamento.MultiplosPagamentosActivity;
import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelItemComanda;
import br.com.mivivex.core.domain.model.DomainModelStatusOperacao;

import com.google.gson.Gson;

import app.cobranca.ui.CobrancaAdapter;
import app.cobranca.ui.BackClickListener;
import app.cobranca.ui.HomologationClickListener;
import app.cobranca.ui.PaymentClickListener;
import app.cobranca.ui.ReverseClickListener;
import app.cobranca.ui.ComandaSpinnerListener;
import app.cobranca.ui.SearchQueryListener;
import app.cobranca.ui.CobrancasLoader;
import app.cobranca.ui.CobrancasViewModel;
import app.cobranca.ui.ComandaViewHolder;

import java.util.ArrayList;
import java.util.Calendar;

import pagamentos.PaymentItem;
import pagamentos.PaymentStore;

import app.factory.OperationViewModelFactory;

import app.storage.OperationStore;

import tef.guard.TefActivityLauncher;

import app.validation.TextUtils;

import ui.ShapeDrawables;

public class CobrancasActivity extends AppCompatActivity implements Observer<DomainModelIntpos> {

    public CobrancasViewModel viewModel;
    public RecyclerView recyclerCobrancas;
    public int corPrincipal;
    public CobrancaAdapter cobrancasAdapter;
    /**
     * Raw list holding DomainModelIntpos entries, which filtrarCobrancas casts. Filtering only
     * reads from it and never shrinks it.
     */
    public ArrayList listaCobrancas;
    public Spinner spinnerFiltro;
    public int selecaoAtual = 0;
    /**
     * Current search text, where empty means no text filter. It is matched as a case-insensitive
     * substring.
     */
    public String filtroTexto = "";

    public ArrayAdapter spinnerAdapter;
    /**
     * Backing list handed to spinnerAdapter in onCreate.
     */
    public ArrayList itensFiltro = new ArrayList();

    public PaymentStore pagamentoHelper;

    /* --- filtra as cobranças pelo item do spinner e pelo texto da busca --- */
    public static void filtrarCobrancas(CobrancasActivity activity, String itemFiltro) {

        // Matches are collected here and then replace the adapter items; listaCobrancas itself is
        // left as it is.
        ArrayList filtradas = new ArrayList();

        Gson gson = new Gson();

        if(itemFiltro.equals("Todos")) {

            if(activity.filtroTexto.isEmpty()) {
                filtradas.addAll(activity.listaCobrancas);
            } else {

                // A charge passes the text filter if the text appears, ignoring case, in the
                // comanda identifier, in any item's title or description, or in the comanda
                // address, checked in that order.
                for(DomainModelIntpos intpos : (ArrayList<DomainModelIntpos>) activity.listaCobrancas) {

                    boolean aprovado = false;

                    if(intpos.comanda != null && !TextUtils.isBlank(intpos.comanda.identificador) && intpos.comanda.identificador.toLowerCase().contains(activity.filtroTexto.toLowerCase())) {
                        aprovado = true;
                    }

                    if(!aprovado && intpos.comanda != null && intpos.comanda.itens != null && !intpos.comanda.itens.isEmpty()) {

                        for(Object item : intpos.comanda.itens) {

                            // Items are generic objects, so each is converted through JSON into
                            // DomainModelItemComanda before its fields are read.
                            DomainModelItemComanda itemComanda = gson.fromJson(gson.toJson(item),DomainModelItemComanda.class);

                            if(
                                    TextUtils.isBlank(itemComanda.titulo) == false && itemComanda.titulo.toLowerCase().contains(activity.filtroTexto.toLowerCase()) ||
                                            (TextUtils.isBlank(itemComanda.descricao) == false && itemComanda.descricao.toLowerCase().contains(activity.filtroTexto.toLowerCase()))
                            ) {
                                aprovado = true;
                                break;
                            }
                        }
                    }

                    if (!aprovado) {
                        if(!(intpos.comanda != null && !TextUtils.isBlank(intpos.comanda.endereco) && intpos.comanda.endereco.toLowerCase().contains(activity.filtroTexto.toLowerCase())))
                            continue;
                    }

                    filtradas.add(intpos);
                }
            }
        } else {

            if(activity.filtroTexto.isEmpty()) {

                for(DomainModelIntpos intpos : (ArrayList<DomainModelIntpos>) activity.listaCobrancas) {

                    String filtro = "Todos";

                    if(intpos.comanda != null && TextUtils.isBlank(intpos.comanda.identificador) == false) {
                        filtro = intpos.comanda.identificador;
                    } else if(TextUtils.isBlank(intpos.getTextoEspecialCliente()) == false) {
                        filtro = intpos.getTextoEspecialCliente();
                    }

                    if(itemFiltro.equals(filtro))
                        filtradas.add(intpos);
                }
            } else {

                for(DomainModelIntpos intpos : (ArrayList<DomainModelIntpos>) activity.listaCobrancas) {

                    // Uses the same key rule as above, then the same three-step text match; both
                    // must pass.
                    String filtro = "Todos";

                    if(intpos.comanda != null && TextUtils.isBlank(intpos.comanda.identificador) == false) {
                        filtro = intpos.comanda.identificador;
                    } else if(TextUtils.isBlank(intpos.getTextoEspecialCliente()) == false) {
                        filtro = intpos.getTextoEspecialCliente();
                    }

                    if(itemFiltro.equals(filtro)) {

                        boolean aprovado = false;

                        if (intpos.comanda != null && !TextUtils.isBlank(intpos.comanda.identificador) && intpos.comanda.identificador.toLowerCase().contains(activity.filtroTexto.toLowerCase())) {
                            aprovado = true;
                        }

                        if (!aprovado && intpos.comanda != null && intpos.comanda.itens != null && !intpos.comanda.itens.isEmpty()) {

                            for (Object item : intpos.comanda.itens) {

                                DomainModelItemComanda itemComanda = gson.fromJson(gson.toJson(item), DomainModelItemComanda.class);

                                if (
                                        TextUtils.isBlank(itemComanda.titulo) == false && itemComanda.titulo.toLowerCase().contains(activity.filtroTexto.toLowerCase()) ||
                                                (TextUtils.isBlank(itemComanda.descricao) == false && itemComanda.descricao.toLowerCase().contains(activity.filtroTexto.toLowerCase()))
                                ) {
                                    aprovado = true;
                                    break;
                                }
                            }
                        }

                        if (!aprovado) {
                            if(intpos.comanda != null && !TextUtils.isBlank(intpos.comanda.endereco) && intpos.comanda.endereco.toLowerCase().contains(activity.filtroTexto.toLowerCase())) {
                                filtradas.add(intpos);
                            }
                        } else {
                            filtradas.add(intpos);
                        }
                    }
                }

            }
        }

        // The adapter's own item list is replaced in place and the whole list is redrawn.
        CobrancaAdapter adapter = activity.cobrancasAdapter;
        adapter.items.clear();
        adapter.items.addAll(filtradas);
        adapter.notifyDataSetChanged();
    }

    /* <!-- callback que recarrega a lista de cobranças na thread de interface --> */
    public final Object atualizarTela(Object o) {
        // This method serves as the launcher callback. The reload is posted with runOnUiThread so
        // it runs on the UI thread whichever thread calls it. The argument is ignored and null is
        // returned.
        runOnUiThread(new CobrancasLoader(this));
        return null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    /* --- armazena a venda e os pagamentos em aberto --- */
        pagamentoHelper = new PaymentStore(this);

        setContentView(R.layout.activity_fila);

        viewModel = new ViewModelProvider(this, new OperationViewModelFactory(this)).get(CobrancasViewModel.class);

        /* <!-- configurações recycler view --> */
        this.recyclerCobrancas = findViewById(R.id.recyclerViewCobrancas);

        this.recyclerCobrancas.setLayoutManager(new LinearLayoutManager(this));
        // Keeps up to 50 off-screen item views cached.
        this.recyclerCobrancas.setItemViewCacheSize(50);

        // Default header color, replaced below by the saved preference when one is set.
        this.corPrincipal = ContextCompat.getColor(this, R.color.background_home);

        try {
            SharedPreferences sharedPreferences = getSharedPreferences("mivivex::preferencia_app", Context.MODE_PRIVATE);

            /* <!--
                Recupera cor de preferencia da aplicação
                e, se ela estiver definida, atualiza o header da view
             --> */
            final String corPrincipal = sharedPreferences.getString("mivivex::TAG_COR_PRINCIPAL",null);
            if(!TextUtils.isBlank(corPrincipal)) {
                // An unparsable color string throws here and is caught below, which leaves the
                // resource color in place.
                this.corPrincipal = Color.parseColor(corPrincipal);
                findViewById(R.id.header).setBackgroundColor(this.corPrincipal);
                findViewById(R.id.buttonSairTela).setBackground(ShapeDrawables.createOvalBackground(corPrincipal));
            }
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Built after the color is resolved so the list items receive the final color.
        this.cobrancasAdapter = new CobrancaAdapter(this, this.corPrincipal);
        this.recyclerCobrancas.setAdapter(cobrancasAdapter);

        findViewById(R.id.buttonSairTela).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.header).setOnClickListener(new HomologationClickListener(this));
        findViewById(R.id.buttonCobrancaAvulsa).setOnClickListener(new PaymentClickListener(this));
        findViewById(R.id.buttonCancelarTransacao)
                .setOnClickListener(new ReverseClickListener(this));

        spinnerFiltro = findViewById(R.id.spinnerFiltroCobrancas);
        spinnerAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,itensFiltro);

        spinnerFiltro.setAdapter(spinnerAdapter);
        spinnerFiltro.setOnItemSelectedListener(new ComandaSpinnerListener(this));

        SearchView searchViewCobrancas = findViewById(R.id.searchViewCobrancas);
        searchViewCobrancas.setOnQueryTextListener(new SearchQueryListener(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        /* <!-- registra esta tela e o callback de atualização no lançador --> */
        TefActivityLauncher launcher = (TefActivityLauncher) this.viewModel.activityLauncher;
        // Registered again on every resume, so after recreation the launcher points at the
        // instance now in front.
        launcher.activity = this;
        launcher.callback = this::atualizarTela;
        runOnUiThread(new CobrancasLoader(this));

        /* <!--
            verifica se existe venda pendente de pagamento
            caso verdadeiro inicia activity de pagamento de multiplas formas
        --> */
        if(pagamentoHelper.getVenda() != null) {
            // A sale that is still saved reopens the payment screen under request code 10, whose
            // result onActivityResult handles.
            startActivityForResult(new Intent(this,MultiplosPagamentosActivity.class),10);
        }
    }

    @Override
    public final void onChanged(DomainModelIntpos intpos) {
        // Only a charge that allows several payment forms and has no transaction type yet goes to
        // the payment screen. Every other charge needs operator confirmation.
        if(intpos.permitirMultiplasFormasPagamento && TextUtils.isBlank(intpos.getTipoTransacao())) {
            Intent iMultiplasFormasPagamento = new Intent(this, MultiplosPagamentosActivity.class);

            /* --- salva intpos para caso a activity seja recriada --- */
            pagamentoHelper.saveVenda(intpos);

            /* --- inicia o pagamento --- */
            startActivityForResult(iMultiplasFormasPagamento,10);
            return;
        }

        /* <!-- cria a visualização da comanda --> */
        View view = LayoutInflater.from(this).inflate(R.layout.itemview_cobranca, null, false);

        ComandaViewHolder holder = new ComandaViewHolder(view, this.corPrincipal);
        // Reuses the list item layout and holder to preview the charge inside the dialog.
        holder.bind(intpos, null);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Deseja executar a operação a baixo ?");
        alertDialog.setView(view);
        alertDialog.setPositiveButton("Sim", (dialog, which) -> confirmarOperacao(intpos, dialog, which));
        alertDialog.setNegativeButton("Não", (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    /* --- função executada ao confirmar a operação --- */
    public final void confirmarOperacao(DomainModelIntpos intpos, DialogInterface dialog, int which) {
        // Closes the dialog and the screen, then clears the store history before marking the
        // charge RECEBIDA_POS, the same order Controller uses for an executable request.
        dialog.dismiss();
        this.finish();
        ((OperationStore)viewModel.dataSource).clearHistory();
        viewModel.dataSource.updateStatus(intpos, DomainModelStatusOperacao.RECEBIDA_POS);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The payment screen finished with OK, so the saved sale is completed from the saved
        // payment items.
        if(requestCode == 10 && resultCode == RESULT_OK) {
            DomainModelIntpos intpos = this.pagamentoHelper.getVenda();
            ArrayList<PaymentItem> pItems = pagamentoHelper.getItems();
            // A single payment applies directly to the sale. Without a type the sale is left
            // unchanged but is still marked authorized below.
            if(pItems.size() == 1) {
                PaymentItem paymentItem = pItems.get(0);
                if(paymentItem.tipo != null) {
                    intpos.setTipoTransacao(paymentItem.tipo.getValor());
                    intpos = viewModel.transactionProcessor.processTransaction(intpos, paymentItem.sale);
                }
            } else {
                // Several payments, or none (which yields an empty list), each get a JSON deep
                // copy of the sale. Each copy is keyed by the item uuid as both identification and
                // hash and carries that item's formatted amount.
                Gson gson = new Gson();
                ArrayList _pagamentos = new ArrayList();
                for(PaymentItem item : pItems) {
                    DomainModelIntpos _intpos = gson.fromJson(gson.toJson(intpos),DomainModelIntpos.class);

                    _intpos.setIdentificacao(item.uuid);
                    _intpos.setHash(item.uuid);

                    _intpos.setValorTotal(TextUtils.formatCurrency(item.valor));

                    if(item.tipo != null){
                        _intpos.setTipoTransacao(item.tipo.getValor());
                        // Typed payments are processed against their sale data, while untyped ones
                        // are kept as plain copies.
                        _pagamentos.add(viewModel.transactionProcessor.processTransaction(_intpos, item.sale));
                    } else {
                        _pagamentos.add(_intpos);
                    }
                }
                intpos.pagamentos = _pagamentos;
            }

            // Cleared once the payments are applied; onResume reopens the payment screen while a
            // sale is still saved.
            pagamentoHelper.clear();

            viewModel.dataSource.updateStatus(intpos, DomainModelStatusOperacao.AUTORIZADA_ADIQUIRENTE);
        } else if (requestCode == 405) {
            if(resultCode == RESULT_OK && data != null) {
                String valor = data.getStringExtra("valor");

                if (!TextUtils.isBlank(valor)) {
                    Calendar currentDate = Calendar.getInstance();
                    final int dia = currentDate.get(Calendar.DAY_OF_MONTH);
                    final int mes = currentDate.get(Calendar.MONTH)+1;

                    // The expected code is the day multiplied by the number formed from the
                    // two-digit day followed by the two-digit month, keeping the last four digits
                    // or zero-padding to four. For 25 December, "2512" gives 25 × 2512 = 62800, so
                    // the code is "2800". For 5 March, "0503" gives 5 × 503 = 2515, so the code is
                    // "2515". For 1 January, 1 × 101 = 101, so the code is "0101".
                    String diaMes = String.format("%02d%02d",dia,mes);

                    int multiplicador = Integer.parseInt(diaMes);

                    int produto = dia * multiplicador;

                    String produtoTexto = String.valueOf(produto);

                    String codigoEsperado = produtoTexto.length() > 4 ? produtoTexto.substring(produtoTexto.length()-4) : String.format("%04d",produto);

                    /* --- código de homologação calculado a partir do dia e do mês atuais --- */
                    if (codigoEsperado.equals(valor)) {
                        // Only an exact match shows the homologation container; any other value
                        // leaves the screen unchanged.
                        findViewById(R.id.containerHomologacao).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
