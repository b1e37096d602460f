/*
 * Reads a start-subprocess node's JSON configuration: which template starts the subprocesses, how
 * many start, whose identity starts them, who is notified on errors, whether the draft node is
 * skipped, and which parameters pass over. The constructor parses the text once; enum settings are
 * converted from numeric strings on each call, and parameter lists are parsed on first use and
 * then cached.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.configuration;

import com.selnotix.kmss.sys.lbpmservice.event.seriesprocess.configuration.Paramenter;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.springframework.util.Assert;

/**
 * 启动子流程节点配置（节点的configContent，JSON格式）
 */
public class StartNodeConfiguration {

	/**
	 * How many subprocesses start, read from startCountType.
	 */
	public enum CountType {
		/**
		 * 只启动一个子流程
		 */
		ONE,
		/**
		 * 子流程的数量与发起人的数量相同
		 */
		DRAFTSMAN,
		/**
		 * 按明细表行数启动子流程
		 */
		DETAILS;

		/**
		 * Accepts the numeric strings "1" to "3".
		 */
		public static CountType typeOf(String value) {
			// For example "3" gives DETAILS, "4" reaches the default branch, and a missing or
			// non-numeric value throws NumberFormatException.
			int i = Integer.parseInt(value);
			switch (i) {
			case 1:
				return ONE;
			case 2:
				return DRAFTSMAN;
			case 3:
				return DETAILS;
			default:
				throw new IllegalArgumentException("不支持的启动数量类型：" + i);
			}
		}
	}

	public enum IdentityType {
		/**
		 * 与拟稿人身份相同
		 */
		DRAFTSMAN,
		/**
		 * 与前一节点的处理人相同
		 */
		PRE_HANDLER,
		/**
		 * 按组织角色计算的身份
		 */
		ORG_ELEMENT,
		/**
		 * 按公式计算的身份
		 */
		FORMULA,
		/**
		 * 明细表中的人员
		 */
		DETAILS;

		/**
		 * Accepts the numeric strings "1" to "5".
		 */
		public static IdentityType typeOf(String value) {
			// Codes follow declaration order, "1" for DRAFTSMAN through "5" for DETAILS; other
			// numbers throw.
			int i = Integer.parseInt(value);
			switch (i) {
			case 1:
				return DRAFTSMAN;
			case 2:
				return PRE_HANDLER;
			case 3:
				return ORG_ELEMENT;
			case 4:
				return FORMULA;
			case 5:
				return DETAILS;
			default:
				throw new IllegalArgumentException("不支持的启动人身份类型：" + i);
			}
		}
	}

	/**
	 * 启动出错时的通知对象
	 */
	public enum NotifyType {
		/**
		 * 流程特权人
		 */
		PRIVILEGER,
		/**
		 * 子流程发起人
		 */
		DRAFTSMAN;

		public static NotifyType typeOf(String value) {
			// Only "1" and "2" are accepted; anything else throws.
			int i = Integer.parseInt(value);
			switch (i) {
			case 1:
				return PRIVILEGER;
			case 2:
				return DRAFTSMAN;
			default:
				throw new IllegalArgumentException("不支持的通知类型：" + i);
			}
		}
	}

	private final JSONObject json;

	public StartNodeConfiguration(String configuration) {
		// Null or empty configuration fails with IllegalArgumentException; the text must parse to
		// a JSON object.
		Assert.hasLength(configuration);
		this.json = (JSONObject) JSONValue.parse(configuration);
	}

	public SubProcessInfo getSubProcessInfo() {
		SubProcessInfo info = new SubProcessInfo();
		info.process = (JSONObject) json.get("subProcess");
		// A missing subProcess fails here, so the SubProcessInfo getters can read process without
		// a null check.
		Assert.notNull(info.process);
		return info;
	}

	/**
	 * Inner class wrapping the subProcess object, created only by getSubProcessInfo.
	 */
	public class SubProcessInfo {
		JSONObject process;

		public String getModelName() {
			return (String) process.get("modelName");
		}

		public String getCreateParam() {
			return (String) process.get("createParam");
		}
	}

	public CountType getCountType() {
		return CountType.typeOf((String) json.get("startCountType"));
	}

	public Identity getIdentity() {
		Identity ide = new Identity();
		ide.identity = (JSONObject) json.get("startIdentity");
		// A missing startIdentity fails here instead of in the Identity getters.
		Assert.notNull(ide.identity);
		return ide;
	}

	public class Identity {
		JSONObject identity;

		public IdentityType getType() {
			return IdentityType.typeOf((String) identity.get("type"));
		}

		public String getValues() {
			return (String) identity.get("values");
		}

		/**
		 * 明细表ID（明细表人员或按明细表行数启动时）
		 */
		public String getDetailsIdValue() {
			return getMetaValue("detailsId");
		}

		/**
		 * 明细表中的人员字段，格式：明细表ID.字段名
		 */
		public String getAddressIdValue() {
			return getMetaValue("addressId");
		}

		/**
		 * The key holds an object shaped like MetaData; only its value is returned, and an absent
		 * key gives null.
		 */
		private String getMetaValue(String key) {
			JSONObject meta = (JSONObject) identity.get(key);
			return meta == null ? null : (String) meta.get("value");
		}
	}

	/**
	 * The notify types listed in "onErrorNotify", separated by ";" or ","; empty when not set.
	 */
	public List<NotifyType> getOnErrorNotify() {
		List<NotifyType> types = new ArrayList<NotifyType>();
		String value = (String) json.get("onErrorNotify");
		if (StringUtil.isNotNull(value)) {
			// Separators may have spaces around them: "1 ; 2,1" splits into "1", "2" and "1",
			// giving PRIVILEGER, DRAFTSMAN, PRIVILEGER, with duplicates kept.
			for (String type : value.split("\\s*[;,]\\s*")) {
				// Skips empty pieces, such as the leading one that ";1" produces.
				if (StringUtil.isNotNull(type)) {
					types.add(NotifyType.typeOf(type));
				}
			}
		}
		return types;
	}

	/**
	 * Only the string value "true" enables skipping.
	 */
	public boolean isSkipDraftNode() {
		// A JSON boolean true does not equal the string, so it reads as false.
		return "true".equals(json.get("skipDraftNode"));
	}

	private List<Paramenter> paramenters = null; // 启动时带的所有参数信息

	private List<Paramenter> attachmentParamenters = null; // 启动时带的所有附件参数信息

	public List<Paramenter> getParamenters() {
		// Either getter fills both startParamenters lists, so the other one then reuses them.
		if (paramenters == null) {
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
		// Attachment entries go to attachmentParamenters, the rest to paramenters.
		Paramenter.parseParamenters((JSONArray) json.get("startParamenters"),
				paramenters, attachmentParamenters);
	}

	private List<Paramenter> attachmentParamenters4DetailAttachment = null; // 明细表下的所有附件参数信息

	public List<Paramenter> getAttachmentParamenters4DetailAttachment() {
		if (attachmentParamenters4DetailAttachment == null) {
			// Filters startParamenters again for Attachment[] targets; those entries are also in
			// paramenters.
			attachmentParamenters4DetailAttachment = new ArrayList<Paramenter>();
			Paramenter.parseParamenters4DetailAttachment(
					(JSONArray) json.get("startParamenters"),
					attachmentParamenters4DetailAttachment);
		}
		return attachmentParamenters4DetailAttachment;
	}

	private List<Paramenter> rowParamTableParamenters = null; // 按明细表行启动时，取当前行数据的参数

	public List<Paramenter> getRowParamTableParamenters() {
		if (rowParamTableParamenters == null) {
			rowParamTableParamenters = new ArrayList<Paramenter>();
			// Passing null for the attachment list keeps every entry, attachments included, in
			// this one list.
			Paramenter.parseParamenters(
					(JSONArray) json.get("rowParamTableParamenters"),
					rowParamTableParamenters, null);
		}
		return rowParamTableParamenters;
	}
}
