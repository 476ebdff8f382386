/*
 * Card-PIN input field: it inflates its own layout, binds the inherited edit text and layout
 * fields, and accepts the entry only when its character count is an even number from 4 to 16.
 */
package br.com.belveto.android.componentes.textinputlayout;

import android.content.Context;
import android.util.AttributeSet;

import br.com.belveto.android.componentes.R;
import br.com.belveto.android.componentes.base.CustomTextInputLayout;

/**
 * Um TextInput para a senha do Cartão.
 *
 */
public class SenhaCartao extends CustomTextInputLayout {
    public SenhaCartao(Context context) {
        super(context);
    }

    public SenhaCartao(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SenhaCartao(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * isValid reads textInputEditText, so this binding must run before validation.
     */
    @Override
    protected void inicializarLayout(Context context) {
        inflate(context, R.layout.text_input_senha_cartao, this);
        textInputEditText = findViewById(R.id.editTextSenhaCartao);
        textInputLayout = findViewById(R.id.textInputLayoutSenhaCartao);
    }

    /**
     * A senha do cartão para ser válida deve ter 4, 6, 8, 10, 12, 14 ou 16 caracteres.
     */
    @Override
    public boolean isValid() {
        int length = textInputEditText.getText().toString().length();
        // Length is counted in characters, not digits, so "1234" (4) and any 12-character entry
        // pass, while 5, 17 and 18 fail, and an empty field (0) fails.
        if (length == 4 || length == 6 || length == 8 || length == 10 || length == 12 || length == 14 || length == 16)
            return true;
        return false;
    }
}
