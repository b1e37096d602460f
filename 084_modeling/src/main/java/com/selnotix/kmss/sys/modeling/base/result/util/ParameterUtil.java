/*
 * Turns a behavior's stored action JSON into a TriggerActionConfig made of Parameter lists,
 * resolves those parameters against variables passed in by the caller and then against model
 * formulas, and finally uses them to test match conditions and to fill detail-table rows.
 * swapToTriggerActionConfig drives the build: each JSON section goes through buildParameters,
 * which gives every WhereTarget a key and passes it to buildParametersItem. That method reads the
 * vars, constVars and whereVars maps that buildBehaviorOrSceneContext and setVarsCtx put on the
 * context earlier. The swap*ByCurrentUser methods must run after the build, because they evaluate
 * the type "4" expressions it produced; judgeMatch and its helpers then compare values, and
 * swapRow writes target parameters into row maps and copies attachments through swapAttMainForRow
 * and cloneAttMain.
 */
package com.selnotix.kmss.sys.modeling.base.result.util;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.Parameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.WhereTarget;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.DetailEle;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.DetailParameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.DetailQueryElement;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.DetailQueryParameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.Flow;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.Message;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.PreModelElement;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.PreModelParameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.PreQueryElement;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.PreQueryParameter;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.action.TriggerActionConfig;
import com.selnotix.kmss.sys.modeling.main.service.context.BehaviorContext;
import com.selnotix.kmss.sys.modeling.main.service.context.DetailActionContext;
import com.selnotix.kmss.sys.modeling.main.service.context.ScenesContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods and no per-call state; the single static logger lets the row,
 * attachment and formatting helpers record a failure and carry on with the rest of the loop.
 */
public class ParameterUtil {

    private static final Logger logger = LoggerFactory.getLogger(ParameterUtil.class);

    /**
     * Returns null when the behavior has no action text or no target model, so callers must check
     * for null. Otherwise the result always has target and detail lists, even if they are empty,
     * while the msg, flow, preModel, preQuery and detailQuery parts are set only when their JSON
     * keys are present.
     */
    public static TriggerActionConfig swapToTriggerActionConfig(BehaviorContext context) throws Exception{
        Logger logger = LoggerFactory.getLogger(ParameterUtil.class);
        SysModelingBehavior behavior = context.getBehavior();
        if(StringUtil.isNull(behavior.getFdAction())){
            return null;
        }else {
            // The text is parsed before the target-model check, so malformed action text makes the
            // parse fail and the exception leaves the method even when the target model is
            // missing.
            JSONObject actionJson = JSONObject.fromObject(behavior.getFdAction());
            if (behavior.getModelTarget() == null) {
                return null;
            }
            TriggerActionConfig config = new TriggerActionConfig();
            config.setBehavior(context.getBehavior());
            config.setCurrentModelNull(context.isCurrentModelNull());
            // whereType is written into the parsed JSON as well, so the fastjson copy stored on
            // the config at the end also carries it.
            actionJson.put("whereType",behavior.getFdWhereType());
            config.setWhereType(behavior.getFdWhereType());

            // With the all-records where type, no where parameters are built and the config's
            // where list is left at whatever value TriggerActionConfig starts with.
            if(!ModelingHQLConstant.WHERE_TYPE_ALL.equals(behavior.getFdWhereType())){
                config.setWhere(buildParameters(context,actionJson,"where",null));
            }

            // preWhere is always built; buildParameters turns a missing or empty list into an
            // empty list, so the field is never left null here.
            config.setPreWhere(buildParameters(context, actionJson, "preWhere", null));
            if(actionJson.containsKey("preWhereType")){
                config.setPreWhereType(actionJson.getString("preWhereType"));
            }

            if(actionJson.containsKey("detailQuery")){
                // The detailQuery section is only read when the key exists; without it the
                // config's detailQuery stays unset rather than empty.
                List<DetailQueryParameter> detailQueryParameters = buildDetailQueryParameters(context, DetailQueryElement.swapArrayList(actionJson, "detailQuery"));
                config.setDetailQuery(detailQueryParameters);
            }

            // A missing sqlWhereType defaults to "0", and the raw SQL text and its parameters are
            // only copied when the type equals SQL_WHERE_TYPE_Y.
            config.setSqlWhereType(actionJson.optString("sqlWhereType","0"));
            if(ModelingHQLConstant.SQL_WHERE_TYPE_Y.equals(actionJson.optString("sqlWhereType","0"))){
                config.setSqlWhere(actionJson.optString("sqlWhere",""));
                config.setSqlParams(buildParameters(context, actionJson, "sqlWhereParams", null));
            }

            // Unlike where, target and detail are built unconditionally, so downstream row code
            // can loop over them without a null check.
            config.setTarget(buildParameters(context, actionJson, "target",null));
            List<DetailParameter> detailParameters = buildDetailParameters(context, DetailEle.swapArrayList(actionJson, "detail"));
            config.setDetail(detailParameters);

            // A message is only attached for behaviors of type "0"; the behavior's own notify way
            // and type overwrite the "ways" and "type" entries that came from the JSON.
            if("0".equals(context.getBehavior().getFdType())) {
                if (actionJson.containsKey("msg")) {
                    Message msg = (Message) JSONObject.toBean(actionJson.getJSONObject("msg"), Message.class);
                    if(StringUtil.isNotNull(behavior.getFdNotifyWay())){
                        msg.getNotify().put("ways",behavior.getFdNotifyWay());
                    }
                    if(StringUtil.isNotNull(behavior.getFdNotifyType())){
                        msg.getNotify().put("type",behavior.getFdNotifyType());
                    }
                    config.setMsg(msg);
                }
            }
            // "flow" takes precedence over "noflow". Only a "flow" entry sets targetAppFlowId, and
            // when neither key exists the flow stays null.
            Flow flow = null;
            if (actionJson.containsKey("flow")) {
                flow = (Flow) JSONObject.toBean(actionJson.getJSONObject("flow"), Flow.class);
                config.setTargetAppFlowId(flow.getFlowId());
            } else if (actionJson.containsKey("noflow")) {
                flow = (Flow) JSONObject.toBean(actionJson.getJSONObject("noflow"), Flow.class);
            }
            config.setFlow(flow);

            if(actionJson.containsKey("detailRule")){
                config.setDetailRule(actionJson.getString("detailRule"));
            }
            if(actionJson.containsKey("behaviorRule")){
                JSONObject behaviorRule = actionJson.getJSONObject("behaviorRule");
                // The rule is re-serialized and parsed with fastjson, so the config holds a
                // fastjson object rather than the net.sf.json one read here.
                config.setBehaviorRule(JSON.parseObject(behaviorRule.toString()));
            }

            if(actionJson.containsKey("preModel")){
                // preModel and preQuery elements are built with their own key types so that their
                // parameter ids cannot collide with where or target ids of the same behavior.
                List<PreModelParameter> preModelParameters = buildPreModelParameters(context, PreModelElement.swapArrayList(actionJson, "preModel"));
                config.setPreModel(preModelParameters);
            }
            if(actionJson.containsKey("preQuery")){
                List<PreQueryParameter> preQueryParameters = buildPreQueryParameters(context, PreQueryElement.swapArrayList(actionJson, "preQuery"));
                config.setPreQuery(preQueryParameters);
            }

            // 再转回fastjson对象保存
            config.setActionJson(JSON.parseObject(actionJson.toString()));
            return config;
        }
    }

    /**
     * Reads the WhereTarget list stored under keyType in the action JSON and delegates; keyType
     * also becomes part of every generated parameter id.
     */
    private static List<Parameter> buildParameters(BehaviorContext context,JSONObject actionJson,String keyType,String detailId){
        List<WhereTarget> objList = WhereTarget.swapArrayList(actionJson, keyType);
        return buildParameters(context,objList,keyType,detailId);
    }

    /**
     * Always returns a fresh list, never null, even for null or empty input. The WhereTarget
     * objects passed in are modified, since each receives its id before it is wrapped.
     */
    private static List<Parameter> buildParameters(BehaviorContext context,List<WhereTarget> objList,String keyType,String detailId){
        List<Parameter> parameters = new ArrayList<>();
        if (objList == null || objList.isEmpty()) {
            return parameters;
        }
        for (int i = 0; i < objList.size(); i++) {
            // 子项
            WhereTarget whereTarget = objList.get(i);
            // The id combines the behavior id, the section name and the optional detail id. It
            // must equal the keys produced by setVarsCtx, because buildParametersItem uses it to
            // look up caller-supplied variables.
            String key = whereTarget.getKey(context.getBehavior().getFdId(),keyType,detailId);
            // The key is stored on the WhereTarget before buildParametersItem wraps it, so the
            // same key is available when the item is matched against the context maps.
            whereTarget.setId(key);
            Parameter p = buildParametersItem(context,whereTarget);
            // 存储变量
            parameters.add(p);
        }
        return parameters;
    }

    /**
     * Each DetailEle becomes one DetailParameter, with name, where type and id copied over. A null
     * list gives an empty result, and an element with no where or target leaves that field unset.
     */
    private static List<DetailParameter> buildDetailParameters(BehaviorContext context,List<DetailEle> detailEleList){
        List<DetailParameter> parameters = new ArrayList<>();
        if (detailEleList == null) {
            return parameters;
        }
        for (int i = 0; i < detailEleList.size(); i++) {
            // 子项
            DetailEle detailEle = detailEleList.get(i);
            DetailParameter detailParameter = new DetailParameter();
            detailParameter.setName(detailEle.getName());
            detailParameter.setDetailWhereType(detailEle.getDetailWhereType());
            detailParameter.setId(detailEle.getId());
            if(detailEle.getWhere()!=null){
                // Passing the detail id as detailId keeps the parameter ids of different detail
                // tables apart, even when two tables use the same field names.
                List<Parameter> where = buildParameters(context,detailEle.getWhere(),"where",detailEle.getId());
                detailParameter.setWhere(where);
            }
            if(detailEle.getTarget()!=null){
                List<Parameter> target = buildParameters(context,detailEle.getTarget(),"target",detailEle.getId());
                detailParameter.setTarget(target);
            }
            parameters.add(detailParameter);
        }
        return parameters;
    }

    /**
     * Same pattern as buildDetailParameters for pre-model elements. Only the preModelWhere list is
     * converted, keyed under "preModelWhere" plus the element id.
     */
    private static List<PreModelParameter> buildPreModelParameters(BehaviorContext context,List<PreModelElement> preModelEleList) {
        List<PreModelParameter> parameters = new ArrayList<>();
        if (preModelEleList == null) {
            return parameters;
        }
        for (int i = 0; i < preModelEleList.size(); i++) {
            PreModelElement preModelElement = preModelEleList.get(i);
            PreModelParameter preModelParameter = new PreModelParameter();
            preModelParameter.setName(preModelElement.getName());
            preModelParameter.setPreModelWhereType(preModelElement.getPreModelWhereType());
            preModelParameter.setId(preModelElement.getId());
            if(preModelElement.getPreModelWhere()!=null){
                List<Parameter> where = buildParameters(context,preModelElement.getPreModelWhere(),"preModelWhere",preModelElement.getId());
                preModelParameter.setPreModelWhere(where);
            }
            parameters.add(preModelParameter);
        }
        return parameters;
    }

    /**
     * Converts pre-query elements; besides the where list it carries target, whereType, backValue,
     * nickName and idx across unchanged. The element id is used only to build parameter keys and
     * is not copied.
     */
    private static List<PreQueryParameter> buildPreQueryParameters(BehaviorContext context, List<PreQueryElement> preQueryEleList) {
        List<PreQueryParameter> parameters = new ArrayList<>();
        if (preQueryEleList == null) {
            return parameters;
        }
        for (int i = 0; i < preQueryEleList.size(); i++) {
            PreQueryElement preQueryElement = preQueryEleList.get(i);
            PreQueryParameter preQueryParameter = new PreQueryParameter();
            preQueryParameter.setTarget(preQueryElement.getTarget());
            preQueryParameter.setWhereType(preQueryElement.getWhereType());
            if(preQueryElement.getWhere()!=null){
                List<Parameter> where = buildParameters(context,preQueryElement.getWhere(),"preQueryWhere",preQueryElement.getId());
                preQueryParameter.setWhere(where);
            }
            preQueryParameter.setBackValue(preQueryElement.getBackValue());
            preQueryParameter.setNickName(preQueryElement.getNickName());
            preQueryParameter.setIdx(preQueryElement.getIdx());
            parameters.add(preQueryParameter);
        }
        return parameters;
    }

    /**
     * Converts detail-query elements in the same way as buildPreQueryParameters, with where
     * parameters keyed under "detailQueryWhere".
     */
    private static List<DetailQueryParameter> buildDetailQueryParameters(BehaviorContext context,List<DetailQueryElement> detailQueryEleList){
        List<DetailQueryParameter> parameters = new ArrayList<>();
        if (detailQueryEleList == null) {
            return parameters;
        }
        for (int i = 0; i < detailQueryEleList.size(); i++) {
            DetailQueryElement detailQueryElement = detailQueryEleList.get(i);
            DetailQueryParameter detailQueryParameter = new DetailQueryParameter();
            detailQueryParameter.setTarget(detailQueryElement.getTarget());
            detailQueryParameter.setWhereType(detailQueryElement.getWhereType());
            if(detailQueryElement.getWhere()!=null){
                List<Parameter> where = buildParameters(context,detailQueryElement.getWhere(),"detailQueryWhere",detailQueryElement.getId());
                detailQueryParameter.setWhere(where);
            }
            detailQueryParameter.setIdx(detailQueryElement.getIdx());
            parameters.add(detailQueryParameter);
        }
        return parameters;
    }

    /**
     * 根据上下文中的入参构建单个参数项
     * @param context BehaviorContext
     * @param obj WhereTarget
     */
    private static Parameter buildParametersItem(BehaviorContext context,WhereTarget obj){
        // Resolution order: types "0" and "3" are returned unchanged, attachment fields go to
        // buildAttachmentParametersItem, then whereVars, constVars and vars are checked in that
        // order, and only as a last resort is the configured value used. The first map containing
        // the key wins, so a key present in whereVars ignores any constVars entry.
        Parameter parameter = new Parameter(obj);
        // otype keeps the type as configured; later checks use it even after the parameter's own
        // type has been replaced.
        TextValue otype = obj.getType();
        if ("0".equals(otype.getValue())
                || "3".equals(otype.getValue())) {
            return parameter;
        }
        String key = parameter.getId();
        Object matchValue = null;
        //是否是附件字段
        if(!parameter.isNotAttachmentParameter()){
            return buildAttachmentParametersItem(parameter,context,obj);
        }
        if(context.getWhereVars()!=null && context.getWhereVars().containsKey(key)){
            //公式转码取值
            parameter.setType(new TextValue("入参转公式定义","4"));
            // A whereVars hit turns the parameter into a formula parameter whose expression is the
            // supplied text; dealAbnormalValue then turns it into type "3" if that text is blank.
            parameter.getExpression().setValue(context.getWhereVars().get(key));
        }else if(context.getConstVars()!=null && context.getConstVars().containsKey(key)){
            // 固定值
            parameter.setType(new TextValue("固定值设置","1"));
            // A constVars hit makes the parameter type "1" with the supplied object as its match
            // value, whatever type it was configured with.
            matchValue = context.getConstVars().get(key);
        }else if(context.getVars()!=null && context.getVars().containsKey(key)){
            // 转为公式定义
            Object varScript = context.getVars().get(key);
            // A vars entry with a null value leaves the parameter type unchanged and matchValue
            // null, so dealAbnormalValue decides its fate from the configured expression.
            if(varScript!=null){
                parameter.setType(new TextValue("入参和用户输入转公式定义","4"));
                parameter.getExpression().setValue(varScript.toString());
            }
        }else if ("1".equals(otype.getValue())) {
            // 取交互设置的值
            matchValue = obj.getExpression().getValue();
        }
        return dealAbnormalValue(parameter,matchValue);
    }

    /**
     * Attachment parameters ignore whereVars and constVars. By default they become type "3" but
     * keep the configured expression as their match value, which swapRow later reads as the
     * attachment key. Only a non-null vars entry changes them to a formula.
     */
    private static Parameter buildAttachmentParametersItem(Parameter parameter,BehaviorContext context,WhereTarget obj){
        String key = parameter.getId();
        parameter.setMatchValue(obj.getExpression().getValue());
        parameter.setType(new TextValue("附件转空值","3"));
        if(context.getVars()!=null && context.getVars().containsKey(key)){
            // 转为公式定义
            Object varScript = context.getVars().get(key);
            if(varScript!=null){
                parameter.setType(new TextValue("入参和用户输入转公式定义","4"));
                parameter.getExpression().setValue(varScript.toString());
            }
        }
        return parameter;
    }

    /**
     * Normalises the result of buildParametersItem. Type "4" keeps its expression for later
     * evaluation and becomes type "3" only when the expression is blank. Every other type becomes
     * type "3" with no match value when it has neither a value nor an expression.
     */
    private static Parameter dealAbnormalValue(Parameter parameter,Object matchValue){
        //如果matchValue值是"[]"，处理下
        if ("[]".equals(matchValue)) {
            // A string "[]" is treated as no value. For example, a constVars entry of "[]" on a
            // parameter whose expression is blank ends as type "3" with matchValue null.
            matchValue = null;
        }
        if ("4".equals(parameter.getType().getValue())) {
            // 公式为空时转为空值
            if (StringUtil.isNull(parameter.getExpression().getValue())) {
                parameter.setMatchValue(null);
                parameter.setType(new TextValue("公式定义公式为空","3"));
            }
        } else {
            if(matchValue == null && StringUtil.isNull(parameter.getExpression().getValue())){
                parameter.setMatchValue(null);
                parameter.setType(new TextValue("空值2","3"));
            }else{
                // When a non-blank expression exists but no value was found, matchValue is still
                // set to null while the type is kept.
                parameter.setMatchValue(matchValue);
            }
        }
        return parameter;
    }

    /**
     * 将配置中的公式参数按当前模型刷新为条件值
     * @param config
     * @param currentModel
     */
    public static void swapConfigByCurrentUser(TriggerActionConfig config,ModelingAppModelMainBase currentModel,ModelingAppModelMainBase preModel) throws Exception{
        // Evaluates formulas for the top-level where, each detail's where and each pre-model's
        // where. Target lists, preWhere, preQuery and detailQuery are left as they are; preQuery
        // has its own method below.
        swapFormulaByCurrentUser(config.getWhere(),currentModel,preModel);
        List<DetailParameter> detailParameters = config.getDetail();
        if(!ArrayUtil.isEmpty(detailParameters)){
            for(DetailParameter detailParameter:detailParameters){
                swapFormulaByCurrentUser(detailParameter.getWhere(),currentModel,preModel);
            }
        }
        List<PreModelParameter> preModelParameters = config.getPreModel();
        if(!ArrayUtil.isEmpty(preModelParameters)){
            for(PreModelParameter preModelParameter:preModelParameters){
                swapFormulaByCurrentUser(preModelParameter.getPreModelWhere(),currentModel,preModel);
            }
        }
    }

    /**
     *前置业务模型转换
     *
     * */
    public static void swapPreModelConfigByCurrentUser(TriggerActionConfig config,ModelingAppModelMainBase currentModel,ModelingAppModelMainBase preModel) throws Exception{
        // Evaluates only the pre-model where lists, for callers that need them resolved apart from
        // the rest of the config.
        List<PreModelParameter> preModelParameters = config.getPreModel();
        if(!ArrayUtil.isEmpty(preModelParameters)){
            for(PreModelParameter preModelParameter:preModelParameters){
                swapFormulaByCurrentUser(preModelParameter.getPreModelWhere(),currentModel,preModel);
            }
        }
    }

    /**
     * 前置查询条件转换
     *
     * @param config
     * @param currentModel
     */
    public static void swapPreQueryConfigByCurrentUser(TriggerActionConfig config, ModelingAppModelMainBase currentModel) throws Exception {
        List<PreQueryParameter> preQueryParameters = config.getPreQuery();
        if (!ArrayUtil.isEmpty(preQueryParameters)) {
            for (PreQueryParameter preQueryParameter : preQueryParameters) {
                // Pre-query conditions are evaluated against the current model alone; no pre-model
                // is passed to the formula engine.
                swapFormulaByCurrentUser(preQueryParameter.getWhere(), currentModel,null);
            }
        }
    }

    /**
     * 将公式定义类型的参数计算为匹配值，明细表相关公式除外
     *
     * @param parameters
     */
    public static void swapFormulaByCurrentUser(List<Parameter> parameters,
            ModelingAppModelMainBase currentModel,ModelingAppModelMainBase preModel) throws Exception {
        // Changes the given parameters in place and only touches type "4". Parameters that went
        // through dealAbnormalValue never arrive here with a blank expression, because a blank
        // type "4" expression was already turned into type "3".
        if (ArrayUtil.isEmpty(parameters)) {
            return;
        }
        for (Parameter parameter : parameters) {
            TextValue otype = parameter.getType();
            if (!"4".equals(otype.getValue())) {
                continue;
            }
            // Expressions that read a detail-table index or detail-table field cannot be computed
            // from the main model, so they are left as type "4" without a match value.
            if (parameter.getExpression().getValue()
                    .indexOf("$建模工具.获取明细表索引值$()") > -1) {
                continue;
            }
            if (parameter.getExpression().getValue()
                    .indexOf("$建模工具.获取明细表字段值$") > -1) {
                continue;
            }
            Object matchValue = ModelingFormulaUtil.getValueByExpression(currentModel,parameter.getExpression().getValue(),null,preModel);
            // A formula that evaluates to null turns the parameter into type "3", so judgeMatch
            // then tests the target value for emptiness instead of comparing it.
            if (matchValue == null) {
                parameter.setMatchValue(null);
                parameter.setType(new TextValue("空值2","3"));
                continue;
            }
            parameter.setMatchValue(matchValue);
        }
    }

    /**
     * Maps a parameter name to a key of the given row. The "subTabId." text is removed from the
     * name; if that key is missing, the "_record" suffix is toggled. For example, "sub1.fdA" with
     * subTabId "sub1" tries "fdA" and then "fdA_record", while "sub1.fdB_record" tries
     * "fdB_record" and then "fdB". Returns null when neither key exists.
     */
    public static String getRowFieldId(Parameter parameter,Map row,String subTabId){
        String fieldId = parameter.getName().getValue().replace(subTabId+".", "");
        if(row.containsKey(fieldId)){
            return fieldId;
        }else{
            if (fieldId.endsWith("_record")) {
                fieldId = fieldId.substring(0, fieldId.length() - "_record".length());
            } else {
                fieldId += "_record";
            }
            if (row.containsKey(fieldId)) {
                return fieldId;
            }
            return null;
        }
    }

    /**
     * 生成一个新的JSONObject对象并做赋值操作
     * @param detailActionContext 联动上下文（包括明细信息）
     * @param modelMap 模型信息Map
     * @return Map
     */
    public static Map<String,Object> buildRow(DetailActionContext detailActionContext, Map modelMap, Map<String, Object> preQueryMap){
        // fdId is put after swapRow, so a target parameter that writes "fdId" is always replaced
        // by a freshly generated id.
        Map<String,Object> newRow = new HashMap<>();
        swapRow(detailActionContext,modelMap,newRow,preQueryMap);
        newRow.put("fdId",IDGenerator.generateID());
        return newRow;
    }

    /**
     * 将附件参数写入明细行，并记录待复制的附件
     */
    public static void swapAttMainForRow(JSONArray attMainList,Map<String,Object> newRow,List<SysDictAttachmentProperty> attList,Parameter parameter,Map modelMap) {
        // Records one attachment copy request for the first attachment property whose name matches
        // the parameter's field name, and writes the new attachment key into the row. The copy
        // itself happens later in cloneAttMain. Nothing is recorded when attList is null or no
        // property matches.
        if(attList==null) {
            return;
        }
        String paramName = parameter.getName().getValue();
        // Only the part after the first dot is compared with attachment property names; for
        // example, "sub1.fdAtt" becomes "fdAtt".
        int fieldIdx = paramName.indexOf('.');
        if(fieldIdx>-1) {
            paramName = paramName.substring(fieldIdx+1);
        }
        String targetName = (String)modelMap.get("targetName");
        String targetId = (String)modelMap.get("targetId");
        String currentName = (String)modelMap.get("currentName");
        String currentId = (String)modelMap.get("currentId");
        // The match value is cast to String, so attachment parameters must carry their attachment
        // key as text.
        String key = (String)parameter.getMatchValue();
        // 如果key 含有# 则用前置模型取值
        if(key!=null && key.indexOf("#")>-1) {
            // A "#" marks a key taken from the pre-model: "fdAtt#" becomes "fdAtt". If modelMap
            // has no pre-model entries, the key is still cut but the source stays the current
            // model.
            key = key.substring(0,key.indexOf("#"));
            if(modelMap.containsKey("preModelName") && modelMap.containsKey("preModelId")) {
                currentName = (String)modelMap.get("preModelName");
                currentId = (String)modelMap.get("preModelId");
            }
        }

        // 如果key 含有*，则用前置查询模型取值
        if(key!=null && key.indexOf("*")>-1) {
            // The "*" check runs after the "#" one, so a key that held both markers has already
            // lost everything from "#" onward. The pre-query model entries come from swapRow,
            // which puts them into modelMap.
            key = key.substring(0,key.indexOf("*"));
            if(modelMap.containsKey("preQueryModelName") && modelMap.containsKey("preQueryModelId")) {
                currentName = (String)modelMap.get("preQueryModelName");
                currentId = (String)modelMap.get("preQueryModelId");
            }
        }
        for (SysDictAttachmentProperty attachmentProperty : attList) {
            String attName = attachmentProperty.getName();
            if (paramName.equals(attName)) {
                try {
                    // Each request gets its own "uid_"-prefixed key, so two parameters copying the
                    // same source attachment still produce separate copies.
                    String newKey = "uid_"+IDGenerator.generateID();
                    JSONObject nAtt = new JSONObject();
                    nAtt.put("modelName",currentName);
                    nAtt.put("modelId",currentId);
                    nAtt.put("key",key);
                    nAtt.put("newKey",newKey);
                    nAtt.put("newModelName",targetName);
                    nAtt.put("newModelId",targetId);
                    attMainList.add(nAtt);
                    newRow.put(paramName,newKey);
                } catch (Exception e) {
                    logger.error(e.getMessage(),e);
                }
                // Stops after the first matching property, so at most one request is added per
                // parameter.
                break;
            }
        }
    }

    /**
     * 附件逐级复制
     */
    public static void cloneAttMain(JSONArray newAttMainList) {
        // Copies every requested attachment onto its target model. Source lists are fetched once
        // for each combination of model id and key and reused for later requests, and a failing
        // request is logged without stopping the others.
        ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService)SpringBeanUtil.getBean("sysAttMainService");
        Map<String,List<SysAttMain>> temListMap = new HashMap<>();
        // 遍历复制附件
        for (int i = 0; i < newAttMainList.size(); i++) {
            JSONObject attItem = newAttMainList.getJSONObject(i);
            try {
                List<SysAttMain> tempList = null;
                // The cache key joins model id and attachment key with no separator and leaves out
                // the model name.
                String cacheKey = attItem.getString("modelId")+attItem.getString("key");
                if(temListMap.containsKey(cacheKey)){
                    tempList = temListMap.get(cacheKey);
                }else{
                    tempList = sysAttMainService.findByModelKey(attItem.getString("modelName"),attItem.getString("modelId"),attItem.getString("key"));
                    temListMap.put(cacheKey,tempList);
                }
                for(SysAttMain att:tempList){
                    // Each copy gets a new id, the current user as creator, the current time, the
                    // target model id and name, zeroed download and borrow counters, no order, no
                    // last-open time, and the request's new key, and is then added through the
                    // attachment service.
                    SysAttMain copyAtt = (SysAttMain)att.clone();
                    copyAtt.setFdId(IDGenerator.generateID());
                    copyAtt.setFdCreatorId(UserUtil.getUser().getFdId());
                    copyAtt.setDocCreateTime(new Date());
                    copyAtt.setFdModelId(attItem.getString("newModelId"));
                    copyAtt.setFdModelName(attItem.getString("newModelName"));
                    copyAtt.setDownloadSum(0);
                    copyAtt.setFdBorrowCount(new Long(0));
                    copyAtt.setFdOrder(null);
                    copyAtt.setFdLastOpenTime(null);
                    copyAtt.setFdKey(attItem.getString("newKey"));
                    sysAttMainService.add(copyAtt);
                }
            } catch (Exception e) {
                logger.error(e.getMessage(),e);
            }
        }
    }

    /**
     * 赋值，将下拉单选多选的id取出赋值到对应的位置
     * @param detailActionContext 明细行触发上下文
     */
    public static void swapRow(DetailActionContext detailActionContext, Map modelMap, Map<String,Object> row, Map<String, Object> preQueryMap){
        // Fills the given row from the target parameters of the detail context. Attachment-like
        // parameters are gathered and copied once at the end, and every other parameter is written
        // under its resolved field id. A null row returns before any attachment is copied.
        List<Parameter> target = detailActionContext.getTarget();
        Map<String,SysDictCommonProperty> tempRow = detailActionContext.getTempRow();
        List<SysDictAttachmentProperty> attList = detailActionContext.getAttRow();
        String subTabId = detailActionContext.getSubId();
        String fieldId;
        SysDictCommonProperty property;
        JSONArray newAttMainList  = new JSONArray();
        Object val = null;
        if(row==null){
            return;
        }
        for(Parameter parameter:target){
            fieldId = null;
            //含有前置查询模型
            if("6".equals(parameter.getType().getValue()) || parameter.isAttachmentParameter()) {
                if(parameter.getMatchValue()!=null) {
                    String key = (String)parameter.getMatchValue();
                    // With "*", the text before it is a nickname into preQueryMap. For example,
                    // "q1*fdAtt" looks up "q1", and the full key is passed on for
                    // swapAttMainForRow to cut.
                    if(key!=null && key.indexOf("*")>-1) {
                        // 如果key 含有*，则用前置查询模型取值
                        String nickName = key.substring(0,key.indexOf("*"));
                        IBaseModel preQueryModel = null;
                        if(preQueryMap!=null && preQueryMap.containsKey(nickName)) {
                            Object preQueryObject = preQueryMap.get(nickName);
                            // The object found is used only when it is an IAttachment, and it is
                            // then treated as an IBaseModel.
                            if(preQueryObject instanceof IAttachment) {
                                preQueryModel = (IBaseModel)preQueryObject;
                            }
                        }
                        // If no usable pre-query model exists, the parameter is skipped and no
                        // attachment request is recorded for it.
                        if(preQueryModel==null) {
                            continue;
                        }
                        // The class name is cut at the first '$' in the same way as
                        // buildModelContext, so for example "a.b.Model$$X" becomes "a.b.Model".
                        String preQueryModelName = preQueryModel.getClass().getName();
                        int classIdx = preQueryModelName.indexOf('$');
                        if(classIdx>-1) {
                            preQueryModelName = preQueryModelName.substring(0,classIdx);
                        }
                        // These entries are written into the caller's modelMap and stay there, so
                        // later parameters and later rows using the same map also see them.
                        modelMap.put("preQueryModelName",preQueryModelName);
                        modelMap.put("preQueryModelId",preQueryModel.getFdId());
                        modelMap.put("preQueryModel",preQueryModel);
                    }
                    swapAttMainForRow(newAttMainList,row,attList,parameter,modelMap);
                }
                continue;
            }else{
                fieldId = getRowFieldId(parameter,tempRow,subTabId);
            }
            // Fields missing from the row template and type "0" parameters are left out of the
            // row.
            if (fieldId == null || "0".equals(parameter.getType().getValue())) {
                continue;
            }
            // The property may be null when only the "_record" variant was found elsewhere;
            // detailFormatValue uses it only for list values.
            property = tempRow.get(fieldId);
            val = detailFormatValue(parameter,property);
            row.put(fieldId,val);
        }
        // Runs once per row, after all parameters, so every copy request collected for this row is
        // processed together.
        cloneAttMain(newAttMainList);
    }

    /**
     * @param parameter 参数
     * @param value     值
     * @param isEnum    是否为枚举
     * @return true: 触发条件成功
     */
    public static boolean judgeMatch(Parameter parameter, Object value, boolean isEnum) {
        // Type "3" parameters test whether the value is empty, and every match other than
        // "!{notequal}" means "is empty". For example, value "" with "eq" gives true, and an empty
        // list with "!{notequal}" gives false. All other types compare against matchValue, using
        // enum rules when isEnum is true.
        String match = parameter.getMatch();
        //如果是空值类型，逻辑单独处理
        if ("3".equals(parameter.getType().getValue())) {
            if (value instanceof String) {
                if (!"!{notequal}".equals(match) && StringUtil.isNull((String) value)) {
                    return true;
                } else if ("!{notequal}".equals(match) && StringUtil.isNotNull((String) value)) {
                    return true;
                }
                return false;
            } else {
                if ("!{notequal}".equals(match)) {
                    if (value instanceof Map) {
                        return !((Map) value).isEmpty();
                    } else if (value instanceof List) {
                        return !((List) value).isEmpty();
                    } else if (value != null) {
                        return true;
                    }
                    return false;
                } else {
                    if (value instanceof Map) {
                        return ((Map) value).isEmpty();
                    } else if (value instanceof List) {
                        return ((List) value).isEmpty();
                    } else if (value == null) {
                        return true;
                    }
                    return false;
                }
            }
        }
        Object matchValue = parameter.getMatchValue();
        if (isEnum) {
            return judgeMatchEnum(match, matchValue, value);
        }
        return judgeMatch(match, matchValue, value);
    }

    /** 数值以及日期比较
     * @param match 匹配类型
     * @param matchValue 匹配值
     * @param value 被判断值
     * @return
     */
    public static boolean judgeMatch(String match,Object matchValue ,Object value) {
        // A null value is only acceptable for the two negative operators, where it is treated as
        // ""; any other operator with a null value gives false. An unknown operator also gives
        // false.
        if (value == null) {
            if ("!{notequal}".equals(match) || "!{notContain}".equals(match)) {
                value = "";
            }
        }
        if (value == null) {
            return false;
        }
        boolean isMatch=false;
        switch (match) {
            case "=":
            case "eq"://等于
                isMatch = equalsTwoValues(value, matchValue);
                break;
            case "lt"://小于
                // "lt" and "le" are derived by negating compareTwoValues. For example, value 3
                // with match "5": 3 > 5 is false, so "lt" is true, while an equal value 5 returns
                // false first.
                if (equalsTwoValues(value, matchValue)) {
                    return false;
                } else {
                    isMatch =!compareTwoValues(value, matchValue);
                }
                break;
            case "gt"://大于
                if (equalsTwoValues(value, matchValue)) {
                    return false;
                } else {
                    isMatch = compareTwoValues(value, matchValue);
                }
                break;
            case "like": //包含
                isMatch = includeTwoValues(value, matchValue);
                break;
            case "!{notequal}"://不等于
                isMatch = !equalsTwoValues(value, matchValue);
                break;
            case "!{notContain}"://不包含
                isMatch = !includeTwoValues(value, matchValue);
                break;
            case "ge"://大于等于
                // "ge" and "le" accept equality through equalsTwoValues, so Integer 5 against the
                // string "5" passes both.
                isMatch = compareTwoValues(value, matchValue) || equalsTwoValues(value, matchValue);
                break;
            case "le"://小于等于
                isMatch = !compareTwoValues(value, matchValue) || equalsTwoValues(value, matchValue);
                break;
            default:
                break;
        }
        return isMatch;
    }

    /**
     * 判断v1是否包含v2
     * 兼容字符串
     * @param v1
     * @param v2
     * @return true: 包含
     */
    public static boolean includeTwoValues(Object v1, Object v2) {
        // Only a String v1 can contain anything; any other type gives false. v2 is split on ';' or
        // '|', and with one item this is a plain substring test. With several items the result is
        // true as soon as any item occurs in s1; for example, s1 "a;b" with v2 "b|c" gives true.
        if (v1 instanceof String) {
            String s1 = v1.toString();
            String s2 = v2.toString();
            //拆分成多条值
            String[] array2 = ArrayUtil.toStringArray(s2.split("[;|]"));
            if (array2.length == 1) {
                if (s1.indexOf(s2) > -1) {
                    return true;
                } else {
                    return false;
                }
            } else {
                for (int i = 0; i < array2.length; i++) {
                    if (s1.indexOf(array2[i] + ";") > -1 || s1.indexOf(array2[i] + "|") > -1) {
                        return true;
                    }
                    if (s1.indexOf(";" + array2[i] + ";") > -1 || s1.indexOf("|" + array2[i] + "|") > -1) {
                        return true;
                    }
                    if (s1.indexOf(";" + array2[i]) > -1 || s1.indexOf("|" + array2[i]) > -1) {
                        return true;
                    } else if (s1.indexOf(array2[i]) > -1) {
                        return true;
                    }
                }
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 判断是否相等
     *
     * @param v1
     * @param v2
     * @return
     */
    public static boolean equalsTwoValues(Object v1, Object v2) {
        // The rule is picked by v1's type first and then by v2's, and anything unhandled falls
        // back to equals. A numeric v1 with a non-numeric string v2 throws NumberFormatException
        // from the parse.
        if (v1 instanceof BigDecimal) {
            if (v2 instanceof String) {
                BigDecimal value2 = new BigDecimal((String) v2);
                // BigDecimal compareTo ignores scale, so 1.0 and "1.00" count as equal.
                if (((BigDecimal) v1).compareTo(value2) == 0) {
                    return true;
                } else {
                    return false;
                }
            }else {
                if(v2 instanceof Number)
                    v2 = new BigDecimal(String.valueOf(v2));
                if (((BigDecimal) v1).compareTo((BigDecimal) v2) == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } else if (v1 instanceof Date) {
            // 日期类型放一块处理
            if (v2 instanceof Date) {
                return ((Date) v1).equals((Date) v2);
            } else {
                //字符串转换为日期
                v2 = DateUtil.convertStringToDate((String) v2);
            }
        }else if (v1 instanceof SysOrgElement && v2 instanceof String) {
            String fdId = ((SysOrgElement) v1).getFdId();
            return fdId.equals(v2);
        }else if(v1 instanceof HashMap && v2 instanceof String){
            // A map is compared through its "id" entry, as detailFormatValue produces for
            // organisation values.
            return ((HashMap) v1).get("id").equals(v2);
        }else if (v1 instanceof Integer) {
            if (v2 instanceof String) {
                v2 = Integer.valueOf((String) v2);
            }
            return ((Integer) v1).equals((Integer) v2);
        }else if (v1 instanceof Long) {
            if (v2 instanceof String) {
                v2 = Long.valueOf((String) v2);
            }
            if(v2 instanceof Number)
                v2 = Long.valueOf(String.valueOf(v2));
            return ((Long) v1).equals((Long) v2);
        } else if (v1 instanceof Double) {
            if (v2 instanceof String) {
                v2 = Double.valueOf((String) v2);
            }
            if(v2 instanceof Number)
                v2 = Double.valueOf(String.valueOf(v2));
            return ((Double) v1).equals((Double) v2);
        } else if (v2 instanceof Integer) {
            if(v1 instanceof String) {
                // A String v1 against an Integer v2 is always unequal, without trying to parse the
                // string.
                return false;
            }
            return ((Integer) v1).equals((Integer) v2);
        } else if (v2 instanceof SysOrgElement) {
            String fdId = ((SysOrgElement) v2).getFdId();
            if (v1 instanceof Map) {
                if (((Map) v1).containsKey("id")) {
                    return fdId.equals(((Map) v1).get("id").toString());
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }else if (v2 instanceof List) {
            // For a list, only IBaseModel items are compared, and only when v1 is a HashMap with
            // an "id". The first mismatch returns false. With items whose ids are A, A against id
            // A the result is true; a list with no comparable item gives false.
            boolean result = false;
            //有一项不相等就跳出
            for(int i=0;i<((List) v2).size();i++) {
                Object obj1 = ((List) v2).get(i);
                if (obj1 instanceof IBaseModel && v1 instanceof HashMap) {
                    String fdId = ((IBaseModel) obj1).getFdId();
                    if (v1 instanceof Map) {
                        if (((Map) v1).containsKey("id")) {
                            result = fdId.equals(((Map) v1).get("id").toString());
                            //不等于则返回false
                            if (!result) {
                                return false;
                            }
                        }
                    }
                }
            }
            return result;
        }
        return v1.equals(v2);
    }

    /**
     * 正则表达式：验证浮点数
     */
    protected static boolean isNumeric(String str) {
        // Accepts an optional minus sign, digits and an optional fractional part; "-12.5" and
        // "12." match, while ".5" and "1e3" do not.
        Pattern pattern = Pattern.compile("-?[0-9]+\\.?[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when v1 is strictly greater than v2, or later for dates; equal values give
     * false. Any other type combination also gives false, which judgeMatch's "lt" and "le" read as
     * "not greater".
     */
    public static boolean compareTwoValues(Object v1, Object v2) {
        if (v1 instanceof Date) {
            if (v2 instanceof Date) {
                return ((Date) v1).after((Date) v2);
            } else {
                //字符串转换为日期
                v2 = ModelingFormulaUtil.convertStringToDate(v2.toString());
                return ((Date) v1).after((Date) v2);
            }
        } else if (v1 instanceof Integer) {
            if (v2 instanceof String) {
                v2 = Integer.valueOf((String) v2);
            }
            if ((Integer) v1 > (Integer) v2) {
                return true;
            } else {
                return false;
            }
        } else if (v1 instanceof Long) {
            if (v2 instanceof String) {
                v2 = Long.valueOf((String) v2);
            }
            if(v2 instanceof Number)
                v2 = Long.valueOf(String.valueOf(v2));
            if ((Long) v1 > (Long) v2) {
                return true;
            } else {
                return false;
            }
        }else if (v1 instanceof Double) {
            if (v2 instanceof String) {
                v2 = Double.valueOf((String) v2);
            }
            if(v2 instanceof Number)
                v2 = Double.valueOf(String.valueOf(v2));
            if ((Double) v1 > (Double) v2) {
                return true;
            } else {
                return false;
            }
        } else if (v1 instanceof BigDecimal) {
            if (v2 instanceof String) {
                BigDecimal value2 = new BigDecimal((String) v2);
                // BigDecimal.compareTo returns exactly -1, 0 or 1, so 1 means strictly greater.
                if (((BigDecimal) v1).compareTo(value2) == 1) {
                    return true;
                } else {
                    return false;
                }
            }else {
                if(v2 instanceof Number)
                    v2 = new BigDecimal(String.valueOf(v2));
                if (((BigDecimal) v1).compareTo((BigDecimal) v2) == 1) {
                    return true;
                } else {
                    return false;
                }
            }
        } else if (v2 instanceof Integer) {
            if (v1 instanceof String) {
                // When only v2 is an Integer, a String v1 is parsed; a v1 of any other type must
                // already be an Integer.
                v1 = Integer.valueOf((String) v1);
            }
            if ((Integer) v1 > (Integer) v2) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


    /**
     * @param match 匹配类型
     * @param matchValue 匹配值
     * @param value 原值
     * @return
     */
    public static boolean judgeMatchEnum(String match,Object matchValue ,Object value) {
        // Compares delimited enum values as sets of items split on ';' or '|'. Double values go to
        // judgeMatchNumberEnum, and a null value is only allowed for the negative operators, where
        // it counts as "".
        if (value == null) {
            if ("!{notequal}".equals(match) || "!{notContain}".equals(match)) {
                value = "";
            }
        }
        if (value == null) {
            return false;
        }
        if (value instanceof Double) {
            return judgeMatchNumberEnum(match, matchValue, value);
        }
        String valueStr = value.toString();
        String matchValueStr = matchValue.toString();
        String[] keyValueArr = valueStr.split("[;|]");
        String[] matchValueArr = matchValueStr.split("[;|]");
        Boolean isOk = false;
        int amount=0;
        switch (match) {
            case "=":

                // "=" needs the same number of items and every value item found among the match
                // items; for example, "a;b" against "b|a" gives 2 hits for 2 items and is true. An
                // empty value only equals an empty match string.
                if ("".equals(valueStr)) {
                    if (valueStr.equals(matchValueStr)) {
                        isOk = true;
                    }
                } else {
                    if (keyValueArr.length == matchValueArr.length) {
                        if (keyValueArr.length == 0) {
                            isOk = true;
                        } else {
                            for (int i = 0; i < keyValueArr.length; i++) {
                                String keyValueItem = keyValueArr[i];
                                for (int j = 0; j < matchValueArr.length; j++) {
                                    String valueItem = matchValueArr[j];
                                    //判断是否存在这个值
                                    if (keyValueItem.equals(valueItem)) {
                                        amount++;
                                    }
                                }
                            }
                            if (keyValueArr.length == amount) {
                                isOk = true;
                            }
                        }
                    }
                }
                break;
            case "like":
                // "like" is true when any match item equals any value item; for example, "a;b"
                // with "c|b" is true.
                if ("".equals(valueStr)) {
                    if (matchValueStr.equals(valueStr)) {
                        isOk = true;
                    }
                } else {
                    for (int i = 0; i < matchValueArr.length; i++) {
                        String valueItem = matchValueArr[i];
                        for (int j = 0; j < keyValueArr.length; j++) {
                            String keyValueItem = keyValueArr[j];
                            //判断是否存在这个值
                            if (keyValueItem.equals(valueItem)) {
                                isOk = true;
                                break;
                            }
                        }
                    }
                }
                break;
            case "!{notequal}":
                // "!{notequal}" is true whenever the item counts differ, and otherwise when the
                // hit count differs from the item count.
                if (keyValueArr.length == matchValueArr.length) {
                    for (int i = 0; i < keyValueArr.length; i++) {
                        String keyValueItem = keyValueArr[i];
                        for (int j = 0; j < matchValueArr.length; j++) {
                            String valueItem = matchValueArr[j];
                            //判断是否存在这个值
                            if (keyValueItem.equals(valueItem)) {
                                amount++;
                            }
                        }
                    }
                    if (keyValueArr.length != amount) {
                        isOk = true;
                    }
                } else {
                    isOk = true;
                }
                break;
            case "!{notContain}":
                // With an empty match string, "!{notContain}" is true for any non-empty value;
                // otherwise one shared item makes it false.
                if("".equals(matchValueStr)){
                    if(!matchValueStr.equals(valueStr)){
                        isOk = true;
                    }
                }else {
                    isOk = true;
                    for (int i = 0; i < matchValueArr.length; i++) {
                        String valueItem = matchValueArr[i];
                        for (int j = 0; j < keyValueArr.length; j++) {
                            String keyValueItem = keyValueArr[j];
                            //判断是否存在这个值,只要有一个存在，则返回false
                            if (keyValueItem.equals(valueItem)) {
                                isOk = false;
                                break;
                            }
                        }
                        if(!isOk) {
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return isOk;
    }

    /**
     * 数值型枚举值比较
     * @param match 匹配类型
     * @param matchValue 匹配值
     * @param value 被判断值
     * @return
     */
    public static boolean judgeMatchNumberEnum(String match,Object matchValue ,Object value) {
        // Only a Double value is handled, and anything else gives false. Match items are parsed
        // with Double.valueOf, so a non-numeric item throws NumberFormatException.
        Double valueDouble = null;
        Double matchValueDouble = null;
        if (value instanceof Double) {
            valueDouble = (Double)value;
        }
        if (valueDouble == null) {
            return false;
        }
        String matchValueStr = matchValue.toString();
        String[] matchValueArr = matchValueStr.split("[;|]");
        Boolean isOk = false;
        switch (match) {
            case "=":
                // "=" needs exactly one match item; for example, 2.0 against "2" is true, while
                // "2|3" always gives false.
                if (!"".equals(matchValueStr) && matchValueArr.length == 1) {
                    matchValueDouble = Double.valueOf(matchValueArr[0]);
                    isOk = valueDouble.equals(matchValueDouble);
                }
                break;
            case "like":
                if (!"".equals(matchValueStr)) {
                    for (int i = 0; i < matchValueArr.length; i++) {
                        String valueItem = matchValueArr[i];
                        matchValueDouble = Double.valueOf(valueItem);
                        //判断是否存在这个值
                        if (valueDouble.equals(matchValueDouble)) {
                            isOk = true;
                            break;
                        }
                    }
                }
                break;
            case "!{notequal}":
                if ("".equals(matchValueStr)) {
                    isOk = true;
                } else if(matchValueArr.length > 1 || matchValueArr.length == 0){
                    isOk = true;
                } else {
                    matchValueDouble = Double.valueOf(matchValueArr[0]);
                    isOk = !valueDouble.equals(matchValueDouble);
                }
                break;
            case "!{notContain}":
                // "!{notContain}" starts as true and becomes false on the first item equal to the
                // value.
                isOk = true;
                if (!"".equals(matchValueStr)) {
                    for (int i = 0; i < matchValueArr.length; i++) {
                        String valueItem = matchValueArr[i];
                        matchValueDouble = Double.valueOf(valueItem);
                        //判断是否存在这个值,只要有一个存在，则返回false
                        if (valueDouble.equals(matchValueDouble)) {
                            isOk = false;
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return isOk;
    }

    /**
     * 对明细模型的入参转换
     * @param param Parameter
     * @param property SysDictCommonProperty
     * @return Object
     */
    public static Object detailFormatValue(Parameter param, SysDictCommonProperty property){
        // Converts a match value into the form a detail row stores: organisation elements become
        // id/name maps, date strings become Date objects by field type, and list values are
        // formatted through the metadata parser for extended-element properties. Anything else is
        // returned unchanged.
        Object val = param.getMatchValue();
        //对val的值进行转换
        if (val instanceof SysOrgElement) {
            Map<String, String> org1 = new HashMap<>();
            org1.put("id", ((SysOrgElement) val).getFdId());
            org1.put("name",((SysOrgElement) val).getFdName());
            return org1;
        }else if (val instanceof String) {
            String ptype = param.getName().getType();
            // Types under the platform's own package prefix are treated as organisation
            // references; a non-blank id is looked up so that the row map gets the real name.
            if (ptype.startsWith("com.selnotix.kmss")) {
                Map<String, String> obj = new HashMap<>();
                if(StringUtil.isNotNull((String)val)){
                    ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
                    try{
                        SysOrgElement sysOrgElement = sysOrgCoreService.findByPrimaryKey(val.toString(),null,true);
                        if(sysOrgElement!=null){
                            obj.put("id",sysOrgElement.getFdId());
                            obj.put("name",sysOrgElement.getFdName());
                            return obj;
                        }
                    }catch (Exception e){
                        logger.error("业务触发明细表转换地址本失败",e);
                    }
                }
                // If the id is blank, not found or the lookup failed, the map keeps the raw id
                // with an empty name.
                obj.put("id",(String)val);
                obj.put("name","");
                return obj;
            }else if("Date".equals(ptype)){
                // "Date" strings are parsed with the date-only pattern, while "DateTime" and
                // "Time" both use the date-time pattern.
                return DateUtil.convertStringToDate((String)val, DateUtil.PATTERN_DATE);
            }else if("DateTime".equals(ptype) || "Time".equals(ptype)){
                return DateUtil.convertStringToDate((String)val,DateUtil.PATTERN_DATETIME);
            }
        }else{
            //继续判断多选地址本的逻辑
            if(val instanceof List){
                if(property instanceof SysDictExtendElementProperty) {
                    ISysMetadataParser sysMetadataParser = (ISysMetadataParser) SpringBeanUtil.getBean("sysMetadataParser");
                    try {
                        // If formatting fails, the error is logged and the original list is
                        // returned.
                        val = sysMetadataParser.formatInputValue(val, property);
                    }catch (Exception e){
                        logger.error("业务触发明细表转换多选地址本失败",e);
                    }
                }
            }
        }
        return val;
    }

    /**
     * 构建联动规则模型上下文
     * @param currentModel 主模型
     * @param targetModel 当前明细模型
     * @param preModel 前置模型
     * @return 上下文
     */
    public static Map buildModelContext(IBaseModel currentModel,IBaseModel targetModel,IBaseModel preModel){
        // Builds the modelMap read by swapRow and swapAttMainForRow: names, ids and models for
        // target and current, and for the pre-model only when it is given. Each class name is cut
        // at the first '$', so "a.b.Model$$X" is stored as "a.b.Model".
        Map<String,Object> modelMap = new HashMap<>();
        String targetName = targetModel.getClass().getName();
        int classIdx = targetName.indexOf('$');
        if(classIdx>-1) {
            targetName = targetName.substring(0,classIdx);
        }
        modelMap.put("targetName",targetName);
        modelMap.put("targetId",targetModel.getFdId());
        modelMap.put("targetModel",targetModel);

        String currentName = currentModel.getClass().getName();
        classIdx = currentName.indexOf('$');
        if(classIdx>-1) {
            currentName = currentName.substring(0,classIdx);
        }

        modelMap.put("currentName",currentName);
        modelMap.put("currentId",currentModel.getFdId());
        modelMap.put("currentModel",currentModel);

        if(preModel!=null){
            String preModelName = preModel.getClass().getName();
            classIdx = preModelName.indexOf('$');
            if(classIdx>-1) {
                preModelName = preModelName.substring(0,classIdx);
            }
            // These keys are only present for a non-null pre-model, which is why swapAttMainForRow
            // checks for both before switching its source.
            modelMap.put("preModelName",preModelName);
            modelMap.put("preModelId",preModel.getFdId());
            modelMap.put("preModel",preModel);
        }
        return modelMap;
    }

    /**
     *  获取传递进来的各种参数，构建用户自定义参数的上下文在  BehaviorContext/ScenesContext 中
     * @param parameter  用户自定义参数
     * @param behaviorContext 业务触发上下文
     * @param scenesContext   场景上下文
     */
    public static void buildBehaviorOrSceneContext(String parameter,BehaviorContext behaviorContext,ScenesContext scenesContext){
        //行为上下文和场景上下文不能同时为空，必须存在一个
        if(behaviorContext == null && scenesContext == null){
            // Returns quietly when both contexts are null, and when the parameter is blank the
            // contexts keep their previous maps.
            return;
        }
        if(StringUtil.isNotNull(parameter)){
            JSONObject json = JSONObject.fromObject(parameter);
            Map<String,Object> vars = new HashMap<>();
            Map<String,String> whereVars = new HashMap<>();
            Map<String,Object> constVars = new HashMap<>();
            //赋值三个参数，通过json的inputs属性赋值
            setVarsCtx(vars,constVars,whereVars,json);
            if(logger.isDebugEnabled()){
                logger.debug("vars："+vars.toString());
                logger.debug("whereVars："+whereVars.toString());
                logger.debug("constVars："+constVars.toString());
            }
            // Both contexts receive the same map instances, so a change made through one is
            // visible through the other.
            if(behaviorContext != null) {
                behaviorContext.setVars(vars);
                behaviorContext.setConstVars(constVars);
                behaviorContext.setWhereVars(whereVars);
            }
            if(scenesContext != null) {
                scenesContext.setVars(vars);
                scenesContext.setConstVars(constVars);
                scenesContext.setWhereVars(whereVars);
            }
        }
    }

    /**
     * @param vars  { fdId : value1}
     * @param constVars {fdId: value2}
     * @param whereVars {fdId: value3}
     * @param json 传递进来的参数，用以赋值
     */
    public static void setVarsCtx(Map<String,Object> vars,Map<String,Object> constVars,Map<String,String> whereVars,JSONObject json){
        // Expects an "inputs" object of sections. Under "target", the "vars" group fills vars and
        // every other group fills constVars; in every other section, each entry goes to whereVars
        // as text. For example,
        // {"inputs":{"target":{"vars":{"f1":"x"},"c":{"f2":"9"}},"where":{"w1":"y"}}} gives vars
        // f1, constVars f2 and whereVars w1.
        JSONObject inputs = json.getJSONObject("inputs");
        Iterator keyIter = inputs.keys();
        while(keyIter.hasNext()){
            String key = (String) keyIter.next();
            JSONObject record = (JSONObject) inputs.get(key);
            Iterator typesIter = record.keys();
            while(typesIter.hasNext()){
                String controlId = (String) typesIter.next();
                Object control = record.get(controlId);
                if("target".equals(key)){
                    JSONObject target = (JSONObject) control;
                    Iterator targetIter = target.keys();
                    while (targetIter.hasNext()){
                        String type = (String) targetIter.next();
                        // Target values are read with getString, so both vars and constVars hold
                        // text even though their maps are typed Object.
                        String typeData = target.getString(type);
                        if("vars".equals(controlId)){
                            vars.put(type,typeData);
                        }else {
                            constVars.put(type,typeData);
                        }
                    }
                }else if("where".equals(key)){
                    // "where" and every other section are handled alike; a later entry with the
                    // same id overwrites an earlier one.
                    whereVars.put(controlId,control.toString());
                }else {
                    whereVars.put(controlId,control.toString());
                }
            }
        }
    }

    /**
     * Keeps the first model for each fdId in the original order and drops later duplicates. Null
     * or empty input gives a new empty list.
     */
    public static List<IBaseModel> distinctBaseModels(List<IBaseModel> targetModels) {
        List<String> ids = new ArrayList<>();
        List<IBaseModel> targetMainModels = new ArrayList<>();
        if (targetModels == null || targetModels.isEmpty()) {
            return targetMainModels;
        }
        for (IBaseModel targetModel : targetModels) {
            // Uses a linear search through the id list, so the cost grows with the square of the
            // list size.
            if (ids.contains(targetModel.getFdId())) {
                continue;
            }
            ids.add(targetModel.getFdId());
            targetMainModels.add(targetModel);
        }
        return targetMainModels;
    }
}
