/*
 * Decides access to a record or request from category and template permissions, checking editors
 * when fieldType is "editors" and readers otherwise. Checks run in a fixed order: an area check
 * for category records in editor mode, a role shortcut, area checks that can only reject, an
 * admin-role shortcut, and then exactly one of the cateid, templateid or record-property paths. A
 * request matching none of these paths fails. The auth service and fieldType are injected through
 * the setters and shared by all the private helpers.
 */
package com.selnotix.kmss.sys.authentication.intercept;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.category.interfaces.CategoryUtil;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryBaseAuthService;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于分类或者模板权限的权限校验
 */
public class AuthCategoryValidator implements IAuthenticationValidator {
	/**
	 * Injected service that answers every editor, reader and area question asked here; it must be
	 * set before validate runs.
	 */
	private ISysCategoryBaseAuthService sysCategoryMainAuthService;

	private Logger logger = LoggerFactory.getLogger(AuthCategoryValidator.class);

	// VALIDATOR_PARA_KEY='editors'表示要判断用户是否文档编辑者
	private String fieldType;

	@Override
    public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		// 如果启用权限场景 校验当前链接操作的数据是否有不包含子场景的权限，如果没有，则标示没有编辑者权限，直接校验失败
		IBaseModel recModel = validatorContext.getRecModel();

		// Applies only in editor mode to SysCategoryMain records whose model has areas enabled;
		// the record must be available without child areas or the request fails.
		if(recModel != null && recModel instanceof SysCategoryMain
				&& SysAuthAreaUtils.isAreaEnabled(
				((SysCategoryMain) recModel).getFdModelName())
				&& "editors".equalsIgnoreCase(fieldType)){

			boolean isAvailable = SysAuthAreaUtils.isAvailableModel(recModel, SysAuthConstant.AreaIsolation.CHILD);

			if(!isAvailable){
				if(logger.isDebugEnabled()){
					logger.debug("当前用户无权操作上级场所的数据，校验失败");
				}
				return false;
			}
		}
		

		// 具有分类维护权限的用户即可访问
		String role = validatorContext.getValidatorPara("role");
		// An empty role parameter skips this shortcut rather than failing.
		if (StringUtil.isNotNull(role)) {
			if (UserUtil.checkRole(role)) {
				if (logger.isDebugEnabled()) {
					logger.debug("当前用户具有所有范围的操作权限，校验通过");
				}
				return true;
			}
		}
		String templateModel = validatorContext.getValidatorPara("templatemodel");
		String model = validatorContext.getValidatorPara("model");
		String fdModelName = validatorContext.getParameter("fdModelName");
		// A non-empty model name on the category record overrides the fdModelName request
		// parameter.
		if (recModel instanceof SysCategoryMain
				&& StringUtil.isNotNull(((SysCategoryMain) recModel).getFdModelName())) {
			fdModelName = ((SysCategoryMain) recModel).getFdModelName();
		}
		String property = validatorContext.getValidatorPara("property");
		//如果开启权限场景，用记录上的场景ID去校验用户在上下文环境是否有相应的权限
		if(ISysAuthConstant.IS_AREA_ENABLED){
			//通过分类ID校验权限
			if (StringUtil.isNotNull(validatorContext
					.getValidatorPara("cateid"))) {
				String cateId = validatorContext.getValidatorParaValue("cateid");
				if(StringUtil.isNotNull(cateId)){
					if(!sysCategoryMainAuthService.isCategoryArea(cateId)){
						return false;
					}
				}
				// 如果获取cateId为空，则走老的逻辑
			}

			//要获取记录上的是否有场景属性，然后校验
			if (StringUtil.isNotNull(property) && recModel!= null && PropertyUtils.isReadable(recModel, property)) {
				if (logger.isDebugEnabled()) {
					logger.debug("通过文档ID校验权限");
				}
				IBaseModel template = (IBaseModel) PropertyUtils.getProperty(recModel,
						property);
				// A null template is only logged here and does not reject, so the request
				// continues to the later checks.
				if (template != null) {
					if (template instanceof SysCategoryMain) {
						if(!sysCategoryMainAuthService.isCategoryArea(template.getFdId())){
							return false;
						}
					}
				}else{
					if (logger.isDebugEnabled()) {
						logger.debug("文档模板为空，校验失败");
					}
				}
			}
		}


		// 具有标准操作权限的用户一律允许访问
		if (CategoryUtil.isAdminRole(templateModel) || CategoryUtil.isAdminRole(model) || CategoryUtil.isAdminRole(fdModelName)) {
			if (logger.isDebugEnabled()) {
				logger.debug("当前用户具有类别维护的操作权限，校验通过");
			}
			return true;
		}

		// 根据URL传入的cateId校验权限
		if (StringUtil.isNotNull(validatorContext.getValidatorPara("cateid"))) {
			if (logger.isDebugEnabled()) {
				logger.debug("通过类别ID校验权限");
			}
			String cateId = validatorContext.getValidatorParaValue("cateid");
			if(StringUtil.isNotNull(cateId)){
				return validateCategory(cateId);
			}
			int clientType = MobileUtil.getClientType(validatorContext.getRequest()); // 判断是否是移动请求
			if (-1 != clientType) {
				String sourceFrom = validatorContext.getParameter("sourceFrom");
				if(StringUtil.isNotNull(sourceFrom)){
					String _role = validatorContext.getValidatorPara("_role");
					if (StringUtil.isNotNull(_role)) {
						if (UserUtil.checkRole(_role)) {
							return true;
						}
					}
				}
			}
			return false;
		} else if(StringUtil.isNotNull(validatorContext.getValidatorPara("templateid")) && StringUtil.isNotNull(templateModel)){
			// 根据URL传入的templateId校验权限
			if (logger.isDebugEnabled()) {
				logger.debug("通过模板ID校验权限");
			}
			String templateId = validatorContext
					.getValidatorParaValue("templateid");
			if(StringUtil.isNotNull(templateId)){
				return validateTemplate(templateModel, templateId);
			}else{
				// In reader mode an empty templateid value passes, while editor mode falls through
				// to false.
				if ("readers".equalsIgnoreCase(fieldType)) {
					return true;
				}
			}
			return false;
		} else if (StringUtil.isNotNull(property) && recModel != null && PropertyUtils.isReadable(recModel, property)){
			if (logger.isDebugEnabled()) {
				logger.debug("通过文档ID校验权限");
			}
			IBaseModel template = (IBaseModel) PropertyUtils.getProperty(recModel,
					property);
			// A SysCategoryMain template is checked as a category, and any other type as a
			// template of its own model class; a null template falls through to the final failure.
			if (template != null) {
				if (template instanceof SysCategoryMain) {
					return validateCategory(template
							.getFdId());
				} else {
					return validateTemplate(
							ModelUtil.getModelClassName(template),
							template.getFdId());
				}
			}else{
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
	 * Any fieldType other than "editors", including null, means a reader check.
	 */
	private boolean validateCategory(String fdId) throws Exception {
		if ("editors".equalsIgnoreCase(this.fieldType)) {
			return sysCategoryMainAuthService.isEditors(fdId);
		} else {
			return sysCategoryMainAuthService.isReaders(fdId);
		}
	}

	private boolean validateCategoryArea(String fdId) throws Exception {
		if ("editors".equalsIgnoreCase(this.fieldType)) {
			// 只已维护者校验
			return sysCategoryMainAuthService.isEditors(fdId);
		} else {
			return sysCategoryMainAuthService.isReaders(fdId);
		}
	}

	private boolean validateTemplate(String model, String fdId)
			throws Exception {
		if ("editors".equalsIgnoreCase(this.fieldType)) {
			return sysCategoryMainAuthService.isTemplateEditors(model,
					fdId);
		} else {
			return sysCategoryMainAuthService.isTemplateReaders(model,
					fdId);
		}
	}

	private boolean validateTemplateArea(String model, String fdId) throws Exception{
		if ("editors".equalsIgnoreCase(fieldType)) {
			return sysCategoryMainAuthService.isTemplateEditors(model,
					fdId);
		} else {
			return sysCategoryMainAuthService.isTemplateReaders(model,
					fdId);
		}
	}


	public void setSysCategoryMainAuthService(
			ISysCategoryBaseAuthService sysCategoryMainAuthService) {
		this.sysCategoryMainAuthService = sysCategoryMainAuthService;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

}
