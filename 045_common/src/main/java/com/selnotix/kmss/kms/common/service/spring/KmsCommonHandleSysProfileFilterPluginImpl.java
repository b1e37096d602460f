/*
 * Removes entries from a profile menu JSON array when the kms-all sub-type menu list is empty.
 * Each non-blank filterMap entry maps a type to a key, and the first array object with that type
 * and key is removed; when menus exist, the array is left unchanged.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.kms.common.util.KmsCommonSysProfileHandle;
import com.selnotix.kmss.sys.profile.interfaces.ISysProfilePluginFilter;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class KmsCommonHandleSysProfileFilterPluginImpl implements ISysProfilePluginFilter{

	Map<String,String> filterMap;
	
	public void setFilterMap(Map filterMap) {
		this.filterMap = filterMap;
	}
	
	@Override
	public void filter(JSONArray jsonArray) {
		if(jsonArray == null || jsonArray.size() == 0){
			return;
		}
		if(filterMap == null){
			return;
		}
		for (Map.Entry<String, String> entry : filterMap.entrySet()) {
			String filterType = entry.getKey();
			String filterKey = entry.getValue();
			if(StringUtils.isBlank(filterType) || StringUtils.isBlank(filterKey)){
				continue;
			}
			int index = -1;
			// The scan stops at the first match, so at most one object per entry is removed; index
			// is worked out again for each entry because earlier removals shift positions.
			for(int i = 0;i<jsonArray.size();i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if(jsonObject == null){
					continue;
				}
				
				String key = jsonObject.getString("key");
				String type = jsonObject.getString("type");
				
				if(filterType.equals(type) && filterKey.equals(key)){
					List menus = KmsCommonSysProfileHandle.getInstance().getResultOfSubTypeMenu("kms-all");
					if(menus.size() <= 0){
						index = i;
					}
					break;
				}
			}
			if(index > -1){
				jsonArray.remove(index);
			}
		}
		
	}

}
