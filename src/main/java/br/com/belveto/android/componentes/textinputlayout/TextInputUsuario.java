/*
 * Login input field that switches between a plain user-name mode and an e-mail mode. The mode
 * lives in loginType: setupView reads it to set the keyboard input type, the hint and a left icon
 * tinted with colorPrimaria, and isValid reads it to decide whether to check the text as an e-mail
 * address. setLoginType stores the mode and reapplies setupView, so the view and the validation
 * rule change together.
 */
package br.com.belveto.android.componentes.textinputlayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import br.com.belveto.android.componentes.R;
import br.com.belveto.android.componentes.base.CustomTextInputLayout;
import br.com.belveto.java.utils.Validator;

/**
 * Um TextInput para o usuário.
 *
 */
public class TextInputUsuario extends CustomTextInputLayout {

    /**
     * Starts as USER, under which any text, including an empty one, is valid.
     */
    private LoginType loginType = LoginType.USER;

    public TextInputUsuario(Context context) {
        super(context);
    }

    public TextInputUsuario(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextInputUsuario(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Both fields must be bound before setupView, which writes the input type and icon to the edit
     * text and the hint to the layout.
     */
    @Override
    protected void inicializarLayout(Context context) {
        inflate(context, R.layout.text_input_usuario, this);
        textInputLayout = findViewById(R.id.textInputLayoutUsuario);
        textInputEditText = findViewById(R.id.editTextUsuario);
        setupView();
    }

    private void setupView() {
        int drawableId;
        // Any value other than EMAIL takes the user-name branch.
        if (loginType == LoginType.EMAIL) {
            textInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            textInputLayout.setHint("E-mail");
            drawableId = R.drawable.emailgreen;
        } else {
            textInputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            textInputLayout.setHint("Usuário");
            drawableId = R.drawable.user;
        }

        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableId);
        // getDrawable can return null; the field then gets no icon, but the input type and hint
        // set above still apply.
        if (drawable != null) {
            // SRC_IN repaints the icon's opaque pixels in the primary color while keeping its
            // shape; Color.parseColor throws IllegalArgumentException if colorPrimaria is not a
            // parsable color string.
            drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(colorPrimaria), PorterDuff.Mode.SRC_IN));
            textInputEditText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * Campo Usuario: sem restrição; no modo e-mail, valida o endereço.
     */
    @Override
    public boolean isValid() {
        String text = textInputEditText.getText().toString();
        if (loginType == LoginType.EMAIL) {
            return Validator.validarEmailAddress(text);
        }
        return true;
    }

    /**
     * Calling this after inflation updates the hint, keyboard and icon at once, and isValid
     * applies the new rule on its next call.
     */
    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
        setupView();
    }

    public enum LoginType {
        EMAIL,
        USER
    }


}
