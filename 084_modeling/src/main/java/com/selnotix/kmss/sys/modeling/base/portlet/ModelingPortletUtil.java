/*
 * Holds the constants that the modeling portlet code shares: link templates, data source types,
 * format ids for pc, cloud and mobile, field data types and key prefixes. It also has small
 * helpers that build registration keys from these prefixes and look up display text in resource
 * bundles.
 */
package com.selnotix.kmss.sys.modeling.base.portlet;

import com.selnotix.kmss.util.ResourceUtil;

public class ModelingPortletUtil {
	// href
	public static final String MORE_HREF = "/sys/modeling/main/pcAndMobileListView.do?method=toView&auto=true&pamId=#listviewId&fdAppModelId=#modelId&isFlow=#isFlow";
	public static final String VIEW_HREF = "/sys/modeling/main/pcAndMobileView.do?method=toView&auto=true&pamId=#viewId&fdId=#fdid";
	public static final String DEF_VIEW_HREF = "/sys/modeling/main/modelingAppView.do?method=modelView&fdId=#fdid&modelName=";

	public static final String SOURCE_TYPE_AJAX_XML = "lui/data/source!AjaxXml";
	public static final String SOURCE_TYPE_AJAX_JSON = "lui/data/source!AjaxJson";
	public static final String SOURCE_TYPE_JSON = "lui/data/source!json";
	public static final String SOURCE_ATTR = "/sys/ui/extend/source/config.jsp";

	// pc格式
	public static final String FORMAT_CLASSIC = "sys.ui.classic";
	public static final String FORMAT_IMAGEDESC = "sys.ui.image.desc";
	public static final String FORMAT_SIDE = "sys.ui.slide";
	public static final String FORMAT_LISTTABLE = "sys.ui.listtable";
	public static final String FORMAT_IMAGEGONGGE = "sys.ui.image";
	public static final String FORMAT_CARD = "sys.ui.card";
	public static final String FORMAT_CLOUD_LIST = "data.list";
	public static final String FORMAT_CLOUD_TABLE = "data.table";
	public static final String FORMAT_CLOUD_PERSON = "data.person";

	// mobile 格式
	public static final String FORMAT_M_TEXTIMG = "modeling.mobile.textImg";
	public static final String FORMAT_M_SIMPLE = "modeling.mobile.simple";
	public static final String FORMAT_M_PICSLIDE = "modeling.mobile.picSlide";
	public static final String FORMAT_M_CARDLIST = "modeling.mobile.cardList";

	public static final String DATA_TYPE_PERSON = "com.selnotix.kmss.sys.organization.model.SysOrgPerson";
	public static final String DATA_TYPE_STRING = "string";
	public static final String DATA_TYPE_DATE = "date";
	public static final String DATA_TYPE_VIEW = "com.selnotix.kmss.sys.modeling.base.model.ModelingAppView";
	public static final String DATA_TYPE_IMG = "image";

	public static final String DEVICE_PC = "pc";
	public static final String DEVICE_MOBILE = "mobile";

	public static final String SOURCE_KEY_SUF = ".source";
	public static final String PORTLET_KEY_PRE = "modeling.";
	public static final String MPORTLET_KEY_PRE = "modeling.mobile.";
	public static final String MPORTLET_CLOUD_KEY_PRE = "sys-modeling.";

	public static final String FORSYSTEM_EKP = "ekp";
	public static final String FORSYSTEM_CLOUD = "cloud";

	/**
	 * Reads the sys-ui bundle under the format id plus ".name", for example sys.ui.classic.name.
	 * getFormatDesc does the same with ".desc".
	 */
	private static String getFormatName(String formatType) {

		return ResourceUtil.getString("sys-ui", formatType + ".name");
	}

	private static String getFormatDesc(String formatType) {
		return ResourceUtil.getString("sys-ui", formatType + ".desc");
	}

	/**
	 * Builds on getPortletKey. For example, fdKey "abc" with forSystem "ekp" gives
	 * "modeling.abc.source".
	 */
	public static String getSourceKey(String fdKey, String forSystem) {
		String pkey = getPortletKey(fdKey, forSystem);
		return pkey + SOURCE_KEY_SUF;
	}

	/**
	 * Only the exact string "ekp" selects the "modeling." prefix. Any other value, null included,
	 * gives "sys-modeling." followed by the key.
	 */
	public static String getPortletKey(String fdKey, String forSystem) {
		if (FORSYSTEM_EKP.equals(forSystem)) {
			return PORTLET_KEY_PRE + fdKey;
		}
		return MPORTLET_CLOUD_KEY_PRE + fdKey;
	}

	public static String getMobileKey(String fdKey) {
		return MPORTLET_KEY_PRE + fdKey;
	}

	/**
	 * Falls back to the raw format id when the bundle entry is null or blank. For example, a
	 * missing entry for sys.ui.card returns "sys.ui.card".
	 */
	public static String getFormatText(String fdFormat) {
		String txt = ResourceUtil.getString(
				"sys-modeling-base:modelingPortletCfg.format." + fdFormat);
		if (txt == null || txt.trim().length() <= 0) {
			txt = fdFormat;
		}
		return txt;
	}
}
