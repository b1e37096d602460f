/*
 * Reads a recover-subprocess node's JSON configuration through typed getters. The text is parsed
 * once in the constructor; the rule, scope and assignment rule are re-read from the JSON on each
 * call, while the parameter and detail-table mapping lists are parsed on first use and then
 * cached. Numeric codes in the JSON become enums through the typeOf methods.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.configuration;

import com.selnotix.kmss.sys.lbpmservice.event.seriesprocess.configuration.MetaData;
import com.selnotix.kmss.sys.lbpmservice.event.seriesprocess.configuration.Paramenter;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.springframework.util.Assert;

/**
 * 回收子流程节点配置（节点的configContent，JSON格式）
 */
public class RecoverNodeConfiguration {

	/**
	 * 回收规则类型
	 */
	public enum RecoverRuleType {
		/**
		 * 所有子流程结束后回收
		 */
		ALL,
		/**
		 * 任一子流程结束后回收
		 */
		ANY,
		/**
		 * 按公式判断是否回收
		 */
		FORMULA;

		public static RecoverRuleType typeOf(String value) {
			// A missing or non-numeric value fails here with NumberFormatException; a number
			// outside 1 to 3, such as 4, reaches the default branch.
			int i = Integer.parseInt(value);
			switch (i) {
			case 1:
				return ALL;
			case 2:
				return ANY;
			case 3:
				return FORMULA;
			default:
				throw new IllegalArgumentException("不支持的回收规则类型：" + i);
			}
		}
	}

	/**
	 * 回收变量取值范围
	 */
	public enum VariableScope {
		/**
		 * 只取已通过（结束）的子流程
		 */
		PASS_ALL,
		/**
		 * 只取已废弃的子流程
		 */
		DISCARD_ALL,
		/**
		 * 已通过和已废弃的子流程
		 */
		ALL;

		/**
		 * "1" and "2" select PASS_ALL and DISCARD_ALL; a missing value selects ALL.
		 */
		public static VariableScope typeOf(String value) {
			// Without this check a missing value would fail in parseInt.
			if (StringUtil.isNull(value)) {
				return ALL;
			}
			int i = Integer.parseInt(value);
			switch (i) {
			case 1:
				return PASS_ALL;
			case 2:
				return DISCARD_ALL;
			case 3:
				return ALL;
			default:
				throw new IllegalArgumentException("不支持的回收变量范围：" + i);
			}
		}
	}

	/**
	 * 明细表回收参数的赋值规则
	 */
	public enum RecoverParamSetValueRule {
		/**
		 * 按子流程所在的明细表行回填
		 */
		BY_INDEX,
		/**
		 * 逐行替换整列
		 */
		REPLACE;

		/**
		 * "2" selects REPLACE; a missing value or "1" selects BY_INDEX.
		 */
		public static RecoverParamSetValueRule typeOf(String value) {
			// Any other text, such as "3", also selects BY_INDEX.
			return "2".equals(value) ? REPLACE : BY_INDEX;
		}
	}

	/**
	 * Inner class holding the recoverRule object; getRecoverRule fills it and each getter reads it
	 * on demand.
	 */
	public class RecoverRule {
		JSONObject rule;

		public RecoverRuleType getType() {
			// The type must be a numeric string; a JSON number would fail the String cast.
			return RecoverRuleType.typeOf((String) rule.get("type"));
		}

		/**
		 * 回收公式（FORMULA时）
		 */
		public MetaData getExpression() {
			// An absent expression yields an empty MetaData through MetaData.parse.
			return MetaData.parse((JSONObject) rule.get("expression"));
		}

		/**
		 * 任一子流程结束（ANY时）对其他子流程的处理方式
		 */
		public String getAnyoneAbandoned() {
			return (String) rule.get("anyoneAbandoned");
		}

		/**
		 * 公式满足（FORMULA时）对其他子流程的处理方式
		 */
		public String getFormulaAbandoned() {
			return (String) rule.get("formulaAbandoned");
		}
	}

	private final JSONObject json;

	public RecoverNodeConfiguration(String configuration) {
		// Null or empty text fails here with IllegalArgumentException; the parsed text must be a
		// JSON object for the cast.
		Assert.hasLength(configuration);
		this.json = (JSONObject) JSONValue.parse(configuration);
	}

	/**
	 * 回收的启动子流程节点ID
	 */
	public String getSubProcessNode() {
		return (String) json.get("subProcessNode");
	}

	public RecoverRule getRecoverRule() {
		RecoverRule rule = new RecoverRule();
		rule.rule = (JSONObject) json.get("recoverRule");
		// A configuration without recoverRule fails here rather than later in the getters.
		Assert.notNull(rule.rule);
		return rule;
	}

	public VariableScope getVariableScope() {
		return VariableScope.typeOf((String) json.get("variableScope"));
	}

	public RecoverParamSetValueRule getRecoverParamSetValueRule() {
		return RecoverParamSetValueRule.typeOf((String) json.get("recoverParamSetValueRule"));
	}

	private List<Paramenter> paramenters = null; // 回收的所有参数信息

	private List<Paramenter> attachmentParamenters = null; // 回收的所有附件参数信息

	public List<Paramenter> getParamenters() {
		if (paramenters == null) {
			// Either getter fills both lists, so the other getter then reuses them.
			parseParamenters();
		}
		return paramenters;
	}

	public List<Paramenter> getAttachmentParamenters() {
		if (attachmentParamenters == null) {
			parseParamenters();
		}
		return attachmentParamenters;
	}

	private void parseParamenters() {
		paramenters = new ArrayList<Paramenter>();
		attachmentParamenters = new ArrayList<Paramenter>();
		// Entries whose name type is Attachment go to the attachment list, all others to
		// paramenters.
		Paramenter.parseParamenters((JSONArray) json.get("recoverParamenters"),
				paramenters, attachmentParamenters);
	}

	private List<Paramenter> attachmentParamenters4DetailAttachment = null; // 明细表下的所有附件参数信息

	public List<Paramenter> getAttachmentParamenters4DetailAttachment() {
		// Filters the same recoverParamenters array again for Attachment[] entries; those also sit
		// in paramenters, since only Attachment is split off there.
		if (attachmentParamenters4DetailAttachment == null) {
			attachmentParamenters4DetailAttachment = new ArrayList<Paramenter>();
			Paramenter.parseParamenters4DetailAttachment(
					(JSONArray) json.get("recoverParamenters"),
					attachmentParamenters4DetailAttachment);
		}
		return attachmentParamenters4DetailAttachment;
	}

	private List<DetaileTableMapping> detaileTableMappings = null;

	public List<DetaileTableMapping> getDetaileTableMappings() {
		// Built once from the detaileTableMappings array and cached like the parameter lists.
		if (detaileTableMappings == null) {
			detaileTableMappings = new ArrayList<DetaileTableMapping>();
			DetaileTableMapping.parseDetaileTableMappings(
					(JSONArray) json.get("detaileTableMappings"),
					detaileTableMappings);
		}
		return detaileTableMappings;
	}
}
