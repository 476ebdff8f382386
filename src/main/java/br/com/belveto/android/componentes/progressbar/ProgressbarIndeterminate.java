package br.com.belveto.android.componentes.progressbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import br.com.belveto.android.componentes.R;

/**
 * ProgressBar customizada com degradê e cores personalizáveis.
 * <p>
 * Utiliza um `GradientDrawable` com cores de início, meio e fim, aplicadas a um
 * `RotateDrawable` definido em XML (R.drawable.progressbar_indeterminate).
 * </p>
 *
 * Ideal para substituir o {@link ProgressBar} padrão com estilo personalizado.
 *
 * @see ProgressBar
 */
public class ProgressbarIndeterminate extends ProgressBar
{
    private String centerColor = "#6B7C64";
    /**
     * Eight hex digits are #AARRGGBB, so this end color has alpha 0xE6 (230 of 255, about 90%
     * opaque).
     */
    private String endColor = "#E6C7F8BA";
    private String startColor = "#62715D";

    public ProgressbarIndeterminate(Context context)
    {
        super(context);
        init(context);
    }

    public ProgressbarIndeterminate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ProgressbarIndeterminate(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ProgressbarIndeterminate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Aplica um degradê customizado ao indeterminate drawable da ProgressBar.
     *
     * @param context O contexto da aplicação.
     */
    private void init(Context context)
    {
        // The drawable must be a RotateDrawable wrapping a GradientDrawable; any other form leaves
        // the default indeterminate drawable in place.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.progressbar_indeterminate);

        if (drawable instanceof RotateDrawable)
        {
            RotateDrawable rotateDrawable = (RotateDrawable) drawable;
            Drawable child = rotateDrawable.getDrawable();

            if (child instanceof GradientDrawable)
            {
                GradientDrawable gradientDrawable = (GradientDrawable) child;
                // Order is start, center, end. An invalid color string throws here, inside the
                // constructor or the setter.
                gradientDrawable.setColors(new int[]{Color.parseColor(startColor),
                                                     Color.parseColor(centerColor),
                                                     Color.parseColor(endColor)});
                // Set only after the colors are applied, so the first frame already shows the
                // custom gradient.
                setIndeterminateDrawable(rotateDrawable);
            }
        }
    }

    /**
     * Define a cor intermediária do degradê.
     *
     * @param centerColor String hexadecimal da cor central.
     */
    public void setCenterColor(String centerColor)
    {
        // As the end and start setters, rebuilds the gradient from these fields in init.
        this.centerColor = centerColor;
        init(getContext());
    }

    /**
     * Define a cor final do degradê.
     *
     * @param endColor String hexadecimal da cor final.
     */
    public void setEndColor(String endColor)
    {
        this.endColor = endColor;
        init(getContext());
    }

    /**
     * Define a cor inicial do degradê.
     *
     * @param startColor String hexadecimal da cor inicial.
     */
    public void setStartColor(String startColor)
    {
        this.startColor = startColor;
        init(getContext());
    }
}
