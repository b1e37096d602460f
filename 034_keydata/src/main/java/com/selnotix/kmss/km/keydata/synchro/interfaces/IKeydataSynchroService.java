package com.selnotix.kmss.km.keydata.synchro.interfaces;

import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

/**
 * 同步主数据接口
 */
public interface IKeydataSynchroService {

	/**
	 * 同步所有相关主数据
	 *
	 * @param context
	 * @throws Exception
	 */
	public void synchroAll(SysQuartzJobContext context) throws Exception;

}
