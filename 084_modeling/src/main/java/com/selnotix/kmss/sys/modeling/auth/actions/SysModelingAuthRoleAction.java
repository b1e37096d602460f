/*
 * Handles the back-office pages for modeling permission roles: listing roles, creating and editing
 * them, and pushing their operation rights out to runtime. The role type drives both the list
 * query and the page that is chosen, and a missing type is treated as "2". Type "2" uses the edit
 * view and gets the app role map; any other type uses editopr. Publishing repairs the stored role
 * configuration, optionally adds default operations for one app, reloads configuration, rebuilds
 * role operation rights on this node and then tells the cluster to do the same, answering in JSON.
 * Reloading only rebuilds the local rights and answers with a page.
 */
package com.selnotix.kmss.sys.modeling.auth.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.modeling.auth.forms.SysModelingAuthRoleForm;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingAuthRoleService;
import com.selnotix.kmss.sys.modeling.auth.service.spring.SysModelingExtendOprAuthHandler;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingConfigClusterService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class SysModelingAuthRoleAction extends ExtendAction {


    /**
     * Resolves the role service bean on first use and caches it in sysAuthRoleService, so later
     * calls on the same action instance skip the lookup.
     */
    @Override
    protected ISysModelingAuthRoleService getServiceImp(HttpServletRequest request) {
        if (sysAuthRoleService == null) {
            sysAuthRoleService = (ISysModelingAuthRoleService) getBean("sysModelingAuthRoleService");
        }
        return sysAuthRoleService;
    }

    /**
     * Cache for the role service; it stays null until getServiceImp first runs, so read it through
     * that method rather than directly.
     */
    protected ISysModelingAuthRoleService sysAuthRoleService;

    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
        super.changeFindPageHQLInfo(request, hqlInfo);
        StringBuffer whereBf = new StringBuffer();
        // The where block is built from scratch here. Only roles without an alias are listed,
        // narrowed further by type and, if given, by app.
        whereBf.append("sysModelingAuthRole.fdAlias=null");
        String type = request.getParameter("type");
        // A missing type lists type "2" roles. For example, a request with only appId=abc filters
        // on fdAlias null, fdType '2' and app id 'abc'.
        if(StringUtil.isNull(type)){
            type = "2";
        }
        whereBf.append(" and sysModelingAuthRole.fdType = :type");
        hqlInfo.setParameter("type",type);
        String appId = request.getParameter("appId");
        if (StringUtil.isNotNull(appId)) {
            whereBf.append(" and sysModelingAuthRole.fdModelingAppModel.fdId = :appId");
            hqlInfo.setParameter("appId", appId);
        }
        hqlInfo.setWhereBlock(whereBf.toString());
        hqlInfo.setDistinctType(1);
        // Request criteria are applied after the fixed where block has been set on hqlInfo.
        CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo, SysModelingAuthRole.class);
    }

    @Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
                                         HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        SysModelingAuthRoleForm roleForm = (SysModelingAuthRoleForm ) super.createNewForm(mapping, form, request, response);
        String type = request.getParameter("type");
        // Only a missing type forces fdType to "2". A given type leaves fdType as the inherited
        // form creation set it.
        if(StringUtil.isNull(type)){
            roleForm.setFdType("2");
        }
        // The check reads the form's fdType rather than the request, so it sees the default just
        // applied above.
        if("2".equals(roleForm.getFdType())){
            roleForm.setFdAuthAssignAllMap(getServiceImp(request).getAppRoleMap(roleForm.getFdType()));
        }
        // The current user is recorded as creator on every new form.
        roleForm.setFdCreatorId(UserUtil.getUser().getFdId());
        roleForm.setFdCreatorName(UserUtil.getUser().getFdName());
        return form;
    }

    @Override
    public ActionForward add(ActionMapping mapping, ActionForm form,
                             HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-add", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // Any exception while building the form is collected and turns the result into the
            // failure page with a back button.
            ActionForm newForm = createNewForm(mapping, form, request, response);
            request.setAttribute(getFormName(newForm, request), newForm);
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-add", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
                    .save(request);
            return getActionForward("failure", mapping, form, request, response);
        }

        // The view depends on the request type, not on the form: a missing type or "2" opens edit,
        // and anything else opens editopr.
        String type = request.getParameter("type");
        if(StringUtil.isNull(type)){
            type = "2";
        }
        if("2".equals(type)){
            return getActionForward("edit", mapping, form, request, response);
        }
        return getActionForward("editopr", mapping, form, request, response);
    }

    @Override
    public ActionForward edit(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The forward returned by the inherited edit is discarded, and the view is chosen by type
        // in the same way as in add.
        super.edit(mapping, form, request, response);

        String type = request.getParameter("type");
        if(StringUtil.isNull(type)){
            type = "2";
        }
        if("2".equals(type)){
            return getActionForward("edit", mapping, form, request, response);
        }
        return getActionForward("editopr", mapping, form, request, response);
    }


    /**
     * 发布操作权限。<br>
     * 把后台角色设置的操作权限，发布到前台表单功能权限配置中。
     */
    public ActionForward publish(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-publish", true, getClass());
        JSONObject json = new JSONObject();
        // Role configuration repair runs before the optional default operations, the configuration
        // reload and the rights rebuild, which then work from the repaired data.
        try {
            //先修复角色的权限配置
            getServiceImp(request).updateRepaireAuthConfig();
            String fdAppModelId = request.getParameter("fdAppModelId");
            // Default operations are added only when an app id is given; without one this step is
            // skipped.
            if (StringUtil.isNotNull(fdAppModelId)) {
                IModelingAppModelService modelingAppModelService = (IModelingAppModelService) getBean("modelingAppModelService");
                ModelingAppModel app = (ModelingAppModel) modelingAppModelService.findByPrimaryKey(fdAppModelId);
                // 为应用补充默认操作
                ISysModelingOperationService sysModelingOperationService = (ISysModelingOperationService) SpringBeanUtil.getBean("sysModelingOperationService");
                sysModelingOperationService.addAppDefaultOperations(app);
            }

            //重载配置和操作权益
            SysConfigs.reload();
            // Operation rights are rebuilt on this node after the configuration reload. The
            // "oprAuth" message then asks the other cluster nodes to reload theirs.
            SysModelingExtendOprAuthHandler oprAuth = new SysModelingExtendOprAuthHandler();
            oprAuth.handleRoleOpr();
            //通知集群重载操作权益
            ISysModelingConfigClusterService sysModelingConfigClusterService = (ISysModelingConfigClusterService) getBean("sysModelingConfigClusterService");
            sysModelingConfigClusterService.publishMessage("oprAuth");
            // errcode 0 means every step succeeded. An exception in any step yields errcode 1 with
            // the localized error text followed by the exception message, and steps that already
            // ran are not undone.
            json.put("errcode", 0);
            json.put("errmsg", ResourceUtil.getString("sys-modeling-base:modeling.operation.permission.uccessfully"));
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            json.put("errcode", 1);
            json.put("errmsg", ResourceUtil.getString("sys-modeling-base:modeling.operation.permission.error") + ex.getMessage());
        }
        // The JSON is written straight to the response, and null is returned so no forward page is
        // rendered.
        response.setContentType("application/jsonp");
        response.setCharacterEncoding("utf-8");
        response.getWriter().write(json.toString());
        return null;
    }


    /**
     * 重新加载角色的操作权限。
     */
    public ActionForward reload(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            // Unlike publish, this only rebuilds rights on this node: there is no repair, no
            // configuration reload and no cluster message.
            SysModelingExtendOprAuthHandler oprAuth = new SysModelingExtendOprAuthHandler();
            oprAuth.handleRoleOpr();
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            messages.addError(ex);
        }
        // The message page is saved on success too. The outcome uses the mapping's success or
        // failure forward directly.
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
        if(messages.hasError()){
            return mapping.findForward("failure");
        }else{
            return mapping.findForward("success");
        }

    }



}
