/*
 * Allows a request only when its fdModelName parameter names a model in the data dictionary and
 * its fdModelId loads a record of that model. The current user must also pass a GET permission
 * check on that record's URL. Any missing parameter, unknown model, absent record or empty URL
 * gives false.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

public class LbpmAuditNoteValidator implements IAuthenticationValidator {

	private IBaseDao baseDao = null;

	/**
	 * Must be set before validate runs, because validate loads the record through it.
	 */
	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
		String modelName = validatorContext.getParameter("fdModelName");
		String modelId = validatorContext.getParameter("fdModelId");
		if (StringUtil.isNotNull(modelName)) {
			// 模型存在
			SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
			if (dictModel != null) {
				if (StringUtil.isNotNull(modelId)) {
					// 数据存在
					IBaseModel mainModel = baseDao.findByPrimaryKey(modelId, modelName, true);
					if (mainModel != null) {
						String url = ModelUtil.getModelUrl(mainModel);
						if (StringUtil.isNotNull(url)) {
							// The result of the URL check is the validator's answer.
							return UserUtil.checkAuthentication(url, "GET");
						}
					}
				}
			}
		}
		return false;
	}
}
