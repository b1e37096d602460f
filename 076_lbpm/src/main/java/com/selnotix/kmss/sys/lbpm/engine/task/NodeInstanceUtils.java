/*
 * Helpers for node instances and multi-language texts. newNodeInstance builds a running LbpmNode
 * from a definition. The language helpers read JSON arrays of {lang, value} entries, and the
 * 'text|value;...' list stored under kmss.lang.support in the Kmss config.
 * getAllNodeNameSupportLangText and getAllOprNameSupportLangText build one such array for each
 * node type or operation, with one resource-bundle text per supported language; this is the same
 * shape getValueByLang searches. Every language key written turns '_' into '-'.
 */
package com.selnotix.kmss.sys.lbpm.engine.task;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 节点相关的工具类。
 */
@SuppressWarnings("unchecked")
public abstract class NodeInstanceUtils {

	/**
	 * Route type values; newNodeInstance starts each node with NORMAL.
	 */
	public static final String ROUTE_TYPE_NORMAL = "NORMAL";

	public static final String ROUTE_TYPE_JUMP = "JUMP";
	
	public static final String ROUTE_TYPE_BACK = "BACK";
	
	public static final String ROUTE_TYPE_RESUME = "RESUME";

	/**
	 * 根据节点定义和流程实例创建新的节点实例
	 */
	public static LbpmNode newNodeInstance(NodeDefinition nodeDef,
			LbpmProcess process) {
		LbpmNode nodeInst = new LbpmNode();
		// Id, name and type are copied from the definition, but of the definition's langs JSON
		// only the nodeName array is kept, through getLangs.
		nodeInst.setFdFactNodeId(nodeDef.getId());
		nodeInst.setFdFactNodeName(nodeDef.getName());
		nodeInst.setFdLangs(getLangs(nodeDef.getLangs()));
		nodeInst.setFdNodeType(nodeDef.getType());
		nodeInst.setFdProcess(process);
		nodeInst.setFdStartDate(new Date());
		// "20" 表示运行中
		nodeInst.setFdStatus("20");
		nodeInst.setFdRouteType(ROUTE_TYPE_NORMAL);
		// The node is also added to the process's node collection, so the process reaches it in
		// memory; this method makes no AccessManager call.
		process.getFdNodes().add(nodeInst);
		return nodeInst;
	}

	public static String getLangs(String langs) {
		// Empty input, or JSON without a nodeName key, yields an empty string; otherwise only the
		// nodeName array is returned, re-serialised with an indent of 2, e.g. {"nodeName":[...]}
		// gives the pretty-printed [...].
		if (StringUtil.isNull(langs)) {
			return "";
		}
		JSONObject jo = JSONObject.fromObject(langs);
		if (!jo.containsKey("nodeName")) {
			return "";
		}
		return jo.getJSONArray("nodeName").toString(2);
    }

	public static boolean isLangSuportEnabled() {
		// Only the exact, case-sensitive config string "true" enables this; a missing value or
		// "TRUE" does not.
		return "true".equals(ResourceUtil
				.getKmssConfigString("kmss.lang.suportEnabled"));
    }

    public static String getValueByLang(String lang, JSONArray ja,
			String value) {
		// Returns at the first entry whose lang matches exactly, so later duplicates are ignored;
		// an empty value in that entry falls back to the caller's value.
		for (int i = 0; i < ja.size(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			if (lang.equals(jo.getString("lang"))) {
				return StringUtil.isNull(jo.optString("value")) ? value
						: jo.optString("value");
			}
		}
		// No entry matched: returns the fallback value, or "" when StringUtil.isNull holds for it.
		return StringUtil.isNull(value) ? "" : value;
    }

    public static String getUserLangKey() {
		// Locale.toString uses underscores, so a user locale zh_CN becomes the key zh-CN, the '-'
		// form that the JSON builders below write.
		String userLang = UserUtil.getKMSSUser().getLocale().toString();
		userLang = userLang.replace("_", "-");
		return userLang;
    }

	public static String getValueByUserLang(String langs, String value) {
		// A literal "null" string also counts as absent; the caller's value then comes back
		// unchanged, with no "" substitution.
		if (StringUtil.isNull(langs) || "null".equals(langs)) {
			return value;
		}
		String userLang = getUserLangKey();
		return getValueByLang(userLang, JSONArray.fromObject(langs), value);
	}

	/**
	 * 获取支持的语种，从 KmssConfig 里取
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> getSupportLangs() {
		List<Map<String, String>> langs = new ArrayList<Map<String, String>>();
		String langStr = ResourceUtil.getKmssConfigString("kmss.lang.support");
		if (StringUtil.isNotNull(langStr)) {
			// Config 'A|zh_CN;B|en_US' gives two maps in order: {text=A, value=zh_CN} and {text=B,
			// value=en_US}. Only the whole string is trimmed, not each entry, and split drops a
			// trailing ';'. Every entry needs a '|' because langInfo[1] is read, otherwise
			// ArrayIndexOutOfBoundsException is thrown. A missing or empty setting gives an empty
			// list.
			String[] langArr = langStr.trim().split(";");

			for (String lang : langArr) {
				Map<String, String> kl = new HashMap<>();
				String[] langInfo = lang.split("\\|");
				kl.put("value", langInfo[1]);
				kl.put("text", langInfo[0]);
				langs.add(kl);
			}

			return langs;
		}
		return langs;
	}

	/**
	 * 通过传入的key和bundle返回各语种文本的json字符串
	 */
	public static String getSupportLangTextByKey(String key, String bundle) {
		// Builds {langKey: text} with one key per supported language, e.g.
		// {"zh-CN":"...","en-US":"..."}; accumulate turns a language listed twice into an array of
		// texts under one key.
		JSONObject jo = new JSONObject();
		List<Map<String, String>> langs = NodeInstanceUtils.getSupportLangs();
		for (Map<String, String> lang : langs) {
			String l = lang.get("value");
			l = l.replace("_", "-");
			Locale locale = ResourceUtil.getLocale(l);
			jo.accumulate(l, ResourceUtil.getStringValue(key, bundle, locale));
		}
		return jo.toString();
	}

	/**
	 * 返回所有节点名称的语种文本信息
	 */
	public static String getAllNodeNameSupportLangText() {
		// Maps each node type to 'bundle:key'; split(":") below gives pk[0] as the bundle and
		// pk[1] as the message key. As this is a HashMap, the key order of the output does not
		// follow the order of these puts.
		Map<String, String> nodeType = new HashMap<>();
		nodeType.put("startNode",
				"sys-lbpm-engine-node-startnode:FlowChartObject.Lang.Operation.Text.ChangeMode.startNode");
		nodeType.put("draftNode",
				"sys-lbpmservice-node-draftnode:FlowChartObject.Lang.Operation.Text.ChangeMode.draftNode");
		nodeType.put("endNode",
				"sys-lbpm-engine-node-endnode:FlowChartObject.Lang.Operation.Text.ChangeMode.endNode");
		nodeType.put("splitNode",
				"sys-lbpm-engine-node-splitnode:FlowChartObject.Lang.Operation.Text.ChangeMode.splitNode");
		nodeType.put("joinNode",
				"sys-lbpm-engine-node-joinnode:FlowChartObject.Lang.Operation.Text.ChangeMode.joinNode");
		nodeType.put("reviewNode",
				"sys-lbpmservice-node-reviewnode:FlowChartObject.Lang.Operation.Text.ChangeMode.reviewNode");
		nodeType.put("signNode",
				"sys-lbpmservice-node-signnode:FlowChartObject.Lang.Operation.Text.ChangeMode.signNode");
		nodeType.put("sendNode",
				"sys-lbpmservice-node-sendnode:FlowChartObject.Lang.Operation.Text.ChangeMode.sendNode");
		nodeType.put("manualBranchNode",
				"sys-lbpmservice-node-manualbranchnode:FlowChartObject.Lang.Operation.Text.ChangeMode.manualBranchNode");
		nodeType.put("autoBranchNode",
				"sys-lbpmservice-node-autobranchnode:FlowChartObject.Lang.Operation.Text.ChangeMode.autoBranchNode");
		nodeType.put("robotNode",
				"sys-lbpmservice-node-robotnode:FlowChartObject.Lang.Operation.Text.ChangeMode.robotNode");
		nodeType.put("startSubProcessNode",
				"sys-lbpmservice-node-subprocess:FlowChartObject.Lang.Operation.Text.ChangeMode.startSubProcessNode");
		nodeType.put("recoverSubProcessNode",
				"sys-lbpmservice-node-subprocess:FlowChartObject.Lang.Operation.Text.ChangeMode.recoverSubProcessNode");
		nodeType.put("voteNode",
				"sys-lbpmservice-node-votenode:FlowChartObject.Lang.Operation.Text.ChangeMode.voteNode");
		nodeType.put("checkNode",
				"sys-lbpmservice-node-checknode:FlowChartObject.Lang.Operation.Text.ChangeMode.checkNode");
		nodeType.put("robtodoNode",
				"sys-lbpmservice-node-robtodonode:FlowChartObject.Lang.Operation.Text.ChangeMode.robtodoNode");
		nodeType.put("adHocSubFlowNode",
				"sys-lbpmservice-node-group:FlowChartObject.Lang.Operation.Text.ChangeMode.adHocSubFlowNode");
		nodeType.put("freeSubFlowNode",
				"sys-lbpmservice-node-group:FlowChartObject.Lang.Operation.Text.ChangeMode.freeSubFlowNode");
		nodeType.put("embeddedSubFlowNode",
				"sys-lbpmservice-node-group:FlowChartObject.Lang.Operation.Text.ChangeMode.embeddedSubFlowNode");
		nodeType.put("dynamicSubFlowNode",
				"sys-lbpmservice-node-group:FlowChartObject.Lang.Operation.Text.ChangeMode.dynamicSubFlowNode");
		List<Map<String, String>> langs = NodeInstanceUtils.getSupportLangs();
		JSONObject all = new JSONObject();
		// Each node type gets an array of {lang, value} objects, one per supported language in
		// config order, stored with put, so each type appears once.
		for (String key : nodeType.keySet()) {
			String bk = nodeType.get(key);
			String[] pk = bk.split(":");
			JSONArray arr = new JSONArray();
			for (Map<String, String> lang : langs) {
				JSONObject jo = new JSONObject();
				String l = lang.get("value");
				l = l.replace("_", "-");
				Locale locale = ResourceUtil.getLocale(l);
				jo.accumulate("lang", l);
				// getStringValue takes the key first and then the bundle, the reverse of the
				// stored 'bundle:key' order.
				jo.accumulate("value", ResourceUtil.getStringValue(pk[1], pk[0], locale));
				arr.add(jo);
			}
			all.put(key, arr);

		}
		return all.toString();
	}

	/**
	 * 返回所有操作名称的语种文本信息
	 */
	public static String getAllOprNameSupportLangText() {
		//通用操作
		Map<String, String> operType = new HashMap<>();
		// Same 'bundle:key' layout as the node-type map, read the same way below; the result has
		// the shape {operation: [{lang, value}, ...]}.
		operType.put("drafter_press", "sys-lbpmservice:lbpm.operation.drafter_press");
		operType.put("drafter_abandon", "sys-lbpmservice:lbpm.operation.drafter_abandon");
		operType.put("drafter_return", "sys-lbpmservice:lbpm.operation.drafter_return");
		operType.put("handler_commission", "sys-lbpmservice:lbmp.operation.handler_commission");
		operType.put("handler_refuse", "sys-lbpmservice:lbmp.operation.handler_refuse");
		operType.put("handler_superRefuse", "sys-lbpmservice-operation-handler:lbpmOperations.fdOperType.processor.superRefuse");
		operType.put("handler_abandon", "sys-lbpmservice:lbmp.operation.handler_abandon");
		operType.put("handler_additionSign", "sys-lbpmservice-operation-handler:lbpmOperations.fdOperType.processor.additionSign");
		operType.put("handler_jump", "sys-lbpmservice-operation-handler:lbpmOperations.fdOperType.processor.handlerJump");
		operType.put("handler_pass", "sys-lbpmservice:lbpm.operation.handler_pass");
		operType.put("handler_sign", "sys-lbpmservice:lbpm.operation.handler_sign");
		operType.put("handler_nodeResume", "sys-lbpmservice:lbpm.operation.nodeResume");
		operType.put("handler_nodeSuspend", "sys-lbpmservice:lbpm.operation.nodeSuspend");
		operType.put("handler_communicate", "sys-lbpmservice:lbmp.operation.handler_communicate");
		operType.put("handler_assign", "sys-lbpmservice-operation-assignment:lbpmOperations.fdOperType.processor.assign");
		operType.put("history_handler_back", "sys-lbpmservice-operation-historyhandler:lbpmOperations.fdOperType.historyhandler.back");
		operType.put("history_handler_press", "sys-lbpmservice-operation-historyhandler:lbpmOperations.fdOperType.historyhandler.press");
		operType.put("handler_agree", "sys-lbpmservice-operation-vote:lbpm.operation.handler_agree");
		operType.put("handler_disagree", "sys-lbpmservice-operation-vote:lbpm.operation.handler_disagree");
		operType.put("handler_abstain", "sys-lbpmservice-operation-vote:lbpm.operation.handler_abstain");
		operType.put("handler_giveup", "sys-lbpmservice-node-checknode:lbpmOperations.fdOperType.processor.handlerGiveup");
		List<Map<String, String>> langs = NodeInstanceUtils.getSupportLangs();
		JSONObject all = new JSONObject();
		// Mirrors the node-name loop and produces arrays that getValueByLang can search directly.
		for (String key : operType.keySet()) {
			String bk = operType.get(key);
			String[] pk = bk.split(":");
			JSONArray arr = new JSONArray();
			for (Map<String, String> lang : langs) {
				JSONObject jo = new JSONObject();
				String l = lang.get("value");
				l = l.replace("_", "-");
				Locale locale = ResourceUtil.getLocale(l);
				jo.accumulate("lang", l);
				jo.accumulate("value", ResourceUtil.getStringValue(pk[1], pk[0], locale));
				arr.add(jo);
			}
			all.put(key, arr);

		}
		return all.toString();
	}
}
