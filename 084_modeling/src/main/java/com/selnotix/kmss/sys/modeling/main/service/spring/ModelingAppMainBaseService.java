/*
 * Service for modeling records, both the flow-enabled main type and the simple main type, built on
 * the extend-data service base. Adding or updating a record fills in its subject from a formula
 * rule. When the app model is tree-enabled, it also rebuilds the record's directory-tree nodes
 * from the widget tree data. Reader and editor lists are filled from role expressions, with role
 * lookups cached per thread in a static map that is set up by initThreadLocalConfig and cleared by
 * releaseThreadLocalConfig. Other methods scope list queries and exports by model version and by
 * the caller's rights, and pass archiving and print-attachment work to optional module APIs.
 */
package com.selnotix.kmss.sys.modeling.main.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.module.util.ModuleCenter;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataDao;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingAuthRoleService;
import com.selnotix.kmss.sys.modeling.auth.util.SysModelingAuthUtils;
import com.selnotix.kmss.sys.modeling.base.depend.IKmArchivesServiceApi;
import com.selnotix.kmss.sys.modeling.base.depend.IKmsMultidocSubsideServiceApi;
import com.selnotix.kmss.sys.modeling.base.depend.ISysNumberFlowServiceApi;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppModelForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModelBase;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingListHqlContext;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingRelationService;
import com.selnotix.kmss.sys.modeling.main.dao.IModelingAppMainBaseDao;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainTree;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainService;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainTreeService;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppSimpleMainService;
import com.selnotix.kmss.sys.modeling.main.service.context.TriggerActionContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("rawtypes")
public class ModelingAppMainBaseService extends ExtendDataServiceImp implements
        IModelingAppModelMainBaseService {

    private final Logger logger = LoggerFactory.getLogger(ModelingAppMainBaseService.class);

    // 目录树业务建模的service
    private IModelingAppModelMainTreeService modelingAppModelMainTreeService;

    /**
     * Looks up the tree-node service bean by name on first use and keeps it in the field, so later
     * calls reuse the same instance.
     */
    private IModelingAppModelMainTreeService getModelingAppModelMainTreeService() {
        if (modelingAppModelMainTreeService == null) {
            modelingAppModelMainTreeService = (IModelingAppModelMainTreeService) SpringBeanUtil
                    .getBean("modelingAppModelMainTreeService");
        }
        return modelingAppModelMainTreeService;
    }

    /**
     * Set through the setter. The archiving helpers below read it through the getter, but
     * addFileMainDocForModeling looks the bean up by name instead.
     */
    protected IModelingAppModelService modelingAppModelService;

    public IModelingAppModelService getModelingAppModelService() {
        return modelingAppModelService;
    }

    public void setModelingAppModelService(
            IModelingAppModelService modelingAppModelService) {
        this.modelingAppModelService = modelingAppModelService;
    }

    /**
     * Cuts a subject longer than 200 characters down to its first 199 characters. For example, a
     * 250-character result keeps characters 0 to 198. Strings of 200 characters or fewer pass
     * through unchanged. A null argument is not handled.
     */
    private String getString(String str) {
        if (str.length() > 200) {
            str = str.substring(0, 199);
        }
        return str;
    }

    /**
     * With isDoCore the full form conversion runs. Otherwise only the business conversion runs, on
     * a fresh ConvertorContext that points back to this service and has an empty object map, so
     * nothing is shared with an earlier conversion.
     */
    @Override
    public IExtendForm convertModelToForm4Trigger(IExtendForm form,
            IBaseModel model, RequestContext requestContext, boolean isDoCore)
            throws Exception {
        if (isDoCore) {
            form = convertModelToForm(form, model, requestContext);
        } else {
            ConvertorContext context = new ConvertorContext();
            context.setBaseService(this);
            context.setObjMap(new HashMap());
            context.setRequestContext(requestContext);
            form = convertBizModelToForm(form, model, context);
        }
        return form;
    }

    /**
     * Logs the update under the form's model class name, or under this service's model name as a
     * fallback. It then builds the model from the form with no preset target, and picks the full
     * update or the trigger-only path.
     */
    @Override
    public void update4Trigger(IExtendForm form, RequestContext requestContext,
            boolean isDoCore) throws Exception {
        String modelName = form.getModelClass().getName();
        modelName = StringUtil.isNotNull(modelName) ? modelName
                : this.getModelName();
        UserOperHelper.logUpdate(modelName);
        IBaseModel model = convertFormToModel(form, null, requestContext);
        // The full update goes through update below, so it also runs super.update. The trigger
        // path writes straight to the DAO instead.
        if (isDoCore) {
            update(model);
        } else {
            update4Trigger(model);
        }
    }

    /**
     * Same order as update: the subject first, then the tree nodes. Extend fields are recalculated
     * only when the DAO supports them, and then the record is written directly through the DAO,
     * skipping the parent service's update.
     */
    private void update4Trigger(IBaseModel modelObj) throws Exception {
        ModelingAppModelMainBase model = (ModelingAppModelMainBase) modelObj;
        generateDocSubject(model);
        // 更新目录数关系
        updateTreeIfNecessary(modelObj);
        // 重算扩展字段
        if (getBaseDao() instanceof IExtendDataDao) {
            ((IExtendDataDao) getBaseDao())
                    .recalculateExtendFields(modelObj);
        }
        // The subject and trees must be set before this write, since it persists the model as it
        // stands.
        getBaseDao().update(modelObj);
    }

    /**
     * Runs only when the record carries a subject rule. The rule is evaluated by a FormulaParser
     * bound to this record, so it can read the record's own fields.
     */
    @Override
    public void generateDocSubject(ModelingAppModelMainBase model)
            throws Exception {
        if (StringUtil.isNotNull(model.getDocSubjectRegulation())) {
            FormulaParser formulaParser = FormulaParser.getInstance(model);
            Object docSubject = formulaParser
                    .parseValueScript(model.getDocSubjectRegulation());
            // A null formula result leaves the current subject untouched.
            if (docSubject != null) {
                // If the result is blank after truncation, the record id is used as the subject,
                // so the subject is never left empty by a blank formula.
                if (StringUtil.isNull(getString(docSubject.toString()))) {
                    model.setDocSubject(model.getFdId());
                } else {
                    model.setDocSubject(getString(docSubject.toString()));
                }
            }
        }
    }

    /**
     * Tree nodes that hang under this record are detached and re-rooted before the record itself
     * is removed.
     */
    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        // 修改目录树关系
        deleteTree(modelObj);
        super.delete(modelObj);
    }

    /**
     * 删除目录结构
     * 
     * @param modelObj
     * @throws Exception
     */
    private void deleteTree(IBaseModel modelObj) throws Exception {
        // Records with no tree nodes need no tree changes, so an empty or null list returns at
        // once.
        ModelingAppModelMainBase mainModel = (ModelingAppModelMainBase) modelObj;
        List<ModelingAppModelMainTree> appModelMainTrees = mainModel
                .getModelingAppModelMainTrees();
        if (appModelMainTrees == null || appModelMainTrees.isEmpty()) {
            return;
        }
        // 修改父节点
        for (ModelingAppModelMainTree modelingAppModelMainTree : appModelMainTrees) {
            // Passing a null hierarchy prefix and true makes every direct child a root node again.
            // Its subtree is then renumbered from it.
            updateTreeChild(modelingAppModelMainTree, null, true);
        }
    }

    /**
     * Walks the subtree under parent depth-first and rewrites each node's hierarchy id from the
     * prefix. Only the first level is detached, because recursive calls pass false. Each change is
     * saved through the tree service.
     */
    private void updateTreeChild(ModelingAppModelMainTree parent,
            String fdHierarchyId, boolean isUpdateParent) throws Exception {
        List<ModelingAppModelMainTree> childs = getModelingAppModelMainTreeService()
                .getChildsByParentId(parent.getFdId());
        if (childs == null || childs.isEmpty()) {
            return;
        }
        for (ModelingAppModelMainTree child : childs) {
            if (isUpdateParent) {
                child.setFdParent(null);
            }
            // 每个子节点都基于父节点的层级ID计算
            String childHierarchyId;
            // With no prefix, the child becomes a root: for child id C the id is "xCx". With
            // prefix "xCx", a grandchild G gets "xCxGx".
            if (StringUtil.isNull(fdHierarchyId)) {
                childHierarchyId = "x" + getModelIdByTreeModel(child) + "x";
            } else {
                childHierarchyId = fdHierarchyId + getModelIdByTreeModel(child)
                        + "x";
            }
            child.setFdHierarchyId(childHierarchyId);
            getModelingAppModelMainTreeService().update(child);
            getModelIdByTreeModel(child);
            // The child's new id becomes the prefix for its own children, so the whole subtree
            // follows the move.
            updateTreeChild(child, childHierarchyId, false);
        }
    }

    /**
     * 通过一个二级目录树获取树节点modelId
     * 
     * @param appModelMainTree
     *            目录树
     * @return
     */
    private String getModelIdByTreeModel(ModelingAppModelMainTree appModelMainTree) {
        String modelId = null;
        // The tree node links to either a flow-enabled main record or a simple main record. This
        // service's model name decides which link is read.
        if (ModelingAppModelMain.class.getName()
                .equals(this.getModelName())) {
            modelId = appModelMainTree.getModelingAppModelMain().getFdId();
        } else {
            modelId = appModelMainTree.getModelingAppSimpleMain()
                    .getFdId();
        }
        return modelId;
    }

    /**
     * 添加树结构
     * 
     * @param modelObj
     * @throws Exception
     */
    public List<ModelingAppModelMainTree> addTree(IBaseModel modelObj,
            String fdWidgetId) throws Exception {
        // Builds the tree nodes for one tree widget. fdTreeNodeData is a JSON object keyed by
        // widget id, and each key holds an array of entries with "value" (the parent record id)
        // and "hierarchyId" (the parent's path).
        ModelingAppModelMainBase mainModel = (ModelingAppModelMainBase) modelObj;
        List<ModelingAppModelMainTree> modelingAppModelMainTrees = new ArrayList<>();
        String fdTreeNodeData = mainModel.getFdTreeNodeData();
        //先将json转换
        JSONArray dataArr = StringUtil.isNull(fdTreeNodeData) ? null
                : JSONObject.fromObject(fdTreeNodeData)
                        .optJSONArray(fdWidgetId);
        // Missing data, a missing widget key, or an empty array all give a single root node. For
        // record R its hierarchy id is "xRx", with no parent and the widget id set.
        if (StringUtil.isNull(fdTreeNodeData) || dataArr == null
                || dataArr.isEmpty()) {
            // 设置默认节点
            ModelingAppModelMainTree modelingAppModelMainTree = new ModelingAppModelMainTree();
            modelingAppModelMainTree.setFdHierarchyId("x"
                    + modelObj.getFdId() + "x");
            modelingAppModelMainTree.setFdParent(null);
            if (modelObj instanceof ModelingAppModelMain) {
                modelingAppModelMainTree
                        .setModelingAppModelMain((ModelingAppModelMain) modelObj);
            } else if (modelObj instanceof ModelingAppSimpleMain) {
                modelingAppModelMainTree
                        .setModelingAppSimpleMain((ModelingAppSimpleMain) modelObj);
            }
            modelingAppModelMainTree.setFdControlId(fdWidgetId);
            modelingAppModelMainTrees.add(modelingAppModelMainTree);
            return modelingAppModelMainTrees;
        }
        // 遍历控件值
        for (int i = 0; i < dataArr.size(); i++) {
            // Each array entry places this record under one parent, so one record can get several
            // tree nodes for the same widget.
            JSONObject dataJson = dataArr.optJSONObject(i);
            ModelingAppModelMainTree modelingAppModelMainTree = new ModelingAppModelMainTree();
            ModelingAppModelMainTree pModelingAppModelMainTree = null;
            // The parent path is normalised before use. For parent path "xPx" and record R, the
            // node id becomes "xPxRx".
            String parentId = dataJson.optString("value");
            String parentHierarchyId = formatHierarchyId(
                    dataJson.optString("hierarchyId"));
            String fdHierarchyId = parentHierarchyId + modelObj.getFdId()
                    + "x";
            // An existing node with this exact hierarchy id and widget is reused, so re-saving a
            // record does not create a duplicate node.
            ModelingAppModelMainTree appModelMainTree = getModelingAppModelMainTreeService()
                    .getParent(mainModel.getClass().getName(), null,
                            fdHierarchyId, fdWidgetId);
            if (appModelMainTree != null) {
                modelingAppModelMainTree = appModelMainTree;
            }
            modelingAppModelMainTree.setFdHierarchyId(fdHierarchyId);
            // 查询父节点
            ModelingAppModelMainTree parent = getModelingAppModelMainTreeService()
                    .getParent(modelObj.getClass().getName(), parentId,
                            parentHierarchyId, fdWidgetId);
            // The parent record is loaded here as well. It is needed only if the parent has no
            // tree node yet and one must be created below.
            ModelingAppModelMainBase parentModel = (ModelingAppModelMainBase) findByPrimaryKey(
                    parentId, modelObj.getClass(), false);
            // When no tree node exists for the parent, a new root node is made with the parent's
            // path and attached as this node's parent.
            if (parent == null) {
                pModelingAppModelMainTree = new ModelingAppModelMainTree();
                pModelingAppModelMainTree
                        .setFdHierarchyId(parentHierarchyId);
                pModelingAppModelMainTree.setFdParent(null);
                modelingAppModelMainTree
                        .setFdParent(pModelingAppModelMainTree);
            } else {
                modelingAppModelMainTree.setFdParent(parent);
            }

            // The link is set on the side that matches the record's class. A newly created parent
            // node is linked to the loaded parent record in the same way.
            if (modelObj instanceof ModelingAppModelMain) {
                modelingAppModelMainTree.setModelingAppModelMain(
                        (ModelingAppModelMain) modelObj);
                if (pModelingAppModelMainTree != null) {
                    pModelingAppModelMainTree.setModelingAppModelMain(
                            (ModelingAppModelMain) parentModel);
                }
            } else if (modelObj instanceof ModelingAppSimpleMain) {
                modelingAppModelMainTree.setModelingAppSimpleMain(
                        (ModelingAppSimpleMain) modelObj);
                if (pModelingAppModelMainTree != null) {
                    pModelingAppModelMainTree.setModelingAppSimpleMain(
                            (ModelingAppSimpleMain) parentModel);
                }
            }
            modelingAppModelMainTree.setFdControlId(fdWidgetId);
            modelingAppModelMainTrees.add(modelingAppModelMainTree);
            // 添加新建的父节点
            if (pModelingAppModelMainTree != null) {
                // Only the newly created parent node is saved here. The record's own nodes are
                // returned to the caller, which puts them into the record's tree list.
                pModelingAppModelMainTree.setFdControlId(fdWidgetId);
                getModelingAppModelMainTreeService()
                        .add(pModelingAppModelMainTree);
            }
        }
        return modelingAppModelMainTrees;
    }

    /**
     * Turns a ";"-separated path into the x-delimited form. For example, "a;b" becomes "xaxbx". A
     * path that already starts and ends with "x" is returned as is, and so are null and empty
     * values.
     */
    public String formatHierarchyId(String fdHierarchyId) {
        if (!StringUtil.isNull(fdHierarchyId)
                && (!fdHierarchyId.startsWith("x")
                        || !fdHierarchyId.endsWith("x"))) {
            fdHierarchyId = "x" + fdHierarchyId.replace(";", "x") + "x";
        }
        return fdHierarchyId;
    }

    /**
     * Rebuilds all tree nodes of an existing record, one set per tree widget relation, and drops
     * nodes that are no longer produced. Nothing happens unless the app model has its tree flag
     * set and at least one relation exists.
     */
    public void updateTreeIfNecessary(IBaseModel modelObj) throws Exception {
        ModelingAppModelMainBase model = (ModelingAppModelMainBase) modelObj;
        ModelingAppModel appModel = model.getFdModel();
        // 更新树
        if (!appModel.getFdTree()) {
            return;
        }
        // Relations are listed with the app model's own id passed as both arguments. Each relation
        // supplies one widget id to addTree.
        ISysModelingRelationService modelingRelationService = (ISysModelingRelationService) SpringBeanUtil
                .getBean("sysModelingRelationService");
        List<SysModelingRelation> relations = modelingRelationService
                .listRelation(appModel.getFdId(), appModel.getFdId());
        if (ArrayUtil.isEmpty(relations)) {
            return;
        }
        List<ModelingAppModelMainTree> modelingAppModelMainTrees = new ArrayList<>();
        for (SysModelingRelation sysModelingRelation : relations) {
            String fdWidgetId = sysModelingRelation.getFdWidgetId();
            // 添加树
            modelingAppModelMainTrees
                    .addAll(addTree(modelObj, fdWidgetId));
        }
        // 删除无用树
        for (ModelingAppModelMainTree modelingAppModelMainTree : model
                .getModelingAppModelMainTrees()) {
            // A node that is no longer produced has its children re-rooted before it leaves the
            // record's list, so they keep a valid hierarchy.
            if (!modelingAppModelMainTrees.contains(modelingAppModelMainTree)) {
                updateTreeChild(modelingAppModelMainTree, null, true);
            }
        }
        // The list is cleared and refilled rather than replaced, so the record keeps the same
        // collection instance.
        model.getModelingAppModelMainTrees().clear();
        model.getModelingAppModelMainTrees()
                .addAll(modelingAppModelMainTrees);
    }

    /**
     * Same tree building as updateTreeIfNecessary for a new record, but the nodes are only
     * appended, since a new record has no old nodes to drop.
     */
    public void addTreeIfNecessary(IBaseModel modelObj) throws Exception {
        ModelingAppModelMainBase model = (ModelingAppModelMainBase) modelObj;
        ModelingAppModel appModel = model.getFdModel();
        // 更新树
        if (!appModel.getFdTree()) {
            return;
        }
        ISysModelingRelationService modelingRelationService = (ISysModelingRelationService) SpringBeanUtil
                .getBean("sysModelingRelationService");
        List<SysModelingRelation> relations = modelingRelationService
                .listRelation(appModel.getFdId(), appModel.getFdId());
        if (ArrayUtil.isEmpty(relations)) {
            return;
        }
        List<ModelingAppModelMainTree> modelingAppModelMainTrees = new ArrayList<>();
        for (SysModelingRelation sysModelingRelation : relations) {
            String fdWidgetId = sysModelingRelation.getFdWidgetId();
            // 添加树
            modelingAppModelMainTrees
                    .addAll(addTree(modelObj, fdWidgetId));
        }
        model.getModelingAppModelMainTrees()
                .addAll(modelingAppModelMainTrees);
    }

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // The subject rule is copied from the app model onto the record first. This way
        // generateDocSubject has a rule to evaluate, and the record keeps that rule for later
        // updates.
        ModelingAppModelMainBase model = (ModelingAppModelMainBase) modelObj;

        // 存储主文档标题规则
        model.setDocSubjectRegulation(
                model.getFdModel().getFdSubjectRegulationValue());
        // Trees are built before super.add, so the new nodes are in the record's list when it is
        // saved.
        addTreeIfNecessary(modelObj);
        // 生成文档标题
        generateDocSubject(model);
        return super.add(modelObj);
    }

    /**
     * The subject is generated before the trees are rebuilt and before the parent update saves the
     * record.
     */
    @Override
    public void update(IBaseModel modelObj) throws Exception {
        ModelingAppModelMainBase model = (ModelingAppModelMainBase) modelObj;
        // 生成文档标题
        generateDocSubject(model);
        // 更新树
        updateTreeIfNecessary(modelObj);
        super.update(modelObj);
    }

    // 处理阅读者、维护者权限机制
    @Override
    public void handleMechanism(IBaseModel modelObj) throws Exception {
        // Readers are handled before editors. Each step reads its own role and either adds to or
        // replaces the record's list.
        ModelingAppModelMainBase model = (ModelingAppModelMainBase) modelObj;
        // 处理阅读者权限
        handleReaderAuth(model);
        // 处理维护者权限
        handleEditorAuth(model);
    }

    /**
     * The trigger context is not used. The result is the same as handleMechanism.
     */
    @Override
    public void handleMechanism4Trigger(IBaseModel modelObj,
            TriggerActionContext context) throws Exception {
        ModelingAppModelMainBase model = (ModelingAppModelMainBase) modelObj;
        // 处理阅读者权限
        handleReaderAuth(model);
        // 处理维护者权限
        handleEditorAuth(model);
    }

    /**
     * Builds the export query from the list context. If ids are passed, it returns every selected
     * row and ignores paging. Otherwise it returns the page that starts at rowsizeStart, with at
     * most max rows.
     */
    @Override
    public List findExportDatas(IBaseService baseService,
            ModelingListHqlContext listHqlContext, int rowsizeStart, int max,
            String[] arrIds) throws Exception {
        List list = new ArrayList();
        HQLInfo hqlInfo = listHqlContext.buildHql();
        hqlInfo.setModelName(baseService.getModelName());
        // By default only rows the caller may read are returned. The check is lifted below for
        // users who pass the role check or are business admins.
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
                SysAuthConstant.AuthCheck.SYS_READER);
        // The role is fetched for the model's "doOperation" with the value "2". If it passes
        // CheckRole, or the user is a business admin of the model's application, the reader check
        // is dropped.
        SysModelingAuthRole authRole = SysModelingAuthUtils
                .getSysModelingAuthRole(listHqlContext.getFdModel(),
                        "doOperation",
                        String.valueOf(2));
        if (SysModelingAuthUtils.CheckRole(authRole)
                || SysModelingAuthUtils
                        .isBusinessAdmin(listHqlContext.getFdModel()
                                .getFdApplication())) {
            hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
                    SysAuthConstant.AuthCheck.SYS_NONE);
        }
        if (arrIds != null && arrIds.length > 0) {
            // 导出选中的数据
            String whereBlock = hqlInfo.getWhereBlock();
            List<String> fdIds = Arrays.asList(arrIds);
            // The id filter uses the query's entity alias. The alias switches to the simple-main
            // one when the context's main model name contains ModelingAppSimpleMain.
            String modelName = "modelingAppModelMain";
            if (listHqlContext.getFdMainModelName() != null
                    && listHqlContext.getFdMainModelName().contains(
                            "ModelingAppSimpleMain")) {
                modelName = "modelingAppSimpleMain";
            }
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    HQLUtil.buildLogicIN(modelName + ".fdId", fdIds));
            hqlInfo.setWhereBlock(whereBlock);
            list = findList(hqlInfo);
        } else {
            // The Hibernate query applies the offset and row limit directly.
            Query query = createHbmQuery(hqlInfo);
            query.setFirstResult(rowsizeStart);
            query.setMaxResults(max);
            list = query.list();
        }
        return list;
    }

    /**
     * 权限机制-阅读者权限添加
     * 
     * @param modelObj
     * @throws Exception
     */
    protected void handleReaderAuth(IBaseModel modelObj) throws Exception {
        // Gives readers to the record from the reader role's "expressions" JSON. Type "0" adds to
        // the existing readers, type "1" replaces them, and any other type changes nothing.
        ModelingAppModelMainBase model = (ModelingAppModelMainBase) modelObj;
        SysModelingAuthRole role = null;
        // If initThreadLocalConfig ran on this thread, the role is cached under the plain
        // app-model id. Otherwise each call queries the role again.
        Map<String, SysModelingAuthRole> authRoleMap = authRoleThreadLocal
                .get();
        String fdModelId = model.getFdModel().getFdId();

        if (authRoleMap != null) {
            if (authRoleMap.containsKey(fdModelId)) {
                role = authRoleMap.get(fdModelId);
            } else {
                role = getAppModelRole(fdModelId,
                        "ROLE_SYS_MODELING_READER");
                // A null role is cached too, so containsKey stops repeat queries for models that
                // have no reader role.
                authRoleMap.put(fdModelId, role);
            }
        } else {
            role = getAppModelRole(model.getFdModel().getFdId(),
                    "ROLE_SYS_MODELING_READER");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("", role);
        }
        // With no role, no extend JSON, or no "expressions" key, the readers are left as they are.
        if (role == null) {
            return;
        }
        if (StringUtil.isNull(role.getFdExtendJson())) {
            return;
        }
        JSONObject json = JSONObject
                .fromObject(role.getFdExtendJson());
        if (!json.containsKey("expressions")) {
            return;
        }
        JSONArray array = json.getJSONArray("expressions");
        // The type defaults to "0", so a role without a type adds readers instead of replacing
        // them.
        String type = json.optString("type", "0");
        List<String> ids = SysModelingAuthUtils.getBizAuthIds(model, array);
        if (logger.isDebugEnabled()) {
            logger.debug("", ids);
        }
        List els = new ArrayList();
        // Ids from the expressions are turned into org elements. With no ids the list stays empty.
        // In that case type "1" clears the readers, and type "0" adds nothing.
        if (ids != null && !ids.isEmpty()) {
            ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
                    .getBean("sysOrgCoreService");
            els = sysOrgCoreService.findByPrimaryKeys(
                    ids.toArray(new String[ids.size()]));
        }
        if ("0".equals(type)) {
            addReaderRight(model, els);
        } else if ("1".equals(type)) {
            resetReaderRight(model, els);
        }
    }

    /**
     * 添加阅读者权限
     * 
     * @param model
     * @param targets
     * @throws Exception
     */
    private void addReaderRight(IBaseModel model, List targets)
            throws Exception {
        // Adds each target that is not already a reader, using the list's contains check, so
        // repeated handling does not duplicate entries.
        if (model instanceof ModelingAppModelMainBase) {
            ModelingAppModelMainBase am = (ModelingAppModelMainBase) model;
            if (am.getAuthBusReaders() != null) {
                for (Iterator iterator = targets.iterator(); iterator
                        .hasNext();) {
                    Object reader = iterator.next();
                    if (!am.getAuthBusReaders().contains(reader)) {
                        am.getAuthBusReaders().add((SysOrgElement) reader);
                    }
                }
            } else {
                // If the record has no reader list yet, the targets list itself becomes the reader
                // list.
                am.setAuthBusReaders(targets);
            }
        }
    }

    /**
     * 重置阅读者权限
     * 
     * @param model
     * @param targets
     * @throws Exception
     */
    private void resetReaderRight(IBaseModel model, List targets)
            throws Exception {
        // Clears the current readers and refills them from the targets. A record with no list gets
        // the targets list itself.
        if (model instanceof ModelingAppModelMainBase) {
            ModelingAppModelMainBase am = (ModelingAppModelMainBase) model;
            if (am.getAuthBusReaders() != null) {
                am.getAuthBusReaders().clear();
                for (Iterator iterator = targets.iterator(); iterator
                        .hasNext();) {
                    Object reader = iterator.next();
                    if (!am.getAuthBusReaders().contains(reader)) {
                        am.getAuthBusReaders().add((SysOrgElement) reader);
                    }
                }
            } else {
                am.setAuthBusReaders(targets);
            }
        }
    }

    /**
     * 权限机制-维护者权限添加
     * 
     * @param modelObj
     * @throws Exception
     */
    protected void handleEditorAuth(IBaseModel modelObj) throws Exception {
        ModelingAppModelMainBase model = (ModelingAppModelMainBase) modelObj;
        SysModelingAuthRole role = null;
        Map<String, SysModelingAuthRole> authRoleMap = authRoleThreadLocal
                .get();
        String fdModelId = model.getFdModel().getFdId();
        if (authRoleMap != null) {
            // Editor roles are cached under the model id plus ":ROLE_SYS_MODELING_EDITOR". This
            // keeps them apart from reader roles, which are cached under the plain model id.
            String editorKey = fdModelId + ":ROLE_SYS_MODELING_EDITOR";
            if (authRoleMap.containsKey(editorKey)) {
                role = authRoleMap.get(editorKey);
            } else {
                role = getAppModelRole(fdModelId,
                        "ROLE_SYS_MODELING_EDITOR");
                authRoleMap.put(editorKey, role);
            }

        } else {
            role = getAppModelRole(model.getFdModel().getFdId(),
                    "ROLE_SYS_MODELING_EDITOR");
        }
        if (role == null) {
            return;
        }
        if (StringUtil.isNull(role.getFdExtendJson())) {
            return;
        }
        JSONObject json = JSONObject
                .fromObject(role.getFdExtendJson());
        if (!json.containsKey("expressions")) {
            return;
        }
        String type = json.optString("type", "0");
        JSONArray array = json.getJSONArray("expressions");
        List<String> ids = SysModelingAuthUtils.getBizAuthIds(model, array);
        List els = new ArrayList();
        if (ids != null && !ids.isEmpty()) {
            ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
                    .getBean("sysOrgCoreService");
            els = sysOrgCoreService.findByPrimaryKeys(
                    ids.toArray(new String[ids.size()]));
        }
        if ("0".equals(type)) {
            addEditorRight(model, els);
        } else if ("1".equals(type)) {
            resetEditorRight(model, els);
        }
    }

    /**
     * 添加维护者权限
     * 
     * @param model
     * @param targets
     * @throws Exception
     */
    private void addEditorRight(IBaseModel model, List targets)
            throws Exception {
        // Unlike addReaderRight, an empty target list returns at once, so a record with no editor
        // list keeps null instead of getting an empty list.
        if (targets == null || targets.isEmpty()) {
            return;
        }
        if (model instanceof ModelingAppModelMainBase) {
            ModelingAppModelMainBase am = (ModelingAppModelMainBase) model;
            if (am.getAuthBusEditors() != null) {
                for (Iterator iterator = targets.iterator(); iterator
                        .hasNext();) {
                    Object editor = iterator.next();
                    if (!am.getAuthBusEditors().contains(editor)) {
                        am.getAuthBusEditors().add((SysOrgElement) editor);
                    }
                }
            } else {
                am.setAuthBusEditors(targets);
            }
        }
    }

    /**
     * 重置维护者权限
     * 
     * @param model
     * @param targets
     * @throws Exception
     */
    private void resetEditorRight(IBaseModel model, List targets)
            throws Exception {
        // A null target list is treated as empty, so a reset with no targets clears every editor.
        if (targets == null) {
            targets = new ArrayList();
        }

        if (model instanceof ModelingAppModelMainBase) {
            ModelingAppModelMainBase am = (ModelingAppModelMainBase) model;
            if (am.getAuthBusEditors() != null) {
                am.getAuthBusEditors().clear();
                for (Iterator iterator = targets.iterator(); iterator
                        .hasNext();) {
                    Object editor = iterator.next();
                    if (!am.getAuthBusEditors().contains(editor)) {
                        am.getAuthBusEditors().add((SysOrgElement) editor);
                    }
                }
            } else {
                am.setAuthBusEditors(targets);
            }
        }
    }

    /**
     * 获取标识为key的权限角色
     * 
     * @param appModelId
     * @param key
     * @return
     */
    @SuppressWarnings({ "unchecked" })
    private SysModelingAuthRole getAppModelRole(String appModelId,
            String key) {
        // Loads the app model's roles with fdType "0". It returns the first inherited role of the
        // first role whose alias contains key and that has at least one inherited role.
        HQLInfo hqlInfo = new HQLInfo();
        StringBuffer whereBf = new StringBuffer();
        whereBf.append(" sysModelingAuthRole.fdType =:fdType ");
        whereBf.append(
                " and sysModelingAuthRole.fdModelingAppModel.fdId = :appId");
        hqlInfo.setParameter("appId", appModelId);
        hqlInfo.setParameter("fdType", "0");
        hqlInfo.setWhereBlock(whereBf.toString());
        try {
            ISysModelingAuthRoleService sysAuthRoleService = (ISysModelingAuthRoleService) SpringBeanUtil
                    .getBean("sysModelingAuthRoleService");
            List<SysModelingAuthRole> list = sysAuthRoleService
                    .findList(hqlInfo);
            // No roles for the app model means no reader or editor handling takes place.
            if (list.isEmpty()) {
                return null;
            }
            // Roles are checked in list order. A match on the alias that has no inherited roles is
            // skipped, and the search goes on.
            for (SysModelingAuthRole role : list) {
                if (StringUtil.isNotNull(role.getFdAlias())
                        && role.getFdAlias().indexOf(key) != -1) {
                    if (!role.getFdRolesInh().isEmpty()) {
                        return role.getFdRolesInh().get(0);
                    }
                }
            }
        } catch (Exception ex) {
            // Query errors are logged and give null, which the callers treat as "no role".
            logger.error(ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * A per-thread cache from app-model id keys to roles, shared by every instance of this class.
     * It is null until initThreadLocalConfig runs on the thread, and then the auth handlers use it
     * instead of querying each time.
     */
    public static ThreadLocal<Map<String, SysModelingAuthRole>> authRoleThreadLocal = new ThreadLocal<>();

    private ISysNumberFlowServiceApi sysNumberFlowService;

    /**
     * Gets the number-flow API proxy from ModuleCenter on first use and keeps it.
     */
    public ISysNumberFlowServiceApi getSysNumberFlowService() {
        if (sysNumberFlowService == null) {
            sysNumberFlowService = (ISysNumberFlowServiceApi) ModuleCenter
                    .getApiProxy(ISysNumberFlowServiceApi.class);
        }
        return sysNumberFlowService;
    }

    private String formatOperator(String operator) {
        String rst = operator;
        rst = rst.replaceAll("eq", "=").replaceAll("lt", "<")
                .replaceAll("le", "<=").replaceAll("gt", ">")
                .replaceAll("ge", ">=");
        return rst;
    }

    /**
     * Finds every record whose app model is the given one, using the table alias of this service's
     * model name. It deletes them one at a time through delete, so each record's tree nodes are
     * re-rooted first.
     */
    @Override
    public void deleteCoreModels(ModelingAppModel model) throws Exception {
        HQLInfo hql = new HQLInfo();
        hql.setModelName(this.getModelName());
        String tableName = hql.getModelTable();
        hql.setWhereBlock(tableName + ".fdModel.fdId=:fdModelId");
        hql.setParameter("fdModelId", model.getFdId());
        List<ModelingAppModelMainBase> records = this.findList(hql);
        for (int i = 0; i < records.size(); i++) {
            this.delete(records.get(i));
        }
    }

    /**
     * Narrows the base DAO to the modeling DAO type, so createHbmQuery can be called on it.
     */
    @Override
    public IModelingAppMainBaseDao getBaseDao() {
        return (IModelingAppMainBaseDao) super.getBaseDao();
    }

    /**
     * Lets findExportDatas page through a Hibernate query built by the DAO.
     */
    @Override
    public Query createHbmQuery(HQLInfo hqlInfo) throws Exception {
        return getBaseDao().createHbmQuery(hqlInfo);
    }

    /**
     * 添加打印附件到正文
     * 
     * @param mainModel
     * @param subside      打印附件mechanism
     * @return
     * @throws Exception
     */
    public String addSubsideFileMainDoc(HttpServletRequest request,
            ModelingAppModelMainBase mainModel, IBeanEnhance<?> subside)
            throws Exception {
        // Builds three print URLs for the record and passes them, with the template, to the
        // multidoc-subside API. It returns that API's result, or null when the API proxy is not
        // available.
        ModelingAppModelBase template = mainModel.getFdModel();
        // A null subside counts as false. Otherwise the mechanism's fdSaveApproval property is
        // read as a Boolean.
        boolean fdSaveApproval = subside != null
                && (Boolean) subside.getProperty("fdSaveApproval");
        String filePrintPageUrl;
        String subsidePrintUrl;
        String subsideFilePrintPageUrl;
        // Flow-enabled templates point to the main-record action, and the others point to the
        // simple-record action. Only the first URL carries the save-approval flag and the default
        // form parameter.
        if (template.getFdEnableFlow()) {
            filePrintPageUrl = "/sys/modeling/main/modelingAppModelMain.do?method=printSubsideDoc&fdId="
                    + mainModel.getFdId() + "&s_xform=default&fdSaveApproval="
                    + fdSaveApproval;
            subsidePrintUrl = "/sys/modeling/main/modelingAppModelMain.do?method=printSubsideDoc&fdId="
                    + mainModel.getFdId();
            subsideFilePrintPageUrl = "/sys/modeling/main/modelingAppModelMain.do?method=printSubsideDocMD5&fdId="
                    + mainModel.getFdId();
        } else {
            filePrintPageUrl = "/sys/modeling/main/modelingAppSimpleMain.do?method=printSubsideDoc&fdId="
                    + mainModel.getFdId()
                    + "&s_xform=default&fdSaveApproval=" + fdSaveApproval;
            subsidePrintUrl = "/sys/modeling/main/modelingAppSimpleMain.do?method=printSubsideDoc&fdId="
                    + mainModel.getFdId();
            subsideFilePrintPageUrl = "/sys/modeling/main/modelingAppSimpleMain.do?method=printSubsideDocMD5&fdId="
                    + mainModel.getFdId();
        }
        IKmsMultidocSubsideServiceApi apiProxy = (IKmsMultidocSubsideServiceApi) ModuleCenter
                .getApiProxy(IKmsMultidocSubsideServiceApi.class);
        if (apiProxy != null) {
            return apiProxy.addSubsideFileMainDoc(request, mainModel, subside,
                    template,
                    template.getFdMainModelName(), filePrintPageUrl,
                    subsidePrintUrl, subsideFilePrintPageUrl);
        }
        return null;
    }

    /**
     * The signature is the text before the first comma of fdId. For example, "abc,def" gives
     * "abc". The link expires 180000 ms (three minutes) after now.
     */
    public void addAutoFileMainDocForModeling(String fdId,
            ModelingAppModelMainBase mainModel) throws Exception {
        String sign = fdId.split(",")[0];
        long expires = System.currentTimeMillis() + 180000L;
        int saveApproval = getFdSaveApprovalByEnhanceBean(
                mainModel.getFdModel().getFdId());
        String filePrintPageUrl;
        // Flow-enabled models pass the saveApproval value from the archive template. The other
        // branch always writes saveApproval=0.
        if (mainModel.getFdModel().getFdEnableFlow()) {
            filePrintPageUrl = "/sys/modeling/main/modelingAppArchivesModelMain.do?method=printFileDocArchives&fdId="
                    + mainModel.getFdId() + "&s_xform=default&saveApproval="
                    + saveApproval + "&Signature="
                    + sign + "&Expires=" + expires;
        } else {
            filePrintPageUrl = "/sys/modeling/main/modelingAppArchivesSimpleMain.do?method=printFileDocArchives&fdId="
                    + mainModel.getFdId()
                    + "&s_xform=default&saveApproval=0&Signature="
                    + sign + "&Expires=" + expires;
        }
        IKmArchivesServiceApi apiProxy = (IKmArchivesServiceApi) ModuleCenter
                .getApiProxy(IKmArchivesServiceApi.class);
        // When no archives API is available, nothing is filed and no error is raised.
        if (apiProxy != null) {
            apiProxy.addAutoFileMainDoc(mainModel, mainModel.getFdModel(),
                    filePrintPageUrl);
        }
    }

    /**
     * Returns 1 only when the app model's KmArchivesFileTemplate mechanism has fdSaveApproval set
     * to the string "true". It returns 0 otherwise, including when the app model is not found.
     */
    private int getFdSaveApprovalByEnhanceBean(String fdId) throws Exception {
        int saveApproval = 0;
        String fdSaveApproval = "false";
        // The app model is converted to a form so that ModuleCenter can enhance it and expose its
        // mechanism settings.
        ModelingAppModel modelingAppModel = (ModelingAppModel) getModelingAppModelService()
                .findByPrimaryKey(fdId);
        if (modelingAppModel != null) {
            // 转成form，以便获取机制配置
            ModelingAppModelForm _form = (ModelingAppModelForm) getModelingAppModelService()
                    .convertModelToForm(new ModelingAppModelForm(),
                            modelingAppModel, new RequestContext());
            // 获取KmArchivesFileTemplate的配置参数
            IBeanEnhance<?> kmArchivesFileTemplate = ModuleCenter
                    .enhanceBean(_form)
                    .getMechanism("KmArchivesFileTemplate");
            // The property is read as a String, so only the exact value "true" turns saveApproval
            // on.
            fdSaveApproval = (String) kmArchivesFileTemplate
                    .getProperty("fdSaveApproval");
        }
        if ("true".equals(fdSaveApproval)) {
            saveApproval = 1;
        }
        return saveApproval;
    }

    /**
     * Builds the print URL from the save-approval setting and the flow flag, checks and repairs
     * the model's history archive settings, and then hands the record to the archives API if one
     * is available.
     */
    public void addFileMainDocForModeling(HttpServletRequest request,
            ModelingAppModelMainBase mainModel, IBeanEnhance<?> fileTemplate)
            throws Exception {
        int saveApproval = getFdSaveApprovalByEnhanceBean(
                mainModel.getFdModel().getFdId());
        String filePrintPageUrl;
        if (mainModel.getFdModel().getFdEnableFlow()) {
            filePrintPageUrl = "/sys/modeling/main/modelingAppModelMain.do?method=printFileDoc&fdId="
                    + mainModel.getFdId() + "&s_xform=default&saveApproval="
                    + saveApproval;
        } else {
            filePrintPageUrl = "/sys/modeling/main/modelingAppSimpleMain.do?method=printFileDoc&fdId="
                    + mainModel.getFdId() + "&s_xform=default&saveApproval="
                    + saveApproval;
        }
        IModelingAppModelService modelingAppModelService = (IModelingAppModelService) SpringBeanUtil
                .getBean("modelingAppModelService");
        modelingAppModelService
                .updateCheckAndRepairArchivesForHistory(mainModel.getFdModel());
        IKmArchivesServiceApi apiProxy = (IKmArchivesServiceApi) ModuleCenter
                .getApiProxy(IKmArchivesServiceApi.class);
        if (apiProxy != null) {
            apiProxy.addFileMainDoc(request, mainModel, mainModel.getFdModel(),
                    fileTemplate, filePrintPageUrl);
        }
    }

    /***************
     * 归档开关为启用且自动归档时，对未归档的数据自动归档。
     */
    @Override
    public void doAutoArchivesFile(String fdModelId, String fdId,
            boolean fdIsFiling) throws Exception {
        // fdId:当前数据，fdIsFiling:是否归档
        if (fdIsFiling) {
            // A record that is already filed is not filed again.
            return;
        }
        // Reads the app model's mechanism config. Filing runs only when its "archives" entry has
        // both "enable" and "isArchivesAuto" set to the string "true", for example
        // {"archives":{"enable":"true","isArchivesAuto":"true"}}.
        IModelingAppModelService modelAppModelservice = (IModelingAppModelService) SpringBeanUtil
                .getBean("modelingAppModelService");
        ModelingAppModel appModel = (ModelingAppModel) modelAppModelservice
                .findByPrimaryKey(fdModelId);
        // A missing or empty config means no auto-filing.
        String config = appModel.getFdMechanismConfig();
        if (StringUtil.isNull(config)) {
            return;
        }
        com.alibaba.fastjson.JSONObject configJSON = com.alibaba.fastjson.JSONObject.parseObject(config);
        String archives = configJSON.getString("archives");
        if (StringUtil.isNotNull(archives)) {
            com.alibaba.fastjson.JSONObject archivesJson = com.alibaba.fastjson.JSONObject.parseObject(archives);
            String enable = archivesJson.getString("enable");
            String isArchivesAuto = archivesJson.getString("isArchivesAuto");
            if ("true".equals(enable) && "true".equals(isArchivesAuto)) {
                // The flow flag chooses which service files the record: the flow-enabled main
                // service or the simple main service.
                if (appModel.getFdEnableFlow()) {
                    IModelingAppModelMainService modelMainservice = (IModelingAppModelMainService) SpringBeanUtil
                            .getBean("modelingAppModelMainService");
                    modelMainservice.addAutoFileMainDoc(fdId);
                } else {
                    IModelingAppSimpleMainService simpleMainservice = (IModelingAppSimpleMainService) SpringBeanUtil
                            .getBean("modelingAppSimpleMainService");
                    simpleMainservice.addAutoFileMainDoc(fdId);
                }
            }
        }
    }

    @Override
    // 预留给子类重写，实现归档操作
    public void addAutoFileMainDoc(String modelMainId) throws Exception {
    }

    /**
     * Adds model-specific scoping to list pages, based on the HQL key. With "modeling-<id>", it
     * limits rows to that app model and its versions. With "modelingApp-<id>", it limits rows to
     * the application and its versions. Any other key passes through unchanged.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Page findPage(HQLInfo hqlInfo) throws Exception {
        String hqlKey = hqlInfo.getKey();
        if (StringUtil.isNotNull(hqlKey)) {
            String modelName = ModelUtil.getModelTableName(hqlInfo.getModelName());
            // The id is the text after the first "-". For example, "modeling-T1" gives "T1".
            // "modelingApp-" keys do not match this test, because "modeling" is followed by "A"
            // there.
            if (hqlKey.indexOf("modeling-") > -1) {
                String fdTemplateId = hqlKey.substring(
                        hqlKey.indexOf("-") + 1);
                if (StringUtil.isNotNull(fdTemplateId)) {
                    ModelingAppModel modelingAppModel = (ModelingAppModel) getModelingAppModelService()
                            .findByPrimaryKey(fdTemplateId,
                                    null, true);
                    // Users who pass the "doOperation" check with "2", or who are business admins
                    // of the application, get the reader check lifted. The version filter is
                    // applied either way.
                    if (modelingAppModel != null) {
                        SysModelingAuthRole authRole = SysModelingAuthUtils
                                .getSysModelingAuthRole(modelingAppModel,
                                        "doOperation",
                                        String.valueOf(2));
                        if (SysModelingAuthUtils.CheckRole(authRole)
                                || SysModelingAuthUtils.isBusinessAdmin(
                                        modelingAppModel.getFdApplication())) {
                            hqlInfo.setCheckParam(
                                    SysAuthConstant.CheckType.AuthCheck,
                                    SysAuthConstant.AuthCheck.SYS_NONE);
                        }
                        // Matches records of this model, of its base model, and of any model with
                        // the same base. For T1 with base B, fdModelId is T1 and fdBaseModelId is
                        // B. Without a base, both are T1.
                        StringBuilder versionWhere = new StringBuilder();
                        versionWhere.append('(');
                        versionWhere.append(modelName)
                                .append(".fdModel.fdId")
                                .append("=:fdBaseModelId").append(" or ");
                        versionWhere.append(modelName)
                                .append(".fdModel.fdId")
                                .append("=:fdModelId").append(" or ");
                        versionWhere.append(modelName)
                                .append(".fdModel.fdBaseModelId")
                                .append("=:fdBaseModelId");
                        versionWhere.append(')');
                        hqlInfo.setWhereBlock(StringUtil.linkString(
                                hqlInfo.getWhereBlock(), " and ",
                                versionWhere.toString()));
                        hqlInfo.setParameter("fdModelId",
                                modelingAppModel.getFdId());
                        if (StringUtil.isNotNull(
                                modelingAppModel.getFdBaseModelId())) {
                            hqlInfo.setParameter("fdBaseModelId",
                                    modelingAppModel.getFdBaseModelId());
                        } else {
                            hqlInfo.setParameter("fdBaseModelId",
                                    modelingAppModel.getFdId());
                        }
                    } else {
                        // If the app model id cannot be loaded, rows are filtered by the raw id
                        // from the key.
                        hqlInfo.setWhereBlock(StringUtil.linkString(
                                hqlInfo.getWhereBlock(), " and ",
                                modelName + ".fdModel.fdId=:fdTemplateId"));
                        hqlInfo.setParameter("fdTemplateId", fdTemplateId);
                    }
                }

            } else if (hqlKey.indexOf("modelingApp-") > -1) {
                // Joins each record's application and keeps rows whose application shares a base
                // version id with the given application, so every version of the application is
                // listed.
                String fdAppId = hqlKey.substring(hqlKey.indexOf("-") + 1);
                String joinBlock = " left join " + modelName
                        + ".fdModel.fdApplication fdApplication";
                hqlInfo.setJoinBlock(StringUtil.linkString(
                        hqlInfo.getJoinBlock(),
                        " ",
                        joinBlock));
                String whereBlock = " (select modelingAppVersion.fdApplication.fdId from com.selnotix.kmss.sys.modeling.base.model.ModelingAppVersion modelingAppVersion where modelingAppVersion.fdBaseVersionId in "
                        + " (select modelAppVersion.fdBaseVersionId from com.selnotix.kmss.sys.modeling.base.model.ModelingAppVersion modelAppVersion  where modelAppVersion.fdApplication.fdId=:modelingAppId))";
                hqlInfo.setWhereBlock(StringUtil.linkString(
                        hqlInfo.getWhereBlock(),
                        " and ", "fdApplication.fdId in " + whereBlock));
                // Only business admins of the application have the reader check lifted here.
                if (SysModelingAuthUtils.isBusinessAdmin(fdAppId)) {
                    hqlInfo.setCheckParam(
                            SysAuthConstant.CheckType.AuthCheck,
                            SysAuthConstant.AuthCheck.SYS_NONE);
                }
                hqlInfo.setParameter("modelingAppId", fdAppId);
            }
        }
        return super.findPage(hqlInfo);
    }

    @Override
    public void initThreadLocalConfig() {
        Map<String, SysModelingAuthRole> authRoleMap = authRoleThreadLocal
                .get();
        // An existing map is kept, so nested calls on the same thread keep the same cache. A new
        // map is made only when none exists.
        if (authRoleMap == null) {
            authRoleThreadLocal
                    .set(new HashMap(50));
        }
    }

    /**
     * Drops the thread's cache, so the auth handlers query roles directly again until
     * initThreadLocalConfig runs.
     */
    @Override
    public void releaseThreadLocalConfig() {
        authRoleThreadLocal.remove();
        authRoleThreadLocal.set(null);
    }

}
