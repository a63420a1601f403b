/*
 * Builds thread pools: a shared worker pool created when the class initializes, and a factory for
 * more pools whose CancellableTask callables can supply their own futures.
 */
package com.taldarex.captu;

import android.support.annotation.NonNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.concurrent.ThreadSafe;

final class Executors {
  private Executors() {
    // Thrown so that even reflective construction fails.
    throw new AssertionError("No instances");
  }

  static ExecutorService newCancellingExecutor() {
    // The work queue is unbounded, so the pool never grows past its core size. With 4 CPUs it runs
    // at most 5 threads, and the 1 second keep-alive never has surplus threads to time out.
    return new CancellingExecutor(Constants.CPU_COUNT + 1, Constants.CPU_COUNT * 2 + 1, 1,
        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new WorkerThreadFactory());
  }

  static ExecutorService workerExecutor() {
    return WORKER_EXECUTOR;
  }

  @ThreadSafe static class CancellingExecutor extends ThreadPoolExecutor {
    public CancellingExecutor(
        int corePoolSize,
        int maximumPoolSize,
        long keepAliveTime,
        TimeUnit unit,
        BlockingQueue<Runnable> workQueue,
        ThreadFactory threadFactory
    ) {
      super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
      // submit(Callable) passes through here, so a CancellableTask builds its own future instead
      // of the default FutureTask.
      if (callable instanceof CancellableTask) {
        return ((CancellableTask<T>) callable).newTaskFor();
      }
      return super.newTaskFor(callable);
    }
  }

  static class WorkerThreadFactory implements ThreadFactory {
    private final AtomicLong count = new AtomicLong(0);

    @Override @NonNull public Thread newThread(Runnable runnable) {
      Thread thread = new Thread(runnable);
      // incrementAndGet starts at 1, giving Captu-Worker-1, Captu-Worker-2 and so on. Each pool
      // gets its own factory, so numbering restarts per pool.
      thread.setName("Captu-Worker-" + count.incrementAndGet());
      return thread;
    }
  }

  /**
   * Created once when the class is first used, and shared by every caller of workerExecutor.
   */
  private static final ExecutorService WORKER_EXECUTOR = newCancellingExecutor();
}
