/*
 * Declares one int constant, _all, with the value zero.
 */
package com.ea.gp.nbalivecompanion;

public class BR {
    public static final int _all = 0;
}
