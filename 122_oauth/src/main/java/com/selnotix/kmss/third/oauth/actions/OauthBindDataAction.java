/*
 * Binds a user's external account, chosen by the appKey request parameter ("gcalendar" or
 * "evernote"), through a two-step browser redirect. bind builds a callback URL that points back to
 * getAccessToken on this server. It then either sends the browser straight to the provider's
 * authorization page or, for evernote, first fetches a temporary token over HTTP. getAccessToken
 * receives the provider's redirect, trades the code or verifier for a token and stores it with the
 * lazily fetched bind-data service. Each action collects errors in KmssMessages and picks its
 * forward from whether any were added.
 */
package com.selnotix.kmss.third.oauth.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.third.oauth.service.IOauthBindDataService;
import com.selnotix.kmss.third.oauth.utils.HttpClientHelper;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class OauthBindDataAction extends ExtendAction {
	/**
	 * Left null until the first getServiceImp call, which fills it from the "oauthBindDataService"
	 * bean.
	 */
	protected IOauthBindDataService oauthBindDataService;

	private static final Log logger = LogFactory
			.getLog(OauthBindDataAction.class);

	// 授权回调地址后缀
	private static final String callback_url_suffix = "/third/oauth/oauth.do?method=getAccessToken";

	// 印象笔记配置
	private static String evernote_consumer_key = ResourceUtil
			.getKmssConfigString("calendar.integrate.evernote.consumer.key");
	/**
	 * These static settings are read once when the class loads, so later configuration edits are
	 * not seen here; bind checks each group with StringUtil.isNull and reports an error instead of
	 * redirecting.
	 */
	private static String evernote_consumer_secret = ResourceUtil
			.getKmssConfigString("calendar.integrate.evernote.consumer.secret");
	private static String evernote_OAuth_url = ResourceUtil
			.getKmssConfigString("calendar.integrate.evernote.OAuth.url");

	// google日历配置
	private static String gcalendar_consumer_key = ResourceUtil
			.getKmssConfigString("calendar.integrate.gcalendar.consumer.key");

	/**
	 * Used only in the server-side token POST in getAccessToken, never in a browser redirect.
	 */
	private static String gcalendar_consumer_secret = ResourceUtil
			.getKmssConfigString("calendar.integrate.gcalendar.consumer.secret");

	/**
	 * Base URL for both steps: bind appends "/auth" and getAccessToken appends "/token".
	 */
	private static String gcalendar_OAuth_url = ResourceUtil
			.getKmssConfigString("calendar.integrate.gcalendar.OAuth.url");

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// Looked up once and reused on later calls; the request argument is not used.
		if (oauthBindDataService == null) {
			oauthBindDataService = (IOauthBindDataService) getBean("oauthBindDataService");
		}
		return oauthBindDataService;
	}

	/**
	 * 更新对应人员appKey对应的token为无效
	 */
	public ActionForward setTokenInAvailable(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		TimeCounter.logCurrentTime("setTokenInAvailable", true, getClass());
		KmssMessages messages = new KmssMessages();

		// The appKey is passed as received, with the logged-in user's id, so the change applies
		// only to the current user's binding.
		String appKey = request.getParameter("appKey");
		try {
			((IOauthBindDataService) getServiceImp(request)).setTokenInavaliable(
					UserUtil.getUser().getFdId(), appKey);
		} catch (Exception e) {
			// The exception becomes a message, so the action forwards to "failure" instead of
			// throwing.
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("setTokenInAvailable", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * 解除绑定
	 */
	public ActionForward disBind(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		TimeCounter.logCurrentTime("disBind", true, getClass());
		KmssMessages messages = new KmssMessages();

		// Same pattern as setTokenInAvailable: the current user plus the request's appKey pick the
		// binding to remove.
		String appKey = request.getParameter("appKey");
		try {
			((IOauthBindDataService) getServiceImp(request)).disBind(UserUtil
					.getUser().getFdId(), appKey);
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("disBind", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		return getActionForward("success", mapping, form, request, response);

	}

	public ActionForward bind(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("bind", true, getClass());
		KmssMessages messages = new KmssMessages();
		String message = null;

		String appKey = request.getParameter("appKey");

		String serverPort = request.getServerPort() + "";
		if (serverPort.equals("80")) {
			serverPort = "";
		} else {
			serverPort = ":" + serverPort;
		}
		// 拼回调地址
		String basePath = request.getScheme() + "://"
				+ request.getServerName() + serverPort
				+ request.getContextPath();
		// getAccessToken rebuilds this string the same way, because the gcalendar token exchange
		// must send the same redirect_uri that was used here.
		String callback = basePath + callback_url_suffix + "&appKey=" + appKey;

		// An appKey that matches neither branch adds no error and falls through to the "success"
		// forward.
		if ("gcalendar".equals(appKey)) {
			// 判断是否配置好 google日历配置信息
			if (StringUtil.isNull(gcalendar_consumer_key)
					|| StringUtil.isNull(gcalendar_consumer_secret)
					|| StringUtil.isNull(gcalendar_OAuth_url)) {
				message = "google日历集成的客户端账号、密码以及OAuth认证地址都不能为空，请检查admin.do的配置";
				logger.error(message);
				messages.addError(new KmssMessage(message));

			} else {
				// 请求验证授权码
				String scope = URLEncoder
						.encode("https://www.googleapis.com/auth/userinfo.email",
								"UTF-8")
						+ "+"
						+ URLEncoder.encode(
								"https://www.googleapis.com/auth/calendar",
								"UTF-8");

				// The scope is two URL-encoded scopes joined by a literal "+", which the provider
				// reads as a space. access_type=offline with approval_prompt=force asks for a
				// refresh_token, and getAccessToken rejects a reply without one.
				String url = gcalendar_OAuth_url + "/auth?scope=" + scope
						+ "&redirect_uri="
						+ URLEncoder.encode(callback, "UTF-8")
						+ "&response_type=code&client_id="
						+ gcalendar_consumer_key
						+ "&approval_prompt=force&access_type=offline";

				response.sendRedirect(url);
				// The redirect has already committed the response, so no forward is returned and
				// the closing timing log is skipped.
				return null;
			}
		}
		// 印象笔记
		else if ("evernote".equals(appKey)) {
			// 判断是否配置好 evernote配置信息
			if (StringUtil.isNull(evernote_consumer_key)
					|| StringUtil.isNull(evernote_consumer_secret)
					|| StringUtil.isNull(evernote_OAuth_url)) {
				message = "印象笔记集成的客户端账号、密码以及OAuth认证地址都不能为空，请检查admin.do的配置";
				logger.error(message);
				messages.addError(new KmssMessage(message));

			} else {
				String url = null;

				// 请求临时token
				url = evernote_OAuth_url + "/oauth?oauth_consumer_key="
						+ evernote_consumer_key + "&oauth_signature="
						+ evernote_consumer_secret
						+ "&oauth_signature_method=PLAINTEXT"
						+ "&oauth_callback="
						+ URLEncoder.encode(callback, "UTF-8");

				// The reply is a form-encoded string such as
				// "oauth_token=...&oauth_callback_confirmed=true", parsed by getParamsMap.
				String result = HttpClientHelper.getHttpResponseContent(url);

				Map<String, String> paramsMap = getParamsMap(result);
				String oauth_token = null;
				// Redirects only when the provider confirms the callback. Any other reply,
				// including a missing key, is reported as an error.
				if ("true".equals(paramsMap.get("oauth_callback_confirmed"))) {
					oauth_token = paramsMap.get("oauth_token");

					// The token is inserted exactly as received. It is still URL-encoded because
					// getParamsMap does not decode values.
					url = evernote_OAuth_url + "/OAuth.action?oauth_token="
							+ oauth_token;

					response.sendRedirect(url);
					return null;
				} else {
					message = "获取映象笔记oauth_token失败";
					logger.error(message);
					messages.addError(new KmssMessage(message));
				}
			}
		}

		TimeCounter.logCurrentTime("bind", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("failure", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 * Reads the top-level tokens and then the element at index 1 of dataList.list, so that list
	 * needs at least two entries. Only name and type are printed to standard output.
	 */
	public static void getJsonValue(String jsonStr) {
		JSONObject dataJson = JSONObject.fromObject(jsonStr);
		String access_token = dataJson.getString("access_token");
		String refresh_token = dataJson.getString("refresh_token");
		JSONObject dataList = dataJson.getJSONObject("dataList");
		JSONArray list = dataList.getJSONArray("list");
		JSONObject info = list.getJSONObject(1);
		String name = info.getString("name");
		String type = info.getString("type");

		System.out.println(name + type);
	}

	/**
	 * Splits on "&" and then on "=", keeping only pieces with exactly two parts: "a=1&b&c=x=y"
	 * gives {a=1}. Values stay URL-encoded, a repeated key keeps its last value, and an empty
	 * string yields an empty map.
	 */
	public static Map<String, String> getParamsMap(String paramsStr) {

		Map<String, String> map = new HashMap<String, String>();

		String[] params = paramsStr.split("&");
		for (String param : params) {
			String[] keyValue = param.split("=");
			if (keyValue.length == 2) {
				map.put(keyValue[0], keyValue[1]);
			}
		}
		return map;

	}

	public ActionForward getAccessToken(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("getAccessToken", true, getClass());
		logger.debug("Parameters:" + request.getQueryString());

		KmssMessages messages = new KmssMessages();
		String message = null;

		String appKey = request.getParameter("appKey");

		String url = null;

		// Must match the callback that bind built, character for character, for the gcalendar
		// redirect_uri check.
		String serverPort = request.getServerPort() + "";
		if (serverPort.equals("80")) {
			serverPort = "";
		} else {
			serverPort = ":" + serverPort;
		}
		// 拼回调地址
		String basePath = request.getScheme() + "://"
				+ request.getServerName() + serverPort
				+ request.getContextPath();
		String callback = basePath + callback_url_suffix + "&appKey=" + appKey;

		// Read before branching, so both providers save the token under the logged-in user.
		String personId = UserUtil.getUser().getFdId();

		if ("gcalendar".equals(appKey)) {

			String code = request.getParameter("code");

			// 请求access_token
			if (StringUtil.isNull(code)) {
				message = "绑定google日历时获取code失败;    "
						+ request.getRequestURL() + "?"
						+ request.getQueryString();

				logger.error(message);
				messages.addError(new KmssMessage(message));
			} else {
				url = gcalendar_OAuth_url + "/token";

				// The form body URL-encodes the code and callback, while the client id and secret
				// are appended as they are.
				String paramsStr = "code=" + URLEncoder.encode(code, "UTF-8")
						+ "&client_id="
						+ gcalendar_consumer_key + "&client_secret="
						+ gcalendar_consumer_secret + "&redirect_uri="
						+ URLEncoder.encode(callback, "UTF-8")
						+ "&grant_type=authorization_code";

				logger.debug("token url:" + url);

				String result = null;
				try {
					// A failed POST is only logged, leaving result null. The "result为空" branch
					// below then reports it.
					result = HttpClientHelper.post(url, paramsStr);
				} catch (Exception e) {
					logger.error("获取access token出错", e);
					e.printStackTrace();
				}

				// 解析结果
				if (StringUtil.isNotNull(result)) {
					// A reply beginning with this prefix is treated as the failure text and
					// reported in full.
					if (result.startsWith("Error Response:")) {
						message = "绑定google日历时获取access_token失败;    " + result;
						logger.error(message);
						messages.addError(new KmssMessage(message));
					} else {
						JSONObject dataJson = JSONObject.fromObject(result);

						// JSONObject.getString throws when the key is absent, so the isNull check
						// below only catches keys that are present but empty.
						String access_token = dataJson
								.getString("access_token");

						// 长期有效
						String refresh_token = dataJson
								.getString("refresh_token");

						String id_token = dataJson.getString("id_token");

						if (StringUtil.isNull(access_token)
								|| StringUtil.isNull(refresh_token)) {
							message = "绑定google日历时获取access_token失败;    " + result;
							logger.error(message);
							messages.addError(new KmssMessage(message));
						} else {
							// 获取用户信息
							url = "https://www.googleapis.com/oauth2/v1/tokeninfo?id_token="
									+ id_token;

							// The id_token is sent to the tokeninfo endpoint to learn the
							// account's email, which is stored as appAccount.
							try {
								result = HttpClientHelper
										.getHttpResponseContent(url);
							} catch (Exception e) {
								message = "获取用户账号信息失败，绑定不成功！ ";
								logger.error(message, e);

								messages.addError(e);
							}

							// Continues only if the tokeninfo call succeeded; otherwise result
							// still holds the token reply.
							if (!messages.hasError()) {
							dataJson = JSONObject.fromObject(result);
							String appAccount = dataJson.getString("email");

							// Both tokens are stored as one string joined by "###", e.g.
							// "abc###xyz", so readers split on that marker to get each one back.
							String oauth_token = access_token + "###"
									+ refresh_token;

							logger.debug("result2:" + result);
							logger.debug("appAccount:" + appAccount);

							// 请求成功，保存信息
							try {
								((IOauthBindDataService) getServiceImp(request)).saveToken(
										personId, appKey, appAccount,
										oauth_token);
							} catch (Exception e) {

								message = "绑定google日历时获取access_token失败;    "
										+ e.getMessage();
								logger.error(message);

								messages.addError(new KmssMessage(message));
							}
							}

						}
					}
				} else {
					message = "绑定google日历时获取access_token失败; result为空   ";
					logger.error(message);
					messages.addError(new KmssMessage(message));
				}
			}

		}
		// 印象笔记
		else if ("evernote".equals(appKey)) {
			// The provider includes oauth_verifier only when the user approved; without it the
			// binding fails and the query string is logged.
			String oauth_verifier = request.getParameter("oauth_verifier");
			// 请求access_token
			if (StringUtil.isNotNull(oauth_verifier)) {
				String requestToken = request.getParameter("oauth_token");
				// A missing oauth_token parameter becomes the literal text "null" in this URL
				// through string concatenation.
				url = evernote_OAuth_url + "/oauth?oauth_consumer_key="
						+ evernote_consumer_key + "&oauth_signature="
						+ evernote_consumer_secret
						+ "&oauth_signature_method=PLAINTEXT"
						+ "&oauth_token="
						+ (requestToken == null ? null : URLEncoder.encode(
								requestToken, "UTF-8"))
						+ "&oauth_verifier="
						+ URLEncoder.encode(oauth_verifier, "UTF-8");

				String result = HttpClientHelper.getHttpResponseContent(url);

				Map<String, String> paramsMap = getParamsMap(result);
				String oauth_token = paramsMap.get("oauth_token");
				// URL解码
				oauth_token = oauth_token == null ? null : URLDecoder.decode(oauth_token, "UTF-8");
				// edam_userId may be absent, in which case a null account is saved along with the
				// token.
				String appAccount = paramsMap.get("edam_userId");

				// saveToken is not wrapped here, so its exceptions leave the action rather than
				// becoming messages.
				if (StringUtil.isNotNull(oauth_token)) {

					// 请求成功，保存信息
					((IOauthBindDataService) getServiceImp(request)).saveToken(personId, appKey,
							appAccount, oauth_token);
				} else {
					message = "绑定映象笔记失败" + result;
					logger.error(message);
					messages.addError(new KmssMessage(message));
				}
			} else {
				message = "绑定映象笔记失败"+request.getRequestURL()+"?"+request.getQueryString();
				logger.error(message);
				messages.addError(new KmssMessage(message));
			}
		}

		TimeCounter.logCurrentTime("getAccessToken", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			// This action uses the forward name "fail", while setTokenInAvailable, disBind and
			// bind use "failure".
			return getActionForward("fail", mapping, form, request, response);
		}

		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		return getActionForward("success", mapping, form, request, response);

	}

	/**
	 * 获取所有绑定的人员id
	 */
	public ActionForward findBindPersonIds(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Timed under the label "listPerson".
		TimeCounter.logCurrentTime("listPerson", true, getClass());
		KmssMessages messages = new KmssMessages();
		// The ids are only printed to standard output and nothing is put on the request. No error
		// is ever added to messages, so the success forward is always taken unless the service
		// throws.
		List<String> list = ((IOauthBindDataService) getServiceImp(request)).findBindPersonIds(request.getParameter("appKey"));
		for (String id : list == null ? new java.util.ArrayList<String>() : list) {
			System.out.println(id);
		}
		TimeCounter.logCurrentTime("listPerson", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(
					request);
			return getActionForward("fail", mapping, form, request, response);
		}

		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

}
