/*
 * Holds the settings of one trigger action: the target and optional pre-model identifiers, filter
 * parameter lists for the target, pre-model, SQL and detail queries, the target field assignments,
 * the flow, the message and a JSON behavior rule. setBehavior fills the model identifiers from a
 * SysModelingBehavior, and other fields are set one by one through setters. The getters for
 * preWhereType, sqlWhereType and detailRule supply defaults when the stored value is empty. The
 * isDetailInparam helpers check parameter expressions for detail references, and the wrapper
 * methods apply them to the where, target, message and pre-model data. deepClone builds a copy
 * whose JSON, flow, message and most Parameter lists are separate objects.
 */
package com.selnotix.kmss.sys.modeling.main.service.action;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLConstant;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.MetaData;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.Parameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.DetailParameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.DetailQueryParameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.Flow;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.Message;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.PreModelParameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.PreQueryParameter;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 触行动作发送的json对象
 *
 */
public class TriggerActionConfig implements Cloneable {

    //当前模型数据是否为null
    private boolean currentModelNull;

    /**
     * Codes 1 to 4 map in order to DRAFTSMAN, CURRENTMAN, ORG_ELEMENT and FORMULA, and any other
     * number gives null. Callers pass -1 when a type is missing, so they get null.
     */
    public enum IdentityType {

        DRAFTSMAN, CURRENTMAN, ORG_ELEMENT, FORMULA;

        /**
         * The value must not be null, since intValue is called on it at once; a Double 2.7
         * truncates to 2 and yields CURRENTMAN.
         */
        public static IdentityType typeOf(Number value) {
            int i = value.intValue();
            switch (i) {
                case 1:
                    return DRAFTSMAN;
                case 2:
                    return CURRENTMAN;
                case 3:
                    return ORG_ELEMENT;
                case 4:
                    return FORMULA;
                default:
                    return null;
            }
        }
    }

    /**
     * The numeric codes do not follow declaration order: 3 is INPRARM and 4 is USER, so ordinal()
     * cannot stand in for the code.
     */
    public enum VarSetType {

        NULL, CONST, FORMULA, USER, INPRARM;

        /**
         * Codes 0 to 4 are mapped, so an input of 5 or the -1 that getVarSetType uses for a blank
         * string returns null.
         */
        public static VarSetType typeOf(Number value) {
            int i = value.intValue();
            switch (i) {
                case 0:
                    return NULL;
                case 1:
                    return CONST;
                case 2:
                    return FORMULA;
                case 3:
                    return INPRARM;
                case 4:
                    return USER;
                default:
                    return null;
            }
        }


    }

    public boolean isCurrentModelNull() {
        return currentModelNull;
    }

    public void setCurrentModelNull(boolean currentModelNull) {
        this.currentModelNull = currentModelNull;
    }

    public TriggerActionConfig() {

    }

    /**
     * Stores the given references directly, so the preQuery list passed in is shared with the
     * caller rather than copied; the other lists keep their empty defaults.
     */
    public TriggerActionConfig(String targetMainModelName, String targetAppModelName,
                               String targetAppModelId, String targetAppFlowId, String detailRule,
                               String preWhereType, String preMainModelName, String preAppModelName,
                               String preAppModelId, List<PreQueryParameter> preQuery) {
        this.targetMainModelName = targetMainModelName;
        this.targetAppModelName = targetAppModelName;
        this.targetAppModelId = targetAppModelId;
        this.targetAppFlowId = targetAppFlowId;
        this.detailRule = detailRule;
        this.preWhereType = preWhereType;
        this.preMainModelName = preMainModelName;
        this.preAppModelName = preAppModelName;
        this.preAppModelId = preAppModelId;
        this.preQuery = preQuery;
    }

    /**
     * The behavior must have a target model, because its result is dereferenced without a check.
     * Pre-model fields are written only when a pre-model exists; otherwise any earlier values stay
     * as they were.
     */
    public void setBehavior(SysModelingBehavior behavior) {
        ModelingAppModel modelingAppModel = behavior.getModelTarget();
        this.setTargetAppModelName(ModelUtil.getModelClassName(modelingAppModel));
        this.setTargetMainModelName(modelingAppModel.getFdMainModelName());
        this.setTargetAppModelId(modelingAppModel.getFdId());

        ModelingAppModel preModelAppModel = behavior.getModelPre();
        if (preModelAppModel != null) {
            this.setPreAppModelName(ModelUtil.getModelClassName(preModelAppModel));
            this.setPreMainModelName(preModelAppModel.getFdMainModelName());
            this.setPreAppModelId(preModelAppModel.getFdId());
        }
    }

    /**
     * Raw JSON of the action; deepClone copies it by serialising and re-parsing, so the copy
     * shares no JSON nodes.
     */
    private JSONObject actionJson;
    private String targetMainModelName;
    private String targetAppModelName;
    private String targetAppModelId;
    private String targetAppFlowId;
    // 前置模型
    private List<PreQueryParameter> preQuery = new ArrayList<>();

    public List<PreQueryParameter> getPreQuery() {
        return preQuery;
    }

    public void setPreQuery(List<PreQueryParameter> preQuery) {
        this.preQuery = preQuery;
    }

    /**
     * Conditions for the target query; noWhere treats both null and an empty list as no
     * conditions.
     */
    private List<Parameter> where = new ArrayList<Parameter>();

    /**
     * Unlike preWhereType, this has no default in its getter, so it can be read back as null.
     */
    private String whereType;

    public JSONObject getActionJson() {
        return actionJson;
    }

    public void setActionJson(JSONObject actionJson) {
        this.actionJson = actionJson;
    }

    public String getTargetMainModelName() {
        return targetMainModelName;
    }

    public void setTargetMainModelName(String targetMainModelName) {
        this.targetMainModelName = targetMainModelName;
    }

    public String getTargetAppModelName() {
        return targetAppModelName;
    }

    public void setTargetAppModelName(String targetAppModelName) {
        this.targetAppModelName = targetAppModelName;
    }

    public String getTargetAppModelId() {
        return targetAppModelId;
    }

    public void setTargetAppModelId(String targetAppModelId) {
        this.targetAppModelId = targetAppModelId;
    }

    public String getTargetAppFlowId() {
        return targetAppFlowId;
    }

    public void setTargetAppFlowId(String targetAppFlowId) {
        this.targetAppFlowId = targetAppFlowId;
    }

    public List<Parameter> getWhere() {
        return where;
    }

    public void setWhere(List<Parameter> where) {
        this.where = where;
    }

    public String getWhereType() {
        return whereType;
    }

    public void setWhereType(String whereType) {
        this.whereType = whereType;
    }

    public List<Parameter> getPreWhere() {
        return preWhere;
    }

    public void setPreWhere(List<Parameter> preWhere) {
        this.preWhere = preWhere;
    }

    /**
     * The AND constant is written into the field on first read, so later toString output shows it
     * even if nothing set it. deepClone reads the field directly, so a copy made before any read
     * still holds null and gets the default on its own first read.
     */
    public String getPreWhereType() {
        if (StringUtil.isNull(preWhereType)) {
            preWhereType = ModelingHQLConstant.WHERE_TYPE_AND;
        }
        return preWhereType;
    }

    public void setPreWhereType(String preWhereType) {
        this.preWhereType = preWhereType;
    }

    /**
     * Conditions for the pre-model query, combined according to getPreWhereType.
     */
    private List<Parameter> preWhere = new ArrayList<Parameter>();

    private String preWhereType;

    public String getSqlWhere() {
        return sqlWhere;
    }

    public void setSqlWhere(String sqlWhere) {
        this.sqlWhere = sqlWhere;
    }

    /**
     * Returns "0" for an empty value without storing it, so the field itself stays empty;
     * deepClone goes through this getter, so the copy stores "0".
     */
    public String getSqlWhereType() {
        if (StringUtil.isNull(sqlWhereType)) {
            return "0";
        }
        return sqlWhereType;
    }

    public void setSqlWhereType(String sqlWhereType) {
        this.sqlWhereType = sqlWhereType;
    }

    public List<Parameter> getSqlParams() {
        return sqlParams;
    }

    public void setSqlParams(List<Parameter> sqlParams) {
        this.sqlParams = sqlParams;
    }

    /**
     * Detail query settings; deepClone copies this list but not its elements.
     */
    private List<DetailQueryParameter> detailQuery = new ArrayList<>();
    private String sqlWhere;
    private String sqlWhereType;
    /**
     * Parameters for sqlWhere; deepClone clones each element.
     */
    private List<Parameter> sqlParams = new ArrayList<Parameter>();

    /**
     * Field assignments for the target model; hasAttachmentInTarget and targetIsDetailInparam scan
     * this list.
     */
    private List<Parameter> target = new ArrayList<Parameter>();

    /**
     * Detail table settings; deepClone puts the same element objects into a new list.
     */
    private List<DetailParameter> detail = new ArrayList<DetailParameter>();

    /**
     * Pre-model parameter groups; each group's where list can be checked with
     * preModelIsDetailInParam.
     */
    private List<PreModelParameter> preModel = new ArrayList<PreModelParameter>();

    /**
     * getIdentity reads the flow's target element, so a null flow means no identity.
     */
    private Flow flow;

    private Message msg;

    /**
     * Optional rule flags read by key, such as skipDraftNode.
     */
    private JSONObject behaviorRule;

    /**
     * Stores "1" into the field when it is empty, so the default sticks after the first read.
     * deepClone passes the raw field, so an unread empty rule is copied as empty.
     */
    public String getDetailRule() {
        if (StringUtil.isNull(detailRule)) {
            this.detailRule = "1";
        }
        return detailRule;
    }

    public void setDetailRule(String detailRule) {
        this.detailRule = detailRule;
    }

    private String detailRule;

    public List<Parameter> getTarget() {
        return target;
    }

    public void setTarget(List<Parameter> target) {
        this.target = target;
    }

    public List<DetailParameter> getDetail() {
        return detail;
    }

    public void setDetail(List<DetailParameter> detail) {
        this.detail = detail;
    }

    public Flow getFlow() {
        return flow;
    }

    public void setFlow(Flow flow) {
        this.flow = flow;
    }

    public Message getMsg() {
        return msg;
    }

    public void setMsg(Message msg) {
        this.msg = msg;
    }

    public JSONObject getBehaviorRule() {
        return behaviorRule;
    }

    public void setBehaviorRule(JSONObject behaviorRule) {
        this.behaviorRule = behaviorRule;
    }

    public List<PreModelParameter> getPreModel() {
        return preModel;
    }

    public void setPreModel(List<PreModelParameter> preModel) {
        this.preModel = preModel;
    }

    public String getPreMainModelName() {
        return preMainModelName;
    }

    public void setPreMainModelName(String preMainModelName) {
        this.preMainModelName = preMainModelName;
    }

    public String getPreAppModelName() {
        return preAppModelName;
    }

    public void setPreAppModelName(String preAppModelName) {
        this.preAppModelName = preAppModelName;
    }

    public String getPreAppModelId() {
        return preAppModelId;
    }

    public void setPreAppModelId(String preAppModelId) {
        this.preAppModelId = preAppModelId;
    }

    public List<DetailQueryParameter> getDetailQuery() {
        return detailQuery;
    }

    public void setDetailQuery(List<DetailQueryParameter> detailQuery) {
        this.detailQuery = detailQuery;
    }

    private String preMainModelName;
    private String preAppModelName;
    private String preAppModelId;

    /**
     * A null or empty string becomes -1 and so maps to null. A numeric string is parsed, for
     * example "3" gives INPRARM. Any non-numeric text makes parseInt throw NumberFormatException.
     */
    public static VarSetType getVarSetType(String type) {
        int t = -1;
        if (StringUtil.isNotNull(type)) {
            t = Integer.parseInt(type);
        }
        return VarSetType.typeOf(t);
    }

    /**
     * Returns the flow's target element, or null when no flow is set.
     */
    public MetaData getIdentity() {
        if (flow == null) {
            return null;
        }
        return flow.getTargetElement();

    }

    /**
     * Reads the element's type string as an integer code. For example, type "4" gives FORMULA,
     * while a null element or a blank type gives -1 and so null. A non-numeric type throws
     * NumberFormatException.
     */
    public IdentityType getIdentityType(MetaData targetElement) {
        int t = -1;
        if (targetElement != null) {
            String type = targetElement.getType();
            if (StringUtil.isNotNull(type)) {
                t = Integer.parseInt(type);
            }
        }
        return IdentityType.typeOf(t);
    }

    /**
     * When the key is present, its value is cast to Boolean and unboxed. A null value or a value
     * of another type therefore throws at that point, while a missing key or a null rule gives
     * false.
     */
    public boolean isSkipDraftNode() {
        if (behaviorRule != null && behaviorRule.containsKey("skipDraftNode")) {
            return (Boolean) behaviorRule.get("skipDraftNode");
        }
        return false;
    }

    public boolean noWhere() {
        if (where == null || where.isEmpty()) {
            return true;
        }
        return false;
    }

    public boolean noTarget() {
        if (this.target == null || this.target.isEmpty()) {
            return true;
        }
        return false;
    }

    public boolean noPreModel() {
        if (this.preModel == null || this.preModel.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Applies the list check to the target query conditions.
     */
    public boolean whereIsDetailInparam() {
        List<Parameter> wheres = this.getWhere();
        return isDetailInparam(wheres);

    }

    /**
     * Applies the list check to the target field assignments.
     */
    public boolean targetIsDetailInparam() {
        List<Parameter> targets = this.getTarget();
        return isDetailInparam(targets);

    }

    /**
     * Checks the message expression first and returns on the first hit. The message's target
     * element is checked only when it has a value and its identity type is FORMULA, so
     * organisation or drafter targets are never scanned.
     */
    public boolean msgIsDetailInparam() {
        Message message = this.getMsg();
        if (message != null) {
            if (message.getExpression() != null && StringUtil.isNotNull(message.getExpression().getValue())) {
                String expression = message.getExpression().getValue();
                if (isDetailInparam(expression)) {
                    return true;
                }
            }
            MetaData identity = message.getTargetElement();
            if (identity != null && StringUtil.isNotNull(identity.getValue()) && IdentityType.FORMULA.equals(this.getIdentityType(identity))) {
                String expression = identity.getValue();
                if (isDetailInparam(expression)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Looks only at the group's where list; a null group counts as no detail reference.
     */
    public boolean preModelIsDetailInParam(PreModelParameter preModelParameters) {
        if (preModelParameters == null) {
            return false;
        }
        List<Parameter> wheres = preModelParameters.getPreModelWhere();
        if (isDetailInparam(wheres)) {
            return true;
        }
        return false;
    }

    /**
     * All three pre-model values must be non-empty. setBehavior sets them together, but setters or
     * the constructor can leave only some set, which makes this false.
     */
    public boolean hasPreModel() {
        if (StringUtil.isNotNull(this.getPreMainModelName()) && StringUtil.isNotNull(this.getPreAppModelId())
                && StringUtil.isNotNull(this.getPreAppModelName())) {
            return true;
        }
        return false;
    }

    /**
     * Returns true on the first target parameter that is an attachment and whose type value is not
     * "0". Each parameter must have a non-null type, because getType().getValue() is called
     * without a check.
     */
    public boolean hasAttachmentInTarget() {
        if (noTarget()) {
            return false;
        }
        boolean isExistAtt = false;
        for (Parameter parameter : this.getTarget()) {
            // 目标参数中有附件字段
            if (!"0".equals(parameter.getType().getValue())
                    && parameter.isAttachmentParameter()) {
                isExistAtt = true;
                break;
            }
        }

        return isExistAtt;
    }


    /**
     * Returns true on the first match and false for a null or empty list. Each item must have a
     * non-null expression with a non-null value.
     */
    public static boolean isDetailInparam(List<Parameter> whereTargets) {
        if (whereTargets == null || whereTargets.isEmpty()) {
            return false;
        }


        for (int i = 0; i < whereTargets.size(); i++) {
            Parameter item = whereTargets.get(i);
            {
                String expr = item.getExpression().getValue();
                //是附件控件
                if (!item.isNotAttachmentParameter()) {
                    if (expr.indexOf(".") > -1) {
                        return true;
                    }
                } else {
                    // For non-attachment parameters, the expression goes through formula
                    // detection.
                    if (isDetailInparam(expr)) {
                        return true;
                    }
                }

            }

        }

        return false;
    }

    /**
     * Any non-null result from getDetailPropKeys counts as a detail reference, whatever the result
     * contains.
     */
    public static boolean isDetailInparam(String expr) {

        if (ModelingFormulaUtil.getDetailPropKeys(expr) != null) {
            return true;
        }
        return false;
    }

    /**
     * The constructor carries over names, ids, detailRule and the raw preWhereType field, plus the
     * original preQuery reference. That reference is replaced below only when the list is
     * non-empty. currentModelNull is not copied, so the copy starts with false.
     */
    public TriggerActionConfig deepClone() throws CloneNotSupportedException {
        TriggerActionConfig newConfig = new TriggerActionConfig(this.targetMainModelName, this.targetAppModelName, this.targetAppModelId, this.targetAppFlowId, this.detailRule, this.preWhereType, this.preMainModelName, this.preAppModelName, this.preAppModelId, this.preQuery);
        newConfig.setWhereType(this.getWhereType());

        // Serialising to text and parsing again gives a JSONObject tree with no nodes shared with
        // the original.
        if (this.actionJson != null) {
            String tmp = this.actionJson.toString();
            newConfig.setActionJson(JSONObject.parseObject(tmp));
        }
        if (this.behaviorRule != null) {
            String tmp = this.behaviorRule.toString();
            newConfig.setBehaviorRule(JSONObject.parseObject(tmp));
        }
        // Flow and message use their own clone methods, which may throw
        // CloneNotSupportedException; deepClone declares that exception.
        if (this.flow != null) {
            newConfig.setFlow(this.flow.clone());
        }

        if (this.msg != null) {
            newConfig.setMsg(this.msg.clone());
        }

        // Each condition is cloned one by one. If the source list is null or empty, the copy keeps
        // its own fresh empty default, so a null list comes back as empty.
        List<Parameter> whereList = new ArrayList<>();
        if (this.where != null && !this.where.isEmpty()) {
            for (Parameter p : this.where) {
                whereList.add(p.clone());
            }
            newConfig.setWhere(whereList);
        }

        List<Parameter> preWhereList = new ArrayList<>();
        if (this.preWhere != null && !this.preWhere.isEmpty()) {
            for (Parameter p : this.preWhere) {
                preWhereList.add(p.clone());
            }
            newConfig.setPreWhere(preWhereList);
        }


        List<Parameter> targetList = new ArrayList<>();
        if (this.target != null && !this.target.isEmpty()) {
            for (Parameter p : this.target) {
                targetList.add(p.clone());
            }
            newConfig.setTarget(targetList);
        }

        List<DetailParameter> dpList = new ArrayList<>();
        if (detail != null && !this.detail.isEmpty()) {
            // Collections.copy needs a target at least as long as the source, so the list is first
            // filled with nulls of the right size. The copy then fills the slots with the same
            // DetailParameter objects, not clones.
            Collections.addAll(dpList, new DetailParameter[this.detail.size()]);
            Collections.copy(dpList, this.detail);
            newConfig.setDetail(dpList);
        }

        List<Parameter> newSqlParams = new ArrayList<>();
        if (this.sqlParams != null && !this.sqlParams.isEmpty()) {
            for (Parameter sp : this.sqlParams) {
                newSqlParams.add(sp.clone());
            }
            newConfig.setSqlParams(newSqlParams);
        }


        // Goes through the getter, so an empty sqlWhereType is stored in the copy as "0".
        newConfig.setSqlWhereType(this.getSqlWhereType());
        newConfig.setSqlWhere(this.getSqlWhere());

        List<PreModelParameter> pmList = new ArrayList<>();
        if (this.preModel != null && !this.preModel.isEmpty()) {
            // Same padding and copy as for detail: a new list holding the original
            // PreModelParameter objects.
            Collections.addAll(pmList, new PreModelParameter[this.preModel.size()]);
            Collections.copy(pmList, this.preModel);
            newConfig.setPreModel(pmList);
        }
        List<PreQueryParameter> preQueryList = new ArrayList<>();
        if (this.preQuery != null && !this.preQuery.isEmpty()) {

            // This replaces the list shared by the constructor, so a non-empty preQuery ends up in
            // a separate list, while its elements are still shared.
            Collections.addAll(preQueryList, new PreQueryParameter[this.preQuery.size()]);
            Collections.copy(preQueryList, this.preQuery);
            newConfig.setPreQuery(preQueryList);
        }
        List<DetailQueryParameter> detailQueryList = new ArrayList<>();
        if (this.detailQuery != null && !this.detailQuery.isEmpty()) {
            // As above, a new list is made but the DetailQueryParameter elements are shared.
            Collections.addAll(detailQueryList, new DetailQueryParameter[this.detailQuery.size()]);
            Collections.copy(detailQueryList, this.detailQuery);
            newConfig.setDetailQuery(detailQueryList);
        }

        return newConfig;
    }

    @Override
    protected TriggerActionConfig clone() throws CloneNotSupportedException {
        return (TriggerActionConfig) super.clone();
    }

    @Override
    public String toString() {
        // Lists most fields for logging. whereType, sqlWhere, sqlWhereType, sqlParams and
        // currentModelNull are not included, and preWhereType and detailRule show the raw fields,
        // not the getter defaults.
        return "TriggerActionConfig{" + "\nactionJson=" + actionJson + "" +
                ",\n targetMainModelName='" + targetMainModelName + '\'' +
                ",\n targetAppModelName='" + targetAppModelName + '\'' +
                ",\n targetAppModelId='" + targetAppModelId + '\'' +
                ",\n targetAppFlowId='" + targetAppFlowId + '\'' +
                ",\n preWhere=" + preWhere +
                ",\n preWhereType=" + preWhereType +
                ",\n where=" + where +
                ",\n target=" + target +
                ",\n detail=" + detail +
                ",\n flow=" + flow +
                ",\n msg=" + msg +
                ",\n behaviorRule=" + behaviorRule +
                ",\n preModel=" + preModel +
                ",\n preMainModelName='" + preMainModelName + '\'' +
                ",\n preAppModelName='" + preAppModelName + '\'' +
                ",\n preAppModelId='" + preAppModelId + '\'' +
                ",\n detailRule='" + detailRule + '\'' +
                ",\n preQuery='" + preQuery + '\'' +
                ",\n detailQuery='" + detailQuery + '\'' +
                '}';
    }

}
