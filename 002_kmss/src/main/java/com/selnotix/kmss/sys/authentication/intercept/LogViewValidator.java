/*
 * Decides whether the current user may view an operation log record. It uses the same list-type
 * mapping as the audit check but a wider permission table. With a recId value, it loads that
 * record, maps it with getMethod, and requires isAllowView to pass; without one, it checks the
 * method request value directly. A record that is not found is allowed so the view page can show
 * the outcome, while a failed lookup counts as not viewable.
 */
package com.selnotix.kmss.sys.authentication.intercept;

import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.sys.log.model.SysLogUserOper;
import com.selnotix.kmss.sys.log.service.ISysLogUserOperService;
import com.selnotix.kmss.sys.log.service.spring.SysLogUserOperBuilder;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogViewValidator implements IAuthenticationValidator {

	private static final Logger logger = LoggerFactory
			.getLogger(LogViewValidator.class);

	private ISysLogUserOperService sysLogUserOperService;

	public void setSysLogUserOperService(
			ISysLogUserOperService sysLogUserOperService) {
		this.sysLogUserOperService = sysLogUserOperService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext) {
		String fdId = validatorContext.getValidatorParaValue("recId");
		if (StringUtil.isNotNull(fdId)) {
			List<SysLogUserOper> list = null;
			try {
				list = this.sysLogUserOperService.findByIds(Arrays.asList(fdId));
				if (ArrayUtil.isEmpty(list)) {
					logger.warn(new StringBuilder("从elastic search中未找到该条数据，返回为可查看，由查看页面逻辑呈现结果：").append(fdId).toString());
					return true;
				}
			} catch (Exception e) {
				// The exception is logged and swallowed, which leaves list null.
				logger.warn(new StringBuilder("从elastic search中查找数据时出错：fdId=").append(fdId).toString(), e);
			}
			// 查询出错时无法判断，按不可查看处理
			if (list == null) {
				return false;
			}
			// Only one id is looked up, but every returned record must pass; the first record that
			// fails ends the loop with false.
			boolean isAllowView = false;
			for (SysLogUserOper oper : list) {
				String method = this.getMethod(oper);
				if (this.isAllowView(method)) {
					isAllowView = true;
				} else {
					isAllowView = false;
					break;
				}
			}
			return isAllowView;
		} else {
			String method = validatorContext.getValidatorParaValue("method");
			return this.isAllowView(method);
		}
	}

	/**
	 * Same mapping as the audit check: org and role logs come first, then the user grade. An
	 * unknown or null grade gives null, which isAllowView rejects.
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

	public boolean isAllowView(String method) {
		if (method == null) {
			return false;
		}
		// Compared with auditing, type 4 may also view listOrg, listAuth and listSecadmin but not
		// listSysadmin. Type 2 may view only listSysadmin, and type 8 may also view
		// listSecauditor.
		int userType = TripartiteAdminUtil.getUserType(null);
		switch (userType) {
		// 安全管理员
		case 4:
			switch (method) {
			case "listUser":
			case "listOrg":
			case "listAuth":
			case "listSecadmin":
			case "listSecauditor":
				return true;
			default:
				return false;
			}
			// 系统管理员，仅允许查看系统管理员日志
		case 2:
			switch (method) {
			case "listSysadmin":
				return true;
			// These labels fall through to default, so they are rejected just like any list type
			// other than listSysadmin.
			case "listUser":
			case "listSecauditor":
			default:
				return false;
			}
			// 普通用户，不允许查看
		case 1:
			return false;
			// 审计员
		case 8:
			switch (method) {
			case "listSysadmin":
			case "listOrg":
			case "listAuth":
			case "listSecadmin":
			case "listSecauditor":
				return true;
			default:
				return false;
			}
			// 非三员管理，允许查看
		case 0:
			return true;
		default:
			return false;
		}
	}
}
