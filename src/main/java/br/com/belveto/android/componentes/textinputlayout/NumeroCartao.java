/*
 * Card-number input field: it inflates its own layout, binds the edit text and layout fields
 * inherited from CustomTextInputLayout, and judges validity by passing the current text to
 * Validator.validarNumeroCartao.
 */
package br.com.belveto.android.componentes.textinputlayout;

import android.content.Context;
import android.util.AttributeSet;

import br.com.belveto.android.componentes.R;
import br.com.belveto.android.componentes.base.CustomTextInputLayout;
import br.com.belveto.java.utils.Validator;

/**
 * Um TextInput para o Numero do Cartão
 *
 */
public class NumeroCartao extends CustomTextInputLayout {

    public NumeroCartao(Context context) {
        super(context);
    }

    public NumeroCartao(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumeroCartao(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * isValid reads textInputEditText, so both ids must exist in the layout just inflated and this
     * binding must run before any validation.
     */
    @Override
    protected void inicializarLayout(Context context) {
        inflate(context, R.layout.text_input_numero_cartao, this);
        textInputEditText = findViewById(R.id.editTextNumeroCartao);
        textInputLayout = findViewById(R.id.textInputLayoutNumeroCartao);
    }

    /**
     * Validação do Número do Cartão
     */
    @Override
    public boolean isValid(){
        // The text goes to the validator exactly as typed, with no trimming or digit filtering
        // here.
        return Validator.validarNumeroCartao(textInputEditText.getText().toString());
    }
}
