/*
 * Checks access to a related record by asking whether the user may GET that record's view URL. The
 * record id and model name come from request values first, then from fixed validator parameters.
 * For a process, the model name is looked up from the process record. The dictionary URL for the
 * model gets the id substituted in, and UserUtil.checkAuthentication decides the result.
 */
package com.selnotix.kmss.sys.authentication.intercept;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * “相关视图”权限校验器
 */
public class AuthViewValidator implements IAuthenticationValidator {

	// Log
	private static final Logger logger = LoggerFactory.getLogger(AuthViewValidator.class);
	

	@Override
	public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
		
		// 业务ID以及业务名
		String fdId = validatorContext.getValidatorParaValue("recid");
		String modelName = validatorContext.getValidatorParaValue("recModelName");
		
		// 如果获取不到,就从校验器参数中获取
		if (StringUtil.isNull(fdId)) {
			fdId = validatorContext.getValidatorPara("fdId");
		}
		if (StringUtil.isNull(modelName)) {
			modelName = validatorContext.getValidatorPara("modelName");
		}
		
		// 流程的额外处理
		if (StringUtil.isNull(modelName) && StringUtil.isNotNull(fdId)) {
			String isProcess = validatorContext.getValidatorPara("isProcess");
			if ("true".equals(isProcess)) {
				// 如果是流程,根据fdId从流程引擎中获取流程的业务名
				modelName = getModelNameFromProcess(fdId);
			}
		}
		
		// 安全性校验
		if (StringUtil.isNull(fdId) || StringUtil.isNull(modelName)) {
			return false;
		}
		
		// 获取数据字典文件,得到URL
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(modelName);
		// A model with no dictionary entry, or an entry without a URL, is denied.
		if (sysDictModel == null) {
			return false;
		}
		String url = sysDictModel.getUrl();
		if (StringUtil.isNull(url)) {
			return false;
		}
		// Each "${fdId}" placeholder in the URL is replaced by the record id, which gives the
		// concrete view URL to check.
		url = url.replace("${fdId}", fdId);
		
		// 权限校验
		boolean auth = UserUtil.checkAuthentication(url, "GET");
		
		return auth;
	}
	
	/** 根据流程引擎中的fdProcessId,获取业务名 */
	private String getModelNameFromProcess(String processId) throws Exception {
		String modelName = null;
		// The query selects the process's fdModelName where its fdId equals the given process id.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess");
		hqlInfo.setSelectBlock("lbpmProcess.fdModelName");
		hqlInfo.setWhereBlock("lbpmProcess.fdId = :fdProcessId");
		hqlInfo.setParameter("fdProcessId", processId);
		
		IBaseService baseService = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
		
		List results = baseService.findValue(hqlInfo);
		// Only the first row is used. If there is none, null is returned and validate denies
		// access.
		if (!ArrayUtil.isEmpty(results)) {
			modelName = (String) results.get(0);
		}
		
		return modelName;
	}
}
