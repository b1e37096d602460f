/*
 * Manages help-manual documents, each of which owns a list of catalog entries whose text is kept
 * as attachments through SysHelpConvertUtil. The overridden add and update turn each entry's
 * docContent into a text attachment before delegating to the parent service. Publishing sets
 * status "30" and renders every entry into one HTML attachment on the main document, and update
 * rebuilds that attachment whenever the status is still "30". findHTMLById fills request
 * attributes and a JSON tree for a viewer page, marking the entry bound to a given config id.
 * delete first unbinds any config attached to an entry.
 */
package com.selnotix.kmss.sys.help.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.design.SysCfgModuleInfo;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.help.forms.SysHelpMainForm;
import com.selnotix.kmss.sys.help.model.CatelogCommonModel;
import com.selnotix.kmss.sys.help.model.SysHelpCatelog;
import com.selnotix.kmss.sys.help.model.SysHelpConfig;
import com.selnotix.kmss.sys.help.model.SysHelpMain;
import com.selnotix.kmss.sys.help.service.ISysHelpCatelogService;
import com.selnotix.kmss.sys.help.service.ISysHelpConfigService;
import com.selnotix.kmss.sys.help.service.ISysHelpMainService;
import com.selnotix.kmss.sys.help.util.SysHelpConvertUtil;
import com.selnotix.kmss.sys.help.util.SysHelpParseUtil;
import com.selnotix.kmss.sys.help.util.SysHelpUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Most persistence goes through the inherited service; add, update and delete are overridden so
 * that attachments and config links are handled before the parent saves or removes the document.
 */
public class SysHelpMainServiceImp extends ExtendDataServiceImp
        implements ISysHelpMainService {

    /**
     * Used only by buildIndexData to load sibling catalog entries; set through
     * setSysHelpCatelogService.
     */
    public ISysHelpCatelogService sysHelpCatelogService;

    /**
     * Used only by delete to save configs after they are detached from removed entries.
     */
    public ISysHelpConfigService sysHelpConfigService;

    /**
     * 发布
     *
     */
    @Override
    public void updateToPublish(String fdId) throws Exception {
        // The entity is changed in place; the status value "30" set here is the same one update()
        // checks before regenerating the HTML.
        SysHelpMain sysHelpMain = (SysHelpMain) this.findByPrimaryKey(fdId);
        sysHelpMain.setDocStatus("30");
        // createHTMLAtt sorts the entry list by fdOrder and renders every entry, so the stored
        // HTML follows that order.
        sysHelpMain.setFdAttId(createHTMLAtt(sysHelpMain));
        sysHelpMain.setDocPublishTime(new Date());
    }

    /**
     * 下拉框获取列表
     *
     */
    @Override
    public List<JSONObject> getSelectModule() throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        List<SysCfgModuleInfo> moduleInfoList = SysConfigs.getInstance().getModuleInfoList();
        // One entry is produced per configured module with a URL prefix. A single trailing slash
        // is stripped from the path, so "/a/b/" becomes "/a/b". When the message key has no
        // resource text, the raw key is used as the name.
        for (SysCfgModuleInfo sysCfgModuleInfo : moduleInfoList) {
            String path = sysCfgModuleInfo.getUrlPrefix();
            String messageKey = sysCfgModuleInfo.getMessageKey();
            String resource = ResourceUtil.getString(sysCfgModuleInfo.getMessageKey());
            if (StringUtil.isNull(path)) {
                continue;
            }
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if (StringUtil.isNull(resource)) {
                resource = messageKey;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fdModuleName", resource);
            jsonObject.put("fdModulePath", path);
            list.add(jsonObject);
        }
        return list;
    }

    /**
     * 下拉框获取全部模块
     *
     */
    @Override
    public JSONArray getAllModule() throws Exception {
        JSONArray jsonArray = new JSONArray();
        HQLInfo hqlInfo = new HQLInfo();
        // An empty HQLInfo loads every help document, which is then reduced to one option per
        // distinct module path.
        List<SysHelpMain> mainList = this.findList(hqlInfo);
        List<String> list = new ArrayList<String>();
        for (SysHelpMain sysHelpMain : mainList) {
            // Deduplication is by path only: the first document found for a path supplies its
            // name, and later documents with the same path are skipped even if their names differ.
            // Documents missing either a name or a path are left out.
            if (StringUtil.isNotNull(sysHelpMain.getFdModuleName())
                    && StringUtil.isNotNull(sysHelpMain.getFdModulePath())
                    && !list.contains(sysHelpMain.getFdModulePath())) {
                JSONObject jsonObject = new JSONObject();
                list.add(sysHelpMain.getFdModulePath());
                jsonObject.put("text", sysHelpMain.getFdModuleName());
                jsonObject.put("value", sysHelpMain.getFdModulePath());
                jsonArray.add(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * 根据id获取数据并构造页面模板所需内容
     *
     */
    @Override
    public JSONObject findHTMLById(HttpServletRequest request, String fdId, String configId)
            throws Exception {
        JSONObject jsonObject = new JSONObject();
        SysHelpMain sysHelpMain = (SysHelpMain) this.findByPrimaryKey(fdId);
        request.setAttribute("docSubject", sysHelpMain.getDocSubject());
        // The flag is never set to anything else; any failure in the build steps below surfaces as
        // an exception.
        jsonObject.put("message", "success");
        // 树形菜单
        this.buildTreeData(sysHelpMain, configId, jsonObject, request);
        // html内容
        this.buildHTMLData(sysHelpMain, request);
        // 主题内容索引
        this.buildIndexData(sysHelpMain, configId, request);
        return jsonObject;
    }

    // 构建树形结构数据
    private void buildTreeData(SysHelpMain sysHelpMain, String configId, JSONObject jsonObject,
            HttpServletRequest request) throws Exception {
        // The root node is the document itself, shown opened and without an icon; entries without
        // a parent become its direct children.
        JSONObject tree = new JSONObject();
        tree.put("text", sysHelpMain.getDocSubject());
        JSONObject treeState = new JSONObject();
        treeState.put("opened", true);
        tree.put("state", treeState);
        tree.put("icon", false);
        List<SysHelpCatelog> catelogList = sysHelpMain.getSysHelpCatelogList();
        // 排序
        Collections.sort(catelogList, new Comparator<SysHelpCatelog>() {
            @Override
            public int compare(SysHelpCatelog m1, SysHelpCatelog m2) {
                if (m1.getFdOrder() < m2.getFdOrder()) {
                    return -1;
                }
                if (m1.getFdOrder() > m2.getFdOrder()) {
                    return 1;
                }
                return 0;
            }
        });
        JSONArray children = new JSONArray();
        for (SysHelpCatelog sysHelpCatelog : catelogList) {
            JSONObject child = new JSONObject();
            child.put("fdId", sysHelpCatelog.getFdId());
            child.put("text", sysHelpCatelog.getDocSubject());
            child.put("data", sysHelpCatelog.getFdId());
            child.put("icon", false);
            // Only the entry bound to configId is marked as selected, and its ancestors are
            // expanded by addChild.
            Boolean isTarget = false;
            // configId must not be null once any entry has a config. If several entries match, the
            // last one in fdOrder sets targetId.
            if (sysHelpCatelog.getSysHelpConfig() != null
                    && configId.equals(sysHelpCatelog.getSysHelpConfig().getFdId())) {
                request.setAttribute("targetId", sysHelpCatelog.getFdId());
                JSONObject state = new JSONObject();
                state.put("selected", true);
                child.put("state", state);
                isTarget = true;
            }
            if (StringUtil.isNotNull(sysHelpCatelog.getFdParentDir())) {
                // 递归添加到子集对于的列表
                this.addChild(children, sysHelpCatelog.getFdParentDir(), child, isTarget);
            } else {
                children.add(child);
            }
        }
        tree.put("children", children);
        jsonObject.put("tree", tree);
    }

    // 递归添加到子集对于的列表
    private boolean addChild(JSONArray children, String fdId, JSONObject child, boolean isTarget) {
        for (int i = 0; i < children.size(); i++) {
            JSONObject childrenObject = children.getJSONObject(i);
            String childrenId = childrenObject.getString("fdId");
            if (fdId.equals(childrenId)) {
                // 找到了
                JSONArray childArray;
                // Reuses the existing children array, or starts a new one for a node that had no
                // children yet.
                if (childrenObject.containsKey("children")) {
                    childArray = childrenObject.getJSONArray("children");
                } else {
                    childArray = new JSONArray();
                }
                childArray.add(child);
                // Writing the array back is what attaches a newly created array to the node.
                childrenObject.put("children", childArray);
                if (isTarget) {
                    // Opens the direct parent so the selected child is visible; any earlier state
                    // object on that node is replaced.
                    JSONObject state = new JSONObject();
                    state.put("opened", true);
                    childrenObject.put("state", state);
                }
                
                return true;
            }
            if (childrenObject.containsKey("children")) {
                JSONArray childrenArray = childrenObject.getJSONArray("children");
                // When the child is not the target, a successful placement does not return early,
                // and the loop goes on through the remaining siblings.
                boolean result = this.addChild(childrenArray, fdId, child, isTarget);
                if (result && isTarget) {
                    JSONObject state = new JSONObject();
                    state.put("opened", true);
                    childrenObject.put("state", state);
                    return true;
                }
            }
        }
        return false;
    }

    // 构建html内容
    private void buildHTMLData(SysHelpMain sysHelpMain, HttpServletRequest request) {
        // Without an attachment no docContent attribute is set, and the page receives no body
        // text.
        if (StringUtil.isNotNull(sysHelpMain.getFdAttId())) {
            SysHelpConvertUtil sysHelpConvertUtil = new SysHelpConvertUtil();
            String docContent = sysHelpConvertUtil.attToString(sysHelpMain.getFdAttId());
            request.setAttribute("docContent", docContent);
        }
    }

    // 构建主题内容索引
    private void buildIndexData(SysHelpMain sysHelpMain, String configId, HttpServletRequest request)
            throws Exception {
        List<SysHelpCatelog> catelogList = sysHelpMain.getSysHelpCatelogList();
        // The blank placeholder has no parent dir, so when no entry matches configId the else
        // branch below lists top-level entries.
        SysHelpCatelog parentCatelog = new SysHelpCatelog();
        for (SysHelpCatelog sysHelpCatelog : catelogList) {
            if (sysHelpCatelog.getSysHelpConfig() != null
                    && configId.equals(sysHelpCatelog.getSysHelpConfig().getFdId())) {
                // 当前选中的目录
                parentCatelog = sysHelpCatelog;
            }
        }

        HQLInfo hqlInfo = new HQLInfo();
        // The filter uses the catalog entity's link to its main document, so only entries of this
        // document are returned.
        String whereBlock = " sysHelpMain.fdId =:mainId";
        hqlInfo.setParameter("mainId", sysHelpMain.getFdId());
        if (StringUtil.isNotNull(parentCatelog.getFdParentDir())) {
            // 有父级目录，取同一父级目录下的目录
            hqlInfo.setWhereBlock(whereBlock + " and fdParentDir =:fdParentDir ");
            hqlInfo.setParameter("fdParentDir", parentCatelog.getFdParentDir());
        } else {
            // 取一级目录
            hqlInfo.setWhereBlock(whereBlock + " and fdLevel =:fdLevel ");
            // The level is bound as the string "1", not a number.
            hqlInfo.setParameter("fdLevel", "1");
        }
        List<SysHelpCatelog> resultList = sysHelpCatelogService.findList(hqlInfo);
        // If nothing matches, indexData is left unset rather than set to an empty array.
        if (!resultList.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (SysHelpCatelog sysHelpCatelog : resultList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fdId", sysHelpCatelog.getFdId());
                jsonObject.put("docSubject", sysHelpCatelog.getDocSubject());
                jsonArray.add(jsonObject);
            }
            request.setAttribute("indexData", jsonArray);
        }
    }

    /**
     * 用户手册解析Word
     *
     */
    @Override
    public void addAnalyze(SysHelpMainForm sysHelpMainForm, HttpServletRequest request)
            throws Exception {
        SysHelpParseUtil sysHelpParseUtil = new SysHelpParseUtil();
        // Passing null as the model makes convertFormToModel build a new SysHelpMain from the
        // form.
        SysHelpMain sysHelpMain = (SysHelpMain) this.convertFormToModel(sysHelpMainForm, null,
                new RequestContext(request));
        // The parser returns generic catalog models; each one is converted into a SysHelpCatelog
        // and linked back to the new main document.
        List<CatelogCommonModel> catelogList =
                sysHelpParseUtil.parseWord(sysHelpMain, request, SysHelpCatelog.class.getName(),
                        "sysHelpImport");
        List<SysHelpCatelog> sysHelpCatelogList = new ArrayList<SysHelpCatelog>();
        if (catelogList != null && !catelogList.isEmpty()) {
            // 构建模块对象
            for (CatelogCommonModel cate : catelogList) {
                SysHelpCatelog catelog = new SysHelpCatelog();
                catelog.convert(cate);
                catelog.setSysHelpMain(sysHelpMain);
                sysHelpCatelogList.add(catelog);
            }
            // The entry list is replaced only when parsing produced entries; otherwise the list
            // from the form conversion is left as it is.
            sysHelpMain.setSysHelpCatelogList(sysHelpCatelogList);
        }
        sysHelpMain.setDocCreateTime(new Date());
        // Calls the overridden add below, which turns each entry's docContent into a text
        // attachment and stamps creation times.
        this.add(sysHelpMain);
    }

    /** 构建最终模板 */
    // 生成附件并关联
    private String createHTMLAtt(SysHelpMain sysHelpMain) throws Exception {
        // The attachment is keyed by the main document's id and model class name and is named
        // after the subject with an ".html" suffix.
        SysHelpConvertUtil sysHelpConvertUtil = new SysHelpConvertUtil();
        return sysHelpConvertUtil.stringToAtt(sysHelpMain.getFdId(),
                ModelUtil.getModelClassName(sysHelpMain),
                this.buildContent(sysHelpMain), sysHelpMain.getDocSubject() + ".html");
    }

    // 拼接完整的html内容
    private String buildContent(SysHelpMain sysHelpMain) {
        // 大标题
        String docTitle = "<div class='sys_help_html_doc_title'>${docTitle}</div>";
        // 子标题
        String titleDom =
                "<p class='sys_help_html_title'>${index}&nbsp;&nbsp;${docSubject}</p>";
        // 内容
        String docContentDom =
                "<div class='sys_help_htmp_content'>${docContent}</div>";
        // 页面容器
        String result =
                "<div class='sys_help_html'>";
        // Sorted in place with the same fdOrder comparator as the tree, and for the same reason:
        // numbering needs each parent to come before its children.
        List<SysHelpCatelog> catelogList = sysHelpMain.getSysHelpCatelogList();
        // 排序
        Collections.sort(catelogList, new Comparator<SysHelpCatelog>() {
            @Override
            public int compare(SysHelpCatelog m1, SysHelpCatelog m2) {
                if (m1.getFdOrder() < m2.getFdOrder()) {
                    return -1;
                }
                if (m1.getFdOrder() > m2.getFdOrder()) {
                    return 1;
                }
                return 0;
            }
        });
        // 添加标题内容
        result += docTitle.replace("${docTitle}", escapeHtml(sysHelpMain.getDocSubject()));
        SysHelpConvertUtil sysHelpConvertUtil = new SysHelpConvertUtil();
        int index = 1;
        // Maps an entry id to [number of children numbered so far, its own number]. Example:
        // top-level A gets "1" and B gets "2"; the first child of A gets "1.1", the next "1.2",
        // and a child of "1.2" gets "1.2.1".
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        for (SysHelpCatelog sysHelpCatelog : catelogList) {
            // 构建序号
            String num = "";
            if (StringUtil.isNotNull(sysHelpCatelog.getFdParentDir())) {
                // 有父级目录
                List<String> list = map.get(sysHelpCatelog.getFdParentDir());
                int childrenNum = Integer.parseInt(list.get(0));
                String parentName = list.get(1);
                // The list object already held in the map is rebuilt with the child counter
                // incremented and the parent's number kept.
                list.clear();
                list.add(String.valueOf((childrenNum + 1)));
                list.add(parentName);
                map.put(sysHelpCatelog.getFdParentDir(), list);
                List<String> selfList = new ArrayList<String>();
                selfList.add(String.valueOf(0));
                selfList.add(parentName + "." + (childrenNum + 1));
                // The new entry starts with zero children and its dotted number, so its own
                // children can extend it.
                map.put(sysHelpCatelog.getFdId(), selfList);
                num = parentName + "." + (childrenNum + 1);
            } else {
                // 无父级目录
                List<String> list = new ArrayList<String>();
                list.add(String.valueOf(0));
                list.add(String.valueOf(index));
                map.put(sysHelpCatelog.getFdId(), list);
                num = String.valueOf(index);
                // index counts only top-level entries; nested numbers come from the map.
                index++;
            }
            // The wrapper class carries the entry's level and the id carries its fdId, so each
            // section can be styled and addressed separately.
            result += "<div class='sys_help_level" + sysHelpCatelog.getFdLevel()
                    + "' id='sys_help_catelog_" + sysHelpCatelog.getFdId() + "'>";
            // Only entries with a stored attachment get a content box; the others are rendered as
            // a bare numbered title.
            if (StringUtil.isNotNull(sysHelpCatelog.getFdAttId())) {
                // 有子标题名称，序号，内容
                String title = titleDom.replace("${index}", num).replace("${docSubject}",
                        escapeHtml(sysHelpCatelog.getDocSubject()));
                result += title;
                result += "<div class='sys_help_htmp_content_box'>";
                result += docContentDom.replace("${docContent}",
                        sysHelpConvertUtil.attToString(sysHelpCatelog.getFdAttId()));
                result += "</div>";
            } else {
                // 没有内容
                result += titleDom.replace("${index}", num).replace("${docSubject}",
                        escapeHtml(sysHelpCatelog.getDocSubject()));
            }
            result += "</div>";
        }
        // Closes the outer container opened when result was initialised.
        result += "</div>";
        
        return result;
    }

    // 转义纯文本中的html特殊字符
    private static String escapeHtml(String text) {
        // Null passes through as null. Only these five characters are replaced, for example a<b
        // becomes a&lt;b.
        if (text == null) {
            return null;
        }
        // The capacity is only a starting size; the builder grows when entities make the output
        // longer than the input.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 更新多个类型数据
     */
    @Override
    public void update(IBaseModel modelObj) throws Exception {
        SysHelpMain sysHelpMain = (SysHelpMain) modelObj;
        Date date = new Date();
        // 处理知识层级
        List<SysHelpCatelog> catelogList = sysHelpMain.getSysHelpCatelogList();
        SysHelpConvertUtil sysHelpConvertUtil = new SysHelpConvertUtil();
        for (SysHelpCatelog sysHelpCatelog : catelogList) {
            sysHelpCatelog.setMethod("update");
            // A new text attachment is written only for entries that carry docContent; entries
            // without it keep their existing fdAttId.
            if (StringUtil.isNotNull(sysHelpCatelog.getDocContent())) {
                String fdAttId = sysHelpConvertUtil.stringToAtt(sysHelpCatelog.getFdId(),
                        ModelUtil.getModelClassName(sysHelpCatelog), sysHelpCatelog.getDocContent(),
                        sysHelpCatelog.getDocSubject() + ".txt");
                sysHelpCatelog.setFdAttId(fdAttId);
            }
            // Unlike add, existing creation times are kept and only missing ones are filled with
            // the shared timestamp.
            if (sysHelpCatelog.getDocCreateTime() == null) {
                sysHelpCatelog.setDocCreateTime(date);
            }
        }
        // This runs after the loop so that buildContent reads back the attachments just written
        // and the published HTML shows the edited text.
        if ("30".equals(sysHelpMain.getDocStatus())) {
            // 刷新发布
            sysHelpMain.setFdAttId(createHTMLAtt(sysHelpMain));
            sysHelpMain.setDocPublishTime(date);
        }
        super.update(sysHelpMain);
    }

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        // Every config bound to an entry has its catalog id cleared, its status set to false and
        // is saved before the main document is removed.
        SysHelpMain sysHelpMain = (SysHelpMain) modelObj;
        List<SysHelpCatelog> catelogList = sysHelpMain.getSysHelpCatelogList();
        for (SysHelpCatelog sysHelpCatelog : catelogList) {
            if (sysHelpCatelog.getSysHelpConfig() != null) {
                // 更新全局配置状态
                SysHelpConfig sysHelpConfig = sysHelpCatelog.getSysHelpConfig();
                sysHelpConfig.setSysHelpCatelogId(null);
                sysHelpConfig.setFdStatus(Boolean.FALSE);
                sysHelpConfigService.update(sysHelpConfig);
            }
        }
        super.delete(sysHelpMain);
    }

    /**
     * 保存多个类型数据
     */
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // Every entry gets the same creation time, overwriting any value it already had.
        SysHelpMain sysHelpMain = (SysHelpMain) modelObj;
        List<SysHelpCatelog> catelogList = sysHelpMain.getSysHelpCatelogList();
        Date date = new Date();
        SysHelpConvertUtil sysHelpConvertUtil = new SysHelpConvertUtil();
        for (SysHelpCatelog sysHelpCatelog : catelogList) {
            sysHelpCatelog.setDocCreateTime(date);
            if (StringUtil.isNotNull(sysHelpCatelog.getDocContent())) {
                // Each attachment is keyed by the entry's own fdId and named after its subject
                // with a ".txt" suffix.
                String fdAttId = sysHelpConvertUtil.stringToAtt(sysHelpCatelog.getFdId(),
                        ModelUtil.getModelClassName(sysHelpCatelog), sysHelpCatelog.getDocContent(),
                        sysHelpCatelog.getDocSubject() + ".txt");
                sysHelpCatelog.setFdAttId(fdAttId);
            }
        }

        return super.add(sysHelpMain);
    }

    /**
     * A new document starts with the current time and the current user as creator, and then takes
     * values from the request through SysHelpUtil.
     */
    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
        SysHelpMain sysHelpMain = new SysHelpMain();
        sysHelpMain.setDocCreateTime(new Date());
        sysHelpMain.setDocCreator(UserUtil.getUser());
        SysHelpUtil.initModelFromRequest(sysHelpMain, requestContext);
        return sysHelpMain;
    }

    @Override
    public List<SysHelpMain> findBySysHelpMainCatelog(SysHelpCatelog sysHelpMainCatelog)
            throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // The filter follows the main document's sysHelpMainCatelog link and matches on the given
        // entry's fdId.
        hqlInfo.setWhereBlock("sysHelpMain.sysHelpMainCatelog.fdId=:fdId");
        hqlInfo.setParameter("fdId", sysHelpMainCatelog.getFdId());
        return findList(hqlInfo);
    }

    /**
     * Setter used to inject the catalog service.
     */
    public void setSysHelpCatelogService(ISysHelpCatelogService sysHelpCatelogService) {
        this.sysHelpCatelogService = sysHelpCatelogService;
    }

    /**
     * Setter used to inject the config service that delete relies on.
     */
    public void setSysHelpConfigService(ISysHelpConfigService sysHelpConfigService) {
        this.sysHelpConfigService = sysHelpConfigService;
    }

}
