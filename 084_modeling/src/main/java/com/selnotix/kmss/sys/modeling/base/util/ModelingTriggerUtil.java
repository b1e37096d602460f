/*
 * Reads and rewrites the JSON action configuration of modeling behaviors. The hasPTypeInAction
 * methods test whether a target or where list holds an item whose type value is among the given
 * codes. They look at the top level and inside each detail entry, and any non-empty preWhere also
 * counts as a match. getInputParams walks every section of the action and, through
 * swapTriEleToOTriEle, gathers items typed as input ("2") or user ("5") into one OperateTriggerEle
 * list. getInputParamsOfBehavior and getInputParamsOfScenes key those lists by behavior id.
 * dealOldAction moves dotted target names of new or update behaviors into a generated detail
 * array, using fastjson, while reading uses json-lib.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.sys.modeling.base.forms.SysModelingBehaviorForm;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.WhereTarget;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.OperateTriggerEle;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingTriggerUtil {

    /**
     * Used only by dealOldAction, to log a parse or rewrite failure before it hands back the
     * unchanged action.
     */
    private static final Logger logger = LoggerFactory.getLogger(ModelingTriggerUtil.class);

    /**
     * 触发器场景类型：0消息
     */
    public static final String BEHAVIOR_MSG = "0";
    /**
     * 触发器场景类型：1新建
     */
    public static final String BEHAVIOR_NEW = "1";
    /**
     * 触发器场景类型：2删除
     */
    public static final String BEHAVIOR_DEL = "2";
    /**
     * 触发器场景类型：3更新
     */
    public static final String BEHAVIOR_UPDATE = "3";
    /**
     * 触发器场景类型：4条件删除
     */
    public static final String BEHAVIOR_BDEL = "4";
    /**
     * 触发器场景类型：5自定义场景
     */
    public static final String BEHAVIOR_DEFINED = "5";

    /**
     * 触发器更新条件操作：0仅更新
     */
    public static final String UPDATTE_TYPE_ONLY = "0";
    /**
     * 触发器更新条件操作：1不存在则新建
     */
    public static final String UPDATTE_TYPE_OR_CREATE = "1";

    /**
     * data.combobox.operate 同步数据
     */
    public static final String ACTION_TARGET = "target";
    /**
     * data.combobox.operate 数据过滤
     */
    public static final String ACTION_WHERE = "where";
    /**
     * data.combobox.operate 调用查询替换参数
     */
    public static final String ACTION_PREWHERE = "preWhere";
    /**
     * 明细表配置
     */
    public static final String ACTION_DETAIL = "detail";
    /**
     * data.combobox.operate 键值表达式WHERE_PARAMS格式
     */
    public static final String ACTION_SQL_WHERE = "sqlWhereParams";

    /**
     * data.combobox.preModelSource 调用的数据
     */
    public static final String ACTION_PREMODEL = "preModel";
    /**
     * data.combobox.preModelSource条件
     */
    public static final String ACTION_PREMODELWHERE = "preModelWhere";

    /**
     * Names a top-level array; getInputParams scans the preQueryWhere list inside each of its
     * entries.
     */
    public static final String ACTION_PREQUERY = "preQuery";
    public static final String ACTION_PREQUERYWHERE = "preQueryWhere";

    /**
     * Names a top-level array; getInputParams scans the detailQueryWhere list inside each of its
     * entries.
     */
    public static final String ACTION_DETAILQUERY = "detailQuery";
    public static final String ACTION_DETAILQUERYWHERE = "detailQueryWhere";
    /**
     * 配置明细映射范围：1主文档
     */
    public static final String DETAIL_RULE_MAIN = "1";
    /**
     * 配置明细映射范围：2明细表
     */
    public static final String DETAIL_RULE_DETAIL = "2";
    /**
     * 配置明细映射范围：3全部
     */
    public static final String DETAIL_RULE_ALL = "3";

    /**
     * 其他输入类型：0无
     */
    public static final String PTYPE_NONE = "0";
    /**
     * 其他输入类型：1常量
     */
    public static final String PTYPE_CONST = "1";
    /**
     * 其他输入类型：2输入
     */
    public static final String PTYPE_INPUT = "2";
    /**
     * 其他输入类型：3顶级
     */
    public static final String PTYPE_NULL = "3";

    public static final String PTYPE_FORM = "4";

    /**
     * PTYPE_INPUT and this code are the only type values that swapTriEleToOTriEle turns into input
     * parameters.
     */
    public static final String PTYPE_USER = "5";
    /**
     * 附件
     */
    public static final String PTYPE_ATTA = "6";

    public static final String PREQUERY_FIRSTROW = "1";

    public static final String PREQUERY_COUNT = "1";

    /**
     * 判断场景内交互对象是否含触发器输入参数
     *
     * @param action
     * @param ptypes
     * @return
     */
    public static boolean hasPTypeInAction(String action, List<String> ptypes) {
        // A null or empty action returns false before any parsing.
        if (StringUtil.isNull(action)) {
            return false;
        }
        // No exception is caught here, so a string that is not a JSON object fails in the caller.
        JSONObject actionJson = JSONObject.fromObject(action);
        // The caller's ptypes are checked against the top-level target and where lists first;
        // detail entries are tried only when neither matches.
        if (hasPTypeInAction(actionJson, ACTION_TARGET, ptypes)
                || hasPTypeInAction(actionJson, ACTION_WHERE, ptypes)) {
            return true;
        } else {
            if (actionJson.containsKey(ACTION_DETAIL)) {
                JSONArray details = actionJson.getJSONArray(ACTION_DETAIL);
                for (int i = 0; i < details.size(); i++) {
                    if (hasPTypeInAction(details.getJSONObject(i), ACTION_TARGET, ptypes)
                            || hasPTypeInAction(details.getJSONObject(i), ACTION_WHERE, ptypes)) {
                        return true;
                    }
                }
            }
            // Any non-empty preWhere array counts as a match whatever ptypes holds, so
            // {"preWhere":[{}]} with ptypes ["2"] returns true.
            if (actionJson.containsKey(ACTION_PREWHERE)) {
                JSONArray preWhereAction = actionJson.getJSONArray(ACTION_PREWHERE);
                if (preWhereAction.size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true at the first item of json[key] whose type.value is contained in ptypes. A
     * missing key, type or value gives false. For example, {"where":[{"type":{"value":"2"}}]} with
     * ptypes ["2","5"] is true. The raw value is compared as an Object, so a numeric 2 does not
     * equal the string "2".
     */
    public static boolean hasPTypeInAction(JSONObject json, String key, List<String> ptypes) {
        if (json.containsKey(key)) {
            JSONArray tArr = json.getJSONArray(key);
            for (int i = 0; i < tArr.size(); i++) {
                JSONObject item = tArr.getJSONObject(i);
                if (item.containsKey("type")) {
                    JSONObject type = item.getJSONObject("type");
                    if (type.containsKey("value") && ptypes.contains(type.get("value"))) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 获取场景交互行为包含的触发器要可传入的数据
     *
     * @param smb
     * @return
     */
    public static JSONObject getInputParamsOfBehavior(SysModelingBehavior smb) {
        // The result has one key, the behavior id, mapped to {"data": list of input parameters,
        // "name": behavior name}.
        JSONObject json = new JSONObject();

        JSONObject data = new JSONObject();
        // The behavior's name and id become the trigger name and trigger id stamped on each
        // collected element.
        data.put("data", getInputParams(smb.getFdAction(), smb.getFdName(), smb.getFdId()));
        data.put("name", smb.getFdName());
        json.put(smb.getFdId(), data);

        return json;
    }


    /**
     * 获取场景交互行为包含的触发器要可传入的数据
     *
     * @param action
     * @return
     */
    public static List<OperateTriggerEle> getInputParams(String action, String triggerName, String triggerId) {
        // Elements are appended to one list in a fixed order. Top-level target, where, preWhere
        // and sqlWhereParams come first. Then, for each detail entry, its target, where and
        // sqlWhereParams follow. The preModelWhere, preQueryWhere and detailQueryWhere lists
        // inside each preModel, preQuery and detailQuery entry come last. With no input-typed
        // items the list is empty, never null.
        List<OperateTriggerEle> operateTriggerEleList = new ArrayList<>();

        // Unlike hasPTypeInAction, there is no empty check here, so the action must already be a
        // JSON object string.
        JSONObject actionJson = JSONObject.fromObject(action);
        swapTriEleToOTriEle(triggerId, triggerName, actionJson, ACTION_TARGET, operateTriggerEleList);

        swapTriEleToOTriEle(triggerId, triggerName, actionJson, ACTION_WHERE, operateTriggerEleList);

        swapTriEleToOTriEle(triggerId, triggerName, actionJson, ACTION_PREWHERE, operateTriggerEleList);
        swapTriEleToOTriEle(triggerId, triggerName, actionJson, ACTION_SQL_WHERE, operateTriggerEleList);

        // Detail entries are passed as the JSON object themselves, which lets swapTriEleToOTriEle
        // stamp a detail id and name on their elements when the entry has "mapping" and "id".
        if (actionJson.containsKey(ACTION_DETAIL)) {
            JSONArray details = actionJson.getJSONArray(ACTION_DETAIL);
            for (int i = 0; i < details.size(); i++) {
                JSONObject detailItem = details.getJSONObject(i);
                swapTriEleToOTriEle(triggerId, triggerName, detailItem, ACTION_TARGET, operateTriggerEleList);
                swapTriEleToOTriEle(triggerId, triggerName, detailItem, ACTION_WHERE, operateTriggerEleList);
                swapTriEleToOTriEle(triggerId, triggerName, detailItem, ACTION_SQL_WHERE, operateTriggerEleList);
            }
        }
        // 提取预设模型查询条件中的参数
        if (actionJson.containsKey(ACTION_PREMODEL)) {
            JSONArray preModels = actionJson.getJSONArray(ACTION_PREMODEL);
            for (int i = 0; i < preModels.size(); i++) {
                JSONObject preModelItem = preModels.getJSONObject(i);
                swapTriEleToOTriEle(triggerId, triggerName, preModelItem, ACTION_PREMODELWHERE, operateTriggerEleList);
            }
        }

        if (actionJson.containsKey(ACTION_PREQUERY)) {
            JSONArray preModels = actionJson.getJSONArray(ACTION_PREQUERY);
            for (int i = 0; i < preModels.size(); i++) {
                JSONObject preModelItem = preModels.getJSONObject(i);
                swapTriEleToOTriEle(triggerId, triggerName, preModelItem, ACTION_PREQUERYWHERE, operateTriggerEleList);
            }
        }
        // Both branches return the same list, so missing detailQuery only skips this scan.
        if (actionJson.containsKey(ACTION_DETAILQUERY)) {
            JSONArray detailRows = actionJson.getJSONArray(ACTION_DETAILQUERY);
            for (int i = 0; i < detailRows.size(); i++) {
                JSONObject detailRow = detailRows.getJSONObject(i);
                swapTriEleToOTriEle(triggerId, triggerName, detailRow, ACTION_DETAILQUERYWHERE, operateTriggerEleList);
            }
            return operateTriggerEleList;
        } else {
            return operateTriggerEleList;
        }

    }

    /**
     * Appends to the caller's list in place rather than returning a new one. Items without a type,
     * or with a type value other than "2" or "5", are skipped, so a constant ("1") is never
     * collected.
     */
    private static void swapTriEleToOTriEle(String triggerId, String triggerName, JSONObject actionJson, String actionType, List<OperateTriggerEle> operateTriggerEleList) {
        List<WhereTarget> triggerEleList = WhereTarget.swapArrayList(actionJson, actionType);
        String detailId = null;
        String detailName = null;
        // The detail id is taken only when the object has both "mapping" and "id". The name is
        // optional, so detailName can stay null while detailId is set.
        if (actionJson.containsKey("mapping") && actionJson.containsKey("id")) {
            detailId = actionJson.getString("id");
            if (actionJson.containsKey("name")) {
                detailName = actionJson.getString("name");
            }
        }
        for (int i = 0; i < triggerEleList.size(); i++) {
            WhereTarget triggerEle = triggerEleList.get(i);
            if (triggerEle.getType() != null) {
                TextValue item = triggerEle.getType();
                String triggerInputType = item.getValue();
                if (PTYPE_INPUT.equals(triggerInputType) || PTYPE_USER.equals(triggerInputType)) {
                    OperateTriggerEle operateTriggerEle = new OperateTriggerEle(triggerEle);
                    operateTriggerEle.setTriggerId(triggerId);
                    operateTriggerEle.setType(actionType);
                    operateTriggerEle.setTriggerInputType(triggerInputType);
                    // The trigger type maps to a different input type: "2" (input) becomes "4",
                    // and "5" (user) becomes "1".
                    String inputType = PTYPE_INPUT.equals(triggerInputType) ? "4" : "1";
                    operateTriggerEle.setInputType(inputType);
                    operateTriggerEle.setTriggerName(triggerName);
                    // Elements from the top-level action have no detail id, so their detail fields
                    // are left unset.
                    if (StringUtil.isNotNull(detailId)) {
                        operateTriggerEle.setDetailId(detailId);
                        operateTriggerEle.setDetailName(detailName);
                    }
                    operateTriggerEleList.add(operateTriggerEle);
                }
            }
        }
    }

    /**
     * 获取场景交互行为包含的触发器要可传入的数据
     *
     * @param sms
     * @return
     */
    public static JSONObject getInputParamsOfScenes(SysModelingScenes sms) {
        // A null scene or a null behavior set gives an empty object. When two behaviors share an
        // id, putAll lets the later one replace the earlier.
        JSONObject json = new JSONObject();
        if (sms != null && sms.getFdBehaviors() != null) {
            for (SysModelingBehavior smb : sms.getFdBehaviors()) {
                JSONObject item = getInputParamsOfBehavior(smb);
                if (item == null) {
                    continue;
                }
                json.putAll(item);
            }
        }
        return json;
    }

    /**
     * Only new ("1") and update ("3") behaviors are rewritten; any other type keeps its action
     * untouched.
     */
    public static void dealOldAction(SysModelingBehaviorForm smb) {
        if (BEHAVIOR_NEW.equals(smb.getFdType())
                || BEHAVIOR_UPDATE.equals(smb.getFdType())) {
            String newAction = dealOldAction(smb.getFdAction());
            smb.setFdAction(newAction);
        }
    }

    /**
     * Same rule as the form overload, applied to the persisted behavior.
     */
    public static void dealOldAction(SysModelingBehavior smb) {
        if (BEHAVIOR_NEW.equals(smb.getFdType())
                || BEHAVIOR_UPDATE.equals(smb.getFdType())) {
            String newAction = dealOldAction(smb.getFdAction());
            smb.setFdAction(newAction);
        }
    }

    /**
     * Converts a layout where detail fields sit in "target" as "detailId.field" into a "detail"
     * array. For example, target [a, d1.x, d1.y] becomes target [a] plus detail [{id:"d1",
     * name:"明细表", where:[], target:[d1.x item, d1.y item]}]. The moved items keep their full
     * dotted names. The input string is returned unchanged when it is empty, already has "detail",
     * has no or an empty "target", has no dotted names, or fails.
     */
    public static String dealOldAction(String action) {
        if (StringUtil.isNull(action)) {
            return action;
        }
        try {
            com.alibaba.fastjson.JSONObject actionJson = com.alibaba.fastjson.JSONObject.parseObject(action);
            if (!actionJson.containsKey(ACTION_DETAIL) && actionJson.containsKey(ACTION_TARGET)) {
                com.alibaba.fastjson.JSONArray target = actionJson.getJSONArray(ACTION_TARGET);
                if (target.size() > 0) {
                    com.alibaba.fastjson.JSONArray newTarget = new com.alibaba.fastjson.JSONArray();
                    com.alibaba.fastjson.JSONObject detailTarget = new com.alibaba.fastjson.JSONObject();
                    for (int i = 0; i < target.size(); i++) {
                        com.alibaba.fastjson.JSONObject item = target.getJSONObject(i);
                        if (item.containsKey("name")) {
                            com.alibaba.fastjson.JSONObject name = item.getJSONObject("name");
                            if (name.containsKey("value")) {
                                // If "value" is null, indexOf throws; the catch below then returns
                                // the original action.
                                String v = name.getString("value");
                                if (v.indexOf(".") == -1) {
                                    newTarget.add(item);
                                } else {
                                    // The part before the first dot is the grouping key, so
                                    // "d1.x.y" is grouped under "d1".
                                    String[] varr = v.split("\\.");
                                    // 同一明细表的多个字段合并为数组
                                    Object existing = detailTarget.get(varr[0]);
                                    // The first item for a key is stored alone, a second turns the
                                    // entry into an array of both, and later ones are appended.
                                    if (existing instanceof com.alibaba.fastjson.JSONArray) {
                                        ((com.alibaba.fastjson.JSONArray) existing).add(item);
                                    } else if (existing != null) {
                                        com.alibaba.fastjson.JSONArray items = new com.alibaba.fastjson.JSONArray();
                                        items.add(existing);
                                        items.add(item);
                                        detailTarget.put(varr[0], items);
                                    } else {
                                        detailTarget.put(varr[0], item);
                                    }
                                }
                            } else {
                                newTarget.add(item);
                            }
                        } else {
                            newTarget.add(item);
                        }
                    }
                    // Without any dotted name the original string is returned as is, not
                    // re-serialized.
                    if (detailTarget.isEmpty()) {
                        return action;
                    }
                    // 处理明细
                    com.alibaba.fastjson.JSONArray detail = new com.alibaba.fastjson.JSONArray();
                    // Detail entries follow the key order of detailTarget, which need not match
                    // the order of the target items.
                    for (Object key : detailTarget.keySet()) {
                        Object value = detailTarget.get(key);
                        com.alibaba.fastjson.JSONArray dt = new com.alibaba.fastjson.JSONArray();
                        if (value instanceof com.alibaba.fastjson.JSONObject) {
                            dt.add((com.alibaba.fastjson.JSONObject) value);
                        } else if (value instanceof com.alibaba.fastjson.JSONArray) {
                            dt.addAll((com.alibaba.fastjson.JSONArray) value);
                        } else {
                            continue;
                        }
                        com.alibaba.fastjson.JSONObject detailItem = new com.alibaba.fastjson.JSONObject();
                        detailItem.put("id", key.toString());
                        detailItem.put("name", "明细表");
                        detailItem.put("where", new com.alibaba.fastjson.JSONArray());
                        detailItem.put("target", dt);
                        detail.add(detailItem);
                    }
                    // Replacing "target" drops the moved dotted items from the top level, so each
                    // field appears only once.
                    actionJson.put(ACTION_TARGET, newTarget);
                    actionJson.put(ACTION_DETAIL, detail);
                    // The returned JSON keeps every other key as parsed, holds only undotted items
                    // in "target" and gains the "detail" array.
                    return actionJson.toString();
                } else {
                    return action;
                }
            }
            return action;
        } catch (Exception e) {
            // Any parse or cast failure is logged and answered with the unchanged input, so
            // callers always get a string back.
            logger.error("dealOldAction error jsonFormat ", e);
            return action;
        }
    }

}
