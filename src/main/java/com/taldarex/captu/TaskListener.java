/*
 * Callbacks for a task's result, failure or cancellation, each failure carrying a throwable.
 */
package com.taldarex.captu;

interface TaskListener<T> {
    void onSuccess(T value);
    void onFailure(Throwable t);
    void onCancel(Throwable t);
}
