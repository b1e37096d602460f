/*
 * Collects each showAuditNote tag in a display page and turns its attributes into a name-to-value
 * map, one map per tag, in the order the tags appear.
 */
package com.selnotix.kmss.km.imissive.util;

import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DisplayStringUtil {

	public static List getParamsMap(String displayJsp) {
		List auditNodeShowTags = new ArrayList();
		Pattern p = Pattern.compile("<xform:showAuditNote(.*?)/>");
		Matcher m = p.matcher(displayJsp);
		while(m.find()) {
			auditNodeShowTags.add(parserAuditNodeString(m.group(1)));
		}
		
		return auditNodeShowTags;
	}	
	
	public static Map parserAuditNodeString(String auditNodeString) {
		// Splits only at spaces with an even number of quotes after them, so a quoted value like
		// title="a b" stays whole.
		String[] paramsArr = auditNodeString.split(" (?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
		Map paramMap = new HashMap();
		for(String param: paramsArr) {
			if(StringUtil.isNull(param)) {
				continue;
			}
			String[] paramArr = param.split("=");
			// A bare name with no equals sign maps to an empty string, and a repeated name keeps
			// its last value.
			paramMap.put(paramArr[0].replaceAll("\"", ""), paramArr.length > 1 ? paramArr[1].replaceAll("\"", "") : "");
		}
		return paramMap;
	}	
}
