/*
 * Decorates a CancellableTask with a TaskListener. call and cancel go straight to the wrapped
 * task, and newTaskFor builds a FutureTask over this object. Cancelling that future cancels the
 * wrapped task first, then the FutureTask itself. When the future finishes, its result, failure or
 * cancellation is passed to the listener if one is set.
 */
package com.taldarex.captu;

import android.support.annotation.Nullable;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

/**
 * Cancellable and listenable task.
 */
class CancellableListenableTask<T> implements CancellableTask<T>, ListenableTask<T> {

  private final CancellableTask<T> wrappedTask;
  @Nullable
  private TaskListener<T> listener;

  public CancellableListenableTask(CancellableTask<T> wrappedTask) {
    this.wrappedTask = wrappedTask;
  }

  @Override
  public T call() throws Exception {
    return wrappedTask.call();
  }

  @Override
  public void cancel() {
    wrappedTask.cancel();
  }

  @Override
  public synchronized void setListener(@Nullable TaskListener<T> listener) {
    this.listener = listener;
  }

  @Override
  public RunnableFuture<T> newTaskFor() {
    return new FutureTask<T>(this) {
      @Override
      public boolean cancel(boolean interruptIfRunning) {
        // Any throwable from the wrapped cancel is swallowed, so the future is still cancelled and
        // FutureTask's answer is returned either way.
        try {
          // Cancel is attempted first, before super.cancel(interruptIfRunning);
          CancellableListenableTask.this.cancel();
        } catch (Throwable e) {
          return super.cancel(interruptIfRunning);
        }
        return super.cancel(interruptIfRunning);
      }

      @Override
      protected void done() {
        try {
          // done() runs only once the future has completed, so get() does not block. It returns
          // the result, throws ExecutionException for a task failure, or throws
          // CancellationException after cancel.
          T result = get();
          if (listener != null) {
            listener.onSuccess(result);
          }
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
          if (listener != null) {
            listener.onFailure(e);
          }
        } catch (CancellationException e) {
          if (listener != null) {
            listener.onCancel(e);
          }
        }
      }
    };
  }
}
