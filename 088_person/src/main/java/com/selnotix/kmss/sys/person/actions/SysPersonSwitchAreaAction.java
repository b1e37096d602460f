/*
 * Serves the area-switch widgets with JSON lists of areas. getDataList passes the request to the
 * area-switch service and returns its list unchanged. getData builds an HQL query over SysAuthArea
 * and turns each row into an id/name/parentId map. Both methods put a JSON array in the
 * "lui-source" request attribute and forward to "lui-source". On any exception they save the
 * errors to the return page and forward to "failure". The three services are looked up by bean
 * name on first use and cached in fields for later calls.
 */
package com.selnotix.kmss.sys.person.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.authorization.service.spring.SysAuthAreaSwitchServiceImp;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

public class SysPersonSwitchAreaAction extends BaseAction {

    private ISysAuthAreaService sysAuthAreaService;

    private SysAuthAreaSwitchServiceImp sysAuthAreaSwitchServiceImp;

    private ISysOrgCoreService sysOrgCoreService;

    public ISysAuthAreaService getSysAuthAreaService() {
        if (this.sysAuthAreaService == null) {
            this.sysAuthAreaService = (ISysAuthAreaService) getBean("sysAuthAreaService");
        }
        return this.sysAuthAreaService;
    }

    /**
     * The request argument is not used; the service is resolved from the bean name alone.
     */
    protected ISysOrgCoreService getSysOrgCoreService(
            HttpServletRequest request) {
        if (sysOrgCoreService == null) {
            sysOrgCoreService = (ISysOrgCoreService) getBean(
                    "sysOrgCoreService");
        }
        return sysOrgCoreService;
    }
    public SysAuthAreaSwitchServiceImp getSysAuthAreaSwitchServiceImp() {
        if (this.sysAuthAreaSwitchServiceImp == null) {
            // The bean named "sysAuthAreaSwitchService" is cast to the concrete implementation
            // class, so a bean of any other type makes this cast throw ClassCastException.
            this.sysAuthAreaSwitchServiceImp = (SysAuthAreaSwitchServiceImp) getBean("sysAuthAreaSwitchService");
        }
        return this.sysAuthAreaSwitchServiceImp;
    }
    /**
	 * 获取当前用户拥有数据的有效区域，用于切换区域的快速切换
	 */
    public ActionForward getDataList(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            RequestContext requestInfo = new RequestContext(request);
			// The list and the shape of its maps come entirely from the switch service; this
			// action only serialises the result.
			List<Map<String, String>> dataList = getSysAuthAreaSwitchServiceImp()
					.getDataList(requestInfo);
            request.setAttribute("lui-source", JSONArray.fromObject(dataList));
        } catch (Exception e) {
            // The exception is recorded instead of rethrown, so the caller sees the "failure" page
            // rather than an error from the servlet container.
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        }
        return mapping.findForward("lui-source");
    }

    /**
	 * 按ID或名称查询区域，返回区域的ID、名称和上级ID
	 */
    public ActionForward getData(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            String curId = request.getParameter("curId");
            String fdName = request.getParameter("fdName");
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setModelName(SysAuthArea.class.getName());
            // Each result row is an Object[] of three columns: area id, area name and parent id,
            // read by position in the loop below.
            hqlInfo.setSelectBlock("sysAuthArea.fdId, sysAuthArea.fdName, sysAuthArea.hbmParent.fdId");
            // The id filter is only set when curId is non-blank; with neither curId nor fdName
            // given, no where condition is set here.
            if (StringUtil.isNotNull(curId)) {
                hqlInfo.setWhereBlock("sysAuthArea.fdId = :fdId");
                hqlInfo.setParameter("fdId", curId);
            }
            // 查询可用的区域列表
            if (StringUtil.isNotNull(fdName)) {
                KMSSUser user = UserUtil.getKMSSUser();
                // Non-admins only see available areas whose visitor list contains one of the org
                // ids the user is authorised for. Admins skip the join and see every available
                // area whose name matches.
                if (!user.isAdmin()) {
                    // 授权给用户
                    List authOrgIds = getSysOrgCoreService(request)
                            .getOrgsUserAuthInfo(user.getPerson())
                            .getAuthOrgIds();
                    hqlInfo.setJoinBlock(
							"left join sysAuthArea.authAreaVisitor authAreaVisitor");
					// The visitor ids are inlined through HQLUtil.buildLogicIN, while the name
					// goes in as a bound parameter.
					hqlInfo.setWhereBlock("sysAuthArea.fdName like :fdName and "
							+ "sysAuthArea.fdIsAvailable=1 and "
                            + HQLUtil.buildLogicIN("authAreaVisitor.fdId",
                                    authOrgIds));
                    // The name is wrapped for a substring match, so fdName "North" becomes
                    // "%North%" and matches "South North Branch".
                    hqlInfo.setParameter("fdName",
                            "%" + fdName + "%");
                } else {
					hqlInfo.setWhereBlock(
							"sysAuthArea.fdName like :fdName and sysAuthArea.fdIsAvailable=1");
                    hqlInfo.setParameter("fdName",
                            "%" + fdName + "%");
                }
            }
            // The left join on visitors can return one row for each matching visitor of the same
            // area, and a distinct type is set on the query before it runs.
            hqlInfo.setDistinctType(1);
            List<Object[]> rtnList = getSysAuthAreaService().findValue(hqlInfo);
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for (Object[] obj : rtnList) {
                Map<String, String> map = new HashMap<String, String>();
                // String.valueOf turns the ids into strings for the JSON output.
                map.put("id", String.valueOf(obj[0]));
                map.put("name", String.valueOf(obj[1]));
                // The parentId key is left out when the third column is null, so the JSON has no
                // key at all instead of the text "null".
                if (obj[2] != null) {
                    map.put("parentId", String.valueOf(obj[2]));
                }
                list.add(map);
            }

            request.setAttribute("lui-source",
                    JSONArray.fromObject(list));
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        }
        return mapping.findForward("lui-source");
    }
}
