/*
 * Value object wrapping a single token string, with equals, hashCode and toString all built on
 * that one field. Because hashCode uses the same field as equals, two results with equal tokens
 * can be used interchangeably as map keys.
 */
package com.google.firebase.internal;

import com.google.android.gms.common.internal.Objects;

/**
 * Equality and hash depend only on the token. Two null tokens are equal.
 */
public class InternalTokenResult {

    private String token;

    public InternalTokenResult(String token) {
        this.token = token;
    }

    @Override
    public int hashCode() {
        // Hashing a one-element array keeps the hash consistent with equals, including when the
        // token is null.
        return Objects.hashCode(new Object[]{this.token});
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also accepts subclasses, so a subclass instance with the same token compares
        // equal.
        if (obj instanceof InternalTokenResult) {
            return Objects.equal(this.token, ((InternalTokenResult) obj).token);
        }
        return false;
    }

    @Override
    public String toString() {
        // Output names the field and shows its value, including "null" when there is no token.
        return Objects.toStringHelper(this).add("token", this.token).toString();
    }
}
