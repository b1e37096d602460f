/*
 * Drives a step-by-step wizard that moves module data into authorization areas: a guide page,
 * module selection, a role-relation check with optional repair, then the transfer itself, with
 * stop and reset actions. A session flag records that the user reached the selection page, so a
 * later visit to the guide resumes there. Transfer parameters and the module queues live in static
 * fields of SysAuthAreaTransferInfo, which are shared by the whole process, not by one session.
 * transfer writes those fields from the request before calling the service, and stopTransfer and
 * restartTransfer change them directly.
 */
package com.selnotix.kmss.sys.authorization.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.model.SysAuthAreaTransferInfo;
import com.selnotix.kmss.sys.authorization.model.SysAuthRoleInfo;
import com.selnotix.kmss.sys.authorization.model.TableInfo;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaTransferService;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 域数据迁移模块
 */
public class SysAuthAreaTransferAction extends BaseAction {
    /**
     * Request attribute under which select passes the list of module entries to the page.
     */
    public static final String RESULT_KEY = "moduleList";
    /**
     * Session key set by select, removed by guide when back=true, and checked by getForward to
     * resume the wizard.
     */
    public static final String TO_SELECT_PAGE = "SYS_AUTH_AREA_TRANSFER::TO_SELECT_PAGE";

    protected ISysAuthAreaTransferService sysAuthAreaTransferService;

    /**
     * Fetches the transfer service bean once by name and caches it in the field.
     */
    protected ISysAuthAreaTransferService getServiceImp() {
        if (sysAuthAreaTransferService == null) {
            sysAuthAreaTransferService = (ISysAuthAreaTransferService) SpringBeanUtil
                    .getBean("sysAuthAreaTransferService");
        }
        return sysAuthAreaTransferService;
    }

    /**
     * 迁移向导页面
     */
    public ActionForward guide(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-guide", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String back = request.getParameter("back");
            // back=true clears the resume flag so the guide page is shown again; otherwise a set
            // flag sends the user straight to the selection page.
            if ("true".equals(back)) {
                // 清除Session
                request.getSession()
                        .removeAttribute(TO_SELECT_PAGE);
            } else {
                // 域迁移向导中断后重新加载上下文信息
                ActionForward forward = getForward(mapping, request, response);
                // A non-null forward means the selection page was rebuilt, and its result is
                // returned in place of the guide.
                if (forward != null) {
                    return forward;
                }
            }
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-guide", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        }
        // 正常返回
        return mapping.findForward("guide");
    }

    /**
     * 选择迁移模块页面
     */
    public ActionForward select(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-select", true, getClass());
        KmssMessages messages = new KmssMessages();
        List<Map<String, String>> moduleList = new ArrayList<>();
        // This call sits before the try, so its exceptions propagate instead of reaching the
        // failure page.
        Map<String, Set<TableInfo>> moduleTableInfoMap = getServiceImp()
                .getAuthAreaModules();
        try {
            // Each key is a module path resolved through the system configuration, and each module
            // adds one entry holding its url prefix and display name.
            for (String modulePath : moduleTableInfoMap.keySet()) {
                SysCfgModule sysCfgModule = SysConfigs.getInstance()
                        .getModule(modulePath);
                Map<String, String> map = new HashMap<>();
                map.put("urlPrefix", sysCfgModule.getUrlPrefix());
                String messageKey = sysCfgModule.getMessageKey();
                // 没有messageKey或者国际化内容为空则直接用上下文代替
                if (StringUtil.isNotNull(messageKey)
                        && StringUtil.isNotNull(ResourceUtil.getString(
                                messageKey))) {
                    map.put("name", ResourceUtil.getString(messageKey));
                    moduleList.add(map);
                } else {
                    map.put("name", sysCfgModule.getUrlPrefix());
                    moduleList.add(map);
                }
            }
            // 设置域迁移向导承接的页面
            request.getSession().setAttribute(TO_SELECT_PAGE, true);
            // 传递给前台
            request.setAttribute(RESULT_KEY, moduleList);

        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-select", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        }
        // 正常返回
        return mapping.findForward("select");
    }

    /**
     * 角色检测页面
     */
    public ActionForward detectRole(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-detectRole", true, getClass());
        KmssMessages messages = new KmssMessages();
        boolean isCompatible = false;
        try {
            // With areas enabled, the roles count as compatible only when both the URA and the RRA
            // sets are empty; without areas, only when the area-role set is empty. The sets are
            // stored as request attributes either way.
            if (ISysAuthConstant.IS_AREA_ENABLED) {
                // 查询URA关系
                Set<SysAuthRoleInfo> uraList = getServiceImp().queryUra();
                request.setAttribute("uraList", uraList);
                // 查询RRA关系
                Set<SysAuthRoleInfo> rraList = getServiceImp().queryInhRoles();
                request.setAttribute("rraList", rraList);
                if (ArrayUtil.isEmpty(uraList)
                        && ArrayUtil.isEmpty(rraList)) {
                    isCompatible = true;
                }
            } else {
                // 查询Area关系
                Set<SysAuthRoleInfo> areaRoleList = getServiceImp()
                        .queryAreaRoles();
                request.setAttribute("areaRoleList", areaRoleList);
                if (ArrayUtil.isEmpty(areaRoleList)) {
                    isCompatible = true;
                }
            }
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-detectRole", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0)
                    .save(request);
            return mapping.findForward("failure");
        } else if (isCompatible) {
            // 关系兼容
            messages.addMsg(new KmssMessage(
                    "sys-authorization:sysAuthAreaTransfer.role.compatible"));
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0)
                    .save(request);
            return mapping.findForward("success");

        }
        // 不兼容返回
        return mapping.findForward("detect");
    }

    /**
     * 角色关系修复
     */
    public ActionForward repairRole(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-repairRole", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // 清理URA和RRA关系
            getServiceImp().deleteRoleRelation();
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-repairRole", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0)
                    .save(request);
            return mapping.findForward("failure");
        }
        // 正常返回
        return mapping.findForward("success");
    }

    /**
     * 开始域迁移
     */
    public ActionForward transfer(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-transfer", true, getClass());
        // Parameters are stored before the transfer and outside the try, so an exception from them
        // propagates instead of showing the failure page.
        updateTransferInfo(request);
        KmssMessages messages = new KmssMessages();
        try {
            // 域数据迁移
            getServiceImp().transfer();
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-transfer", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0)
                    .save(request);
            return mapping.findForward("failure");
        }
        // 正常返回选择页
        return mapping.findForward("select");
    }

    // 停止迁移
    public ActionForward stopTransfer(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // 将等待执行的队列直接停止
        SysAuthAreaTransferInfo.stopModuleQueue.addAll(
                SysAuthAreaTransferInfo.waittingModuleQueue);
        // Waiting modules are copied into the stop queue before the waiting queue is cleared;
        // modules already running are left in the running queue.
        SysAuthAreaTransferInfo.waittingModuleQueue.clear();
        return mapping.findForward("select");
    }

    // 重置迁移信息
    public ActionForward restartTransfer(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Clears the shared transfer state through the model's reset method and returns to the
        // selection page.
        SysAuthAreaTransferInfo.reset();
        return mapping.findForward("select");
    }

    /**
     * 获取域数据迁移执行过程中直接请求的forward
     */
    private ActionForward getForward(ActionMapping mapping,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Returns null unless the session flag is set, in which case it rebuilds the selection
        // page by calling select with a null form.
        ActionForward forward = null;
        Object obj = request.getSession().getAttribute(TO_SELECT_PAGE);
        if (obj != null) {
            forward = select(mapping, null, request, response);
        }
        return forward;
    }

    /**
     * 封装域迁移的参数信息
     */
    private void updateTransferInfo(HttpServletRequest request) {
        // 迁移范围
        Boolean isSameArea = Boolean
                .valueOf(request.getParameter("transferAreaType"));
        // Boolean.valueOf gives true only for a case-insensitive "true", so a missing or other
        // value, such as "yes", means false. True takes the area from fdAreaId and fdAreaName,
        // false from docAreaId and docAreaName.
        SysAuthAreaTransferInfo.isSameArea = isSameArea;
        if (isSameArea) {
            SysAuthAreaTransferInfo.areaId = request.getParameter("fdAreaId");
            SysAuthAreaTransferInfo.areaName = request
                    .getParameter("fdAreaName");
        } else {
            SysAuthAreaTransferInfo.areaId = request.getParameter("docAreaId");
            SysAuthAreaTransferInfo.areaName = request
                    .getParameter("docAreaName");
        }

        // 迁移选项
        SysAuthAreaTransferInfo.isTransferNotNull = Boolean
                .valueOf(request.getParameter("transferOption"));

        // 模块
        String[] modulePaths = request
                .getParameterValues("fdModulePath");
        // All six queues are emptied first, so a new run discards the results of the previous one;
        // then the selected module paths fill both the waiting queue and the full list.
        SysAuthAreaTransferInfo.allModuleQueue.clear();
        SysAuthAreaTransferInfo.waittingModuleQueue.clear();
        SysAuthAreaTransferInfo.runningModuleQueue.clear();
        SysAuthAreaTransferInfo.stopModuleQueue.clear();
        SysAuthAreaTransferInfo.successModuleQueue.clear();
        SysAuthAreaTransferInfo.failureModuleQueue.clear();
        Collections.addAll(SysAuthAreaTransferInfo.waittingModuleQueue,
                modulePaths);
        Collections.addAll(SysAuthAreaTransferInfo.allModuleQueue,
                modulePaths);
    }

}
