/*
 * Adding, removing and dispatching are the whole contract; callers send events through the single
 * listener that dispatch returns.
 */
package com.taldarex.captu;

import android.support.annotation.NonNull;

/**
 * Keeps a set of listeners of one type and fans events out to all of them.
 *
 * @param <L> listener type
 */
interface ListenerDispatcher<L> {
    void add(@NonNull L listener);

    void remove(@NonNull L listener);

    /**
     * @return a single listener that forwards every call to the registered listeners
     */
    @NonNull
    L dispatch();
}
