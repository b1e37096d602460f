/*
 * Runs each registered action on threadCount threads for duration seconds and prints one
 * tab-separated line of statistics per action. Subclasses register actions with addAction, can
 * name background actions with setOtherAction and extra columns with setExtendItem, and then call
 * start. For each action, execute resets the shared totals and starts the measured threads plus
 * one background thread per other action. It waits on the lock's condition until every measured
 * thread has added its totals, then joins the background threads and prints.
 */
package com.selnotix.kmss.sys.cache.test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/***
 * 用于执行单机性能测试
 * 
 * 每个测试项执行完毕后输出一行统计结果
 */
public abstract class AbstractPerformanceTest {
	
	int threadCount = 10;
	int duration = 30;
	/**
	 * Nanosecond and call-count sums from all measured threads, written only under the lock as
	 * each thread stops.
	 */
	private double allTime;
	private long allCount;
	/**
	 * Volatile so that background threads, which read it without the lock, see each finish.
	 */
	private volatile int threadFinish;

	void reset() {
		allTime = 0;
		allCount = 0;
		threadFinish = 0;
	}
	public abstract class TestAction {
		void execute(PerformanceTestThread thread) {
			thread.begin();
			long count = execute();
			thread.end(count);
		}

		/**
		 * Returns how many operations one timed call counts as; an override returning 100 makes
		 * each timed call add 100 to the count.
		 */
		long execute() {
			doExecute();
			return 1;
		}

		void doExecute() {
		}

		void sleep(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException ignore) {
			}
		}
	}
	private Map<String, TestAction> actions = new LinkedHashMap<String, TestAction>();
	private List<String> otherActions = new ArrayList<String>();
	private TestAction action;

	void addAction(String name, TestAction action) {
		actions.put(name, action);
	}
	void setOtherAction(String... names) {
		if(names == null)
			otherActions = new ArrayList<String>();
		else
			otherActions = Arrays.asList(names);
	}

	private ReentrantLock lock = new ReentrantLock();
	private Condition condition = lock.newCondition();

	public class PerformanceTestThread extends Thread {
		double sumTime = 0;
		long sumCount = 0;
		long beginTime;
		public void begin() {
			beginTime = System.nanoTime();
		}
		public void end(long count) {
			sumTime += System.nanoTime() - beginTime;
			sumCount += count;
		}

		@Override
		public void run() {
			try {
				long start = System.currentTimeMillis();
				long time = duration * 1000;
				// A duration of 30 gives 30000 ms; the time is checked only before each call, so
				// the last call can run past it.
				while (System.currentTimeMillis() - start < time) {
					action.execute(this);
				}
			} finally {
				lock.lock();
				try {
					allTime += sumTime;
					allCount += sumCount;
					threadFinish++;
					condition.signalAll();
				} finally {
					lock.unlock();
				}
			}
		}

	}
	/**
	 * Load that runs beside the measured threads; its overridden run never adds to the totals, so
	 * it affects only contention.
	 */
	class OtherTestThread extends PerformanceTestThread {
		private TestAction action;
		OtherTestThread(String aName) {
			action = actions.get(aName);
		}
		@Override
		public void run() {
			// Stops once all measured threads have finished.
			while(threadCount > threadFinish)
				action.execute(this);
		}
	}

	void start(String... names) throws Exception {
		printHeader();
		execute(names);
	}

	void execute(String... names) throws Exception {
		if(names == null || names.length == 0)
			names = actions.keySet().toArray(new String[0]);
		for (String name : names) {
			reset();
			// Set before the threads start, so each measured thread sees the current action.
			action = actions.get(name);
			for (int i = 0; i < threadCount; i++) {
				new PerformanceTestThread().start();
			}
			List<OtherTestThread> others = new ArrayList<OtherTestThread>();
			for (String aName : otherActions) {
				OtherTestThread other = new OtherTestThread(aName);
				others.add(other);
				other.start();
			}
			// Loops because await can return before all threads are done.
			while(true) {
				lock.lock();
				try {
					if(threadCount == threadFinish)
						break;
					condition.await();
				} finally {
					lock.unlock();
				}
			}
			for (OtherTestThread other : others) {
				other.join();
			}
			// Example: 10 threads, allCount 3,000,000 and allTime 3e11 ns give qps 100,000 and
			// nanoTime 100,000 ns; rate is 3e11/10/30/1e9 = 1.0, printed as 100.0%, the share of
			// wall time spent inside actions.
			long qps = Math
					.round(allCount * threadCount * 1000000000.0 / allTime);
			long nanoTime = Math.round(allTime / allCount);
			double rate = Math.round(allTime / threadCount / duration / 1000000000 * 10000) / 100.0;
			printTb(name,qps,nanoTime,rate+"%",threadCount);
			printTb(extendItems.values().toArray(new Object[0]));
			System.out.println();
		}
	}

	private Map<String,Object> extendItems = new LinkedHashMap<String, Object>();
	void printHeader() {
			printTb("name","qps","nanoTime","rate","threads");
			printTb(extendItems.keySet().toArray(new Object[0]));
			System.out.println();
	}
	/**
	 * A second tab is added for strings under 8 characters so that short and long values line up
	 * in columns.
	 */
	void printTb(Object... infos) {
		for(Object info:infos) {
			String s = String.valueOf(info);
			System.out.print(s);
			System.out.print('\t');
			if(s.length() < 8)
				System.out.print('\t');
		}
	}
	void setExtendItem(String key,Object value) {
		extendItems.put(key, value);
	}
}
