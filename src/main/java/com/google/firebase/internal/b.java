package com.google.firebase.internal;

import com.google.android.gms.common.internal.Objects;

/**
 * Equality and hash depend only on the token. Two null tokens are equal.
 */
public class b {

    private String a;

    public b(String token) {
        this.a = token;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(new Object[]{this.a});
    }

    @Override
    public boolean equals(Object obj) {
        if ((obj instanceof b)) {
            return Objects.equal(this.a, ((b) obj).a);
        }
        return false;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("token", this.a).toString();
    }
}
