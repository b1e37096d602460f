/*
 * Grants or denies access to modeling records by role. The user must hold at least one of the
 * roles in the filter's role parameter and also the reader role of the app model given by the
 * context key. The reader role is looked up through the injected role service, which must be set
 * through its setter before any check runs.
 */
package com.selnotix.kmss.sys.modeling.auth.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.authentication.filter.FilterContext;
import com.selnotix.kmss.sys.authentication.filter.IAuthenticationFilter;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingAuthRoleService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysModelingRoleFilter implements IAuthenticationFilter {
    private Logger logger =LoggerFactory.getLogger(SysModelingRoleFilter.class);
    private ISysModelingAuthRoleService sysModelingAuthRoleService;
    @Override
    public int getAuthHQLInfo(FilterContext ctx) {
        // Splitting on semicolons with surrounding whitespace turns "R1 ; R2" into R1 and R2.
        String[] roles = ctx.getParameter("role").split("\\s*;\\s*");
        // 判定是否有角色权限
        boolean result = ArrayUtil.isListIntersect(ctx.getUser().getUserAuthInfo().getAuthRoleAliases(), Arrays.asList(roles));
        
        //然后再判断是否具有应用的阅读者角色，如果不是则不允许操作
        String appRole = getAppModelRoleReader(ctx.getKey());
        if (logger.isDebugEnabled()) {
        	logger.debug("appModelId::"+ctx.getKey());
        	logger.debug("appRole::"+appRole);
        	logger.debug("authRoleAliases::"+ctx.getUser().getUserAuthInfo().getAuthRoleAliases());
        }
        // When no reader role is found, appRole is null, and access then passes only if the user's
        // alias list contains null.
        result = result && ctx.getUser().getUserAuthInfo().getAuthRoleAliases().contains(appRole);
        
        if (logger.isDebugEnabled()) {
        	logger.debug("result::"+result);
        }
        
        // 2：全部放行，3：禁止访问
        return result ? 2 : 3;
    }

    private String getAppModelRoleReader(String appModelId) {
    	
    	HQLInfo hqlInfo = new HQLInfo();
    	StringBuffer whereBf = new StringBuffer();
    	// Type '0' roles of this app model are read, and the first whose alias contains
    	// ROLE_SYS_MODELING_READER is used; an empty result, no match or a lookup error gives
    	// null.
    	whereBf.append(" sysModelingAuthRole.fdType = '0' ");
    	whereBf.append(" and sysModelingAuthRole.fdModelingAppModel.fdId = :appId");
    	hqlInfo.setParameter("appId", appModelId);
    	hqlInfo.setWhereBlock(whereBf.toString());
    	try {
			List<SysModelingAuthRole> list = sysModelingAuthRoleService.findList(hqlInfo);
			if (list.isEmpty()) {
				return null;
			}
			for (SysModelingAuthRole role : list) {
				if (StringUtil.isNotNull(role.getFdAlias()) && role.getFdAlias().indexOf("ROLE_SYS_MODELING_READER") != -1) {
					return role.getFdAlias();
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
    }

	public void setSysModelingAuthRoleService(ISysModelingAuthRoleService sysModelingAuthRoleService) {
		this.sysModelingAuthRoleService = sysModelingAuthRoleService;
	}
    

}
