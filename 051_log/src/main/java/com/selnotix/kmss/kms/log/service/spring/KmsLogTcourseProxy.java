/*
 * Logs course service calls through the shared KmsLogBaseUtil bean. Only IBaseService targets are
 * logged. Methods whose names start with "updateDiscard" are dispatched by the type of the first
 * argument: an id array, a single id, or otherwise the generic path; a null first argument writes
 * nothing. Every other method goes straight to the generic createLog.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.kms.log.service.IKmsLogCreateProxyService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

/**
 * 培训系统(课程)日志代理类
 **/
public class KmsLogTcourseProxy implements IKmsLogCreateProxyService {

	private KmsLogBaseUtil kmsLogBaseUtil = null;

	/**
	 * Fetched from Spring on first use, then kept in the field for later calls.
	 */
	private KmsLogBaseUtil getKmsLogBaseUtil() {
		if (kmsLogBaseUtil == null) {
			kmsLogBaseUtil = (KmsLogBaseUtil)SpringBeanUtil.getBean("kmsLogBaseUtil");
		}
		return kmsLogBaseUtil;
	}	
	
	@Override
	public void createLog(Method method, Object[] params, Object service,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		if (!(service instanceof IBaseService)) {
			return;
		}
		IBaseService baseService = (IBaseService) service;

		// 课程淘汰业务特殊处理
		if (StringUtils.startsWith(method.getName(), "updateDiscard")) {
			// 请求参数非法,不生成日志
		    Object obj = params[0];
		    if (obj == null) {
		      return;
		    }
			
			// A String[] is treated as several record ids and a String as one id. Each is handed
			// to the matching KmsLogBaseUtil method.
			if (obj instanceof String[]) {
			    String[] ids = (String[]) obj;
				getKmsLogBaseUtil().createIDSLog(baseService, method, ids, rule, logAppService);
			} else if (obj instanceof String) {
			    String id = (String) obj;
				getKmsLogBaseUtil().createIDLog(baseService, method, id, rule, logAppService);
			} else {
				getKmsLogBaseUtil().createLog(method, params, baseService, rule, logAppService);
			}
			
		} else {
			getKmsLogBaseUtil().createLog(method, params, baseService, rule, logAppService);
		}

	}
	

}
