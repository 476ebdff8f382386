package br.com.belveto.android.componentes.ontouchlistener;

import android.content.Context;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.belveto.android.componentes.Keyboard;
import br.com.belveto.android.componentes.Keyboard.KeyboardType;
import br.com.belveto.android.componentes.base.CustomTextInputLayout;

/**
 * Listener de toque que configura um teclado {@link Keyboard} customizado com base no tipo {@link KeyboardType}
 * ao tocar em um {@link CustomTextInputLayout}.
 * <p>
 * Quando o input recebe um toque, o teclado do sistema é ocultado e o teclado customizado é configurado
 * com o tipo desejado. O valor digitado é sincronizado com o campo de texto, e o cursor é posicionado no final.
 * </p>
 *
 * @see Keyboard
 * @see KeyboardType
 * @see CustomTextInputLayout
 */
public class OnTouchListenerTextInputLayout implements View.OnTouchListener
{
    private final CustomTextInputLayout inputLayout;
    private final KeyboardType keyboardType;
    private final Context context;
    private final Keyboard keyboard;

    public OnTouchListenerTextInputLayout(CustomTextInputLayout inputLayout,
                                          KeyboardType keyboardType,
                                          Context context,
                                          Keyboard keyboard)
    {
        this.inputLayout = inputLayout;
        this.keyboardType = keyboardType;
        this.context = context;
        this.keyboard = keyboard;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Forwarded first so the field still handles the touch itself, since returning true below
        // consumes the event.
        view.onTouchEvent(motionEvent);

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs on every event of the gesture to keep the system keyboard hidden.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Keyboard setup happens once per gesture, on the first touch.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            Editable editable = inputLayout.getTextInputEditText().getText();
            // A null Editable is treated as empty text.
            String content = editable == null ? "" : editable.toString();

            keyboard.setKeyboardType(keyboardType);
            // Each value from the keyboard overwrites the field and moves the cursor to the end.
            keyboard.setValueListener(value ->
            {
                inputLayout.getTextInputEditText().setText(value);
                inputLayout.getTextInputEditText().setSelection(value.length());
            });

            // Cleared before seeding, so the keyboard starts from the field's current content.
            keyboard.clear();
            keyboard.setText(content);
            inputLayout.getTextInputEditText().setText(content);
        }

        return true;
    }
}
