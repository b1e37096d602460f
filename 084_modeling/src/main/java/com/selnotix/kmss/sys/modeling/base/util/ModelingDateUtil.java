/*
 * Formats a date for display according to the dictionary property it belongs to, using patterns
 * from the user's locale resources. A Time property gets the time pattern and a DateTime property
 * the datetime pattern. A Date property gets the year, year-month or date pattern, chosen by its
 * dimension. A null date gives null, and a missing property or any other type falls back to
 * Date.toString().
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Date;
import java.util.Locale;

import net.sf.json.JSONObject;

public class ModelingDateUtil {

	public static String getDateFieldShowString(Date date,SysDictCommonProperty property){
		if(date==null){
			return null;
		}
		if(property==null){
			return date.toString();
		}
		Locale locale=ResourceUtil.getLocaleByUser();
		JSONObject dateObj=new JSONObject();
		// The type is lowercased, but every comparison below ignores case anyway.
		String type = property.getType().toLowerCase();
		if("Time".equalsIgnoreCase(type)){
			return DateUtil.convertDateToString(date, ResourceUtil.getString("date.format.time",locale));
		}else if("Date".equalsIgnoreCase(type)){
			// Only simple extend properties carry a dimension; other Date properties always use
			// the full date pattern.
			if(property instanceof SysDictExtendSimpleProperty){
				String dimension = ((SysDictExtendSimpleProperty) property).getDimension();
				// For example, dimension "yearMonth" picks the "date.format.yearMonth" pattern,
				// and an unknown or null dimension falls through to the plain date pattern.
				if("yearMonth".equals(dimension)){
					return DateUtil.convertDateToString(date, ResourceUtil.getString("date.format.yearMonth",locale));
				}else if("year".equals(dimension)){
					return DateUtil.convertDateToString(date, ResourceUtil.getString("date.format.year",locale));
				}else{
					return DateUtil.convertDateToString(date, ResourceUtil.getString("date.format.date",locale));
				}
			}else{
				return DateUtil.convertDateToString(date, ResourceUtil.getString("date.format.date",locale));
			}
		}else if("DateTime".equalsIgnoreCase(property.getType())){
			return DateUtil.convertDateToString(date, ResourceUtil.getString("date.format.datetime",locale));
		}else{
			return date.toString();
		}
	}
}
