/*
 * Holds an immutable token result under the InitResult contract: status() returns the response
 * code, message() the token and timeoutMillis() the expiration timestamp. Its Builder fills those
 * three values through the InitResult setter names and requires only the expiration timestamp.
 */
package unnamed;

public final class TokenResult extends InitResult {
    public final String token;
    public final long tokenExpirationTimestamp;
    public final InitResult.Status responseCode;

    /**
     * Token and response code may be null; equals and hashCode handle null.
     */
    public TokenResult(String token, long tokenExpirationTimestamp, InitResult.Status responseCode) {
        this.token = token;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
        this.responseCode = responseCode;
    }

    @Override
    public InitResult.Status status() {
        return responseCode;
    }

    @Override
    public String message() {
        return token;
    }

    /**
     * Returns the expiration timestamp stored unchanged.
     */
    @Override
    public long timeoutMillis() {
        return tokenExpirationTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares against any InitResult through its accessors, so a different subclass with the
        // same three values is equal.
        if (o instanceof InitResult) {
            InitResult that = (InitResult) o;
            return (token == null ? that.message() == null : token.equals(that.message()))
                    && tokenExpirationTimestamp == that.timeoutMillis()
                    && (responseCode == null ? that.status() == null : responseCode.equals(that.status()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the three fields with the multiplier 1000003; a null field contributes 0.
        int h = 1000003;
        h ^= token == null ? 0 : token.hashCode();
        h *= 1000003;
        // Folds the long into an int by XORing its high 32 bits into its low 32 bits before
        // mixing.
        h ^= (int) (tokenExpirationTimestamp ^ (tokenExpirationTimestamp >>> 32));
        h *= 1000003;
        h ^= responseCode == null ? 0 : responseCode.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "TokenResult{token=" + token + ", tokenExpirationTimestamp=" + tokenExpirationTimestamp
                + ", responseCode=" + responseCode + "}";
    }

    public static final class Builder extends InitResult.Builder {
        public String token;
        public Long tokenExpirationTimestamp;
        public InitResult.Status responseCode;

        @Override
        public InitResult build() {
            // Only the timestamp is checked because it is a Long that must be unboxed; an unset
            // token or status simply builds with null.
            String missing = "";
            if (tokenExpirationTimestamp == null) {
                missing = missing + " tokenExpirationTimestamp";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new TokenResult(token, tokenExpirationTimestamp.longValue(), responseCode);
        }

        @Override
        public InitResult.Builder setStatus(InitResult.Status responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        @Override
        public InitResult.Builder setMessage(String token) {
            this.token = token;
            return this;
        }

        @Override
        public InitResult.Builder setTimeoutMillis(long tokenExpirationTimestamp) {
            this.tokenExpirationTimestamp = tokenExpirationTimestamp;
            return this;
        }
    }
}
