/*
 * Serves a four-level, lazily expanded tree for choosing a sub-flow template: categories, then
 * applications, then flow-enabled forms, then valid flows. getDataList dispatches on the "type"
 * parameter. Each non-leaf node carries a beanName query naming this bean with the next type and a
 * !{value} placeholder, which leads to the next level. Only flow nodes are leaves with checkboxes.
 * The four services are injected through setters and must all be set before getDataList runs.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppCategory;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppCategoryService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppFlowService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.base.util.VersionUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义子流程模版树服务类
 */
public class ModelingSubFlowTreeService implements IXMLDataBean {
    /**
     * Supplies the category list for the top level of the tree.
     */
    private IModelingAppCategoryService modelingAppCategoryService;

    public void setModelingAppCategoryService(
            IModelingAppCategoryService modelingAppCategoryService) {
        this.modelingAppCategoryService = modelingAppCategoryService;
    }

    /**
     * Runs the permission-filtered application query.
     */
    private IModelingApplicationService modelingApplicationService;

    public void setModelingApplicationService(
            IModelingApplicationService modelingApplicationService) {
        this.modelingApplicationService = modelingApplicationService;
    }

    /**
     * Lists the flow-enabled forms of an application.
     */
    private IModelingAppModelService modelingAppModelService;

    public void setModelingAppModelService(
            IModelingAppModelService modelingAppModelService) {
        this.modelingAppModelService = modelingAppModelService;
    }

    /**
     * Lists the valid flows of a form.
     */
    private IModelingAppFlowService modelingAppFlowService;

    public void setModelingAppFlowService(
            IModelingAppFlowService modelingAppFlowService) {
        this.modelingAppFlowService = modelingAppFlowService;
    }

    @Override
    public List<Map<String, String>> getDataList(RequestContext requestInfo)
            throws Exception {

        List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();

        // A missing type returns categories, and an unrecognised type returns an empty list.
        String type = requestInfo.getParameter("type");
        if (StringUtil.isNull(type)) {
            // 获取分类
            return getCateDataList(requestInfo);
        }

        if ("application".equals(type)) {
            // 通过分类ID获取应用列表
            return getAppDataList(requestInfo);
        }

        if ("appform".equals(type)) {
            // 通过应用ID获取表单列表
            return getAppFormDataList(requestInfo);
        }

        if ("flow".equals(type)) {
            // 通过表单模板ID获取流程
            return getFlowDataList(requestInfo);
        }

        return rtnList;
    }

    /**
     * 获取分类
     * 
     * @param requestInfo
     * @return
     * @throws Exception
     */
    private List<Map<String, String>> getCateDataList(
            RequestContext requestInfo) throws Exception {

        List<Map<String, String>> rs = new ArrayList<Map<String, String>>();

        // All categories are loaded in fdOrder order, with no permission filter.
        HQLInfo hql = new HQLInfo();
        hql.setOrderBy("fdOrder");

        List<ModelingAppCategory> records = modelingAppCategoryService
                .findList(hql);
        for (int i = 0; i < records.size(); i++) {
            ModelingAppCategory category = records.get(i);
            Map<String, String> node = new HashMap<String, String>();
            node.put("value", category.getFdId());
            node.put("text", category.getFdName());
            node.put("isShowCheckBox", "0");
            node.put("href", "");
            node.put("nodeType", "CATEGORY");
            String bean = "modelingSubFlowTreeService&type=application&cateId=!{value}";
            node.put("beanName", bean);

            rs.add(node);
        }

        // A synthetic NO_CATEGORY node is always added last, so applications without a category
        // can still be reached; getAppDataList turns this value into an "IS NULL" condition.
        Map<String, String> noCategoryNode = new HashMap<String, String>();
        noCategoryNode.put("value", "NO_CATEGORY");
        noCategoryNode.put("text", "无分类");
        noCategoryNode.put("isShowCheckBox", "0");
        noCategoryNode.put("href", "");
        noCategoryNode.put("nodeType", "CATEGORY");
        String bean = "modelingSubFlowTreeService&type=application&cateId=!{value}";
        noCategoryNode.put("beanName", bean);
        rs.add(noCategoryNode);
        return rs;
    }

    /**
     * 获取应用列表
     * 
     * @param requestInfo
     * @return
     * @throws Exception
     */
    private List<Map<String, String>> getAppDataList(RequestContext requestInfo)
            throws Exception {
        List<Map<String, String>> rs = new ArrayList<Map<String, String>>();

        String cateId = requestInfo.getParameter("cateId");

        HQLInfo hql = new HQLInfo();
        // Builds the base HQL for ModelingApplication so that its table alias can prefix the join
        // and where clauses below.
        HQLHelper.by(new HashMap()).buildHQLInfo(hql, ModelingApplication.class);
        String tableName = hql.getModelTable();
        // Distinct results are needed because the left join on authAllEditors returns one row per
        // editor, which would repeat an application.
        hql.setDistinctType(1);

        String joinBlock = "left join " + tableName + ".authAllEditors auths";
        joinBlock += " left join " + tableName + ".fdVersion fdVersion";
        hql.setJoinBlock(joinBlock);

        StringBuffer whereBlock = new StringBuffer();
        // 无应用编辑角色时，只显示可维护或自己创建的应用
        if (!UserUtil.checkRole("ROLE_MODELING_APP_EDITOR")) {
            whereBlock.append("(").append(HQLUtil.buildLogicIN("auths.fdId",
                    UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds()));
            whereBlock.append(" or " + tableName
                    + ".docCreator.fdId=:userId ) and ");
            hql.setParameter("userId", UserUtil.getKMSSUser().getUserId());
        }

        // Any other cateId, including a blank one, is bound as a category id.
        if ("NO_CATEGORY".equals(cateId)) {
            whereBlock.append(tableName + ".fdCategory IS NULL");
        } else {
            whereBlock.append(tableName + ".fdCategory.fdId=:cateId");
            hql.setParameter("cateId", requestInfo.getParameter("cateId"));
        }

        // Combines with any where clause the builder already set, joined by " and ".
        hql.setWhereBlock(StringUtil.linkString(hql.getWhereBlock(), " and ",
                whereBlock.toString()));
        // Reader authorisation is checked on top of the filters above, and the query then goes
        // through VersionUtil before it runs.
        hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
                SysAuthConstant.AuthCheck.SYS_READER);
        VersionUtil.buildVersionHql(hql);

        List<ModelingApplication> records = modelingApplicationService
                .findList(hql);
        for (int i = 0; i < records.size(); i++) {
            ModelingApplication app = records.get(i);
            Map<String, String> node = new HashMap<String, String>();
            node.put("value", app.getFdId());
            node.put("text", app.getFdName());
            node.put("isShowCheckBox", "0");
            node.put("href", "");
            // Application nodes also use nodeType CATEGORY and no checkbox; they expand into
            // forms.
            node.put("nodeType", "CATEGORY");
            String bean = "modelingSubFlowTreeService&type=appform&appId=!{value}";
            node.put("beanName", bean);

            rs.add(node);
        }

        return rs;
    }

    /**
     * 获取表单列表
     * 
     * @param requestInfo
     * @return
     * @throws Exception
     */
    private List<Map<String, String>> getAppFormDataList(
            RequestContext requestInfo) throws Exception {

        List<Map<String, String>> rs = new ArrayList<Map<String, String>>();

        HQLInfo hqlInfo = new HQLInfo();
        String fdAppId = requestInfo.getParameter("appId");
        // 仅筛选出开启流程的表单
        hqlInfo.setWhereBlock(
                "modelingAppModel.fdApplication.fdId=:fdAppId and modelingAppModel.fdEnableFlow=1");
        hqlInfo.setParameter("fdAppId", fdAppId);

        List<ModelingAppModel> records = modelingAppModelService
                .findList(hqlInfo);
        for (int i = 0; i < records.size(); i++) {
            ModelingAppModel app = records.get(i);
            Map<String, String> node = new HashMap<String, String>();
            node.put("value", app.getFdId());
            node.put("text", app.getFdName());
            node.put("isShowCheckBox", "0");
            node.put("href", "");
            node.put("nodeType", "CATEGORY");

            // The child request passes this form's id as appformId, which getFlowDataList reads.
            String bean = "modelingSubFlowTreeService&type=flow&appformId=!{value}";
            node.put("beanName", bean);

            rs.add(node);
        }

        return rs;
    }

    /**
     * 获取流程模版列表
     * 
     * @param requestInfo
     * @return
     * @throws Exception
     */
    private List<Map<String, String>> getFlowDataList(
            RequestContext requestInfo) throws Exception {

        List<Map<String, String>> rs = new ArrayList<Map<String, String>>();
        HQLInfo hql = new HQLInfo();
        HQLHelper.by(new HashMap()).buildHQLInfo(hql, ModelingAppFlow.class);
        String fdAppModelId = requestInfo.getParameter("appformId");
        String tableName = hql.getModelTable();
        StringBuffer whereBlock = new StringBuffer();

        // Only flows of the chosen form whose fdValid is true are listed.
        whereBlock.append(tableName + ".fdModel.fdId=:fdAppModelId and "
                + tableName + ".fdValid=:fdValid");
        hql.setParameter("fdValid", true);
        hql.setParameter("fdAppModelId", fdAppModelId);

        hql.setWhereBlock(StringUtil.linkString(hql.getWhereBlock(), " and ",
                whereBlock.toString()));

        List<ModelingAppFlow> records = modelingAppFlowService.findList(hql);
        for (int i = 0; i < records.size(); i++) {
            ModelingAppFlow appFlow = records.get(i);
            Map<String, String> node = new HashMap<String, String>();
            // The value combines both ids, e.g. "fdAppModelId=m1@fdAppFlowId=f1". Leaf nodes have
            // a checkbox, isAutoFetch set to "0", and no beanName, so they do not expand.
            String value = "fdAppModelId=" + fdAppModelId + "@fdAppFlowId="
                    + appFlow.getFdId();
            node.put("value", value);
            node.put("text", appFlow.getFdName());
            node.put("nodeType", "TEMPLATE");
            node.put("isShowCheckBox", "1");
            node.put("isAutoFetch", "0");

            rs.add(node);
        }

        return rs;
    }
}
