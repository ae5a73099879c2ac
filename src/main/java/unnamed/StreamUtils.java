package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stream copying, password encoding and the encryption of what the app stores or fetches with the keys it keeps in
 * its resources. A key that reads as a Base64 RSA key (X.509 public to encrypt, PKCS#8 private to decrypt) is used
 * as such; any other key text gives an AES key (its SHA-256), the random IV going in front of the cipher text.
 * Cipher texts are Base64.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /** Nothing to prepare: the platform's JCA providers serve every cipher used here. */
    public static void initialize() {
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** What a login sends in place of the password: Base64 of the SHA-256 of the user name and password. */
    public static String encodePassword(String user, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String buildCredentialToken(String email, String password) {
        return encodePassword(email, password);
    }

    public static String encode(String value, String key) {
        return encrypt(value, key);
    }

    /** @return the cipher text, or null when the key can't encrypt */
    public static String encrypt(String text, String key) {
        try {
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            Key rsa = rsaKey(key, false);
            if (rsa != null) {
                return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, rsa, plain, "RSA/ECB/PKCS1Padding"));
            }
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** @return the plain text, or null when it doesn't decrypt with this key */
    public static String decrypt(String text, String key) {
        try {
            return decrypt(text, key, "");
        } catch (GeneralSecurityException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** @param transformation the RSA cipher transformation; empty for the default one */
    public static String decrypt(String text, String key, String transformation) throws GeneralSecurityException {
        byte[] data = Base64.getMimeDecoder().decode(text.trim());
        Key rsa = rsaKey(key, true);
        if (rsa != null) {
            String name = transformation.isEmpty() ? "RSA/ECB/PKCS1Padding" : transformation;
            return new String(rsa(Cipher.DECRYPT_MODE, rsa, data, name), StandardCharsets.UTF_8);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec aesKey(String key) throws GeneralSecurityException {
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    private static Key rsaKey(String key, boolean isPrivate) {
        try {
            byte[] der = Base64.getMimeDecoder().decode(key.replaceAll("-----[A-Z ]+-----", "").trim());
            KeyFactory factory = KeyFactory.getInstance("RSA");
            return isPrivate ? factory.generatePrivate(new PKCS8EncodedKeySpec(der)) : factory.generatePublic(new X509EncodedKeySpec(der));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** RSA over data longer than one block: block by block. */
    private static byte[] rsa(int mode, Key key, byte[] data, String transformation) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, key);
        int size = ((RSAKey) key).getModulus().bitLength() / 8;
        int block = mode == Cipher.ENCRYPT_MODE ? size - 11 : size;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            byte[] part = cipher.doFinal(data, i, Math.min(block, data.length - i));
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
