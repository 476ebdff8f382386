/*
 * Actions that ColetorActivity gives to BottomSheetColetas: flash, item edit, clearing, cancel,
 * pause, resume and finishing a collection.
 */
package br.com.mivivex.coletor;

import br.com.mivivex.coletor.database.ItemEntity;

public interface ColetaListener {

    void onClickFlash();

    void onClickItem(ItemEntity item);

    void removerTodosItens();

    void cancelarColeta();

    void interromperColeta();

    void retornarColeta();

    void finalizarColeta();
}
