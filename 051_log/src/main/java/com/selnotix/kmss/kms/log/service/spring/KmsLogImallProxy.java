/*
 * Routes log creation for a base service. Methods whose names start with update and take an id or
 * an id array are resolved to models one id at a time. Everything else goes straight to the shared
 * KmsLogBaseUtil bean. Each id is loaded through the base DAO under the service's model name. A
 * found model is logged by createIBaseModelLog. When no model is found, or the lookup or that
 * logging throws, createIDLog gets the raw id instead. Both helper beans are fetched from Spring
 * on first use.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.kms.log.service.IKmsLogCreateProxyService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsLogImallProxy extends ExtendDataServiceImp implements
		IKmsLogCreateProxyService {

	private Log logger = LogFactory.getLog(getClass());
	private KmsLogBaseUtil kmsLogBaseUtil = null;
	private IBaseDao basedao = null;

	private KmsLogBaseUtil getKmsLogBaseUtil() {
		if (kmsLogBaseUtil == null)
			kmsLogBaseUtil = (KmsLogBaseUtil) SpringBeanUtil
					.getBean("kmsLogBaseUtil");
		return kmsLogBaseUtil;
	}
	/**
	 * The DAO bean registered as KmssBaseDao, fetched once and kept.
	 */
	private IBaseDao getIBaseDao(){
		if(basedao==null)

			basedao=(IBaseDao) SpringBeanUtil
				.getBean("KmssBaseDao");
		
		return basedao;
		
	}

	@Override
	public void createLog(Method method, Object[] params, Object service,
			KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		if (!(service instanceof IBaseService)) {
			return;
		}
		IBaseService baseService = (IBaseService) service;
		// A prefix match, so names such as updateStatus qualify as well as update.
		if(StringUtils.startsWith(method.getName(), "update")){
			
			Object obj = params[0];
			// A null first argument logs nothing.
			if (obj == null) {
				return;
			}
			if (obj instanceof String[]) {
				String[] ids = (String[]) obj;
				createIDSLog(baseService, method, ids, rule, logAppService);
			} else if (obj instanceof String) {
				String id = (String) obj;
				createIDLog(baseService, method, id, rule, logAppService);
			} else {
				getKmsLogBaseUtil().createLog(method, params, baseService, rule,
						logAppService);
			}
		
			
		}else{
			getKmsLogBaseUtil().createLog(method, params, baseService, rule,
					logAppService);
		}
		
		
	}

	private void createIDSLog(IBaseService baseService, Method method,
			String[] ids, KmsLogGenerateRule rule,
			IKmsLogAppService logAppService) throws Exception {
		// Each id is handled on its own; failures in its lookup are caught inside createIDLog.
		for (String id : ids) {
			createIDLog(baseService, method, id, rule, logAppService);
		}
	}

	private void createIDLog(IBaseService baseService, Method method,
			String id, KmsLogGenerateRule rule, IKmsLogAppService logAppService)
			throws Exception {
		IBaseModel model =null;
		// Anything thrown while loading or logging the model is written to the logger and falls
		// through to id-based logging.
		try{
		model=this.getIBaseDao().findByPrimaryKey(id,baseService.getModelName(),true);
			if (model != null) {
					getKmsLogBaseUtil().createIBaseModelLog(baseService, method, model, rule,
							logAppService);
				// Returning here keeps a found model from being logged a second time by id.
				return;
			}
			 }catch (Exception e) {

				logger.error("KmsLogImallProxy --> createIDLog",e);

			 }
		// Reached when no model was found or an exception was caught; this call is outside the
		// try, so its failures go to the caller.
		getKmsLogBaseUtil().createIDLog(baseService, method, id, rule, logAppService);
			
	}

	

}
