/*
 * Saves and reads rule templates that tie a business template to decision-table documents, turning
 * the JSON text kept on a template into mapping and quote-info entities. add and update first
 * rebuild each entry's global mappings from its content JSON, then rebuild the quote infos from
 * the template's quote-info JSON, and only then hand the template to the base class to persist.
 * Form conversion appends entries dropped from a submitted form back as history entries, and hides
 * them again when converting back unless the request attribute all is "true". The read methods
 * return their results in a list or page, or store them as request attributes.
 */
package com.selnotix.kmss.sys.rule.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.IMainModelPerstenceService;
import com.selnotix.kmss.sys.rule.forms.SysRuleTemplateEntryForm;
import com.selnotix.kmss.sys.rule.forms.SysRuleTemplateForm;
import com.selnotix.kmss.sys.rule.model.SysRuleGlobalMapping;
import com.selnotix.kmss.sys.rule.model.SysRuleLocalMapping;
import com.selnotix.kmss.sys.rule.model.SysRuleMapping;
import com.selnotix.kmss.sys.rule.model.SysRuleQuoteInfo;
import com.selnotix.kmss.sys.rule.model.SysRuleSetDoc;
import com.selnotix.kmss.sys.rule.model.SysRuleSetParam;
import com.selnotix.kmss.sys.rule.model.SysRuleSetRule;
import com.selnotix.kmss.sys.rule.model.SysRuleTemplate;
import com.selnotix.kmss.sys.rule.model.SysRuleTemplateEntry;
import com.selnotix.kmss.sys.rule.service.ISysRuleQuoteInfoService;
import com.selnotix.kmss.sys.rule.service.ISysRuleSetDocService;
import com.selnotix.kmss.sys.rule.service.ISysRuleSetParamService;
import com.selnotix.kmss.sys.rule.service.ISysRuleSetRuleService;
import com.selnotix.kmss.sys.rule.service.ISysRuleTemplateService;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Rule-template service that also answers XML data requests through getDataList. Its five
 * collaborator services are resolved by bean name on first use rather than injected.
 */
public class SysRuleTemplateServiceImp extends BaseCoreInnerServiceImp
        implements ISysRuleTemplateService, IXMLDataBean {
    private static final Log logger = LogFactory
            .getLog(SysRuleTemplateServiceImp.class);

    private IMainModelPerstenceService mainModelPerstenceService;
    private ISysRuleQuoteInfoService sysRuleQuoteInfoService;
    private ISysRuleSetParamService sysRuleSetParamService;
    private ISysRuleSetRuleService sysRuleSetRuleService;
    private ISysRuleSetDocService sysRuleSetDocService;

    /**
     * Looked up by bean name on the first call and cached in the field, so later calls reuse that
     * instance; the other four getters below follow the same pattern.
     */
    public IMainModelPerstenceService getMainModelPerstenceService() {
        if (mainModelPerstenceService == null) {
            mainModelPerstenceService = (IMainModelPerstenceService) SpringBeanUtil
                    .getBean("lbpmMainModelPerstenceService");
        }
        return mainModelPerstenceService;
    }

    public ISysRuleQuoteInfoService getSysRuleQuoteInfoService() {
        if (sysRuleQuoteInfoService == null) {
            sysRuleQuoteInfoService = (ISysRuleQuoteInfoService) SpringBeanUtil
                    .getBean("sysRuleQuoteInfoService");
        }
        return sysRuleQuoteInfoService;
    }

    public ISysRuleSetParamService getSysRuleSetParamService() {
        if (sysRuleSetParamService == null) {
            sysRuleSetParamService = (ISysRuleSetParamService) SpringBeanUtil
                    .getBean("sysRuleSetParamService");
        }
        return sysRuleSetParamService;
    }

    public ISysRuleSetRuleService getSysRuleSetRuleService() {
        if (sysRuleSetRuleService == null) {
            sysRuleSetRuleService = (ISysRuleSetRuleService) SpringBeanUtil
                    .getBean("sysRuleSetRuleService");
        }
        return sysRuleSetRuleService;
    }

    public ISysRuleSetDocService getSysRuleSetDocService() {
        if (sysRuleSetDocService == null) {
            sysRuleSetDocService = (ISysRuleSetDocService) SpringBeanUtil
                    .getBean("sysRuleSetDocService");
        }
        return sysRuleSetDocService;
    }

    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        // Returns one map holding the template's quote-info JSON, or an empty string when the
        // template has none. An empty fdId or an unknown template yields an empty list, never
        // null.
        String fdId = requestInfo.getParameter("fdId");
        List rtnList = new ArrayList();
        if (StringUtil.isNotNull(fdId)) {
            SysRuleTemplate sysRuleTemplate = (SysRuleTemplate) findByPrimaryKey(
                    fdId, SysRuleTemplate.class, true);
            if (sysRuleTemplate != null) {
                Map<String, Object> elem = new HashMap<>();
                elem.put("quoteInfo", StringUtil.isNotNull(sysRuleTemplate.getQuoteInfo()) ? sysRuleTemplate.getQuoteInfo() : "");
                rtnList.add(elem);
            }
        }
        return rtnList;
    }

    /**
     * Pages the rule templates that quote a given decision-table document, then swaps each
     * template for the business template it is bound to. For each one it records an edit URL and
     * whether the quoted version still matches the document's current version. Results go into the
     * returned page and into the request attributes relationStates, urls and queryPage, with both
     * maps keyed by the business template's fdId.
     */
    @Override
    public Page getRelationData(RequestContext requestContext) throws Exception {
        String sysRuleSetDocId = requestContext.getParameter("sysRuleSetDocId");
        String s_pageno = requestContext.getParameter("pageno");
        String s_rowsize = requestContext.getParameter("rowsize");
        // Page number defaults to 0 and row size to the system setting. A request value is taken
        // only when it parses to a positive int; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        int pageno = 0;
        int rowsize = SysConfigParameters.getRowSize();
        if (s_pageno != null && s_pageno.length() > 0
                && Integer.parseInt(s_pageno) > 0) {
            pageno = Integer.parseInt(s_pageno);
        }
        if (s_rowsize != null && s_rowsize.length() > 0
                && Integer.parseInt(s_rowsize) > 0) {
            rowsize = Integer.parseInt(s_rowsize);
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setPageNo(pageno);
        hqlInfo.setRowSize(rowsize);
        hqlInfo.setDistinctType(1);
        hqlInfo.setModelName("com.selnotix.kmss.sys.rule.model.SysRuleTemplate");
        // Adds the quote-info entity as a second query source, tied to the template by the where
        // clause below rather than by an association path.
        hqlInfo.setJoinBlock(
                ",com.selnotix.kmss.sys.rule.model.SysRuleQuoteInfo sysRuleQuoteInfo");
        StringBuffer whereBlock = new StringBuffer();
        if (StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
            whereBlock.append(hqlInfo.getWhereBlock() + " and ");
        }
        // Without a document id no document filter is added, so every template that has at least
        // one quote info is paged.
        if (StringUtil.isNotNull(sysRuleSetDocId)) {
            whereBlock.append(
                    "sysRuleQuoteInfo.sysRuleSetDoc.fdId=:sysRuleSetDocId and ");
            hqlInfo.setParameter("sysRuleSetDocId", sysRuleSetDocId);
        }
        whereBlock.append(
                "sysRuleQuoteInfo.sysRuleTemplate = sysRuleTemplate and ");
        // The constant condition closes the trailing "and" left by each appended clause. With
        // sysRuleSetDocId D1 the block reads sysRuleQuoteInfo.sysRuleSetDoc.fdId=:sysRuleSetDocId
        // and sysRuleQuoteInfo.sysRuleTemplate = sysRuleTemplate and 1 = 1.
        whereBlock.append("1 = 1");
        hqlInfo.setWhereBlock(whereBlock.toString());
        hqlInfo.setDistinctType(1);
        Page page = super.findPage(hqlInfo);
        List newList = new ArrayList();
        List rtnList = page.getList();
        Map<String, String> urls = new HashMap<>();
        Map<String, Boolean> relationStates = new HashMap<>();
        for (int i = 0; i < rtnList.size(); i++) {
            SysRuleTemplate sysRuleTemplate = (SysRuleTemplate) rtnList.get(i);
            String tempModelName = sysRuleTemplate.getFdModelName();
            String tempModelId = sysRuleTemplate.getFdModelId();
            // 获取关联的业务模版
            BaseModel model = (BaseModel) findByPrimaryKey(tempModelId,
                    tempModelName, false);
            // A template whose bound business template does not load is left out of the result and
            // gets no URL or state.
            if (model != null) {
                String url = getTemplateEditUrl(tempModelName);
                urls.put(model.getFdId(), url);
                // 获取关联模版中使用的决策表的版本
                Boolean relationState = true;
                // relationState starts true and turns false if any quote info for the requested
                // document stored a version other than the document's current fdVersion; for
                // example, current version 3 against stored version 2 gives false. Quote infos for
                // other documents are ignored, and with no document id none match, so the state
                // stays true.
                List<SysRuleQuoteInfo> sysRuleQuoteInfos = sysRuleTemplate.getSysRuleQuoteInfos();
                for (SysRuleQuoteInfo sysRuleQuoteInfo : sysRuleQuoteInfos) {
                    SysRuleSetDoc sysRuleSetDoc = sysRuleQuoteInfo.getSysRuleSetDoc();
                    if (sysRuleSetDoc.getFdId().equals(sysRuleSetDocId)) {
                        if (!(sysRuleSetDoc.getFdVersion().longValue() == sysRuleQuoteInfo.getSysRuleSetDocVersion().longValue())) {
                            relationState = false;
                        }
                    }
                }
                relationStates.put(model.getFdId(), relationState);
                newList.add(model);
            }
        }
        // The page list now holds business models instead of templates, and the total row count
        // becomes the number kept on this page rather than the query's total.
        page.setList(newList);
        page.setTotalrows(newList.size());
        requestContext.setAttribute("relationStates", relationStates);
        requestContext.setAttribute("urls", urls);
        requestContext.setAttribute("queryPage", page);
        return page;
    }

    /**
     * Strips the query string from the model's dictionary URL, so /x/y.do?method=view becomes
     * /x/y.do. Returns null when the model is not in the dictionary or its URL has no question
     * mark.
     */
    private String getTemplateEditUrl(String modelName) {
        SysDictModel sysDictModel = SysDataDict.getInstance()
                .getModel(modelName);
        if (sysDictModel != null) {
            String url = sysDictModel.getUrl();
            if (StringUtil.isNotNull(url) && url.contains("?")) {
                return url.substring(0, url.indexOf('?'));
            }
        }
        return null;
    }

    /**
     * Finds a template by its bound business template id only, ignoring the model name. When
     * several match, the first row of the query result is returned; when none match, null.
     */
    @Override
    public SysRuleTemplate getModelByTempId(String tempId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("sysRuleTemplate.fdModelId = :fdModelId");
        hqlInfo.setParameter("fdModelId", tempId);
        List models = findList(hqlInfo);
        if (models != null && !models.isEmpty()) {
            return (SysRuleTemplate) models.get(0);
        }
        return null;
    }

    /**
     * Both JSON payloads are turned into entities before super.add, so the persisted graph already
     * includes the global mappings and the quote infos with their local mappings or entry links.
     * Passing add makes both helpers start from empty lists instead of the existing collections.
     */
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        SysRuleTemplate sysRuleTemplate = (SysRuleTemplate) modelObj;
        saveSysRuleGlobalMapping(sysRuleTemplate.getSysRuleTemplateEntrys(),
                "add");
        parseQuoteInfo(sysRuleTemplate, "add");
        return super.add(sysRuleTemplate);
    }

    @Override
    public void deleteCoreModels(IBaseModel mainModel) throws Exception {
        super.deleteCoreModels(mainModel);
    }

    /**
     * Same sequence as add, but passing update makes the helpers reuse the template's existing
     * mapping and quote-info collections, so records whose ids reappear in the JSON are changed in
     * place.
     */
    @Override
    public void update(IBaseModel modelObj) throws Exception {
        SysRuleTemplate sysRuleTemplate = (SysRuleTemplate) modelObj;
        saveSysRuleGlobalMapping(sysRuleTemplate.getSysRuleTemplateEntrys(),
                "update");
        parseQuoteInfo(sysRuleTemplate, "update");
        super.update(sysRuleTemplate);
    }

    /**
     * Appends entries that the submitted form no longer contains, flagged as history, so the base
     * conversion does not lose them. For example, with stored entries e1, e2 and e3 and submitted
     * entries e1 and e3, only e2 is appended, with fdIsHistory true. Nothing happens when no
     * stored template exists or it has no entries.
     */
    private void addEntryHistoryData(SysRuleTemplateForm sysRuleTemplateForm, RequestContext requestContext) throws Exception{ 
        List<SysRuleTemplateEntryForm> newEntrys = sysRuleTemplateForm.getSysRuleTemplateEntrys();
        if(newEntrys == null) {
            newEntrys = new ArrayList<>();
        }
        SysRuleTemplate oldTemp = (SysRuleTemplate) findByPrimaryKey(sysRuleTemplateForm.getFdId(), SysRuleTemplate.class, true);
        if(oldTemp == null || oldTemp.getSysRuleTemplateEntrys().isEmpty()) {
            return;
        }
        SysRuleTemplateForm tempForm = new SysRuleTemplateForm();
        // Makes convertModelToForm keep entries already flagged as history, so they are compared
        // and re-appended too. The attribute is not cleared here.
        requestContext.setAttribute("all", "true");
        convertModelToForm(tempForm, oldTemp, requestContext);
        List<SysRuleTemplateEntryForm> historyEntrys = tempForm.getSysRuleTemplateEntrys();
        List<SysRuleTemplateEntryForm> entrys = new ArrayList<>();
        for (SysRuleTemplateEntryForm historyEntry : historyEntrys) {
            boolean isHistory = true;
            for (SysRuleTemplateEntryForm newEntry : newEntrys) {
                // Entries are matched by fdId only; an id present in the submitted form means the
                // entry is still current.
                if(historyEntry.getFdId().equals(newEntry.getFdId())) {
                    isHistory = false;
                    break;
                }
            }
            if(isHistory) {
                historyEntry.setFdIsHistory(true);
                entrys.add(historyEntry);
            }
        }
        sysRuleTemplateForm.getSysRuleTemplateEntrys().addAll(entrys);
    }

    /**
     * 保存文档映射字段
     * @param sysRuleTemplateEntries 模版明细
     * @param method 操作方法
     * @throws Exception
     */
    private void saveSysRuleGlobalMapping(
            List<SysRuleTemplateEntry> sysRuleTemplateEntries, String method)
            throws Exception {
        // For each entry, the content JSON is read as an array of objects with id, paramId,
        // fieldId and fieldName. Objects without a non-empty id are skipped.
        for (SysRuleTemplateEntry sysRuleTemplateEntry : sysRuleTemplateEntries) {
            List<SysRuleGlobalMapping> sysRuleGlobalMappings = new ArrayList<>();
            // On update the entry's current mapping list is edited in place, so mappings whose ids
            // are missing from the JSON stay as they were; on add every mapping is new.
            if ("update".equals(method)) {
                sysRuleGlobalMappings = sysRuleTemplateEntry
                        .getSysRuleGlobalMappings();
            }
            JSONArray mapJsonArr = new JSONArray();
            // Empty content leaves the array empty, so the entry ends with an empty list on add or
            // its current list on update.
            if(StringUtil.isNotNull(sysRuleTemplateEntry.getContent())) {
                mapJsonArr = JSONArray
                        .fromObject(sysRuleTemplateEntry.getContent());
            }
            for (Iterator it = mapJsonArr.iterator(); it.hasNext();) {
                JSONObject mapJson = JSONObject.fromObject(it.next());
                if (mapJson.containsKey("id")) {
                    if (StringUtil.isNotNull(mapJson.getString("id"))) {
                        SysRuleMapping sysRuleMapping = getSysRuleMappingById(
                                sysRuleGlobalMappings,
                                mapJson.getString("id"));
                        SysRuleGlobalMapping sysRuleGlobalMapping = new SysRuleGlobalMapping();
                        // A mapping already in the list with the same id is reused and
                        // overwritten. Otherwise a fresh one is filled and added only when its
                        // fieldId is non-empty, so a new mapping without a field is discarded.
                        if (sysRuleMapping != null) {
                            sysRuleGlobalMapping = (SysRuleGlobalMapping) sysRuleMapping;
                        }
                        sysRuleGlobalMapping.setFdId(mapJson.getString("id"));
                        SysRuleSetParam sysRuleSetParam = (SysRuleSetParam) getSysRuleSetParamService()
                                .findByPrimaryKey(mapJson.getString("paramId"));
                        sysRuleGlobalMapping
                                .setSysRuleSetParam(sysRuleSetParam);
                        sysRuleGlobalMapping
                                .setFdFieldId(mapJson.getString("fieldId"));
                        sysRuleGlobalMapping.setFdFieldName(
                                mapJson.getString("fieldName"));
                        sysRuleGlobalMapping
                                .setSysRuleTemplateEntry(sysRuleTemplateEntry);
                        if (sysRuleMapping == null && StringUtil.isNotNull(sysRuleGlobalMapping.getFdFieldId())) {
                            sysRuleGlobalMappings.add(sysRuleGlobalMapping);
                        }
                    }
                }
            }
            // Setting the list back matters on add, where it is a new list; on update it is the
            // same list the entry already held.
            sysRuleTemplateEntry.setSysRuleGlobalMappings(sysRuleGlobalMappings);
        }
    }

    /**
     * Builds quote infos from quote-info JSON without a template and without reusing stored
     * records, since ids are looked up only in the list being built. It sets the document,
     * version, mode and rule the way parseQuoteInfo does, but never links a template entry. An
     * empty string returns an empty list.
     */
    @Override
    public List<SysRuleQuoteInfo> getSysRuleQuoteInfos4Process(String quoteInfo) throws Exception {
        List<SysRuleQuoteInfo> sysRuleQuoteInfos = new ArrayList<>();
        if(StringUtil.isNull(quoteInfo)) {
            return sysRuleQuoteInfos;
        }
        JSONArray quoteInfoJsonArr = JSONArray.fromObject(quoteInfo);
        for (Iterator qit = quoteInfoJsonArr.iterator(); qit.hasNext();) {
            JSONObject mapContentJson = JSONObject.fromObject(qit.next());
            if (mapContentJson.containsKey("id")) {
                if (StringUtil.isNotNull(mapContentJson.getString("id"))) {
                    SysRuleQuoteInfo sysRuleQuoteInfo = new SysRuleQuoteInfo();
                    String fdId = mapContentJson.getString("id");
                    sysRuleQuoteInfo = getSysRuleQuoteInfoById(
                            sysRuleQuoteInfos, fdId);
                    sysRuleQuoteInfo.setFdId(fdId);
                    sysRuleQuoteInfo.setFdDesc(mapContentJson.getString("desc"));
                    sysRuleQuoteInfo.setFdType(mapContentJson.getString("type"));
                    String mode = mapContentJson.getString("mode");
                    String docId = mapContentJson.getString("docId");
                    SysRuleSetDoc sysRuleSetDoc = (SysRuleSetDoc) getSysRuleSetDocService()
                            .findByPrimaryKey(docId);
                    sysRuleQuoteInfo.setSysRuleSetDoc(sysRuleSetDoc);
                    String sysRuleSetDocVersion = mapContentJson
                            .getString("docVersion");
                    // docVersion is read as a string and parsed with Long.valueOf, so a
                    // non-numeric value throws NumberFormatException; parseQuoteInfo parses it the
                    // same way.
                    sysRuleQuoteInfo.setSysRuleSetDocVersion(
                            Long.valueOf(sysRuleSetDocVersion));
                    sysRuleQuoteInfo.setFdMode(mode);
                    // Only rule mode resolves a specific rule by ruleId; other modes do not set
                    // one.
                    if ("rule".equals(mode)) {
                        String ruleId = mapContentJson.getString("ruleId");
                        SysRuleSetRule sysRuleSetRule = (SysRuleSetRule) getSysRuleSetRuleService()
                                .findByPrimaryKey(ruleId);
                        sysRuleQuoteInfo.setSysRuleSetRule(sysRuleSetRule);
                    }
                    // 未指定明细时使用本地映射
                    if (!mapContentJson.containsKey("mapEntryId")
                            || !StringUtil.isNotNull(mapContentJson
                                    .getString("mapEntryId"))) {
                        // maps is read without a containsKey check, and a local mapping built from
                        // it is kept only when its fieldId is non-empty.
                        JSONArray mapJsonArr = mapContentJson
                                .getJSONArray("maps");
                        List<SysRuleLocalMapping> sysRuleLocalMappings = new ArrayList<>();
                        for (Iterator mit = mapJsonArr.iterator(); mit
                                .hasNext();) {
                            JSONObject mapJson = JSONObject
                                    .fromObject(mit.next());
                            if (mapJson.containsKey("id")) {
                                if (StringUtil
                                        .isNotNull(mapJson.getString("id"))) {
                                    SysRuleMapping sysRuleMapping = getSysRuleMappingById(
                                            sysRuleLocalMappings,
                                            mapJson.getString("id"));
                                    SysRuleLocalMapping sysRuleLocalMapping = new SysRuleLocalMapping();
                                    if (sysRuleMapping != null) {
                                        sysRuleLocalMapping = (SysRuleLocalMapping) sysRuleMapping;
                                    }
                                    sysRuleLocalMapping
                                            .setFdId(mapJson.getString("id"));
                                    SysRuleSetParam sysRuleSetParam = (SysRuleSetParam) getSysRuleSetParamService()
                                            .findByPrimaryKey(
                                                    mapJson.getString(
                                                            "paramId"));
                                    sysRuleLocalMapping
                                            .setSysRuleSetParam(sysRuleSetParam);
                                    sysRuleLocalMapping.setFdFieldId(
                                            mapJson.getString("fieldId"));
                                    sysRuleLocalMapping.setFdFieldName(
                                            mapJson.getString("fieldName"));
                                    sysRuleLocalMapping.setSysRuleQuoteInfo(
                                            sysRuleQuoteInfo);
                                    if (StringUtil.isNotNull(sysRuleLocalMapping.getFdFieldId())) {
                                        sysRuleLocalMappings
                                                .add(sysRuleLocalMapping);
                                    }
                                }
                            }
                        }
                        sysRuleQuoteInfo
                                .setSysRuleLocalMappings(sysRuleLocalMappings);
                    }
                    sysRuleQuoteInfos.add(sysRuleQuoteInfo);
                }
            }
        }

        return sysRuleQuoteInfos;
    }

    /**
     * Rebuilds the template's quote infos from its quote-info JSON; an empty JSON leaves the
     * existing quote infos untouched. Each object with a non-empty id becomes one quote info,
     * reused from the stored list on update when the id matches. It is linked either to a template
     * entry through mapEntryId or to its own local mappings from maps. Example: {id:q1, mode:rule,
     * docId:d1, docVersion:2, ruleId:r1, mapEntryId:e1} yields quote info q1 on document d1,
     * version 2, with rule r1 and entry e1.
     */
    @Override
    public void parseQuoteInfo(SysRuleTemplate sysRuleTemplate, String method)
            throws Exception {
        String quoteInfo = sysRuleTemplate.getQuoteInfo();
        if (StringUtil.isNotNull(quoteInfo)) {
            List<SysRuleQuoteInfo> sysRuleQuoteInfos = new ArrayList<>();
            // Collects the rebuilt quote infos in JSON order. The stored list is replaced only at
            // the end, so the lookups below keep seeing the old records.
            List<SysRuleQuoteInfo> sysRUleQuoteInfoTemps = new ArrayList<>();
            if ("update".equals(method)) {
                sysRuleQuoteInfos = sysRuleTemplate.getSysRuleQuoteInfos();
            }
            JSONArray quoteInfoJsonArr = JSONArray.fromObject(quoteInfo);
            for (Iterator qit = quoteInfoJsonArr.iterator(); qit.hasNext();) {
                JSONObject mapContentJson = JSONObject.fromObject(qit.next());
                if (mapContentJson.containsKey("id")) {
                    if (StringUtil.isNotNull(mapContentJson.getString("id"))) {
                        SysRuleQuoteInfo sysRuleQuoteInfo = new SysRuleQuoteInfo();
                        String fdId = mapContentJson.getString("id");
                        // Never null: an unknown id gets a fresh instance, which is then given the
                        // JSON id.
                        sysRuleQuoteInfo = getSysRuleQuoteInfoById(
                                sysRuleQuoteInfos, fdId);
                        sysRuleQuoteInfo.setFdId(fdId);
                        sysRuleQuoteInfo
                                .setFdDesc(mapContentJson.getString("desc"));
                        sysRuleQuoteInfo
                                .setFdType(mapContentJson.getString("type"));
                        String mode = mapContentJson.getString("mode");
                        String docId = mapContentJson.getString("docId");
                        SysRuleSetDoc sysRuleSetDoc = (SysRuleSetDoc) getSysRuleSetDocService()
                                .findByPrimaryKey(docId);
                        sysRuleQuoteInfo.setSysRuleSetDoc(sysRuleSetDoc);
                        String sysRuleSetDocVersion = mapContentJson
                                .getString("docVersion");
                        sysRuleQuoteInfo.setSysRuleSetDocVersion(
                                Long.valueOf(sysRuleSetDocVersion));
                        sysRuleQuoteInfo.setFdMode(mode);
                        if ("rule".equals(mode)) {
                            String ruleId = mapContentJson.getString("ruleId");
                            SysRuleSetRule sysRuleSetRule = (SysRuleSetRule) getSysRuleSetRuleService()
                                    .findByPrimaryKey(ruleId);
                            sysRuleQuoteInfo.setSysRuleSetRule(sysRuleSetRule);
                        }
                        // The entry is found by fdId among the template's own entries, which
                        // saveSysRuleGlobalMapping has already filled. If none matches, this call
                        // sets no entry link.
                        if (mapContentJson.containsKey("mapEntryId")
                                && StringUtil.isNotNull(mapContentJson
                                        .getString("mapEntryId"))) {
                            String mapEntryId = mapContentJson
                                    .getString("mapEntryId");
                            List<SysRuleTemplateEntry> sysRuleTemplateEntries = sysRuleTemplate
                                    .getSysRuleTemplateEntrys();
                            for (SysRuleTemplateEntry sysRuleTemplateEntry : sysRuleTemplateEntries) {
                                if (sysRuleTemplateEntry.getFdId()
                                        .equals(mapEntryId)) {
                                    sysRuleQuoteInfo.setSysRuleTemplateEntry(
                                            sysRuleTemplateEntry);
                                    break;
                                }
                            }
                        } else {
                            JSONArray mapJsonArr = mapContentJson
                                    .getJSONArray("maps");
                            List<SysRuleLocalMapping> sysRuleLocalMappings = new ArrayList<>();
                            // On update the quote info's existing local mappings are extended in
                            // place. isExistLocalMapping then stops a mapping with an already
                            // listed id from being added twice, and mappings missing from the JSON
                            // are kept.
                            if ("update".equals(method)) {
                                sysRuleLocalMappings = sysRuleQuoteInfo
                                        .getSysRuleLocalMappings();
                            }
                            for (Iterator mit = mapJsonArr.iterator(); mit
                                    .hasNext();) {
                                JSONObject mapJson = JSONObject
                                        .fromObject(mit.next());
                                if (mapJson.containsKey("id")) {
                                    if (StringUtil.isNotNull(
                                            mapJson.getString("id"))) {
                                        SysRuleMapping sysRuleMapping = getSysRuleMappingById(
                                                sysRuleLocalMappings, mapJson.getString("id"));
                                        SysRuleLocalMapping sysRuleLocalMapping = new SysRuleLocalMapping();
                                        if (sysRuleMapping != null) {
                                            sysRuleLocalMapping = (SysRuleLocalMapping) sysRuleMapping;
                                        }
                                        sysRuleLocalMapping
                                                .setFdId(mapJson.getString("id"));
                                        SysRuleSetParam sysRuleSetParam = (SysRuleSetParam) getSysRuleSetParamService()
                                                .findByPrimaryKey(
                                                        mapJson.getString(
                                                                "paramId"));
                                        sysRuleLocalMapping
                                                .setSysRuleSetParam(sysRuleSetParam);
                                        sysRuleLocalMapping.setFdFieldId(
                                                mapJson.getString("fieldId"));
                                        sysRuleLocalMapping.setFdFieldName(
                                                mapJson.getString("fieldName"));
                                        sysRuleLocalMapping.setSysRuleQuoteInfo(
                                                sysRuleQuoteInfo);
                                        if (StringUtil.isNotNull(sysRuleLocalMapping
                                                .getFdFieldId())) {
                                            if (!isExistLocalMapping(sysRuleLocalMappings, sysRuleLocalMapping)) {
                                                sysRuleLocalMappings.add(sysRuleLocalMapping);
                                            }
                                        }
                                    }
                                }
                            }
                            sysRuleQuoteInfo
                                    .setSysRuleLocalMappings(sysRuleLocalMappings);
                        }
                        // The back reference ties each quote info to this template, whether it is
                        // new or reused.
                        sysRuleQuoteInfo.setSysRuleTemplate(sysRuleTemplate);
                        sysRUleQuoteInfoTemps.add(sysRuleQuoteInfo);
                    }
                }
            }
            // Clearing and refilling keeps the same list object the template already held on
            // update, while dropping stored quote infos whose ids no longer appear in the JSON.
            sysRuleQuoteInfos.clear();
            sysRuleQuoteInfos.addAll(sysRUleQuoteInfoTemps);
            sysRuleTemplate.setSysRuleQuoteInfos(sysRuleQuoteInfos);
        }
    }

    /**
     * Matches by fdId only; field and parameter values play no part.
     */
    private boolean isExistLocalMapping(List<SysRuleLocalMapping> ruleLocalMappings, SysRuleLocalMapping target) {
        for (SysRuleLocalMapping ruleLocalMapping : ruleLocalMappings) {
            if(ruleLocalMapping.getFdId().equals(target.getFdId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the quote info with the given id, or a new empty instance when the list is null or
     * holds no match, so callers never get null.
     */
    private SysRuleQuoteInfo getSysRuleQuoteInfoById(
            List<SysRuleQuoteInfo> sysRuleQuoteInfos, String fdId) {
        if (sysRuleQuoteInfos != null) {
            for (SysRuleQuoteInfo sysRuleQuoteInfo : sysRuleQuoteInfos) {
                if (sysRuleQuoteInfo.getFdId().equals(fdId)) {
                    return sysRuleQuoteInfo;
                }
            }
        }
        return new SysRuleQuoteInfo();
    }

    /**
     * Looks up a mapping by fdId in a list of any SysRuleMapping subtype. Returns null when the
     * list is null or no element matches, and callers cast the result back to the global or local
     * subtype they passed in.
     */
    @SuppressWarnings("rawtypes")
    private SysRuleMapping getSysRuleMappingById(List sysRuleMappings,
            String fdId) {
        if (sysRuleMappings != null) {
            for (int i = 0; i < sysRuleMappings.size(); i++) {
                SysRuleMapping sysRuleMapping = (SysRuleMapping) sysRuleMappings
                        .get(i);
                if (sysRuleMapping.getFdId().equals(fdId)) {
                    return sysRuleMapping;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * For the template bound to the modelId request parameter, lists each quote info's type,
     * decision-table name, fact id and description line, plus its field-to-parameter mappings. The
     * list is stored as request attribute refContents, and it is empty when modelId is empty or no
     * template is bound.
     */
    @Override
    public void getReferenceInfo(RequestContext requestContext)
            throws Exception {
        String modelId = requestContext.getParameter("modelId");
        List<Map<String, Object>> rtnList = new ArrayList<>();
        if (StringUtil.isNotNull(modelId)) {
            SysRuleTemplate sysRuleTemplate = getModelByTempId(modelId);
            if (sysRuleTemplate != null) {
                List<SysRuleQuoteInfo> sysRuleQuoteInfos = sysRuleTemplate.getSysRuleQuoteInfos();
                for (SysRuleQuoteInfo sysRuleQuoteInfo : sysRuleQuoteInfos) {
                    Map<String, Object> elem = new HashMap<>();
                    elem.put("type",
                            sysRuleQuoteInfo.getFdType());
                    elem.put("sysRuleSetDocName",
                            sysRuleQuoteInfo.getSysRuleSetDoc().getFdName());
                    // fdDesc holds JSON whose id becomes factId; desc is added only when a line
                    // key exists.
                    if (StringUtil.isNotNull(sysRuleQuoteInfo.getFdDesc())) {
                        JSONObject descJson = JSONObject
                                .fromObject(sysRuleQuoteInfo.getFdDesc());
                        String factId = descJson.getString("id");
                        elem.put("factId", factId);
                        if (descJson.containsKey("line")) {
                            String desc = descJson.getString("line");
                            elem.put("desc", desc);
                        }
                    }
                    // A linked template entry means the entry's global mappings are listed;
                    // otherwise the quote info's own local mappings are listed in the same map
                    // shape.
                    if (sysRuleQuoteInfo.getSysRuleTemplateEntry() != null) {
                        List<SysRuleGlobalMapping> sysRuleGlobalMappings = sysRuleQuoteInfo
                                .getSysRuleTemplateEntry()
                                .getSysRuleGlobalMappings();
                        List<Map<String, Object>> maps = new ArrayList<>();
                        // Each mapping's parameter is dereferenced for its name, here and in the
                        // local branch, so every listed mapping needs a parameter.
                        for (SysRuleGlobalMapping sysRuleGlobalMapping : sysRuleGlobalMappings) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("fieldId", sysRuleGlobalMapping
                                    .getFdFieldId());
                            map.put("fieldName", sysRuleGlobalMapping
                                    .getFdFieldName());
                            map.put("paramName", sysRuleGlobalMapping
                                    .getSysRuleSetParam().getFdName());
                            maps.add(map);
                        }
                        elem.put("maps", maps);
                        rtnList.add(elem);
                    } else {
                        List<SysRuleLocalMapping> sysRuleLocalMappings = sysRuleQuoteInfo
                                .getSysRuleLocalMappings();
                        List<Map<String, Object>> maps = new ArrayList<>();
                        for (SysRuleLocalMapping sysRuleLocalMapping : sysRuleLocalMappings) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("fieldId", sysRuleLocalMapping
                                    .getFdFieldId());
                            map.put("fieldName", sysRuleLocalMapping
                                    .getFdFieldName());
                            map.put("paramName", sysRuleLocalMapping
                                    .getSysRuleSetParam().getFdName());
                            maps.add(map);
                        }
                        elem.put("maps", maps);
                        rtnList.add(elem);
                    }
                }
            }
        }
        requestContext.setAttribute("refContents", rtnList);
    }

    @Override
    public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
            RequestContext requestContext) throws Exception {
        // 未绑定业务模版时沿用表单的ID
        if (model != null && !model.getFdId().equals(form.getFdId())) {
            // The model takes the form's id only when the ids differ and both fdModelId and
            // fdModelName are empty. A null model or matching ids skip this step.
            SysRuleTemplate sysRuleTemplate = (SysRuleTemplate) model;
            if (StringUtil.isNull(sysRuleTemplate.getFdModelId())
                    && StringUtil.isNull(sysRuleTemplate.getFdModelName())) {
                model.setFdId(form.getFdId());
            }
        }
        // Runs before super.convertFormToModel so the base conversion sees the submitted entries
        // plus the re-appended history entries.
        addEntryHistoryData((SysRuleTemplateForm) form, requestContext);
        return super.convertFormToModel(form, model, requestContext);
    }

    /**
     * Fills a missing multilingual name JSON on each entry of the model itself. It then lets the
     * base class build the form and drops entries flagged as history, unless the request attribute
     * all equals the string true.
     */
    @Override
    public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model,
            RequestContext requestContext) throws Exception {
        // 多语言json转化
        SysRuleTemplate sysRuleTemplate = (SysRuleTemplate) model;
        if (sysRuleTemplate != null) {
            for (SysRuleTemplateEntry sysRuleTemplateEntry : sysRuleTemplate.getSysRuleTemplateEntrys()) {
                if(StringUtil.isNull(sysRuleTemplateEntry.getFdNameLangJson())) {
                    List<String> langList = SysLangUtil.getSupportedLangList();
                    Map<String, String> dynamicMap = sysRuleTemplateEntry.getDynamicMap();
                    JSONArray langArr = new JSONArray();
                    for (String lang : langList) {
                        // The part after the first hyphen picks the dynamic property: zh-CN reads
                        // fdNameCN and en-US reads fdNameUS. A tag without a hyphen uses the whole
                        // tag, because indexOf returns -1. A missing value becomes an empty
                        // string, giving elements such as {lang: zh-CN, value: ""}.
                        String country = lang.substring(lang.indexOf("-") + 1);
                        String prop = "fdName" + country;
                        String value = dynamicMap.get(prop);
                        value = StringUtil.isNotNull(value) ? value : "";
                        JSONObject langJson = new JSONObject();
                        langJson.put("lang", lang);
                        langJson.put("value", value);
                        langArr.add(langJson);
                    }
                    // The JSON is written onto the model's entry, and it is generated only while
                    // that field is empty.
                    sysRuleTemplateEntry.setFdNameLangJson(langArr.toString());
                }
            }
        }
        SysRuleTemplateForm sysRuleTemplateForm = (SysRuleTemplateForm) super.convertModelToForm(form, model, requestContext);
        AutoArrayList sysRuleTemplateEntrys = sysRuleTemplateForm.getSysRuleTemplateEntrys();
        AutoArrayList newEntrys = new AutoArrayList();
        for (Object entryForm : sysRuleTemplateEntrys) {
            Boolean isHistory = ((SysRuleTemplateEntryForm) entryForm).getFdIsHistory();
            // A null flag counts as not history; addEntryHistoryData sets all to true when it
            // needs every stored entry.
            if(isHistory == null || !isHistory || "true".equals(requestContext.getAttribute("all"))) {
                newEntrys.add(entryForm);
            }
        }
        sysRuleTemplateForm.setSysRuleTemplateEntrys(newEntrys);
        return sysRuleTemplateForm;
    }

    /**
     * Both the business template id and its model name must match exactly; every such template is
     * returned.
     */
    @Override
    public List<SysRuleTemplate> findListByModelIdAndModelName(String modelId, String modelName) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName("com.selnotix.kmss.sys.rule.model.SysRuleTemplate");
        hqlInfo.setWhereBlock("fdModelId = :modelId and fdModelName = :modelName");
        hqlInfo.setParameter("modelId", modelId);
        hqlInfo.setParameter("modelName", modelName);
        return findList(hqlInfo);
    }

}
