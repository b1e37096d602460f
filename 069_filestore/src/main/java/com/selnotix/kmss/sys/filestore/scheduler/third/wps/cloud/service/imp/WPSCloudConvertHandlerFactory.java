package com.selnotix.kmss.sys.filestore.scheduler.third.wps.cloud.service.imp;

import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;
import com.selnotix.kmss.sys.filestore.scheduler.third.wps.cloud.domain.WPSCloudConvertHandlerResult;
import com.selnotix.kmss.sys.filestore.scheduler.third.wps.cloud.service.WPSCloudConvertHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the chain of WPS cloud conversion steps (bean "wpsCloudConvertHandlerFactory"; the steps
 * are set in the order they run). The chain runs each step while the previous one asks to go on
 * and succeeds only when every step that ran did.
 */
public class WPSCloudConvertHandlerFactory {

	private List<WPSCloudConvertHandler> handlers = new ArrayList<WPSCloudConvertHandler>();

	public void setHandlers(List<WPSCloudConvertHandler> handlers) {
		this.handlers = handlers;
	}

	public WPSCloudConvertHandler getHandlerChain() {
		final List<WPSCloudConvertHandler> steps = new ArrayList<WPSCloudConvertHandler>(handlers);
		return new WPSCloudConvertHandler() {
			@Override
			public Boolean execute(SysFileConvertQueue queue, WPSCloudConvertHandlerResult result) throws Exception {
				if (steps.isEmpty()) {
					return Boolean.FALSE;
				}
				for (WPSCloudConvertHandler step : steps) {
					if (!Boolean.TRUE.equals(step.execute(queue, result))) {
						return Boolean.FALSE;
					}
					if (!result.isGoOn()) {
						break;
					}
				}
				return result.isSuccess();
			}
		};
	}
}
