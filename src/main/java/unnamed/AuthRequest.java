/*
 * Builds a JSON request message from a type string, a boolean flag, an optional owning
 * SettingsItem and an optional payload object. The constructors and static factories fill the
 * payload with the owner's caption, a counter, credential data or extra JSON. toJson then writes a
 * flat object with the payload nested under one key. Only the primary type reads the owner there,
 * so requests of other types can be built with a null owner.
 */
package unnamed;

import com.rentavel.dragonce.data.model.Credential;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest {
    public static final String TYPE_PRIMARY = StringDecoder.b(new byte[]{});
    public String type;
    public static final String TYPE_DEFAULT = StringDecoder.b(new byte[]{});
    public static final String TYPE_SECONDARY = StringDecoder.b(new byte[]{});
    public static final String TYPE_FALLBACK = StringDecoder.b(new byte[]{});
    public SettingsItem owner;
    public JSONObject payload;
    /**
     * Every constructor sets this to false, and toJson always writes it.
     */
    public boolean flag;

    public AuthRequest(final SettingsItem owner, final String type) {
        this.payload = null;
        this.flag = false;
        this.owner = owner;
        this.type = type;
    }

    public AuthRequest(final SettingsItem owner, final JSONObject payload, final String type) {
        this(owner, type);
        this.payload = payload;
    }

    /**
     * The owner is read only when type equals TYPE_PRIMARY. The payload is left out when null, so
     * a request from the two-argument constructor serializes as type and flag alone.
     */
    public String toJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        if (AuthRequest.TYPE_PRIMARY.equals(this.type)) {
            jsonObject.put(StringDecoder.b(new byte[]{}), this.owner.name);
            jsonObject.put(StringDecoder.b(new byte[]{}), this.owner.label);
        }
        jsonObject.put(StringDecoder.b(new byte[]{}), this.type);
        jsonObject.put(StringDecoder.b(new byte[]{}), this.flag);
        if (this.payload != null) {
            jsonObject.put(StringDecoder.b(new byte[]{}), this.payload);
        }
        return jsonObject.toString();
    }

    /**
     * Writes the caption, when it is non-null, and n into the payload object passed in, so the
     * caller's object is changed. A JSONException here is printed, and the request is still built.
     */
    public AuthRequest(final SettingsItem owner, final int n, final JSONObject payload, final String type) {
        this(owner, type);
        this.payload = payload;
        try {
            if (owner.getCaption() != null) {
                this.payload.put(StringDecoder.b(new byte[]{}), owner.getCaption());
            }
            this.payload.put(StringDecoder.b(new byte[]{}), n);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the constructor above, this one creates a fresh payload and nests the credential's
     * JSON as a parsed object beside its uid. A JSONException reaches the caller.
     */
    public AuthRequest(final SettingsItem owner, final int n, final String type, final Credential credential) throws JSONException {
        this.flag = false;
        this.owner = owner;
        this.type = type;
        this.payload = new JSONObject();
        if (owner.getCaption() != null) {
            this.payload.put(StringDecoder.b(new byte[]{}), owner.getCaption());
        }
        this.payload.put(StringDecoder.b(new byte[]{}), new JSONObject(credential.toJson()));
        this.payload.put(StringDecoder.b(new byte[]{}), credential.uid);
        this.payload.put(StringDecoder.b(new byte[]{}), n);
    }

    public static AuthRequest forCredential(final Credential credential, final String s) throws JSONException {
        final AuthRequest authRequest = new AuthRequest(null, AuthRequest.TYPE_DEFAULT);
        (authRequest.payload = new JSONObject()).put(StringDecoder.b(new byte[]{}), credential.toJson());
        authRequest.payload.put(StringDecoder.b(new byte[]{}), credential.uid);
        authRequest.payload.put(StringDecoder.b(new byte[]{}), s);
        return authRequest;
    }

    public static AuthRequest forMessage(final SettingsItem settingsItem, final int n, final String s) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // The constructor below adds n again under its own key, plus the owner's caption when
        // present.
        jsonObject.put(StringDecoder.b(new byte[]{}), n);
        if (s != null) {
            jsonObject.put(StringDecoder.b(new byte[]{}), s);
        }
        return new AuthRequest(settingsItem, n, jsonObject, AuthRequest.TYPE_PRIMARY);
    }

    public static AuthRequest forCredentialWithData(final SettingsItem settingsItem, final int n, final Credential credential, final String s) throws JSONException {
        final AuthRequest authRequest = new AuthRequest(settingsItem, n, AuthRequest.TYPE_PRIMARY, credential);
        // A null or empty string adds nothing. Any other value must parse as a JSON object, or a
        // JSONException is thrown.
        if (s != null && !s.isEmpty()) {
            authRequest.payload.put(StringDecoder.b(new byte[]{}), new JSONObject(s));
        }
        return authRequest;
    }
}
