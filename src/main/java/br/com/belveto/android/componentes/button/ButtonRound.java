package br.com.belveto.android.componentes.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import br.com.belveto.android.componentes.R;

/**
 * Botão customizado em estilo "round button" com suporte a estados de habilitado e desabilitado.
 * <p>
 * Aplica cores diferentes dependendo do estado (ativo ou inativo), utiliza uma fonte customizada
 * e oferece recursos como padding uniforme e texto centralizado.
 * </p>
 *
 * Pode ser usado como substituto do {@link AppCompatButton}, com aparência personalizada.
 *
 * @see AppCompatButton
 */
public class ButtonRound extends AppCompatButton
{
    /**
     * Hex strings for Color.parseColor, read each time init runs.
     */
    private String colorEnabled = "#587859";
    private String colorDisabled = "#9AB19B";

    public ButtonRound(Context context)
    {
        super(context);
        init();
    }

    public ButtonRound(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ButtonRound(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inicializa o visual do botão, aplicando background, shape, fonte e texto padrão.
     */
    private void init()
    {
        int enabled = Color.parseColor(colorEnabled);
        int disabled = Color.parseColor(colorDisabled);

        // The first matching state wins; the empty set catches every other case, so a disabled
        // button gets colorDisabled.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        };

        ColorStateList backgroundColor = new ColorStateList(states, new int[]{enabled, disabled});

        // 24dp converted to pixels, e.g. 48px at density 2.0.
        float cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                24.0f,
                getResources().getDisplayMetrics()
        );

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(cornerRadius);

        setBackground(drawable);

        setTextColor(Color.WHITE);

        Typeface typeface;
        // Resources.getFont needs API 26; older versions load the same font from assets and fall
        // back to the default typeface on any failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            typeface = getResources().getFont(R.font.poppins_light);
        else
        {
            try
            {
                typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/poppins_light.ttf");
            }
            catch (Exception e)
            {
                typeface = Typeface.DEFAULT;
            }
        }
        setTypeface(typeface);

        // The cast truncates: 12dp at density 1.5 gives 18px, at 2.625 gives 31.5, which becomes
        // 31.
        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                12.0f,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        // Every init call, including each color setter, resets the padding, typeface and
        // background; this label only fills a button that has no text yet.
        if (getText().length() == 0)
            setText("Continuar");
    }

    /**
     * Define a cor de fundo do botão quando habilitado.
     *
     * @param colorEnabled String hexadecimal da cor.
     */
    public void setColorEnabled(String colorEnabled)
    {
        this.colorEnabled = colorEnabled;
        // Rebuilds the whole look; text set earlier stays.
        init();
    }

    /**
     * Define a cor de fundo do botão quando desabilitado.
     *
     * @param colorDisabled String hexadecimal da cor.
     */
    public void setColorDisabled(String colorDisabled)
    {
        this.colorDisabled = colorDisabled;
        init();
    }
}
