/*
 * Keeps a non-modal sheet open over the collection screen that lists the collected items and
 * passes every user action to a ColetaListener. It has two modes, read back from the text of
 * textViewExibirItens. When the text is remover_itens it is a vertical list with the second finish
 * button and the ic_voltar icon. With any other text it is a horizontal strip. The icon and label
 * handlers switch modes and open confirmation sheets, whose observers call the listener only on a
 * true answer. The owner pushes data in through atualizarItens and alterarQuantidadeItens.
 */
package br.com.mivivex.coletor.popups;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.mivivex.coletor.ColetaListener;
import br.com.mivivex.coletor.R;
import br.com.mivivex.coletor.adapters.ColetaAdapter;
import br.com.mivivex.coletor.database.ItemEntity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetColetas extends BottomSheetDialog {
    /**
     * Receives this sheet's actions and the confirmed answers of the sheets it opens.
     */
    private final ColetaListener coletaListener;
    private final ColetaAdapter adapter;
    /**
     * Switching modes swaps its layout manager between horizontal and vertical.
     */
    private final RecyclerView recyclerView;
    private TextView textViewCountItens;

    public BottomSheetColetas(@NonNull Context context, final ColetaListener coletaListener) {
        super(context);

        this.coletaListener = coletaListener;

        final View view = getLayoutInflater().inflate(R.layout.bottom_sheet_coletas, null);
        setContentView(view);

        textViewCountItens = findViewById(R.id.textViewCountItens);

        // Item clicks in the adapter go straight to the listener's onClickItem.
        final Observer<ItemEntity> observer = item -> coletaListener.onClickItem(item);
        adapter = new ColetaAdapter(observer);

        recyclerView = view.findViewById(R.id.recyclerViewColetas);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        // Keeps up to 20 off-screen item views for reuse without rebinding.
        recyclerView.setItemViewCacheSize(20);

        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        getBehavior().setDraggable(false);
        setCancelable(false);
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
        // Clearing FLAG_DIM_BEHIND leaves them undimmed, so the screen under the sheet stays
        // usable.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        TextView textView = findViewById(R.id.textViewExibirItens);
        ImageView cancelarColeta = findViewById(R.id.iconCancelarColeta);

        cancelarColeta.setOnClickListener(v ->
        {
            // In list mode the icon acts as back and returns to the strip. In strip mode it asks
            // first, and only on a confirmed answer cancels the collection and closes this sheet.
            if (textView.getText().equals(context.getResources().getString(R.string.remover_itens))) {
                ocultaBottonSheet(context, textView, cancelarColeta);
            }else{
                final BottomSheetCancelarColeta bottomSheetCancelarColeta = new BottomSheetCancelarColeta(context, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean aBoolean) {
                        if(aBoolean) {
                            coletaListener.cancelarColeta();
                            dismiss();
                        }
                    }
                });
                bottomSheetCancelarColeta.show();
            }
        }

        );


        findViewById(R.id.textViewExibirItens).setOnClickListener(v -> {
            // In list mode the label asks to remove all items. Confirming clears them through the
            // listener and returns to the strip, while refusing leaves list mode unchanged.
            if (textView.getText().equals(context.getResources().getString(R.string.remover_itens))) {
                final BottomSheetRemoverItens bottomSheetRemoverItens = new BottomSheetRemoverItens(context, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean aBoolean) {
                        if (aBoolean) {
                            coletaListener.removerTodosItens();
                            ocultaBottonSheet(context, textView, cancelarColeta);

                        }
                    }
                });
                bottomSheetRemoverItens.show();
            } else {
                // Enters list mode. Setting the label to remover_itens is what later checks read
                // as list mode, so it must stay in step with the other view changes here. The
                // listener is then told to interrupt the collection.
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                textView.setText(context.getResources().getString(R.string.remover_itens));
                findViewById(R.id.linearLayoutFinalizarColeta1).setVisibility(View.GONE);
                findViewById(R.id.linearLayoutFinalizarColeta2).setVisibility(View.VISIBLE);
                cancelarColeta.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_voltar));
                coletaListener.interromperColeta();
            }
            // ORs the underline into the current paint flags so other flags are kept. This runs
            // after both branches.
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        });
        // Both finish buttons share one handler. The mode switches each show one of them and hide
        // the other.
        findViewById(R.id.linearLayoutFinalizarColeta1).setOnClickListener(this::finalizarColeta);
        findViewById(R.id.linearLayoutFinalizarColeta2).setOnClickListener(this::finalizarColeta);

    }

    /**
     * On a false answer nothing changes and this sheet stays open.
     */
    private void finalizarColeta(View v) {
        final BottomSheetFinalizarColeta bottomSheetFinalizarColeta = new BottomSheetFinalizarColeta(getContext(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    coletaListener.finalizarColeta();
                    dismiss();
                }
            }
        });
        bottomSheetFinalizarColeta.show();
    }

    /**
     * Undoes each change made by the list-mode branch and tells the listener to resume through
     * retornarColeta. It is used both by the icon in list mode and after all items are removed.
     */
    private void ocultaBottonSheet(@NonNull Context context, TextView textView, ImageView cancelarColeta) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        textView.setText(context.getResources().getString(R.string.label_exibir_itens));
        findViewById(R.id.linearLayoutFinalizarColeta1).setVisibility(View.VISIBLE);
        findViewById(R.id.linearLayoutFinalizarColeta2).setVisibility(View.GONE);

        cancelarColeta.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cancelar_coleta));

        coletaListener.retornarColeta();
    }

    /**
     * Visibility follows the list size. With zero items only noData shows; with one or more, the
     * list, the label and, in strip mode, the first finish button show. The list is then scrolled
     * back to position 0.
     */
    public void atualizarItens(PagedList<ItemEntity> itemEntities) {
        adapter.submitList(itemEntities);

        // the expanded list shows the second finish button instead
        boolean expandida = ((TextView) findViewById(R.id.textViewExibirItens)).getText().equals(getContext().getResources().getString(R.string.remover_itens));
        findViewById(R.id.linearLayoutFinalizarColeta1).setVisibility(itemEntities.size() > 0 && !expandida ? View.VISIBLE : View.GONE);
        findViewById(R.id.textViewExibirItens).setVisibility(itemEntities.size() > 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.noData).setVisibility(itemEntities.size() == 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.recyclerViewColetas).setVisibility(itemEntities.size() > 0 ? View.VISIBLE : View.GONE);

        // Asks every bound row to redraw after the new list is submitted.
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, so there is at most one call per gesture, and every event
        // still goes on to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float touchX = event.getX();
            float touchY = event.getY();
            final View contentView = findViewById(R.id.bottomSheetView);
            final int[] location = new int[2];
            // Example: a content view at (0, 1200) that is 1080 by 600 covers y from 1200 to 1800.
            // A touch at y 900 is outside, while a touch at exactly y 1800 counts as inside
            // because the tests are strict.
            contentView.getLocationInWindow(location);
            int viewX = location[0];
            int viewY = location[1];

            int viewWidth = contentView.getWidth();
            int viewHeight = contentView.getHeight();

            if (touchX < viewX || touchX > viewX + viewWidth || touchY < viewY || touchY > viewY + viewHeight) {
                onTouchOutside();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void onTouchOutside() {
        coletaListener.onClickFlash();
    }

    /**
     * Passes straight to the adapter; this sheet keeps no count of its own.
     */
    public void alterarQuantidadeItemUltimoItem() {
        adapter.alterarQuantidadeItemUltimoItem();
    }

    /**
     * String.valueOf(Object) turns a null qtd into the text null.
     */
    public void alterarQuantidadeItens(Integer qtd) {

        textViewCountItens.setText(String.valueOf(qtd));

    }
}
