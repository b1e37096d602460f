/*
 * Filter that lifts all permission filtering when the user holds one of the configured roles. When
 * an area document id is passed and area isolation is enabled, the role counts only if that
 * document is available under child-area isolation. It never produces a condition of its own.
 */
package com.selnotix.kmss.sys.authentication.filter;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;
import java.util.Map;

/**
 * 角色权限验证过滤器
 * 
 * 参数role为角色别名列表（以分号分隔）
 */

public class RoleFilter implements IAuthenticationFilter {

	private IBaseService baseService;

	/**
	 * 当指定的角色在用户可用角色集当中，取消过滤，否则忽略本过滤器
	 * 
	 * @param ctx
	 * @return FilterContext.RETRUN_CANCELFILTER 或 FilterContext.RETURN_IGNOREME
	 */
	@Override
	public int getAuthHQLInfo(FilterContext ctx) {
		// Splits on semicolons with surrounding whitespace, e.g. "admin ; editor" gives [admin,
		// editor].
		String[] roles = ctx.getParameter("role").split("\\s*;\\s*");
		boolean result = ArrayUtil.isListIntersect(
				ctx.getUser().getUserAuthInfo().getAuthRoleAliases(),
				Arrays.asList(roles));
		Map pMap = ctx.getParameterMap();
		String fdAreaDocId = null;
		if (pMap.containsKey("is__validate__area")) {
			// Read straight from the raw parameter map as a String, not through getParameter.
			fdAreaDocId = (String) pMap.get("is__validate__area");
		}
		if (StringUtil.isNotNull(fdAreaDocId) && result) {
			try {
				// The area check runs only when the user already holds a role and an id is
				// present. A document that cannot be found keeps the role result unchanged.
				if (ISysAuthConstant.IS_AREA_ENABLED) {
					IBaseModel recModel = baseService.findByPrimaryKey(
							fdAreaDocId, ctx.getModelName(), true);
					if (recModel != null) {
						result = SysAuthAreaUtils.isAvailableModel(recModel,
								SysAuthConstant.AreaIsolation.CHILD);
					}
				}
			} catch (Exception e) {
				// On an exception, result keeps its earlier value of true.
				e.printStackTrace();
			}
		}
		// True cancels every filter for this group; false lets the other filters decide.
		return result ? FilterContext.RETRUN_CANCELFILTER : FilterContext.RETURN_IGNOREME;
	}

	public void setBaseService(IBaseService baseService) {
		this.baseService = baseService;
	}
}
