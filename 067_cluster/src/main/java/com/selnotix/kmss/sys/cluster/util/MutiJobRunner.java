/*
 * Runs a batch of Runnables in parallel, each on its own new thread, and waits up to a timeout for
 * them. Jobs must be added with addJob before start. start sets count to the number of jobs, each
 * job thread decrements it under the lock when it ends, and the thread that brings it to zero
 * wakes the waiting caller.
 */
package com.selnotix.kmss.sys.cluster.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 多个任务并发执行，并且设置最大等待时间，当超过等待时间而没有执行完时，
 * 那么没有执行完的任务在后台执行，在多线程调用的情况下，MutiJobRunner的实例无需同步
 */
public class MutiJobRunner {

    private boolean started = false;

    private List<Runnable> jobs = new ArrayList<Runnable>();

    /**
     * Number of jobs still running; job threads decrement it under the lock.
     */
    private int count = 0;

    private ReentrantLock lock = new ReentrantLock();

    private Condition waitCondition = lock.newCondition();

    /**
     * 添加待执行的任务
     * 
     * @param job
     */
    public void addJob(Runnable job) {
        if (started) {
            throw new RuntimeException("the job has start, can't add job!");
        }
        jobs.add(job);
    }

    public int getJobCount() {
        return jobs.size();
    }

    /**
     * 当任务执行完时
     */
    private void onJobFinish() {
        lock.lock();
        try {
            count--;
            if (count <= 0) {
                waitCondition.signalAll();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 启动任务，当剩余的任务数量为0或超过等待时间时返回
     * 
     * @param wait 等待时间，单位毫秒
     * @return 未执行完任务的数量，0表示全部任务执行完
     */
    public int start(long wait) {
        started = true;
        count = jobs.size();
        /**
         * 任务放到新线程中执行
         */
        for (final Runnable job : jobs) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        job.run();
                    } catch (Exception e) {
                        Logger.get().error(e);
                    } finally {
                        // Runs even when the job throws, so a failing job cannot leave start
                        // waiting for the full timeout.
                        onJobFinish();
                    }
                }
            }).start();
        }
        /**
         * 监听任务执行结果，超过等待时间后，退出
         */
        lock.lock();
        try {
            // With no jobs the count is already zero, so start returns without waiting. A batch
            // that finished before the lock was taken also returns here.
            if (count == 0) {
                return 0;
            }
            try {
                // A single timed wait that ends on the last job's signal or after wait
                // milliseconds. Unfinished jobs keep running in the background.
                waitCondition.await(wait, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Logger.get().warn("执行多任务时被中断!", e);
            }
        } finally {
            lock.unlock();
        }
        // For five jobs with two still running at timeout, this returns 2.
        return count;
    }

}
