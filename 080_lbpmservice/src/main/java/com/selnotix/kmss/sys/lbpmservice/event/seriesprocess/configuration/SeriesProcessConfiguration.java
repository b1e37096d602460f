/*
 * Wraps a JSON configuration text for a follow-up process and exposes typed getters over it. The
 * constructor parses the text once, and every getter reads that object by key. The seriesProcess
 * and startIdentity sections are returned as ProcessInfo and Identity views over the nested
 * objects. Numeric string codes map to CountType and IdentityType, and the start parameter lists
 * are parsed lazily and cached.
 */
package com.selnotix.kmss.sys.lbpmservice.event.seriesprocess.configuration;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.springframework.util.Assert;

/**
 * 续办流程配置文件
 */
public class SeriesProcessConfiguration {

	public enum CountType {
		/**
		 * 只可完成一个流程
		 */
		ONE,
		/**
		 * 续办流程的数量与拟稿人的数量相同
		 */
		DRAFTSMAN;

		/**
		 * The code is a decimal string: "1" gives ONE and "2" gives DRAFTSMAN. A null or
		 * non-numeric value fails in Integer.parseInt with NumberFormatException, and any other
		 * number fails with IllegalArgumentException.
		 */
		public static CountType typeOf(String value) {
			int i = Integer.parseInt(value);
			switch (i) {
			case 1:
				return ONE;
			case 2:
				return DRAFTSMAN;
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
		FORMULA;

		/**
		 * Uses the same scheme as CountType.typeOf: "1" to "4" map, in declaration order, to
		 * DRAFTSMAN, PRE_HANDLER, ORG_ELEMENT and FORMULA.
		 */
		public static IdentityType typeOf(String value) {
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
			default:
				throw new IllegalArgumentException("不支持的启动人身份类型：" + i);
			}

		}
	}

	private JSONObject json;

	public SeriesProcessConfiguration(String configuration) {
		// Rejects null or empty text before parsing, and the root is cast to JSONObject, so a
		// top-level array fails with ClassCastException.
		Assert.hasLength(configuration);
		this.json = (JSONObject) JSONValue.parse(configuration);
	}

	public ProcessInfo getProcessInfo() {
		ProcessInfo info = new ProcessInfo();
		info.process = (JSONObject) json.get("seriesProcess");
		Assert.notNull(info.process);
		return info;
	}

	public class ProcessInfo {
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
		Assert.notNull(ide.identity);
		return ide;
	}

	public class Identity {
		JSONObject identity;

		public IdentityType getType() {
			return IdentityType.typeOf((String) identity.get("type"));
		}

		public String getNames() {
			return (String) identity.get("names");
		}

		public String getValues() {
			return (String) identity.get("values");
		}
	}

	public boolean isSkipDraftNode() {
		// Only the string "true" counts, so an absent key or any other value gives false.
		return "true".equals(json.get("skipDraftNode"));
	}

	private List<Paramenter> paramenters = null; // 流程启动时带的所有参数信息

	public List<Paramenter> getParamenters() {
		// One parse fills both this list and attachmentParamenters, so whichever getter runs first
		// caches both, and later calls return the same list objects.
		if (paramenters == null) {
			parseParamenters((JSONArray) json.get("startParamenters"));
		}
		return paramenters;
	}
	
	private List<Paramenter> attachmentParamenters = null; // 流程启动时带的所有附件参数信息

	public List<Paramenter> getAttachmentParamenters() {
		if (attachmentParamenters == null) {
			parseParamenters((JSONArray) json.get("startParamenters"));
		}
		return attachmentParamenters;
	}

	private void parseParamenters(JSONArray jsonArray) {
		paramenters = new ArrayList<Paramenter>();
		attachmentParamenters = new ArrayList<Paramenter>();
		Paramenter.parseParamenters(jsonArray, paramenters,attachmentParamenters);
	}
	private List<Paramenter> attachmentParamenters4DetailAttachment = null; // 流程启动时带的,明细表下的所有附件参数信息

	public List<Paramenter> getAttachmentParamenters4DetailAttachment() {
		// Parsed separately from the same startParamenters array and cached on its own.
		if (attachmentParamenters4DetailAttachment == null) {
			parseParamenters4DetailAttachment((JSONArray) json.get("startParamenters"));
		}
		return attachmentParamenters4DetailAttachment;
	}

	private void parseParamenters4DetailAttachment(JSONArray jsonArray) {
		attachmentParamenters4DetailAttachment = new ArrayList<Paramenter>();
		Paramenter.parseParamenters4DetailAttachment(jsonArray, attachmentParamenters4DetailAttachment);
	}
}
