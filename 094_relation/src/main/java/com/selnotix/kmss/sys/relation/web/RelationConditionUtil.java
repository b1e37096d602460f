/*
 * Provides JSP helpers that read and write page-scope attributes for enum-style relation
 * conditions. One helper copies a condition's saved first parameter into the "v0" attribute. The
 * others parse a property's enumValues string into label/value maps and expose them as the
 * "avalables" attribute, removing it when there is nothing to show.
 */
package com.selnotix.kmss.sys.relation.web;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.PageContext;

public abstract class RelationConditionUtil {

    public static void setEnumPropertyValue(PageContext pageContext) {
        // Expects "parameters" to be a map keyed by the value of the "propertyName" attribute,
        // with each value a map of that condition's fields.
        Map parameterMap = (Map) pageContext.getAttribute("parameters");
        if (parameterMap == null) {
            return;
        }
        // 取对应条件对象值，指定key.
        Map propertyValues = (Map) parameterMap
                .get(pageContext.getAttribute("propertyName"));
        if (propertyValues != null) {
            Object value = propertyValues.get("fdParameter1_");
            if (value != null) {
                if (value instanceof String) {
                    // A string such as "1;3" becomes the array ["1","3"]; values of any other type
                    // are stored as they are.
                    value = ((String) value).split(";");
                }
                pageContext.setAttribute("v0", value);
            }
        }
    }

    public static List<Map<String, String>> getPropertyEnumValues(
            SysDictCommonProperty property) {
        if (StringUtil.isNull(property.getEnumValues())) {
            return null;
        }
        List<Map<String, String>> rtn = new ArrayList<Map<String, String>>();
        // The expected format is "label|value;label|value". For example, "Yes|1;No|0" gives two
        // maps. A piece without a "|" is skipped, and any parts after the second one are ignored.
        String[] enumValues = property.getEnumValues().split(";");
        for (String enumValue : enumValues) {
            String[] values = enumValue.split("\\|");
            if (values != null && values.length < 2) {
                continue;
            }
            Map<String, String> value = new HashMap<String, String>(2);
            value.put("label", values[0]);
            value.put("value", values[1]);
            rtn.add(value);
        }
        return rtn;
    }

    /**
     * 字段枚举值
     * 
     * @param property
     * @param pageContext
     */
    public static void setPropertyEnumValues(
            SysDictCommonProperty property, PageContext pageContext) {
        // The attribute is removed when no pair is usable, so a list set for an earlier property
        // on the same page does not carry over.
        List<Map<String, String>> values = getPropertyEnumValues(property);
        if (values != null && !values.isEmpty()) {
            pageContext.setAttribute("avalables", values);
        } else {
            pageContext.removeAttribute("avalables");
        }
    }
}
