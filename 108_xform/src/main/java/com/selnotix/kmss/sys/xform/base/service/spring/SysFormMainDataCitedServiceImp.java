/*
 * Keeps a record of which main-data entries each form template cites, stored as
 * SysFormMainDataCited rows keyed by the template id, and lists those rows back with display
 * details. The template hooks at the end read the request parameter "mainDataCited" and pass it to
 * processCitedData. That method replaces a template's rows by deleting them first and then adding
 * new ones, either parsed from the JSON or cloned from a linked common template's rows.
 * findTemplateByMainDataId pages the rows that cite one main-data record. getDetailInfo then puts
 * five maps, keyed by row fdId, into request attributes for the view.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.model.EditionManager;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormMainDataCited;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormMainDataCitedService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControlPostProcessor;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.HibernateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;
import com.selnotix.kmss.util.ClassUtils;

public class SysFormMainDataCitedServiceImp extends BaseServiceImp implements ISysFormMainDataCitedService,
        ISysFormTemplateControlPostProcessor {

    private static final Log logger = LogFactory.getLog(SysFormMainDataCitedServiceImp.class);

    /**
     * Filters on fdFormTemplateId alone. processCitedData uses it to read a common template's rows
     * before cloning them onto a form template.
     */
    @Override
    public List<SysFormMainDataCited> findListByTemplateId(
            String fdFormTemplateId) throws Exception {
        if (logger.isInfoEnabled()) {
            logger.info("SysFormMainCited.findListByTemplateId: "
                    + fdFormTemplateId);
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fdFormTemplateId = :fdFormTemplateId");
        hqlInfo.setParameter("fdFormTemplateId",
                fdFormTemplateId);
        return getBaseDao().findList(hqlInfo);
    }

    @Override
    public void deleteByTemplateId(String fdFormTemplateId)
            throws Exception {
        if (logger.isInfoEnabled()) {
            logger.info("SysFormMainCited.deleteByTemplateId: "
                    + fdFormTemplateId);
        }
        // Runs as one bulk HQL delete, so the database removes the matching rows without loading
        // them into the session. An empty match deletes nothing and does not fail.
        Session session = getBaseDao().getHibernateSession();
        Query query = session.createQuery("DELETE FROM " + SysFormMainDataCited.class.getName()
                + " WHERE fdFormTemplateId = :fdFormTemplateId");
        query.setParameter("fdFormTemplateId",
                fdFormTemplateId);
        query.executeUpdate();
    }

    @Override
    public void processCitedData(String mainDataCited, BaseFormTemplate baseFormTemplate)
            throws Exception {

        String fdTemplateId = baseFormTemplate.getFdId();

        // A form template in mode 2 that has a common template ignores mainDataCited entirely. Its
        // rows become copies of the common template's current rows. Any other form template takes
        // the JSON path.
        if (baseFormTemplate instanceof SysFormTemplate) {
            SysFormTemplate formTemplate = (SysFormTemplate) baseFormTemplate;
            SysFormCommonTemplate fdCommonTemplate = formTemplate.getFdCommonTemplate();
            if (formTemplate.getFdMode().intValue() == 2 && fdCommonTemplate != null) {
                String fdCommonTemplateId = fdCommonTemplate.getFdId();
                // The common template's rows are read before this template's rows are deleted. The
                // two ids differ here, so the delete does not touch the list being copied.
                List<SysFormMainDataCited> sysFormMainDataCiteds = findListByTemplateId(fdCommonTemplateId);
                deleteByTemplateId(fdTemplateId);
                for (SysFormMainDataCited sysFormMainDataCited : sysFormMainDataCiteds) {
                    SysFormMainDataCited target = new SysFormMainDataCited();
                    // After copy, the owner fields are overwritten so each clone belongs to this
                    // form template. fdModelName comes from the common template, not from the form
                    // template.
                    target.copy(sysFormMainDataCited);
                    target.setFdModelId(formTemplate.getFdModelId());
                    target.setFdModelName(fdCommonTemplate.getFdModelName());
                    target.setFdFormTemplateId(formTemplate.getFdId());
                    target.setFdFormTemplateModelName(ModelUtil.getModelClassName(formTemplate));
                    add(target);
                }
            } else {
                deleteAndAdd(mainDataCited, baseFormTemplate);
            }
        }
        // Saving a common template also rewrites the rows of every form template that points at
        // it, using the same JSON. The common template's own rows are written last.
        if (baseFormTemplate instanceof SysFormCommonTemplate) {

            String fdCommonTemplteId = baseFormTemplate.getFdId();
            // 获取通用模板fdId被引用的模板
            List<SysFormTemplate> templates = findTemplateRefCommon(fdCommonTemplteId);
            if (!ArrayUtil.isEmpty(templates)) {
                for (SysFormTemplate template : templates) {
                    deleteAndAdd(mainDataCited, template);
                }
            }
            deleteAndAdd(mainDataCited, baseFormTemplate);
        }

    }

    /**
     * 获取通用模板fdId被引用的模板
     * 
     * @param fdCommonTemplateId
     */
    @SuppressWarnings("unchecked")
    public List<SysFormTemplate> findTemplateRefCommon(String fdCommonTemplateId) throws Exception {
        // The list starts empty so that a failed query still hands back an empty list, not null.
        List<SysFormTemplate> templateList = new ArrayList<SysFormTemplate>();
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setModelName(SysFormTemplate.class.getName());
            hqlInfo.setWhereBlock("fdCommonTemplate.fdId = :fdCommonTemplateId");
            hqlInfo.setParameter("fdCommonTemplateId", fdCommonTemplateId);
            // The service is fetched by bean name at each call; the query itself is built against
            // SysFormTemplate.
            ISysFormTemplateService sysFormTemplateService = (ISysFormTemplateService) SpringBeanUtil
                    .getBean("sysFormTemplateService");
            templateList = sysFormTemplateService.findList(hqlInfo);
        } catch (Exception e) {
            logger.error("获取通用模板fdId: " + fdCommonTemplateId + "被引用的模板异常!", e);
        }
        return templateList;
    }

    /**
     * The delete always runs, so an empty or null mainDataCited clears every citation of the
     * template. For example, {"fdMainModelName":"m.X","t1":["a","b"],"t2":["c"]} adds three rows:
     * a and b with type t1, c with type t2, all with main model m.X.
     */
    public void deleteAndAdd(String mainDataCited, BaseFormTemplate formTemplate) throws Exception {
        String fdTemplateId = formTemplate.getFdId();
        deleteByTemplateId(fdTemplateId);

        if (StringUtil.isNotNull(mainDataCited)) {
            JSONObject mainDataCitedObj = JSONObject.fromObject(mainDataCited);
            // fdMainModelName is removed before the key loop so it is not treated as a data type.
            // If the key is absent, the rows get a null main model name.
            String fdMainModelName = (String) mainDataCitedObj.remove("fdMainModelName");
            Set<String> mainDataTypeSet = mainDataCitedObj.keySet();
            for (String mainDataType : mainDataTypeSet) {
                // Every remaining value must be a JSON array of strings. Any other shape fails the
                // casts with a ClassCastException, after the delete has already run.
                JSONArray mainDataIds = (JSONArray) mainDataCitedObj.get(mainDataType);
                for (Object mainDataId : mainDataIds) {
                    SysFormMainDataCited formMainDataCited = buildInstance(formTemplate, (String) mainDataId,
                            mainDataType, fdMainModelName);
                    add(formMainDataCited);
                }
            }
        }
    }

    /**
     * Each row gets a fresh id, the current user as creator and the current time. Its main-data
     * model name is resolved from the type through the plugin extensions.
     */
    private SysFormMainDataCited buildInstance(BaseFormTemplate formTemplate, String fdMainDataId,
            String fdMainDataType, String fdMainModelName) {
        SysFormMainDataCited sysFormMainDataCited = new SysFormMainDataCited();
        sysFormMainDataCited.setFdId(IDGenerator.generateID());
        sysFormMainDataCited.setFdFormTemplateId(formTemplate.getFdId());
        sysFormMainDataCited.setFdFormTemplateModelName(ModelUtil.getModelClassName(formTemplate));
        sysFormMainDataCited.setFdModelId(formTemplate.getFdModelId());
        sysFormMainDataCited.setFdModelName(formTemplate.getFdModelName());
        sysFormMainDataCited.setDocCreator(UserUtil.getUser());
        sysFormMainDataCited.setDocCreateTime(new Date());
        sysFormMainDataCited.setFdKey(formTemplate.getFdKey());
        sysFormMainDataCited.setFdMainDataType(fdMainDataType);
        sysFormMainDataCited.setFdMainDataId(fdMainDataId);
        sysFormMainDataCited.setFdMainDataModelName(getFdMainDataModelNameByType(fdMainDataType));
        sysFormMainDataCited.setFdMainModelName(fdMainModelName);
        return sysFormMainDataCited;
    }

    /**
     * Scans the config items of this extension point. The first one whose sourceUUID equals the
     * type, ignoring case, supplies the model name. If none matches, it returns an empty string.
     */
    private String getFdMainDataModelNameByType(String type) {
        String extensionPointId = "com.selnotix.kmss.sys.xform.relation.params";
        IExtension[] extensions = Plugin.getExtensions(extensionPointId, "*",
                "config");
        for (IExtension extension : extensions) {
            String sourceUUID = (String) Plugin.getParamValue(extension,
                    "sourceUUID");
            if (type.equalsIgnoreCase(sourceUUID)) {
                return (String) Plugin.getParamValue(extension,
                        "sourceModelName");
            }
        }
        return "";
    }

    @Override
    public Page findTemplateByMainDataId(RequestContext requestContext) throws Exception {
        // The request's fdId and fdModelName here name the main-data record, not a template.
        String fdMainDataId = requestContext.getParameter("fdId");
        String fdMainDataModelName = requestContext.getParameter("fdModelName");

        if (logger.isInfoEnabled()) {
            logger.info("SysFormMainCited.findTemplateByMainDataId: " + fdMainDataId + ",fdMainDataModelName: "
                    + fdMainDataModelName);
        }
        HQLInfo hqlInfo = buildPageHQLInfo(requestContext);

        // Replaces any order that buildPageHQLInfo took from the request, so results always come
        // newest first.
        hqlInfo.setOrderBy("docCreateTime desc");
        hqlInfo.setWhereBlock(
                "fdMainDataId = :fdMainDataId AND fdMainDataModelName = :fdMainDataModelName");
        hqlInfo.setParameter("fdMainDataId", fdMainDataId);
        hqlInfo.setParameter("fdMainDataModelName", fdMainDataModelName);

        Page page = findPage(hqlInfo);

        getDetailInfo(page, requestContext);

        return page;
    }

    /**
     * pageno defaults to 0 and rowsize to the configured row size. A non-numeric value makes
     * Integer.parseInt throw a NumberFormatException.
     */
    private HQLInfo buildPageHQLInfo(RequestContext requestContext) {
        String s_pageno = requestContext.getParameter("pageno");
        String s_rowsize = requestContext.getParameter("rowsize");
        String orderby = requestContext.getParameter("orderby");
        String ordertype = requestContext.getParameter("ordertype");
        boolean isReserve = false;
        if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
            isReserve = true;
        }
        int pageno = 0;
        int rowsize = SysConfigParameters.getRowSize();
        if (s_pageno != null && s_pageno.length() > 0) {
            pageno = Integer.parseInt(s_pageno);
        }
        if (s_rowsize != null && s_rowsize.length() > 0) {
            rowsize = Integer.parseInt(s_rowsize);
        }
        // orderby is kept only if HQLUtil.isPropertyList accepts it. With orderby=docCreateTime
        // and ordertype=down, the result is "docCreateTime desc".
        if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
            orderby = null;
        }
        if (isReserve && orderby != null) {
            orderby += " desc";
        }

        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setOrderBy(orderby);
        hqlInfo.setPageNo(pageno);
        hqlInfo.setRowSize(rowsize);
        return hqlInfo;
    }

    private void getDetailInfo(Page page, RequestContext requestContext) throws Exception {

        List<SysFormMainDataCited> sysFormMainDataCiteds = page.getList();

        // 查看日志
        boolean isLog = UserOperHelper.allowLogOper(
                "findTemplateByMainDataId",
                SysFormMainDataCited.class.getName());
        if (isLog) {
            UserOperContentHelper.putFinds(sysFormMainDataCiteds);
        }

        Map<String, String> subjectMap = new HashMap<String, String>();
        Map<String, String> docCreatorMap = new HashMap<String, String>();
        Map<String, String> docCreateTimeMap = new HashMap<String, String>();
        Map<String, String> urlMap = new HashMap<String, String>();
        Map<String, String> moduleNameMap = new HashMap<String, String>();

        for (SysFormMainDataCited sysFormMainDataCited : sysFormMainDataCiteds) {
            String fdId = sysFormMainDataCited.getFdId();

            String fdMainModelName = sysFormMainDataCited.getFdMainModelName();
            // This fallback label is kept unless the main model's dictionary entry leads to a
            // configured module.
            String moduleName = ResourceUtil
                    .getString("sys-xform-maindata:sysFormMainData.notFindModuleName");
            SysDictModel dict = SysDataDict.getInstance()
                    .getModel(fdMainModelName);
            if (dict != null) {
                String messageKey = dict.getMessageKey();
                if (StringUtil.isNotNull(messageKey)) {
                    // The message key prefix becomes a module path. For
                    // "sys-xform-maindata:sysFormMainData.x", the prefix "sys-xform-maindata"
                    // becomes "/sys/xform/maindata/". A key that starts with ":" or has no colon
                    // keeps the fallback label.
                    int indexOf = messageKey.indexOf(":");
                    if (indexOf > 0) {
                        String path = messageKey.substring(0, indexOf);
                        path = "/" + path.replaceAll("-", "/") + "/";
                        SysCfgModule module = SysConfigs.getInstance().getModule(path);
                        if (module != null) {
                            moduleName = ResourceUtil.getString(module.getMessageKey());
                        }
                    }
                }
            }
            String fdModelId = sysFormMainDataCited.getFdModelId();
            String fdModelName = sysFormMainDataCited.getFdModelName();

            // Rows without a model id are looked up through the template itself, so the subject
            // then comes from the template's own display field.
            if (StringUtil.isNull(fdModelId)) {
                fdModelId = sysFormMainDataCited.getFdFormTemplateId();
                fdModelName = sysFormMainDataCited.getFdFormTemplateModelName();
            }
            IBaseModel model = this.findByPrimaryKey(fdModelId,
                    fdModelName, true);

            if (model != null) {

                BaseFormTemplate baseFormTempalte = (BaseFormTemplate) this
                        .findByPrimaryKey(sysFormMainDataCited.getFdFormTemplateId(),
                                sysFormMainDataCited.getFdFormTemplateModelName(), true);

                // If the model exists but the template row does not, the row is skipped. None of
                // the five maps gets an entry for its id.
                if (baseFormTempalte == null) {
                    continue;
                }

                // The URL may be an empty string when no history is found. A missing model, in the
                // else branch below, gets no urlMap entry at all.
                String actionUrl = buildViewHistoryUrl(baseFormTempalte, fdMainModelName);
                
                moduleNameMap.put(fdId, moduleName);
                urlMap.put(fdId, actionUrl);
                
                String fdSubject = getTemplateName(model, fdModelName);
                subjectMap.put(fdId, StringUtil.XMLEscape(fdSubject));

                String dateToString = DateUtil.convertDateToString(baseFormTempalte
                        .getFdCreateTime(),
                        "date", ResourceUtil.getLocaleByUser());
                docCreateTimeMap.put(fdId, dateToString);

                SysOrgElement fdCreator = baseFormTempalte.getFdCreator();
                String fdName = fdCreator.getFdName();
                docCreatorMap.put(fdId, fdName);
            } else {
                // Missing models still show up in the view, with localized placeholder texts for
                // subject, time and creator.
                moduleNameMap.put(fdId, moduleName);
                subjectMap.put(fdId,
                        ResourceUtil.getString("sys-xform-maindata:sysFormMainData.templateNotExit"));
                docCreateTimeMap.put(fdId, ResourceUtil.getString("sys-xform-maindata:sysFormMainData.notFindTime"));
                docCreatorMap.put(fdId,
                        ResourceUtil.getString("sys-xform-maindata:sysFormMainData.notFindCreator"));
            }
        }
        // The attribute names are what the view reads. Each map is keyed by the
        // SysFormMainDataCited fdId.
        requestContext.setAttribute("subjectMap", subjectMap);
        requestContext.setAttribute("docCreatorMap", docCreatorMap);
        requestContext.setAttribute("docCreateTimeMap", docCreateTimeMap);
        requestContext.setAttribute("urlMap", urlMap);
        requestContext.setAttribute("moduleNameMap", moduleNameMap);
    }

    /**
     * Links to the history entry that EditionManager.getLastHistory returns. A form template
     * linked to a common template links to the common template's history. Any other template type,
     * or a template without history, yields an empty string.
     */
    private String buildViewHistoryUrl(BaseFormTemplate baseFormTempalte, String fdMainModelName) {
        @SuppressWarnings("unchecked")
        List<BaseFormTemplateHistory> hbmHistries = baseFormTempalte.getHbmHistries();
        String actionUrl = "";
        if (baseFormTempalte instanceof SysFormTemplate) {
            SysFormTemplate sysFormTemplate = (SysFormTemplate) baseFormTempalte;
            SysFormCommonTemplate fdCommonTemplate = sysFormTemplate.getFdCommonTemplate();

            if (fdCommonTemplate == null) {
                BaseFormTemplateHistory lastHistory = EditionManager.getLastHistory(hbmHistries);
                if (lastHistory != null) {
                    actionUrl = "/sys/xform/base/sys_form_template_history/sysFormTemplateHistory.do";
                    actionUrl += "?method=view&fdId=" + lastHistory.getFdId()
                            + "&fdModelTemplateId=" + lastHistory.getFdModelId()
                            + "&fdMainModelName="
                            + fdMainModelName
                            + "&versionType=new";
                }
            } else {
                BaseFormTemplateHistory lastHistory = EditionManager
                        .getLastHistory(fdCommonTemplate.getHbmHistries());
                if (lastHistory != null) {
                    actionUrl = buildCommonViewHistoryUrl(lastHistory, fdMainModelName);
                }
            }
        } else if (baseFormTempalte instanceof SysFormCommonTemplate) {
            BaseFormTemplateHistory lastHistory = EditionManager.getLastHistory(hbmHistries);
            if (lastHistory != null) {
                actionUrl = buildCommonViewHistoryUrl(lastHistory, fdMainModelName);
            }
        }
        return actionUrl;
    }

    /**
     * Builds the common-template history view link. It carries the history's id, model name, key
     * and model template id plus the main model name.
     */
    private String buildCommonViewHistoryUrl(BaseFormTemplateHistory lastHistory, String fdMainModelName) {
        String commonUrl = "/sys/xform/sys_form_common_template_history/sysFormCommonTemplateHistory.do";
        commonUrl += "?method=viewHistory&fdId=" + lastHistory.getFdId() + "&fdModelName="
                + lastHistory.getFdModelName()
                + "&fdKey="
                + lastHistory.getFdKey() + "&fdModelTemplateId=" + lastHistory.getFdModelId()
                + "&fdMainModelName="
                + fdMainModelName
                + "&versionType=new";
        return commonUrl;
    }

    /**
     * Returns null when no usable display field exists, when reading the property throws, or when
     * its value is null. Otherwise the value is cast to String.
     */
    private String getTemplateName(IBaseModel templateModel, String templateModelName) {
        String dispField = this.getTemplateDisplayName(templateModelName);
        if (dispField == null) {
            return null;
        }
        Object templateModelNameObj = null;
        try {
            templateModelNameObj = PropertyUtils.getProperty(templateModel, dispField);
        } catch (Exception e) {
            logger.warn("无法获取" + templateModelName + ",[modelName:" + dispField + "]字段的值", e);
            return null;
        }
        if (templateModelNameObj == null) {
            logger.warn("无法获取" + templateModelName + ",[modelName:" + dispField + "]字段的值");
            return null;
        }
        return (String) templateModelNameObj;
    }

    /**
     * Tries the dictionary's display property, then fdName, then docSubject. Each is checked
     * through HibernateUtil.getColumnName, whose exception moves on to the next. The first that
     * resolves wins. A model missing from the dictionary, or one where all three fail, gives null.
     */
    private String getTemplateDisplayName(String templateModelName) {
        SysDictModel dict = SysDataDict.getInstance().getModel(templateModelName);
        if (dict == null) {
            return null;
        }
        String dispField = dict.getDisplayProperty();
        try {
            // A class that cannot be loaded also throws here, which sends every fallback into the
            // same failure and ends in null.
            Class clazz = ClassUtils.forName(templateModelName);
            HibernateUtil.getColumnName(clazz, dispField);
        } catch (Exception e) {
            logger.warn("模板" + templateModelName + "的显示名称" + dispField + "不存在");
            try {
                dispField = "fdName";
                Class clazz = ClassUtils.forName(templateModelName);
                HibernateUtil.getColumnName(clazz, dispField);
            } catch (Exception e2) {
                try {
                    dispField = "docSubject";
                    Class clazz = ClassUtils.forName(templateModelName);
                    HibernateUtil.getColumnName(clazz, dispField);
                } catch (Exception e3) {
                    logger.warn("模板的兼容name fdName，docSubject也不存在" + templateModelName + "的显示名称" + dispField + "不存在，忽略该模板");
                    return null;
                }
            }
        }
        return dispField;
    }

    /**
     * Nothing happens before generation; citations are written in
     * postProcessBeforeCalculateEdition.
     */
    @Override
    public void postProcessBeforeExecGenerate(BaseFormTemplate formTemplate) throws Exception {

    }

    /**
     * Nothing happens after generation.
     */
    @Override
    public void postProcessAfterExecGenerate(BaseFormTemplate formTemplate) throws Exception {

    }

    /**
     * Runs only when the request carries a non-empty mainDataCited, so requests without it leave
     * existing rows untouched.
     */
    @Override
    public void postProcessBeforeCalculateEdition(BaseFormTemplate formTemplate)
            throws Exception {
        // Reads the parameter from the request bound to the current thread through
        // Plugin.currentRequest, since the hook receives only the template.
        RequestContext currentRequest = new RequestContext(Plugin.currentRequest());
        String parameter = currentRequest.getParameter("mainDataCited");
        if (StringUtil.isNotNull(parameter)) {
            processCitedData(parameter, formTemplate);
        }

    }

    /**
     * Nothing happens after edition calculation.
     */
    @Override
    public void postProcessAfterCalculateEdition(BaseFormTemplate formTemplate)
            throws Exception {

    }

    /**
     * Removes only the rows owned by this template's id. Rows of form templates that reference a
     * deleted common template are left in place.
     */
    @Override
    public void postProcessorBeforeDelete(BaseFormTemplate formTemplate) throws Exception {
        // 删除主数据引用关系
        deleteByTemplateId(formTemplate.getFdId());
    }

    /**
     * Unlike the edition hook, this calls processCitedData even when mainDataCited is missing. For
     * any template not cloned from a common template, that clears all its rows. For a common
     * template, it also clears the rows of every form template that references it.
     */
    @Override
    public void postProcessorBeforeUpdate(BaseFormTemplate formTemplate) throws Exception {
        RequestContext currentRequest = new RequestContext(Plugin.currentRequest());
        String parameter = currentRequest.getParameter("mainDataCited");
        processCitedData(parameter, formTemplate);
    }

}
