package com.gallelor.sanitap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Shared plumbing for tests that reach the replacement server (stubs/server, started by ReplacementServerListener)
 * through the app's own clients: wait for an AQuery answer, read the confirmation code the server "texted", get a
 * phone number of one's own (the server keeps per-phone state for the whole run).
 */
public final class ServerTestSupport {

    public static final long TIMEOUT_MS = 20_000;
    private static final Random RANDOM = new Random();

    private ServerTestSupport() {
    }

    /** What an AjaxCallback was given. */
    public static final class Reply<T> {
        public T object;
        public AjaxStatus status;

        public int code() {
            return status.getCode();
        }
    }

    /**
     * Runs a call that answers through an AjaxCallback, e.g. {@code call(cb -> client.getMedics(cb))}, and waits for
     * the answer, which AQuery delivers on the main looper.
     */
    public static <T> Reply<T> call(Consumer<AjaxCallback<T>> call) {
        Reply<T> reply = new Reply<>();
        call.accept(new AjaxCallback<T>() {
            @Override
            public void callback(String url, T object, AjaxStatus status) {
                reply.object = object;
                reply.status = status;
            }
        });
        waitFor(() -> reply.status != null);
        return reply;
    }

    /** Idles the main looper until the condition holds; fails after TIMEOUT_MS. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("no answer in " + TIMEOUT_MS + " ms");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last confirmation code the server sent to the phone, from its log (system property sanitap.server.log). */
    public static String confirmationCode(String phone) throws Exception {
        String marker = "SMS to " + phone + ": confirmation code ";
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("sanitap.server.log")), StandardCharsets.UTF_8);
        String code = null;
        for (String line : lines) {
            if (line.contains(marker)) code = line.substring(line.indexOf(marker) + marker.length()).split(" ")[0];
        }
        return code;
    }

    /** An Italian mobile number, "+393..." and 9 digits, unused so far in this run (in all likelihood). */
    public static String newPhoneNumber() {
        return String.format("+3934%08d", RANDOM.nextInt(100_000_000));
    }
}
