package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;
import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * The start-up integrity gates: an su binary where rooted devices keep it (primary), a system partition
 * mounted writable (secondary), and Google's SafetyNet attestation of the device.
 */
public final class SecurityChecker {

    public static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};

    private SecurityChecker() {
    }

    public static boolean failsPrimaryCheck() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean failsSecondaryCheck() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(" ");
                if (fields.length > 3 && fields[1].equals("/system") && fields[3].startsWith("rw")) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks SafetyNet to attest the device; the callback gets 0 when it passes both the basic integrity and the
     * compatibility profile, 2 when it fails basic integrity, 1 when it fails only the profile or the attestation
     * can't be had (no Play services, an error).
     */
    public static void checkSafetyNet(App app, Callback<Integer> callback) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app) != ConnectionResult.SUCCESS) {
            // answered on the main thread later, as the attestation's own answer comes
            new Handler(Looper.getMainLooper()).post(() -> callback.accept(1));
            return;
        }
        byte[] nonce = new byte[24];
        new SecureRandom().nextBytes(nonce);
        SafetyNet.getClient(app).attest(nonce, app.getString(R.string.safety_net_api_key))
                .addOnSuccessListener(response -> callback.accept(verdict(response.getJwsResult())))
                .addOnFailureListener(e -> callback.accept(1));
    }

    public static int verdict(String jws) {
        try {
            String[] parts = jws.split("\\.");
            JSONObject payload = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            if (!payload.optBoolean("basicIntegrity", false)) {
                return 2;
            }
            return payload.optBoolean("ctsProfileMatch", false) ? 0 : 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }
}
