// Stand-in for the card-payment app reached by getnet://pagamento/... intents (not available
// here): a plain activity that answers at once from its inputs, with no card and no acquirer.
// payment: paymentType and a positive amount -> approved; refund: cvNumber -> approved;
// reprint -> done; anything else -> result "1" with resultDetails.
package stubs.getnet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PaymentAppActivity extends Activity {

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent request = getIntent();
        final Uri uri = request.getData();
        final String operation = uri == null ? "" : uri.getLastPathSegment();
        final Intent answer = new Intent();
        if ("payment".equals(operation)) {
            final String paymentType = request.getStringExtra("paymentType");
            if (paymentType == null || amount(request.getStringExtra("amount")) <= 0) {
                decline(answer, "Tipo de pagamento ou valor ausente");
            } else {
                approve(answer, digits(9));
                answer.putExtra("callerId", request.getStringExtra("callerId"));
                if (paymentType.equals("pix")) {
                    answer.putExtra("pixPayloadResponse", "{\"transactionId\":\"" + digits(12) + "\"}");
                }
            }
        } else if ("refund".equals(operation)) {
            final String cvNumber = request.getStringExtra("cvNumber");
            if (cvNumber == null || cvNumber.isEmpty()) {
                decline(answer, "Transação original ausente");
            } else {
                approve(answer, cvNumber);
            }
        } else if ("reprint".equals(operation)) {
            answer.putExtra("result", "0");
        } else {
            decline(answer, "Operação desconhecida");
        }
        setResult(RESULT_OK, answer);
        finish();
    }

    private static void approve(Intent answer, String cvNumber) {
        final SimpleDateFormat gmt = new SimpleDateFormat("MMddHHmmss", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        answer.putExtra("result", "0");
        answer.putExtra("brand", "VISA");
        answer.putExtra("cardHolderName", "CLIENTE");
        answer.putExtra("cardLastDigits", "0000");
        answer.putExtra("nsu", digits(9));
        answer.putExtra("authorizationCode", digits(6));
        answer.putExtra("cvNumber", cvNumber);
        answer.putExtra("gmtDateTime", gmt.format(new Date()));
    }

    private static void decline(Intent answer, String details) {
        answer.putExtra("result", "1");
        answer.putExtra("resultDetails", details);
    }

    /** The 12-digit amount in cents; 0 when absent or not a number. */
    private static long amount(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String digits(int count) {
        final StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(RANDOM.nextInt(10));
        }
        return digits.toString();
    }
}
