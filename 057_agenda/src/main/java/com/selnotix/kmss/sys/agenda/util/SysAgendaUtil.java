/*
 * Looks up agenda synchronisation services registered as plugin extensions, and evaluates formula
 * scripts against a model through FormulaParser for callers such as the iterator above.
 */
package com.selnotix.kmss.sys.agenda.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.agenda.interfaces.IAgendaSyncroService;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;

import java.util.HashMap;
import java.util.Map;

public class SysAgendaUtil {

	public final static String EXTENSION_POINT = "com.selnotix.kmss.sys.agenda";
	public final static String ITEM_NAME = "publish";
	public final static String PARAM_NAME = "name";
	public final static String PARAM_SERVICE = "service";

	public final static String KM_CALENDAR = "kmCalendar";
	
	/**
	 * Builds a new map on every call from each "publish" item under the agenda extension point,
	 * keyed by its name parameter with its service parameter as value; a repeated name keeps the
	 * last entry, and no extensions give an empty map.
	 */
	public static Map getSysAgendaServiceMap() {
		Map sysAgendaServiceMap = new HashMap();
		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT, "*",
				ITEM_NAME);
		if(extensions != null && extensions.length!=0) {
			for(int i = 0;i<extensions.length;i++){
				String name = (String)Plugin.getParamValue(extensions[i], PARAM_NAME);
				sysAgendaServiceMap.put(name, Plugin.getParamValue(extensions[i], PARAM_SERVICE));
			}
		} else {
			return sysAgendaServiceMap;
		}
		return sysAgendaServiceMap;
	}

	/**
	 * Rebuilds the extension map on each call; an unregistered name returns null.
	 */
	public static IAgendaSyncroService getAgendaSyncroService(String name) {
		return (IAgendaSyncroService) getSysAgendaServiceMap().get(name);
	}

	
	  /**
     * 对传入的公式进行解析并返回解析值，fieldName为空时返回null
     *
     * @param model
     * @param fieldName
     */
    public static Object formulaParserFieldValue(Object model,
            String fieldName) {
        FormulaParser formulaParser = FormulaParser.getInstance(model);
        Object fieldValue = null;
        // Before parsing, "###" becomes ";" and single quotes become double quotes, e.g. 'a'###'b'
        // is parsed as "a";"b".
        if (fieldName != null) {
            fieldValue = formulaParser.parseValueScript(fieldName.replaceAll("###", ";").replaceAll("'", "\""));
        }
        return fieldValue;
    }
}
