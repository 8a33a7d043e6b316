/*
 * Executor that starts coreSize worker threads in its constructor. It adds more workers, up to
 * maxSize, when it has none or the queue backlog reaches queueThreshold. The caller's queue, the
 * threads array and threadCount are all guarded by the queue's monitor. execute enqueues a task
 * and wakes one worker, and workers poll in a loop. A worker above coreSize exits when it finds
 * the queue empty. shutdown clears the queue and wakes every waiter so the loops end.
 */
package com.mobile.businesshall.common.thread;

import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * running pool
 *
 * Descripton：实现根据具体的线程数动态开启和销毁线程的线程池
 */
public class DynamicThreadPool implements Executor {
  private static String tag = "DynamicThreadPool";
  private final Queue<Runnable> taskQueue;
  private final int coreSize;// 常驻线程的大小
  private final int maxSize; // 最大线程大小
  private final int priority; // 线程优先级

  private final int queueThreshold; // 任务队列中的数量不小于该值，线程的大小自动+1

  private int poolId = 0; // 线程池的编号
  /**
   * Static counter read and incremented in each constructor to number pools in worker names.
   */
  private static int poolCount = 0;

  /**
   * Slots 0 to threadCount-1 of threads hold workers. After construction it changes only under the
   * taskQueue lock.
   */
  private int threadCount;
  private final Thread[] threads;
  private volatile boolean running = true; // 线程池是否在运行

  public DynamicThreadPool(Queue<Runnable> workQueue) {
    this(workQueue, 0, 2);
  }

  public DynamicThreadPool(Queue<Runnable> workQueue, int coreSize, int maxSize) {
    this(workQueue, coreSize, maxSize, 50);
  }

  public DynamicThreadPool(Queue<Runnable> workQueue, int coreSize, int maxSize, int queueThreashold) {
    this(workQueue, coreSize, maxSize, queueThreashold, 3);
  }

  public DynamicThreadPool(Queue<Runnable> workQueue, int coreSize,
                           int maxSize, int queueThreashold, int priority) {
    this.taskQueue = workQueue;
    this.coreSize = coreSize;
    this.maxSize = maxSize;
    this.queueThreshold = queueThreashold;
    this.priority = priority;
    this.poolId = poolCount++;

    // coreSize must not exceed maxSize, or the start loop indexes past the array.
    threads = new Thread[maxSize];
    for (int i = 0; i < coreSize; i++) {
      threads[i] = new Worker(poolId, i, this.priority);
      threads[i].start();
    }

    threadCount = coreSize;
  }

  // 获取线程池中存活线程的数量
  public int getAliveThreadCount() {
    // Counts started threads that have not yet ended, so it can differ from threadCount while a
    // retiring worker is still finishing.
    int count = 0;
    for (int idx = 0; idx < threads.length; idx++) {
      if (threads[idx] != null && threads[idx].isAlive()) {
        count++;
      }
    }

    return count;
  }

  public void shutdown() {
    this.running = false;
    synchronized (taskQueue) {
      taskQueue.clear();
      taskQueue.notifyAll();
    }
  }

  @Override
  public void execute(Runnable command) {
    if (command == null) {
      return;
    }

    synchronized (taskQueue) {
      // With the defaults (0, 2, 50), the first execute starts worker 0. A second worker starts
      // only once 50 tasks are waiting, and never more than 2 exist.
      if ((threadCount == 0 || taskQueue.size() >= queueThreshold) && threadCount < maxSize) {
        threads[threadCount] = new Worker(poolId, threadCount, priority);
        threads[threadCount].start();
        // -- 增加线程数据量
        threadCount++;
      }
      taskQueue.add(command);
      taskQueue.notify();
    }
  }

  private class Worker extends Thread {
    private final int workerIndex;
    private final int poolId;
    private final int priority;

    public Worker(int poolId, int workerIndex, int priority) {
      // Produces names such as "worker-0-3-1" for pool 0, priority 3, index 1.
      super("worker-" + poolId + "-" + priority + "-" + workerIndex);
      this.workerIndex = workerIndex;
      this.poolId = poolId;
      this.priority = priority;
    }

    @Override
    public void run() {
      try {
        // An out-of-range priority makes setPriority throw, which is caught so the worker still
        // runs.
        Thread.currentThread().setPriority(priority);
      } catch (Throwable t) {
        // 设置优先级失败时忽略
      }

      while (running) {
        Runnable run = null;
        synchronized (taskQueue) {
          if (!taskQueue.isEmpty()) {
            run = taskQueue.poll();
          } else {
            // A surplus worker retires by moving the last worker into its own slot, which keeps
            // the slots packed for execute's indexing. With coreSize 0, every worker leaves once
            // idle, and the next execute restarts one because threadCount is 0.
            if (threadCount > coreSize) {
              int slot = 0;
              while (threads[slot] != this) {
                slot++;
              }
              threads[slot] = threads[threadCount - 1];
              threads[threadCount - 1] = null;
              threadCount--;
              // Passes a wakeup to another waiting worker, which then rechecks the queue.
              taskQueue.notify();
              break;
            }
            try {
              // Woken by execute or shutdown. An interrupt is swallowed and the loop rechecks
              // running.
              taskQueue.wait();
            } catch (InterruptedException e) {
            }
          }
        }

        if (run != null) {
          // Runs outside the lock so other workers and execute are not blocked. A runtime exception
          // from the task is ignored so this worker keeps serving the queue.
          try {
            run.run();
          } catch (RuntimeException e) {
            // 任务异常时忽略，线程继续运行
          }
        }
      }
    }
  }
}
