package com.gallelor.sanitap.replacementserver;

import static com.gallelor.sanitap.replacementserver.ReplacementServer.log;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * test4.constriv.com/cg301/servlet/: the card payment gateway, a billing service that is not rebuilt. This
 * plain stand-in takes no payment: PaymentInitHTTPMobileServlet answers "<paymentId>:<page url>" and the
 * page leads to the merchant's error URL, so every payment stays unpaid.
 */
final class PaymentGateway implements ReplacementServer.Api {

    private static final String DEFAULT_ERROR_URL = "http://www.payment_error.it/";
    private final Map<String, String> errorUrls = new HashMap<>();
    private long lastId = System.currentTimeMillis() % 1_000_000_000L;

    @Override
    public void handle(ReplacementServer.Request r, String path) throws Exception {
        if (path.equals("PaymentInitHTTPMobileServlet")) {
            if (!r.is("POST")) return;
            if (r.query.getOrDefault("trackid", "").isEmpty()) {
                r.text(200, "error: trackid missing");
                return;
            }
            String id = Long.toString(++lastId);
            errorUrls.put(id, r.query.getOrDefault("errorURL", DEFAULT_ERROR_URL));
            log("payment init " + id + " for track " + r.query.get("trackid") + ", amount " + r.query.get("amt") + ": not paid");
            r.text(200, id + ":" + r.base + "PaymentPage");
        } else if (path.equals("PaymentPage")) {
            String target = errorUrls.getOrDefault(r.query.getOrDefault("PaymentID", ""), DEFAULT_ERROR_URL);
            String html = "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + target + "\"></head>"
                    + "<body><p>Pagamento non disponibile.</p><a href=\"" + target + "\">Continua</a></body></html>";
            r.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            r.text(404, "no such servlet");
        }
    }
}
