/*
 * Single-method test of whether a non-null input meets a condition.
 */
package com.taldarex.captu;

import android.support.annotation.NonNull;

/**
 * A condition that an input either meets or not.
 *
 * @param <T> input type
 */
public interface Predicate<T> {
    boolean apply(@NonNull T input);
}
