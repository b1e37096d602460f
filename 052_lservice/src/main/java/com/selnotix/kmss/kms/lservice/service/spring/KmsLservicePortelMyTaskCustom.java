/*
 * A portal selection hook that allows the learning-task list only when the learn, exam, lmap,
 * train and reminder directories all exist under the KMSS config path.
 */
package com.selnotix.kmss.kms.lservice.service.spring;

import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.sys.portal.service.ISysPortalEnabledChooseCustom;

import java.io.File;

public class KmsLservicePortelMyTaskCustom implements
		ISysPortalEnabledChooseCustom {
	// 只有用到知识学习，知识考试，自定义导航，专题培训，知识提醒才显示我的学习任务列表
	@Override
	public Boolean enableChoose(Object obj) {
		// The checks stop at the first missing directory, and the obj argument is not consulted.
		if (new File(PluginConfigLocationsUtil.getKmssConfigPath() + "/kms/learn").exists()
				&& new File(PluginConfigLocationsUtil.getKmssConfigPath() + "/kms/exam")
						.exists()
				&& new File(PluginConfigLocationsUtil.getKmssConfigPath() + "/kms/lmap")
						.exists()
				&& new File(PluginConfigLocationsUtil.getKmssConfigPath() + "/kms/train")
						.exists()
				&& new File(PluginConfigLocationsUtil.getKmssConfigPath() + "/kms/reminder")
						.exists()) {
			return true;
		}
		return false;
	}
}
