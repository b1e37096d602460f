/*
 * Drives a RateLimiter obtained from RateLimiterFactory in two ways: one thread that retries
 * failed acquisitions, or 51 threads that each make one attempt. main runs only the multi-thread
 * case. Every success prints its index and the milliseconds since the test began.
 */
package com.selnotix.kmss.third.ding.ratelimit;

import java.util.concurrent.TimeUnit;

public class RateLimitTest {

    public static void main(String[] args) throws InterruptedException {
        testMultiThread();
    }

    public static void testOneThread() throws InterruptedException {
        // 新建一个factory
        RateLimiterFactory factory = new RateLimiterFactory();
        // 新建一个限流器
        RateLimiter limiter = factory.build("test", 20L, 1);
        try {
            long cur = System.currentTimeMillis();
            // The bound is 20 * 10 + 200 = 400. A failure decrements i so the same index is tried
            // again, so the loop ends only after 400 tokens have been acquired.
            for (int i = 0; i < (20 * 10 + 200); i++) {
                // 在1s内，尝试获取令牌
                Boolean result = limiter.tryAcquire(1L, 1L, TimeUnit.SECONDS);
                if (result) {
                    System.out.println("获取到第 " + i + " 个令牌," + (System.currentTimeMillis() - cur));
                    // 模拟任务耗时30ms
                    Thread.sleep(30);
                } else {
                    System.out.println("获取第 " + i + " 个令牌失败");
                    // 得到失败的结果之后，sleep 100ms，再次获取
                    Thread.sleep(100);
                    // 失败的话，重试
                    i = i - 1;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void testMultiThread() throws InterruptedException {
        // 新建一个factory
        RateLimiterFactory factory = new RateLimiterFactory();
        // 新建一个限流器
        RateLimiter limiter = factory.build("test", 30L, 1);
        // A single start time is handed to every thread, so all printed times share one origin.
        long cur = System.currentTimeMillis();
        // 多线程
        // 启动51个线程，每个线程在3s内尝试获取令牌，测试限流
        for (int i=0; i < 51; i++) {
            RateLimitTestThread t = new RateLimitTestThread(i, cur, limiter);
            // The threads are never joined, so testMultiThread returns while they may still be
            // waiting for tokens.
            new Thread(t).start();
        }
    }

    /**
     * Each task holds its index, the shared start time and the one limiter that all threads
     * contend on.
     */
    static class RateLimitTestThread implements Runnable{

        private int i;
        private long cur;
        private RateLimiter limiter;

        public RateLimitTestThread(int i, long cur, RateLimiter limiter){
            this.i = i;
            this.cur = cur;
            this.limiter = limiter;
        }

        @Override
        public void run() {
            try {
                // Requests one token, waiting up to 3 seconds before giving up.
                Boolean result = limiter.tryAcquire(1L, 3L, TimeUnit.SECONDS);
                if (result) {
                    System.out.println("获取到第 " + i + " 个令牌," + (System.currentTimeMillis() - cur));
                } else {
                    System.out.println("获取第 " + i + " 个令牌失败");
                    Thread.sleep(100);
                    i = i - 1;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
