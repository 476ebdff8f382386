/*
 * A numeric keypad view that keeps the entered value as a formatted string and reports it after
 * each key press. Digit keys send their own label, and the delete area sends "del", to onclick,
 * which picks a formatter by keyboardType and pushes the new text to valueListener. The abc key
 * fires onClickAbcListener instead. setKeyboardType does not reset text, so clear() is what sets
 * the starting value for the new type.
 */
package br.com.belveto.android.componentes;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import br.com.belveto.java.utils.NumberUtils;

public class Keyboard extends LinearLayout {

    private KeyboardType keyboardType;
    private Observer<Void> onClickAbcListener;
    private Observer<String> valueListener;
    private String textColor = "#1B1A1A";

    /**
     * This starts as NUMBER's cleared value even though the default type is MONEY, whose cleared
     * value is "R$ 0,00".
     */
    private String text = "0";

    public Keyboard(Context context) {
        super(context);
        keyboardType = KeyboardType.MONEY;
        init(context, null);
    }

    public Keyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyboardType = KeyboardType.MONEY;
        init(context, null);
    }

    public Keyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        keyboardType = KeyboardType.MONEY;
        init(context, null);
    }

    public Keyboard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        keyboardType = KeyboardType.MONEY;
        init(context, null);
    }

    /**
     * setupView looks up the inflated children, so it has to run after inflate.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.keyboard, this);

        setupView();
    }

    /**
     * Running this again re-tints every key and replaces every click listener. The delete icon is
     * only tinted, and clicks are taken by the vdelNumber view.
     */
    private void setupView() {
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
        setOnclick(findViewById(R.id.vdelNumber), "del");
        setupColor(findViewById(R.id.imageViewDel));
    }

    private void setupStyle(TextView v) {
        setupColor(v);
        setOnclick(v, v.getText().toString());
    }

    /**
     * The id is checked when the key is clicked, so the abc key never reaches onclick even though
     * setupStyle registered it with its label.
     */
    private void setOnclick(View v, String key) {
        v.setOnClickListener(view -> {
            if (v.getId() == R.id.vabc) {
                if (onClickAbcListener != null) {
                    onClickAbcListener.onChanged(null);
                }
            } else {
                onclick(key);
            }
        });
    }

    private void setupColor(View v) {
        // textColor is read at setup, which setTextColor runs again to recolour the keys.
        int color = Color.parseColor(textColor);
        if (v instanceof ImageView) {
            ((ImageView) v).setColorFilter(color);
        } else if (v instanceof TextView) {
            ((TextView) v).setTextColor(color);
        }
    }

    /**
     * Each branch passes the previous text to its formatter, so the value is rebuilt key by key
     * and the result goes to valueListener.
     */
    private void onclick(String key) {
        switch (keyboardType) {
            case NUMBER:
                text = NumberUtils.addKey(text, key);
                if (valueListener != null) {
                    valueListener.onChanged(text);
                }
                break;
            case NUMBER_DECIMAL:
                text = NumberUtils.toNumberDecimal(text, key);
                if (valueListener != null) {
                    valueListener.onChanged(text);
                }
                break;
            case MONEY:
                text = NumberUtils.toReal(text, key);
                if (valueListener != null) {
                    valueListener.onChanged(text);
                }
                break;
            case CREDIT_CARD:
                text = NumberUtils.toCreditCardNumber(text, key);
                if (valueListener != null) {
                    valueListener.onChanged(text);
                }
                break;
            case CPF_CNPJ:
                text = toCpfCnpj(text, key);
                if (valueListener != null) {
                    valueListener.onChanged(text);
                }
                break;
        }
    }

    /**
     * Non-digits are stripped after the key is added, so earlier separators are dropped and the
     * digits are regrouped from scratch. Each replaceAll matches once, because the greedy \d+
     * takes the rest of the digits, and later patterns skip groups already followed by a
     * separator. For example, 12345678901 becomes 123.456.78901 and then 123.456.789-01, and
     * 12345678000195 becomes 12.345.678/0001-95. Three digits or fewer stay ungrouped.
     */
    private String toCpfCnpj(String value, String key) {
        // A null value returns "" and the key is not applied.
        if (value == null) {
            return "";
        }
        value = NumberUtils.addKey(value, key).replaceAll("[^0-9]","");
        if (value.isEmpty()) {
            return value;
        }
        // Up to eleven digits use 3.3.3-rest grouping. From twelve digits on, 2.3.3/4-rest
        // grouping is used.
        if (value.length() > 11) {
            return value
                    .replaceAll("(\\d{2})(\\d+)", "$1.$2")
                    .replaceAll("(\\d{3})(\\d+)", "$1.$2")
                    .replaceAll("(\\d{3})(\\d+)", "$1/$2")
                    .replaceAll("(\\d{4})(\\d+)", "$1-$2");
        } else {
            return value
                    .replaceAll("(\\d{3})(\\d+)", "$1.$2")
                    .replaceAll("(\\d{3})(\\d+)", "$1.$2")
                    .replaceAll("(\\d{3})(\\d+)", "$1-$2");
        }
    }

    /**
     * Unlike setText, this notifies valueListener with the reset value.
     */
    public void clear() {
        switch (keyboardType) {
            case NUMBER:
                text = "0";
                if (valueListener != null) {
                    valueListener.onChanged(text);
                }
                break;
            case NUMBER_DECIMAL:
                text = "0.00";
                if (valueListener != null) {
                    valueListener.onChanged(text);
                }
                break;
            case MONEY:
                text = "R$ 0,00";
                if (valueListener != null) {
                    valueListener.onChanged(text);
                }
                break;
            case CREDIT_CARD:
            case CPF_CNPJ:
                text = "";
                if (valueListener != null) {
                    valueListener.onChanged(text);
                }
                break;
        }
    }

    public void setKeyboardType(KeyboardType keyboardType) {
        this.keyboardType = keyboardType;
    }

    public void setOnClickAbcListener(Observer<Void> onClickAbcListener) {
        this.onClickAbcListener = onClickAbcListener;
    }

    /**
     * This does not notify valueListener, and the next key press builds on this value.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
        setupView();
    }

    public void setValueListener(Observer<String> valueListener) {
        this.valueListener = valueListener;
    }

    public enum KeyboardType {
        NUMBER, NUMBER_DECIMAL, MONEY, CREDIT_CARD, CPF_CNPJ
    }
}
