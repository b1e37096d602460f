/*
 * Removes entries from a profile-menu JSON array whenever KmsEditionUtil.isProfessional() is
 * false. Each configured key is resolved through ResourceUtil.getString, and the first array
 * element whose "messageKey" equals the resolved string is deleted, so the array is changed in
 * place. The key set comes from setMessageKeys, and nothing is removed while it is null or empty.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.kms.common.util.KmsEditionUtil;
import com.selnotix.kmss.sys.profile.interfaces.ISysProfilePluginFilter;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class KmsSysProfileFilterPluginImpl implements ISysProfilePluginFilter {

	private Set<String> messageKeys;

	@Override
	public void filter(JSONArray jsonArray) {
		if (KmsEditionUtil.isProfessional() || jsonArray == null
				|| jsonArray.size() == 0
				|| CollectionUtils.isEmpty(messageKeys)) { //返回专业版界面
			return;
		}
		for (String key : messageKeys) {
			String messageKey = ResourceUtil.getString(key);
			// A key that resolves to a blank string is skipped, so no empty-named entry is ever
			// searched for.
			if (StringUtils.isBlank(messageKey)) {
				continue;
			}
			filter(messageKey, jsonArray);
		}
	}

	/**
	 * Only the first match is removed for each key, so a second element with the same messageKey
	 * stays. The removal waits until after the scan so the loop's indices never shift underneath
	 * it.
	 */
	private void filter(String messageKey, JSONArray jsonArray) {
		int index = -1;
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			if (jsonObject != null) {
				String profileMessageKey = jsonObject.getString("messageKey");
				if (messageKey.equals(profileMessageKey)) { //界面名称一致,则过滤掉
					index = i;
					break;
				}
			}
		}
		if (index > -1) { //有需要删除的专业版界面
			jsonArray.remove(index);
		}
	}

	public void setMessageKeys(Set<String> messageKeys) {
		this.messageKeys = messageKeys;
	}
}
