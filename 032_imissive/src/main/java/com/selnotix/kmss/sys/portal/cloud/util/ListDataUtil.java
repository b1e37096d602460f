package com.selnotix.kmss.sys.portal.cloud.util;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the values of cloud portal list cells.
 */
public class ListDataUtil {

	/** A person or department cell: id, name and the url of the photo. */
	public static Map<String, Object> buildCreator(SysOrgElement element) {
		Map<String, Object> creator = new HashMap<String, Object>();
		if (element == null) {
			return creator;
		}
		creator.put("id", element.getFdId());
		creator.put("name", element.getFdName());
		creator.put("img", formatUrl("/sys/person/image.jsp?personId=" + element.getFdId()));
		return creator;
	}

	/** An info cell: icon, text, link, style type ("primary", "success", "warning" ...) and link target. */
	public static Map<String, Object> buildIinfo(String icon, String text, String href, String type, String target) {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("icon", icon);
		info.put("text", text);
		if (href != null) {
			info.put("href", formatUrl(href));
		}
		info.put("type", type);
		info.put("target", target);
		return info;
	}

	/** A text cell. */
	public static Map<String, Object> buildIinfo(String text) {
		return buildIinfo(null, text, null, null, null);
	}

	/** A time cell (milliseconds). */
	public static Map<String, Object> buildIinfo(Long time) {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("type", "time");
		info.put("value", time);
		return info;
	}

	/** The url with the context path of the system (kmss.urlPrefix) unless it is absolute. */
	public static String formatUrl(String url) {
		if (StringUtil.isNull(url) || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		String prefix = ResourceUtil.getKmssConfigString("kmss.urlPrefix");
		return (prefix == null ? "" : prefix) + (url.startsWith("/") ? url : "/" + url);
	}

	public static String formatImageUrl(String url) {
		return formatUrl(url);
	}

	/** Text of a document status ("10" draft, "20" under review, "30" published ...). */
	public static String getDocStatusString(String docStatus) {
		if (StringUtil.isNull(docStatus)) {
			return "";
		}
		return ResourceUtil.getString("status.doc." + docStatus, "sys-portal");
	}
}
