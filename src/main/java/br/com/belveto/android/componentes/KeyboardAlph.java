/*
 * A text-entry view with a letter panel and a number panel, which builds text by appending the
 * label of each pressed key. Clicks go through setOnclick: the vnum and vabc keys switch panels,
 * and every other key goes to onclick, which edits text and reports it to valueListener. The ok
 * key only fires onCompleteListener, and the text is read through getText. setType decides which
 * panel is shown and blocks switching away from it, with a toast. Any other type, including the
 * initial null, allows both panels.
 */
package br.com.belveto.android.componentes;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

public class KeyboardAlph extends LinearLayout {
    /**
     * These are the values setType compares against through String.valueOf, so a null type reads
     * as "null" and matches neither.
     */
    public static final String number = "number";
    public static final String alph = "alph";
    private String type;
    private Observer<Void> onClickNumListener;
    private Observer<Void> onCompleteListener;
    private Observer<String> valueListener;
    private String textColor = "#1B1A1A";

    private String text = "";

    public KeyboardAlph(Context context) {
        super(context);
        init(context, null);
    }

    public KeyboardAlph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public KeyboardAlph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null);
    }

    public KeyboardAlph(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.keyboard_alphanumerico, this);

        setupView();
    }

    private void setupView() {
        // Only the two known types force a panel. With an unset type the inflated layout's
        // visibility is kept. These checks run again on every setType or setTextColor call, which
        // reset the panel to the type's default.
        if (String.valueOf(type).equals(alph)) {
            exibirTecladoLetras();
        } else if (String.valueOf(type).equals(number)) {
            exibirTecladoNumeros();
        }
        setupStyle(findViewById(R.id.v1));
        setupStyle(findViewById(R.id.v2));
        setupStyle(findViewById(R.id.v3));
        setupStyle(findViewById(R.id.v4));
        setupStyle(findViewById(R.id.v5));
        setupStyle(findViewById(R.id.v6));
        setupStyle(findViewById(R.id.v7));
        setupStyle(findViewById(R.id.v8));
        setupStyle(findViewById(R.id.v9));
        setupStyle(findViewById(R.id.v0));
        setupStyle(findViewById(R.id.vabc));
        setupStyle(findViewById(R.id.va));
        setupStyle(findViewById(R.id.vb));
        setupStyle(findViewById(R.id.vc));
        setupStyle(findViewById(R.id.vd));
        setupStyle(findViewById(R.id.ve));
        setupStyle(findViewById(R.id.vf));
        setupStyle(findViewById(R.id.vg));
        setupStyle(findViewById(R.id.vh));
        setupStyle(findViewById(R.id.vi));
        setupStyle(findViewById(R.id.vj));
        setupStyle(findViewById(R.id.vk));
        setupStyle(findViewById(R.id.vl));
        setupStyle(findViewById(R.id.vm));
        setupStyle(findViewById(R.id.vn));
        setupStyle(findViewById(R.id.vo));
        setupStyle(findViewById(R.id.vp));
        setupStyle(findViewById(R.id.vq));
        setupStyle(findViewById(R.id.vr));
        setupStyle(findViewById(R.id.vs));
        setupStyle(findViewById(R.id.vt));
        setupStyle(findViewById(R.id.vu));
        setupStyle(findViewById(R.id.vv));
        setupStyle(findViewById(R.id.vw));
        setupStyle(findViewById(R.id.vx));
        setupStyle(findViewById(R.id.vy));
        setupStyle(findViewById(R.id.vz));
        setupStyle(findViewById(R.id.varroba));
        setupStyle(findViewById(R.id.vnum));
        // Space and both delete keys are wired with fixed key strings instead of their labels.
        // vdel and vdelNumber both send "del", one on each panel.
        setOnclick(findViewById(R.id.vspace), " ");
        setOnclick(findViewById(R.id.vdel), "del");
        setOnclick(findViewById(R.id.vdelNumber), "del");
        // The ok key leaves text unchanged and gives the listener no value.
        findViewById(R.id.vok).setOnClickListener(v -> {
            if (onCompleteListener != null) {
                onCompleteListener.onChanged(null);
            }
        });
    }

    private void setupStyle(TextView v) {
        setupColor(v);
        setOnclick(v, v.getText().toString());
    }

    private void setOnclick(View v, String key) {
        v.setOnClickListener(view -> {
            // The switching keys are told apart by id when clicked, so the labels that setupStyle
            // registered for them are never appended to text.
            if (v.getId() == R.id.vnum) {
                if (String.valueOf(type).equals(alph)) {
                    Toast.makeText(getContext(), "Não é possível inserir números", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the switch to numbers notifies a listener. Switching back to letters
                    // through abc has no callback.
                    exibirTecladoNumeros();
                    if (onClickNumListener != null) {
                        onClickNumListener.onChanged(null);
                    }
                }
            } else if (v.getId() == R.id.vabc) {
                if (String.valueOf(type).equals(number)) {
                    Toast.makeText(getContext(), "Não é possível inserir letras", Toast.LENGTH_SHORT).show();
                } else {
                    exibirTecladoLetras();
                }
            } else {
                // The space check repeats the key already bound for vspace, so one space is
                // appended either way.
                onclick(v.getId() == R.id.vspace ? " " : key);
            }
        });
    }

    private void exibirTecladoNumeros() {
        findViewById(R.id.keyboard_alph).setVisibility(View.GONE);
        findViewById(R.id.keyboard_num).setVisibility(View.VISIBLE);
    }

    private void exibirTecladoLetras() {
        findViewById(R.id.keyboard_alph).setVisibility(View.VISIBLE);
        findViewById(R.id.keyboard_num).setVisibility(View.GONE);
    }

    private void setupColor(View v) {
        int color = Color.parseColor(textColor);
        if (v instanceof ImageView) {
            ((ImageView) v).setColorFilter(color);
        } else if (v instanceof TextView) {
            ((TextView) v).setTextColor(color);
        }
    }

    /**
     * Deleting from empty text keeps it empty but still notifies the listener. For example, "ab"
     * then del gives "a", and then space gives "a ".
     */
    private void onclick(String key) {
        if (key.equals("del")) {
            if (text.length() > 0) {
                text = text.substring(0, text.length() - 1);
            }
        } else {
            text += key;
        }
        if (valueListener != null) {
            valueListener.onChanged(text);
        }
    }

    public void setType(String type) {
        this.type = type;
        setupView();
    }

    /**
     * Unlike Keyboard.clear, neither clear nor setText notifies valueListener, so a listener keeps
     * the old value until the next key press.
     */
    public void clear() {
        text = "";
    }

    public String getText() {
        return text;
    }

    public void setOnClickNumListener(Observer<Void> onClickNumListener) {
        this.onClickNumListener = onClickNumListener;
    }

    public void setOnCompleteListener(Observer<Void> onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
        // Re-running setup recolours every key.
        setupView();
    }

    public void setValueListener(Observer<String> valueListener) {
        this.valueListener = valueListener;
    }
}
