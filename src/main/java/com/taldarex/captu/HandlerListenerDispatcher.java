/*
 * Keeps listeners in a CopyOnWriteArraySet, which gives insertion order, ignores duplicates and
 * lets iteration run over a snapshot. Subclasses supply getDispatcher, a listener whose methods
 * use post to reach the handler's thread and there call each entry of getListeners, so events are
 * delivered on the handler's thread while add and remove work from any thread.
 */
package com.taldarex.captu;

import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.sf.qualitycheck.Check;

/**
 * A {@link ListenerDispatcher} whose subclasses deliver each event on the thread of a Handler.
 * Listeners can be added and removed from any thread; they are called in the order they were
 * added, and a listener added twice is called once.
 *
 * @param <L> listener type
 */
abstract class HandlerListenerDispatcher<L> implements ListenerDispatcher<L> {
    @NonNull
    private final Handler handler;
    /**
     * Writes copy the set, so adding and removing cost more than iterating; this suits sets that
     * change rarely.
     */
    private final Set<L> listeners = new CopyOnWriteArraySet<>();

    HandlerListenerDispatcher(@NonNull Handler handler) {
        Check.notNull(handler, "handler");
        this.handler = handler;
    }

    @Override
    public void add(@NonNull L listener) {
        Check.notNull(listener, "listener");
        listeners.add(listener);
    }

    @Override
    public void remove(@NonNull L listener) {
        Check.notNull(listener, "listener");
        listeners.remove(listener);
    }

    @NonNull
    @Override
    public L dispatch() {
        // Returns whatever getDispatcher gives, so a subclass decides whether the same instance is
        // reused.
        return getDispatcher();
    }

    /**
     * Runs the runnable on the handler's thread.
     */
    protected void post(@NonNull Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * @return the current listeners; iterating works on a snapshot, so listeners may add or remove
     *         listeners while being called
     */
    @NonNull
    protected Iterable<L> getListeners() {
        return listeners;
    }

    /**
     * @return the listener that posts each event and then calls {@link #getListeners()}
     */
    protected abstract L getDispatcher();
}
