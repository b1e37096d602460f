/*
 * Returns the display fields of one prefix request setting. The setting id comes from the request,
 * and the setting service is looked up by bean name on each call. The result is a JSON array that
 * holds at most one map.
 */
package com.selnotix.kmss.tic.rest.connector.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.tic.rest.connector.model.TicRestPrefixReqSetting;
import com.selnotix.kmss.tic.rest.connector.service.ITicRestPrefixReqSettingService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * load前置请求设置
 *
 */
public class TicRestLoadPrefixReqSettingService implements IXMLDataBean {

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String settingId = requestInfo.getParameter("settingId");
		JSONArray fieldList = new JSONArray();
		// Without a settingId, the empty array is returned, so the caller gets no rows rather than
		// an error.
		if (StringUtil.isNotNull(settingId)) {
			ITicRestPrefixReqSettingService ticRestPrefixReqSettingService = (ITicRestPrefixReqSettingService) SpringBeanUtil
					.getBean("ticRestPrefixReqSettingService");
			TicRestPrefixReqSetting ticRestPrefixReqSetting = (TicRestPrefixReqSetting) ticRestPrefixReqSettingService
					.findByPrimaryKey(settingId);
			Map<String, String> map = new HashMap<String, String>();
			map.put("docSubject", ticRestPrefixReqSetting.getDocSubject());
			// The fdUseCustCt flag chooses the localized label. When it is set, the label is JAVA
			// and the custom class name is added under fdAccessTokenClazz. Otherwise the label is
			// HTTP and no class entry is added.
			if (ticRestPrefixReqSetting.getFdUseCustCt()) {
				map.put("fdUseCustCt",
						ResourceUtil.getString(
								"tic-rest-connector:ticRestPrefixReqSetting.JAVA"));
				map.put("fdAccessTokenClazz", ticRestPrefixReqSetting.getFdPrefixReqSettingClazz());
			} else {
				map.put("fdUseCustCt",
						ResourceUtil.getString(
								"tic-rest-connector:ticRestPrefixReqSetting.HTTP"));
			}
			fieldList.add(map);
		}
		return fieldList;
	}

}
