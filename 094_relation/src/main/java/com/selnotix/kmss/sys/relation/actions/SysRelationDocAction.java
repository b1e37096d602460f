/*
 * Serves the screens used to pick documents to relate and to view relation logs. `portlet` answers
 * tree expansions with JSON nodes for modules, child modules, categories and templates.
 * `updateList` and `selectModuleWithField` build a paged HQL query on the chosen document model.
 * They select a fixed nine-column row through `getSelectBlock`, then rewrite those rows in place
 * with `detailWithSearchData` for display. Several handlers parse an optional `modelRange`
 * parameter into `keyList` and `baseSet` to narrow what is shown. `showDoc` redirects to a
 * validated document URL, and `docLogList` and `deleteDocLog` page through and remove relation log
 * records.
 */
package com.selnotix.kmss.sys.relation.actions;

import com.google.api.client.util.ArrayMap;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.authorization.util.SysAuthAreaHelper;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainModel;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.relation.model.SysRelationDocLog;
import com.selnotix.kmss.sys.relation.model.SysRelationDocModel;
import com.selnotix.kmss.sys.relation.service.ISysRelationDocService;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.json.simple.JSONArray;
import com.selnotix.kmss.util.ClassUtils;

/**
 * Inherits request dispatch and `getActionForward` from `SysRelationAction`. The two services are
 * looked up lazily from the bean container and cached in instance fields, so each action instance
 * resolves each bean at most once.
 */
public class SysRelationDocAction extends SysRelationAction {

    private Log logger = LogFactory.getLog(SysRelationDocAction.class);

    private ISysRelationDocService sysRelationDocService;

    private ISysCategoryMainService sysCategoryMainService;

    /**
     * Overrides the parent accessor so every handler here shares one cached
     * `ISysRelationDocService` looked up by the bean name `sysRelationDocService`.
     */
    @Override
    public ISysRelationDocService getSysRelationDocService() {
        if (sysRelationDocService == null) {
            sysRelationDocService = (ISysRelationDocService) getBean(
                    "sysRelationDocService");
        }
        return sysRelationDocService;
    }

    /**
     * Same lazy lookup for the category service; only `getCaregoryList` uses it, to read global
     * categories.
     */
    public ISysCategoryMainService getSysCategoryMainService() {
        if (sysCategoryMainService == null) {
            sysCategoryMainService = (ISysCategoryMainService) getBean(
                    "sysCategoryMainService");
        }
        return sysCategoryMainService;
    }

    /**
     * 加载关联文档选择树的节点数据
     */
    public ActionForward portlet(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Produces one level of the selection tree per call as a JSON array stored under
        // `lui-source`. With no `parentId` it lists top-level configured modules. With a
        // `parentId` whose node has children it lists those child modules. For a leaf node with a
        // template model it lists categories, then templates under the chosen category.
        TimeCounter.logCurrentTime("Action-portlet", true, getClass());
        String parentId = request.getParameter("parentId");
        String modelPath = request.getParameter("modelPath");
        // `modelRange` arrives URL-encoded as ';'-separated entries of the form `base|key:...`.
        // Trimming happens before decoding, so surrounding spaces in the raw parameter are
        // dropped.
        String modelRange = request.getParameter("modelRange").trim();
        modelRange = URLDecoder.decode(modelRange, "UTF-8");
        Map<String, SysRelationDocModel> map = null;
        JSONArray array = new JSONArray();
        List<String> keyList = new ArrayList<String>();
        Set<String> baseSet = new HashSet<String>();
        // With a range, only nodes built from the range entries by `transportArrayToMap` are
        // offered. `keyList` gets the text between '|' and ':' and `baseSet` the text before '|'.
        // For example, "a|b:x;c|d:y" gives `keyList` [b, d] and `baseSet` {a, c}.
        if (StringUtil.isNotNull(modelRange)) {
            String[] modelRangeArray = modelRange.split(";");
            formatModelRangeArray(modelRangeArray, keyList, baseSet);
            map = getSysRelationDocService()
                    .transportArrayToMap(modelRangeArray);
        } else {
            map = getSysRelationDocService().getRelevanceCfg();
        }
        // Root level: one node per configured module, in the map's iteration order, with the
        // localized module name as both the label and the start of the breadcrumb.
        if (StringUtil.isNull(parentId)) {
            for (Iterator it = map.values().iterator(); it.hasNext();) {
                SysRelationDocModel obj = (SysRelationDocModel) it.next();
                JSONObject json = new JSONObject();
                String txt = ResourceUtil.getString(obj.getModuleMessageKey());
                json.put("text", txt);
                json.put("value", obj.getKey());
                json.put("fdKey", obj.getKey());
                json.put("autoFetch", true);
                json.put("modelPath", URLEncoder.encode(txt, "UTF-8"));
                // `isBase` tells the client that expanding this node yields child module nodes
                // rather than categories.
                if (!obj.getChildrenList().isEmpty()) {
                    json.put("isBase", true);
                } else {
                    json.put("isBase", false);
                }
                array.add(json);
            }
        } else {
            // `fdKey` names the configured node being expanded; `parentId` alone cannot, because
            // deeper levels pass a category id in it.
            String fdKey = request.getParameter("fdKey");
            SysRelationDocModel obj = getSysRelationDocService()
                    .getCfgNodeByKey(fdKey, map);
            if (!obj.getChildrenList().isEmpty()) {
                List<SysRelationDocModel> children = obj.getChildrenList();
                // If the range names any of the children as a base, only those named children are
                // listed. Otherwise all children are listed, so an unrelated range does not hide
                // them.
                if (isSelectChild(children, baseSet)) {
                    for (SysRelationDocModel child : children) {
                        String key = child.getKey();
                        if (baseSet.contains(key)) {
                            loadChildrenData(child, array);
                        }
                    }
                } else {
                    for (SysRelationDocModel child : children) {
                        loadChildrenData(child, array);
                    }
                }
            } else {
                Boolean isSimpleCategory = false;
                Boolean isSelectChild = false;
                // A leaf node without a template model gets no further nodes, and the response
                // array stays empty.
                if (StringUtil.isNotNull(obj.getTemplateModelName())) {
                    // Only the part before the first hyphen is kept; for example, "abc-2" becomes
                    // "abc".
                    if (StringUtil.isNotNull(parentId)
                            && parentId.contains("-")) {
                        int index = parentId.indexOf("-");
                        parentId = parentId.substring(0, index);
                    }
                    // When `parentId` is itself a configuration key, this is the first expansion
                    // of a module. It is cleared so categories are listed from the top.
                    if (map.containsKey(parentId)) {
                        parentId = "";
                    }
                    if (!isSimpleCategory(obj.getTemplateModelName())) {
                        if (baseSet.contains(fdKey)) {
                            isSelectChild = true;
                        }
                        // The narrowed listing applies only when the range has keys, this node's
                        // own key is not among them, the node is named as a base, and we are at
                        // the top. Categories at every depth are then scanned, matching templates
                        // are added, and a category is added only when none of its templates
                        // matched and its own id is in `keyList`.
                        if (keyList.size() > 0
                                && isSelectCategory(obj, keyList)
                                && isSelectChild && StringUtil.isNull(parentId)) {
                            List categoryList = getCaregoryList(parentId, map,
                                    obj.getTemplateModelName(), true);
                            for (int i = 0; i < categoryList.size(); i++) {
                                SysCategoryMain sysCategoryMain = (SysCategoryMain) categoryList
                                        .get(i);
                                String categoryId = sysCategoryMain.getFdId();
                                boolean isSelectTemplate = loadSelectTemplate(
                                        obj, categoryId, keyList, array,
                                        modelPath);
                                // A category is shown only as a fallback when the selection picked
                                // it directly rather than any of its templates.
                                if (!isSelectTemplate) {
                                    if (keyList.contains(categoryId)) {
                                        loadCategoryData(sysCategoryMain, obj,
                                                array, modelPath);
                                    }
                                }
                            }
                        } else {
                            // Unrestricted listing uses `flag` false. With a blank `parentId` that
                            // yields only root categories; otherwise it yields the direct children
                            // of `parentId`.
                            List categoryList = getCaregoryList(parentId, map,
                                    obj.getTemplateModelName(), false);
                            for (int i = 0; i < categoryList.size(); i++) {
                                SysCategoryMain sysCategoryMain = (SysCategoryMain) categoryList
                                        .get(i);
                                loadCategoryData(sysCategoryMain, obj, array,
                                        modelPath);
                            }
                        }
                    } else {
                        // Simple categories are listed by their own helper, and the flag makes the
                        // template step below skip them.
                        isSimpleCategory = true;
                        addSimpleCategoryTreeInfo(array, obj, parentId, map,
                                modelPath, keyList);

                    }
                    // Under a chosen global category the templates filed in that category follow
                    // its sub-categories in the same array.
                    if (StringUtil.isNotNull(parentId) && !isSimpleCategory) {
                        List templateList = getTemplateByCategoryId(obj,
                                parentId);
                        if (templateList != null && !templateList.isEmpty()) {
                            for (int i = 0; i < templateList.size(); i++) {
                                IBaseModel template = (IBaseModel) templateList
                                        .get(i);
                                if (template instanceof IBaseTemplateModel) {
                                    IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
                                    loadTemplateData(templateModel, obj, array,
                                            modelPath);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The array is handed to the view through this attribute, and the forward of the same name
        // renders it.
        request.setAttribute("lui-source", array);
        TimeCounter.logCurrentTime("Action-portlet", false, getClass());
        return getActionForward("lui-source", mapping, form, request, response);
    }

    /**
     * Adds every template under the category whose id is in `keyList`. It returns true when at
     * least one was added, so `portlet` knows not to add the category node as well.
     */
    private boolean loadSelectTemplate(SysRelationDocModel obj,
                                       String parentId, List<String> keyList, JSONArray array,
                                       String modelPath) throws Exception {
        boolean flag = false;
        List templateList = getTemplateByCategoryId(obj, parentId);
        if (templateList != null && !templateList.isEmpty()) {
            for (int i = 0; i < templateList.size(); i++) {
                IBaseModel template = (IBaseModel) templateList.get(i);
                if (template instanceof IBaseTemplateModel) {
                    IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
                    if (keyList.contains(templateModel.getFdId())) {
                        flag = true;
                        loadTemplateData(templateModel, obj, array, modelPath);
                    }
                }
            }
        }
        return flag;
    }

    /**
     * True as soon as any child's key appears in `baseSet`; an empty child list or empty set gives
     * false.
     */
    private boolean isSelectChild(List<SysRelationDocModel> children,
                                  Set<String> baseSet) {
        for (SysRelationDocModel child : children) {
            String key = child.getKey();
            if (baseSet.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a child-module node shaped like the root nodes but without `isBase`. The breadcrumb
     * restarts from this module's localized name.
     */
    private void loadChildrenData(SysRelationDocModel child, JSONArray array)
            throws Exception {
        JSONObject json = new JSONObject();
        String txt = ResourceUtil.getString(child.getModuleMessageKey());
        json.put("text", txt);
        json.put("value", child.getKey());
        json.put("fdKey", child.getKey());
        json.put("autoFetch", true);
        json.put("modelPath", URLEncoder.encode(txt, "UTF-8"));
        array.add(json);
    }

    /**
     * The breadcrumb is extended as "parent > category name" and URL-encoded. The `contains` check
     * compares JSON objects by content, so the same category reached twice through different scans
     * is emitted once.
     */
    private void loadCategoryData(SysCategoryMain sysCategoryMain,
                                  SysRelationDocModel obj, JSONArray array, String modelPath)
            throws Exception {
        JSONObject json = new JSONObject();
        json.put("text", sysCategoryMain.getFdName());
        json.put("value", sysCategoryMain.getFdId());
        json.put("fdTemplateId", sysCategoryMain.getFdId());
        json.put("fdHierarchyId", sysCategoryMain.getFdHierarchyId());
        json.put("fdKey", obj.getKey());
        json.put("autoFetch", true);
        json.put("modelPath", URLEncoder.encode(modelPath + " > "
                + sysCategoryMain.getFdName(), "UTF-8"));
        if (!array.contains(json)) {
            array.add(json);
        }
    }

    /**
     * Unlike the category builder there is no duplicate check here. `fdHierarchyId` is taken from
     * the template's `docCategory` only when the template model has that property.
     */
    private void loadTemplateData(IBaseTemplateModel templateModel,
                                  SysRelationDocModel obj, JSONArray array, String modelPath)
            throws Exception {
        JSONObject json = new JSONObject();
        json.put("text", templateModel.getFdName());
        json.put("value", templateModel.getFdId());
        json.put("fdTemplateId", templateModel.getFdId());
        // `PropertyUtils` reads `docCategory` reflectively because `IBaseTemplateModel` does not
        // declare it.
        if (PropertyUtils.isReadable(templateModel, "docCategory")) {
            SysCategoryMain sysCategoryMain = (SysCategoryMain) PropertyUtils
                    .getProperty(templateModel, "docCategory");
            json.put("fdHierarchyId", sysCategoryMain.getFdHierarchyId());
        }
        json.put("fdKey", obj.getKey());
        json.put("autoFetch", true);
        json.put("modelPath", URLEncoder.encode(

                modelPath + " > " + templateModel.getFdName(), "UTF-8"));
        array.add(json);
    }

    /**
     * Resolves the template model's service through the data dictionary. It creates a throwaway
     * instance only to test whether the model has a `docCategory` property. Template models
     * without one return null, and every caller checks for null before looping.
     */
    private List getTemplateByCategoryId(SysRelationDocModel obj,
                                         String parentId) throws Exception {
        SysDictModel dict = SysDataDict.getInstance()
                .getModel(obj.getTemplateModelName());
        IBaseService baseService = (IBaseService) SpringBeanUtil
                .getBean(dict.getServiceBean());
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(dict.getModelName());
        Object object = ClassUtils.forName(dict.getModelName()).newInstance();
        if (PropertyUtils.isReadable(object, "docCategory")) {
            // 单引号需转义，避免拼接到查询语句中被篡改
            String whereBlock = getModelProperty(baseService, "docCategory")
                    + "='" + parentId.replace("'", "''") + "'";
            // The extra condition is non-empty only for the review template model, where it keeps
            // just available templates.
            whereBlock = whereBlock + specialConditionModelDetail(hqlInfo,
                    obj.getTemplateModelName());
            hqlInfo.setWhereBlock(whereBlock);
            return baseService.findList(hqlInfo);
        }
        return null;
    }

    /**
     * Returns the ids of the category's templates that appear in `keyList`, each followed by ';'.
     * For example, it gives "t1;t3;" when t1 and t3 are selected, and an empty string when none
     * are.
     */
    private String getSelectTemplateIds(SysRelationDocModel obj,
                                        String parentId, List<String> keyList) throws Exception {
        StringBuilder builder = new StringBuilder();
        List templateList = getTemplateByCategoryId(obj, parentId);
        if (templateList != null && !templateList.isEmpty()) {
            for (int i = 0; i < templateList.size(); i++) {
                IBaseModel template = (IBaseModel) templateList.get(i);
                if (template instanceof IBaseTemplateModel) {
                    IBaseTemplateModel templateModel = (IBaseTemplateModel) template;
                    String id = templateModel.getFdId();
                    int index = keyList.indexOf(id);
                    if (index != -1) {
                        builder.append(id).append(";");
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * True only when `keyList` is non-empty and does not contain the node's own key. For example,
     * keys [k1] with node key k2 gives true, while node key k1 or an empty list gives false. True
     * means the selection points below the node, at categories or templates.
     */
    private boolean isSelectCategory(SysRelationDocModel obj,
                                     List<String> keyList) {
        if (keyList != null && keyList.size() > 0) {
            String fdKey = obj.getKey();
            if (keyList.contains(fdKey)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Entries missing '|' or ':' are skipped. `keyList` keeps order and may repeat a key, while
     * `baseSet` drops duplicates.
     */
    private void formatModelRangeArray(String[] modelRangeArray,
                                       List<String> keyList, Set<String> baseSet) {
        for (int i = 0; i < modelRangeArray.length; i++) {
            String modelValue = modelRangeArray[i];
            int startIndex = modelValue.indexOf("|");
            int endIndex = modelValue.indexOf(":");
            if (startIndex != -1 && endIndex != -1) {
                String base = modelValue.substring(0, startIndex);
                String key = modelValue.substring(startIndex + 1, endIndex);
                keyList.add(key);
                baseSet.add(base);

            }
        }
    }

    /**
     * Fills the document list shown after a tree node is clicked, in one of three modes. In the
     * first, a range plus a main model name and no template or key lists that model's documents
     * within the range. In the second, only a main model name lists its documents. In the third,
     * an `fdKey` lists documents of that node, optionally under a category or template.
     */
    public ActionForward updateList(ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-updateList", true, getClass());
        // `buildPageHQLInfo` fixes the page size at 10; the reader check limits rows to those the
        // user may read.
        HQLInfo hql = buildPageHQLInfo(request);
        hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
                SysAuthConstant.AuthCheck.SYS_READER);
        String fdTemplateId = request.getParameter("fdTemplateId");
        String parentId = request.getParameter("parentId");
        String requestMainModelName = request.getParameter("mainModelName");
        String fdKey = request.getParameter("fdKey");
        String mainModelName = "";
        String docStatus = request.getParameter("docStatus");
        if (StringUtil.isNotNull(docStatus)) {
            docStatus = URLDecoder.decode(docStatus, "UTF-8");
        }
        String modelPath = request.getParameter("modelPath");
        String userAgent = request.getHeader("User-Agent");
        Page dataPage = new Page();
        String modelRange = request.getParameter("modelRange");
        // A missing range becomes an empty string, so decoding works and the second or third mode
        // is taken instead.
        modelRange = modelRange == null ? "" : modelRange.trim();
        modelRange = URLDecoder.decode(modelRange, "UTF-8");
        if (StringUtil.isNotNull(modelRange)) {
            if (StringUtil.isNull(fdTemplateId) && StringUtil.isNull(fdKey)
                    && StringUtil.isNotNull(requestMainModelName)) {
                String path = "";
                List<String> keyList = new ArrayList<String>();
                Set<String> baseSet = new HashSet<String>();
                String firstBaseKey = null;
                String[] modelRangeArray = modelRange.split(";");
                formatModelRangeArray(modelRangeArray, keyList, baseSet);
                // The first range entry's base key is the fallback node when the requested model's
                // own node is not named in the range.
                String modelValue = modelRangeArray[0];
                int index = modelValue.indexOf("|");
                if (index != -1) {
                    firstBaseKey = modelValue.substring(0, index);
                }
                Map<String, SysRelationDocModel> map = getSysRelationDocService()
                        .transportArrayToMap(modelRangeArray);
                SysRelationDocModel obj = new SysRelationDocModel();
                SysRelationDocModel mainModelNode = findNodeByModelName(
                        getSysRelationDocService().getRelevanceCfg(),
                        requestMainModelName);
                // `findNodeByModelName` returns an empty model when nothing matches, so a null key
                // also leads to the fallback. The range check is a plain substring test on the raw
                // range text.
                if (StringUtil.isNotNull(mainModelNode.getKey())
                        && modelRange.contains(mainModelNode.getKey())) {
                    obj = mainModelNode;
                } else {
                    obj = getSysRelationDocService().getCfgNodeByKey(
                            firstBaseKey, map);
                }
                // A base node has no document model of its own, so its first child module is the
                // one queried.
                List<SysRelationDocModel> childrenList = obj.getChildrenList();
                if (!ArrayUtil.isEmpty(childrenList)) {
                    obj = childrenList.get(0);
                }
                path = obj.getModuleMessageKey();
                hql.setModelName(obj.getModelName());
                setDocStatus(hql, docStatus);
                // Models built on `SysDocBaseInfo` keep several versions, and only rows flagged as
                // the newest version are listed.
                if (ClassUtils.forName(obj.getModelName()).newInstance() instanceof SysDocBaseInfo) {
                    hql.setWhereBlock(StringUtil.linkString(hql.getWhereBlock(),
                            " and ", hql.getModelTable()
                                    + ".docIsNewVersion is true"));
                }
                List categoryList = getCaregoryList(parentId, map,
                        obj.getTemplateModelName(), true);
                String templateWhereBlock = null;
                String categoryWhereBlock = null;
                // Collects two id lists: ids of selected templates, and ids of categories that
                // were selected while none of their templates were. These become an IN clause on
                // the template and a hierarchy LIKE clause respectively.
                if (keyList.size() > 0 && isSelectCategory(obj, keyList)) {
                    StringBuilder templateIdBuilder = new StringBuilder();
                    StringBuilder categoryIdBuilder = new StringBuilder();
                    for (int i = 0; i < categoryList.size(); i++) {
                        SysCategoryMain sysCategoryMain = (SysCategoryMain) categoryList
                                .get(i);
                        String fdId = sysCategoryMain.getFdId();
                        String template_Ids = getSelectTemplateIds(obj,
                                sysCategoryMain.getFdId(), keyList);
                        if (StringUtil.isNotNull(template_Ids)) {
                            templateIdBuilder.append(template_Ids);
                        } else if (keyList.contains(fdId)) {
                            categoryIdBuilder.append(fdId).append(";");
                        }
                    }
                    String templateIds = templateIdBuilder.toString();
                    String categoryIds = categoryIdBuilder.toString();
                    if (StringUtil.isNotNull(templateIds)) {
                        templateWhereBlock = getTemplateWhereBlock(
                                hql.getModelTable(),
                                obj.getTemplatePropertyName(), templateIds);
                    }
                    if (StringUtil.isNotNull(categoryIds)) {
                        categoryWhereBlock = getCategoryWhereBlock(
                                hql.getModelTable(),
                                obj.getTemplatePropertyName(), categoryIds);
                    }
                }
                // Ordering from the request names a bare property. Once a select block is set it
                // must be qualified with the model's table alias, for example "docCreateTime desc"
                // becomes "alias.docCreateTime desc".
                String selectBlock = getSelectBlock(obj);
                String oldOrder = hql.getOrderBy();
                hql.setSelectBlock(selectBlock);
                if (StringUtil.isNotNull(oldOrder)) {
                    hql.setOrderBy(hql.getModelTable() + "." + oldOrder);
                }
                // When both filters exist the result is "W and template IN (...) or W and
                // (category like ...)". The base condition W is repeated on each side of "or" so
                // that each branch keeps the status, version and rights conditions.
                StringBuilder hqlBuilder = new StringBuilder();
                String whereBlock = hql.getWhereBlock();
                if (StringUtil.isNull(whereBlock)) {
                    whereBlock = "1=1";
                }
                // For the agreement-apply model, rows with a change status are left out; the same
                // rule appears in the second mode.
                if ("com.selnotix.kmss.km.agreement.model.KmAgreementApply"
                        .equals(requestMainModelName)) {
                    whereBlock = StringUtil.linkString(whereBlock, " and ",
                            "kmAgreementApply.fdChangeStatus is null ");
                }
                hqlBuilder.append(whereBlock);
                if (StringUtil.isNotNull(templateWhereBlock)) {
                    hqlBuilder.append(templateWhereBlock);
                    if (StringUtil.isNotNull(categoryWhereBlock)) {
                        hqlBuilder.append(" or " + whereBlock
                                + categoryWhereBlock);
                    }
                } else if (StringUtil.isNotNull(categoryWhereBlock)) {
                    hqlBuilder.append(categoryWhereBlock);
                }
                hql.setWhereBlock(hqlBuilder.toString());
                dataPage = getTargetService(obj.getModelName())
                        .findPage(hql);
                detailWithSearchData(dataPage.getList(), obj.getModelName());
                // For IE user agents the label is converted from UTF-8 bytes into an ISO-8859-1
                // string here and converted back before being stored. The two steps must stay
                // paired, or IE users receive a garbled path.
                if (userAgent.contains("MSIE") || (userAgent.contains("rv")
                        && userAgent.contains("Trident"))) {
                    modelPath = new String(
                            ResourceUtil.getString(path).getBytes("utf-8"),
                            "ISO-8859-1");
                } else {
                    modelPath = ResourceUtil.getString(path);
                }
                request.setAttribute("_fdKey", obj.getKey());
            }
        } else if (StringUtil.isNotNull(requestMainModelName)
                && StringUtil.isNull(fdKey)) {
            Map relevanceNodeMap = getSysRelationDocService().getRelevanceCfg();
            Collection<SysRelationDocModel> nodes = relevanceNodeMap.values();
            SysRelationDocModel obj = new SysRelationDocModel();
            for (SysRelationDocModel node : nodes) {
                List<SysRelationDocModel> childrenList = node.getChildrenList();
                boolean getNode = false;
                if (childrenList.size() > 0) {
                    for (SysRelationDocModel sub : childrenList) {
                        if (StringUtil.isNotNull(sub.getModelName())
                                && sub.getModelName()
                                .equals(requestMainModelName)) {
                            obj = sub;
                            getNode = true;
                            break;
                        }
                    }
                } else if (StringUtil.isNotNull(node.getModelName())
                        && node.getModelName().equals(requestMainModelName)) {
                    obj = node;
                    getNode = true;
                }
                if (getNode) {
                    break;
                }
            }
            // With no configured node, a bare node is built from the dictionary so the select
            // block and labels still work; its key stays unset.
            if (StringUtil.isNull(obj.getModelName())) {
                SysDictModel model = SysDataDict.getInstance()
                        .getModel(requestMainModelName);
                obj.setModelName(requestMainModelName);
                obj.setModuleMessageKey(model.getMessageKey());
            }
            hql.setModelName(requestMainModelName);
            setDocStatus(hql, docStatus);
            if (ClassUtils.forName(requestMainModelName)
                    .newInstance() instanceof SysDocBaseInfo) {
                hql.setWhereBlock(StringUtil.linkString(hql.getWhereBlock(),
                        " and ",
                        hql.getModelTable() + ".docIsNewVersion is true"));
            }
            if ("com.selnotix.kmss.km.agreement.model.KmAgreementApply"
                    .equals(requestMainModelName)) {
                hql.setWhereBlock(StringUtil.linkString(hql.getWhereBlock(),
                        " and ", "kmAgreementApply.fdChangeStatus is null "));
            }
            String selectBlock = getSelectBlock(obj);
            String oldOrder = hql.getOrderBy();
            hql.setSelectBlock(selectBlock);
            if (StringUtil.isNotNull(oldOrder)) {
                hql.setOrderBy(hql.getModelTable() + "." + oldOrder);
            }
            // This mode pages through the relation service rather than the model's own service
            // used in the other two modes.
            dataPage = getSysRelationDocService().findPage(hql);
            detailWithSearchData(dataPage.getList(), obj.getModelName());
            if (userAgent.contains("MSIE") || (userAgent.contains("rv")
                    && userAgent.contains("Trident"))) {
                modelPath = new String(ResourceUtil
                        .getString(obj.getModuleMessageKey()).getBytes("UTF-8"),
                        "ISO-8859-1");
            } else {
                modelPath = ResourceUtil.getString(obj.getModuleMessageKey());
            }
            request.setAttribute("_fdKey", obj.getKey());
        }
        // Third mode. It never runs after the first two, because both of those require `fdKey` to
        // be blank.
        if (StringUtil.isNotNull(fdKey)) {
            Map map = getSysRelationDocService().getRelevanceCfg();
            SysRelationDocModel obj = getSysRelationDocService()
                    .getCfgNodeByKey(fdKey, map);
            if (!obj.getChildrenList().isEmpty()) {
                List<SysRelationDocModel> children = obj.getChildrenList();
                String moduleMessageKey = obj.getModuleMessageKey();
                // The module path is derived from the message key. For example,
                // "ab-cd:module.name" gives "ab/cd", and the listing is filled only if the user
                // may GET "/ab/cd/index.jsp"; otherwise an empty page is returned.
                String modelIndexUrl = moduleMessageKey.split(":")[0]
                        .replace("-", "/");
                if (UserUtil.checkAuthentication("/" + modelIndexUrl + "/index.jsp",
                        "GET")) {
                    // For a base node the service assembles one page across all child modules.
                    dataPage = getSysRelationDocService().buildBasePage(hql,
                            children, request, null);
                }
            } else {
                mainModelName = obj.getModelName();
                String moduleMessageKey = obj.getModuleMessageKey();
                String modelIndexUrl = moduleMessageKey.split(":")[0]
                        .replace("-", "/");
                hql.setModelName(mainModelName);
                String templateModelName = obj.getTemplateModelName();
                StringBuffer whereBlock = new StringBuffer();
                whereBlock.append("1=1");
                String selectBlock = getSelectBlock(obj);
                String oldOrder = hql.getOrderBy();
                hql.setSelectBlock(selectBlock);
                if (StringUtil.isNotNull(oldOrder)) {
                    hql.setOrderBy(hql.getModelTable() + "." + oldOrder);
                }
                // A category or template filter is added only when the node has a template model
                // and the client sent a template id. Simple and global categories need different
                // conditions.
                if (StringUtil.isNotNull(templateModelName)
                        && StringUtil.isNotNull(fdTemplateId)) {
                    if (isSimpleCategory(templateModelName)) {
                        whereBlock.append(" and ").append(
                                getWhereBlockWithSimpleCategory(fdTemplateId,
                                        hql, obj, request));
                    } else {
                        whereBlock.append(" and ").append(
                                getWhereBlockWithGlobalCategory(fdTemplateId,
                                        hql, obj, request));
                    }
                }
                // The where block is set before `setDocStatus`, which appends to whatever is
                // already present; reversing the order would lose the status filter.
                hql.setWhereBlock(whereBlock.toString());
                setDocStatus(hql, docStatus);
                if (ClassUtils.forName(mainModelName).newInstance() instanceof SysDocBaseInfo) {
                    hql.setWhereBlock(
                            StringUtil.linkString(hql.getWhereBlock(), " and ",
                                    hql.getModelTable() + ".docIsNewVersion is true"));
                }
                if (UserUtil.checkAuthentication("/" + modelIndexUrl + "/index.jsp",
                        "GET")) {
                    dataPage = getTargetService(mainModelName).findPage(
                            hql);
                }
                detailWithSearchData(dataPage.getList(), obj.getModelName());
            }
        }
        response.setCharacterEncoding("UTF-8");
        request.setAttribute("queryPage", dataPage);
        // In the third mode `modelPath` is the raw request parameter, which IE sends in a way that
        // needs reading as ISO-8859-1 bytes decoded as UTF-8. In the other modes this undoes the
        // conversion made earlier.
        if (userAgent.contains("MSIE")
                || (userAgent.contains("rv") && userAgent.contains("Trident"))) {
            modelPath = new String(modelPath.getBytes("ISO-8859-1"), "utf-8");
        }
        request.setAttribute("modelPath", modelPath);
        TimeCounter.logCurrentTime("Action-updateList", false, getClass());
        return getActionForward("dataList", mapping, form, request, response);
    }

    /**
     * 获取目标对象的Service
     *
     * @param modelName
     *            模型名
     * @return
     */
    private IBaseService getTargetService(String modelName) {
        // Uses the service bean named for the model in the data dictionary. It falls back to the
        // action's default service when the model or bean name is missing.
        IBaseService service = null;
        SysDictModel sysDictModel = SysDataDict.getInstance().getModel(modelName);
        if (sysDictModel != null) {
            String serviceBean = sysDictModel.getServiceBean();
            if (StringUtil.isNotNull(serviceBean)) {
                service = (IBaseService) SpringBeanUtil.getBean(serviceBean);
            }
        }
        if (service == null) {
            service = getServiceImp(null);
        }
        return service;
    }

    /**
     * `flag` matters only when `parentId` is blank. True returns categories of the model at every
     * depth, and false returns only root categories. Results always match the model name and are
     * ordered by `fdOrder`, then `fdId`, for a stable tree.
     */
    private List getCaregoryList(String parentId, Map map, String modelName,
                                 boolean flag) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        if (StringUtil.isNotNull(parentId)) {
            hqlInfo.setWhereBlock("sysCategoryMain.hbmParent.fdId = :id");
            hqlInfo.setParameter("id", parentId);
        } else {
            if (!flag) {
                hqlInfo.setWhereBlock(
                        "sysCategoryMain.hbmParent.fdId is null");
            }
        }
        String whereBlock = hqlInfo.getWhereBlock();
        if (whereBlock != null) {
            hqlInfo.setWhereBlock(whereBlock
                    + " and sysCategoryMain.fdModelName = :modelName");
        } else {
            hqlInfo.setWhereBlock("sysCategoryMain.fdModelName = :modelName");
        }
        hqlInfo.setParameter("modelName", modelName);
        hqlInfo.setOrderBy("sysCategoryMain.fdOrder, sysCategoryMain.fdId");
        return getSysCategoryMainService().findValue(hqlInfo);
    }

    /**
     * Builds an OR of hierarchy-id LIKE tests, one per id. For example, "c1;c2;" gives " and (
     * alias.tpl.docCategory.fdHierarchyId like '%c1%' or alias.tpl.docCategory.fdHierarchyId like
     * '%c2%' )". Because the hierarchy id contains every ancestor id, documents in sub-categories
     * match too.
     */
    private String getCategoryWhereBlock(String modelTable,
                                         String templatePropertyName, String categoryIds) {
        StringBuilder builder = new StringBuilder();
        String whereFiled = modelTable + "." + templatePropertyName
                + ".docCategory.fdHierarchyId ";
        builder.append(" and ( ").append(whereFiled + " like ");
        // `split` drops the trailing empty string left by the final ';', so no empty LIKE term is
        // produced.
        String[] categoryIdArr = categoryIds.split(";");
        for (int i = 0; i < categoryIdArr.length; i++) {
            if (i > 0) {
                builder.append(" or " + whereFiled + " like ").append(" '%")
                        .append(categoryIdArr[i]).append("%' ");
            } else {
                builder.append(" '%").append(categoryIdArr[i]).append("%' ");
            }
        }
        builder.append(" )");
        return builder.toString();
    }

    /**
     * For example, "t1;t2;" gives " and alias.tpl.fdId IN ( 't1','t2' ) ".
     */
    private String getTemplateWhereBlock(String modelTable,
                                         String templatePropertyName, String templateIds) {
        StringBuilder builder = new StringBuilder();
        builder.append(" and ").append(
                modelTable + "." + templatePropertyName + ".fdId" + " IN ( ");
        String[] templateIdArr = templateIds.split(";");
        for (int i = 0; i < templateIdArr.length; i++) {
            builder.append("'").append(templateIdArr[i]).append("'");
            if (i != (templateIdArr.length - 1)) {
                builder.append(",");
            }
        }
        builder.append(" ) ");
        return builder.toString();
    }

    /**
     * Checks only the children of nodes that have children, and the node itself otherwise. It
     * returns the first match in map order, or a new empty model when none matches, so callers
     * must test the result's fields rather than test for null.
     */
    private SysRelationDocModel findNodeByModelName(Map relevanceNodeMap,
                                                    String requestMainModelName) {
        Collection<SysRelationDocModel> nodes = relevanceNodeMap.values();
        SysRelationDocModel obj = new SysRelationDocModel();
        for (SysRelationDocModel node : nodes) {
            List<SysRelationDocModel> childrenList = node.getChildrenList();
            boolean getNode = false;
            if (childrenList.size() > 0) {
                for (SysRelationDocModel sub : childrenList) {
                    if (StringUtil.isNotNull(sub.getModelName()) && sub
                            .getModelName().equals(requestMainModelName)) {
                        obj = sub;
                        getNode = true;
                        break;
                    }
                }
            } else if (StringUtil.isNotNull(node.getModelName())
                    && node.getModelName().equals(requestMainModelName)) {
                obj = node;
                getNode = true;
            }
            if (getNode) {
                break;
            }
        }
        return obj;
    }

    /**
     * `docStatus` is a ';'-separated list of codes; for example, "s1;s2" appends "alias.docStatus
     * IN ( 's1','s2' ) ". It is joined with " and " only when a where block already exists, and a
     * blank value leaves the query untouched.
     */
    private void setDocStatus(HQLInfo hql, String docStatus) {
        if (StringUtil.isNotNull(docStatus)) {
            String where = hql.getWhereBlock();
            StringBuilder builder = new StringBuilder();
            if (StringUtil.isNotNull(where)) {
                builder.append(where).append(" and ");
            }
            builder.append(
                    hql.getModelTable() + ".docStatus" + " IN ( ");
            String[] docStatusArr = docStatus.split(";");
            for (int i = 0; i < docStatusArr.length; i++) {
                // 单引号需转义，避免拼接到查询语句中被篡改
                builder.append("'").append(docStatusArr[i].replace("'", "''"))
                        .append("'");
                if (i != (docStatusArr.length - 1)) {
                    builder.append(",");
                }
            }
            builder.append(" ) ");
            hql.setWhereBlock(builder.toString());
        }
    }

    /**
     * 按标题、编号、创建者或创建时间搜索文档
     */
    public ActionForward selectModuleWithField(ActionMapping mapping,
                                               ActionForm form, HttpServletRequest request,
                                               HttpServletResponse response) throws Exception {
        // Searches one configured module by subject, number, creator or creation date. `fdKey` is
        // mandatory, and the optional template id and status list narrow the results further.
        KmssMessages messages = new KmssMessages();
        TimeCounter.logCurrentTime("Action-selectModuleWithField", true,
                getClass());
        String fdTemplateId = request.getParameter("fdTemplateId");
        String fdKey = request.getParameter("fdKey");
        String docStatus = request.getParameter("docStatus");
        if (StringUtil.isNull(fdKey)) {
            messages.addError(new KmssMessage(
                    "sys-relation:sysRelationDoc.templateModelNameNotNull"));
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        String mainModelName = "";
        SysRelationDocModel obj = new SysRelationDocModel();
        Map map = getSysRelationDocService().getRelevanceCfg();
        HQLInfo hql = buildPageHQLInfo(request);
        if (StringUtil.isNotNull(fdKey)) {
            // A key that does not resolve to a configured node is reported to the user as a
            // failure page instead of an exception.
            try {
                obj = getSysRelationDocService().getCfgNodeByKey(fdKey, map);
            } catch (Exception e) {
                messages.addError(new KmssMessage(
                        "sys-relation:sysRelationDoc.matchMainModelFail"));
                KmssReturnPage.getInstance(request).addMessages(messages)
                        .addButton(0).save(request);
                return getActionForward("failure", mapping, form, request,
                        response);
            }
            // Base nodes search across their children inside the service, which receives the
            // search text directly.
            if (!obj.getChildrenList().isEmpty()) {
                List<SysRelationDocModel> children = obj.getChildrenList();
                Page dataPage = getSysRelationDocService().buildBasePage(hql,
                        children, request,
                        request.getParameter("selectField"));
                request.setAttribute("queryPage", dataPage);
                if (messages.hasError()) {
                    KmssReturnPage.getInstance(request).addMessages(messages)
                            .addButton(0).save(request);
                    return getActionForward("failure", mapping, form, request,
                            response);
                }
                return getActionForward("dataList", mapping, form, request,
                        response);
            }
            mainModelName = obj.getModelName();
        }
        request.setAttribute("mainModelName", mainModelName);
        // The dictionary's display property is the field matched for subject searches.
        SysDictModel model = SysDataDict.getInstance().getModel(mainModelName);
        String displayfield = model.getDisplayProperty();
        StringBuffer where = new StringBuffer();
        where.append(" 1=1");
        hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
                SysAuthConstant.AuthCheck.SYS_READER);
        hql.setModelName(mainModelName);
        IBaseModel mainModel = (IBaseModel) ClassUtils.forName(mainModelName)
                .newInstance();
        String selectField = StringUtil.getString(request.getParameter("selectField"));
        String selectType = request.getParameter("selectType");
        if (StringUtil.isNotNull(selectType)) {
            String tableName = hql.getModelTable();
            Boolean filedNotExist = false;
            Object object = null;
            Boolean isEdtion = false;
            try {
                Class lsTempClass = ClassUtils.forName(mainModelName);
                object = lsTempClass.newInstance();
            } catch (Exception e) {
            }
            // An instance is created only to test for versioned models; any instantiation error
            // leaves the flag false.
            if (object != null && object instanceof ISysEditionMainModel) {
                isEdtion = true;
            }
            if (selectType.equals("subject")) {
                // 按显示字段模糊查询
                if (StringUtil.isNotNull(displayfield)
                        && PropertyUtils.isReadable(mainModel, displayfield)) {
                    where.append(" and ").append(hql.getModelTable()).append(".")
                            .append(displayfield).append(" like :selectField ");
                    // The text is bound as a parameter and wrapped in '%' so any substring
                    // matches.
                    hql.setParameter("selectField", "%" + selectField + "%");
                } else {
                    messages.addError(new KmssMessage(
                            "sys-relation:sysRelationDoc.displayFieldFalseOrDictNotStandard"));
                }
            } else if (selectType.equals("number")) {
                // The number search uses `fdNumber` if present, else `fdNoRule`. If neither exists
                // and search text was given, the search is abandoned with an empty page.
                if (PropertyUtils.isReadable(mainModel, "fdNumber")) {
                    where.append(" and ").append(tableName)
                            .append(".fdNumber like :fdNumber");
                    hql.setParameter("fdNumber", "%" + selectField + "%");
                } else if (PropertyUtils.isReadable(mainModel, "fdNoRule")) {
                    where.append(" and ").append(tableName)
                            .append(".fdNoRule like :fdNoRule");
                    hql.setParameter("fdNoRule", "%" + selectField + "%");
                } else if (StringUtil.isNotNull(selectField)) {
                    filedNotExist = true;
                    messages.addError(new KmssMessage(
                            "sys-xform:sysFormMain.relevance.numberFieldFalse"));
                }
            } else if (selectType.equals("creator")) {
                if (PropertyUtils.isReadable(mainModel, "docCreator")) {
                    where.append(" and (").append(tableName)
                            .append(".docCreator.fdName like :selectField or ")
                            .append(tableName)
                            .append(".docCreator.fdLoginName like :selectField)");
                    hql.setParameter("selectField", "%" + selectField + "%");
                } else if (StringUtil.isNotNull(selectField)) {
                    filedNotExist = true;
                    messages.addError(new KmssMessage(
                            "sys-xform:sysFormMain.relevance.creatorFieldFalse"));
                }
            } else if (selectType.equals("createTime")) {
                String startTime = request.getParameter("startTime");
                String endTime = request.getParameter("endTime");
                if (PropertyUtils.isReadable(mainModel, "docCreateTime")) {
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM-dd");
                    if (StringUtil.isNotNull(startTime)) {
                        where.append(" and ").append(tableName).append(
                                ".docCreateTime >= :startTime");
                        // Both dates use the "yyyy-MM-dd" pattern, and a malformed date throws
                        // before the query runs.
                        hql.setParameter("startTime", format.parse(startTime));
                    }
                    if (StringUtil.isNotNull(endTime)) {
                        where.append(" and ").append(tableName).append(
                                ".docCreateTime < :endTime");
                        // The end bound is exclusive and moved one day later, so the whole end day
                        // is included. An end date D becomes "< D+1 00:00".
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(format.parse(endTime));
                        cal.add(Calendar.DATE, 1);
                        hql.setParameter("endTime", cal.getTime());
                    }
                } else if (StringUtil.isNotNull(startTime)
                        || StringUtil.isNotNull(endTime)) {
                    filedNotExist = true;
                    messages.addError(new KmssMessage(
                            "sys-xform:sysFormMain.relevance.createTimeFieldFalse"));
                }
            }
            // A missing search field returns the data list view with an empty page instead of
            // running a query.
            if (filedNotExist) {
                Page page = new Page();
                request.setAttribute("queryPage", page);
                return getActionForward("dataList", mapping, form, request,
                        response);
            }
            // Versioned models are limited to the newest version only when a search type was
            // given.
            if (isEdtion) {
                where.append(" and ").append(hql.getModelTable())
                        .append(".docIsNewVersion = 1");
            }
        }
        // The category or template filter is added only when both a template id and a template
        // model are known.
        String templateModelName = obj.getTemplateModelName();
        if (StringUtil.isNotNull(fdTemplateId)
                && StringUtil.isNotNull(templateModelName)) {
            String whereBlock = new String();
            if (isSimpleCategory(templateModelName)) {
                whereBlock = getWhereBlockWithSimpleCategory(fdTemplateId, hql,
                        obj, request);
            } else {
                whereBlock = getWhereBlockWithGlobalCategory(fdTemplateId, hql,
                        obj, request);
            }
            where.append(" and ").append(whereBlock);
        }
        hql.setWhereBlock(where.toString());
        setDocStatus(hql, docStatus);
        // Failures while building or running the query are collected into messages and shown on
        // the failure page.
        try {
            String selectBlock = getSelectBlock(obj);
            String oldOrder = hql.getOrderBy();
            hql.setSelectBlock(selectBlock);
            if (StringUtil.isNotNull(oldOrder)) {
                hql.setOrderBy(hql.getModelTable() + "." + oldOrder);
            }
            Page dataPage = getSysRelationDocService().findPage(hql);
            detailWithSearchData(dataPage.getList(), obj.getModelName());
            request.setAttribute("queryPage", dataPage);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-selectModuleWithField", false,
                getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("dataList", mapping, form, request, response);
    }

    /**
     * Page size is always 10 rows. Page number defaults to 0, and non-numeric input throws
     * `NumberFormatException`. "down" appends " desc", for example "docCreateTime" becomes
     * "docCreateTime desc".
     */
    private HQLInfo buildPageHQLInfo(HttpServletRequest request) {
        String s_pageno = request.getParameter("pageno");
        String orderby = checkOrderBy(request.getParameter("orderby"));
        String ordertype = request.getParameter("ordertype");
        boolean isReserve = false;
        if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
            isReserve = true;
        }
        int pageno = 0;
        if (s_pageno != null && s_pageno.length() > 0)
            pageno = Integer.parseInt(s_pageno);
        if (isReserve && orderby != null) {
            orderby = orderby + " desc";
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setOrderBy(orderby);
        hqlInfo.setPageNo(pageno);
        hqlInfo.setRowSize(10); // 直接获取10条
        return hqlInfo;
    }

    /**
     * Accepts only letters, digits, underscores and dots. "a.b" is kept, while "a desc" or
     * anything with spaces or quotes becomes null, and the query then uses its default order.
     */
    private String checkOrderBy(String orderby) {
        if (orderby == null || orderby.matches("[\\w.]+")) {
            return orderby;
        }
        return null;
    }

    /**
     * Walks up the category parents, prepending each name with '>>', and finally prepends a fixed
     * root label. Non-category models return `sPath` unchanged.
     */
    public static String getSPath(IBaseModel baseModel, String sPath) {
        if (baseModel instanceof SysCategoryMain) {
            SysCategoryMain sysCategoryMain = (SysCategoryMain) baseModel;
            sPath = StringUtil.linkString(sysCategoryMain.getFdName(), ">>",
                    sPath);
            if (sysCategoryMain.getFdParent() != null) {
                sPath = getSPath(
                        (SysCategoryMain) sysCategoryMain.getFdParent(), sPath);
            } else {
                sPath = StringUtil.linkString("按类别", ">>", sPath);
            }
        }
        return sPath;
    }

    /**
     * Always emits nine columns in a fixed order: id, display field, creator, create time,
     * placeholder, model name literal, placeholder, status, number. Missing properties become ''
     * so each value stays at the same index, which `detailWithSearchData` depends on.
     */
    private String getSelectBlock(SysRelationDocModel child) throws Exception {
        StringBuffer selectBlock = new StringBuffer();
        String mainModelName = child.getModelName();
        SysDictModel model = SysDataDict.getInstance()
                .getModel(mainModelName);
        String subject = model.getDisplayProperty();
        IBaseModel mainModel = (IBaseModel) ClassUtils.forName(mainModelName)
                .newInstance();
        String tableName = ModelUtil.getModelTableName(mainModelName);
        selectBlock.append(tableName + ".fdId");
        if (PropertyUtils.isReadable(mainModel, subject)) {
            selectBlock.append(",").append(tableName).append(".")
                    .append(subject);
        } else {
            selectBlock.append(",''");
        }
        if (PropertyUtils.isReadable(mainModel, "docCreator")) {
            selectBlock.append(",").append(tableName).append(".docCreator");
        } else if (PropertyUtils.isReadable(mainModel, "fdCreator")) {
            selectBlock.append(",").append(tableName).append(".fdCreator");
        } else {
            selectBlock.append(",''");
        }
        if (PropertyUtils.isReadable(mainModel, "docCreateTime")) {
            selectBlock.append(",").append(tableName).append(".docCreateTime");
        } else if (PropertyUtils.isReadable(mainModel, "fdCreateTime")) {
            selectBlock.append(",").append(tableName).append(".fdCreateTime");
        } else {
            selectBlock.append(",''");
        }
        selectBlock.append(",' '");
        selectBlock.append(",'").append(mainModelName).append("'");
        selectBlock.append(",' '");
        if (PropertyUtils.isReadable(mainModel, "docStatus")) {
            selectBlock.append(",").append(tableName).append(".docStatus");
        } else {
            selectBlock.append(",''");
        }
        // The first readable number-like property in this order is used for the number column.
        if (PropertyUtils.isReadable(mainModel, "fdNumber")) {
            selectBlock.append(",").append(tableName).append(".fdNumber");
        } else if (PropertyUtils.isReadable(mainModel, "fdDocNum")) {
            selectBlock.append(",").append(tableName).append(".fdDocNum");
        } else if (PropertyUtils.isReadable(mainModel, "fdContractNo")) {
            selectBlock.append(",").append(tableName).append(".fdContractNo");
        } else if (PropertyUtils.isReadable(mainModel, "fdMeetingNum")) {
            selectBlock.append(",").append(tableName).append(".fdMeetingNum");
        } else if (PropertyUtils.isReadable(mainModel, "fdNo")) {
            selectBlock.append(",").append(tableName).append(".fdNo");
        }else if (PropertyUtils.isReadable(mainModel, "fdFileNo")) {
            selectBlock.append(",").append(tableName).append(".fdFileNo");
        } else if (PropertyUtils.isReadable(mainModel, "docNumber")) {
            selectBlock.append(",").append(tableName).append(".docNumber");
        } else {
            selectBlock.append(",''");
        }
        return selectBlock.toString();
    }

    /**
     * Rewrites each row array in place for display. The link column gets the model's URL up to
     * '?', for example "/a/b.do?method=view&fdId=${fdId}" gives "/a/b.do".
     */
    private void detailWithSearchData(List dataList, String modelName) {
        SysDictModel model = SysDataDict.getInstance().getModel(modelName);
        String url = model.getUrl();
        String actionUrl = url.substring(0, url.indexOf("?"));
        Iterator it = dataList.iterator();
        while (it.hasNext()) {
            // 列依次为：id、标题、创建者、创建时间、链接、模型名、是否创建者、状态、编号
            Object[] objectArray = (Object[]) it.next();
            // Index 2 holds the creator entity and index 3 the creation date when the model has
            // them; otherwise those slots are shown as empty.
            SysOrgPerson docCreator = objectArray[2] instanceof SysOrgPerson
                    ? (SysOrgPerson) objectArray[2] : null;
            objectArray[2] = docCreator != null ? docCreator.getFdName() : "";
            objectArray[3] = objectArray[3] instanceof Date
                    ? DateUtil.convertDateToString((Date) objectArray[3],
                            DateUtil.PATTERN_DATE)
                    : "";
            objectArray[4] = actionUrl;
            // The "is creator" column holds the strings "true" or "false" and compares the current
            // user with the creator entity.
            if (docCreator != null && UserUtil.getUser().equals(docCreator)) {
                objectArray[6] = "true";
            } else {
                objectArray[6] = "false";
            }
            // Codes without an entry in the status map become null.
            objectArray[7] = getStatusDescrByCode((String) objectArray[7]);
        }
    }

    /**
     * The map is rebuilt on every call, once per row. Each status code maps to a localized label
     * looked up from its message key.
     */
    private String getStatusDescrByCode(String code) {
        Map<String, String> docStatusMap = new ArrayMap<>();
        docStatusMap.put("10", ResourceUtil
                .getString("sys-xform-base:sysform.relevance.draft"));
        docStatusMap.put("20", ResourceUtil
                .getString("sys-xform-base:sysform.relevance.pending"));
        docStatusMap.put("11", ResourceUtil
                .getString("sys-xform-base:sysform.relevance.refuse"));
        docStatusMap.put("00", ResourceUtil
                .getString("sys-xform-base:sysform.relevance.discard"));
        docStatusMap.put("30", ResourceUtil
                .getString("sys-xform-base:sysform.relevance.publish"));
        docStatusMap.put("31", ResourceUtil
                .getString("sys-xform-base:sysform.relevance.feedBack"));
        docStatusMap.put("40", ResourceUtil
                .getString("sys-xform-base:sysform.relevance.expire"));
        return docStatusMap.get(code);
    }

    // 判断给出的关联模板是否为简单分类
    private boolean isSimpleCategory(String templateModelName) {
        try {
            Class<?> clazz = ClassUtils.forName(templateModelName);
            return ISysSimpleCategoryModel.class.isAssignableFrom(clazz);
        } catch (ClassNotFoundException e) {
            logger.error("加载Class '" + templateModelName + "' 出现错误：", e);
            return false;
        }
    }

    /**
     * The id may belong to a category or a template. If a category is found, documents whose
     * template's category hierarchy starts with it match, for example hierarchy "x1x2x" becomes
     * "x1x2x%". Otherwise the id is matched as a template id. It also sets the where block on
     * `hql`, which callers replace afterwards.
     */
    private String getWhereBlockWithGlobalCategory(String fdTemplateId,
                                                   HQLInfo hql, SysRelationDocModel obj, HttpServletRequest request)
            throws Exception {
        String templatePropertyName = obj.getTemplatePropertyName();
        SysCategoryMain category = (SysCategoryMain) getSysRelationDocService()
                .findByPrimaryKey(fdTemplateId, SysCategoryMain.class, true);
        String whereBlock = "";
        if (category != null) {
            whereBlock += hql.getModelTable() + "." + templatePropertyName
                    + ".docCategory.fdHierarchyId like :category";
            hql.setParameter("category",
                    category.getFdHierarchyId() + "%");
            hql.setWhereBlock(whereBlock);
        } else {
            whereBlock += hql.getModelTable() + "." + templatePropertyName
                    + ".fdId=:fdTemplateId";
            hql.setParameter("fdTemplateId", fdTemplateId);
            hql.setWhereBlock(whereBlock);
        }
        return whereBlock;
    }

    /**
     * Simple categories are the templates themselves, so a node without a hierarchy id is matched
     * by exact id, and otherwise by hierarchy prefix so that sub-categories are included.
     */
    private String getWhereBlockWithSimpleCategory(String fdTemplateId,
            HQLInfo hql, SysRelationDocModel obj, HttpServletRequest request)
            throws Exception {
        String templateModelName = obj.getTemplateModelName();
        String templatePropertyName = obj.getTemplatePropertyName();
        String whereBlock = "";
        IBaseTreeModel treeModel = (IBaseTreeModel) getSysRelationDocService()
                .findByPrimaryKey(fdTemplateId, templateModelName, true);
        if (StringUtil.isNull(treeModel.getFdHierarchyId())) {
            whereBlock += hql.getModelTable() + "." + templatePropertyName
                    + ".fdId=:_treeFdId";
            hql.setParameter("_treeFdId", treeModel.getFdId());
        } else {
            whereBlock += hql.getModelTable() + "." + templatePropertyName
                    + ".fdHierarchyId like :_treeHierarchyId";
            hql.setParameter("_treeHierarchyId",
                    treeModel.getFdHierarchyId() + "%");
        }
        return whereBlock;
    }

    // ////////////////////支持简单分类的方法///////////////////////////
    private void addSimpleCategoryTreeInfo(JSONArray array,
                                           SysRelationDocModel docModel, String categoryId, Map modelMap,
                                           String modelPath, List<String> keyList) throws Exception {
        // Mirrors the global-category branch of `portlet`. When the selection points below this
        // node and we are at the top, categories at every depth are kept only if their id is in
        // `keyList`. Otherwise the children of `categoryId`, or the roots, are listed.
        SysDictModel dict = SysDataDict.getInstance()
                .getModel(docModel.getTemplateModelName());
        if (isSelectCategory(docModel, keyList)
                && StringUtil.isNull(categoryId)) {
            List List = findSimpleCategoryList(dict, categoryId, modelMap,
                    true);
            for (int i = 0; i < List.size(); i++) {
                Object[] category = (Object[]) List.get(i);
                if (keyList.contains(category[1])) {
                    addSimpleCategoryToNodes(array, category, docModel,
                            modelPath);
                }
            }
        } else {
            List<?> list = findSimpleCategoryList(dict, categoryId, modelMap,
                    false);
            if (list == null || list.isEmpty()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("未找到任何简单分类");
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("找到 " + list.size() + " 个简单分类");
                }
                for (int i = 0; i < list.size(); i++) {
                    Object[] category = (Object[]) list.get(i);
                    addSimpleCategoryToNodes(array, category, docModel,
                            modelPath);
                }
            }
        }
    }

    // 添加树节点
    private void addSimpleCategoryToNodes(JSONArray array, Object[] category,
                                          SysRelationDocModel docModel, String modelPath) throws Exception {
        // `category` is a row from `findSimpleCategoryList`: name, id, then hierarchy id.
        JSONObject json = new JSONObject();
        json.put("text", category[0]);
        json.put("value", category[1]);
        json.put("fdTemplateId", category[1]);
        json.put("fdHierarchyId", category[2]);
        json.put("fdKey", docModel.getKey());
        json.put("autoFetch", true);
        json.put("modelPath",
                URLEncoder.encode(modelPath + " > " + category[0], "UTF-8"));
        if (!array.contains(json)) {
            array.add(json);
        }
    }

    private List<?> findSimpleCategoryList(SysDictModel dict,
                                           String categoryId, Map modelMap, boolean flag) throws Exception {
        // Configuration gaps are logged and yield an empty list, so the tree shows nothing instead
        // of failing.
        if (StringUtil.isNull(dict.getServiceBean())) {
            logger.error(
                    "模型 '" + dict.getModelName() + "' 未配置 ServiceBean !");
            return Collections.emptyList();
        }
        IBaseService baseService = (IBaseService) SpringBeanUtil
                .getBean(dict.getServiceBean());
        if (baseService == null) {
            logger.error("模型 '" + dict.getModelName() + "' 所配置 ServiceBean = '"
                    + dict.getServiceBean() + "' 在 Spring 找不到！");
            return Collections.emptyList();
        }
        // 分类管理员角色拥有所有分类权限
        boolean isAdmin = false;
        // Category administrators see every row, and the three permission queries below are
        // skipped.
        if (SimpleCategoryUtil.isAdmin(baseService.getModelName())) {
            isAdmin = true;
        }
        String tableName = ModelUtil.getModelTableName(baseService.getModelName());
        StringBuilder selectBlock = null;
        selectBlock = new StringBuilder().append(tableName).append(".fdName, ")
                .append(tableName).append(".fdId, ").append(tableName)
                .append(".fdHierarchyId ");
        HQLInfo info = new HQLInfo();
        info.setSelectBlock(selectBlock.toString());
        info.setModelName(baseService.getModelName());
        // 放入查询条件
        if (StringUtil.isNotNull(categoryId)) {
            // The parent condition is left unqualified, relying on HQL resolving it against the
            // queried model.
            info.setWhereBlock(" hbmParent.fdId = :categoryId");
            info.setParameter("categoryId", categoryId);
        } else {
            if (!flag) {
                info.setWhereBlock(" hbmParent.fdId is null");
            }
        }
        info.setOrderBy("fdOrder");
        if (logger.isDebugEnabled()) {
            logger.debug("查询简单分类：'" + dict.getModelName() + "' where "
                    + info.getWhereBlock());
        }
        List<Object[]> allList = baseService.findValue(info);
        if (allList == null) {
            return Collections.emptyList();
        }
        List filterList = new ArrayList();
        // Non-admins keep a category when it is readable, is an ancestor of a readable or editable
        // category, or lies under an editable one.
        if (!isAdmin) {
            List specialList = findSpecialParentCategory(baseService,
                    baseService.getModelName(), tableName);
            List<String> readLists = findReaderIds(baseService,
                    baseService.getModelName(), tableName);
            List<String> allEditorIds = findAllEditorIds(baseService,
                    baseService.getModelName(), tableName);
            for (Object[] cate : allList) {
                if (!notAuth(readLists, specialList, allEditorIds, cate[1],
                        cate[2])) {
                    filterList.add(cate);
                }
            }
            return filterList;
        } else {
            // Admins get the query rows passed through `ArrayUtil.concatTwoList` into the returned
            // list without filtering.
            ArrayUtil.concatTwoList(allList, filterList);
            return filterList;
        }
    }

    /**
     * @param readList
     *            所有可读分类id
     * @param hierarchyReaderList
     *            有权限分类的所有上级分类id
     * @param allEditorIds
     *            所有可编辑分类id
     * @param id
     *            当前id
     * @param hierarchyId
     *            当前分类层级id
     * @return 当前分类不是无权限分类，返回false
     */
    private Boolean notAuth(List<String> readList,
            List<String> hierarchyReaderList, List<String> allEditorIds,
            Object id, Object hierarchyId) {
        // Hidden only when the category is neither readable nor an ancestor of an accessible one,
        // and no id on its hierarchy path is editable. For example, hierarchy "x1x2x3x" splits
        // into "", "1", "2", "3", so editing rights on category 1 make category 3 visible. A null
        // editor list never hides anything.
        if (notAuth(readList, hierarchyReaderList, id) && allEditorIds != null
                && !ArrayUtil.isArrayIntersect(allEditorIds.toArray(),
                        hierarchyId.toString().split("x"))) {
            return true;
        }
        return false;
    }

    private Boolean notAuth(List<String> readList,
            List<String> hierarchyReaderList, Object id) {
        // A null read list means there is no read restriction, and a null ancestor list likewise
        // keeps the category.
        if (readList != null && !readList.contains(id)) {
            if (hierarchyReaderList != null
                    && !hierarchyReaderList.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查询当前用户可编辑的分类id
     */
    private List<String> findAllEditorIds(IBaseService baseService,
            String modelName, String tableName) throws Exception {
        // Returns distinct ids of categories where any of the user's organization ids is an
        // editor, with area isolation for categories applied by `queryWithArea`.
        String hql = "select distinct " + tableName + ".fdId from " + modelName
                + " " + tableName + " left join " + tableName
                + ".authAllEditors editors";
        hql += " where editors.fdId in (:orgIds)";
        SysAuthConstant.AreaIsolation isolationType = SysAuthAreaUtils
                .getAreaIsolation("category");
        Query query = SysAuthAreaHelper.queryWithArea(baseService, hql,
                modelName, tableName, isolationType);
        query.setParameterList("orgIds",
                UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
        return query.list();

    }

    private List findReaderIds(IBaseService baseService, String modelName,
            String tableName) throws Exception {
        // Readable means open to all readers through the reader flag, or listing one of the user's
        // organization ids among its readers. Repeated ids do not matter because callers only test
        // membership.
        String hql = "select " + tableName + ".fdId from " + modelName + " "
                + tableName + " left join " + tableName
                + ".authAllReaders readers where ";
        hql += " (" + tableName + ".authReaderFlag=1 or readers.fdId in (:orgIds))";
        SysAuthConstant.AreaIsolation isolationType = SysAuthAreaUtils
                .getAreaIsolation("category");
        Query query = SysAuthAreaHelper.queryWithArea(baseService, hql,
                modelName, tableName, isolationType);
        query.setParameterList("orgIds",
                UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
        return query.list();
    }

    /**
     * 查询当前用户可编辑或可阅读分类的所有上级分类id
     */
    private List findSpecialParentCategory(IBaseService baseService,
            String modelName, String tableName) throws Exception {
        // Gathers the hierarchy ids of every category the user can edit or read, then reduces them
        // to their ancestor ids.
        List parentCategoty = new ArrayList();
        // 查询有编辑或阅读权限的分类层级id
        String hql = "select distinct " + tableName + ".fdHierarchyId from " + modelName
                + " " + tableName + " left join " + tableName
                + ".authAllEditors editors";
        hql += " left join " + tableName + ".authAllReaders readers";
        hql += " where (editors.fdId in (:orgIds)";
        hql += " or " + tableName +".authReaderFlag=1 or readers.fdId in (:orgIds))";
        SysAuthConstant.AreaIsolation isolationType = SysAuthAreaUtils
                .getAreaIsolation("category");
        Query query = SysAuthAreaHelper.queryWithArea(baseService, hql,
                modelName, tableName, isolationType);
        query.setParameterList("orgIds",
                UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
        parentCategoty = findAllParentCategotyIds(query.list());
        return parentCategoty;
    }

    /**
     * Hierarchy ids are 'x'-separated paths; the first empty element and the last element, the
     * category itself, are skipped. For example, "x1x2x3x" gives "1" and "2". Blank hierarchies
     * are ignored and duplicates are added once.
     */
    private List findAllParentCategotyIds(List hierarchyIds) {
        List<String> results = new ArrayList<String>();
        for (Object hierarchyId : hierarchyIds) {
            if (StringUtil.isNull((String) hierarchyId)) {
                continue;
            }
            String[] ids = ((String) hierarchyId).split("x");
            for (int i = 1; i < ids.length - 1; i++) {
                if (!results.contains(ids[i])) {
                    results.add(ids[i]);
                }
            }
        }
        return results;
    }

    /**
     * Uses the first element returned by `HQLUtil.formatPropertyWithJoin` as the property path
     * written into the where clause.
     */
    private String getModelProperty(IBaseService baseService, String property) {
        return HQLUtil
                .formatPropertyWithJoin(baseService.getModelName(), property)[0];
    }

    /**
     * 查询评审模板时只取可用的模板
     */
    private String specialConditionModelDetail(HQLInfo hql,
                                               String categoryProperty) {
        // Compares the query's model name, not the category property passed in, so only the review
        // template model gets the availability condition.
        String condition = "";
        if (hql.getModelName().equalsIgnoreCase(
                "com.selnotix.kmss.km.review.model.KmReviewTemplate")) {
            condition += " and " + hql.getModelTable() + ".fdIsAvailable"
                    + "=true";
        }
        return condition;
    }
    
    /**
     * 显示关联文档
     */
    public ActionForward showDoc(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The service validates the request and returns the target URL. On success the response is
        // a redirect, and a null forward tells the framework not to render a view.
        KmssMessages messages = new KmssMessages();
        TimeCounter.logCurrentTime("Action-showDoc", true, getClass());
        String forwardUrl = null;
        try {
            forwardUrl = getSysRelationDocService()
                    .redirectAfterValidateUrl(request);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-showDoc", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        } else {
            response.sendRedirect(forwardUrl);
            return null;
        }
    }

    /**
     * 获取关联文档日志列表
     */
    public ActionForward docLogList(ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Unlike the document lists, the page size defaults to the system setting and can be
        // overridden by `rowsize`. With no valid order the newest ids come first.
        KmssMessages messages = new KmssMessages();
        TimeCounter.logCurrentTime("Action-docLogList", true, getClass());
        try {
            String s_pageno = request.getParameter("pageno");
            String s_rowsize = request.getParameter("rowsize");
            String orderby = checkOrderBy(request.getParameter("orderby"));
            String ordertype = request.getParameter("ordertype");
            // 传过来的排序类型是down或up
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
            if (isReserve && orderby != null) {
                orderby = orderby + " desc";
            }
            HQLInfo hqlInfo = new HQLInfo();
            if (StringUtil.isNull(orderby)) {
                hqlInfo.setOrderBy("fdId desc");
            } else {
                hqlInfo.setOrderBy(orderby);
            }
            hqlInfo.setPageNo(pageno);
            hqlInfo.setRowSize(rowsize);
            hqlInfo.setModelName(
                    "com.selnotix.kmss.sys.relation.model.SysRelationDocLog");
            Page queryPage = getSysRelationDocService().findPage(hqlInfo);
            // The view receives both the raw page and per-row display maps.
            setLogDetailInfo(queryPage.getList(), request);
            request.setAttribute("queryPage", queryPage);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-docLogList", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("logList", mapping, form, request, response);
    }

    /**
     * Builds one map per log row with subjects, resolved view URLs for both documents, names of
     * the creator and opener, and a formatted date. When operation logging is enabled for this
     * action, each listed log is also recorded as viewed.
     */
    private void setLogDetailInfo(List<?> queryList,
                                  HttpServletRequest request) {
        List<Map<String, String>> detailInfo = new ArrayList<Map<String, String>>();
        Boolean allow = UserOperHelper.allowLogOper("docLogList",
                SysRelationDocLog.class.getName());
        for (Object model : queryList) {
            Map<String, String> infoArray = new ArrayMap();
            SysRelationDocLog locLog = (SysRelationDocLog) model;
            infoArray.put("fdId", locLog.getFdId());
            infoArray.put("mainSubject", locLog.getFdMainSubject());
            infoArray.put("mainUrl", this.getActionUrl(
                    locLog.getFdMainModelName(), locLog.getFdMainId()));
            infoArray.put("relationSubject", locLog.getFdRelationSubject());
            infoArray.put("actionUrl", this.getActionUrl(
                    locLog.getFdRelationDocModelName(),
                    locLog.getFdRelationDocId()));
            infoArray.put("docCreator", locLog.getDocCreator().getFdName());
            infoArray.put("authOpener", locLog.getFdAuthOpener().getFdName());
            infoArray.put("docCreateTime",
                    DateUtil.convertDateToString(locLog.getDocCreateTime(),
                            ResourceUtil.getString("date.format.date")));
            if (allow) {
                UserOperContentHelper.putFind(locLog.getFdId(),
                        locLog.getFdMainSubject(),
                        SysRelationDocLog.class.getName());
            }
            detailInfo.add(infoArray);
        }
        request.setAttribute("detailInfo", detailInfo);
    }

    /**
     * 获取模块模型的action url
     * 
     * @param modelName
     *            模型名
     * @param fdId
     *            模型主键
     * @return
     */
    private String getActionUrl(String modelName, String fdId) {
        // Fills the `${fdId}` placeholder of the model's dictionary URL. For example,
        // "/x.do?method=view&fdId=${fdId}" with id "abc" ends in "fdId=abc". It returns null when
        // the dictionary has no URL.
        String url = null;
        SysDataDict dataDict = SysDataDict.getInstance();
        SysDictModel modelDict = dataDict.getModel(modelName);
        String modelUrl = modelDict.getUrl();
        if (StringUtil.isNotNull(modelUrl)) {
            url = modelUrl.replace("${fdId}", fdId);
        }
        return url;
    }

    /**
     * Deletes the selected log records one by one through the service; only POST requests are
     * accepted.
     */
    public ActionForward deleteDocLog(ActionMapping mapping, ActionForm form,
                                      HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-deleteDocLog", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            if (!request.getMethod().equals("POST")) {
                throw new UnexpectedRequestException();
            }
            // `List_Selected` carries the checked row ids. With none selected an error message is
            // raised and nothing is deleted.
            String[] ids = request.getParameterValues("List_Selected");
            if (ids == null) {
                logger.error("删除记录的ID未能为空！");
                throw new KmssException(new KmssMessage(
                        "sys-relation:sysRelationDocLog.deleteIdCantBeNull"));
            }
            for (String id : ids) {
                getSysRelationDocService().deleteDocLog(id);
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        // The return page is saved once with messages, and again with the back button when an
        // error occurred. On success the result page is told not to close itself.
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
                .save(request);
        TimeCounter.logCurrentTime("Action-deleteDocLog", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        } else {
            request.setAttribute("SUCCESS_PAGE_AUTO_CLOSE", "false");
            return getActionForward("success", mapping, form, request,
                    response);
        }

    }
}
