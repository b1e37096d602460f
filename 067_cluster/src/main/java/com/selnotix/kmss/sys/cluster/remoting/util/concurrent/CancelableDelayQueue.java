package com.selnotix.kmss.sys.cluster.remoting.util.concurrent;

/**
 * 可删除可通知的延迟队列
 * 
 *
 * @param <E> 队列泛型
 */
public interface CancelableDelayQueue<E extends IndexableDelayed> {

	/** 加入元素 */
    boolean offer(E e);

	/** 取出元素，没有则阻塞 */
	E take() throws InterruptedException;

	/** 获取大小 */
    int size();

	/** 清空回收 */
	void clear();

	/** 队列是否为空 */
	boolean isEmpty();

	/** 获取剩余容量 */
	int roughRemaining();

	/** 根据元素删除 */
	boolean remove(E e);

	/** 队列值有更新 */
	void wakeup();

	/** 获取容量 */
	int capacity();

	/** 获取原始数据 */
    Object[] toArray();

}
