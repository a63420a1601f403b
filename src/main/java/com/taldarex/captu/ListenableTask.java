/*
 * Lets a task report its outcome to at most one TaskListener at a time.
 */
package com.taldarex.captu;

import android.support.annotation.Nullable;

/**
 * A task that reports its outcome to a single {@link TaskListener}; null removes it.
 */
interface ListenableTask<T> {
    void setListener(@Nullable TaskListener<T> listener);
}
