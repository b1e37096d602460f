package com.selnotix.kmss.sys.lbpmservice.event.seriesprocess.configuration;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * A parameter passed between a process and the process it starts or recovers: the target field
 * (name) and the expression that gives its value. In JSON each entry is
 * {"name":{"value","type","text"},"expression":{"value","type","text"}}.
 */
public class Paramenter {

	/** 单个附件字段 */
	private static final String TYPE_ATTACHMENT = "Attachment";

	/** 明细表内的附件字段 */
	private static final String TYPE_DETAIL_ATTACHMENT = "Attachment[]";

	private MetaData name;

	private MetaData expression;

	public MetaData getName() {
		return name;
	}

	public MetaData getExpression() {
		return expression;
	}

	private static Paramenter parse(JSONObject json) {
		Paramenter paramenter = new Paramenter();
		paramenter.name = MetaData.parse((JSONObject) json.get("name"));
		paramenter.expression = MetaData.parse((JSONObject) json.get("expression"));
		return paramenter;
	}

	/**
	 * Appends each entry of the array: attachment fields to attachmentParamenters, all others to
	 * paramenters. With a null attachmentParamenters every entry goes to paramenters. A null array
	 * adds nothing.
	 */
	public static void parseParamenters(JSONArray jsonArray, List<Paramenter> paramenters,
			List<Paramenter> attachmentParamenters) {
		if (jsonArray == null) {
			return;
		}
		for (Object obj : jsonArray) {
			Paramenter paramenter = parse((JSONObject) obj);
			if (attachmentParamenters != null
					&& TYPE_ATTACHMENT.equals(paramenter.getName().getType())) {
				attachmentParamenters.add(paramenter);
			} else {
				paramenters.add(paramenter);
			}
		}
	}

	/**
	 * Appends the entries whose target is an attachment field inside a detail table.
	 */
	public static void parseParamenters4DetailAttachment(JSONArray jsonArray,
			List<Paramenter> paramenters) {
		if (jsonArray == null) {
			return;
		}
		for (Object obj : jsonArray) {
			Paramenter paramenter = parse((JSONObject) obj);
			if (TYPE_DETAIL_ATTACHMENT.equals(paramenter.getName().getType())) {
				paramenters.add(paramenter);
			}
		}
	}
}
