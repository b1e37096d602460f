/*
 * Creates or updates records of a modeling module when a trigger fires, and fills their detail
 * (sub-table) rows. Main records are built as forms from the trigger context, saved through the
 * target service and flushed. Updated instances are cached by model id and record id so that later
 * steps reuse them. For each detail configuration, source rows come from the current model or the
 * pre-model and target rows are matched by where conditions. Per-row formula results are wrapped
 * in DetailActionContext lists and passed to the doDetailActionContextAndCommit hook, while
 * parsePreQuery stores pre-query aggregates on the context for formulas to read. After saving,
 * sendNotify can add or remove to-do items.
 */
package com.selnotix.kmss.sys.modeling.main.service.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.result.context.ModelingParamHqlContext;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLConstant;
import com.selnotix.kmss.sys.modeling.base.result.util.ParameterUtil;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingBehaviorService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDictDataUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.MetaData;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.Parameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.DetailParameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.PreQueryBackValue;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.PreQueryParameter;
import com.selnotix.kmss.sys.modeling.main.forms.ModelingAppModelMainForm;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainService;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppSimpleMainService;
import com.selnotix.kmss.sys.modeling.main.service.context.BehaviorContext;
import com.selnotix.kmss.sys.modeling.main.service.context.DetailActionContext;
import com.selnotix.kmss.sys.modeling.main.service.context.DetailParameterContext;
import com.selnotix.kmss.sys.modeling.main.service.context.TriggerActionContext;
import com.selnotix.kmss.sys.modeling.main.service.operation.IBizTriggerBehavior;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyTodoProvider;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 新增或者更新模块数据要实现的方法
 */
public abstract class AddOrUpdateBaseAction extends AbstractBizTriggerAction {

    /**
     * Service handles below are filled lazily by their getters from the Spring context; code
     * reading a field directly before its getter has run sees null.
     */
    private ISysOrgCoreService sysOrgCoreService;

    private IBackgroundAuthService backgroundAuthService;

    private ISysModelingBehaviorService sysModelingBehaviorService;

    private IBizTriggerBehavior bizTriggerBehavior;

    private ISysNotifyTodoProvider sysNotifyTodoProvider;
	
	private ISysAttMainCoreInnerService sysAttMainService;

    /**
     * Looks up the "sysOrgCoreService" bean on the first call and reuses the cached reference
     * afterwards.
     */
    public ISysOrgCoreService getSysOrgCoreService() {
        if (sysOrgCoreService == null) {
            sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
                    .getBean("sysOrgCoreService");
        }
        return sysOrgCoreService;
    }

    /*
     * 重新更新主数据
     */
    public void doUpdateMainModel(IExtendDataService targetService, IBaseModel model)
            throws Exception {
        // A null model is ignored, so callers may pass an optional model without checking it.
        if (model == null) {
            return;
        }
        // A fresh RequestContext carries no request parameters, so the update uses only what the
        // model already holds.
        RequestContext requestContext = new RequestContext();
        // The model is turned back into a form, with null as the existing form, because the
        // service's update works on forms rather than models.
        IExtendForm targetForm = targetService.convertModelToForm(null, model,
                requestContext);
        targetService.update(targetForm, requestContext);
        // Flushing makes the update visible to later queries in the same Hibernate session within
        // this trigger run.
        targetService.getBaseDao().flushHibernateSession();
    }

    /*
     * 对DetailActionContext进行统一处理，这里只获取行对象
     */
    public Map<String, Object> doCreateDetailRow(DetailActionContext detailActionContext,
    		IBaseModel currentModel, IBaseModel targetModel, Map<String, List<HashMap>> targetNewRows,IBaseModel preModel,Map<String, Object> preQueryMap)
            throws Exception {
        // The new row's values are computed from the detail context together with a model context
        // built from the current, target and pre-query models plus the pre-query results.
        Map<String, Object> newRow = ParameterUtil.buildRow(detailActionContext,
                ParameterUtil.buildModelContext(currentModel, targetModel, preModel),preQueryMap);

        // A null row means nothing is written and null is returned to the caller.
        if (newRow == null) {
            return null;
        }
        //已知当前的子表数组时直接追加行
        if (detailActionContext.getAllTargetRows() != null) {
            // When the sub-table list is already known, the row is appended to that same list
            // object, so the target model sees it.
            detailActionContext.getAllTargetRows().add((HashMap) newRow);
        } else {
            // 本次动作，如果没有记录过，就从主数据获取，有就重新记录行添加数据
            if (!targetNewRows.containsKey(detailActionContext.getSubId())) {
                // 进行set
                for (Map.Entry<String, Object> entry : newRow.entrySet()) {
                    // This branch is taken the first time this sub-table is touched in the action.
                    // Each value is written through the path "subId.field", for example subId
                    // "fd_d" with key "fd_a" gives "fd_d.fd_a". The sub-table list is then read
                    // back and recorded in targetNewRows and the detail context. If the read-back
                    // value is not a List, nothing is recorded, and the next row for this
                    // sub-table takes this branch again.
                    getSysMetadataParser().setFieldValue(targetModel,
                            detailActionContext.getSubId() + "." + entry.getKey(), entry.getValue());
                }
                Object subTable = getSysMetadataParser().getFieldValue(targetModel,
                        detailActionContext.getSubId(), false);
                if (subTable != null && subTable instanceof List) {
                    targetNewRows.put(detailActionContext.getSubId(), (List) subTable);
                    detailActionContext.setAllTargetRows((List) subTable);
                }
            } else {
                // Later rows for the same sub-table are appended to the list recorded on the first
                // pass.
                targetNewRows.get(detailActionContext.getSubId()).add((HashMap) newRow);
            }
        }

        return newRow;
    }

    /**
     * Processes every detail configuration of the action in order. Those without a target are
     * skipped. Each remaining configuration is either run once per source detail row or run once
     * for the whole trigger.
     */
    void buildDetailActionContext(IBaseModel targetModel,
                                  TriggerActionContext context, List<DetailParameter> detailConfigList, boolean isCreate,
                                  ModelingAppModelMainBase preModel, Set<IBaseModel> needSendMsgModel) throws Exception {
        for (DetailParameter detailParameter : detailConfigList) {
            if (detailParameter.noTarget()) {
                continue;
            }

            List<DetailActionContext> dacList = new ArrayList<>();

            // The detail key of the current model and the detail key of the pre-model referenced
            // in the targets; either may be null.
            String currentKey = ModelingFormulaUtil
                    .getDetailKey(detailParameter.getTarget());
            String preModelDetailKey = ModelingFormulaUtil
                    .getPreModelDetailKey(detailParameter.getTarget());
            //如果没有已有明细选择项，直接取当前trigger里的内容
            if (context.getCurrentRow() == null||checkDetailKey(context.getDetailKey(),currentKey)||checkDetailKey(context.getPreModelDetailKey(),preModelDetailKey)) {
                // Per-row iteration happens when there is no current row, or when the detail
                // referenced by the targets differs from the one the context last worked on, as
                // decided by checkDetailKey. A detail key must also be present.
                if (StringUtil.isNotNull(currentKey) || StringUtil.isNotNull(preModelDetailKey)) {
                    List<Map<String, Object>> currentRows = (List<Map<String, Object>>) getDetailRows(context.getCurrentModel(),
                            preModel, currentKey, preModelDetailKey, context.getCurrentModelDetailRowsMap());

                    if (currentRows != null && !currentRows.isEmpty()) {
                        int size = currentRows.size();
                        for (int i = 0; i < size; i++) {
                            Map<String, Object> currentRowData = currentRows
                                    .get(i);
                            // The context's target row and detail keys are changed for each row.
                            // These values remain on the context after the loop, and the key
                            // comparison for the next configuration reads them.
                            context.setCurrentTargetRow(currentRowData);//记录当前处理的明细行
                            context.setDetailKey(currentKey);
                            context.setPreModelDetailKey(preModelDetailKey);

                            dacList = buildDetailActionContextByDetailParameter(targetModel, context, isCreate, preModel, detailParameter, needSendMsgModel);
                            doDetailActionContextAndCommit(dacList, context.getCurrentModel(),targetModel, preModel,isCreate, needSendMsgModel, context.getPreQueryMap());
                        }
                        // Skips the single-pass fallback below, which would otherwise process the
                        // same configuration a second time.
                        continue;
                    }
                }
            }
            //触发明细表作为父级选项，用于从其他表获取数据
            dacList = buildDetailActionContextByDetailParameter(targetModel, context, isCreate, preModel, detailParameter, needSendMsgModel);
            // Single pass, used when a current row already exists and the same detail is
            // referenced, when no detail key is present, or when the detail has no rows.
            doDetailActionContextAndCommit(dacList,context.getCurrentModel(), targetModel,preModel,  isCreate, needSendMsgModel, context.getPreQueryMap());
        }
    }

    //判断两个选择是否不一致
    private boolean checkDetailKey(String s1 ,String s2){
        // Returns true when s2 is set and differs from s1, or when s2 is blank and s1 is set. For
        // example, ("a","b") and ("a",null) give true, while ("a","a") and (null,null) give false.
        if((StringUtil.isNotNull(s2)&&!s2.equals(s1))||(StringUtil.isNull(s2)&&StringUtil.isNotNull(s1))){
            return true;
        }
        return false;
    }

    /**
     * Hook that receives the built detail contexts. It does nothing here, so detail rows are only
     * written by subclasses that override it.
     */
    protected void doDetailActionContextAndCommit(
            List<DetailActionContext> dacList, IBaseModel currentModel, IBaseModel targetModel, IBaseModel preModel,
            boolean isCreate, Set<IBaseModel> needSendMsgModel, Map<String, Object> preQueryMap) throws Exception {
    	//默认不做处理，由子类实现
    }

    private List<DetailActionContext> buildDetailActionContextByDetailParameter(final IBaseModel targetModel,
                                                                                TriggerActionContext context, boolean isCreate, ModelingAppModelMainBase preModel, DetailParameter detailParameter, Set<IBaseModel> needSendMsgModel)
            throws Exception {

        // This list stays empty when the where conditions reference detail rows, because that path
        // commits inside buildDetailContextByDetailWhere and returns nothing here.
        List<DetailActionContext> dacList = new ArrayList<>();
        // When the configuration has no current model, a modeling main target takes its place, so
        // formula evaluation below has a model to read from.
        if (context.getActionConfig().isCurrentModelNull()&&targetModel!=null&&targetModel instanceof ModelingAppModelMainBase) {
        	context.setCurrentModel((ModelingAppModelMainBase)targetModel);
        }

        String subTabId = detailParameter.getId();
        // The sub-table id must be a property in the target's dictionary; otherwise an empty list
        // is returned and this configuration does nothing.
        SysDictModel dictModel = getSysMetadataParser().getDictModel(
                targetModel);
        SysDictCommonProperty commonProperty = dictModel
                .getPropertyMap().get(subTabId);

        if (commonProperty == null) {
            return dacList;
        }
        // Existing rows of the target sub-table; later steps match against them and append to
        // them.
        List<HashMap> allTargetRows = ModelingFormulaUtil.getDetailRows(
                targetModel, subTabId);

        SysDictExtendSubTableProperty subTableProperty = null;

        // subTableProperty stays null unless the property is a sub-table property, and the null is
        // passed on into the contexts.
        if (commonProperty instanceof SysDictExtendSubTableProperty) {
            subTableProperty = (SysDictExtendSubTableProperty) commonProperty;
        }
        List<Parameter> where = detailParameter.getWhere();
        // Where conditions that reference detail rows need per-source-row matching, which the
        // delegate both builds and commits.
        if (TriggerActionConfig.isDetailInparam(where)) {
            buildDetailContextByDetailWhere(context, targetModel,
                    detailParameter, allTargetRows, subTableProperty, preModel, isCreate, needSendMsgModel);
        } else {


            List<HashMap> findRows = null;
            // findRows stays null when there is no where clause. findRowsByCondition also returns
            // null when the target has no rows.
            if (!detailParameter.noWhere()) {
                findRows = findRowsByCondition(swapWhereDetailParameter(new DetailParameterContext(context.getCurrentModel(), preModel, detailParameter.getWhere(), null)),
                        allTargetRows, detailParameter);
            }
            //目标中不含明细参数时处理
            if (!TriggerActionConfig.isDetailInparam(detailParameter.getTarget())) {
                // Targets that do not reference a detail use no source rows. Only matched target
                // rows and expressions decide the values.
                List<Parameter> targetList = detailParameter.getTarget();
                JSONObject executeJSON = null;
                if (!ArrayUtil.isEmpty(findRows)) {
                    for (HashMap findRow : findRows) {
                        List<Parameter> rowTargets = new ArrayList<>();
                        for (int i = 0; i < targetList.size(); i++) {
                            // Each matched row gets cloned parameters, so the matchValue computed
                            // for one row does not overwrite the value of another.
                            Parameter parameter = targetList.get(i).clone();
                            // A type value of "4" marks an expression. Its result is computed with
                            // the matched row passed as "targetRows" and kept as matchValue.
                            if("4".equals(parameter.getType().getValue())){
                                executeJSON = new JSONObject();
                                executeJSON.put("subId", subTabId);
                                executeJSON.put("targetRows", findRow);
                                executeJSON.put("preQueryMap",context.getPreQueryMap());
                                Object matchValue = ModelingFormulaUtil.getValueByExpression(context.getCurrentModel(),
                                        parameter.getExpression().getValue(), targetModel, executeJSON, preModel);
                                //替换表达式，用于后续取数
                                parameter.setMatchValue(matchValue);
                            }
                            rowTargets.add(parameter);
                        }
                        List<HashMap> rowList = new ArrayList<>();
                        rowList.add(findRow);
                        // One context per matched row; for example, three matched rows give three
                        // contexts, each with a single-row list.
                        DetailActionContext ctx = new DetailActionContext(
                                subTabId, allTargetRows, subTableProperty, rowList, rowTargets);
                        dacList.add(ctx);
                    }
                    return dacList;
                } else {

                    //直接新建明细数据
                    for (int i = 0; i < targetList.size(); i++) {
                        // With no matched rows, expressions are evaluated once with the isCreate
                        // flag. matchValue is set on the configured Parameter objects themselves,
                        // not on clones. The single context receives findRows, which is null or
                        // empty here.
                        Parameter parameter = targetList.get(i);
                        if("4".equals(parameter.getType().getValue())){
                            executeJSON = new JSONObject();
                            executeJSON.put("isCreate",isCreate);
                            executeJSON.put("preQueryMap",context.getPreQueryMap());
                            Object matchValue = ModelingFormulaUtil.getValueByExpression(context.getCurrentModel(), parameter.getExpression().getValue(), targetModel,executeJSON, preModel);
                            //替换表达式，用于后续取数
                            parameter.setMatchValue(matchValue);
                        }
                    }
                    DetailActionContext ctx = new DetailActionContext(
                            subTabId, allTargetRows, subTableProperty, findRows,
                            targetList);
                    dacList.add(ctx);
                    return dacList;
                }
            }

            // Targets that reference a detail: when target rows matched, only the first source row
            // is used, otherwise every source row is used.
            if (findRows != null && !findRows.isEmpty()) {
                dacList.addAll(buildDetailContextByFirstRow(context,findRows, targetModel,detailParameter, allTargetRows, subTableProperty,preModel));
            } else {
                dacList.addAll(buildDetailContextByDetail(context,findRows, targetModel,detailParameter, allTargetRows, subTableProperty, preModel));
            }
        }
        return dacList;
    }

    //按当前明细的每一行构建明细动作上下文
    List<DetailActionContext> buildDetailContextByDetail(TriggerActionContext context,List<HashMap> findTargetRows,IBaseModel model, DetailParameter detailParameter, List<HashMap> allTargetRows, SysDictExtendSubTableProperty subTableProperty, ModelingAppModelMainBase preModel) throws Exception {
        // Builds contexts from every source row. Nothing is built when the targets reference
        // neither a current-model detail nor a pre-model detail.
        List<DetailActionContext> detailActionContextList = new ArrayList<>();
        String subTabId = detailParameter.getId();
        String currentKey = ModelingFormulaUtil.getDetailKey(detailParameter.getTarget());
        String preModelDetailKey = ModelingFormulaUtil.getPreModelDetailKey(detailParameter.getTarget());
        if(StringUtil.isNull(currentKey)&&StringUtil.isNull(preModelDetailKey)){
            return detailActionContextList;
        }
        // Source rows in order of preference: the context's current row, then the target row set
        // by the per-row loop, then all rows of the referenced detail.
        List<Map<String, Object>> currentRows = new ArrayList<>();
        if(context.getCurrentRow()!=null){
            currentRows.add(context.getCurrentRow());
        }else if(context.getCurrentTargetRow()!=null){
            currentRows.add(context.getCurrentTargetRow());
        }else {
            currentRows = (List<Map<String, Object>>) getDetailRows(context.getCurrentModel(), preModel, currentKey,
                    preModelDetailKey,context.getCurrentModelDetailRowsMap());
        }
        if (currentRows != null && !currentRows.isEmpty()) {
            // Pre-query results are refreshed before any target formula is evaluated, because
            // evaluation reads them from the context.
            parsePreQuery(context);
            for (int i = 0; i < currentRows.size(); i++) {
                Map<String, Object> currentRowData = currentRows
                        .get(i);
                // With matched target rows, one context is built per pair of source row and
                // matched row; for example, 2 source rows and 3 matched rows give 6 contexts.
                if (!ArrayUtil.isEmpty(findTargetRows)) {
                    for (HashMap findTargetRow : findTargetRows) {
                        DetailParameterContext detailContext = new DetailParameterContext(context.getCurrentModel(), preModel, detailParameter.getTarget(), i, (ModelingAppModelMainBase) model, findTargetRow);
                        // A current-model detail key takes precedence. Only when it is blank is
                        // the source row treated as a pre-model row.
                        if(StringUtil.isNotNull(currentKey)) {
                            detailContext.setCurrentRow(currentRowData);
                            detailContext.setSubId(currentKey);
                        }else{
                            detailContext.setPreModelRow(currentRowData);
                            detailContext.setSubId(preModelDetailKey);
                        }
                        List<Parameter> target = swapRowsScriptVarsByDetail(context, detailContext);
                        List<HashMap> targetRows = new ArrayList<>();
                        targetRows.add(findTargetRow);
                        DetailActionContext ctx = new DetailActionContext(
                                detailParameter.getId(), allTargetRows, subTableProperty,
                                targetRows, target);

                        detailActionContextList.add(ctx);
                    }
                } else {

                    // Without matched rows, one context is built per source row, and
                    // findTargetRows is passed on as it is (null or empty).
                    DetailParameterContext detailContext = new DetailParameterContext(context.getCurrentModel(), preModel, detailParameter.getTarget(), i, (ModelingAppModelMainBase) model);
                    if(StringUtil.isNotNull(currentKey)) {
                        detailContext.setCurrentRow(currentRowData);
                        detailContext.setSubId(currentKey);
                    }else{
                        detailContext.setPreModelRow(currentRowData);
                        detailContext.setSubId(preModelDetailKey);
                    }
                    List<Parameter> target = swapRowsScriptVarsByDetail(context, detailContext);
                    DetailActionContext ctx = new DetailActionContext(
                            subTabId, allTargetRows, subTableProperty,
                            findTargetRows, target);

                    detailActionContextList.add(ctx);
                }
            }
            // Returns the contexts built from the source rows; the list is empty when the
            // referenced detail has no rows.
            return detailActionContextList;
        }
        return detailActionContextList;
    }

    /**
     * Same source-row selection as buildDetailContextByDetail, but only the first source row is
     * used, with row index 0.
     */
    List<DetailActionContext> buildDetailContextByFirstRow(TriggerActionContext context,List<HashMap> findTargetRows,IBaseModel model, DetailParameter detailParameter, List<HashMap> allTargetRows, SysDictExtendSubTableProperty subTableProperty, ModelingAppModelMainBase preModel) throws Exception {
        List<DetailActionContext> detailActionContextList = new ArrayList<>();
        String subTabId = detailParameter.getId();
        String currentKey = ModelingFormulaUtil.getDetailKey(detailParameter.getTarget());
        String preModelDetailKey = ModelingFormulaUtil.getPreModelDetailKey(detailParameter.getTarget());
        if(StringUtil.isNull(currentKey)&&StringUtil.isNull(preModelDetailKey)){
            return detailActionContextList;
        }
        // 只取当前明细的第一行
        List<Map<String, Object>> currentRows = new ArrayList<>();
        if(context.getCurrentRow()!=null){
            currentRows.add(context.getCurrentRow());
        }else if(context.getCurrentTargetRow()!=null){
            currentRows.add(context.getCurrentTargetRow());
        }else {
            currentRows = (List<Map<String, Object>>) getDetailRows(context.getCurrentModel(), preModel, currentKey,
                    preModelDetailKey, context.getCurrentModelDetailRowsMap());
        }
        if (currentRows != null && !currentRows.isEmpty()) {
            Map<String, Object> currentRowData = currentRows.get(0);

            // Each matched target row gets its own context, and all of them are evaluated against
            // the first source row.
            if (!ArrayUtil.isEmpty(findTargetRows)) {
                parsePreQuery(context);
                for (HashMap findTargetRow : findTargetRows) {

                    DetailParameterContext detailContext = new DetailParameterContext(context.getCurrentModel(), preModel, detailParameter.getTarget(), 0, (ModelingAppModelMainBase) model, findTargetRow);
                    if(StringUtil.isNotNull(currentKey)) {
                        detailContext.setCurrentRow(currentRowData);
                        detailContext.setSubId(currentKey);
                    }else{
                        detailContext.setPreModelRow(currentRowData);
                        detailContext.setSubId(preModelDetailKey);
                    }
                    List<Parameter> target = swapRowsScriptVarsByDetail(context, detailContext);
                    List<HashMap> targetRows = new ArrayList<>();
                    targetRows.add(findTargetRow);
                    DetailActionContext ctx = new DetailActionContext(detailParameter.getId(), allTargetRows, subTableProperty, targetRows, target);

                    detailActionContextList.add(ctx);
                }
                return detailActionContextList;
            } else {
                // With no matched rows, the context gets the full target row list as its rows, as
                // the existing comment explains.
                DetailParameterContext detailContext = new DetailParameterContext(context.getCurrentModel(), preModel, detailParameter.getTarget(), 0, (ModelingAppModelMainBase) model);
                if(StringUtil.isNotNull(currentKey)) {
                    detailContext.setCurrentRow(currentRowData);
                    detailContext.setSubId(currentKey);
                }else{
                    detailContext.setPreModelRow(currentRowData);
                    detailContext.setSubId(preModelDetailKey);
                }
                parsePreQuery(context);
                List<Parameter> target = swapRowsScriptVarsByDetail(context, detailContext);
                //由于没有选择子表数值，所以子表规则需要可以引用全部子表值
                DetailActionContext ctx = new DetailActionContext(detailParameter.getId(), allTargetRows, subTableProperty, allTargetRows, target);

                detailActionContextList.add(ctx);
                return detailActionContextList;
            }
        }
        return detailActionContextList;
    }


    /**
     * Overrides only to call the parent implementation, which returns its result unchanged.
     */
    @Override
	protected List<TriggerActionContext> buildTriggerContextByDetail(TriggerActionContext tempCtx, boolean isDetailWhere,ModelingAppModelMainBase preModel)
			throws Exception {
		return super.buildTriggerContextByDetail(tempCtx, isDetailWhere,preModel);
	}

	/**
     * detail中的where条件是detail，处理逻辑：
     * <p>
     * 通过对where条件是self,target,other,currentRow,preModelRow类型条件查询明细表中满足条件的行，然后将之前的
     * currentRow与满足条件的行进行匹配，进行更新或新增detail行
     *
     */
    void buildDetailContextByDetailWhere(TriggerActionContext context,
                                         IBaseModel model, DetailParameter detailParameter,
                                         List<HashMap> allTargetRows, SysDictExtendSubTableProperty subTableProperty,
                                         ModelingAppModelMainBase preModel, boolean isCreate, Set<IBaseModel> needSendMsgModel) throws Exception {
        // A fresh list is used for each source row below, because each iteration commits its
        // contexts before the next begins.
        List<DetailActionContext> detailActionContextList = new ArrayList<>();
        //先保存当前的目标行及其明细标识
        Map<String, Object> currentTargetRow = context.getCurrentTargetRow();
        // The saved target row and detail keys are local copies; this method may replace them but
        // never writes them back to the context.
        String currentTargetDKey = context.getDetailKey();
        String currentTargetPreModelKey = context.getPreModelDetailKey();
        // Detail keys referenced in the where conditions. When both are blank there is nothing to
        // match per row, and the method returns.
        String dkey = ModelingFormulaUtil.getDetailKey(detailParameter.getWhere());
        String preModelDetailKey = ModelingFormulaUtil.getPreModelDetailKey(detailParameter.getWhere());
        if (StringUtil.isNull(dkey)&&StringUtil.isNull(preModelDetailKey)) {
            return;
        }
        List<Map<String, Object>> currentRows = new ArrayList<>();
        if(context.getCurrentRow()!=null){
            currentRows.add(context.getCurrentRow());
        } else if(currentTargetRow!=null){
            //前一个明细表与当前条件的明细表一致时沿用该行
            if((StringUtil.isNotNull(currentTargetDKey)&&currentTargetDKey.equals(dkey))
                    ||(StringUtil.isNotNull(currentTargetPreModelKey)&&currentTargetPreModelKey.equals(preModelDetailKey))) {
                // A target row from the same detail as the where clause is reused alone; otherwise
                // every row of that detail is used.
                currentRows.add(currentTargetRow);
            }else {
                currentRows = (List<Map<String, Object>>) getDetailRows(context.getCurrentModel(), preModel, dkey,
                        preModelDetailKey, context.getCurrentModelDetailRowsMap());
            }
        }else {
            currentRows = (List<Map<String, Object>>) getDetailRows(context.getCurrentModel(), preModel, dkey,
                    preModelDetailKey,context.getCurrentModelDetailRowsMap());
        }

        if (currentRows != null && !currentRows.isEmpty()) {
            parsePreQuery(context);
            for (int i = 0; i < currentRows.size(); i++) {
                detailActionContextList = new ArrayList<>();
                Map<String, Object> currentRowData = currentRows.get(i);
                // The where parameters are resolved for source row i. The row is set as a
                // current-model row when a current-model key exists, otherwise as a pre-model row.
                DetailParameterContext detailParameterContext = new DetailParameterContext(context.getCurrentModel(), preModel, detailParameter.getWhere(), i);

                if (StringUtil.isNotNull(dkey)) {
                    detailParameterContext.setCurrentRow(currentRowData);
                } else {
                    detailParameterContext.setPreModelRow(currentRowData);
                }

                List<Parameter> bwhere = swapWhereDetailParameter(detailParameterContext);

                //获取到目标的子表
                List<HashMap> findTargetRows = findRowsByCondition(bwhere, allTargetRows, detailParameter);
                // findTargetRows is null when the target sub-table has no rows, and is all rows
                // when the detail where type is "all".
                if (TriggerActionConfig.isDetailInparam(detailParameter.getTarget())) {
                    // 如果set当中目标detail是detail，然后如果目标detail是detail(and当次循环存在目标)，则直接更新
                    // 如果目标detail是detail且当次循环不存在目标，则新增
                    if(context.getCurrentTargetRow()==null||(StringUtil.isNull(context.getDetailKey())&&StringUtil.isNull(context.getPreModelDetailKey()))) {
                        // If no target row is saved on the context, or it carries no detail key,
                        // the source row of this iteration becomes the row that target formulas
                        // read.
                        currentTargetRow = currentRowData;
                        currentTargetDKey = dkey;
                        currentTargetPreModelKey = preModelDetailKey;
                    }

                    // Each matched row gets a context whose formulas see both the chosen source
                    // row and that matched row; all of them are committed together.
                    if (!ArrayUtil.isEmpty(findTargetRows)) {
                        for (HashMap findTargetRow : findTargetRows) {
                            DetailParameterContext detailContext = new DetailParameterContext(context.getCurrentModel(), preModel, detailParameter.getTarget(), i, (ModelingAppModelMainBase) model, findTargetRow);
                            if(StringUtil.isNotNull(currentTargetDKey)) {
                                detailContext.setCurrentRow(currentTargetRow);
                                detailContext.setSubId(currentTargetDKey);
                            }else{
                                detailContext.setPreModelRow(currentTargetRow);
                                detailContext.setSubId(currentTargetPreModelKey);
                            }
                            List<Parameter> target = swapRowsScriptVarsByDetail(context, detailContext);
                            List<HashMap> targetRows = new ArrayList<>();
                            targetRows.add(findTargetRow);
                            DetailActionContext ctx = new DetailActionContext(
                                    detailParameter.getId(), allTargetRows,
                                    subTableProperty, targetRows, target);
                            detailActionContextList.add(ctx);
                        }
                        //直接进行提交操作
                        doDetailActionContextAndCommit(detailActionContextList, context.getCurrentModel(),model, preModel, isCreate, needSendMsgModel, context.getPreQueryMap());
                    } else {
                        // With no matches, one context is committed with the null or empty match
                        // list, and any target formulas are still evaluated.
                        DetailParameterContext detailContext = new DetailParameterContext(context.getCurrentModel(), preModel, detailParameter.getTarget(), i, (ModelingAppModelMainBase) model);
                        if(StringUtil.isNotNull(currentTargetDKey)) {
                            detailContext.setCurrentRow(currentTargetRow);
                            detailContext.setSubId(currentTargetDKey);
                        }else{
                            detailContext.setPreModelRow(currentTargetRow);
                            detailContext.setSubId(currentTargetPreModelKey);
                        }
                        List<Parameter> target = swapRowsScriptVarsByDetail(context, detailContext);
                        //由于没有选择子表数值，所以子表规则需要可以引用全部子表值
                        DetailActionContext ctx = new DetailActionContext(
                                detailParameter.getId(), allTargetRows,
                                subTableProperty, findTargetRows, target);
                        detailActionContextList.add(ctx);
                        //直接进行提交操作
                        doDetailActionContextAndCommit(detailActionContextList, context.getCurrentModel(), model, preModel, isCreate, needSendMsgModel,context.getPreQueryMap());
                        // If the target had no sub-table list before, it is read again after the
                        // commit, so later iterations match against the list present then.
                        if (allTargetRows == null) {
                            allTargetRows = ModelingFormulaUtil.getDetailRows(model, detailParameter.getId());
                        }
                    }
                } else {
                    // Targets that do not reference a detail are passed as configured, without
                    // formula substitution.
                    DetailActionContext ctx = new DetailActionContext(
                            detailParameter.getId(), allTargetRows,
                            subTableProperty, findTargetRows, detailParameter.getTarget());
                    detailActionContextList.add(ctx);
                    //直接进行提交操作
                    doDetailActionContextAndCommit(detailActionContextList, context.getCurrentModel(), model,preModel, isCreate, needSendMsgModel, context.getPreQueryMap());
                }

            }
        }
    }

    @Deprecated
    List<Parameter> swapRowsScriptVarsByDetail(TriggerActionContext context, IBaseModel tModel, List<Parameter> targetList, Map<String, Object> currentRow, String dkey, Map<String, Object> targetRow, Integer rowIndex)
            throws Exception {
        // Without a target model, a new main model is created so that expressions have a model to
        // evaluate against.
        if (tModel == null) {
            tModel = ModelingFormulaUtil.newMainModel(context);
        }
        List<Parameter> newTargetList = new ArrayList<>();
        JSONObject executeJSON = null;
        for (int i = 0; i < targetList.size(); i++) {
            // Parameters are cloned, so the type and matchValue changes below never touch the
            // configured list.
            Parameter item = targetList.get(i).clone();
            String script = null;
            Object obj = null;
            // Attachment targets are given type "6". An expression without a dot is used as the
            // value itself, while one with a dot is wrapped in $…$ and evaluated.
            if (item.getName() != null && "Attachment".equals(item.getName().getType())) {
                // 解析值的时候，需要取id值
                script = item.getExpression().getValue();
                item.setType(new TextValue("附件" + new Date(), "6"));
                if (StringUtil.isNull(script)) {
                    newTargetList.add(item);
                    continue;
                } else {
                    if (script.indexOf(".") == -1) {// 是变量
                        obj = item.getExpression().getValue();
                        item.setMatchValue(obj);
                        newTargetList.add(item);
                        continue;
                    } else {
                        script = "$" + script + "$";// 待解析内容
                    }
                }
            } else if ("4".equals(item.getType().getValue())) {
                // 如果是表达式再进行处理
                item.setType(new TextValue("公式转固定值" + new Date(), "1"));
                script = item.getExpression().getValue();
            }
            if (StringUtil.isNull(script)) {// 如果表达式为空，直接给原值
                newTargetList.add(item);
            } else {
                // Evaluation receives the detail id, the current row, the target row, the row
                // index and the pre-query results, with no pre-model.
                executeJSON = new JSONObject();
                executeJSON.put("subId", dkey);
                executeJSON.put("currentRows", currentRow);
                executeJSON.put("targetRows", targetRow);
                executeJSON.put("rowIndex", rowIndex);
                executeJSON.put("preQueryMap", context.getPreQueryMap());
                obj = ModelingFormulaUtil.getValueByExpression(context.getCurrentModel(), script, tModel, executeJSON, null);
                // 公式计算出来的值需要在界面上展示出来
                item.setMatchValue(obj);
                newTargetList.add(item);
            }
        }
        return newTargetList;
    }

    List<Parameter> swapRowsScriptVarsByDetail(TriggerActionContext context, DetailParameterContext detailParameterContext) throws Exception {

        // Same conversion as the overload above, but every input comes from the
        // DetailParameterContext, and the pre-model row and the pre-model are passed as well.
        IBaseModel tModel = detailParameterContext.getTargetModel();
        if (tModel == null) {
            tModel = ModelingFormulaUtil.newMainModel(context);
        }
        List<Parameter> newTargetList = new ArrayList<>();
        JSONObject executeJSON = null;

        // Converts the parameter list held by the DetailParameterContext, which callers fill with
        // either target or where parameters.
        List<Parameter> targetList = detailParameterContext.getWhereTargets();
        for (int i = 0; i < targetList.size(); i++) {
            Parameter item = targetList.get(i).clone();
            String script = null;
            Object obj = null;
            if (item.getName() != null && "Attachment".equals(item.getName().getType())) {
                // 解析值的时候，需要取id值
                script = item.getExpression().getValue();
                item.setType(new TextValue("附件" + new Date(), "6"));
                if (StringUtil.isNull(script)) {
                    newTargetList.add(item);
                    continue;
                } else {
                    if (script.indexOf(".") == -1) {// 是变量
                        obj = item.getExpression().getValue();
                        item.setMatchValue(obj);
                        newTargetList.add(item);
                        continue;
                    } else {
                        script = "$" + script + "$";// 待解析内容
                    }
                }
            } else if ("4".equals(item.getType().getValue())) {
                // 如果是表达式再进行处理
                item.setType(new TextValue("公式转固定值" + new Date(), "1"));
                script = item.getExpression().getValue();
            }
            if (StringUtil.isNull(script)) {// 如果表达式为空，直接给原值
                newTargetList.add(item);
            } else {
                executeJSON = new JSONObject();
                executeJSON.put("subId", detailParameterContext.getSubId());
                executeJSON.put("currentRows", detailParameterContext.getCurrentRow());
                executeJSON.put("targetRows", detailParameterContext.getTargetRow());
                // Unlike the overload above, the pre-model row is also available to the
                // expression.
                executeJSON.put("preModelRows", detailParameterContext.getPreModelRow());
                executeJSON.put("rowIndex", detailParameterContext.getRowIndex());
                executeJSON.put("preQueryMap", context.getPreQueryMap());
                obj = ModelingFormulaUtil.getValueByExpression(context.getCurrentModel(), script, tModel, executeJSON, detailParameterContext.getPreModel());
                // 公式计算出来的值需要在界面上展示出来
                item.setMatchValue(obj);
                newTargetList.add(item);
            }
        }
        return newTargetList;
    }

    /**
     * 在需要更新目标表的明细表数据时，处理逻辑如下：
     * 1、通过对where条件是self,target,other,currentRow,preModelRow类型条件查询明细表中满足条件的行，
     * 2、进行更新
     *
     * @param whereList       where条件
     * @param allTargetRows   全部明细表数据
     * @param detailParameter detail配置
     * @return 满足条件的明细表数据
     * @throws Exception
     */
    public List<HashMap> findRowsByCondition(List<Parameter> whereList,
                                             List<HashMap> allTargetRows, DetailParameter detailParameter)
            throws Exception {
        // Returns null when the target has no rows or the sub-table id is blank, and returns all
        // rows when there is no condition or the where type is "all".
        String subTabId = detailParameter.getId();
        if (allTargetRows == null || allTargetRows.isEmpty()) {
            return null;
        } else if (StringUtil.isNull(subTabId)) {
            return null;
        } else if (whereList == null || whereList.isEmpty()) {
            return allTargetRows;
        } else {
            String detailWhereType = detailParameter.getDetailWhereType();
            //如果明细的查找类型是全部则直接返回
            if(ModelingHQLConstant.WHERE_TYPE_ALL.equals(detailWhereType)) {
                return allTargetRows;
            }
            List<HashMap> findedList = new ArrayList<>();
            // Conditions are combined with AND unless the detail where type is OR.
            String logicalOperators = (ModelingHQLConstant.LINK_AND);
            if(ModelingHQLConstant.LINK_OR.equals(detailWhereType)){
                logicalOperators = ModelingHQLConstant.LINK_OR;
            }
            for (int i = 0; i < allTargetRows.size(); i++) {
                Map<String, Object> row = (Map<String, Object>) allTargetRows.get(i);

                // A row's result is the last condition evaluated. Conditions whose field cannot be
                // found in the row are skipped, and a row where none can be found is excluded.
                boolean isExist = false;
                for (int j = 0; j < whereList.size(); j++) {// 进行条件判断
                    Parameter parameter = whereList.get(j);
                    String fieldId = ParameterUtil.getRowFieldId(parameter, row,
                            subTabId);
                    if (fieldId != null) {

                        Object obj = row.get(fieldId);
                        // Evaluation stops early on the first false under AND or the first true
                        // under OR. For example, AND over [true,false] excludes the row, and OR
                        // over [false,true] includes it.
                        isExist = ParameterUtil.judgeMatch(parameter, obj, false);
                        //与或条件下结果已确定时结束判断
                        if((ModelingHQLConstant.LINK_AND.equals(logicalOperators)&&!isExist)
                                ||(ModelingHQLConstant.LINK_OR.equals(logicalOperators)&&isExist)) {
                            break;
                        }
                    }
                }

                if (isExist) {
                    findedList.add((HashMap) row);
                }
            }
            return findedList;
        }
    }

    /**
     * Updates every target model of the context. Only modeling main services are handled; for any
     * other service the target list is returned without updates.
     */
    public List<IBaseModel> doUpdateMainModel(TriggerActionContext context)
            throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("开始主表更新");
        }
        IBaseService targetService = context.getTargetService();
        if (targetService instanceof IModelingAppModelMainBaseService) {
            boolean isSetModel = false;
            // With no current model, each target becomes the current model in turn, so the last
            // one processed remains current afterwards.
            if (context.getCurrentModel() == null) {
                isSetModel = true;
            }
            String currentModelId = isSetModel ? null : context.getCurrentModel().getFdId();
            RequestContext requestContext = new RequestContext();

            String cacheModelKey = null;
            JSONObject authProperty = ModelingDictDataUtil.getAuthProperty();
            // Authorization properties travel to the service as a JSON string request parameter.
            requestContext.setParameter("authProperty", authProperty.toString());
            TriggerActionConfig config = context.getActionConfig();
            boolean isExistAtt = config.hasAttachmentInTarget();
            IModelingAppModelMainBaseService modelMainBaseService = (IModelingAppModelMainBaseService) targetService;
            for (IBaseModel targetModel : context.getTargetModelList()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("更新 item:" + targetModel.getFdId());
                }
                // Cache key is the module model id and the record id joined by "_"; for example,
                // model "m1" and record "r9" give "m1_r9".
                cacheModelKey = ((ModelingAppModelMainBase) targetModel).getFdModel().getFdId() + "_" + targetModel.getFdId();
                //优先使用缓存中的数据
                if (context.getCacheModel().containsKey(cacheModelKey)) {
                    // A cached instance replaces the listed one, so updates made earlier in the
                    // same trigger run are not lost.
                    targetModel = context.getCacheModel().get(cacheModelKey);
                }
                // The record that fired the trigger is updated from the in-memory current model,
                // so its pending values are the ones saved.
                if(targetModel.getFdId().equals(currentModelId)){
                    targetModel = context.getCurrentModel();
                }
                    if (isSetModel) {
                        context.setCurrentModel((ModelingAppModelMainBase) targetModel);
                    }
                    // Request parameters are set up before the model settings are read and before
                    // the model is converted to a form.
                    setFormParameter(targetModel, context, requestContext);

                    getSysMetadataService().readModelSetting(targetModel, requestContext);
                if (targetModel instanceof ExtendAuthModel) {
                    ExtendAuthModel authModel = (ExtendAuthModel) targetModel;
                    // Authorization fields are recalculated before conversion, so the form carries
                    // the current values.
                    authModel.recalculateFields();
                }
                IExtendForm targetForm = modelMainBaseService.convertModelToForm4Trigger(null, targetModel,
                        requestContext,isExistAtt);
                if (isExistAtt) {
                    // The attachment step returns a map whose "targetKey" set lists attachment
                    // keys; existing attachments with those keys on this record are deleted.
                    Map<String, Object> returnMap = setAttachmentParameter(context, requestContext, targetForm);
                    clearAttMain(returnMap, context.getActionConfig().getTargetMainModelName(), targetForm.getFdId());
                }
                //如果是流程则更新时不启动流程
                if (hasFlowModel(targetForm)) {
                    // Setting the flag to "false" makes the update save the record without
                    // starting its workflow.
                    ISysWfMainForm wfmf = (ISysWfMainForm)targetForm;
                    wfmf.getSysWfBusinessForm().setCanStartProcess("false");
                }
                    modelMainBaseService.update4Trigger(targetForm, requestContext,isExistAtt);
                targetService.getBaseDao().flushHibernateSession();
                // The updated model is cached for later steps. The returned list is still the
                // context's original list, not the replaced instances.
                context.getCacheModel().put(cacheModelKey, targetModel);
            }
            if(logger.isDebugEnabled()){
                logger.debug("主表更新结束"+context.getTargetModelList().size());
            }
        }
        return context.getTargetModelList();
    }


    /**
     * Creates one new main record: request parameters, then form initialisation, attachments,
     * document status, add and flush, in that order.
     */
    public Set<IBaseModel> doCreateMainModel(TriggerActionContext context)
            throws Exception {
        if(logger.isDebugEnabled()){
            logger.debug("开始主表新建");
        }
        Set<IBaseModel> iBaseModelList = new HashSet<>();
        RequestContext requestContext = new RequestContext();
        if(logger.isDebugEnabled()){
            logger.debug("新增主表参数 :"+context.getActionConfig().toString());
        }
        // Request parameters are filled before initFormSetting, because the new form is
        // initialised from this request context.
        setFormParameter(null, context, requestContext);
		setModelingParameter(context, requestContext);
        IExtendDataService targetService = context.getTargetService();
        IExtendForm targetForm = targetService.initFormSetting(null,
                requestContext);
        setAttachmentParameter(context, requestContext,targetForm);
    	setDocStatusValue(context, targetForm, requestContext);
        targetService.add(targetForm, requestContext);
        // 立即刷到数据库中
        targetService.getBaseDao().flushHibernateSession();
        // The saved record is read back by id and module name, so the caller receives the
        // persisted model rather than the form.
        if(logger.isDebugEnabled()){
            logger.debug("新增主表 :"+context.getActionConfig().getTargetMainModelName()+":"+targetForm.getFdId());
        }
        IBaseModel mainModel = targetService.findByPrimaryKey(targetForm.getFdId(), context.getActionConfig().getTargetMainModelName(),true);
        iBaseModelList.add(mainModel);
        return iBaseModelList;
    }

    /**
     * Resolves the people used as drafters. The current user is used when no identity is
     * configured or when resolution yields nobody.
     */
    protected List<SysOrgPerson> getDrafter(TriggerActionContext context)
            throws Exception {
        List<SysOrgPerson> drafters = new ArrayList<>();
        if (logger.isDebugEnabled()) {
            logger.debug(context.getBehavior().getFdAction());
        }
        TriggerActionConfig config = context.getActionConfig();
        MetaData identity = config.getIdentity();

        if (identity == null||identity.getType()==null) {
            drafters.add(UserUtil.getUser());
            return drafters;
        }

        switch (config.getIdentityType(identity)) {
            case DRAFTSMAN:
                // The current model must implement IBaseCreateInfoModel; its creator becomes the
                // only drafter.
                drafters.add(((IBaseCreateInfoModel) context.getCurrentModel())
                        .getDocCreator());
                return drafters;
            case CURRENTMAN:
                drafters.add(UserUtil.getUser());
                return drafters;
            case ORG_ELEMENT:
                // Identity value holds org element ids separated by ';' or ','; for example,
                // "a;b,c" gives three ids, which are expanded to persons.
                List elements = getSysOrgCoreService().findByPrimaryKeys(
                        identity.getValue().split("[;,]"));
                List persons = getSysOrgCoreService().expandToPerson(elements);
                ArrayUtil.concatTwoList(persons, drafters);
                break;
            case FORMULA:
                // The identity value is run as a rule script. A single person is added directly, a
                // list is expanded to persons, and any other result adds nobody.
                IRuleProvider provider = ModelingFormulaUtil
                        .getRuleProvider(context.getCurrentModel());
                RuleFact fact = new RuleFact(context.getCurrentModel());
                fact.setScript(identity.getValue());
                Object els = provider.executeRules(fact);
                if (els instanceof SysOrgPerson) {
                    drafters.add((SysOrgPerson) els);// 具体到人，直接添加
                } else if (els instanceof List) {
                    List ps = getSysOrgCoreService()
                            .expandToPerson((List) els);
                    ArrayUtil.concatTwoList(ps, drafters);
                }
                break;
            default:

                break;
        }
        // Falls back to the current user when none of the branches added anyone.
        if (!drafters.isEmpty()) {
            return drafters;
        }
        drafters.add(UserUtil.getUser());
        return drafters;
    }


    /**
     * 设置文档状态设置
     * @param context
     * @param targetForm
     * @param requestContext
     * @throws Exception
     */
    private void setDocStatusValue(TriggerActionContext context,
                                   IExtendForm targetForm, RequestContext requestContext) throws Exception {
        // Only workflow forms get a document status; the form must be a ModelingAppModelMainForm.
        // The status has to be set before the form is added.
        if (hasFlowModel(targetForm)) {
            ModelingAppModelMainForm modelMainForm = (ModelingAppModelMainForm) targetForm;
            if (context.getActionConfig().isSkipDraftNode()) {
                // 跳过起草节点
                modelMainForm.setDocStatus("20");
            } else {
                // 不跳过起草节点
                modelMainForm.setDocStatus("10");
            }
        }
    }

    /**
     * 设置建模相关的参数
     * @param context
     * @param requestContext
     * @throws Exception
     */
    private void setModelingParameter(TriggerActionContext context,
            RequestContext requestContext) throws Exception {
        // Only non-blank ids are set, so a blank configuration leaves these request parameters
        // absent.
        if (StringUtil.isNotNull(context.getActionConfig().getTargetAppModelId())) {
            requestContext.setParameter("fdAppModelId",
                    context.getActionConfig().getTargetAppModelId());
        }
		if (StringUtil.isNotNull(context.getActionConfig().getTargetAppFlowId())) {
        	requestContext.setParameter("fdAppFlowId",
        			context.getActionConfig().getTargetAppFlowId());
        }
	}

	/**
	 * Looks up the "backgroundAuthService" bean on the first call and caches it.
	 */
	public IBackgroundAuthService getBackgroundAuthService() {
        if (backgroundAuthService == null) {
            backgroundAuthService = (IBackgroundAuthService) SpringBeanUtil
                    .getBean("backgroundAuthService");
        }
        return backgroundAuthService;
    }

    protected void sendNotify(TriggerActionContext context,
                              Set<IBaseModel> models) throws Exception {
        // A null context, a null model set or an empty model set does nothing, as does an action
        // without a "msgArray" entry.
        if (context == null || models == null || models.isEmpty()) {
            return;
        }
        TriggerActionConfig config = context.getActionConfig();
        if (!config.getActionJson().containsKey("msgArray")) {// 消息去代办配置
            return;
        }
        for (IBaseModel model : models) {
            sendNotify(context, model);
        }

    }

    protected void sendNotify(TriggerActionContext context,
                              IBaseModel mainModel) throws Exception {
        TriggerActionConfig config = context.getActionConfig();
        if (!config.getActionJson().containsKey("msgArray")) {// 消息去代办配置
            return;
        }
        // Each msgArray entry names a behavior id and a type; entries with a blank behavior id are
        // skipped.
        JSONArray array = config.getActionJson().getJSONArray("msgArray");
        if (array == null || array.isEmpty()) {
            return;
        }
        logger.debug("add to msg config ::" + array.toString());
        for (int i = 0; i < array.size(); i++) {
            String behaviorId = array.getJSONObject(i).getString("behaviorId");
            String type = array.getJSONObject(i).getString("type");// remove or add
            if (StringUtil.isNull(behaviorId)) {
                continue;
            }
            SysModelingBehavior behavior = (SysModelingBehavior) getSysModelingBehaviorService()
                    .findByPrimaryKey(behaviorId);
            // 根据key将当前用户的待办撤销
            if ("remove".equals(type)) {
                // For "remove", the behavior's fdAction JSON must contain msg.notify with a "type"
                // entry. Its "key" then selects the to-do from which the current user is removed.
                JSONObject param = JSONObject.parseObject(behavior
                        .getFdAction());
                JSONObject msg = param.getJSONObject("msg");
                if (!msg.containsKey("notify")) {
                    continue;
                }
                JSONObject notify = msg.getJSONObject("notify");
                if (!notify.containsKey("type")) {
                    continue;
                }
                String key = notify.getString("key");
                // Removal applies only to models that implement ISysNotifyModel; other models are
                // left unchanged.
                if (mainModel instanceof ISysNotifyModel) {
                    ISysNotifyModel nm = (ISysNotifyModel) mainModel;
                    getSysNotifyTodoProvider().removePerson(nm, key,
                            UserUtil.getUser());
                }
            }
            if ("add".equals(type)) {
                // For "add", the behavior runs on the model with a fresh request context. Any
                // other type value does nothing.
                BehaviorContext behaviorContext = new BehaviorContext(
                        new RequestContext(),
                        (ModelingAppModelMainBase) mainModel, behavior);
                getBizTriggerBehavior().doBehavior(behaviorContext);
            }
        }

    }

    /**
     * Looks up the "sysModelingBehaviorService" bean on the first call and caches it.
     */
    public ISysModelingBehaviorService getSysModelingBehaviorService() {
        if (sysModelingBehaviorService == null) {
            sysModelingBehaviorService = (ISysModelingBehaviorService) SpringBeanUtil
                    .getBean("sysModelingBehaviorService");
        }
        return sysModelingBehaviorService;
    }

    /**
     * Looks up the "bizTriggerBehavior" bean on the first call and caches it.
     */
    protected IBizTriggerBehavior getBizTriggerBehavior() {
        if (bizTriggerBehavior == null) {
            bizTriggerBehavior = (IBizTriggerBehavior) SpringBeanUtil
                    .getBean("bizTriggerBehavior");
        }
        return bizTriggerBehavior;
    }

    /**
     * Looks up the "sysNotifyTodoProvider" bean on the first call and caches it.
     */
    public ISysNotifyTodoProvider getSysNotifyTodoProvider() {
        if (sysNotifyTodoProvider == null) {
            sysNotifyTodoProvider = (ISysNotifyTodoProvider) SpringBeanUtil
                    .getBean("sysNotifyTodoProvider");
        }
        return sysNotifyTodoProvider;
    }
    
  /**
   * Looks up the "sysAttMainService" bean on the first call and caches it.
   */
  public ISysAttMainCoreInnerService getSysAttMainService() {
	  if (sysAttMainService == null) {
		  sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
                    .getBean("sysAttMainService");
	  }
	  return sysAttMainService;
  }
    
    /**
     * 清除附件,仅仅是对更新附件删除进行处理,不去递归删除子数据
     * @param returnMap
     * @param modelName
     * @param modelId
     * @throws Exception
     */
    private void clearAttMain(Map<String, Object> returnMap, String modelName,
			String modelId) throws Exception {
		// Nothing is deleted unless the map holds a non-empty "targetKey" set of attachment keys.
		if (!returnMap.containsKey("targetKey")) {
			return;
		}
		Set<String> targetKeys = (Set<String>) returnMap.get("targetKey");
		if (targetKeys == null || targetKeys.isEmpty()) {
			return;
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SysAttMain.class.getName());
		// Attachment records are selected by owning module name, record id and an IN list of the
		// keys.
		String whereBlock = "sysAttMain.fdModelName='"+modelName+"' and sysAttMain.fdModelId='"+modelId+"'";
		whereBlock = StringUtil.linkString(whereBlock, " and ", HQLUtil.buildLogicIN("sysAttMain.fdKey", new ArrayList<>(targetKeys)));
		hqlInfo.setWhereBlock(whereBlock);
		List<IBaseModel> attList = getSysAttMainService().findList(hqlInfo);
		if (attList == null || attList.isEmpty()) {
			return;
		}
		// Each matching attachment is deleted individually through the attachment service.
		for (int i = 0; i < attList.size(); i ++) {
			getSysAttMainService().delete(attList.get(i));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Map<String,Object> parsePreQuery(TriggerActionContext context) throws Exception {
		// Runs the configured pre-queries and replaces the context's preQueryMap with their
		// results, which formula evaluation reads afterwards.
		TriggerActionConfig config = context.getActionConfig();
		List<PreQueryParameter> preQuery  = config.getPreQuery();
		//获得规则中有的昵称
		Map<String, Object> nickNameMap = new HashMap<>();
		// Only pre-queries whose nickname appears in a main or detail target are run; the others
		// are skipped.
		checkedTargetList(config.getTarget(), nickNameMap);
		List<DetailParameter> detail = config.getDetail();
		if(detail != null) {
			for(DetailParameter de:detail) {
				checkedTargetList(de.getTarget(), nickNameMap);
			}
		}
		Map<String, Object> resultValue = new HashMap<>();
		for(PreQueryParameter pQ:preQuery) {
			String ModelId =  pQ.getTarget().getValue();
			if(!nickNameMap.containsKey(pQ.getNickName())||ModelId==null) {
				continue;
			}
			// The pre-query target is a module model id, and a missing module skips that
			// pre-query.
			ModelingAppModel modelingAppModel = (ModelingAppModel)getModelingAppModelService().findByPrimaryKey(ModelId);
			if(modelingAppModel==null) {
				continue;
			}
			SysDictModel dictModel = getSysDictModel(modelingAppModel);
			ModelingParamHqlContext paramHqlContext = new ModelingParamHqlContext(modelingAppModel);
			ParameterUtil.swapPreQueryConfigByCurrentUser(config,context.getCurrentModel());
			paramHqlContext.setWhereParameterList(pQ.getWhere());
			paramHqlContext.setDictModel(dictModel);
			paramHqlContext.setWhereType(pQ.getWhereType());
			paramHqlContext.setContextSource("trigger");
			//构建查询语句
			HQLInfo hqlInfo = paramHqlContext.buildHql();
			// The query is answered by the flow service when the module has flow enabled, and by
			// the simple service otherwise.
			IModelingAppModelMainBaseService targetService = null;
			if(modelingAppModel.getFdEnableFlow()) {
				targetService = (IModelingAppModelMainService)SpringBeanUtil.getBean("modelingAppModelMainService");
			}else {
				targetService = (IModelingAppSimpleMainService)SpringBeanUtil.getBean("modelingAppSimpleMainService");
			}
			// The alias is the entity name from its last "_", underscore included; for example,
			// "x_main_ab12" gives "_ab12".
			String xformTableName = ((SysDictExtendModel)dictModel).getEntityName();
			xformTableName = xformTableName.substring(xformTableName.lastIndexOf("_"));
			PreQueryBackValue bValue = pQ.getBackValue();
			String nickName = pQ.getNickName();
			List<MetaData> sum = bValue.getSum();
			List<MetaData> max = bValue.getMax();
			List<MetaData> min = bValue.getMin();
			List<MetaData> avg = bValue.getAvg();
			// When firstRow is "1", the first match is stored under the nickname. With no match,
			// an empty instance of the module's main class is stored instead.
			if("1".equals(bValue.getFirstRow())) {
				Object main = targetService.findFirstOne(hqlInfo);
				if(main!=null) {
					resultValue.put(nickName, main);
				}else {
					if(modelingAppModel.getFdEnableFlow()) {
						resultValue.put(nickName, new ModelingAppModelMain());
					}else {
						resultValue.put(nickName, new ModelingAppSimpleMain());
					}
				}
			}
			// Select list starts with count(*), and aggregates are appended in sum, max, min, avg
			// order; for example, sum [f1] and max [f2] with alias "_t" give
			// "count(*),sum(_t.f1),max(_t.f2)".
			StringBuilder selectBlock = new StringBuilder("count(*)");
			appendSelectBlock4PreQuery(selectBlock, sum, xformTableName, "sum");
			appendSelectBlock4PreQuery(selectBlock, max, xformTableName, "max");
			appendSelectBlock4PreQuery(selectBlock, min, xformTableName, "min");
			appendSelectBlock4PreQuery(selectBlock, avg, xformTableName, "avg");
			//不需要count且没有聚合字段时跳过
			if(!"1".equals(bValue.getCount())&&"count(*)".equals(selectBlock.toString())){
				continue;
			}
			hqlInfo.setSelectBlock(selectBlock.toString());
			// Ordering is cleared because the query returns aggregate values only.
			hqlInfo.setOrderBy(null);
			List count = targetService.findValue(hqlInfo);
			// An empty result or a null first value stores nothing for this nickname.
			if(count.isEmpty()||count.get(0)==null) {
				continue;
			}else if (!(count.get(0) instanceof Long) || !"count(*)".equals(selectBlock.toString())) {
				// With several columns, index 0 holds the count, stored under "nick*count()", even
				// when count was not requested. The aggregates follow under keys such as
				// "nick*sum(f1)", read in the same order they were appended.
				if(count.get(0) instanceof Object[]) {
					Object[] result = (Object[]) count.get(0);
					resultValue.put(nickName+"*"+"count()", result[0]);
					int index = 1;
					index = putResultValue4PreQuery(resultValue, sum, index, result, nickName, "sum");
					index = putResultValue4PreQuery(resultValue, max, index, result, nickName, "max");
					index = putResultValue4PreQuery(resultValue, min, index, result, nickName, "min");
					index = putResultValue4PreQuery(resultValue, avg, index, result, nickName, "avg");
				}
			}else{
				// With only count(*) selected, the single Long is stored under "nick*count()".
				resultValue.put(nickName+"*"+"count()", count.get(0));
			}
		}
		context.setPreQueryMap(resultValue);
		return resultValue;
		
	}
	/**
	 * Collects pre-query nicknames referenced by the targets as keys of nickNameMap; the value
	 * stored is always "true".
	 */
	private void checkedTargetList(List<Parameter> target, Map<String, Object> nickNameMap) throws Exception {
		if(target==null) {
			return ;
		}
		for(Parameter tg:target) {
			//公式的处理逻辑
			if("4".equals(tg.getType().getValue())) {
				// Expressions of type "4" are scanned for $…$ pairs. Inside a pair, the text
				// before the first '*' is a nickname; for example, "$q1*sum(f)$+$fdName$" records
				// only q1.
				String expr = tg.getExpression().getValue();
				if(StringUtil.isNull(expr)) {
					continue;
				}
				char[] e = expr.toCharArray();
				//第一个符号
				int startIdx = -1;
				for(int i=0;i<e.length;i++) {
					char c = e[i];
					if(startIdx!=-1) {
						if(c=='$') {
							String fieldName = expr.substring(startIdx+1,i);
							if(fieldName.indexOf("*")>-1) {
								nickNameMap.put(fieldName.split("\\*")[0], "true");
							}
							startIdx = -1;
						}
					}else {
						if(c=='$') {
							startIdx=i;
						}
					}
				}
				
			}else if("6".equals(tg.getType().getValue())||"Attachment".equals(tg.getName().getType())||"Attachment[]".equals(tg.getName().getType())) {
				// For attachment targets the whole expression is checked, and the text before its
				// first '*' is recorded as a nickname.
				String expr = tg.getExpression().getValue();
				if(StringUtil.isNull(expr)) {
					continue;
				}
				//获取附件，如果附件使用的是前查询里面的内容，那么昵称也需要的
				if(expr.indexOf("*")>-1) {
					nickNameMap.put(expr.split("\\*")[0], "true");
				}
			}
		}
	}
	/**
	 * Appends ",key(alias.field)" for each field; for example, key "sum", alias "_t" and field
	 * "f1" give ",sum(_t.f1)".
	 */
	private StringBuilder appendSelectBlock4PreQuery(StringBuilder sb,List<MetaData> sumList,String xformTableName,String key) throws Exception {
		for(MetaData sum:sumList) {
			String sumField = sum.getValue();
			sb.append(",").append(key+"("+xformTableName+"."+sumField+")");
		}
		return sb;
	}
	/**
	 * Reads one result column per field, starting at index, and returns the next unread index, so
	 * the calls must follow the append order.
	 */
	private int putResultValue4PreQuery(Map<String, Object> resultValue,List<MetaData> sumList,int index,Object[] result,String nickName,String key) throws Exception {
		for(int i=0;i<sumList.size();i++) {
			resultValue.put(nickName+"*"+key+"("+sumList.get(i).getValue()+")", result[index]);
			index++;
		}
		return index;
	}
}
