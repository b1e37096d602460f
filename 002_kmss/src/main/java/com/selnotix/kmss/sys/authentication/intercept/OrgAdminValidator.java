/*
 * Grants access only when the current user holds one of the configured roles and one of the user's
 * direct parent ids appears in the target organization element's hierarchy id. validate checks
 * roles first and then picks where the target comes from. If an "orgid" validator parameter is
 * configured, the element ids come from the request parameter it names; otherwise they come from a
 * property of the record model. Both paths end in checkUseOrgElement. checkOrg and orgService are
 * set through setters and must be in place before validate runs.
 */
package com.selnotix.kmss.sys.authentication.intercept;

import com.selnotix.kmss.common.exception.FieldNotFoundException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.BaseTreeConstant;
import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgAdminValidator implements IAuthenticationValidator,
		SysOrgConstant, BaseTreeConstant {

	private static final Logger logger = LoggerFactory.getLogger(OrgAdminValidator.class);

	private boolean checkOrg;

	private ISysOrgCoreService orgService;

	/**
	 * Returns true if any id in the chosen list appears in the hierarchy id wrapped in "x"
	 * delimiters. For example, id "abc" matches "x01xabcx" because it contains "xabcx", and the
	 * delimiters stop "ab" from matching. A null element or an empty id list gives false.
	 */
	private boolean checkUseOrgElement(ValidatorRequestContext validatorContext,
			SysOrgElement orgelem) throws Exception {
		if (orgelem == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("获取组织机构信息失败，校验失败");
			}
			return false;
		}
		List userParentIds;
		// checkOrg selects which of the user's two parent-id lists is compared.
		if (checkOrg) {
			userParentIds = validatorContext.getUser().getUserAuthInfo()
					.getDirectParentorgIds();
		} else {
			userParentIds = validatorContext.getUser().getUserAuthInfo()
					.getDirectParentIds();
		}
		String hierarchyId = orgelem.getFdHierarchyId();
		for (int i = 0; i < userParentIds.size(); i++) {
			if (hierarchyId.indexOf("x" + userParentIds.get(i) + "x") > -1) {
				return true;
			}
		}
		return false;
	}

	public void setCheckOrg(boolean isCheckOrg) {
		this.checkOrg = isCheckOrg;
	}

	public void setOrgService(ISysOrgCoreService orgService) {
		this.orgService = orgService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		// Splits on semicolons and drops the spaces around them, so "admin ; editor" yields admin
		// and editor; holding just one of them is enough.
		String[] roles = validatorContext.getValidatorPara("role").split(
				"\\s*;\\s*");
		if (!ArrayUtil.isListIntersect(validatorContext.getUser()
				.getUserAuthInfo().getAuthRoleAliases(), Arrays.asList(roles))) {
			return false;
		}

		String orgid = validatorContext.getValidatorPara("orgid");
		// Only whether the "orgid" key is configured matters here; its request value is read in
		// validateRequest.
		if (StringUtil.isNull(orgid)) {
			return validateModel(validatorContext);
		} else {
			return validateRequest(validatorContext);
		}
	}

	/**
	 * 从model中获取校验信息
	 * 
	 * @param validatorContext
	 * @return
	 * @throws Exception
	 */
	private boolean validateModel(ValidatorRequestContext validatorContext)
			throws Exception {
		IBaseModel model = validatorContext.getRecModel();
		SysOrgElement orgelem = null;
		String orgproperty = validatorContext
				.getValidatorPara("orgproperty");
		// orgproperty wins over orgidproperty when both are set; with neither,
		// FieldNotFoundException is thrown.
		if (!StringUtil.isNull(orgproperty)) {
			if (logger.isDebugEnabled()) {
				logger.debug("从域模型的" + orgproperty + "属性中获取组织机构信息");
			}
			if (model == null)
				throw new NoRecordException();
			try {
				// Any read failure, including a value that is not a SysOrgElement, is rethrown as
				// FieldNotFoundException.
				orgelem = (SysOrgElement) PropertyUtils.getProperty(model,
						orgproperty);
			} catch (Exception e) {
				throw new FieldNotFoundException(e);
			}
			return checkUseOrgElement(validatorContext, orgelem);
		}

		orgproperty = validatorContext.getValidatorPara("orgidproperty");
		if (!StringUtil.isNull(orgproperty)) {
			if (logger.isDebugEnabled()) {
				logger.debug("从域模型的" + orgproperty + "属性中获取组织机构的ID信息");
			}
			if (model == null)
				throw new NoRecordException();
			try {
				Object orgid = PropertyUtils.getProperty(model, orgproperty);
				// A null id leaves orgelem null, so the check returns false; lookup errors are
				// also wrapped as FieldNotFoundException.
				if (orgid != null) {
					orgelem = orgService
							.findByPrimaryKey(orgid.toString());
				}
			} catch (Exception e) {
				throw new FieldNotFoundException(e);
			}
			return checkUseOrgElement(validatorContext, orgelem);
		}
		throw new FieldNotFoundException();
	}

	/**
	 * 从request中获取校验信息
	 * 
	 * @param validatorContext
	 * @return
	 * @throws Exception
	 */
	private boolean validateRequest(ValidatorRequestContext validatorContext)
			throws Exception {
		String orgid = validatorContext.getValidatorParaValue("orgid");
		if (StringUtil.isNull(orgid)) {
			if (logger.isDebugEnabled()) {
				logger.debug("从请求中获取组织机构信息为空，校验失败");
			}
			return false;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("从请求中获取组织机构信息进行校验");
		}
		// Ids may be separated by commas or semicolons, so "a, b;c" gives a, b and c. Every id
		// must pass, and an id with no element fails at once.
		String[] ids = orgid.trim().split("\\s*[,;]\\s*");
		for (int i = 0; i < ids.length; i++) {
			SysOrgElement orgelem = orgService
					.findByPrimaryKey(ids[i].toString());
			if (!this.checkUseOrgElement(validatorContext, orgelem)) {
				return false;
			}
		}
		return true;
	}
}
