/*
 * Persists the sale in progress and its payment items as Gson JSON in the private
 * "pagamentos_pref" SharedPreferences file, under the keys "venda" and "itens". Every read
 * deserializes fresh objects, so changes persist only after the matching save call. Writes use
 * apply(), which updates the in-memory values at once and writes to disk in the background.
 */
package pagamentos;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.mivivex.core.domain.model.DomainModelIntpos;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

public final class PaymentStore {

    public final SharedPreferences prefs;
    public final Gson gson = new Gson();

    public PaymentStore(final Context context) {
        prefs = context.getSharedPreferences("pagamentos_pref", Context.MODE_PRIVATE);
    }

    public final DomainModelIntpos getVenda() {
        final String json = prefs.getString("venda", null);
        if (json == null) return null;
        return gson.fromJson(json, DomainModelIntpos.class);
    }

    public final void saveVenda(final DomainModelIntpos venda) {
        final SharedPreferences.Editor editor = venda == null ?
                prefs.edit().remove("venda") :
                prefs.edit().putString("venda", gson.toJson(venda));
        editor.apply();
    }

    public final ArrayList<PaymentItem> getItems() {
        final String json = prefs.getString("itens", "[]");
        final PaymentItem[] array = gson.fromJson(json, PaymentItem[].class);
        // The result is wrapped in a new ArrayList because Arrays.asList is fixed-size; with
        // nothing stored, the "[]" default yields an empty list.
        return new ArrayList<PaymentItem>(Arrays.asList(array));
    }

    public final void saveItems(final ArrayList<PaymentItem> items) {
        prefs.edit()
                .putString("itens", gson.toJson(items))
                .apply();
    }

    public final void removeItem(String uuid) {
        ArrayList<PaymentItem> items = getItems();
        // Iterates over a copy and removes only the first item with that uuid; the list is saved
        // back even when nothing matched.
        for(PaymentItem i : new ArrayList<>(items)) {
            if(i.uuid.equals(uuid)) {
                items.remove(i);
                break;
            }
        }
        saveItems(items);
    }

    public final void clear(){
        // Removes every key in this file, both the sale and the items.
        prefs.edit().clear().apply();
    }
}
