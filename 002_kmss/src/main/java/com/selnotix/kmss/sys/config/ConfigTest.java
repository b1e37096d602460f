/*
 * Stress-tests the configuration singletons while they are being reloaded. test starts one
 * scheduler thread that reloads SysDataDict and SysConfigs every 2 seconds. It then launches a
 * batch of 50 worker threads every 500 ms, which read models, flow definitions, portlets and
 * modules during those reloads. Any failed check is only printed to stderr; the helpers throw
 * nothing and keep no count.
 */
package com.selnotix.kmss.sys.config;

import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysCfgModuleInfo;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class ConfigTest {
	
	/**
	 * 配置文件测试
	 * 包含SysDataDict、SysConfigs的多线程测试
	 */
	public static void test() {
		final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable run) {
				return  new Thread(run, "just test - scheduler");
			}
		});
		
		// Starts with no delay and repeats every 2000 ms on the single scheduler thread.
		scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
    		@Override
            public void run() {
    			// 每2s重新加载
    			System.out.println("reloading...");
    			SysDataDict.reload();
                SysConfigs.reload();
    		}
    	}, 0, 2*1000, TimeUnit.MILLISECONDS);
		
		// Breaks only after j passes Integer.MAX_VALUE and wraps to Integer.MIN_VALUE, which takes
		// 2^31 + 1 calls to doTest.
		int j = -1;
		while (true) {
			doTest();
			if (++j == Integer.MIN_VALUE) {
				break;
			}
			// Pauses between batches; an interrupt is printed and the loop continues.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns right after starting the workers without joining them, so batches can overlap.
	 */
	private static void doTest() {
		final int NUM = 50;
		// The barrier holds all 50 workers until every one has arrived, so their reads begin
		// together.
		final CyclicBarrier barrier = new CyclicBarrier(NUM);
		
		for (int i=0; i<NUM; i++) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// If the wait is interrupted or the barrier breaks, the exception is
						// printed and the thread still runs its checks.
						barrier.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (BrokenBarrierException e) {
						e.printStackTrace();
					}
					
					// 1、dict
					SysDataDict dict = SysDataDict.getInstance();
					for (String m : dict.getModelInfoList()) {
						ConfigTest.notNull(dict.getModel(m));
					}
					
					// 2、design
					SysConfigs config = SysConfigs.getInstance();
										
					// 3、flow
					for (SysCfgFlowDef def : config.getAllFlowDef()) {
						// Each flow definition must be found again both by its main model and by
						// its template model and key.
						ConfigTest.notNull(config.getFlowDefByMain(def.getModelName()));
						ConfigTest.notNull(config.getFlowDefByTemplate(def.getTemplateModelName(), def.getKey()));
					}
					
					// 4、portlet
					Map<?, ?> portlets = SysConfigs.getInstance().getPortlets();
					// Two reads are compared by size only. A reload between them can change the
					// map, which is reported here.
					Map<?, ?> _portlets = SysConfigs.getInstance().getPortlets();
					ConfigTest.isTrue(portlets.size() == _portlets.size(), "门户配置并发加载不相等");
					
					// 5、module配置
					List<?> modelInfo = config.getModuleInfoList();
					for(int i=0;i<modelInfo.size();i++){
						SysCfgModuleInfo sysCfgModuleInfo = (SysCfgModuleInfo)modelInfo.get(i);
						// Each module info's URL prefix must resolve to a module.
						ConfigTest.notNull(config.getModule(sysCfgModuleInfo.getUrlPrefix()));
					}

				}
			}, "just test - worker").start();
			
		}
	}
	
	/**
	 * This and the other check helpers only print a message and never stop the worker.
	 */
	private static void notNull(SysDictModel object) {
		if (object == null) {
			System.err.println("数据字典为空");
		}
	}
	
	private static void notNull(SysCfgFlowDef object) {
		if (object == null) {
			System.err.println("流程配置为空");
		}
	}
	
	private static void notNull(SysCfgModule object) {
		if (object == null) {
			System.err.println("design配置为空");
		}
	}
	
	private static void isTrue(boolean object, String error) {
		if (object == false) {
			System.err.println(error);
		}
	}

}
