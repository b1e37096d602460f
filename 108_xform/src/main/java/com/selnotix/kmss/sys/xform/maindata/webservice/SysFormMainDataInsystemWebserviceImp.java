/*
 * Serves main data to outside callers. getData parses the JSON request, finds the person by
 * loginName (falling back to "anonymous") and runs the lookup while switched to that person.
 * Inside the switched run, the request object comes back as the parameter, the main data
 * configuration is loaded by maindataKey, and its data is fetched through the control-tree bean.
 * Replies are JSON strings: state 0 with errMsg on failure, or state 1 with data on success.
 */
package com.selnotix.kmss.sys.xform.maindata.webservice;

import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataInsystem;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataInsystemService;
import com.selnotix.kmss.sys.xform.maindata.service.bean.SysFormMainDataInsystemControlTreeInfo;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysFormMainDataInsystemWebserviceImp implements ISysFormMainDataInsystemWebservice {
	/**
	 * Runs the lookup under another user's identity and must be injected before getData is called.
	 */
	private IBackgroundAuthService backgroundAuthService;
	private ISysOrgCoreService sysOrgCoreService;
	private ISysFormMainDataInsystemService sysFormMainDataInsystemService;
	
	public String getData(String paramJson) {
		JSONObject inObj = null;
		// Parsing happens before the try block, so a request that is not valid JSON makes this
		// method throw rather than return an errMsg reply.
		inObj = JSONObject.fromObject(paramJson);
		JSONObject result = new JSONObject();
		String loginName = inObj.optString("loginName");
		// state starts at 0, so every early or error reply reports failure.
		result.put("state", 0);
		try {
			if (StringUtil.isNull(loginName)) {
				loginName = "anonymous";
			}
			SysOrgPerson person = sysOrgCoreService.findByLoginName(loginName);
			if (person == null) {
				result.put("errMsg", "找不到用户");
				return result.toString();
			}
			// The runner receives inObj as its parameter, and its return value becomes the reply
			// text.
			Object o1 = backgroundAuthService.switchUserById(person.getFdId(), new Runner() {
				@Override
				public Object run(Object parameter) throws Exception {
					JSONObject result = new JSONObject();
					result.put("state", 0);
					// When the switched identity is anonymous, for example an empty loginName
					// mapped to "anonymous", the runner returns null instead of data.
					if(UserUtil.getKMSSUser().isAnonymous()) {
						return null;
					}
					JSONObject in = (JSONObject) parameter;
					// getString requires maindataKey to be present in the request.
					String maindataKey = in.getString("maindataKey");
					ISysFormMainDataInsystemService sysFormMainDataInsystemService = (ISysFormMainDataInsystemService) SpringBeanUtil
							.getBean("sysFormMainDataInsystemService");
					SysFormMainDataInsystem sysFormMainDataInsystem = (SysFormMainDataInsystem) sysFormMainDataInsystemService
							.findByPrimaryKey(maindataKey);
					if (sysFormMainDataInsystem == null) {
						result.put("errMsg", "找不到主数据配置，ID:" + maindataKey);
						return result;
					}
					SysFormMainDataInsystemControlTreeInfo sysFormMainDataInsystemControlTreeInfo = (SysFormMainDataInsystemControlTreeInfo) SpringBeanUtil
							.getBean("sysFormMainDataInsystemControlTreeInfo");
					// The whole request object is passed along so the other query parameters reach
					// the data fetch.
					JSONArray array = sysFormMainDataInsystemControlTreeInfo.getData(sysFormMainDataInsystem, in);
					result.put("state", 1);
					result.put("data", array);
					return result;
				}
			}, inObj);
			return o1.toString();
		} catch (Exception e) {
			// The exception's message is returned as errMsg, with state still 0.
			result.put("errMsg", e.getMessage());
			return result.toString();
		}
	}

	public void setBackgroundAuthService(
			IBackgroundAuthService backgroundAuthService) {
		this.backgroundAuthService = backgroundAuthService;
	}

	public ISysOrgCoreService getSysOrgCoreService() {
		return sysOrgCoreService;
	}

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	public ISysFormMainDataInsystemService getSysFormMainDataInsystemService() {
		return sysFormMainDataInsystemService;
	}

	public void setSysFormMainDataInsystemService(ISysFormMainDataInsystemService sysFormMainDataInsystemService) {
		this.sysFormMainDataInsystemService = sysFormMainDataInsystemService;
	}
}
