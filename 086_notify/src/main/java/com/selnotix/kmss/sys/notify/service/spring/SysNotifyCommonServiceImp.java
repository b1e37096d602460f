/*
 * Turns stored notification data into display values for a given locale. getExtendContents parses
 * the extended-content JSON array into maps of key, title and value, and formats Date values as
 * localized text. getModelNameFromResource resolves a model name to its localized message through
 * the data dictionary, returning "" when none is defined.
 */
package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.notify.service.ISysNotifyCommonService;
import com.selnotix.kmss.sys.notify.util.SysNotifyLangUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class SysNotifyCommonServiceImp implements ISysNotifyCommonService {

	@Override
	public List getExtendContents(String fdExtendContent, String fdModelName,
			Locale locale) throws Exception {
		List<Map> list = new ArrayList<Map>();
		// Blank input or the literal text "null" gives an empty list.
		if(StringUtils.isNotBlank(fdExtendContent) && !"null".equals(fdExtendContent)){
			JSONArray jsonArray = JSONArray.fromObject(fdExtendContent);// 把String转换为json
			for(int i=0;i<jsonArray.size();i++){//获取每一组待办属性  key、value、title、type
				Map map = new HashMap();
				JSONObject json = (JSONObject) jsonArray.get(i);// 遍历jsonarray数组，把每一个对象转成json对象
				
				// Missing key, value, type and dataType each default to "".
				String key = json.containsKey("key") ? json.getString("key") : "";
				String title ="";
				String titleMsgKey = null;

				// 获取标题，如果有扩展内容标题，则显示标题
				if (json.containsKey("title")) {
					title = json.getString("title");
				} else if(StringUtil.isNotNull(titleMsgKey)) {
					title = ResourceUtil.getStringValue(titleMsgKey, null, locale);
				}

				String value = json.containsKey("value") ? json.getString("value") : "";
				String type = json.containsKey("type") ? json.getString("type"):"";
				String dataType = json.containsKey("dataType") ? json.getString("dataType"):"";

				if(!StringUtils.isBlank(type)){
					"String".equals(type);
				}

				//设置日期类型
				if("Date".equals(type)){
					// For Date entries, "0" becomes the localized no-limit text. Any other value
					// is parsed as epoch milliseconds and formatted with dataType and locale. A
					// non-numeric value throws NumberFormatException out of the method.
					if("0".equals(value)){
						value = ResourceUtil.getStringValue("sys-notify:sysNotifyTodo.noLimit", null,locale);
					}else{
						value = SysNotifyLangUtil.convertDateToString(new Date(Long.valueOf(value)),dataType,locale);
					}
				}

				map.put("key", key);
				// The map keys differ from their contents: titleMsgKey holds the title text and
				// titleMsgValue the display value.
				map.put("titleMsgKey", title);
				map.put("titleMsgValue", value);

				list.add(map);
			}
			return list;
		}
		return list;
	}

	@Override
	public String getModelNameFromResource(String modelName, Locale locale) {
		SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
		// Returns "" when the model is not in the data dictionary or has no message key.
		if(dict != null && StringUtils.isNotBlank(dict.getMessageKey())) {
			return ResourceUtil.getStringValue(dict.getMessageKey(), null, locale);
		}
		return "";
	}
}
