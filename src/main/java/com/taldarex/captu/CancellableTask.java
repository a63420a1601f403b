/*
 * A Callable that can be told to cancel and creates its own RunnableFuture.
 */
package com.taldarex.captu;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;

interface CancellableTask<T> extends Callable<T> {

  public void cancel();

  public RunnableFuture<T> newTaskFor();

}
