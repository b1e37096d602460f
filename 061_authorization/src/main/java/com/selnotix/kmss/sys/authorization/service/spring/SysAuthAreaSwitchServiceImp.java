/*
 * Moves a user into another area by rebuilding their role aliases for it and updating their
 * current-area fields; it also supplies area tree data for a dialog. switchArea acts only when the
 * user is a visitor of the target area and not already in it. It clears the user's cached HQL info
 * and reloads aliases for the new area. It then writes the area's id, name and hierarchy id onto
 * the session principal, or onto the user when there is no request, and finally publishes a switch
 * event.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.authentication.EKPAuthenticationSwitchEvent;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaSwitchService;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.sys.authorization.util.SysAuthAreaHelper;
import com.selnotix.kmss.sys.ui.util.SysUiConfigUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.security.core.context.SecurityContext;

/**
 * Holds no per-user state; every change goes to the KMSSUser, its UserAuthInfo or the session.
 */
public class SysAuthAreaSwitchServiceImp implements ISysAuthAreaSwitchService, IXMLDataBean {

    private ISysAuthRoleService roleService;

    private ISysAuthAreaService sysAuthAreaService;

    public void setRoleService(ISysAuthRoleService roleService) {
        this.roleService = roleService;
    }

    public void setSysAuthAreaService(ISysAuthAreaService sysAuthAreaService) {
        this.sysAuthAreaService = sysAuthAreaService;
    }

    @Override
    public SysAuthArea switchArea(String areaId) throws Exception {
        // Uses the logged-in user; the two-argument form does all the work.
        KMSSUser user = UserUtil.getKMSSUser();
        return switchArea(areaId, user);
    }

    @Override
    public SysAuthArea switchArea(String areaId, KMSSUser user) throws Exception {
        SysAuthArea authArea = null;
        // A blank area id or a null user skips everything and returns null.
        if (StringUtil.isNotNull(areaId) && user != null) {
            // 启用多域且开启漫游切换门户时，标记用户当前处于域中
            if (ISysAuthConstant.IS_AREA_ENABLED && SysUiConfigUtil.getIsRoamSwitchPortal()) {
                // This flag is set before the visitor check, so it stays set even when no switch
                // follows.
                user.setCurrentlyInAuthArea(true);
            }
            boolean isVisitor = SysAuthAreaHelper.isVisitor(areaId);
            // A null return tells the caller nothing changed; aliases, cache and area fields are
            // left as they were.
            if (!isVisitor || areaId.equals(user.getAuthAreaId())) {
                //该用户不属于本区域或已在本区域，不切换
                return null;
            }
            // 重新设置用户的角色信息
            UserAuthInfo authInfo = user.getUserAuthInfo();
            authInfo.getHqlInfoModelMap().clear(); // 只有需要切换域时才做清除操作
            // Aliases come from the user's org ids scoped to the new area and replace the old list
            // whole once set below.
            List aliases = roleService.getRoleAliasesByOrgIds(authInfo.getAuthOrgIds(), areaId);
            if (! user.getPerson().isAnonymous()) {
                // 域切换默认角色
                aliases.add("SYSROLE_USER");
            }
            authInfo.setAuthRoleAliases(aliases);
            // 根据areaId设置当前用户所在区域
            authArea = (SysAuthArea) sysAuthAreaService.findByPrimaryKey(areaId);

            // 切换区域update登录人的信息（为了导航的切换效果，authAreaHierarchyId导航）
            HttpServletRequest request = Plugin.currentRequest();
            if(request != null){
                // 保存session 信息
                HttpSession session = request.getSession();
                if (session != null) {
                    // With a request, the principal in the session is updated, not the user
                    // argument, unless they are the same object; with no security context in
                    // the session, the user argument is updated.
                    SecurityContext context = (SecurityContext) session.getAttribute("SPRING_SECURITY_CONTEXT");
                    Object principal = (context != null && context.getAuthentication() != null)
                            ? context.getAuthentication().getPrincipal() : user;
                    if (principal instanceof KMSSUser) {
                        ((KMSSUser) principal).setAuthAreaId(authArea.getFdId());
                        ((KMSSUser) principal).setAuthAreaName(authArea.getFdName());
                        ((KMSSUser) principal).setAuthAreaHierarchyId(authArea.getFdHierarchyId());
                    }
                    // The context read above is stored back under the same session key after its
                    // principal is changed.
                    session.setAttribute("SPRING_SECURITY_CONTEXT", context);
                }
            }else{ // 无当前请求时直接更新用户对象
                // Both branches end in the same switch event, built from the request (which is
                // null on this path) and the user argument.
                user.setAuthAreaId(authArea.getFdId());
                user.setAuthAreaName(authArea.getFdName());
                user.setAuthAreaHierarchyId(authArea.getFdHierarchyId());
            }
            // 发布切换域事件
            SpringBeanUtil.getApplicationContext()
                    .publishEvent(new EKPAuthenticationSwitchEvent(new RequestContext(request), user));
        }
        // Returns the loaded area after a switch, or null when no switch took place.
        return authArea;
    }

    @Override
    public List<Map<String, String>> getDataList(RequestContext requestInfo) throws Exception {
        // The id parameter is handed straight to SysAuthAreaHelper to build the tree nodes.
        String id = requestInfo.getParameter("id");
        return SysAuthAreaHelper.getAreaTreeData(id);
    }
}
