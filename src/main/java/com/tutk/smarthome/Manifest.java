/*
 * Holds the custom permission name used for C2D messages.
 */
package com.tutk.smarthome;

public final class Manifest{
    public static final class permission{
        public static final String C2D_MESSAGE = "com.mitac.smarthome.permission.C2D_MESSAGE";
    }
}
