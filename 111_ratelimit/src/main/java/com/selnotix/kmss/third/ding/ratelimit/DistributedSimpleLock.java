package com.selnotix.kmss.third.ding.ratelimit;

/**
*
* 分布式加锁
*
**/
public interface DistributedSimpleLock {
    /**
     * 加锁
     * @param lockKey
     */
    boolean lock(String lockKey);

    /**
     * 解锁
     * @param lockKey
     */
    void unlock(String lockKey);
}
