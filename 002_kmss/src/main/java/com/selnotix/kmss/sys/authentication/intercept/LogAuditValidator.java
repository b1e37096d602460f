/*
 * Decides whether the current user may audit operation log records, based on the user's type and
 * the kind of log each record belongs to. When ids are selected in List_Selected, it loads those
 * records, maps each one to a list type with getMethod, and requires every one to pass
 * isAllowAudit. Without ids, it checks the method request value directly.
 */
package com.selnotix.kmss.sys.authentication.intercept;

import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.sys.log.model.SysLogUserOper;
import com.selnotix.kmss.sys.log.service.ISysLogUserOperService;
import com.selnotix.kmss.sys.log.service.spring.SysLogUserOperBuilder;
import com.selnotix.kmss.util.UserUtil;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogAuditValidator implements IAuthenticationValidator {

	private static final Logger logger = LoggerFactory
			.getLogger(LogAuditValidator.class);

	private ISysLogUserOperService sysLogUserOperService;

	public void setSysLogUserOperService(
			ISysLogUserOperService sysLogUserOperService) {
		this.sysLogUserOperService = sysLogUserOperService;
	}


	@Override
	public boolean validate(ValidatorRequestContext validatorContext) {
		String[] fdIds = validatorContext.getParameterValues("List_Selected");
		if (null != fdIds && fdIds.length > 0) {
			List<SysLogUserOper> list = this.sysLogUserOperService.findByIds(Arrays.asList(fdIds));
			// Starts false, so an id list that loads no records yields false. The loop stops at
			// the first record that fails and returns false.
			boolean isAllowAudit = false;
			for (SysLogUserOper oper : list) {
				String listType = this.getMethod(oper);
				if (this.isAllowAudit(listType)) {
					isAllowAudit = true;
				} else {
					isAllowAudit = false;
					logger.debug(new StringBuilder("不允许审计的操作日志：").append(oper.getFdId()).append(" 操作人:")
							.append(UserUtil.getUser().getFdName()).toString());
					break;
				}
			}
			return isAllowAudit;
		} else {
			String method = validatorContext.getValidatorParaValue("method");
			return this.isAllowAudit(method);
		}
	}

	/**
	 * Org and role log models take precedence over the user grade. A null grade, or a grade other
	 * than 0, 1, 2, 4 or 8, leaves the type null, which isAllowAudit rejects.
	 */
	public String getMethod(SysLogUserOper oper) {
		String listType = null;
		String fdModelName = oper.getFdModelName();
		Integer userGrade = oper.getFdUserGrade();
		if (SysLogUserOperBuilder.isOrgLog(fdModelName)) {
			listType = "listOrg";
		} else if (SysLogUserOperBuilder.isRoleLog(fdModelName)) {
			listType = "listAuth";
		} else {
			if (userGrade != null) {
				switch (userGrade) {
				case 0:
					listType = "listNonTripartite";
					break;
				case 1:
					listType = "listUser";
					break;
				case 2:
					listType = "listSysadmin";
					break;
				case 4:
					listType = "listSecadmin";
					break;
				case 8:
					listType = "listSecauditor";
					break;
				default:
					break;
				}
			}
		}
		return listType;
	}

	public boolean isAllowAudit(String method) {
		if (method == null) {
			return false;
		}
		// Summary of the table below: type 4 may audit only listSecauditor and listUser, type 8
		// may audit listSysadmin, listAuth, listOrg and listSecadmin, type 0 may audit any
		// non-null list type, and types 1, 2 or any other type may audit nothing.
		int userType = TripartiteAdminUtil.getUserType(null);
		switch (userType) {
		// 安全管理员
		case 4:
			switch (method) {
			case "listSecauditor":
			case "listUser":
				return true;
			default:
				return false;
			}
			// 普通用户，不允许提交
		case 1:
			// 系统管理员，不允许提交
		case 2:
			return false;
			// 审计员
		case 8:
			switch (method) {
			case "listSysadmin":
			case "listAuth":
			case "listOrg":
			case "listSecadmin":
				return true;
			default:
				return false;
			}
			// 非三员管理，允许提交
		case 0:
			return true;
		default:
			return false;
		}
	}
}
