package br.com.belveto.android.componentes.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.lifecycle.Observer;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Componente visual customizado baseado no {@link TextInputLayout} do Material Design.
 * <p>
 * Permite a personalização das cores de borda, textos e hints, tanto no estado normal
 * quanto no estado focado, além de oferecer um `TextWatcher` integrado e uma validação
 * customizável via {@link #isValid()}.
 * </p>
 *
 * <p>Esta classe é abstrata e deve ser estendida para fornecer as views reais
 * e a lógica de inicialização específica.</p>
 */
public abstract class CustomTextInputLayout extends TextInputLayout implements TextWatcher
{
    /**
     * Both fields must be assigned in inicializarLayout; while either is null, setupView applies
     * no colors and registers no watcher.
     */
    protected TextInputLayout textInputLayout;
    protected TextInputEditText textInputEditText;

    /**
     * Strings for Color.parseColor, as #RRGGBB or #AARRGGBB; any other form throws
     * IllegalArgumentException when setupView runs.
     */
    protected String colorPrimaria = "#587859";
    protected String colorLine = "#EBECEC";
    protected String textColor = "#39513A";
    protected String hintColor = "#587859";

    private Observer<Boolean> onValidListener;

    public CustomTextInputLayout(Context context)
    {
        super(context);
        // Runs inside the constructor: the color fields above are already set, but subclass field
        // initializers have not run yet when inicializarLayout is called.
        init(context, null);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Inicializa o layout customizado, chamando o método abstrato de inicialização.
     */
    private void init(Context context, AttributeSet attrs)
    {
        // Order matters: setupView needs the views created by inicializarLayout.
        inicializarLayout(context);
        setupView();
    }

    /**
     * Método abstrato para ser implementado pelas subclasses, onde as views devem ser definidas.
     *
     * @param context O contexto da aplicação.
     */
    protected abstract void inicializarLayout(Context context);

    /**
     * Aplica as cores customizadas nas bordas e textos da interface.
     */
    private void setupView()
    {
        final int colorEnabledPrimary = Color.parseColor(colorPrimaria);
        final int colorEnabledLine = Color.parseColor(colorLine);
        final int colorText = Color.parseColor(textColor);
        final int colorHint = Color.parseColor(hintColor);

        // The first matching state wins, so the empty set, which matches everything, must stay
        // last as the fallback.
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_focused},
                new int[]{}
        };

        final ColorStateList strokeColors = new ColorStateList(states, new int[]{colorEnabledPrimary, colorEnabledLine});
        // Focused hint uses textColor; unfocused hint uses hintColor.
        final ColorStateList textColors = new ColorStateList(states, new int[]{colorText, colorHint});

        if (textInputLayout != null && textInputEditText != null)
        {
            textInputLayout.setBoxStrokeColorStateList(strokeColors);
            textInputLayout.setHintTextColor(textColors);

            textInputEditText.setHintTextColor(textColors);
            textInputEditText.setTextColor(colorText);

            // each color setter runs this again: the watcher is registered once
            textInputEditText.removeTextChangedListener(this);
            textInputEditText.addTextChangedListener(this);
        }
    }

    /**
     * Define uma nova cor principal (borda quando focado).
     *
     * @param colorPrimaria String hexadecimal da nova cor primária.
     */
    public void setColorPrimaria(String colorPrimaria)
    {
        this.colorPrimaria = colorPrimaria;
        // Reapplies all colors at once; an invalid string throws here, not when the field is
        // drawn.
        setupView();
    }

    /**
     * Define a cor da linha (borda quando não há foco).
     *
     * @param colorLine String hexadecimal da nova cor da linha.
     */
    public void setColorLine(String colorLine)
    {
        this.colorLine = colorLine;
        setupView();
    }

    /**
     * Define a cor do texto inserido no campo.
     *
     * @param textColor String hexadecimal da nova cor do texto.
     */
    public void setTextColor(String textColor)
    {
        this.textColor = textColor;
        setupView();
    }

    /**
     * Define a cor do hint (placeholder).
     *
     * @param hintColor String hexadecimal da nova cor do hint.
     */
    public void setHintColor(String hintColor)
    {
        this.hintColor = hintColor;
        setupView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s)
    {
        // Fires after every edit with the current isValid result, not only when validity flips;
        // with no listener set, nothing is called.
        if (onValidListener != null)
            onValidListener.onChanged(isValid());
    }

    /**
     * Retorna a referência ao {@link TextInputEditText} interno do componente.
     *
     * @return TextInputEditText padrão.
     */
    public TextInputEditText getTextInputEditText()
    {
        return textInputEditText;
    }

    /**
     * Retorna a referência ao {@link TextInputLayout} interno do componente.
     *
     * @return TextInputLayout padrão.
     */
    public TextInputLayout getTextInputLayout()
    {
        return textInputLayout;
    }

    /**
     * Define um listener para validação do campo.
     * <p>
     * Esse listener será chamado sempre que o texto mudar, com o valor booleano resultante
     * da validação do método {@link #isValid()}.
     * </p>
     *
     * @param onValidListener Listener que será notificado a cada mudança válida/inválida.
     */
    public void setOnValidListener(Observer<Boolean> onValidListener)
    {
        // Passing null stops the notifications.
        this.onValidListener = onValidListener;
    }

    /**
     * Define a lógica de validação personalizada para o campo.
     *
     * @return true se o campo for considerado válido.
     */
    public abstract boolean isValid();
}
