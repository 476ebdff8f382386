/*
 * Drives each data-capture Activity under Robolectric: it types into the fields, checks which
 * inputs make the confirm button visible, and reads what the result intent carries once the button
 * is pressed. Small static helpers wrap view lookup, typing, visibility and pressing. press also
 * asserts RESULT_OK, so every intent it returns belongs to a successful result. The masking cases
 * show that the field text is reformatted as it is typed, while the returned extra holds only the
 * digits.
 */
package app.quavetor.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.mivivex.connecttef.R;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitacaoAvulsaActivity;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarAvaliacaoActivity;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarCPFCNPJActivity;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarEmailActivity;
import br.com.mivivex.connecttef.adapters.presentation.quavetor.SolicitarTelefoneActivity;
import br.com.mivivex.connecttef.adapters.presentation.solicitarativacao.SolicitarCodigoAtivacaoActivity;
import br.com.mivivex.connecttef.adapters.presentation.solicitaratualizacaocodigoativacao.SolicitarNovoCodigoAtivacaoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The data-capture screens: which input shows the confirm button, and what they hand back. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class CaptureScreensTest {

    /**
     * setup() takes the Activity through create, start and resume, so its views and listeners are
     * ready before typing begins.
     */
    static <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <A extends Activity> A start(Class<A> type) {
        // Passes a null intent, for the screens these tests start without extras.
        return start(type, null);
    }

    /**
     * setText fires the field's text listeners, so the mask and the button state can be checked
     * right after this returns.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the raw visibility code, which the tests compare with View.GONE or View.VISIBLE.
     */
    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Clicks and requires RESULT_OK before handing back the intent, so a screen that finished with
     * another code fails here rather than at the extra lookup.
     */
    static Intent press(Activity a, int id) {
        a.findViewById(id).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void cpfCnpjIsMaskedAndOnlyValidCheckDigitsCanContinue() {
        SolicitarCPFCNPJActivity a = start(SolicitarCPFCNPJActivity.class);
        // With the field empty, the confirm button starts hidden.
        assertEquals(View.GONE, shown(a, R.id.buttonContinuar));
        type(a, R.id.editTextDadoPessoal, "11144477736");
        assertEquals("111.444.777-36", text(a, R.id.editTextDadoPessoal));
        // The CPF mask is applied, but these check digits fail, so the button stays hidden.
        assertEquals(View.GONE, shown(a, R.id.buttonContinuar));
        type(a, R.id.editTextDadoPessoal, "11222333000181");
        assertEquals("11.222.333/0001-81", text(a, R.id.editTextDadoPessoal));
        // Fourteen digits get the CNPJ mask, and these check digits pass.
        assertEquals(View.VISIBLE, shown(a, R.id.buttonContinuar));
        // Clearing the field must hide the button again instead of keeping the previous state.
        type(a, R.id.editTextDadoPessoal, "");
        assertEquals(View.GONE, shown(a, R.id.buttonContinuar));
        // Input that is already masked is accepted as typed. This CPF differs from the first only
        // in its last digit, and it passes.
        type(a, R.id.editTextDadoPessoal, "111.444.777-35");
        assertEquals(View.VISIBLE, shown(a, R.id.buttonContinuar));
        // The extra drops the mask: 111.444.777-35 comes back as 11144477735.
        assertEquals("11144477735", press(a, R.id.buttonContinuar).getStringExtra("cpfcnpj"));
    }

    @Test
    public void confirmedCancelReturnsOkWithoutAValue() {
        SolicitarCPFCNPJActivity a = start(SolicitarCPFCNPJActivity.class);
        a.findViewById(R.id.buttonCancelarOperacao).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's click posted to the main looper before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // A confirmed cancel still reports RESULT_OK. The caller tells it apart by the intent
        // having no extras.
        assertNull(shadowOf(a).getResultIntent().getExtras());
    }

    @Test
    public void phoneNeedsTenOrElevenDigits() {
        SolicitarTelefoneActivity a = start(SolicitarTelefoneActivity.class);
        // Nine digits are one short of a ten-digit number, so no button shows.
        type(a, R.id.editTextDadoPessoal, "119876543");
        assertEquals(View.GONE, shown(a, R.id.buttonContinuar));
        // Ten digits: the area code goes in parentheses, then four digits and four digits.
        type(a, R.id.editTextDadoPessoal, "1134567890");
        assertEquals("(11)3456-7890", text(a, R.id.editTextDadoPessoal));
        assertEquals(View.VISIBLE, shown(a, R.id.buttonContinuar));
        // Twelve digits are more than eleven, so the button is hidden again.
        type(a, R.id.editTextDadoPessoal, "119876543210");
        assertEquals(View.GONE, shown(a, R.id.buttonContinuar));
        // Eleven digits: five and four after the area code. The returned extra again holds digits
        // only.
        type(a, R.id.editTextDadoPessoal, "11987654321");
        assertEquals("(11)98765-4321", text(a, R.id.editTextDadoPessoal));
        assertEquals("11987654321", press(a, R.id.buttonContinuar).getStringExtra("telefone"));
    }

    @Test
    public void emailMustBeAWholeAddressAndIsReturnedTrimmed() {
        SolicitarEmailActivity a = start(SolicitarEmailActivity.class);
        // With no dot after the @ part, this is not taken as a whole address.
        type(a, R.id.editTextDadoPessoal, "ana@exemplo");
        assertEquals(View.GONE, shown(a, R.id.buttonContinuar));
        // Spaces around a valid address do not block it, and they are trimmed from the returned
        // extra.
        type(a, R.id.editTextDadoPessoal, " ana@exemplo.com.br ");
        assertEquals(View.VISIBLE, shown(a, R.id.buttonContinuar));
        assertEquals("ana@exemplo.com.br", press(a, R.id.buttonContinuar).getStringExtra("email"));
    }

    @Test
    public void freePromptShowsTheMessageAndReturnsTheText() {
        // The subtitle shows the mensagem extra that the caller passed.
        SolicitacaoAvulsaActivity a = start(SolicitacaoAvulsaActivity.class,
                new Intent().putExtra("mensagem", "Informe a mesa"));
        assertEquals("Informe a mesa", text(a, R.id.textViewSubtitulo));
        // Whitespace alone counts as empty input.
        type(a, R.id.editTextDadoPessoal, "  ");
        assertEquals(View.GONE, shown(a, R.id.buttonContinuar));
        type(a, R.id.editTextDadoPessoal, "12");
        assertEquals("12", press(a, R.id.buttonContinuar).getStringExtra("valor"));
    }

    @Test
    public void ratingReturnsTheChosenFace() {
        SolicitarAvaliacaoActivity a = start(SolicitarAvaliacaoActivity.class);
        // Choosing a face hides the options and sets the value to be returned: bom gives 4.
        a.findViewById(R.id.bom).performClick();
        assertEquals(View.GONE, shown(a, R.id.opcoes));
        assertEquals("4", press(a, R.id.buttonContinuar).getStringExtra("avaliacao"));
    }

    @Test
    public void activationCodesNeedSixCharactersAndTheNewOneTypedTwice() {
        SolicitarCodigoAtivacaoActivity a = start(SolicitarCodigoAtivacaoActivity.class);
        // Five characters are one short of the six required.
        type(a, R.id.editTextDadoPessoal, "A1B2C");
        assertEquals(View.GONE, shown(a, R.id.buttonAtivar));
        type(a, R.id.editTextDadoPessoal, "A1B2C3");
        // Letters and digits are both accepted, and the code is returned unchanged.
        assertEquals("A1B2C3", press(a, R.id.buttonAtivar).getStringExtra("codigoAtivacao"));

        SolicitarNovoCodigoAtivacaoActivity n = start(SolicitarNovoCodigoAtivacaoActivity.class);
        type(n, R.id.editTextNovoCodigo, "abcdef");
        // The confirmation differs in its last character, so the button stays hidden.
        type(n, R.id.editTextConfirmmacaoCodigo, "abcdeg");
        assertEquals(View.GONE, shown(n, R.id.buttonAtivar));
        type(n, R.id.editTextConfirmmacaoCodigo, "abcdef");
        // Once both fields match at six characters, the button shows and the new code is returned
        // a single time.
        assertEquals(View.VISIBLE, shown(n, R.id.buttonAtivar));
        assertEquals("abcdef", press(n, R.id.buttonAtivar).getStringExtra("codigoAtivacao"));
    }
}
