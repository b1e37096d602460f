/*
 * Exposes the follow thread pool's sizes and counters as read-only JMX attributes through Spring's
 * annotations. Every getter asks the ThreadPoolManager singleton for its executor, which is only
 * handed out after the manager reports it has started. Until then the numeric attributes read -1
 * and the statistics text is empty.
 */
package com.selnotix.kmss.sys.follow.util;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "bean:name=Follow2ThreadPoolInfo", description = "订阅机制线程池")
public class ThreadPoolMBean {
  @ManagedAttribute(description = "核心线程数")
  public int getCorePoolSize() {
    int ret = -1;
    ThreadPoolExecutor threadPoolExecutor = getThreadPoolExecutor();
    if (threadPoolExecutor != null) {
      ret = threadPoolExecutor.getCorePoolSize();
    }
    return ret;
  }

  @ManagedAttribute(description = "允许的最大线程数")
  public int getMaximumPoolSize() {
    int ret = -1;
    ThreadPoolExecutor threadPoolExecutor = getThreadPoolExecutor();
    if (threadPoolExecutor != null) {
      ret = threadPoolExecutor.getMaximumPoolSize();
    }
    return ret;
  }

  @ManagedAttribute(description = "曾经同时位于池中的最大线程数")
  public int getLargestPoolSize() {
    int ret = -1;
    ThreadPoolExecutor threadPoolExecutor = getThreadPoolExecutor();
    if (threadPoolExecutor != null) {
      ret = threadPoolExecutor.getLargestPoolSize();
    }
    return ret;
  }

  @ManagedAttribute(description = "等待任务数")
  public int getQueueSize() {
    int ret = -1;
    ThreadPoolExecutor threadPoolExecutor = getThreadPoolExecutor();
    if (threadPoolExecutor != null) {
      // Counts tasks still waiting in the queue, not the ones already running.
      ret = threadPoolExecutor.getQueue().size();
    }
    return ret;
  }

  @ManagedAttribute(description = "当前运行的线程数")
  public int getActiveCount() {
    int ret = -1;
    ThreadPoolExecutor threadPoolExecutor = getThreadPoolExecutor();
    if (threadPoolExecutor != null) {
      // ThreadPoolExecutor reports this count as an approximation, so it can differ slightly from
      // the true number of busy threads.
      ret = threadPoolExecutor.getActiveCount();
    }
    return ret;
  }

  @ManagedAttribute(description = "已完成执行的任务总数")
  public long getCompletedTaskCount() {
    long ret = -1;
    ThreadPoolExecutor threadPoolExecutor = getThreadPoolExecutor();
    if (threadPoolExecutor != null) {
      ret = threadPoolExecutor.getCompletedTaskCount();
    }
    return ret;
  }

  @ManagedAttribute(description = "线程池是否已经启动")
  public boolean isStarted() {
    // Reads the started flag directly, so unlike the other attributes it gives a real answer
    // before the pool starts.
    ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();
    return threadPoolManager.isStarted();
  }

  @ManagedAttribute(description = "线程池统计信息")
  public String getThreadPoolStatics() {
    // Builds a JSON-like object by hand. Each value is read separately, so on a busy pool the
    // numbers are not one consistent snapshot.
    StringBuilder sb = new StringBuilder();
    ThreadPoolExecutor tpe = getThreadPoolExecutor();
    if (tpe != null) {
      sb.append("{\"corePoolSize\":").append(tpe.getCorePoolSize())
              .append(", \"maximumPoolSize\":").append(tpe.getMaximumPoolSize())
              .append(", \"largestPoolSize\":").append(tpe.getLargestPoolSize())
              .append(", \"queueSize\":").append(tpe.getQueue().size())
              .append(", \"activeCount\":").append(tpe.getActiveCount())
              .append(", \"completedTaskCount\":")
              .append(tpe.getCompletedTaskCount()).append("}");
    }
    return sb.toString();
  }

  private ThreadPoolExecutor getThreadPoolExecutor() {
    ThreadPoolExecutor ret = null;
    ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();
    // A null return here is what makes the other getters fall back to -1 or an empty string.
    if (threadPoolManager.isStarted()) {
      ret = threadPoolManager.getThreadPoolExecutor();
    }
    return ret;
  }
}
