/*
 * Serves the admin pages for system configuration log records: a paged list and a side-by-side
 * compare of two records. list fills default filter values on the form and builds an HQL query
 * from request parameters through changeFindPageHQLInfo. It pages the query through the lazily
 * fetched kmsLogSysConfigService, then relabels each row's module and operation from
 * KmsLogTypeRulesCache. compare loads two records by id and also rewrites their content through a
 * config item chosen by the record's item key. Both actions time themselves with TimeCounter and
 * route any exception to the failure forward, with the messages saved on the request.
 */
package com.selnotix.kmss.kms.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.log.cache.KmsLogTypeRulesCache;
import com.selnotix.kmss.kms.log.configitem.IKmsLogSysConfigItem;
import com.selnotix.kmss.kms.log.configitem.KmsLogSysConfigItemFactory;
import com.selnotix.kmss.kms.log.forms.KmsLogSysConfigForm;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.model.KmsLogSysConfig;
import com.selnotix.kmss.kms.log.service.IKmsLogSysConfigService;
import com.selnotix.kmss.kms.log.util.PluginUtil;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KmsLogSysConfigAction extends ExtendAction {

    /**
     * Fetched from the bean container by getServiceImp on first use and reused for later requests.
     */
    protected IKmsLogSysConfigService kmsLogSysConfigService;

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (kmsLogSysConfigService == null) {
            kmsLogSysConfigService = (IKmsLogSysConfigService) getBean(
                "kmsLogSysConfigService");
        }
        return kmsLogSysConfigService;
    }

    /**
     * Builds the list page's where block from the request parameters q.fdCreator, q.fdModuleKey
     * and q.fdCreateTime. Each value is bound as a named parameter rather than spliced into the
     * HQL text, and the finished block is assigned with setWhereBlock after the superclass call.
     */
    protected void changeFindPageHQLInfo(HttpServletRequest request,
                                         HQLInfo hqlInfo, ActionForm form) throws Exception {
        super.changeFindPageHQLInfo(request, hqlInfo);

        String[] date1 = request
            .getParameterValues("q.fdCreateTime");
        String operator = request
            .getParameter("q.fdCreator");
        String module = request
                .getParameter("q.fdModuleKey");

        if (!request.getMethod().equals("POST")) {
            KmsLogSysConfigForm mongoComponentOperForm = (KmsLogSysConfigForm) form;
        }

        // Starting from 1=1 lets every later condition be appended the same way, with a leading
        // and.
        String whereBlock = "1=1";

        // Only rows whose fdLogShow is the string '1' are listed, whatever other filters are
        // given.
        whereBlock += " and kmsLogSysConfig.fdLogShow = '1'";

        if (StringUtil.isNotNull(operator)) {
            HQLInfo info = new HQLInfo();
            whereBlock += " and kmsLogSysConfig.fdCreator.fdId = (:operator)";
            hqlInfo.setParameter("operator", operator);
        }

        if (StringUtil.isNotNull(module)) {
            whereBlock += " and kmsLogSysConfig.fdModuleKey = (:module)";
            hqlInfo.setParameter("module", module);
        }

        // q.fdCreateTime is read as two values, start then end. Either may be empty to leave that
        // side open; for example, an empty first value with a day as the second gives only an
        // upper bound at that day's 23:59:59.
        if (date1 != null) {
            String startDate = date1[0];
            String endDate = date1[1];
            if (StringUtil.isNotNull(startDate)) {
                // Both bounds are inclusive: from 00:00:00 of the start day to 23:59:59 of the end
                // day, with dates in yyyy-MM-dd.
                whereBlock += " and kmsLogSysConfig.fdCreateTime>=:startdate";
                Date date = DateUtil.convertStringToDate(startDate + " 00:00:00",
                    "yyyy-MM-dd HH:mm:ss");
                hqlInfo.setParameter("startdate", date);
            }
            if (StringUtil.isNotNull(endDate)) {
                whereBlock += " and kmsLogSysConfig.fdCreateTime<=:endDate";
                Date date = DateUtil.convertStringToDate(endDate + " 23:59:59",
                    "yyyy-MM-dd HH:mm:ss");
                hqlInfo.setParameter("endDate", date);
            }
        }
        hqlInfo.setWhereBlock(whereBlock);
    }

    /**
     * Shows two log records side by side. fdIdArr holds two ids separated by a semicolon, for
     * example 'a;b' splits into two ids. Any other count skips the lookup, and the page gets two
     * empty KmsLogSysConfig objects as data1 and data2. The same empty objects are kept if the
     * service returns fewer than two records, and loaded records are converted with content
     * translation on.
     */
    public ActionForward compare(ActionMapping mapping, ActionForm form,
                              HttpServletRequest request, HttpServletResponse response)
        throws Exception {
        TimeCounter.logCurrentTime("Action-compare", true, getClass());
        KmssMessages messages = new KmssMessages();
        KmsLogSysConfig config1 = new KmsLogSysConfig();
        KmsLogSysConfig config2 = new KmsLogSysConfig();
        try {
            String fdIdArr = request.getParameter("fdIdArr");
            String[] idArr = fdIdArr.split(";");
            List<KmsLogSysConfig> dataList = new ArrayList<>();
            if (idArr != null && idArr.length == 2) {
                dataList = getServiceImp(request).findByPrimaryKeys(idArr);
                convertList(dataList,request,true);
                if (dataList != null && !dataList.isEmpty() && dataList.size() >= 2) {
                    config1 = dataList.get(0);
                    config2 = dataList.get(1);
                }
            }
            request.setAttribute("data1", config1);
            request.setAttribute("data2", config2);

        }catch (Exception e){
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-compare", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward("compare", mapping, form, request, response);
    }

    /**
     * Rewrites the list entries in place for display. Each record's rule is looked up by fdItemKey
     * and its raw fdOprateMethod. The module name then comes from the rule's fdModuleKey when set,
     * else from fdItemKey, and fdOprateMethod is replaced by the localized rule name. Because of
     * that, a second pass over the same objects would look up by the localized name. Records
     * without a rule keep their values.
     */
    private void convertList(List<KmsLogSysConfig> list, HttpServletRequest request, boolean isConvContent) {
        if(isConvContent){
            for (KmsLogSysConfig log : list){
                KmsLogGenerateRule logType = KmsLogTypeRulesCache
                    .getLogTypeByModel(log.getFdItemKey(), log.getFdOprateMethod());
                if (logType != null) {
                    if(StringUtil.isNotNull(logType.getFdModuleKey())){
                        log.setFdModuleName(
                            ResourceUtil.getString(
                                PluginUtil.getModuleName(
                                    logType.getFdModuleKey())));
                        log.setFdOprateMethod(ResourceUtil.getString(logType.getFdName()));

                    }else{
                        log.setFdModuleName(
                            ResourceUtil.getString(
                                PluginUtil.getModuleName(log.getFdItemKey())));
                        log.setFdOprateMethod(ResourceUtil.getString(logType.getFdName()));
                    }
                }
                // The config item is chosen by the simple class name of fdItemKey, for example
                // com.x.FooConfig gives FooConfig. The branch for isConvContent false repeats the
                // relabeling above but skips this content step.
                String itemName = getSysConfigItemName(log.getFdItemKey());
                IKmsLogSysConfigItem sysConfigItem = KmsLogSysConfigItemFactory
                    .getConfigItem(itemName);
                if (sysConfigItem != null) {
                    // A failure while translating leaves the stored content text as it was.
                    try {
                        String convText = sysConfigItem.internationalJsonContent(getServiceImp(request), log.getFdKeyPrefix(), log.getFdContent());
                        log.setFdContent(convText);
                    } catch (Exception e) {
                    }
                }
            }
        }else{
            for (KmsLogSysConfig log : list){
                KmsLogGenerateRule logType = KmsLogTypeRulesCache
                    .getLogTypeByModel(log.getFdItemKey(), log.getFdOprateMethod());
                if (logType != null) {
                    if(StringUtil.isNotNull(logType.getFdModuleKey())){
                        log.setFdModuleName(
                            ResourceUtil.getString(
                                PluginUtil.getModuleName(
                                    logType.getFdModuleKey())));
                        log.setFdOprateMethod(ResourceUtil.getString(logType.getFdName()));

                    }else{
                        log.setFdModuleName(
                            ResourceUtil.getString(
                                PluginUtil.getModuleName(log.getFdItemKey())));
                        log.setFdOprateMethod(ResourceUtil.getString(logType.getFdName()));
                    }
                }
            }
        }
    }

    /**
     * Lists log records page by page. Paging and ordering come from pageno, rowsize, orderby and
     * ordertype, while filters come from the q.* parameters read in changeFindPageHQLInfo. The
     * page is stored as queryPage, the form is stored under its form name, and the listed records
     * are passed to UserOperHelper.logFindAll.
     */
    public ActionForward list(ActionMapping mapping, ActionForm form,
                              HttpServletRequest request, HttpServletResponse response)
        throws Exception {
        TimeCounter.logCurrentTime("Action-list", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // 初始化条件
            ActionForm newForm = initFilter(mapping, form, request, response);

            String s_pageno = request.getParameter("pageno");
            String s_rowsize = request.getParameter("rowsize");
            String orderby = request.getParameter("orderby");
            String ordertype = request.getParameter("ordertype");
            boolean isReserve = false;
            if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
                isReserve = true;
            }
            // pageno defaults to 0 and rowsize to the system row size. A non-numeric value throws
            // NumberFormatException, which the catch turns into the failure forward.
            int pageno = 0;
            int rowsize = SysConfigParameters.getRowSize();
            if (s_pageno != null && s_pageno.length() > 0) {
                pageno = Integer.parseInt(s_pageno);
            }
            if (s_rowsize != null && s_rowsize.length() > 0) {
                rowsize = Integer.parseInt(s_rowsize);
            }
            // Only a plain property path such as fdCreateTime or fdCreator.fdName passes, so
            // nothing else reaches the HQL order clause. A rejected value drops ordering
            // altogether.
            if (orderby != null && !orderby.matches("[A-Za-z_][\\w.]*")) {
                orderby = null;
            }
            // With ordertype=down, orderby fdCreateTime becomes 'fdCreateTime desc'. Without
            // orderby, the direction is ignored.
            if (isReserve && orderby != null) {
                orderby += " desc";
            }
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setOrderBy(orderby);
            hqlInfo.setPageNo(pageno);
            hqlInfo.setRowSize(rowsize);
            changeFindPageHQLInfo(request, hqlInfo, form);
            Page page = getServiceImp(request).findPage(hqlInfo);
            List<KmsLogSysConfig> list = page.getList();
            // Rows are relabeled without content translation, unlike in compare.
            convertList(list, request,false);
            request.setAttribute("queryPage", page);
            request.setAttribute(getFormName(newForm, request), newForm);
            UserOperHelper
                .logFindAll(page.getList(), getServiceImp(request).getModelName());
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-list", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward("list", mapping, form, request, response);
    }

    /**
     * 初始化条件查询过滤器，未指定日期时默认查询最近30天
     */
    protected ActionForm initFilter(ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request, HttpServletResponse response) throws Exception {
        KmsLogSysConfigForm logForm = (KmsLogSysConfigForm) form;
        String startDate = request.getParameter("startDate");
        String endDate = request.getParameter("endDate");
        String operatorId = request.getParameter("fdCreatorId");
        String operatorName = request.getParameter("fdCreatorName");
        String moduleKey = request.getParameter("fdModuleKey");
        // The 30-day default applies only when both dates are empty; if just one is given, the
        // other stays empty.
        if (StringUtil.isNull(startDate) && StringUtil.isNull(endDate)) {
            endDate = DateUtil.convertDateToString(new Date(), "yyyy-MM-dd");
            startDate = DateUtil.convertDateToString(
                DateUtil.getNextDay(new Date(), -30),
                "yyyy-MM-dd");
        }
        // These fields fill the form shown on the page, while the query itself reads the q.*
        // parameters in changeFindPageHQLInfo.
        logForm.setStartTime(startDate);
        logForm.setEndTime(endDate);
        // The creator name is copied only together with a non-empty creator id.
        if (StringUtil.isNotNull(operatorId)) {
            logForm.setFdCreatorId(operatorId);
            logForm.setFdCreatorName(operatorName);
        }
        if (StringUtil.isNotNull(moduleKey)) {
            logForm.setFdModuleKey(moduleKey);
        }
        // Returns the same form object it was given, now filled.
        return form;
    }

    /**
     * Returns the text after the last dot, for example com.a.b.Item gives Item. A name without a
     * dot is returned whole, and a null or empty name gives an empty string.
     */
    private String getSysConfigItemName(String fdModelName){
        if(StringUtil.isNull(fdModelName)){
            return "";
        }else{
            int m = fdModelName.lastIndexOf(".");
            if(m<0){
                return fdModelName;
            }else{
                return fdModelName.substring(m + 1);
            }
        }
    }

}
