/*
 * Binds one charge (DomainModelIntpos) into a list row. The constructor looks up every child view
 * once and keeps the button color. bind then fills the row in a fixed order: the status age badge,
 * the identifier, the item rows, the address, the total, the payment method and the action label.
 * It finishes by wiring the start button to the given observer. bind rebuilds the item rows on
 * each call, so the same holder can be bound again without leftovers from the previous comanda.
 */
package app.cobranca.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.validation.TextUtils;
import br.com.belveto.java.utils.NumberUtils;
import br.com.mivivex.connecttef.R;
import br.com.mivivex.core.domain.model.DomainModelComanda;
import br.com.mivivex.core.domain.model.DomainModelIntpos;
import br.com.mivivex.core.domain.model.DomainModelItemComanda;
import br.com.mivivex.core.domain.model.DomainModelTipoTransacao;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Keeps direct references to the row's child views so bind can write to them without searching the
 * view tree again.
 */
public final class ComandaViewHolder extends RecyclerView.ViewHolder {

    public final TextView statusText;
    public final TextView identifierText;
    public final LinearLayout itemsContainer;
    public final LinearLayout addressContainer;
    public final TextView addressText;
    public final TextView totalValueText;
    public final TextView cobrancaButtonText;
    public final TextView paymentMethodText;
    public final View startButton;

    /**
     * Fixed per holder; bind applies it to the start button at the end of every call.
     */
    public final int backgroundColor;

    /**
     * Each findViewById returns null if the id is missing from the inflated row layout, and bind
     * would then throw when it writes to that field.
     */
    public ComandaViewHolder(View itemView, int backgroundColor) {
        super(itemView);

        statusText = itemView.findViewById(R.id.textViewStatus);
        identifierText = itemView.findViewById(R.id.textViewIdentificador);
        itemsContainer = itemView.findViewById(R.id.itens);
        addressContainer = itemView.findViewById(R.id.linearLayoutContainerEndereco);
        addressText = itemView.findViewById(R.id.textViewEndereco);
        totalValueText = itemView.findViewById(R.id.textViewValorTotalCobranca);
        cobrancaButtonText = itemView.findViewById(R.id.textViewButtonCobranca);
        startButton = itemView.findViewById(R.id.buttonIniciarCobranca);
        paymentMethodText = itemView.findViewById(R.id.textViewFormaPagamentoCobranca);

        this.backgroundColor = backgroundColor;
    }

    /**
     * Preenche os campos visuais da comanda exibida no RecyclerView.
     * @param domainModelIntpos Comanda a ser exibida.
     * @param observer Observer repassado à ação do botão de iniciar cobrança, tendo como entrada a comanda
     * */
    public final void bind(DomainModelIntpos domainModelIntpos, Observer observer){
        // Marks the holder as not recyclable, so RecyclerView does not hand this holder to another
        // position while the flag is set.
        setIsRecyclable(false);

        // The age is measured from the sync date to the current clock. For example, 90 seconds
        // gives toSeconds 90 (>= 60), then toMinutes 1, so the badge reads "Há 1 minuto" on the
        // "novo" background.
        Date syncDate = domainModelIntpos.getDataSincronizacao();
        if (syncDate != null) {
            long agora = new Date().getTime();
            long diferencaMillis = agora - syncDate.getTime();

            // Under 60 seconds the badge reads "Novo" and its background is left unchanged.
            if (TimeUnit.MILLISECONDS.toSeconds(diferencaMillis) >= 60) {
                long minutos = TimeUnit.MILLISECONDS.toMinutes(diferencaMillis);

                if (minutos < 60) {
                    if (minutos == 1) {
                        statusText.setText(String.format("Há %s minuto", minutos));
                    } else {
                        statusText.setText(String.format("Há %s minutos", minutos));
                    }

                    // Background tiers by whole minutes: 0–4 is new, 5–9 is attention and 10–59 is
                    // late.
                    if (minutos < 5) {
                        statusText.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.background_status_comanda_novo));
                    } else if (minutos < 10) {
                        statusText.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.background_status_comanda_atencao));
                    } else {
                        statusText.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.background_status_comanda_atrasado));
                    }
                } else {
                    // Hours are truncated, so 150 minutes gives 2 and reads "Há 2 horas". From 24
                    // hours on, the badge reads "Atenção". Every case of an hour or more uses the
                    // late background.
                    long horas = TimeUnit.MILLISECONDS.toHours(diferencaMillis);

                    if (horas == 1) {
                        statusText.setText(String.format("Há %s hora", horas));
                    } else if (horas >= 24) {
                        statusText.setText("Atenção");
                    } else {
                        statusText.setText(String.format("Há %s horas", horas));
                    }

                    statusText.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.background_status_comanda_atrasado));
                }
            } else {
                statusText.setText("Novo");
            }
        } else {
            // Without a sync date the badge shows a dash and keeps its current background.
            statusText.setText("-");
        }

        DomainModelComanda comanda = domainModelIntpos.comanda;
        // The identifier falls back in order: comanda.identificador, then the client special text,
        // then "Não identificado".
        if (comanda != null) {
            if (TextUtils.isBlank(comanda.identificador)) {
                if (TextUtils.isBlank(domainModelIntpos.getTextoEspecialCliente())) {
                    identifierText.setText("Não identificado");
                } else {
                    identifierText.setText(domainModelIntpos.getTextoEspecialCliente());
                }
            } else {
                identifierText.setText(comanda.identificador);
            }

            // The empty list is written back into the model, so the loop below and any later bind
            // see a list instead of null.
            if (comanda.itens == null) {
                comanda.itens = new ArrayList<>();
            }

            // Clears the rows added by an earlier bind; without this, rebinding would stack
            // duplicate items.
            itemsContainer.removeAllViews();
            Gson gson = new Gson();

            // The list is typed as Object, so each element is serialized to JSON and read back as
            // DomainModelItemComanda. Fields are therefore matched by their JSON names.
            for (Object dmitem: comanda.itens) {
                String itemString = gson.toJson(dmitem);
                DomainModelItemComanda domainModelItemComanda = gson.fromJson(itemString, DomainModelItemComanda.class);

                // Inflating with a null parent ignores the layout root's own params, so
                // full-width, wrap-height params are set explicitly on the next line.
                View domainModelItemComandaView = LayoutInflater.from(itemsContainer.getContext()).inflate(R.layout.itemview_cobranca_item, null);
                domainModelItemComandaView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));

                TextView titulo = domainModelItemComandaView.findViewById(R.id.textViewTituloItemCobranca);
                TextView descricao = domainModelItemComandaView.findViewById(R.id.textViewDescricaoItemCobranca);

                titulo.setText(TextUtils.isBlank(domainModelItemComanda.titulo) ? "Não identificado" : domainModelItemComanda.titulo);

                // A blank description hides its view entirely instead of leaving an empty line.
                if (TextUtils.isBlank(domainModelItemComanda.descricao)) {
                    descricao.setVisibility(View.GONE);
                } else {
                    descricao.setText(domainModelItemComanda.descricao);
                }

                itemsContainer.addView(domainModelItemComandaView);
            }

            // A blank address hides the whole address container, not just the text.
            if (TextUtils.isBlank(comanda.endereco)) {
                addressContainer.setVisibility(View.GONE);
            } else {
                addressText.setText(comanda.endereco);
            }
        } else {
            // Without a comanda there are no items or address, so both containers are hidden and
            // only the client special text can identify the row.
            addressContainer.setVisibility(View.GONE);
            itemsContainer.setVisibility(View.GONE);

            if (TextUtils.isBlank(domainModelIntpos.getTextoEspecialCliente())) {
                identifierText.setText("Não identificado");
            } else {
                identifierText.setText(domainModelIntpos.getTextoEspecialCliente());
            }
        }

        // A blank total shows the placeholder. Otherwise the string is parsed to double and
        // formatted with NumberUtils.toRealBrasil.
        totalValueText.setText(TextUtils.isBlank(domainModelIntpos.getValorTotal()) ? "R$ ----" : NumberUtils.toRealBrasil(NumberUtils.toDouble(domainModelIntpos.getValorTotal())));

        if (TextUtils.isBlank(domainModelIntpos.getTipoTransacao())) {
            paymentMethodText.setText("Não identificado");
        } else {
            // The stored transaction type is mapped to its enum through fromValor.
            DomainModelTipoTransacao domainModelTipoTransacao = DomainModelTipoTransacao.fromValor(domainModelIntpos.getTipoTransacao());

            // When fromValor finds no match, the payment method text is left as it was.
            if (domainModelTipoTransacao != null) {
                paymentMethodText.setText(domainModelTipoTransacao.getLabel());
            }
        }

        // Only the headers "CNC" and "NCN" label the button as a refund ("Iniciar devolução"); a
        // blank header or any other value labels it as a charge.
        if (TextUtils.isBlank(domainModelIntpos.getHeader()) || (!(domainModelIntpos.getHeader().equals("CNC") || domainModelIntpos.getHeader().equals("NCN")))) {
            cobrancaButtonText.setText("Iniciar cobrança");
        } else {
            cobrancaButtonText.setText("Iniciar devolução");
        }

        // A null observer hides the start button. Otherwise the click listener receives both the
        // observer and this comanda.
        if (observer == null) {
            startButton.setVisibility(View.GONE);
        } else {
            startButton.setOnClickListener(new DetailClickListener(observer, domainModelIntpos));
        }

        // The color is applied even when the button was hidden above.
        startButton.setBackgroundColor(backgroundColor);
    }
}
