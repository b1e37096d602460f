/*
 * Admin transfer task that seeds the app-config entry holding the last update time of the
 * read-count job. run delegates to initLastUpdateReadCountTime and turns any exception into a
 * logged error result, or a normal return into OK. The row is inserted only when none exists for
 * the key and field, so re-running the task leaves an existing time untouched.
 */
package com.selnotix.kmss.sys.readlog.service.spring;

import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.appconfig.model.SysAppConfig;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InitLastUpdateReadCountTimeTransfer implements ISysAdminTransferTask{
	protected final Log logger = LogFactory.getLog(getClass());

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		try {
			initLastUpdateReadCountTime();
		} catch (Exception e) {
			logger.error("初始化阅读统计任务最后更新时间数据迁移异常", e);
            return new SysAdminTransferResult(ISysAdminTransferConstant.TASK_RESULT_ERROR,
                    "初始化阅读统计任务最后更新时间数据迁移异常");
		}
		return SysAdminTransferResult.OK;
	}
	
	public void initLastUpdateReadCountTime() throws Exception {
		
		String fdKey = "com.selnotix.kmss.sys.readlog.service.sysReadLogService";
		String fdField = "lastUpdateReadCountTime";
		
		ISysAppConfigService sysAppConfigService = (ISysAppConfigService) SpringBeanUtil.getBean("sysAppConfigService");
		
		// Looks up the config by key and field; an empty or null result means the entry has not
		// been seeded yet.
		List sysAppConfigList = sysAppConfigService.findList("fdKey='"+fdKey+"' and fdField='"+fdField+"'", null);
		if(ArrayUtil.isEmpty(sysAppConfigList)){
			SysAppConfig sysAppConfig = new SysAppConfig();
			// A fixed id, so every installation seeds the same row id.
			sysAppConfig.setFdId("144b925530a60a3c23976394697a2240");
			sysAppConfig.setFdKey(fdKey);
			sysAppConfig.setFdField(fdField);
			// Stores the current moment as text in yyyy-MM-dd HH:mm:ss form.
			sysAppConfig.setFdValue(DateUtil.convertDateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			
			sysAppConfigService.add(sysAppConfig);
		}		
		
	}
}
