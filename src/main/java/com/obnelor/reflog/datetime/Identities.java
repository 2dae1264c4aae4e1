package com.obnelor.reflog.datetime;

/**
 * Holds a generic identity function for places that need a pass-through mapping.
 */
public final class Identities {

    /**
     * Returns the given value unchanged.
     */
    public static final <T> T identity(T value) {
        return value;
    }

}
