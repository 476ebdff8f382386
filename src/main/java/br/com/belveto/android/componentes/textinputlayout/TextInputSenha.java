/*
 * Password input field: it inflates its own layout, binds the inherited edit text and layout, and
 * checks only the length of the entered text.
 */
package br.com.belveto.android.componentes.textinputlayout;

import android.content.Context;
import android.util.AttributeSet;

import br.com.belveto.android.componentes.R;
import br.com.belveto.android.componentes.base.CustomTextInputLayout;

/**
 * Um TextInput para a senha.
 *
 */
public class TextInputSenha extends CustomTextInputLayout {
    public TextInputSenha(Context context) {
        super(context);
    }

    public TextInputSenha(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextInputSenha(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Binds the field that isValid reads, so validation depends on this having run.
     */
    @Override
    protected void inicializarLayout(Context context) {
        inflate(context, R.layout.text_input_senha, this);
        textInputEditText = findViewById(R.id.editTextSenha);
        textInputLayout = findViewById(R.id.textInputLayoutSenha);
    }

    /**
     * A senha deve ter 4 caracteres ou 6 ou mais caracteres.
     */
    @Override
    public boolean isValid() {
        int length = textInputEditText.getText().toString().length();
        // Lengths 0 to 3 and exactly 5 fail, 4 passes, and any length from 6 up passes with no
        // upper bound, so a 40-character entry is valid.
        if (length == 4 || length >= 6)
            return true;
        return false;
    }
}
