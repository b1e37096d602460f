/*
 * Turns settings from a fresh KmSmissiveConfig data map, read on every call, into strings. The
 * image methods give "true" or "false" and getLoadType gives "allpage" or "paging". An empty map
 * always yields the default: "false" for the image methods and "allpage" for the load mode.
 */
package com.selnotix.kmss.km.smissive.util;

import com.selnotix.kmss.km.smissive.forms.KmSmissiveMainForm;
import com.selnotix.kmss.km.smissive.model.KmSmissiveConfig;

import java.util.Map;

public class KmSmissiveConfigUtil {

	private static final String TYPE_PUBLIC_STATUS = "30";
	private static final String TYPE_ALL_STATUS = "001011203040";

	private static final String TYPE_OFF = "1";
	private static final String TYPE_PUBLIC = "2";
	private static final String TYPE_ALL = "3";
	private static final String LOADTYPE_ALLPAGE = "1";
	private static final String LOADTYPE_PAGING = "2";

	/**
	 * With a non-empty map only showImgDoc "1" yields "false"; any other value, including a
	 * missing one, yields "true".
	 */
	public static String isToImg() throws Exception {
		KmSmissiveConfig config = new KmSmissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String showImgDoc = (String) map.get("showImgDoc");
			if (TYPE_OFF.equals(showImgDoc)) {
				return Boolean.FALSE.toString();
			} else {
				return Boolean.TRUE.toString();
			}

		} else {
			return Boolean.FALSE.toString();
		}

	}

	/**
	 * A missing or unrecognised loadType falls back to "allpage", the same as "1".
	 */
	public static String getLoadType() throws Exception {
		KmSmissiveConfig config = new KmSmissiveConfig();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String loadType = (String) map.get("loadType");
			if (LOADTYPE_ALLPAGE.equals(loadType)) {
				return "allpage";
			} else if (LOADTYPE_PAGING.equals(loadType)) {
				return "paging";
			} else {
				return "allpage";
			}
		} else {
			return "allpage";
		}
	}

	/**
	 * 根据公文配置和文档状态判断是否显示图片正文
	 */
	public static String isShowImg(KmSmissiveMainForm kmSmissiveMainForm)
			throws Exception {
		KmSmissiveConfig config = new KmSmissiveConfig();
		String docStatus = kmSmissiveMainForm.getDocStatus();
		Map map = config.getDataMap();
		if (!map.isEmpty()) {
			String showImgDoc = (String) map.get("showImgDoc");
			// An unrecognised or missing showImgDoc in a non-empty map yields "true".
			if (TYPE_OFF.equals(showImgDoc)) {
				return Boolean.FALSE.toString();
			} else if (TYPE_PUBLIC.equals(showImgDoc)) {
				if (TYPE_PUBLIC_STATUS.equals(docStatus)) {
					return Boolean.TRUE.toString();
				} else {
					return Boolean.FALSE.toString();
				}
			} else if (TYPE_ALL.equals(showImgDoc)) {
				// A substring test with indexOf, so a status such as "20" found anywhere in the
				// constant passes; a null status throws.
				if (TYPE_ALL_STATUS.indexOf(docStatus) > -1) {
					return Boolean.TRUE.toString();
				} else {
					return Boolean.FALSE.toString();
				}
			} else {
				return Boolean.TRUE.toString();
			}
		} else {
			return Boolean.FALSE.toString();
		}

	}
}
