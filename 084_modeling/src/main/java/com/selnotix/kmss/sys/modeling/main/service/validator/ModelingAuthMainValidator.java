/*
 * Grants access to a modeling app model through reader or editor rights, chosen by the injected
 * fieldType. validate resolves the model with findModel and denies at once when the model or its
 * application is invalid. If fieldType is "editors" in any letter case, only editor access is
 * checked. Any other value, including null, checks reader rights and falls back to the editor
 * check. Editor access is an authentication check on a URL built from validator parameters.
 */
package com.selnotix.kmss.sys.modeling.main.service.validator;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

public class ModelingAuthMainValidator implements IAuthenticationValidator {

	private String fieldType;

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		ModelingAppModel model = findModel(validatorContext);
		boolean rtnVal = false;
		if(!model.getFdApplication().getFdValid() || !model.getFdValid()) {//如果应用所属应用或模块已无效则无权限查看
			return rtnVal;
		}
		// A null fieldType also lands in the reader branch, because equalsIgnoreCase returns false
		// for null.
		if ("editors".equalsIgnoreCase(this.fieldType)) {
			rtnVal = this.isEditors(model, validatorContext);
		} else {
			rtnVal = this.isReaders(model, validatorContext);
		}
		return rtnVal;
	}

	private ModelingAppModel findModel(
			ValidatorRequestContext validatorContext) throws Exception {
		ModelingAppModel model = null;
		String fdAppModelId = validatorContext
				.getValidatorParaValue("modelId");
		// With a modelId, the model is loaded through the KmssBaseDao bean. Without one, the
		// request's record must be a ModelingAppModelMainBase, and its model is used.
		if (StringUtil.isNotNull(fdAppModelId)) {
			IBaseDao dao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
			model = (ModelingAppModel) dao
					.findByPrimaryKey(
							fdAppModelId,
							"com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel",
							false);
		} else {
			ModelingAppModelMainBase modelMain = (ModelingAppModelMainBase) validatorContext
					.getRecModel();
			model = modelMain.getFdModel();
		}
		return model;
	}

	private boolean isReaders(ModelingAppModel model,
			ValidatorRequestContext validatorContext) {
		boolean rtnVal = false;
		// A true reader flag grants access without consulting the reader list. Otherwise the
		// current user is matched against getAuthAllReaders.
		if (model.getAuthReaderFlag()) {
			rtnVal = true;
		} else {
			rtnVal = UserUtil.checkUserModels(model.getAuthAllReaders());
		}

		// 阅读者无权限时，判断是否有编辑者权限
		if (!rtnVal) {
			rtnVal = this.isEditors(model, validatorContext);
		}
		return rtnVal;
	}

	private boolean isEditors(ModelingAppModel model,
			ValidatorRequestContext validatorContext) {
		boolean rtnVal = false;
		String appId = model.getFdId();
		// For example, appActionUrl "/app.do", appMethod "view" and model id "m1" give
		// "/app.do?method=view&fdId=m1", which is checked for a get request.
		String url = validatorContext.getValidatorPara("appActionUrl")
				+ "?method=" + validatorContext.getValidatorPara("appMethod")
				+ "&fdId=" + appId;
		if (UserUtil.checkAuthentication(url, "get")) {
			rtnVal = true;
		}
		return rtnVal;
	}
}
