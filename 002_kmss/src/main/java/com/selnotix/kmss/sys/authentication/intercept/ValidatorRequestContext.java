/*
 * Carries what a validator needs for one check: the request (through RequestContext), the current
 * user, the validator name, a map of validator parameters and a record model loaded on demand.
 */
package com.selnotix.kmss.sys.authentication.intercept;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ValidatorRequestContext extends RequestContext {
	private IBaseService baseService;

	private KMSSUser user;

	private IBaseModel recModel;

	private String requestUrl;

	private String validator;
	
	private String moduleValidator;

	/**
	 * Values are String arrays, and getValidatorPara reads only the first element, so anything
	 * stored here must follow that shape.
	 */
	private Map validatorParaMap = new HashMap();

	public ValidatorRequestContext() {
	}

	public ValidatorRequestContext(HttpServletRequest request,
			String requestUrl) {
		super(request);
		setRequestUrl(requestUrl);
	}

	public void addValidatorParas(String query) {
		// putAll lets keys from a later query override those set earlier.
		validatorParaMap.putAll(StringUtil.getParameterMap(query, ","));
	}

	public IBaseModel getRecModel() throws Exception {
		// baseService must be set beforehand. The "model" parameter is used as given, while
		// "recid" names the request parameter that holds the id. A found model is cached; a null
		// result is not, so the lookup is tried again on the next call.
		if (recModel == null) {
			String modelName = getValidatorPara("model");
			String id = getValidatorParaValue("recid");
			if (modelName == null || id == null) {
				return null;
			}
			recModel = baseService.findByPrimaryKey(id, modelName,
					true);
		}
		return recModel;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public KMSSUser getUser() {
		return user;
	}

	public String getValidator() {
		return validator;
	}

	/**
	 * 直接获取校验参数，不经过request处理
	 * 
	 * @param key
	 * @return
	 */
	public String getValidatorPara(String key) {
		if (validatorParaMap.containsKey(key)) {
			return ((String[]) validatorParaMap.get(key))[0];
		}
		return null;
	}

	public Map getValidatorParaMap() {
		return validatorParaMap;
	}

	/**
	 * 获取校验参数从请求中
	 * 
	 * @param key
	 * @return
	 */
	public String getValidatorParaValue(String key) {
		// This is a two-step lookup: the configured value is taken as a request parameter name, so
		// orgid=fdOrgId returns the request's fdOrgId value.
		String para = getValidatorPara(key);
		if (para == null) {
			return null;
		}

		return getParameter(para);
	}

	public void setBaseService(IBaseService baseService) {
		this.baseService = baseService;
	}

	public void setRecModel(IBaseModel recModel) {
		this.recModel = recModel;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public void setUser(KMSSUser user) {
		this.user = user;
	}

	public void setValidator(String validators) {
		validator = validators;
	}

	public void setValidatorPara(String key, String value) {
		validatorParaMap.put(key, new String[] { value });
	}

	/**
	 * Stores the given map itself, replacing the current one.
	 */
	public void setValidatorParaMap(Map validatorParaMap) {
		this.validatorParaMap = validatorParaMap;
	}
	
	public String getModuleValidator() {
		return moduleValidator;
	}

	public void setModuleValidator(String moduleValidator) {
		this.moduleValidator = moduleValidator;
	}
}
