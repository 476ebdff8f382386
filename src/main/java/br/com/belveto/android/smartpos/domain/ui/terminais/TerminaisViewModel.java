/*
 * Connects the terminal use case to the UI. buscarTerminais loads the terminal list into LiveData,
 * obterQrCode fetches the text shown for linking, and atualizarTerminais refreshes terminal data
 * and reports through callbacks. Each call creates a new single-thread executor and runs the use
 * case there, keeping that work off the main thread.
 */
package br.com.belveto.android.smartpos.domain.ui.terminais;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.belveto.android.componentes.adapter.ItemAdapter;
import br.com.belveto.contrato.smartpos.app.TerminaisUserCase;
import br.com.belveto.contrato.smartpos.domain.model.Item;
import br.com.belveto.contrato.smartpos.domain.model.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class TerminaisViewModel extends ViewModel {

    private final MutableLiveData<List<ItemAdapter<String>>> terminais = new MutableLiveData<>();
    private final TerminaisUserCase terminaisUserCase;

    public TerminaisViewModel(TerminaisUserCase terminaisUserCase) {
        this.terminaisUserCase = terminaisUserCase;
    }

    /**
     * Every call starts its own executor, so overlapping calls may both publish. Observers keep
     * whichever list is set last.
     */
    public void buscarTerminais() {
        Executors.newSingleThreadExecutor().execute(this::listarTerminais);
    }

    private void listarTerminais() {
        // The use case's answer is moved to the main looper before being converted and published.
        terminaisUserCase.listarTerminais(items -> new Handler(Looper.getMainLooper()).post(() -> {
            List<ItemAdapter<String>> list = new ArrayList<>();
            for (Item<String> item : items) {
                list.add(new ItemAdapter<>(item.getData(), item.getTitle(), item.getDescription()));
            }
            terminais.postValue(list);
        }));
    }

    /**
     * The observer is invoked wherever the use case calls it; this method does not move it to the
     * main thread, so callers must switch threads before touching views.
     */
    public void obterQrCode(Observer<String> observer) {
        Executors.newSingleThreadExecutor().execute(() -> terminaisUserCase.obterQrCode(observer));
    }

    /**
     * Both callbacks run on the worker thread. Any exception, including one thrown by onSucesso
     * itself, goes to onErro with its message, which may be null.
     */
    public void atualizarTerminais(Observer<Void> onSucesso, Observer<String> onErro) {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                terminaisUserCase.atualizarTerminais();
                onSucesso.update(null);
            } catch (Exception ex) {
                onErro.update(ex.getMessage());
            }
        });
    }

    public LiveData<List<ItemAdapter<String>>> getTerminais() {
        return terminais;
    }

}
