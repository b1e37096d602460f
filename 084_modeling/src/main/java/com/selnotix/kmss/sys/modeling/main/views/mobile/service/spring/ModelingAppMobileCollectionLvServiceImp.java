/*
 * Turns a stored collection list view into the JSON and URLs the mobile list page needs, with the
 * view's JSON config (fdConfig, holding fdMobileCfg and fdCommon) as the single source.
 * getMobileNavInfo loads the view and bundles it with its model, form dictionary and request ids
 * in a MobileListViewContext. It passes that to parseMobileCfg, which checks access through
 * isAuthEnabled and then builds one tab with a query URL, header, list fields, permitted buttons
 * and, for one collection type, group choices. collectionToBase copies the same config into a
 * ModelingAppListview so the inherited list-view code can run against a collection.
 * isDirectThrouth and getThrouthUrl decide whether a result of zero or one record should skip the
 * list and go straight to a create or view page.
 */
package com.selnotix.kmss.sys.modeling.main.views.mobile.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingAuthRoleService;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.constant.ModelingConstant;
import com.selnotix.kmss.sys.modeling.base.mobile.service.spring.ModelingAppMobileListViewServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.IBaseCheckDeteleService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDictDataUtil;
import com.selnotix.kmss.sys.modeling.base.util.ViewoperUtil;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.main.views.mobile.service.IModelingAppMobileCollectionLvService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers called here without being declared, such as findByPrimaryKey, getBaseDao,
 * fillPropertyInfos and updateText, are inherited from the list-view service base class.
 */
public class ModelingAppMobileCollectionLvServiceImp extends ModelingAppMobileListViewServiceImp implements IModelingAppMobileCollectionLvService, IXMLDataBean, IBaseCheckDeteleService {
    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Cached Spring bean, filled on first use by getSysModelingAuthRoleService rather than
     * injected.
     */
    private ISysModelingAuthRoleService sysAuthRoleService;

    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        return null;
    }

    @Override
    public JSONArray checkDelete(String[] arrfids) throws Exception {
        return null;
    }

    @Override
    public JSONObject checkDelete(IBaseModel baseModel) throws Exception {
        return null;
    }

    @Override
    public void deleteByApplication(String fdAppId) throws Exception {
    }

    @Override
    public void deleteByAppModel(ModelingAppModel appModel) throws Exception {
    }

    @Override
    public boolean isAuthEnabled(String listViewId) throws Exception {
        // A blank id is an error here, not a plain false; parseMobileCfg catches it and logs it.
        if (StringUtil.isNull(listViewId)) {
            throw new IllegalArgumentException("listviewId or viewId is null");
        }
        ModelingAppCollectionView modelingAppCollectionView = (ModelingAppCollectionView) findByPrimaryKey(listViewId, ModelingAppCollectionView.class, true);
        // An unknown view id denies access instead of failing.
        if (modelingAppCollectionView == null) {
            return false;
        }
        // 如果是管理员 直接返回true
        if (UserUtil.checkRole("SYSROLE_ADMIN")) {
            return true;
        }

        // 如果是应用管理员 或者 业务模块管理员 直接返回true
        if (SysModelingAuthUtils.isBusinessAdmin(modelingAppCollectionView.getFdModel().getFdApplication())) {
            return true;
        }

        // 判断当前用户对应用是否有访问权限
        String url = "/sys/modeling/main/mobile/modelingAppMainMobile.do?method=index&fdId=" + modelingAppCollectionView.getFdModel().getFdApplication().getFdId();
        // Beyond the two admin shortcuts, the user must pass a GET permission check on the
        // application's mobile index page before the view's own reader list is even consulted.
        if (!UserUtil.checkAuthentication(url, "GET")) {
            return false;
        }

        // 用户的组织架构是否有访问列表的权限
        List<SysOrgElement> readers = modelingAppCollectionView.getMobileAuthReaders();
        // Readers are reduced to their ids so they can be compared with the user's authorized org
        // ids.
        List<String> readerIds = new ArrayList<String>();
        for (int i = 0; i < readers.size(); i++) {
            readerIds.add(readers.get(i).getFdId());
        }
        // 未进行人员授权 直接返回true
        if (readerIds.isEmpty()) {
            return true;
        }

        // Access is granted when the two id lists share at least one entry; for example, readers
        // [A, B] and user org ids [B, C] give true, while [A] and [C] give false.
        return ArrayUtil.isListIntersect(readerIds, UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
    }

    /**
     * 获取移动端导航数据
     *
     * @param listViewId    视图ID
     * @param tabId         页签ID
     * @param fdModelMainId 数据ID
     * @param viewTabId     分组ID
     * @param tab           页签名称，为空时使用视图名称
     * @return
     * @throws Exception
     */
    @Override
    public JSONObject getMobileNavInfo(String listViewId, String tabId, String fdModelMainId, String viewTabId, String tab) throws Exception {
        // The result always has the same shape, {"tabInfo": [...]}, except for an unknown view id,
        // which returns an empty object with no tabInfo key.
        JSONObject rs = new JSONObject();
        ModelingAppCollectionView mobileListView = (ModelingAppCollectionView) findByPrimaryKey(listViewId, ModelingAppCollectionView.class, false);
        if (mobileListView == null) {
            return rs;
        }
        MobileListViewContext context = new MobileListViewContext();
        context.setFdMobileListView(mobileListView);
        context.setFdModel(mobileListView.getFdModel());
        // The form dictionary is loaded by the view's model id with the "template" type and kept
        // in the context so transHeader can enrich the filter conditions with property details.
        SysFormDictTreeVarService xformDictService = (SysFormDictTreeVarService) SpringBeanUtil.getBean("sysFormDictVarTree");
        SysDictExtendModel dictModel = xformDictService.loadDictByTemplateId(mobileListView.getFdModel().getFdId(), "template");
        context.setFdModelDictModel(dictModel);
        context.setTabId(tabId);
        context.setFdModelMainId(fdModelMainId);
        context.setViewTabId(viewTabId);

        // parseMobileCfg yields at most one tab, so tabInfo is either empty (no access, mismatched
        // tabId or an error) or holds this view.
        JSONArray tabInfo = parseMobileCfg(context, tab);
        rs.put("tabInfo", tabInfo);

        return rs;
    }

    @Override
    public ModelingAppListviewBase collectionToBase(ModelingAppCollectionView collectionView) throws Exception {
        IModelingAppViewService viewService = (IModelingAppViewService) SpringBeanUtil.getBean("modelingAppViewService");
        ModelingAppListviewBase modelingAppListviewBase = new ModelingAppListview();
        // fdMobileCfg, fdCommon, fdCommon.fdWhereBlock and the arrays fdCondition, fdOrder and
        // fdDisplay must all be present, since json-lib's get methods throw when a key is absent;
        // only fdStatistics falls back to "[]".
        JSONObject fdConfig = JSONObject.fromObject(collectionView.getFdConfig());
        JSONObject fdMobileCfg = fdConfig.getJSONObject("fdMobileCfg");
        JSONObject fdCommon = fdConfig.getJSONObject("fdCommon");
        String fdStatistics = fdMobileCfg.optString("fdStatistics", "[]");
        String fdCondition = fdMobileCfg.getJSONArray("fdCondition").toString();
        String fdOrderBy = fdMobileCfg.getJSONArray("fdOrder").toString();
        String fdDisplay = fdMobileCfg.getJSONArray("fdDisplay").toString();
        String whereBlockSettingType = fdConfig.getJSONObject("fdCommon").getJSONObject("fdWhereBlock").getString("whereBlockSettingType");
        // These defaults hold when the chosen where-block array is empty or none of its entries
        // has whereType "0" or "1".
        String fdWhereBlock = "[]";
        String fdWhereType = "0";
        String fdInWhereType = "0";
        // A whereBlockSettingType of "0" means the shared commonCfg conditions apply; any other
        // value selects the mobile-only mobileCfg conditions.
        if ("0".equals(whereBlockSettingType)) {
            JSONArray fdWhereBlockArr = fdCommon.getJSONObject("fdWhereBlock").getJSONArray("commonCfg");
            fdWhereBlock = fdWhereBlockArr.toString();
            if (!fdWhereBlockArr.isEmpty()) {
                // Each entry's whereType picks which field receives its whereBlockType, and later
                // entries overwrite earlier ones; for example,
                // [{whereType:"0",whereBlockType:"1"},{whereType:"1",whereBlockType:"2"}] gives
                // fdWhereType "1" and fdInWhereType "2".
                for (Object obj : fdWhereBlockArr) {
                    JSONObject json = (JSONObject) obj;
                    String whereType = json.getString("whereType");
                    if ("0".equals(whereType)) {
                        fdWhereType = json.getString("whereBlockType");
                    } else if ("1".equals(whereType)) {
                        fdInWhereType = json.getString("whereBlockType");
                    }
                }
            }
        } else {
            // Same mapping as above, applied to the mobile-specific where-block entries.
            JSONArray fdWhereBlockArr = fdCommon.getJSONObject("fdWhereBlock").getJSONArray("mobileCfg");
            fdWhereBlock = fdWhereBlockArr.toString();
            if (!fdWhereBlockArr.isEmpty()) {
                for (Object obj : fdWhereBlockArr) {
                    JSONObject json = (JSONObject) obj;
                    String whereType = json.getString("whereType");
                    if ("0".equals(whereType)) {
                        fdWhereType = json.getString("whereBlockType");
                    } else if ("1".equals(whereType)) {
                        fdInWhereType = json.getString("whereBlockType");
                    }
                }
            }
        }
        // Group settings are copied only for the third collection type; the custom group config
        // travels along only when the group type is the second board group type.
        if (ModelingConstant.LIST_COLLECTION_TYPE[2].equals(collectionView.getFdType())) {
            JSONObject fdGroup = fdMobileCfg.optJSONObject("fdGroup");
            String fdGroupType = fdGroup.optString("groupType");
            if (ModelingConstant.BOARD_GROUP_TYPE[1].equals(fdGroupType)) {
                String customCfg = fdGroup.getString("customCfg");
                modelingAppListviewBase.setFdGroupCustomCfg(customCfg);
            }
            modelingAppListviewBase.setFdGroupType(fdGroupType);
        }
        modelingAppListviewBase.setFdName(collectionView.getFdName());
        modelingAppListviewBase.setFdModel(collectionView.getFdModel());
        modelingAppListviewBase.setFdId(collectionView.getFdId());
        // getString yields null for a missing key, so an absent flag reads as false rather than
        // throwing.
        modelingAppListviewBase.setFdAuthEnabled("1".equals(getString(fdCommon,"fdAuthEnabled")));
        modelingAppListviewBase.setFdStatistics(fdStatistics);
        modelingAppListviewBase.setFdCondition(fdCondition);
        modelingAppListviewBase.setFdModelName(collectionView.getFdModel().getFdMainModelName());
        modelingAppListviewBase.setFdDisplay(fdDisplay);
        modelingAppListviewBase.setFdOrderBy(fdOrderBy);
        // The mobile parent id points back at the collection itself, so code working on the
        // converted list view can still find its source collection.
        modelingAppListviewBase.setFdMobileParentId(collectionView.getFdId());
        modelingAppListviewBase.setFdWhereType(fdWhereType);
        modelingAppListviewBase.setFdInWhereType(fdInWhereType);
        modelingAppListviewBase.setFdWhereBlock(fdWhereBlock);
        modelingAppListviewBase.setFdViewFlag("1".equals(getString(fdMobileCfg,"fdViewFlag")));
        modelingAppListviewBase.setFdType(collectionView.getFdType());
        // The linked detail view is optional; without fdViewId, setFdView is never called.
        String fdViewId = getString(fdMobileCfg,"fdViewId");
        if (StringUtil.isNotNull(fdViewId)){
            modelingAppListviewBase.setFdView((ModelingAppView) viewService.findByPrimaryKey(fdViewId));
        }
        // The model check comes after all copying, so the caller gets NoRecordException for a
        // collection without a model.
        if (modelingAppListviewBase.getFdModel() == null) {
            throw new NoRecordException();
        }
        return modelingAppListviewBase;
    }

    @Override
    public Boolean isDirectThrouth(String listViewId) throws Exception {
        // The view is reloaded on every call, including the call made from getThrouthUrl.
        ModelingAppCollectionView mobileListView = (ModelingAppCollectionView) findByPrimaryKey(listViewId, ModelingAppCollectionView.class, false);
        JSONObject fdConfig = JSONObject.fromObject(mobileListView.getFdConfig());
        JSONObject fdMobileCfg = fdConfig.getJSONObject("fdMobileCfg");
        String fdDirectlyThrouth = "";
        Boolean flag = false;
        // getString throws when fdDirectlyThrouth is absent, and the catch turns that into "0" so
        // older configs read as switched off.
        try {
            fdDirectlyThrouth = fdMobileCfg.getString("fdDirectlyThrouth");
        } catch (Exception e) {
            fdDirectlyThrouth = "0";
        }
        // Only the exact string "1" enables direct navigation.
        if ("1".equals(fdDirectlyThrouth)) {
            flag = true;
        }
        return flag;
    }

    @Override
    public String getThrouthUrl(String listViewId, List<IBaseModel> list, HttpServletRequest request) throws Exception {
        // An empty string means no redirect: the switch is off, more than one record matched, or a
        // flow must be chosen first.
        String url = "";
        ModelingAppCollectionView mobileListView = (ModelingAppCollectionView) findByPrimaryKey(listViewId, ModelingAppCollectionView.class, false);
        ModelingAppModel fdModel = mobileListView.getFdModel();
        Boolean flow = fdModel.getFdEnableFlow();
        List<ModelingAppFlow> fdFlows = fdModel.getFdFlows();
        // Direct navigation applies only when the switch is on and the query produced zero or one
        // record.
        if (isDirectThrouth(listViewId) && list.size() <= 1) {
            if (list.isEmpty()) {
                if (flow) {
                    // With flows enabled, exactly one flow lets the page open the create form for
                    // it; with several flows, or none, the request is flagged with jumpFlowSelect
                    // and the URL stays empty.
                    if (fdFlows.size() == 1) {
                        // 跳转新建
                        url = "/sys/modeling/main/modelingAppModelMain.do?method=add&fdAppModelId=" + fdModel.getFdId() + "&fdAppFlowId=" + fdFlows.get(0).getFdId();

                    } else {
                        // 提示需要选择的流程
                        request.setAttribute("jumpFlowSelect", true);
                    }
                } else {
                    // 跳转新建
                    url = "/sys/modeling/main/modelingAppSimpleMain.do?method=add&fdAppModelId=" + fdModel.getFdId();

                }

            } else {
                // 直接查看
                IBaseModel iBaseModel = list.get(0);
                // A single record opens its mobile detail page; for example, record id "r1" and
                // list view "v1" give ...method=modelView&fdId=r1&listviewId=v1.
                StringBuffer hurl = new StringBuffer();
                hurl.append("/sys/modeling/main/mobile/modelingAppMainMobileView.do?method=modelView&fdId=");
                hurl.append(iBaseModel.getFdId());
                hurl.append("&listviewId=");
                hurl.append(listViewId);
                url = hurl.toString();
            }
        }
        return url;
    }

    private JSONArray parseMobileCfg(MobileListViewContext context, String tab) throws Exception {
        // tab页签
        JSONArray tabInfo = new JSONArray();

        // 单视图作为默认tab
        JSONObject fdCfg = JSONObject.fromObject(context.getFdMobileListView().getFdConfig());
        // Only the fdMobileCfg part of the config describes the mobile tab; fdCommon is not read
        // here.
        JSONObject viewCfg = fdCfg.getJSONObject("fdMobileCfg");
        try {
            // The tab is added only when access passes and the caller either asked for no
            // particular tab or asked for this view's own id; a tabId of any other value leaves
            // the array empty.
            if (isAuthEnabled(context.getFdMobileListView().getFdId()) && (StringUtil.isNull(context.getTabId()) || context.getFdMobileListView().getFdId().equals(context.getTabId()))) {
                tabInfo.add(transformViewInfo(viewCfg, context, tab));
            }
        } catch (Exception e) {
            // Any failure, from the access check or from building the tab, is logged with the view
            // id, and the array is returned empty instead of the error reaching the caller.
            logger.error("【业务建模】移动端列表页面，判断页签可使用者失败！listviewId:" + context.getFdMobileListView().getFdId(), e);
        }

        return tabInfo;
    }

    /**
     * 转换视图信息
     *
     * @param view  视图信息
     * @param context
     * @return
     * @throws Exception
     */
    private JSONObject transformViewInfo(JSONObject view, MobileListViewContext context, String tab) throws Exception {
        String listViewId = context.getFdMobileListView().getFdId();
        String appModelId = context.getFdModel().getFdId();
        String modelMainId = context.getFdModelMainId();
        String viewTabId = context.getViewTabId();

        JSONObject nav = new JSONObject();
        String type = context.getFdMobileListView().getFdType();
        // The form template's language entries are loaded once and shared by transHeader and
        // transList to localize labels.
        JSONArray langInfo = getFormTemplateLangInfo(listViewId);
        // The data URL carries the list view, the optional sub-view id from the config, the model,
        // the tab id and the record to include.
        nav.put("url", transQueryUrl(listViewId, view, appModelId, modelMainId, viewTabId));
        // Only null falls back to the view name; an empty tab string is used as given.
        if (tab == null) {
            nav.put("name", context.getFdMobileListView().getFdName());
        } else {
            nav.put("name", tab);
        }
        nav.put("headerInfo", transHeader(view, langInfo, context));
        nav.put("listInfo", transList(view, langInfo));
        nav.put("listViewsId", listViewId);
        // viewId repeats listViewsId because a collection view is its own view.
        nav.put("viewId", context.getFdMobileListView().getFdId());
        nav.put("appModelId", appModelId);
        nav.put("listViewType", type);
        nav.put("operations", getOperations(view));

        // 分组配置
        if (ModelingConstant.LIST_COLLECTION_TYPE[2].equals(type)) {
            JSONObject group = buildBoardGroup(view, "fdGroup", appModelId);
            nav.put("group", group);
        }

        return nav;
    }

    /**
     * 获取视图配置的操作按钮，并按权限过滤
     *
     * @param view
     * @return
     */
    private JSONArray getOperations(JSONObject view) throws Exception {

        JSONArray fdOperations = view.optJSONArray("fdOperation");
        List<Map<String, String>> listOpers = new ArrayList<Map<String, String>>();
        // A view without fdOperation yields an empty JSON array.
        if (fdOperations == null) {
            return JSONArray.fromObject(listOpers);
        }
        // 获取所有操作
        ISysModelingOperationService sysAttMainService = (ISysModelingOperationService) SpringBeanUtil.getBean("sysModelingOperationService");
        // Operation ids are gathered in config order so they can all be loaded in one
        // findByPrimaryKeys call.
        String[] arrIds = new String[fdOperations.size()];
        for (int i = 0; i < fdOperations.size(); i++) {
            JSONObject tab = fdOperations.getJSONObject(i);
            String id = tab.getString("fdId");
            arrIds[i] = id;
        }
        //剔除掉视图内默认的操作，视图操作暂不处理
        List<SysModelingOperation> listOperation = sysAttMainService.findByPrimaryKeys(arrIds);
        if (!ArrayUtil.isEmpty(listOperation)) {
            for (SysModelingOperation oper : listOperation) {
                // Operations with a default type are always kept; the others are dropped when
                // flagged "1" for view location or for list-view-id validity, which removes
                // operations meant for the view page.
                if (StringUtil.isNull(oper.getFdDefType())) {
                    if ("1".equals(oper.getFdViewLocation()) || "1".equals(oper.getFdListViewIdValid())) {
                        continue;
                    }
                }
                // Each kept operation becomes a string map; the "fdOperId" entry of that map is
                // what authOpers uses to find the permission URL.
                Map<String, String> map = ViewoperUtil.buildOper(oper, null);
                listOpers.add(map);
            }
        }

        // The null record id means permissions are checked against each operation's bare URL, not
        // a specific document.
        return JSONArray.fromObject(authOpers(listOpers, null));
    }

    // 对传入的按钮根据权限进行进一步过滤
    private List authOpers(List<Map<String, String>> operList, String fdId) {
        // An empty or null input gives an empty list, never null.
        List<Map<String, String>> opers = new ArrayList<Map<String, String>>();
        if (ArrayUtil.isEmpty(operList)) {
            return opers;
        }

        // An operation is kept only when it maps to a non-blank auth URL and the user passes a GET
        // check on it; operations whose URL cannot be resolved are dropped.
        for (Map<String, String> oper : operList) {
            // Operations whose id is blank or whose URL lookup fails end with a blank auth URL and
            // are dropped by the check below.
            String fdOperId = oper.get("fdOperId");
            String authUrl = doAuthUrl(fdOperId, fdId);
            if (StringUtil.isNotNull(authUrl)) {
                boolean isAuth = UserUtil.checkAuthentication(authUrl, "GET");
                if (isAuth) {
                    opers.add(oper);
                }
            }
        }
        return opers;
    }

    protected ISysModelingAuthRoleService getSysModelingAuthRoleService() {
        // The bean is looked up on first use and then reused by later calls on this instance.
        if (sysAuthRoleService == null) {
            sysAuthRoleService = (ISysModelingAuthRoleService) SpringBeanUtil.getBean("sysModelingAuthRoleService");
        }
        return sysAuthRoleService;
    }

    private String doAuthUrl(String fdOperId, String fdId) {
        // A blank id is logged and returned as is, which authOpers treats as no URL and so drops
        // the operation.
        if (StringUtil.isNull(fdOperId)) {
            logger.warn("fdOprId不能为空");
            return fdOperId;
        }
        String url = "";
        try {
            // If the lookup throws, the error is logged and url stays empty, so the operation is
            // dropped rather than allowed.
            url = getSysModelingAuthRoleService().getUrlOperId(fdOperId);
            // A record id is appended as a further query parameter; for example,
            // "x.do?method=view" with fdId "123" becomes "x.do?method=view&fdId=123".
            if (StringUtil.isNotNull(fdId)) {
                url += "&fdId=" + fdId;
            }
        } catch (Exception e) {
            logger.error("获取操作权限URL失败！fdOperId:" + fdOperId, e);
        }
        return url;
    }

    /**
     * 获取多语言信息
     *
     * @return
     */
    private JSONArray getFormTemplateLangInfo(String searchId) {
        // Any failure, or a template with no multi-language content, yields an empty array so
        // label localization simply does nothing.
        JSONArray array = new JSONArray();
        try {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormTemplate");
            hqlInfo.setSelectBlock("sysFormTemplate.fdMultiLangContent");
            // The collection view is joined through its model id, so the form template found is
            // the one belonging to the view's model.
            hqlInfo.setJoinBlock(", com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView modelingAppCollectionView");
            hqlInfo.setWhereBlock("sysFormTemplate.fdModelId = modelingAppCollectionView.fdModel.fdId and modelingAppCollectionView.fdId = :searchId");
            hqlInfo.setParameter("searchId", searchId);
            List<?> list = getBaseDao().findList(hqlInfo);
            // Only the first row is used; its fdMultiLangContent text is parsed as a JSON array.
            if (list != null && !list.isEmpty()) {
                Object obj = list.get(0);
                if (obj != null) {
                    array = JSONArray.fromObject(obj);
                }
            }
        } catch (Exception e) {
            logger.warn("查询表单模板多语言信息失败：", e);
        }
        return array;
    }

    /**
     * 装配查询URL
     *
     * @return
     */
    private String transQueryUrl(String listViewId, JSONObject view, String appModelId, String modelMainId, String viewTabId) {
        String viewId = "";
        // The sub-view id is optional and becomes an empty parameter when missing.
        if (view.containsKey("id")) {
            viewId = view.getString("id");
        }
        // Values are concatenated without URL encoding, and Java string concatenation turns a null
        // argument into the text "null", for example "&fdTabId=null".
        return "/sys/modeling/main/mobile/modelingAppMobileCollectionView.do?method=data&listViewsId=" + listViewId + "&viewId=" + viewId + "&fdAppModelId=" + appModelId + "&fdTabId=" + viewTabId + "&incFdId=" + modelMainId;
    }

    /**
     * 转换头部信息
     *
     * @param view
     * @return
     */
    private JSONObject transHeader(JSONObject view, JSONArray langInfo, MobileListViewContext context) {
        JSONObject header = new JSONObject();
        // 排序选择
        JSONArray order = view.getJSONArray("fdOrder");
        updateText(order, langInfo);
        header.put("order", order);
        // 查询方案
        JSONArray filter = view.getJSONArray("fdCondition");
        // The filter array is enriched from the model's form dictionary before its labels are
        // localized, and the same array objects are placed in the header.
        fillPropertyInfos(filter, context.getFdModelDictModel());
        updateText(filter, langInfo);
        header.put("filter", filter);
        return header;
    }

    /**
     * 转化文档列表
     *
     * @param view
     * @return
     */
    private JSONObject transList(JSONObject view, JSONArray langInfo) {
        JSONObject list = new JSONObject();
        // 标题
        String subjectField = view.getJSONObject("fdSubject").getString("field");
        // 摘要
        StringBuffer summary = new StringBuffer();
        JSONObject summaryTitle = new JSONObject();
        JSONArray fdSummaryInfos = view.getJSONArray("fdSummary");
        for (int i = 0; i < fdSummaryInfos.size(); i++) {
            JSONObject fdSummaryInfo = fdSummaryInfos.getJSONObject(i);
            // 摘要合并
            summary.append(fdSummaryInfo.getString("field") + ";");
            // 设置展示名
            if ("1".equals(view.optString("fdSummaryTitleShow")) || "1".equals(view.optString("fdSummaryFlag"))) {
                summaryTitle.put(fdSummaryInfo.getString("field"), fdSummaryInfo.getString("text"));
            }
        }
        // The titles are sent as a JSON string, not as a nested object.
        list.put("summaryTitles", summaryTitle.toString());
        list.put("summaryFields", summary.toString());
        list.put("subjectField", subjectField);
        // The cover image is optional; without fdCoverImg, the imgField key is left out.
        if (view.opt("fdCoverImg") != null) {
            // 图片字段
            String imgField = view.getJSONObject("fdCoverImg").optString("field");
            list.put("imgField", imgField);
        }
        // 图片列数
        String fdColumnNum = view.optString("fdColumnNum", "1");
        list.put("fdColumnNum", fdColumnNum);
        return list;
    }

    private static String getString(JSONObject view, String key) {
        // Unlike JSONObject.getString, a missing key gives null instead of an exception.
        if (view.containsKey(key)) {
            return view.getString(key);
        }
        return null;
    }

    /* 上下文参数 */
    class MobileListViewContext {
        /**
         * Filled once in getMobileNavInfo and read by parseMobileCfg and its helpers; fdModel is
         * the same model as the view's own getFdModel.
         */
        private ModelingAppCollectionView fdMobileListView;
        private ModelingAppModel fdModel;
        private SysDictModel fdModelDictModel;
        private String tabId;
        private String fdModelMainId;
        private String viewTabId;

        public String getViewTabId() {
            return viewTabId;
        }

        public void setViewTabId(String viewTabId) {
            this.viewTabId = viewTabId;
        }

        public String getFdModelMainId() {
            return fdModelMainId;
        }

        public void setFdModelMainId(String fdModelMainId) {
            this.fdModelMainId = fdModelMainId;
        }

        public String getTabId() {
            return tabId;
        }

        public void setTabId(String tabId) {
            this.tabId = tabId;
        }

        public ModelingAppCollectionView getFdMobileListView() {
            return fdMobileListView;
        }

        public void setFdMobileListView(ModelingAppCollectionView fdMobileListView) {
            this.fdMobileListView = fdMobileListView;
        }

        public ModelingAppModel getFdModel() {
            return fdModel;
        }

        public void setFdModel(ModelingAppModel fdModel) {
            this.fdModel = fdModel;
        }

        public SysDictModel getFdModelDictModel() {
            return fdModelDictModel;
        }

        public void setFdModelDictModel(SysDictModel fdModelDictModel) {
            this.fdModelDictModel = fdModelDictModel;
        }
    }

    @Override
    public String getAttImgUrl(String modelName, String fdId, String fdKey) throws Exception {
        // The first attachment found for the model, record and key supplies a small thumbnail URL;
        // with no attachment, a fixed default image path under the default style is returned.
        String imgAttUrl = "";
        SysAttMain attmain = null;
        ISysAttMainCoreInnerService sysAttMainCoreInnerService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
        List<SysAttMain> attMainList = sysAttMainCoreInnerService.findByModelKey(modelName, fdId, fdKey);
        if (attMainList != null && attMainList.size() > 0) {
            attmain = attMainList.get(0);
            imgAttUrl = "/sys/attachment/sys_att_main/sysAttMain.do?method=view&picthumb=small&fdId=" + attmain.getFdId();
        }
        if (StringUtil.isNull(imgAttUrl)) {
            String style = "default";
            String img = "default.png";
            imgAttUrl = "/resource/style/" + style + "/attachment/" + img;
        }
        return imgAttUrl;
    }

    private JSONObject buildBoardGroup(JSONObject fdConfig, String key, String appModelId) throws Exception {
        // optString gives the nested group object back as JSON text, or "" when absent; an absent
        // group yields an empty object with no groupInfo.
        String fdGroup = fdConfig.optString(key);
        if (StringUtil.isNull(fdGroup)) {
            return new JSONObject();
        }
        JSONObject jsonObject = JSONObject.fromObject(fdGroup);
        String groupType = jsonObject.optString("groupType");
        String fdDefaultGroup = "";
        String groupValue = "";
        JSONArray fdGroups = new JSONArray();
        JSONObject groupJson = new JSONObject();
        // 字段分组
        if (ModelingConstant.BOARD_GROUP_TYPE[0].equals(groupType)) {
            JSONArray arr = jsonObject.optJSONArray("fieldCfg");
            if (arr != null && !arr.isEmpty()) {
                for (Object obj : arr) {
                    JSONObject json = (JSONObject) obj;
                    JSONObject groupJsonObject = new JSONObject();
                    String isDefault = json.optString("isDefault", "0");
                    String field = json.optString("field");
                    String text = json.optString("text");
                    // When several entries are marked default, the last one wins; with none
                    // marked, the first entry's field is used below.
                    if ("1".equals(isDefault)) {
                        fdDefaultGroup = field;
                    }
                    groupJsonObject.put("text", text);
                    groupJsonObject.put("value", field);
                    fdGroups.add(groupJsonObject);
                }
                if (StringUtil.isNull(fdDefaultGroup)) {
                    JSONObject json = arr.getJSONObject(0);
                    fdDefaultGroup = json.optString("field");
                }
            }

            ModelingDictDataUtil dictDataUtil = new ModelingDictDataUtil();
            // The model's dictionary entry for the default group field supplies the starting group
            // value; an unknown or empty field leaves groupValue as "".
            JSONObject dictData = dictDataUtil.getDictData(appModelId);
            JSONObject dictJson = dictData.optJSONObject(fdDefaultGroup);
            if (dictJson != null) {
                // Only the first enum entry is used: it is split on "|" and the part after the bar
                // is taken when present; for example, "A|1;B|2" gives "1", and "A;B" gives "A".
                String[] enumValues = dictJson.optString("enumValues", "").split(";");
                if (enumValues.length > 0 && StringUtil.isNotNull(enumValues[0])) {
                    String[] values = enumValues[0].split("\\|");
                    groupValue = values.length > 1 ? values[1] : values[0];
                }
            }
        }

        // 自定义分组
        if (ModelingConstant.BOARD_GROUP_TYPE[1].equals(groupType)) {
            JSONArray arr = jsonObject.optJSONArray("customCfg");
            if (arr != null && arr.size() > 0) {
                for (Object obj : arr) {
                    JSONObject json = (JSONObject) obj;
                    JSONObject groupJsonObject = new JSONObject();
                    String name = json.optString("name");
                    String isDefault = json.optString("isDefault", "0");
                    if ("1".equals(isDefault)) {
                        fdDefaultGroup = name;
                        JSONArray groupRules = json.optJSONArray("groupRules");
                        if (groupRules != null && groupRules.size() >0 ){
                            JSONObject rule = groupRules.optJSONObject(0);
                            groupValue = rule.optString("name");
                        }
                    }
                    groupJsonObject.put("text", name);
                    groupJsonObject.put("value", name);
                    fdGroups.add(groupJsonObject);
                }
                // With no entry marked default, the first entry and its first rule become the
                // default; without rules, groupValue stays "".
                if (StringUtil.isNull(fdDefaultGroup)) {
                    JSONObject defaultJson = arr.getJSONObject(0);
                    fdDefaultGroup = defaultJson.optString("name");
                    JSONArray groupRules = defaultJson.optJSONArray("groupRules");
                    if (groupRules != null && groupRules.size() > 0) {
                        JSONObject rule = groupRules.optJSONObject(0);
                        groupValue = rule.optString("name");
                    }
                }
            }
        }
        // The result always carries groupInfo, groupField, groupType and groupValue, even for an
        // unrecognized group type, which leaves groupInfo empty and the other values "".
        groupJson.put("groupInfo", fdGroups);
        groupJson.put("groupField", fdDefaultGroup);
        groupJson.put("groupType", groupType);
        groupJson.put("groupValue", groupValue);
        return groupJson;
    }
}
