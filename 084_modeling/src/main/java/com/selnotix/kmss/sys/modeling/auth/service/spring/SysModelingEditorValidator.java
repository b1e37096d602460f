/*
 * Decides whether the current user may act on a modeling application, or on a model through the
 * application that owns it. The application's creator is always included. The validator parameter
 * "type" then adds either the editors list or the readers list, and UserUtil checks the user
 * against the combined list. A missing record, any other record type and any other type value all
 * give false.
 */
package com.selnotix.kmss.sys.modeling.auth.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务建模用编辑者验证器
 *
 */
public class SysModelingEditorValidator implements IAuthenticationValidator {
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		IBaseModel recModel = validatorContext.getRecModel();
		if (recModel == null) {
			logger.warn("recModel is null");
			return false;
		}

		// Only these two record types can be resolved to an application; any other type is
		// refused.
		if (!(recModel instanceof ModelingAppModel)
				&& !(recModel instanceof ModelingApplication)) {
			logger.warn("recModel is not instanceof ModelingAppModel or ModelingApplication");
			return false;
		}
		ModelingApplication application = null;
		if (recModel instanceof ModelingApplication) {
			application = (ModelingApplication) recModel;
		}

		if (recModel instanceof ModelingAppModel) {
			ModelingAppModel appModel = (ModelingAppModel) recModel;
			// For a model, the check runs against its owning application's lists, not against the
			// model itself.
			application = appModel.getFdApplication();
		}
		// 判断对文档是否具有编辑者权限，创建者也具备编辑者权限
		List<SysOrgElement> all = new ArrayList<SysOrgElement>();
		all.add(application.getDocCreator());
		String type = validatorContext.getValidatorPara("type");
		// A missing or empty type defaults to the editors check.
		if (StringUtil.isNull(type) || "editors".equals(type)) {
			ArrayUtil.concatTwoList(application.getAuthAllEditors(), all);
			if (UserUtil.checkUserModels(all)) {
				return true;
			}
		}

		// When type is "editors" and that check fails, this branch is never reached, so editors
		// get no readers fallback.
		if ("readers".equals(type)) {
			ArrayUtil.concatTwoList(application.getAuthAllReaders(), all);
			if (UserUtil.checkUserModels(all)) {
				return true;
			}
		}
		return false;
	}
}
