/*
 * Allows a read-log request only when the "modelName" and "modelId" parameters name a stored
 * record and the current user may open that record's URL with GET; any other case denies.
 */
package com.selnotix.kmss.sys.readlog.service.spring;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

public class SysReadLogValidator implements IAuthenticationValidator {

	/**
	 * Must be injected before validate runs with both parameters present, because the record
	 * lookup calls it without a null check.
	 */
	private IBaseDao baseDao = null;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		String modelName = validatorContext.getParameter("modelName");
		String modelId = validatorContext.getParameter("modelId");
		if (StringUtil.isNotNull(modelName)) {
			SysDictModel dictModel = SysDataDict.getInstance()
					.getModel(modelName);
			// An unknown model name is refused before any lookup.
			if (dictModel == null) {
				return false;
			}
			if (StringUtil.isNotNull(modelId)) {
				IBaseModel mainModel = baseDao.findByPrimaryKey(modelId,
						modelName, true);
				if (mainModel != null) {
					String url = ModelUtil.getModelUrl(mainModel);
					if (StringUtil.isNotNull(url)) {
						return UserUtil.checkAuthentication(url, "GET");
					}
				}
			}
		}
		// Reached when a parameter is missing, the record isn't found, or its URL is empty.
		return false;
	}

}
