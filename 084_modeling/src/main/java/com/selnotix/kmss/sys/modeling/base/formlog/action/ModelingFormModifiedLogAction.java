/*
 * Serves the form-modification log: a list filtered by module and creation-date range, a view page
 * enriched with field-mapping JSON, and two JSON endpoints returning field mappings. Both services
 * are fetched by bean name on first use and cached in fields. The list path adjusts the HQLInfo
 * prepared by the superclass, appending a join to the log's main model and then setting where and
 * order clauses from request parameters. The JSON endpoints write their body straight to the
 * response and return no forward.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.action;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.modeling.base.formlog.enums.MappingComClassEnum;
import com.selnotix.kmss.sys.modeling.base.formlog.form.ModelingFormModifiedLogForm;
import com.selnotix.kmss.sys.modeling.base.formlog.service.IModelingFieldMappingService;
import com.selnotix.kmss.sys.modeling.base.formlog.service.IModelingFormModifiedLogService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表单日志修改Action设计
 */
public class ModelingFormModifiedLogAction extends ExtendAction {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    private IModelingFormModifiedLogService modelingFormModifiedLogService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        if (modelingFormModifiedLogService == null) {
            modelingFormModifiedLogService = (IModelingFormModifiedLogService) getBean(
                    "modelingFormModifiedLogService");
        }
        return modelingFormModifiedLogService;
    }

    private IModelingFieldMappingService modelingFieldMappingService;

    public IModelingFieldMappingService getModelingFieldMappingService() {
        if (modelingFieldMappingService == null) {
            modelingFieldMappingService = (IModelingFieldMappingService) getBean(
                    "modelingFieldMappingService");
        }
        return modelingFieldMappingService;
    }

    /**
     * Builds the list query from three request parameters: fdModelId, the two-value date range
     * q.docCreateTime, and ordertype.
     */
    @Override
    public void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        super.changeFindPageHQLInfo(request, hqlInfo);
        Map<String, String[]> map = request.getParameterMap();
        // If the request has no q.docCreateTime, this two-slot array stays in place, so no date
        // bound is added.
        String[] doctimes = new String[2];
        // Scans every parameter; if the key appeared more than once in the map, the last match
        // would win, though a map holds each key only once.
        Iterator<Entry<String, String[]>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String[]> entry = iterator.next();
            if ("q.docCreateTime".equals(entry.getKey())) {
                doctimes = entry.getValue();
            }
        }
        Date start = null;
        Date end = null;
        if (StringUtil.isNotNull(doctimes[0])) {
            // The start value is a day string widened to the first second of that day, so the
            // range includes the whole start day.
            start = DateUtil.convertStringToDate(
                    doctimes[0] + " " + "00:00:00", "yyyy-MM-dd HH:mm:ss");
        }
        if (StringUtil.isNotNull(doctimes[1])) {
            // The end day is widened to its last second, so for example an end of day D matches
            // logs created at any time on D.
            end = DateUtil.convertStringToDate(doctimes[1] + " " + "23:59:59",
                    "yyyy-MM-dd HH:mm:ss");
        }
        // 模块id
        String fdModelId = request.getParameter("fdModelId");
        String whereblock = "";
        // The join is appended to any join block the superclass already built, so the where clause
        // can refer to modelMain.
        hqlInfo.setJoinBlock(StringUtil.linkString(hqlInfo.getJoinBlock(), " ",
                "left join modelingFormModifiedLog.modelMain modelMain"));
        if (StringUtil.isNotNull(fdModelId)) {
            whereblock += "modelMain.fdId  = :fdModelId ";
            hqlInfo.setParameter("fdModelId", fdModelId);
        }
        // Each date clause starts with "and" so it can follow the module clause. With a module id
        // and both dates, the result reads "modelMain.fdId = :fdModelId and ...<=:end and
        // ...>=:start".
        if (start != null && end != null) {
            whereblock += "and modelingFormModifiedLog.docCreateTime <=:end "
                    + "and modelingFormModifiedLog.docCreateTime >=:start";
            hqlInfo.setParameter("start", start);
            hqlInfo.setParameter("end", end);
        } else if (start != null) {
            whereblock += "and modelingFormModifiedLog.docCreateTime >=:start";
            hqlInfo.setParameter("start", start);
        } else if (end != null) {
            whereblock += "and modelingFormModifiedLog.docCreateTime <=:end ";
            hqlInfo.setParameter("end", end);
        }
        // Without a module-id clause, the leading "and" of a date clause is dropped.
        if (whereblock.startsWith("and ")) {
            // Removes the four characters "and ". For example, with only a start date the clause
            // becomes "modelingFormModifiedLog.docCreateTime >=:start".
            whereblock = whereblock.substring(4);
        }
        String orderBlock = "";
        orderBlock += "modelingFormModifiedLog.docCreateTime";
        // "up" gives ascending and "down" gives descending. Any other non-empty value adds no
        // direction, so HQL's ascending default applies.
        String ordertype = request.getParameter("ordertype");
        if (StringUtil.isNotNull(ordertype)) {
            if ("up".equals(ordertype)) {
                orderBlock += " asc";
            } else if ("down".equals(ordertype)) {
                orderBlock += " desc";
            }
        } else {
            // 默认降序
            orderBlock += " desc";
        }
        // The where block replaces any the superclass set, while the join above was appended; an
        // empty string is set when no filter applies.
        hqlInfo.setWhereBlock(whereblock);
        hqlInfo.setOrderBy(orderBlock);
    }

    /**
     * 创建表单
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @Override
    public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
                    throws Exception {

        // Only delegates to the superclass; it adds nothing of its own.
        return super.createNewForm(mapping, form, request, response);
    }

    /**
     * 查看
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward view(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
                    throws Exception {
        TimeCounter.logCurrentTime("Action-view", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // Fills the form from the requested record first, because the field-mapping lookup
            // below reads that form.
            loadActionForm(mapping, form, request, response);
            JSONObject fieldMapping = getModelingFieldMappingService()
                    .listNeedModifiedJson((ModelingFormModifiedLogForm) form);
            request.setAttribute("fieldMapping", fieldMapping);
            // Puts the component class names on the request next to the field mapping, for the
            // view page to use.
            JSONObject comClass = MappingComClassEnum.getResName();
            request.setAttribute("comClass", comClass);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-view", false, getClass());
        // Any exception from loading or lookup is collected rather than thrown, and sends the user
        // to the failure page with the messages and one button.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("view", mapping, form, request, response);
    }

    /**
     * 获取单个字段映射
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getFieldMapping(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-view", true, getClass());
        KmssMessages messages = new KmssMessages();
        // Status starts as "error" and becomes "success" only after the mapping lookup returns, so
        // every other path reports failure.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", "error");
        try {
            String formId = request.getParameter("formId");
            String fieldId = request.getParameter("fieldId");
            // Both formId and fieldId are required; if either is missing, the service is not
            // called.
            if (StringUtil.isNull(fieldId) || StringUtil.isNull(formId)) {
                jsonObject.put("msg", "参数错误");
            } else {
                JSONObject fieldMapping = getModelingFieldMappingService()
                        .singleNeedModifiedJson(formId, fieldId);
                jsonObject.put("fieldMapping", fieldMapping);
                jsonObject.put("status", "success");
            }
        } catch (Exception e) {
            messages.addError(e);
            // Missing parameters and thrown exceptions give the client the same msg text.
            jsonObject.put("msg", "参数错误");
        }
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(jsonObject.toString());
        // Returning null means no forward, because the JSON body has already been written.
        return null;
    }

    /**
     * 获取待编辑字段（根据编辑字段名称，或唯一ID）
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getNeedModifiedData(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-view", true, getClass());
        KmssMessages messages = new KmssMessages();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", "error");
        try {
            String fdComName = request.getParameter("fdComName");
            String fdComClass = request.getParameter("fdComClass");
            String fdComId = request.getParameter("fdComId");
            // fdComId is always required, plus at least one of fdComName or fdComClass; for
            // example, an id with only a class is accepted.
            if (StringUtil.isNull(fdComId)
                    || (StringUtil.isNull(fdComName)
                            && StringUtil.isNull(fdComClass))) {
                jsonObject.put("msg", "参数错误");
            } else {
                JSONObject fieldMapping = getModelingFieldMappingService()
                        .getNeedModifiedLocal(fdComName, fdComClass,
                                fdComId);
                jsonObject.put("fieldMapping", fieldMapping);
                jsonObject.put("status", "success");
            }
        } catch (Exception e) {
            messages.addError(e);
            jsonObject.put("msg", "参数错误");
        }
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(jsonObject.toString());
        // As in getFieldMapping, the response is the JSON text and no page is forwarded.
        return null;
    }
}
