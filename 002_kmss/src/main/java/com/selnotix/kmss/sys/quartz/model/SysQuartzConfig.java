/*
 * Application settings for the quartz module, edited through config.jsp, whose one typed value is
 * the thread pool queue size, defaulting to 20.
 */
package com.selnotix.kmss.sys.quartz.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class SysQuartzConfig extends BaseAppConfig {

	protected int threadPoolQueueSize;

	/**
	 * 构造方法，未设置并发数时默认20
	 * 
	 * @throws Exception
	 */
	public SysQuartzConfig() throws Exception {
		// The value is written back, so a missing setting is stored as "20" from the moment the
		// config is built.
		String threadPoolQueueSize= super.getValue("threadPoolQueueSize");
		if(StringUtil.isNull(threadPoolQueueSize)){
			threadPoolQueueSize="20";
		}
		super.setValue("threadPoolQueueSize", threadPoolQueueSize);
	}

	@Override
	public String getJSPUrl() {
		return "/sys/quartz/config.jsp";

	}
	
	public int getThreadPoolQueueSize() {
		String _threadPoolQueueSize = getDataMap().get("threadPoolQueueSize");
		// 未设置并发数默认20
		if (StringUtil.isNull(_threadPoolQueueSize)) {
			threadPoolQueueSize = 20;
		}
		else {
			// A non-numeric stored value makes Integer.valueOf throw NumberFormatException; each
			// call also refreshes the cached field.
			threadPoolQueueSize = Integer.valueOf(_threadPoolQueueSize);
		}
		return threadPoolQueueSize;
	}

	@Override
	public String getModelDesc() {
		return ResourceUtil
				.getString("sys-quartz:sysQuartzJob.config.params");
	}
}
