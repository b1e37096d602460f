/*
 * Turns a category element from the configuration XML into a FavoriteCategoryInfo and registers it
 * with FavoriteCategoryHelp. The work is the registration itself, so parse returns null.
 */
package com.selnotix.kmss.sys.person.xml;

import com.selnotix.kmss.sys.config.xml.ElementParser;
import com.selnotix.kmss.sys.person.service.plugin.FavoriteCategoryHelp;
import com.selnotix.kmss.sys.person.service.plugin.FavoriteCategoryInfo;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.StringUtil;

import java.io.Serializable;

import org.w3c.dom.Element;

public class CategoryElementParser implements ElementParser {
	
	public Serializable parse(Element element) {
		String JSONString = element.getAttribute("id");
		String label = element.getAttribute("msgKey");
		String modelName = element.getAttribute("modelName");
		String dialogMsg = element.getAttribute("dialogJS");
		// With no id, the id is the MD5Util digest of modelName followed by msgKey, so the same
		// pair always gives the same id.
		if (StringUtil.isNull(JSONString)) {
			JSONString = MD5Util
					.getMD5String(modelName + label);
		}
		FavoriteCategoryHelp.registerFavoriteCategory((new FavoriteCategoryInfo(JSONString, label,
				modelName, dialogMsg)));
		return null;
	}

}
