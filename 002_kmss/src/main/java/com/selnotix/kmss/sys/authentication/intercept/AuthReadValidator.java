/*
 * Checks whether the user may read a record by loading it from recid and recmodel (falling back to
 * the model parameter) and testing a GET on the record's own URL. A model missing from the data
 * dictionary, an empty id, a missing record or an empty URL all give false.
 */
package com.selnotix.kmss.sys.authentication.intercept;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

/**
 * 检查用户是否有读取某条记录的权限,例如onShow
 * 
 * 
 */
public class AuthReadValidator implements IAuthenticationValidator {
	private IBaseDao baseDao = null;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		String modelId = validatorContext.getValidatorParaValue("recid");
		String modelName = validatorContext.getValidatorParaValue("recmodel");
		if (StringUtil.isNull(modelName)) {
			modelName = validatorContext.getValidatorPara("model");
		}
		if (StringUtil.isNotNull(modelName)) {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(
					modelName);
			// The model must be registered in the data dictionary before it is loaded.
			if (dictModel != null && StringUtil.isNotNull(modelId)) {
				IBaseModel mainModel = baseDao.findByPrimaryKey(modelId,
						modelName, true);
				if (mainModel != null) {
					String url = ModelUtil.getModelUrl(mainModel);
					if (StringUtil.isNotNull(url)) {
						// Access to the record comes down to whether the user may open its view
						// URL with GET.
						return UserUtil.checkAuthentication(url, "GET");
					}
				}
			}
		}
		return false;
	}

}
