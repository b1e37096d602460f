/*
 * Filter that limits a model to records whose organisation field falls under the current user's
 * organisation, department, or the user personally, depending on which configured role list the
 * user belongs to. It produces a hierarchy-id prefix condition through the FilterContext and
 * always returns RETURN_VALUE.
 */
package com.selnotix.kmss.sys.authentication.filter;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;

/**
 * 角色权限字段验证过滤器
 * 
 * 参数：orgrole、deptrole、personrole为角色别名列表（以分号分隔），field为组织字段名
 */

public class AuthOrgFieldFilter implements IAuthenticationFilter {

    @Override
    public int getAuthHQLInfo(FilterContext ctx) throws Exception {
        // 优先判断所属机构
        SysOrgElement element = ctx.getUser().getPerson().getFdParentOrg();
        // Checks run in a fixed order: org, then dept, then person, and the first match wins. The
        // org and dept checks also need the user to have that parent; otherwise the next level is
        // tried.
        if (checkRoleField(ctx, "orgrole") && (null != element)) {
            return getAuthHQLInfo(ctx, element, ".hbmParentOrg");
        } else {
            // 其次判断所属部门
            element = ctx.getUser().getPerson().getFdParent();
            if (checkRoleField(ctx, "deptrole") && (null != element)) {
                return getAuthHQLInfo(ctx, element, ".hbmParent");
            } else {
                // 最后判断本人
                if (checkRoleField(ctx, "personrole")) {
                    return getAuthHQLInfo(ctx, ctx.getUser().getPerson(), "");
                }
            }
        }
        // No role matched; the null element yields "1=2", which matches no row but is still ORed
        // with the other filters' conditions.
        return getAuthHQLInfo(ctx, null, null);

    }

    /**
     * 判断是否用户处于要判断的角色字段中
     * 
     * @param ctx
     * @return
     */
    protected boolean checkRoleField(FilterContext ctx, String rolePara) {
        String role = ctx.getParameter(rolePara);
        if (StringUtil.isNull(role)) {
            return false;
        }

        // A value such as "a ; b" splits to [a, b]. An absent or empty parameter returns false.
        return (ArrayUtil.isListIntersect(
                ctx.getUser().getUserAuthInfo().getAuthRoleAliases(),
                Arrays.asList(role.split("\\s*;\\s*"))));
    }

    protected int getAuthHQLInfo(FilterContext ctx, SysOrgElement element,
            String propertyExtend) throws Exception {
        HQLFragment hqlFragment = new HQLFragment();
        if (element == null) {// 没有一个角色能通过检验
            hqlFragment.setWhereBlock("1=2");
        } else {
            String field = ctx.getParameter("field");// 对应的域字段
            if (StringUtil.isNull(field)) {
                field = ctx.getModelTable();
            } else {
                field = ctx.getModelTable() + "." + field;
            }
            // Example: table "t", field "docCreator" and the dept branch give
            // "t.docCreator.hbmParent.fdHierarchyId". With no field, the path starts from the
            // table alias itself.
            field += propertyExtend + ".fdHierarchyId";
            String hId = element.getFdHierarchyId();
            String para = "kmss_auth_org_filed_para_" + ctx.getIndex();
            hqlFragment.setWhereBlock(field + " like :" + para);
            // The trailing "%" makes a prefix match, so the element and everything below it in the
            // hierarchy pass.
            HQLParameter hqlParameter = new HQLParameter(para, hId + "%");
            hqlFragment.setParameter(hqlParameter);
        }
        ctx.setHqlFragment(hqlFragment);
        return FilterContext.RETURN_VALUE;
    }

}
