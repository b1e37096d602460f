/*
 * Decides whether the current user may act on a category or property category record, either for
 * editing or for reading, depending on the injected fieldType. validate first applies an area
 * check to category records in area-enabled modules when fieldType is editors. It then picks one
 * of two auth services by the request's model parameter, grants access to the matching role, and
 * otherwise checks the record id against that service. A model that matches neither service is
 * refused.
 */
package com.selnotix.kmss.sys.category.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.category.interfaces.CategoryUtil;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryBaseAuthService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class SysCategoryValidator implements IAuthenticationValidator {

	private ISysCategoryBaseAuthService sysCategoryPropertyAuthService;

	/**
	 * Its getModelName is compared with the model validator parameter to select the category
	 * branch.
	 */
	private ISysCategoryBaseAuthService sysCategoryMainAuthService;

	/**
	 * editors, in any case, means edit rights and also turns on the area check; any other value,
	 * including null, means read rights.
	 */
	private String fieldType;

	private Logger logger = LoggerFactory
			.getLogger(SysCategoryValidator.class);

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {

		IBaseModel recModel = validatorContext.getRecModel();
		// 验证模块是否支持权限的区域隔离
		if (recModel != null && recModel instanceof SysCategoryMain
				&& SysAuthAreaUtils.isAreaEnabled(((SysCategoryMain) recModel).getFdModelName())
				&& "editors".equalsIgnoreCase(fieldType)) {
			// 校验是否有权限操作该场所的数据
			boolean isAvailable = SysAuthAreaUtils.isAvailableModel(recModel,
					SysAuthConstant.AreaIsolation.CHILD);
			// A failed area check returns false at once, before any role or id check, so even the
			// admin role cannot pass it.
			if (!isAvailable) {
				if (logger.isDebugEnabled()) {
					logger.debug("当前用户无权操作上级场所的数据，校验失败");
				}
				return false;
			}
		}

		String model = validatorContext.getValidatorPara("model");
		String id = validatorContext.getValidatorParaValue("recid");
		String fdModelName = validatorContext.getParameter("fdModelName");

		if (model.equals(sysCategoryMainAuthService.getModelName())) {
			if (logger.isDebugEnabled()) {
				logger.debug("类别权限校验，校验角色的类别维护权限");
			}
			// The request's fdModelName is only a fallback: for a category record with a non-blank
			// model name, that name decides the admin role check.
			if (recModel instanceof SysCategoryMain) {
				SysCategoryMain category = (SysCategoryMain) recModel;
				if (StringUtils.hasText(category.getFdModelName())) {
					fdModelName = category.getFdModelName();
				}
			}
			// The module admin role grants access without looking at the id.
			if (CategoryUtil.isAdminRole(fdModelName)) {
				return true;
			} else {
				if (StringUtil.isNull(id)) {
					if (logger.isDebugEnabled()) {
						logger.debug("没有类别Id，校验当前组织目录树访问权限");
					}
					// Without an id, non-admin users are refused, since validateProcessNoId
					// returns false.
					return validateProcessNoId();

				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("类别权限校验，校验类别访问权限" + id);
					}
					return validateService(sysCategoryMainAuthService, id,
							fieldType);
				}
			}
		} else if (model.equals(sysCategoryPropertyAuthService.getModelName())) {
			if (logger.isDebugEnabled()) {
				logger.debug("辅类别权限校验，校验角色访问权限ROLE_PROPERTY_MAINTAINER");
			}
			// ROLE_PROPERTY_MAINTAINER grants access to property categories; otherwise an id is
			// required.
			if (UserUtil.checkRole("ROLE_PROPERTY_MAINTAINER")) {
				return true;
			} else {
				if (StringUtil.isNull(id)) {
					if (logger.isDebugEnabled()) {
						logger.debug("获取不到辅类别Id，校验失败");
					}
					return false;
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("校验组织辅类别，id=" + id);
					}
					return validateService(sysCategoryPropertyAuthService, id,
							fieldType);
				}
			}
		}

		return false;
	}

	private boolean validateProcessNoId() throws Exception {

		return false;
	}

	private boolean validateService(
			ISysCategoryBaseAuthService sysCategoryBaseAuthService,
			String fdId, String fieldType) throws Exception {
		if ("editors".equalsIgnoreCase(fieldType)) {
			return sysCategoryBaseAuthService.isEditors(fdId);
		} else {
			return sysCategoryBaseAuthService.isReaders(fdId);
		}
	}

	public void setSysCategoryMainAuthService(
			ISysCategoryBaseAuthService sysCategoryMainAuthService) {
		this.sysCategoryMainAuthService = sysCategoryMainAuthService;
	}

	public void setSysCategoryPropertyAuthService(
			ISysCategoryBaseAuthService sysCategoryPropertyAuthService) {
		this.sysCategoryPropertyAuthService = sysCategoryPropertyAuthService;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

}
