/*
 * Builds offline packages for several apps at once. The semicolon-separated id string is split,
 * and each id gets its own context and a runner whose pipeline is filled with a fixed handler
 * sequence. All runners are then submitted together to a shared pool. The calling thread waits
 * until every runner has finished before returning, and a runner failure surfaces from future.get.
 * All contexts share the same request and response objects.
 */
package com.selnotix.kmss.sys.mobile.offline.service.spring;

import com.selnotix.kmss.sys.mobile.offline.handler.IPackageHandlePipeline;
import com.selnotix.kmss.sys.mobile.offline.handler.PackageHandlerContext;
import com.selnotix.kmss.sys.mobile.offline.handler.PackageHandlerInitializer;
import com.selnotix.kmss.sys.mobile.offline.handler.impl.CommonPackageHandler;
import com.selnotix.kmss.sys.mobile.offline.handler.impl.CustomPackageHandler;
import com.selnotix.kmss.sys.mobile.offline.handler.impl.DependentPackageHandler;
import com.selnotix.kmss.sys.mobile.offline.handler.impl.ModulePackageHandler;
import com.selnotix.kmss.sys.mobile.offline.handler.impl.NotifyPackageHandler;
import com.selnotix.kmss.sys.mobile.offline.handler.impl.ZipPackageHandler;
import com.selnotix.kmss.sys.mobile.offline.service.ISysMobilePackageService;
import com.selnotix.kmss.sys.mobile.offline.wrapper.WrapperRequest;
import com.selnotix.kmss.sys.mobile.offline.wrapper.WrapperResponse;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 离线包相关服务类
 * 
 */
public class SysMobilePackageServiceImp implements ISysMobilePackageService {
	/**
	 * Shared by every instance and call; idle threads are discarded after 60 seconds and submitted
	 * runners wait in an unbounded queue.
	 */
	private static final ExecutorService executor = new ThreadPoolExecutor(0,
			10, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue());

	/**
	 * Synchronized, so one batch runs at a time per instance. invokeAll blocks until every runner
	 * is done. The first runner exception is rethrown to the caller, wrapped in an ExecutionException.
	 */
	@Override
	public synchronized void packageModule(String appIds, WrapperRequest request,
			WrapperResponse response) throws Exception {
		// For example "appA;appB" yields two runners; split drops trailing empty pieces, but an
		// empty middle piece, as in "a;;b", becomes an empty id.
		String[] appIdArr = appIds.split(";");
		List<SysMobilePackageRunner> packRunners = new ArrayList<SysMobilePackageRunner>();
		if (appIdArr.length > 0) {
			for (String appId : appIdArr) {
				// 上下文
				PackageHandlerContext context = initPackageHandlerContext(appId,
						request, response);
				SysMobilePackageRunner packRunner = new SysMobilePackageRunner(
						context);
				// This order is the pipeline order after the directory handler the runner adds
				// itself: common, module, dependent, custom, zip, then notify.
				packRunner.initHandlers(new PackageHandlerInitializer() {
					@Override
					protected void initHandlers(SysMobilePackageRunner runner)
							throws Exception {
						IPackageHandlePipeline pipeline = runner.getPipeline();
						pipeline.add(
								new CommonPackageHandler());
						pipeline.add(
								new ModulePackageHandler());
						pipeline.add(
								new DependentPackageHandler());
						pipeline.add(new CustomPackageHandler());
						pipeline.add(new ZipPackageHandler());
						pipeline.add(new NotifyPackageHandler());
					}
				});
				packRunners.add(packRunner);
			}
			// Futures come back in list order and are checked in that order, so when several apps
			// fail, the earliest in the id string is the one reported.
			for (Future<?> future : executor.invokeAll(packRunners)) {
				future.get();
			}
		}
	}

	/**
	 * 处理器上下文
	 * 
	 * @param appId
	 * @param request
	 * @param response
	 * @return
	 */
	private PackageHandlerContext initPackageHandlerContext(String appId,
			WrapperRequest request, WrapperResponse response) {
		PackageHandlerContext context = new PackageHandlerContext();
		context.setAppId(appId);
		context.setRequest(request);
		context.setResponse(response);
		// Without a logged-in user the notifyer key is left unset; otherwise it holds the user's
		// fdId.
		if (UserUtil.getUser(request) != null) {
			context.put("notifyer", UserUtil.getUser(request).getFdId());
		}
		return context;
	}
}
