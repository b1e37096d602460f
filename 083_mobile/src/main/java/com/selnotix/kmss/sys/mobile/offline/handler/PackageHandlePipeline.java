/*
 * Handler list backed by ArrayList, whose add meets the interface; remove drops the first equal
 * handler.
 */
package com.selnotix.kmss.sys.mobile.offline.handler;

import java.util.ArrayList;

public class PackageHandlePipeline extends ArrayList<IPackageHandler> implements IPackageHandlePipeline {

	@Override
	public void remove(IPackageHandler packageHandler) throws Exception {
		super.remove(packageHandler);
	}
}
