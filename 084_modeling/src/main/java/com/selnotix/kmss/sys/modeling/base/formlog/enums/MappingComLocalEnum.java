/*
 * Lists the places inside a configuration where a form field can be referenced, each with a short
 * string id and a display name. getEnum turns a stored id back into its constant. Unlike
 * MappingComClassEnum, the display names are resolved through ResourceUtil once, when this enum
 * class is initialized. getName then returns that fixed string on every later call.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.enums;

import com.selnotix.kmss.util.ResourceUtil;

/**
 *  配置关联配置的地方
 *
 */
public enum MappingComLocalEnum {

	/**
	 * The first argument is the id that getEnum matches exactly and case-sensitively; the second
	 * is the already resolved label kept in name.
	 */
	RELATION("relation", ResourceUtil.getString("sys-modeling-base:sysModelingRelation.fdWidgetName")),
	RETURN("return", ResourceUtil.getString("sys-modeling-base:sysModelingRelation.fdReturn")),
	WHERE("where", ResourceUtil.getString("sys-modeling-base:sysModelingRelation.fdDetailWhere")),
	SEARCH("search", ResourceUtil.getString("sys-modeling-base:modelingAppListview.fdCondition")),
	SORT("sort", ResourceUtil.getString("sys-modeling-base:modelingAppListview.fdOrderBy")),
	SELECT("select", ResourceUtil.getString("sys-modeling-base:modelingAppListview.fdDisplay")),
	OUT("out", ResourceUtil.getString("sys-modeling-base:relation.outgoing.parameters")),
	MESSAGE("message", ResourceUtil.getString("sys-modeling-base:behavior.message.content")),
	MESSAGE_TARGET("messageTarget", ResourceUtil.getString("sys-modeling-base:behavior.target.population")),
	RULE_NEW("ruleNew", ResourceUtil.getString("sys-modeling-base:modelingLog.new.according.rules")),
	TARGET("target", ResourceUtil.getString("sys-modeling-base:modelingLog.target")),
	INC("inc", ResourceUtil.getString("sys-modeling-base:sysModelingOperation.fdInParam")),
	VIEW("view", ResourceUtil.getString("sys-modeling-base:sysModelingOperation.fdView")),
	OPERATION("operation", ResourceUtil.getString("sys-modeling-base:modelingAppViewopers.fdOperation")),
	TAB("tab", ResourceUtil.getString("sys-modeling-base:modelingAppView.listTabs")),
	MAPPING("mapping", ResourceUtil.getString("sys-modeling-base:modelingPortletCfg.fdFormatMapping")),
	SUBJECT("subject", ResourceUtil.getString("sys-modeling-base:modelingAppMobile.docSubject")),
	SUMMARY("summary", ResourceUtil.getString("sys-modeling-base:calendar.summary")),
	/**
	 * The constant name and its id differ here: getEnum("creator") returns NEWCREATEOR.
	 */
	NEWCREATEOR("creator", ResourceUtil.getString("sys-modeling-base:modelingLog.document.creator")),
	DETAIL("detail", ResourceUtil.getString("sys-modeling-base:modelingLog.details.table")),
	DETAIL_TARGET("detail_target", ResourceUtil.getString("sys-modeling-base:modelingLog.schedule.target.field")),
	DETAIL_WHERE("detail_where", ResourceUtil.getString("sys-modeling-base:modelingLog.details.table.query")),
	WHERE_TARGET("where_target", ResourceUtil.getString("sys-modeling-base:modelingLog.target.query.condition")),
	COLOR("color", ResourceUtil.getString("sys-modeling-base:respanel.legend.settings")),
	TABLE_ROW("table_row", ResourceUtil.getString("sys-modeling-base:respanel.horizontal.axis")),
	TABLE_COL("table_col", ResourceUtil.getString("sys-modeling-base:respanel.vertical.axis")),
	MATCH_ROW("match_row", ResourceUtil.getString("sys-modeling-base:respanel.horizontal.axis.match.field")),
	MATCH_COL("match_col", ResourceUtil.getString("sys-modeling-base:respanel.Vertical.axis.match.field")),
	SHOW("show", ResourceUtil.getString("sys-modeling-base:respanel.show.field")),
	DIALOG("dialog", ResourceUtil.getString("sys-modeling-base:respanel.details.show")),
	/**
	 * TITLE uses the same resource key as SUBJECT, so both carry equal names while their ids stay
	 * distinct.
	 */
	TITLE("title", ResourceUtil.getString("sys-modeling-base:modelingAppMobile.docSubject")),
	START_TIME("start_time", ResourceUtil.getString("sys-modeling-base:Gantt.start.time")),
	END_TIME("end_time", ResourceUtil.getString("sys-modeling-base:Gantt.end.time")),
	PROGRESS("progress", ResourceUtil.getString("sys-modeling-base:Gantt.schedule")),
	IMPORT("import", ResourceUtil.getString("sys-modeling-base:modelingLog.import.fields")),

	MOBILE_TITLE("mobile_title", ResourceUtil.getString("sys-modeling-base:modelingExternalQuery.mobileTitle")),
	DATA_FILTER_CONFIG("data_filter_config",
			ResourceUtil.getString("sys-modeling-base:modelingExternalQuery.dataFilterConfig")),
	RESULT_DISPLAY_ITEM("result_display_item",
			ResourceUtil.getString("sys-modeling-base:modelingExternalQuery.resultDisplayItem")),
	CONDITION_ITEM("condition_item", ResourceUtil.getString("sys-modeling-base:modelingExternalQuery.conditionItem"));

	private MappingComLocalEnum(String localId, String name) {
		this.localId = localId;
		this.name = name;
	}

	/**
	 * Compares each constant's id with the argument in declaration order. Unlike
	 * MappingComClassEnum.getEnumByClass, it returns null rather than a default when nothing
	 * matches. A null argument also yields null, because equals on a non-null id returns false.
	 * For example, getEnum("detail_where") returns DETAIL_WHERE, while "Detail_Where" returns
	 * null.
	 */
	public static MappingComLocalEnum getEnum(String localId) {
		for (MappingComLocalEnum val : values()) {
			if (val.getLocalId().equals(localId)) {
				return val;
			}
		}
		return null;
	}

	/**
	 * Each constant has a distinct localId, so getEnum can match at most one constant.
	 */
	private String localId;
	private String name;

	public String getLocalId() {
		return localId;
	}

	/**
	 * Returns the label resolved at class initialization, not a fresh lookup.
	 */
	public String getName() {
		return name;
	}
}
