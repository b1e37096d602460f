/*
 * Decides whether the current user may edit or read a record through its document template.
 * validate passes on a module-wide role. Otherwise it checks a template named by id and model in
 * the request, or else a template read from a property of the record. validateTemplate loads that
 * template through the injected baseDao and picks isEditor or isReaders from the configured
 * fieldType. Both checks also pass the template's creator.
 */
package com.selnotix.kmss.sys.authentication.intercept;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthTmpModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文档模板校验
 */
public class AuthTemplateValidator implements IAuthenticationValidator {
	private Logger logger = LoggerFactory
			.getLogger(AuthTemplateValidator.class);
	// 要校验的字段类型：editors/readers
	private String fieldType;
	private IBaseDao baseDao;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		// 文档
		IBaseModel recModel = validatorContext.getRecModel();
		// 本模块是否具有所有权限
		String role = validatorContext.getValidatorPara("role");
		if (StringUtil.isNotNull(role) && UserUtil.checkRole(role)) {
			if (logger.isDebugEnabled()) {
				logger.debug("当前用户具有所有范围的操作权限，校验通过");
			}
			return true;
		}
		// 模板校验
		String templateModel = validatorContext.getValidatorPara("templatemodel");
		// This path needs both the templateid parameter and the template model to be configured.
		// If the resolved id is empty, both readers and editors are denied.
		if (StringUtil.isNotNull(validatorContext.getValidatorPara("templateid"))&&StringUtil.isNotNull(templateModel)) {
			// 模板ID校验
			if (logger.isDebugEnabled()) {
				logger.debug("通过模板ID校验权限");
			}
			String templateId = validatorContext
					.getValidatorParaValue("templateid");
			if (StringUtil.isNotNull(templateId)) {
				return validateTemplate(templateModel, templateId);
			} else {
				return false;
			}
		}

		// 文档模板校验
		String property = validatorContext.getValidatorPara("property");
		if (StringUtil.isNotNull(property) && recModel != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("通过文档ID校验权限");
			}
			IBaseModel template = (IBaseModel) PropertyUtils.getProperty(recModel, property);
			if (template != null) {
				// The model name comes from the template object's own class, so the configured
				// model is not needed on this path.
				return validateTemplate(ModelUtil.getModelClassName(template), template.getFdId());
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("文档模板为空，校验失败");
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("找不到任何合适的校验方式，校验失败");
		}
		return false;
	}

	/**
	 * 按照模板模式权限来校验
	 * 
	 * @param model
	 * @param fdId
	 * @return
	 */
	private boolean validateTemplate(String model, String fdId)
			throws Exception {
		IBaseModel tmplModel = baseDao
				.findByPrimaryKey(fdId, model, true);

		// A template that is not a BaseAuthTmpModel, including a null result, is denied.
		if (tmplModel instanceof BaseAuthTmpModel) {
			if ("editors".equalsIgnoreCase(fieldType)) {
				return isEditor((BaseAuthTmpModel) tmplModel);
			}
			return isReaders((BaseAuthTmpModel) tmplModel);
		}
		return false;
	}

	/**
	 * 校验阅览权限
	 * 
	 * @param tmplModel
	 * @return
	 */
	private boolean isReaders(BaseAuthTmpModel tmplModel) throws Exception {
		boolean reader = false;
		// When the reader flag is set, every user may read.
		if (tmplModel.getAuthReaderFlag()) {
			reader = true;
		} else {
			List allReaders = new ArrayList();
			allReaders.addAll(tmplModel.getAuthAllReaders());
			// Editors are added to the reader list, so anyone who may edit may also read.
			allReaders.addAll(tmplModel.getAuthAllEditors());
			reader = UserUtil.checkUserModels(allReaders);
		}
		boolean creator = UserUtil.checkUserModel(
				tmplModel.getDocCreator());

		if (reader || creator) {
			return true;
		}
		return false;
	}

	/**
	 * 校验编辑权限
	 * 
	 * @param tmplModel
	 * @return
	 */
	private boolean isEditor(BaseAuthTmpModel tmplModel) throws Exception {

		// Only the editor list and the creator are checked. The reader flag does not apply to
		// editing.
		boolean editor =  UserUtil.checkUserModels(
				tmplModel.getAuthAllEditors());
		boolean creator = UserUtil
				.checkUserModel(tmplModel.getDocCreator());
		if (editor || creator) {
			return true;
		}
		return false;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
}
