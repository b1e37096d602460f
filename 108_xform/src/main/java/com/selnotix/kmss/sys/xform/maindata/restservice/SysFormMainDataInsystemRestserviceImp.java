/*
 * Serves POST getData by first resolving the caller from the body's loginName, with blank meaning
 * "anonymous". It then runs the lookup as that person through background user switching. Inside
 * the switch it reads maindataKey, loads the in-system main-data configuration and asks the
 * sysFormMainDataInsystemControlTreeInfo bean for a JSON array of data. Results carry state 1 and
 * data only on success. Lookup failures and caught exceptions report state 0 with errMsg.
 */
package com.selnotix.kmss.sys.xform.maindata.restservice;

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
import com.selnotix.kmss.web.annotation.RestApi;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 主数据-rest接口
 * 
 */
@Controller
@RequestMapping(value = "/api/sys-xform-maindata/sysFormMainDataInsystemRestservice", method = {
		RequestMethod.POST })
@RestApi(docUrl = "/sys/xform/maindata/restservice/help.jsp", name = "sysFormMainDataInsystemRestservice", resourceKey = "sys-xform-maindata:sysFormMainDataInsystemRestservice.title")
public class SysFormMainDataInsystemRestserviceImp implements ISysFormMainDataInsystemRestservice {

	private IBackgroundAuthService backgroundAuthService;
	private ISysOrgCoreService sysOrgCoreService;
	private ISysFormMainDataInsystemService sysFormMainDataInsystemService;

	@Override
	@ResponseBody
	@RequestMapping(value = "/getData", method = { RequestMethod.POST })
	public JSONObject getData(@RequestBody JSONObject in) {
		JSONObject result = new JSONObject();
		String loginName = in.optString("loginName");
		// State starts at 0 so the user-not-found return and the catch path both report failure.
		result.put("state", 0);
		try {
			if (StringUtil.isNull(loginName)) {
				// 匿名用户
				loginName = "anonymous";
			}
			// An unknown login name, including "anonymous" when no such person exists, stops here
			// with errMsg.
			SysOrgPerson person = sysOrgCoreService.findByLoginName(loginName);
			if (person == null) {
				result.put("errMsg", "找不到用户");
				return result;
			}

			// Whatever switchUserById returns is cast to JSONObject and returned directly, so the
			// outer result is only returned on the not-found and exception paths.
			return (JSONObject) backgroundAuthService.switchUserById(person.getFdId(), new Runner() {
				@Override
				public Object run(Object parameter) throws Exception {
					// A separate result object from the outer one, built under the switched user.
					JSONObject result = new JSONObject();
					result.put("state", 0);
					// 匿名用户不返回数据
					if(UserUtil.getKMSSUser().isAnonymous()) {
						// An anonymous session yields null instead of a state object.
						return null;
					}
					
					
					JSONObject in = (JSONObject) parameter;
					// Parameter is the request body passed as the final argument. getString,
					// unlike optString, throws when maindataKey is absent.
					String maindataKey = in.getString("maindataKey");
					ISysFormMainDataInsystemService sysFormMainDataInsystemService = (ISysFormMainDataInsystemService) SpringBeanUtil
							.getBean("sysFormMainDataInsystemService");
					SysFormMainDataInsystem sysFormMainDataInsystem = (SysFormMainDataInsystem) sysFormMainDataInsystemService
							.findByPrimaryKey(maindataKey);
					if (sysFormMainDataInsystem == null) {
						// State stays 0 and the message includes the requested ID.
						result.put("errMsg", new StringBuilder("找不到主数据配置，ID:").append(maindataKey).toString());
						return result;
					}
					SysFormMainDataInsystemControlTreeInfo sysFormMainDataInsystemControlTreeInfo = (SysFormMainDataInsystemControlTreeInfo) SpringBeanUtil
							.getBean("sysFormMainDataInsystemControlTreeInfo");

					// The whole request body is passed along with the loaded configuration.
					JSONArray array = sysFormMainDataInsystemControlTreeInfo.getData(sysFormMainDataInsystem, in);
					result.put("state", 1);
					result.put("data", array);
					return result;
				}
			}, in);
		} catch (Exception e) {
			// The exception message becomes errMsg while state remains 0.
			result.put("errMsg", e.getMessage());
		}
		return result;
	}

	public void setBackgroundAuthService(IBackgroundAuthService backgroundAuthService) {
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
