/*
 * Builds a model at most once per instance and gives every caller the same Future. The first
 * build() wraps the task in a CancellableListenableTask that reports back to this object as its
 * TaskListener, runs it on the executor, and caches that future; later calls return the cached
 * future whatever state it is in. Success, failure and cancellation are forwarded to the callback
 * set through setBuildCallback, which is held only weakly.
 */
package com.taldarex.captu;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.atomic.AtomicReference;

import net.sf.qualitycheck.Check;

class CachingModelBuilder<M extends Model> implements ModelBuilder<M>, TaskListener<M> {
  private final AtomicReference<RunnableFuture<M>> futureRef = new AtomicReference<>();
  @NonNull
  private final CancellableTask<M> task;
  @NonNull
  private final Executor executor;
  /**
   * If nothing else keeps the callback reachable it can be collected, and outcomes are then
   * dropped. Set it before build(), because the outcome goes only to the callback held when the
   * task finishes.
   */
  private WeakReference<BuildCallback<M>> callbackRef;

  CachingModelBuilder(@NonNull CancellableTask<M> task, @NonNull ExecutorService executor) {
    Check.notNull(task, "task");
    Check.notNull(executor, "executor");
    this.task = task;
    this.executor = executor;
  }

  @NonNull
  @Override
  public ModelBuilder<M> setBuildCallback(BuildCallback<M> callback) {
    callbackRef = new WeakReference<>(callback);
    return this;
  }

  @Override
  public Future<M> build() {
    return runTask(task);
  }

  private Future<M> runTask(CancellableTask<M> task) {
    RunnableFuture<M> future = futureRef.get();
    if (future == null) {
      // Double-checked locking: the lock lets only one thread create and start the task, and the
      // second read picks up a future another thread published meanwhile.
      synchronized (futureRef) {
        future = futureRef.get();
        if (future == null) {
          CancellableListenableTask<M> taskWithListener = new CancellableListenableTask<>(task);
          taskWithListener.setListener(this);
          future = taskWithListener.newTaskFor();
          executor.execute(future);
          futureRef.set(future);
        }
      }
    }

    return future;
  }

  @Override
  public void onSuccess(M model) {
    BuildCallback<M> callback = getCallback();
    if (callback != null) {
      callback.onSuccess(model);
    }
  }

  @Override
  public void onFailure(Throwable e) {
    BuildCallback<M> callback = getCallback();
    if (callback != null) {
      // Failures and cancellations reach the callback as a BuildException built from the original
      // throwable.
      callback.onFailure(new BuildException(e));
    }
  }

  @Override
  public void onCancel(Throwable e) {
    BuildCallback<M> callback = getCallback();
    if (callback != null) {
      callback.onCancel(new BuildException(e));
    }
  }

  @Nullable
  private BuildCallback<M> getCallback() {
    return callbackRef != null ? callbackRef.get() : null;
  }
}
