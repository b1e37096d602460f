/*
 * Handles web requests for authorization areas on top of the generic create/view/list behaviour
 * inherited from the base action. The three service fields are looked up by bean name on first use
 * and then reused by every handler. Pages are prefilled and saved through the area service, with
 * creation gated by a license limit on the number of areas. The JSON endpoints write straight to
 * the response and return no forward. Area switching returns its JSON through the "lui-source"
 * forward, while the list and visitor screens use the usual success, failure or list forwards.
 */
package com.selnotix.kmss.sys.authorization.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.exception.ChildrenConstraintException;
import com.selnotix.kmss.sys.authorization.forms.SysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaSwitchService;
import com.selnotix.kmss.sys.authorization.util.LicenseUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.portal.util.PortalUtil;
import com.selnotix.kmss.sys.portal.util.SysPortalInfo;
import com.selnotix.kmss.sys.ui.util.SysUiConfigUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.util.StringUtils;

public class SysAuthAreaAction extends ExtendAction {
    /**
     * Filled lazily by getServiceImp; handlers should go through that method rather than read the
     * field, because the field stays null until the first call.
     */
    protected ISysAuthAreaService sysAuthAreaService;

    private ISysOrgCoreService sysOrgCoreService;

    protected ISysAuthAreaSwitchService sysAuthAreaSwitchService;

    /**
     * Overrides the base lookup so the inherited generic operations also use the area service; the
     * first call fetches the "sysAuthAreaService" bean and caches it in the field.
     */
    @Override
    protected ISysAuthAreaService getServiceImp(
            HttpServletRequest request) {
        if (sysAuthAreaService == null) {
            sysAuthAreaService = (ISysAuthAreaService) getBean(
                    "sysAuthAreaService");
        }
        return sysAuthAreaService;
    }

    /**
     * Same lazy lookup for the organization service. getAccessibleArea reads the sysOrgCoreService
     * field directly after calling this method, so that call must come first or the field may
     * still be null.
     */
    protected ISysOrgCoreService getOrgServiceImp() {
        if (sysOrgCoreService == null) {
            sysOrgCoreService = (ISysOrgCoreService) getBean(
                    "sysOrgCoreService");
        }
        return sysOrgCoreService;
    }

    /**
     * Lazy lookup of the service that performs the area switch for a user; only switchArea uses
     * it.
     */
    protected ISysAuthAreaSwitchService getSysAuthAreaSwitchService(
            HttpServletRequest request) {
        if (sysAuthAreaSwitchService == null) {
            sysAuthAreaSwitchService = (ISysAuthAreaSwitchService) getBean(
                    "sysAuthAreaSwitchService");
        }
        return sysAuthAreaSwitchService;

    }

    @Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Starts from the base blank form, then prefills the parent area, the current user as
        // creator and the current time formatted for the request locale. Available and create-role
        // are set to the string "true".
        SysAuthAreaForm sysAuthAreaForm = (SysAuthAreaForm) super.createNewForm(
                mapping, form, request, response);
        loadParent(request, sysAuthAreaForm);
        sysAuthAreaForm.setDocCreatorId(UserUtil.getUser().getFdId());
        sysAuthAreaForm.setDocCreatorName(UserUtil.getUser().getFdName());
        sysAuthAreaForm.setDocCreateTime(DateUtil.convertDateToString(
                new Date(), "datetime", request.getLocale()));
        sysAuthAreaForm.setFdIsAvailable(Boolean.TRUE.toString());
        sysAuthAreaForm.setFdCreateRole(Boolean.TRUE.toString());
        return sysAuthAreaForm;
    }

    // 加载上级授权域信息
    private void loadParent(HttpServletRequest request,
            SysAuthAreaForm sysAuthAreaForm) throws Exception {
        // The parent id is optional: an absent or empty parameter, or an id with no matching
        // record, leaves the parent fields blank.
        String parentId = request.getParameter("parentId");
        if (StringUtils.hasLength(parentId)) {
            ISysAuthAreaService sysAuthAreaService = getServiceImp(
                    request);
            SysAuthArea sysAuthArea = (SysAuthArea) sysAuthAreaService
                    .findByPrimaryKey(parentId, null, true);
            if (sysAuthArea != null) {
                sysAuthAreaForm.setFdParentId(sysAuthArea.getFdId());
                sysAuthAreaForm.setFdParentName(sysAuthArea.getFdName());
            }
        }
    }

    // 作废
    public ActionForward invalidate(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-invalidate", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // This exception is thrown inside the try, so a non-GET request is caught below and
            // reported on the failure page instead of propagating.
            if (!"GET".equals(request.getMethod())) {
                // 非Get请求
                throw new UnexpectedRequestException();
            }
            String id = request.getParameter("fdId");
            // A missing fdId is reported as a missing record and the service is not called.
            if (StringUtil.isNull(id)) {
                messages.addError(new NoRecordException());
            } else {
                getServiceImp(request).updateInvalidate(id);
            }
        } catch (Exception e) {
            // A children-constraint failure is shown as the localized childrenConstraint message
            // rather than the raw exception; all other exceptions are added as they are.
            if (e instanceof ChildrenConstraintException) {
                messages.addError(new KmssMessage(
                        "sys-authorization:exception.childrenConstraint"));
            } else {
                messages.addError(e);
            }

        }
        // The return page with both buttons is saved on success and on failure before the forward
        // is chosen.
        KmssReturnPage.getInstance(request).addMessages(messages)
                .addButton(1)
                .addButton(0)
                .save(request);
        TimeCounter.logCurrentTime("Action-invalidate", false, getClass());
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("success", mapping, form, request, response);
    }

    public ActionForward loadAreaRole(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-loadAreaRole", true, getClass());
        String userId = request.getParameter("userId");
        // The userId parameter is passed to the service unchecked, and the service's string is
        // written as the response body; null is returned because the response is already
        // committed.
        String areaRoleJSONStr = getServiceImp(request).getAreaRoleInfoes(
                userId);
        publish(response, areaRoleJSONStr);
        TimeCounter.logCurrentTime("Action-loadAreaRole", false,
                this.getClass());
        return null;
    }

    public ActionForward loadAccessibleArea(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-loadAccessibleArea", true,
                getClass());
        // Uses the org ids from the logged-in user's authorization info, so the result depends on
        // the session rather than on any request parameter.
        List<String> orgIds = UserUtil.getKMSSUser(request).getUserAuthInfo()
                .getAuthOrgIds();
        List<Object[]> areaInfoList = getServiceImp(request)
                .getAccessibleArea(orgIds);
        // Each row from the service becomes an inner JSON array, so the client receives an array
        // of arrays.
        String areaJSONStr = JSONArray.fromObject(areaInfoList).toString();
        publish(response, areaJSONStr);
        TimeCounter.logCurrentTime("Action-loadAccessibleArea", false,
                getClass());
        return null;
    }

    public ActionForward switchArea(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-loadAreaRole", true, getClass());
        String areaId = request.getParameter("areaId");
        KMSSUser user = UserUtil.getKMSSUser(request);
        // The switch runs before the portal lookup, so the lookup below happens after the user's
        // area has changed.
        getSysAuthAreaSwitchService(request).switchArea(areaId, user);
        JSONObject resultObj = new JSONObject();
        // 标记是否要跳转到对应门户
        if (ISysAuthConstant.IS_AREA_ENABLED
                && SysUiConfigUtil.getIsRoamSwitchPortal()) {
            resultObj.put("switchToAreaPortal", true);
        } else {
            resultObj.put("switchToAreaPortal", false);
        }
        // 获取目标门户信息
        try {
            SysPortalInfo xpage = PortalUtil.viewDefaultPortalInfo(request);
            JSONObject targetPortalInfo = new JSONObject();
            targetPortalInfo.put("portalId", xpage.getPortalId());
            targetPortalInfo.put("portalName", xpage.getPortalName());
            targetPortalInfo.put("portalPageName", xpage.getPortalPageName());
            targetPortalInfo.put("portalPageId", xpage.getPortalPageId());
            targetPortalInfo.put("portalIsQuick", xpage.getPortalIsQuick());
            resultObj.put("targetPortalInfo", targetPortalInfo);
        } catch (Exception e) {
            resultObj.put("targetPortalInfo", null);
        }

        TimeCounter.logCurrentTime("Action-loadAreaRole", false, getClass());
        request.setAttribute("lui-source", resultObj);
        return getActionForward("lui-source", mapping, form, request, response);
    }

    public ActionForward save(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-save", true, getClass());
        KmssMessages messages = new KmssMessages();
        // Unlike invalidate, this check sits outside any try, so a non-POST request propagates the
        // exception instead of showing the failure page.
        if (!"POST".equals(request.getMethod())) {
            // 非Post请求
            throw new UnexpectedRequestException();
        }
        // 有个衍生限制,授权域个数的授权
        int areaLimit = LicenseUtil.getAreaLicence();
        // The count is read before the add, so it excludes the area being saved.
        int areaNum = getServiceImp(request).getAreaCount();
        // A limit of 0 disables area creation; a positive limit blocks saving once the count
        // reaches it, e.g. limit 5 with 5 areas fails, but with 4 areas it saves. A negative limit
        // skips both checks.
        if (areaLimit == 0) {
            // license无法使用此功能
            messages.addError(new KmssMessage(
                    "sys-authorization:area.license.warnning.noFunction"));
        } else if (areaLimit > 0 && areaNum >= areaLimit) {
            // license授权域个数限制
            messages.addError(new KmssMessage(
                    "sys-authorization:area.license.error"));
        }
        try {
            // The add is skipped when a license error was recorded, and the flow goes to failure.
            if (!messages.hasError()) {
                getServiceImp(request).add((IExtendForm) form,
                        new RequestContext(request));
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        KmssReturnPage.getInstance(request).addMessages(messages)
                .addButton(0)
                .save(request);
        TimeCounter.logCurrentTime("Action-save", false, getClass());
        if (messages.hasError()) {
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        // After a successful save under a positive limit, two notices report the limit and the
        // count including the new area, e.g. limit 10 with 3 existing reports 10 and 4.
        if (areaLimit > 0) {
            // license提醒
            messages.addMsg(new KmssMessage(
                    "sys-authorization:area.license.warnning.lincenseinfo",
                    areaLimit));
            messages.addMsg(new KmssMessage(
                    "sys-authorization:area.license.warnning.lincenseinfo.used",
                    areaNum + 1));
        }
        return getActionForward("success", mapping, form, request, response);
    }

    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        // Restricts the inherited list query to one availability state. Only a case-insensitive
        // "false" lists unavailable areas; a missing parameter or any other value lists available
        // ones.
        hqlInfo.setWhereBlock("sysAuthArea.fdIsAvailable=:isAvailable");
        String isAvailable = request.getParameter("isAvailable");
        if ("false".equalsIgnoreCase(isAvailable)) {
            hqlInfo.setParameter("isAvailable", false);
        } else {
            hqlInfo.setParameter("isAvailable", true);
        }
    }

    /**
     * Writes the whole body as UTF-8 HTML and closes the writer, so nothing more can be written to
     * the response afterwards.
     */
    private void publish(HttpServletResponse response, String content)
            throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter pw = response.getWriter();
        pw.write(content);
        pw.close();
    }

    // 获取我的授权域
    public ActionForward getAccessibleArea(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // 获取用户信息
        SysOrgPerson person = (SysOrgPerson) getOrgServiceImp().findByPrimaryKey(
                UserUtil.getUser().getFdId(), SysOrgPerson.class, true);
        // If the current user has no person record, an empty JSON array is returned.
        JSONArray jsonArr = new JSONArray();
        if (person != null) {
            // 获取用户权限信息
            UserAuthInfo authInfo = sysOrgCoreService.getOrgsUserAuthInfo(
                    person);
            // 获取所有可访问的授权域
            List<?> result = getServiceImp(request).getAllVisibleArea(
                    authInfo.getAuthOrgIds(), "sysAuthArea.fdId,sysAuthArea.fdName");
            JSONObject jsonObj = new JSONObject();
            // Each row holds fdId at index 0 and fdName at index 1, matching the column list
            // passed to the service, and is mapped to value and text.
            for (int i = 0; i < result.size(); i++) {
                Object[] obj = (Object[]) result.get(i);
                jsonObj.put("text", obj[1]);
                jsonObj.put("value", obj[0]);
                jsonArr.add(jsonObj);
            }
        }
        // 返回结构
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(jsonArr.toString());
        return null;
    }

    // 获取我可管理的授权域
    public ActionForward getManageAreas(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            List<SysAuthArea> list = getServiceImp(request).getManageAreas();
            // The list is wrapped in a Page under "queryPage" for the manage list view; the return
            // page is saved only when an error occurred.
            Page page = new Page();
            page.setList(list);
            request.setAttribute("queryPage", page);
        } catch (Exception e) {
            messages.addError(e);
        }

        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0)
                    .save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("listManage", mapping, form, request, response);
    }

    // 授权域管理员和访问者配置
    public ActionForward changeVisitor(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        KmssMessages messages = new KmssMessages();
        try {
            // A non-POST request throws inside the try, so it is caught and shown on the failure
            // page.
            if ("POST".equals(request.getMethod())) {
                String operate = request.getParameter("operate");
                String visitorIds = request.getParameter("visitorIds");
                String fdIds = request.getParameter("fdIds");
                // If any of the three parameters is empty, nothing is updated, yet the success
                // forward is still returned.
                if (StringUtil.isNotNull(operate)
                        && StringUtil.isNotNull(visitorIds)
                        && StringUtil.isNotNull(fdIds)) {

                    // Area ids are split on commas and visitor ids on semicolons; operate is
                    // passed to the service unchanged.
                    getServiceImp(request).updateAreaVisitor(fdIds.split(","),
                            visitorIds.split(";"), operate);
                }
            } else {
                // 非Post请求
                throw new UnexpectedRequestException();
            }
        } catch (Exception e) {
            messages.addError(e);
        }

        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0)
                    .save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("success", mapping, form, request, response);
    }

}
