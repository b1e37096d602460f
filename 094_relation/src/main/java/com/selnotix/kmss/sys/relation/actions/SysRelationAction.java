/*
 * Serves the relation-design screens: it picks which editor page to show for a relation entry
 * type, lists the modules and search conditions a user can choose, runs relation searches and
 * writes a stored template out as JSON. Most handlers read an fdType request parameter whose value
 * chooses the branch; changeRelationType hands types 2, 3 and 5 on to selectModule and
 * selectRelationModule, which read the same parameter again. Services are looked up by bean name
 * on first use and cached in instance fields. Errors are gathered in KmssMessages and sent to the
 * "failure" forward, and most forwards pass through getActionForward, where a "forward" request
 * parameter can replace the default name.
 */
package com.selnotix.kmss.sys.relation.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.design.SysCfgRelation;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.db.service.ISysFtsearchConfigService;
import com.selnotix.kmss.sys.ftsearch.search.LksHit;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.relation.RelaPlugin;
import com.selnotix.kmss.sys.relation.forms.SysRelationConditionForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationEntryForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationStaticNewForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationTextForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationExtendDictLoader;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationSearchFilter;
import com.selnotix.kmss.sys.relation.interfaces.SearchResultEntry;
import com.selnotix.kmss.sys.relation.model.SysRelationDocModel;
import com.selnotix.kmss.sys.relation.model.SysRelationForeignModule;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.relation.service.ISysRelationDocService;
import com.selnotix.kmss.sys.relation.service.ISysRelationForeignModuleService;
import com.selnotix.kmss.sys.relation.service.ISysRelationMainService;
import com.selnotix.kmss.sys.relation.util.SysRelationExtendPluginUtil;
import com.selnotix.kmss.sys.relation.web.RelationCondition;
import com.selnotix.kmss.sys.relation.web.RelationEntry;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * 关联设计入口
 */
public class SysRelationAction extends BaseAction {

    /**
     * Used by selectCondition to log extension-dictionary failures, a missing data dictionary and
     * the built search URL.
     */
    private Log logger = LogFactory.getLog(SysRelationAction.class);

    /**
     * Full-text search configuration service; stays null until getSysFtsearchConfigService first
     * looks it up.
     */
    protected ISysFtsearchConfigService sysFtsearchConfigService;

    /**
     * Main relation service behind the template export and the result queries; filled lazily by
     * getSysRelationMainService.
     */
    protected ISysRelationMainService sysRelationMainService;

    /**
     * Foreign-module service, filled lazily by getServiceImp and used wherever fdType 3 (external
     * system) needs a module record.
     */
    protected ISysRelationForeignModuleService sysRelationForeignModuleService;

    /**
     * Relation-document service, filled lazily by getSysRelationDocService and read only by
     * selectRelationModule.
     */
    private ISysRelationDocService sysRelationDocService;

    public ISysFtsearchConfigService getSysFtsearchConfigService(
            HttpServletRequest request) {
        // The first call fetches the bean and later calls reuse the cached field; the request
        // argument is not read.
        if (sysFtsearchConfigService == null) {
            sysFtsearchConfigService = (ISysFtsearchConfigService) getBean("sysFtsearchConfigService");
        }
        return sysFtsearchConfigService;
    }

    public ISysRelationMainService getSysRelationMainService(
            HttpServletRequest request) {
        // Same lazy lookup and caching as the full-text service getter; the request argument is
        // not read.
        if (sysRelationMainService == null) {
            sysRelationMainService = (ISysRelationMainService) getBean("sysRelationMainService");
        }
        return sysRelationMainService;
    }

    // 切换条件项类型
    public ActionForward changeRelationType(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // 消息
        KmssMessages messages = new KmssMessages();

        // Each branch returns its own forward, so reaching the code after this block means either
        // an exception or an fdType that matched no branch.
        try {
            // Codes handled here: 1 full-text search, 2 this system, 3 external system, 4 related
            // links, 5 relation design, 6 description text, 8 responsible person, 9 chart.
            String fdType = request.getParameter("fdType");
            if (String.valueOf("1").equals(fdType)) {// 全文检索
                // The full-text search configurations for the current request become the choices
                // on the full-text entry page.
                List<?> entriesDesign = getSysFtsearchConfigService(request)
                        .getListSearch(new RequestContext(request));
                request.setAttribute("entriesDesign", entriesDesign);
                // The count goes into the request next to the list so the page does not have to
                // compute it.
                request.setAttribute("entriesDesignCount",
                        entriesDesign.size());

                return getActionForward("relationFtsearch", mapping, form,
                        request, response);
            } else if (String.valueOf("2").equals(fdType)
                    || String.valueOf("3").equals(fdType)) {// 本模块和外部系统
                // selectModule reads fdType itself and fills different request attributes for 2
                // and 3, so both codes can share this call.
                return selectModule(mapping, form, request, response);
            } else if (String.valueOf("4").equals(fdType)) {// 相关链接
                return getActionForward("relationStaticPage", mapping, form,
                        request, response);
            } else if (String.valueOf("5").equals(fdType)) {// 关联设计
                // Type 5 lists the modules taken from the relation-document configuration rather
                // than the system relation config.
                return selectRelationModule(mapping, form, request, response);
            } else if (String.valueOf("6").equals(fdType)) {// 说明语
                return getActionForward("relationTextPage", mapping, form,
                        request, response);
            } else if (String.valueOf("8").equals(fdType)) {// 负责人
                return getActionForward("relationPersonPage", mapping, form,
                        request, response);
            } else if (String.valueOf("9").equals(fdType)) {
                return getActionForward("relationChartPage", mapping, form,
                        request, response);
            }
        } catch (Exception e) {
            messages.addError(e);
        }

        // Only exceptions from the branches above add errors here, so this routes them to the
        // failure page with one button.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }

        // A missing or unknown fdType such as "7" falls through to here and returns no forward at
        // all.
        return null;
    }

    /**
     * 模版导入
     * 
     */
    public ActionForward importFromTemplate(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // Stays null when no template record exists; the output is then an empty JSON array.
        SysRelationMainForm sysRelationMainForm = null;
        // Looks up main relation records by the fixed key relationSystemTemplate; only the first
        // match is used below.
        List<?> results = getSysRelationMainService(request).findList(
                "sysRelationMain.fdKey = 'relationSystemTemplate'", "");
        // One JSON string per template entry is collected here, each entry serialised to text
        // before being added.
        JSONArray jsonArray = new JSONArray();
        // These three objects are reused across iterations; it works only because each is turned
        // into a string before it is cleared, so adding the objects themselves would leave every
        // stored copy empty.
        JSONObject entryObject = new JSONObject();
        JSONObject conditionsObject = new JSONObject();
        JSONObject conditionObject = new JSONObject();
        if (results != null && !results.isEmpty()) {
            SysRelationMain sysRelationMain = (SysRelationMain) results.get(0);

            // The stored model is converted into the submitted form object so the nested entry,
            // condition, text and static-link form lists can be walked.
            sysRelationMainForm = (SysRelationMainForm) getSysRelationMainService(
                    request).convertModelToForm((IExtendForm) form,
                            sysRelationMain, new RequestContext(request));
            for (int i = 0; i < sysRelationMainForm
                    .getSysRelationEntryFormList().size(); i++) {
                SysRelationEntryForm sysRelationEntryForm = (SysRelationEntryForm) sysRelationMainForm
                        .getSysRelationEntryFormList().get(i);
                // Clearing at the start of each entry keeps keys such as relationTexts from a
                // previous entry from leaking into an entry that has no text.
                entryObject.clear();
                conditionsObject.clear();
                // Each exported entry gets a fresh id, so importing the template creates new
                // entries instead of pointing at the template's own ones.
                entryObject.put("fdId", IDGenerator.generateID());
                entryObject.put("fdType",
                        checkNull(sysRelationEntryForm.getFdType()));
                entryObject.put("fdModuleName",
                        checkNull(sysRelationEntryForm.getFdModuleName()));
                entryObject.put("fdModuleModelName", checkNull(
                        sysRelationEntryForm.getFdModuleModelName()));
                entryObject.put("fdKeyWord",
                        checkNull(sysRelationEntryForm.getFdKeyWord()));
                entryObject.put("docCreatorId",
                        checkNull(sysRelationEntryForm.getDocCreatorId()));
                entryObject.put("docCreatorName",
                        checkNull(sysRelationEntryForm.getDocCreatorName()));
                entryObject
                        .put("fdFromCreateTime",
                                checkNull(sysRelationEntryForm
                                        .getFdFromCreateTime()));
                entryObject.put("fdToCreateTime",
                        checkNull(sysRelationEntryForm.getFdToCreateTime()));
                entryObject.put("fdSearchScope",
                        checkNull(sysRelationEntryForm.getFdSearchScope()));
                entryObject.put("fdOtherUrl",
                        checkNull(sysRelationEntryForm.getFdOtherUrl()));
                entryObject.put("fdCCType",
                        checkNull(sysRelationEntryForm.getFdCCType()));
                entryObject.put("fdChartId",
                        checkNull(sysRelationEntryForm.getFdChartId()));
                entryObject.put("fdChartName",
                        checkNull(sysRelationEntryForm.getFdChartName()));
                entryObject.put("fdChartType",
                        checkNull(sysRelationEntryForm.getFdChartType()));
                entryObject.put("fdDynamicData",
                        checkNull(sysRelationEntryForm.getFdDynamicData()));
                AutoArrayList relationTextFormList = sysRelationEntryForm
                        .getSysRelationTextFormList();

                // Only the first description text of an entry is exported; any further text forms
                // are left out.
                if (relationTextFormList != null
                        && relationTextFormList.size() > 0) {
                    SysRelationTextForm relationTextForm = (SysRelationTextForm) sysRelationEntryForm
                            .getSysRelationTextFormList().get(0);
                    JSONObject relationTexts = new JSONObject();
                    relationTexts.put("fdDescription", checkNull(
                            relationTextForm.getFdDescription()));
                    entryObject.put("relationTexts", relationTexts);
                }

                // checkNull turns empty values into "" so the JSON carries empty strings rather
                // than nulls.
                entryObject.put("fdPersonIds",
                        checkNull(sysRelationEntryForm.getFdPersonIds()));
                entryObject.put("fdPersonNames",
                        checkNull(sysRelationEntryForm.getFdPersonNames()));

                for (int j = 0; j < sysRelationEntryForm
                        .getSysRelationConditionFormList().size(); j++) {
                    SysRelationConditionForm sysRelationConditionForm = (SysRelationConditionForm) sysRelationEntryForm
                            .getSysRelationConditionFormList().get(j);
                    // Condition ids are blanked so the imported conditions are treated as new
                    // records.
                    conditionObject.put("fdId", "");
                    conditionObject.put("fdItemName", checkNull(
                            sysRelationConditionForm.getFdItemName()));
                    conditionObject.put("fdParameter1", checkNull(
                            sysRelationConditionForm.getFdParameter1()));
                    conditionObject.put("fdParameter2", checkNull(
                            sysRelationConditionForm.getFdParameter2()));
                    conditionObject.put("fdParameter3", checkNull(
                            sysRelationConditionForm.getFdParameter3()));
                    conditionObject.put("fdBlurSearch", checkNull(
                            sysRelationConditionForm.getFdBlurSearch()));
                    conditionObject.put("fdVarName", checkNull(
                            sysRelationConditionForm.getFdVarName()));
                    // Conditions are keyed by item name, so two conditions with the same name
                    // leave only the later one; the value is the condition serialised as a string.
                    conditionsObject.put(
                            sysRelationConditionForm.getFdItemName(),
                            conditionObject.toString());
                    // Cleared after being serialised so the next condition starts empty.
                    conditionObject.clear();
                }
                AutoArrayList staticList = sysRelationEntryForm
                        .getSysRelationStaticNewFormList();
                // Created fresh for each entry, unlike the reused objects above, because it is
                // only serialised once at the end of the entry.
                JSONArray saticArray = new JSONArray();
                for (int k = 0; k < staticList.size(); k++) {
                    SysRelationStaticNewForm staticForm = (SysRelationStaticNewForm) staticList
                            .get(k);
                    JSONObject obj = new JSONObject();
                    obj.put("fdId", "");
                    obj.put("fdRelatedName", staticForm.getFdRelatedName());
                    // Null URL and index become "" while the related id and model name are simply
                    // left out when empty.
                    obj.put("fdRelatedUrl",
                            staticForm.getFdRelatedUrl() != null
                                    ? staticForm.getFdRelatedUrl()
                                    : "");
                    if (StringUtil.isNotNull(staticForm.getFdRelatedId())) {
                        obj.put("fdRelatedId", staticForm.getFdRelatedId());
                    }
                    // The source document subject is always exported as a single space.
                    obj.put("fdSourceDocSubject", " ");
                    if (StringUtil
                            .isNotNull(staticForm.getFdRelatedModelName())) {
                        obj.put("fdRelatedModelName",
                                staticForm.getFdRelatedModelName());
                    }
                    obj.put("fdIndex",
                            staticForm.getFdIndex() != null
                                    ? staticForm.getFdIndex()
                                    : "");
                    saticArray.add(obj);
                }
                // Conditions and static links are stored as JSON text inside the entry, and the
                // entry itself is stored as text in the array, so readers must parse nested
                // strings.
                entryObject.put("relationConditions",
                        conditionsObject.toString());
                entryObject.put("staticInfos", saticArray.toString());
                jsonArray.add(entryObject.toString());
            }
        }
        // The JSON goes straight to the response, passed through StringUtil.escape, and null is
        // returned because no page forward is wanted.
        PrintWriter out = response.getWriter();
        out.print(StringUtil.escape(jsonArray.toString()));
        out.flush();
        out.close();
        return null;
    }

    /**
     * Anything StringUtil.isNull treats as empty becomes "", and other values are returned
     * unchanged.
     */
    private String checkNull(String s) {
        if (StringUtil.isNull(s)) {
            return "";
        }
        return s;
    }

    // 系统内，系统外可以选择不同的模块
    public ActionForward selectModule(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // 消息
        KmssMessages messages = new KmssMessages();

        try {
            String fdType = request.getParameter("fdType");
            // Type 2 wraps every relation configured in SysConfigs as a RelationEntry localised to
            // the request, in the map's iteration order.
            if (String.valueOf("2").equals(fdType)) {// 本系统
                Map<?, ?> relations = SysConfigs.getInstance().getRelations();

                List<RelationEntry> entries = new ArrayList<RelationEntry>();
                Iterator<?> iter = relations.keySet().iterator();
                while (iter.hasNext()) {
                    SysCfgRelation relation = (SysCfgRelation) relations
                            .get(iter.next());
                    entries.add(
                            new RelationEntry(relation, request.getLocale()));
                }

                request.setAttribute("relationEntries", entries);

            } else if (String.valueOf("3").equals(fdType)) {// 外部系统
                // Type 3 lists all foreign modules sorted by fdOrder ascending; any other fdType
                // sets no list but still forwards to the same page.
                List<?> foreignModules = getServiceImp(request).findList(null,
                        "fdOrder ASC");
                request.setAttribute("foreignEntrys", foreignModules);
            }

        } catch (Exception e) {
            messages.addError(e);
        }

        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        // Both types share the "relationEntries" page, which shows whichever attribute was set.
        return getActionForward("relationEntries", mapping, form, request,
                response);
    }

    // 根据模块选择条件(外部系统时候为模块主键)
    public ActionForward selectCondition(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // 消息
        KmssMessages messages = new KmssMessages();

        try {
            String fdType = request.getParameter("fdType");
            String fdModuleModelName = request
                    .getParameter("fdModuleModelName");
            String fdModuleName = request.getParameter("fdModuleName");
            // The incoming values are echoed into the request so the condition page can submit
            // them back.
            request.setAttribute("fdType", fdType);
            request.setAttribute("fdModuleModelName", fdModuleModelName);
            request.setAttribute("fdModuleName", fdModuleName);
            // A missing model name records an error but does not stop the branches below; the
            // failure page is still chosen at the end.
            if (StringUtil.isNull(fdModuleModelName)) {
                messages.addError(new NoRecordException());
            }
            if (String.valueOf("2").equals(fdType)) {// 系统内
                Map<?, ?> relations = SysConfigs.getInstance().getRelations();
                // For type 2 the model name is the key into the configured relations map; an
                // unknown name just leaves relationEntry unset.
                SysCfgRelation relation = (SysCfgRelation) relations
                        .get(fdModuleModelName);

                if (relation != null) {
                    RelationEntry entry = new RelationEntry(relation,
                            request.getLocale());

                    // Extension conditions found below are appended to this list, after the
                    // configured ones.
                    List<RelationCondition> comconditionList = entry
                            .getConditions();

                    // A module with an extension dictionary names its category model and a Spring
                    // bean that loads extra dictionary properties.
                    Map<String, String> dict = SysRelationExtendPluginUtil
                            .getExtendDict(fdModuleModelName);
                    if (dict != null) {
                        request.setAttribute("cateModelName",
                                dict.get("cateModelName"));
                        String dictLoader = dict.get("dictLoader");
                        // Getting the loader bean is outside the inner try, so a bad bean name
                        // goes to the outer catch and the failure page.
                        ISysRelationExtendDictLoader relationExtendDictLoader = (ISysRelationExtendDictLoader) SpringBeanUtil
                                .getApplicationContext().getBean(dictLoader);
                        // Load failures are only logged, so the page still shows the configured
                        // conditions without the extension ones.
                        try {
                            SysDictExtendModel sysDictExtendModel = relationExtendDictLoader
                                    .loadExtendDict(new RequestContext(request));
                            if (sysDictExtendModel != null) {
                                Iterator propertiesExtend = sysDictExtendModel
                                        .getPropertyList().iterator();
                                while (propertiesExtend.hasNext()) {
                                    SysDictCommonProperty propertyExtend = (SysDictCommonProperty) propertiesExtend
                                            .next();
                                    RelationCondition conditionExtend = new RelationCondition(
                                            propertyExtend);
                                    // Each extension property becomes one more selectable
                                    // condition.
                                    comconditionList.add(conditionExtend);
                                }
                            }
                        } catch (Exception e) {
                            logger.error(e);
                        }

                    }

                    // A module-specific search filter may replace the entry, for example to change
                    // its conditions.
                    ISysRelationSearchFilter sysRelationSearchFilter = SysRelationExtendPluginUtil
                            .getByModel(fdModuleModelName);
                    if (sysRelationSearchFilter != null) {
                        entry = sysRelationSearchFilter
                                .getSysCfgRelation(fdModuleModelName, entry);
                    }
                    request.setAttribute("relationEntry", entry);
                }

                // 本文档属性
                String currModelName = request.getParameter("currModelName");
                // The current document's property names are exposed as a key set, presumably for
                // mapping conditions to document values; skipped when the model is unknown.
                if (!StringUtil.isNull(currModelName)) {
                    SysDataDict dataDict = SysDataDict.getInstance();
                    if (dataDict == null) {
                        logger.warn("无法获取SysDataDict实例！");
                    } else if (dataDict.getModel(currModelName) != null) {
                        request.setAttribute("currModelProps", dataDict
                                .getModel(currModelName).getPropertyMap()
                                .keySet());
                    }
                }
            } else if (String.valueOf("3").equals(fdType)) {// 系统外
                // For type 3 fdModuleModelName carries the foreign module's primary key rather
                // than a class name.
                SysRelationForeignModule foreignModule = (SysRelationForeignModule) getServiceImp(
                        request)
                                .findByPrimaryKey(fdModuleModelName, null, true);
                if (foreignModule != null) {
                    request.setAttribute("foreignModule", foreignModule);

                    // The search extension map is keyed by search engine bean name; an engine
                    // without an entry gets no searchJsp.
                    Map<String, Map<String, String>> maps = RelaPlugin
                            .getSerachExtionMap();
                    Map<String, String> map = maps
                            .get(foreignModule.getFdSearchEngineBean());
                    String searchJsp = map != null ? map.get("searchJsp") : null;
                    if (StringUtil.isNotNull(searchJsp)) {// 现在只考虑GET的URL
                        // The separator depends on whether the URL already has a query string,
                        // e.g. "/x/search.jsp" gains "?fdForeignModuleId=…" and
                        // "/x/search.jsp?a=1" gains "&fdForeignModuleId=…".
                        if (searchJsp.indexOf("?") != -1) {// 已经存在参数
                            searchJsp += "&";
                        } else {
                            searchJsp += "?";
                        }
                        // Only the module key is URL-encoded, as UTF-8; the module id is appended
                        // as it is.
                        searchJsp += "fdForeignModuleId="
                                + foreignModule.getFdId() + "&fdModuleKey="
                                + URLEncoder.encode(
                                        foreignModule.getFdModuleKey(),
                                        "UTF-8");
                        logger.debug("searchJsp请求url为：" + searchJsp);
                        request.setAttribute("searchJsp", searchJsp);
                    }

                }
            }
        } catch (Exception e) {
            // The exception is both turned into a page message and printed to standard error.
            messages.addError(e);
            e.printStackTrace();
        }

        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }

        return getActionForward("relationConditions", mapping, form, request,
                response);
    }

    // 检索结果
    public ActionForward result(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // 消息
        KmssMessages messages = new KmssMessages();
        try {
            String currModelName = request.getParameter("currModelName");
            String currModelId = request.getParameter("currModelId");
            String moduleModelId = request.getParameter("moduleModelId");
            // All three identifiers are required; if any is blank no query runs and the failure
            // page is shown.
            if (StringUtil.isNull(currModelName) || StringUtil.isNull(
                    currModelId)
                    || StringUtil.isNull(moduleModelId)) {
                messages.addError(new NoRecordException());
            } else {
                String fdType = request.getParameter("fdType");
                // Description-text entries return a list of strings that are joined with no
                // separator into one "lui-source" attribute.
                if ("6".equals(fdType)) {//如果是说明语类型的，则使用不同的数据查询
                    List<String> list = getSysRelationMainService(request)
                            .findTextResult(new RequestContext(request));
                    StringBuilder sb = new StringBuilder();
                    for (String text : list) {
                        sb.append(text);
                    }
                    request.setAttribute("lui-source", sb.toString());
                } else {
                    // Every other type gets a paged result from the main service, shown by the
                    // results page.
                    Page page = getSysRelationMainService(request)
                            .findResult(new RequestContext(request));
                    request.setAttribute("queryPage", page);
                }
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        // 如果是跳转至其他系统
        String fdType = request.getParameter("fdType");
        // For external systems whose search engine defines a resultJsp, the request is sent
        // through redirect.jsp to that address instead of the local results page; this check runs
        // after the query above.
        if ("3".equals(fdType)) {
            String moduleModelName = request.getParameter("moduleModelName");
            // As in selectCondition, moduleModelName holds the foreign module's primary key for
            // type 3.
            SysRelationForeignModule sysRelationForeignModule = (SysRelationForeignModule) getServiceImp(
                    request).findByPrimaryKey(moduleModelName, null, true);
            if (sysRelationForeignModule != null) {
                Map<String, String> map = RelaPlugin.getSerachExtionMap()
                        .get(sysRelationForeignModule.getFdSearchEngineBean());
                if (map != null) {
                    String resultJsp = map.get("resultJsp");
                    if (StringUtil.isNotNull(resultJsp)) {
                        request.setAttribute("redirectto", resultJsp);
                        return new ActionForward("/resource/jsp/redirect.jsp");
                    }
                }
            }
        }
        //如果是说明语类型的，则使用不同的页面显示
        if("6".equals(fdType)){
            // This forward is looked up directly, so a "forward" request parameter does not
            // override it.
            return mapping.findForward("lui-source");
        }
        // Default results page, open to override through the "forward" parameter.
        return getActionForward("relationResults", mapping, form, request,
                response);
    }

    // 静态页更多结果
    public ActionForward otherResult(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // 消息
        KmssMessages messages = new KmssMessages();
        try {
            String currModelName = request.getParameter("currModelName");
            String currModelId = request.getParameter("currModelId");
            if (StringUtil.isNull(currModelName) || StringUtil.isNull(
                    currModelId)) {
                messages.addError(new NoRecordException());
            } else {
                // Only the current model name and id are required here; the main service is
                // fetched by name on each call rather than through the cached getter.
                Page page = ((ISysRelationMainService) getBean(
                        "sysRelationMainService"))
                                .findStaticPageResult(
                                        new RequestContext(request));
                request.setAttribute("queryPage", page);
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }

        // Shows the extra static-page results under the "otherMoreResults" forward unless
        // overridden.
        return getActionForward("otherMoreResults", mapping, form, request,
                response);
    }

    /**
     * A non-empty "forward" request parameter replaces the default name, e.g. forward=docList
     * makes the call look up "docList"; this applies to the "failure" forward too.
     */
    protected ActionForward getActionForward(String defaultForward,
            ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        String para = request.getParameter("forward");
        if (!StringUtil.isNull(para)) {
            defaultForward = para;
        }
        return mapping.findForward(defaultForward);
    }

    // 检索结果
    public ActionForward loadRelationResult(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // 消息
        KmssMessages messages = new KmssMessages();
        try {
            String currModelName = request.getParameter("currModelName");
            String currModelId = request.getParameter("currModelId");
            String moduleModelId = request.getParameter("moduleModelId");
            if (StringUtil.isNull(currModelName) || StringUtil.isNull(
                    currModelId)
                    || StringUtil.isNull(moduleModelId)) {
                messages.addError(new NoRecordException());
            } else {
                Page page = getSysRelationMainService(request)
                        .findResult(new RequestContext(request));
                // Without a forward override the page holds flattened maps for the default
                // docResult view; with one the custom page receives the raw result objects.
                if (StringUtil.isNull(request.getParameter("forward"))) {
                    page = convertPageList(page);
                }
                request.setAttribute("queryPage", page);
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        // Default view for the flattened document results.
        return getActionForward("docResult", mapping, form, request, response);
    }

    /**
     * Turns mixed result types into maps with the same four keys, docSubject, linkUrl, modelName
     * and docCreateInfo, so one view can render them; unknown types produce empty strings.
     */
    private Page convertPageList(Page page) {
        List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
        for (Object resultModel : page.getList()) {
            String docSubject = "";
            String linkUrl = "";
            String modelName = "";
            Date date = null;
            String docCreateTime = "";
            String docCreatorName = "";
            String docCreateInfo = "";
            // Model properties are read reflectively and any failure falls back to empty, so
            // models without a subject, creation time or creator still convert.
            if (resultModel instanceof BaseModel) {
                try {
                    docSubject = (String) PropertyUtils.getProperty(resultModel,
                            "docSubject");
                } catch (Exception e) {
                    docSubject = "";
                }
                if (StringUtil
                        .isNotNull(ModelUtil.getModelUrl(resultModel))) {
                    linkUrl = ModelUtil.getModelUrl(resultModel);
                }
                // For models the class name serves as the model name.
                modelName = resultModel.getClass().getName();
                try {
                    date = (Date) PropertyUtils.getProperty(resultModel,
                            "docCreateTime");
                } catch (Exception e) {
                    date = null;
                }
                // Dates are formatted with the pattern under the resource key date.format.date.
                if (date != null) {
                    docCreateTime = DateUtil.convertDateToString(date,
                            ResourceUtil.getString("date.format.date"));
                }
                try {
                    docCreatorName = (String) PropertyUtils.getProperty(
                            resultModel, "docCreator.fdName");
                } catch (Exception e) {
                    docCreatorName = "";
                }
            }else if (resultModel instanceof String[]) {
                // A string array holds a subject and an optional URL; {"Guide", "/g.jsp"} links to
                // "/g.jsp", {"Guide", ""} links to "Guide", and an empty array or blank first item
                // leaves both blank.
                String[] urlArr = (String[]) resultModel;
                if (urlArr.length > 0 && StringUtil.isNotNull(urlArr[0])) {
                    docSubject = urlArr[0];
                    if (urlArr.length > 1 && StringUtil.isNotNull(urlArr[1])) {
                        linkUrl = urlArr[1];
                    } else {
                        linkUrl = urlArr[0];
                    }
                }
                
            } else if (resultModel instanceof LksHit) {
                LksHit lksHit = (LksHit) resultModel;
                // Field lookups below tolerate a missing or empty field map by leaving every value
                // blank.
                if (lksHit != null) {
                    Map lksFieldsMap = lksHit.getLksFieldsMap();
                    if (lksFieldsMap != null && !lksFieldsMap.isEmpty()) {
                        LksField subject = (LksField) lksFieldsMap
                                .get("subject");
                        LksField title = (LksField) lksFieldsMap.get("title");
                        LksField fileName = (LksField) lksFieldsMap
                                .get("fileName");
                        // The subject is taken from the first field present among subject, title
                        // and fileName.
                        if (subject != null) {
                            docSubject = subject.getValue();
                        } else if (title != null) {
                            docSubject = title.getValue();
                        } else if (fileName != null) {
                            docSubject = fileName.getValue();
                        }
                        LksField link = (LksField) lksFieldsMap.get("linkStr");
                        if (link != null) {
                            linkUrl = link.getValue();
                        }
                        LksField model = (LksField) lksFieldsMap
                                .get("modelName");
                        if (model != null) {
                            modelName = model.getValue();
                        }
                        LksField createTime = (LksField) lksFieldsMap
                                .get("createTime");
                        if (createTime != null) {
                            docCreateTime = createTime.getValue();
                        }
                        LksField creator = (LksField) lksFieldsMap
                                .get("creator");
                        if (creator != null) {
                            docCreatorName = creator.getValue();
                        }
                        
                        // Search highlighting is stripped, e.g. Plan <strong
                        // class="lksHit">A</strong> becomes "Plan A"; the link and model name are
                        // not stripped.
                        if(StringUtil.isNotNull(docSubject)){
                            docSubject = docSubject.replaceAll("<strong class=\"lksHit\">","").replaceAll("</strong>", "");
                        }
                        if(StringUtil.isNotNull(docCreateTime)){
                            docCreateTime = docCreateTime.replaceAll("<strong class=\"lksHit\">","").replaceAll("</strong>", "");
                        }
                        if(StringUtil.isNotNull(docCreatorName)){
                            docCreatorName = docCreatorName.replaceAll("<strong class=\"lksHit\">","").replaceAll("</strong>", "");
                        }
                    }
                }
            } else if (resultModel instanceof SearchResultEntry) {
                SearchResultEntry searchModel = (SearchResultEntry) resultModel;
                if (searchModel != null) {
                    // Values are copied as returned by the entry, so they may be null in the map.
                    docSubject = searchModel.getDocSubject();
                    linkUrl = searchModel.getLinkUrl();
                    if (searchModel.getDocCreateTime() != null) {
                        docCreateTime = DateUtil.convertDateToString(
                                searchModel.getDocCreateTime(),
                                ResourceUtil.getString("date.format.date"));
                    }
                    docCreatorName = searchModel.getDocCreatorName();
                }
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("docSubject", docSubject);
            map.put("linkUrl", linkUrl);
            map.put("modelName", modelName);
            // The creator comes first, then a space and the time, e.g. creator "Admin" with time T
            // gives "Admin T"; a time alone gives " T" with a leading space, and neither gives "".
            if (StringUtil.isNotNull(docCreateTime)
                    || StringUtil.isNotNull(docCreatorName)) {
                docCreateInfo = "";
                if (StringUtil.isNotNull(docCreatorName)) {
                    docCreateInfo += docCreatorName;
                }
                if (StringUtil.isNotNull(docCreateTime)) {
                    docCreateInfo += " " + docCreateTime;
                }
                
            }
            map.put("docCreateInfo", docCreateInfo);

            resultList.add(map);

        }
        // The page's list is replaced in place and the same page object is returned.
        page.setList(resultList);
        return page;
    }

    /**
     * Returns the foreign-module service, looked up on first use; the base-class hook name lets
     * selectModule, selectCondition and result treat it as a generic service.
     */
    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (sysRelationForeignModuleService == null) {
            sysRelationForeignModuleService = (ISysRelationForeignModuleService) getBean(
                    "sysRelationForeignModuleService");
        }
        return sysRelationForeignModuleService;
    }

    public ISysRelationDocService getSysRelationDocService() {
        // Lazily fetched and cached like the other service getters.
        if (sysRelationDocService == null) {
            sysRelationDocService = (ISysRelationDocService) getBean(
                    "sysRelationDocService");
        }
        return sysRelationDocService;
    }

    // 关联设计可以选择不同的模块
    public ActionForward selectRelationModule(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
      //消息
      KmssMessages messages = new KmssMessages();
      
      try {
          // Each relevance definition becomes a map with a localised title from its message key
          // and its key as the model name.
          Map<?, ?> relevanceDefs = getSysRelationDocService()
                  .getRelevanceCfg();
          List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
          for (Iterator<?> iterator = relevanceDefs.values().iterator(); iterator
                  .hasNext();) {
              SysRelationDocModel obj = (SysRelationDocModel) iterator.next();
              Map<String, Object> moduleMap = new HashMap<String, Object>();
              moduleMap.put("title",
                      ResourceUtil.getString(obj.getModuleMessageKey()));
              moduleMap.put("modelName", obj.getKey());
              rtnList.add(moduleMap);
          }
          request.setAttribute("modules", rtnList);
          // The count is exposed next to the list for the module selection page.
          request.setAttribute("moduleSize", rtnList.size());
      } catch (Exception e) {
          messages.addError(e);
      }
      
      if (messages.hasError()) {
          KmssReturnPage.getInstance(request).addMessages(messages)
                  .addButton(0).save(request);
          return getActionForward("failure", mapping, form, request, response);
      }
      // The module list is shown on "relationDocPage" unless the "forward" parameter names another
      // page.
      return getActionForward("relationDocPage", mapping, form, request,
              response);
    }
}
