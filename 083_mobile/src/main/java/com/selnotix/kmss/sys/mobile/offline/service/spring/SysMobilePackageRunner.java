/*
 * Runs one app's offline packaging as a Callable: a pipeline of handlers is filled, then each
 * handler is applied in turn to one shared context, and the app id is returned. Construct it, call
 * initHandlers, then submit it; call only iterates the handlers added by then.
 */
package com.selnotix.kmss.sys.mobile.offline.service.spring;

import com.selnotix.kmss.sys.mobile.offline.PackageConstant;
import com.selnotix.kmss.sys.mobile.offline.handler.IPackageHandlePipeline;
import com.selnotix.kmss.sys.mobile.offline.handler.IPackageHandler;
import com.selnotix.kmss.sys.mobile.offline.handler.PackageHandlePipeline;
import com.selnotix.kmss.sys.mobile.offline.handler.PackageHandlerContext;
import com.selnotix.kmss.sys.mobile.offline.handler.PackageHandlerInitializer;
import com.selnotix.kmss.sys.mobile.offline.handler.impl.DirPackageHandler;

import java.util.concurrent.Callable;

/**
 * 多模块打包线程
 * 
 */
public class SysMobilePackageRunner
		implements PackageConstant, Callable<String> {

	private IPackageHandlePipeline pipeline = null;
	private PackageHandlerContext packageHandlerContext = null;

	public SysMobilePackageRunner(PackageHandlerContext ctx) {
		pipeline = new PackageHandlePipeline();
		packageHandlerContext = ctx;
		// The context keeps a reference back to this runner from construction onward.
		ctx.setRunner(this);
	}

	public SysMobilePackageRunner initHandlers(PackageHandlerInitializer ie)
			throws Exception {
		// Added before the initializer runs, so it precedes any handler the initializer adds.
		pipeline.add(new DirPackageHandler());
		ie.packageRun(packageHandlerContext);
		return this;
	}

	@Override
	public String call() throws Exception {
		try {
			for (IPackageHandler rst : pipeline) {
				rst.handle(packageHandlerContext);
			}
		} catch (Exception e) {
			// One handler failing stops the remaining handlers; the trace is printed and the cause
			// is rethrown wrapped, reaching the caller through the Future.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return packageHandlerContext.getAppId();
	}

	public IPackageHandlePipeline getPipeline() {
		return pipeline;
	}
}
