/*
 * Runs compression tasks on a shared thread pool and announces completion as Spring events.
 * synchCompressAll runs every configured task and waits for them. compress submits the named tasks
 * without waiting and records their futures, which isDone and getDoneInfo then inspect. Both entry
 * points hold the class lock, so submissions from the two never interleave.
 */
package com.selnotix.kmss.sys.mobile.compressor;

import com.selnotix.kmss.sys.mobile.compressor.config.CompressConfigPlugin;
import com.selnotix.kmss.sys.mobile.compressor.config.CompressTaskInfo;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.context.ApplicationContext;

public class CompressService {
	
	/**
	 * Threads end after 60 idle seconds, and the queue is unbounded, so submissions are never
	 * rejected.
	 */
	private static final ExecutorService executor = new ThreadPoolExecutor(0, 10, 60L,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	
	private static final List<Future<String>> futures = new CopyOnWriteArrayList<Future<String>>();

	public synchronized static void synchCompressAll() throws InterruptedException{
		List<CompressTaskInfo> infos = CompressConfigPlugin.getTaskInfos();
		List<CompressRunner> tasks = new ArrayList<CompressRunner>(infos.size());
		
		for(CompressTaskInfo info : infos){
			CompressRunner task = new CompressRunner(info.getName());
			tasks.add(task);
		}
		
		// invokeAll blocks until every task ends; failures stay inside the returned futures and do
		// not stop the ALL event.
		executor.invokeAll(tasks);
		
		ApplicationContext spring = SpringBeanUtil.getApplicationContext();
		spring.publishEvent(new CompressEvent(new CompressEventSource(CompressEvent.CompressType.ALL)));
	}
	
	public synchronized static void compress(String[] names) {
		List<CompressRunner> tasks = new ArrayList<CompressRunner>(names.length);
		
		for(String name : names) {
			CompressRunner task = new CompressRunner(name);
			tasks.add(task);
		}
		
		try {
			List<Future<String>> fs = new ArrayList<Future<String>>();
			for (CompressRunner task : tasks) {
				fs.add(executor.submit(task));
			}

			futures.addAll(fs);
			// Keeps only this call's futures, so status reflects the latest partial run.
			futures.retainAll(fs);

			ApplicationContext spring = SpringBeanUtil.getApplicationContext();
			// Published right after submission, before the tasks have necessarily finished.
			spring.publishEvent(new CompressEvent(new CompressEventSource(CompressEvent.CompressType.PART, names)));
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public static boolean isDone() {
		for (Future<String> future : futures) {
			if(!future.isDone() && !future.isCancelled()) {
				return false;
			}
		}
		return true;
	}

	public static List<String> getDoneInfo() {
		List<String> info = new ArrayList<String>();
		for (Future<String> future : futures) {
			// A task that failed throws from get, so one failure aborts the whole report.
			if (future.isDone()) {
				try {
					info.add(future.get());
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				} catch (ExecutionException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return info;
	}
}
