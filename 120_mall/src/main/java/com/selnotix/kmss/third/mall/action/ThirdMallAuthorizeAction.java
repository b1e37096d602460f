/*
 * Connects this installation to a remote mall service in two steps. authorize gathers the license
 * identity, portal logo, plugin keys and license expiry into a JSON payload and encrypts it with
 * the customer id. It sends that payload server-side with response_type=auth, and only if the mall
 * accepts it redirects the browser to the same endpoint with response_type=code. The mall then
 * calls callback with a code, which is decrypted to check the client id, exchanged for access and
 * refresh tokens, and saved through the service. disableMall asks the same service to switch the
 * integration off.
 */
package com.selnotix.kmss.third.mall.action;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.cluster.util.NetUtil;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.portal.util.PortalUtil;
import com.selnotix.kmss.third.mall.service.IThirdMallAuthorizeService;
import com.selnotix.kmss.third.mall.util.MallUtil;
import com.selnotix.kmss.third.mall.util.ThirdMallPluginUtil;
import com.selnotix.kmss.util.HttpClientUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ThirdMallAuthorizeAction extends ExtendAction {
	private static final Log logger = LogFactory.getLog(ThirdMallAuthorizeAction.class);
	private IThirdMallAuthorizeService thirdMallAuthorizeService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The service bean is looked up on first use and cached in the field; callback and
		// disableMall reach it only through this method.
		if (thirdMallAuthorizeService == null) {
			thirdMallAuthorizeService = (IThirdMallAuthorizeService) getBean("thirdMallAuthorizeService");
		}
		return thirdMallAuthorizeService;
	}

	// 鉴权授权
	public ActionForward authorize(ActionMapping mapping, ActionForm form,
								   HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-authorize", true, getClass());
		// Records which stage failed: 101 when the mall rejects the request, 102 when the request
		// itself throws, and 103 for any other failure; the outer catch keeps a value that is
		// already set.
		int errcode = 0;
		try {
			String corpID = LicenseUtil.get("license-customer-id");
			String corpName = LicenseUtil.get("license-to");
			Boolean isTemp = false;
			// Without a license customer id the payload is marked temporary and MallUtil supplies
			// the id; the name is replaced only when it is empty too.
			if (StringUtil.isNull(corpID)) {
				isTemp = true;
				corpID = MallUtil.getMd5Id();
				if (StringUtil.isNull(corpName)) {
					corpName = MallUtil.getMd5Name();
				}
			}
			String urlPrefix = ResourceUtil.getKmssConfigString("kmss.urlPrefix");
			String logo = "";
			// A missing portal is tolerated: logo stays empty and logoSrc is then left out of the
			// payload.
			try {
				logo = PortalUtil.getPortalInfo(request).getLogo();
			} catch (Exception e) {
				logger.warn("用户无门户页面，没有找到logo");
			}
			if (StringUtil.isNotNull(logo)) {
				logo = StringUtil.formatUrl(logo);
			}
			JSONArray bus = ThirdMallPluginUtil.getMallExtensions();
			JSONObject datas = new JSONObject();
			datas.accumulate("isTemp", isTemp);
			datas.accumulate("clientIp", NetUtil.getLocalAddress());
			datas.accumulate("clientId", corpID);
			datas.accumulate("clientName", StringUtil.getString(corpName));
			datas.accumulate("urlPrefix", StringUtil.getString(urlPrefix));
			datas.accumulate("busKeys", bus);
			if (StringUtil.isNotNull(logo)) {
				datas.accumulate("logoSrc", StringUtil.getString(logo));
			}
			// 正式版使用固定的授权过期时间
			String type = LicenseUtil.get("license-type");
			// A license type of "Official", in any letter case, sends a fixed expiry; every other
			// type forwards license-expire as read, which may be empty.
			if ("Official".equalsIgnoreCase(type)) {
				datas.accumulate("expire", "2099-12-31");
			} else {
				// 不是正式版的，才增加授权的过期时间license-expire
				String expire = LicenseUtil.get("license-expire");
				datas.accumulate("expire", expire);
			}
			// The payload key is corpID, the same value later sent as client_id.
			String params = MallUtil.encrypt(datas.toString(), corpID);
			// The placeholders stay in url so it can be filled twice with different redirect
			// targets: first the callback action, then the profile page.
			String url = MallUtil.getMallAuthorizeUri() + "&client_id={client_id}&redirect_uri={redirect_uri}";
			try {
				String clientUrl =  url.replace("{client_id}", corpID).replace("{redirect_uri}", URLEncoder.encode(StringUtil.formatUrl("/third/mall/thirdMallAuthorize.do?method=callback")));
				clientUrl += "&response_type=auth&keys=" + params;
				GetMethod get = HttpClientUtil.createGetMethod(clientUrl);
				HttpClient httpClient = HttpClientUtil.createClient();
				// 连接超时
				httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(60000);
				// 读取超时
				httpClient.getHttpConnectionManager().getParams().setSoTimeout(30000);
				String result = HttpClientUtil.getDataByHttpClient(httpClient, get);
				JSONObject resultData = JSONObject.fromObject(result);
				Integer errCode = (Integer) resultData.get("errcode");
				// A missing errcode reads as null and also counts as a rejection; the message
				// shown comes from the mall's errmsg.
				if (!Integer.valueOf(0).equals(errCode)) {
					String msg =  "云商城授权失败:" + resultData.getString("errmsg");
					logger.warn(msg);
					errcode = 101;
					request.setAttribute("errcode", errcode);
					request.setAttribute("errmsg", resultData.getString("errmsg"));
					return mapping.findForward("error");
				}
			} catch (Exception e) {
				// Network, parse or cast failures in the check request end here; rethrowing sends
				// them to the outer catch, which forwards to error with 102.
				errcode = 102;
				logger.warn("云商城授权请求失败:" + e);
				throw e;
			}
			// Reached only after the auth check succeeds; returning null tells the framework the
			// redirect has already written the response.
			String authUrl = url + "&response_type=code&keys=" + params;
			authUrl = authUrl.replace("{client_id}", corpID).replace("{redirect_uri}", URLEncoder.encode(StringUtil.formatUrl("/sys/profile/index.jsp#integrate/saas/mall")));
			response.sendRedirect(authUrl);
			return null;

		} catch (Exception e) { // 未知异常---103
			logger.error("云商城授权请求异常" + e.getMessage(), e);
			if (errcode == 0) {
				errcode = 103;
			}
			request.setAttribute("errcode", errcode);
			return mapping.findForward("error");
		}
	}

	// 获取access_token
	public ActionForward callback(ActionMapping mapping, ActionForm form,
								  HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-authorize", true, getClass());
		JSONObject json = new JSONObject();
		String code = request.getParameter("code");
		String fdBusKeys = request.getParameter("fdBusKeys");
		Integer errcode = 0;
		String errmsg = "ok";
		// 解密code获取clientId
		try {
			// The code must decrypt with the local customer id, and the first ';'-separated field
			// must equal that id; otherwise the request is refused with 20001.
			String corpID = MallUtil.getCustomerId();
			String sourceCode = MallUtil.decrypt(code, corpID);
			String[] arrays = sourceCode.split(";");
			String clientId = arrays[0];
			if (!clientId.equals(corpID)) { // 不合法授权
				errcode = 20001;
				errmsg = "授权失败，clientId不合法";
				throw new Exception(errmsg);
			}
			if (StringUtil.isNull(code)) {  // code为空
				errcode = 20001;
				errmsg = "授权失败，code为空";
				throw new Exception(errmsg);
			}
			// The clientId and the original, still encrypted code are sent URL-encoded as UTF-8 to
			// the token endpoint.
			String clientUrl =  MallUtil.getMallAccessTokenUri() + "&response_type=authorization_code" + "&client_id=" + URLEncoder.encode(clientId, "UTF-8") + "&code=" + URLEncoder.encode(code, "UTF-8");
			GetMethod get = HttpClientUtil.createGetMethod(clientUrl);
			HttpClient httpClient = HttpClientUtil.createClient();
			// 连接超时
			httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(60000);
			// 读取超时
			httpClient.getHttpConnectionManager().getParams().setSoTimeout(30000);
			String result = HttpClientUtil.getDataByHttpClient(httpClient, get);
			JSONObject resultData = JSONObject.fromObject(result);
			Integer errCode = (Integer) resultData.get("errcode");
			if (!Integer.valueOf(0).equals(errCode)) {
				errcode = 20001;
				errmsg = "获取云商城access_token失败:" + resultData.getString("errmsg");
				throw new Exception(errmsg);
			}
			String access_token = (String) resultData.get("access_token");
			String refresh_token = (String) resultData.get("refresh_token");
			((IThirdMallAuthorizeService) getServiceImp(request)).saveAuthorize(clientId, fdBusKeys, access_token, refresh_token);
			json.put("errcode", errcode);
			json.put("accessToken", access_token);
			json.put("refreshToken", refresh_token);
		} catch (Exception e) {
			// A positive errcode means one of this method's own checks failed and errmsg explains
			// it; decryption, network, parse or save errors are reported as 10005 "unknown".
			if (errcode > 0) {
				json.put("errcode", errcode);
				json.put("errmsg", errmsg);
			} else {
				json.put("errcode", 10005);
				json.put("errmsg", "unknown");
			}
			logger.error("云商城授权回调请求失败：" + e.getMessage(), e);
		}
		// Success and failure both answer as JSON through the lui-source forward.
		request.setAttribute("lui-source", json);
		return mapping.findForward("lui-source");
	}

	/**
	 * 关闭云需服务
	 */
	public ActionForward disableMall(ActionMapping mapping, ActionForm form,
									 HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		int errcode = 0;
		try {
			((IThirdMallAuthorizeService) getServiceImp(request)).updateDisableMall();
			logger.warn("云商需服务已关闭！操作人："+ UserUtil.getUserName(request));
		} catch (Exception e) {
			// Any failure while disabling yields errcode 1 and is not logged; only success logs
			// the operator's name.
			errcode = 1;
		}
		json.put("errcode", errcode);
		request.setAttribute("lui-source", json);
		return mapping.findForward("lui-source");
	}
}
