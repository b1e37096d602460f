/*
 * Turns an attachment record id into the display name of the module that owns it. getModule reads
 * fd_model_name from sys_att_main with a native SQL query on the queue service's Hibernate
 * session. It then looks that class name up in the data dictionary and resolves the model's
 * message key through ResourceUtil.
 */
package com.selnotix.kmss.sys.filestore.util;

import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertQueueService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.hibernate.SQLQuery;

public class AttModuleUtil {

	/**
	 * This is resolved once when the class loads, so the Spring bean must exist before this class
	 * is first used.
	 */
	private static ISysFileConvertQueueService sysFileConvertQueueService = (ISysFileConvertQueueService) SpringBeanUtil
			.getBean("sysFileConvertQueueService");

	public static String getModule(String attMainId) throws Exception {
		String modelName = "";
		SQLQuery query = sysFileConvertQueueService.getBaseDao().getHibernateSession()
				.createSQLQuery("select fd_model_name from sys_att_main where fd_id=:fdId");
		query.setString("fdId", attMainId);
		List<String> result = query.list();
		// An unknown id returns the empty string rather than null, as does a missing model or
		// message key; only the first row is read.
		if (result == null || result.size() == 0) {
			return modelName;
		}
		String modelClassName = result.get(0);

		if (StringUtil.isNotNull(modelClassName)) {
			SysDataDict instance = SysDataDict.getInstance();
            SysDictModel dictModel = instance.getModel(modelClassName);
            if (dictModel != null) {
                String messageKey = dictModel.getMessageKey();
                if (StringUtil.isNotNull(messageKey)) {
                    modelName = ResourceUtil.getString(messageKey);
                }
            }
		}

		return modelName;
	}

}
