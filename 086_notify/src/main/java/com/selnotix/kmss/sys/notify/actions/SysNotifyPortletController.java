package com.selnotix.kmss.sys.notify.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.cache.redis.RedisConfig;
import com.selnotix.kmss.sys.notify.model.SysNotifyConfig;
import com.selnotix.kmss.sys.notify.util.TodoRedisCache;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.RestResponse;

import edu.emory.mathcs.backport.java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/data/sys-notify/sysNotifyPortlet")
public class SysNotifyPortletController {
	private static String initTodoChange = "-2";
	private static String LOAD_PAGE = "load";
	private static String UN_LOAD_PAGE = "unload";

	@RequestMapping(value = "/getNotifyAutoRefreshTime", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
	@ResponseBody
	public RestResponse<?> getNotifyAutoRefreshTime() throws Exception {
		JSONObject jsonObj = new JSONObject();
		// The interval comes from a freshly created SysNotifyConfig on each call, so a
		// configuration change shows up on the next request.
		int refreshTime = new SysNotifyConfig().getNotifyAutoRefreshTime();
		jsonObj.put("refreshTime", refreshTime);
		KMSSUser kmssUser = UserUtil.getKMSSUser();
		String todoFlag = TodoRedisCache.getInstance().get(kmssUser.getUserId(),
				"myTodo");
		jsonObj.put("flag", todoFlag);
		return RestResponse.ok(jsonObj);
	}

	@RequestMapping(value = "/updateChangeRefresh", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE
			+ ";charset=UTF-8")
	@ResponseBody
	public RestResponse<?> updateChangeRefresh(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		RequestContext requestContext = new RequestContext(request, true);
		java.lang.String todoFlag = requestContext.getParameter("todoFlag");
		JSONObject json = new JSONObject();
		KMSSUser kmssUser = UserUtil.getKMSSUser();
		if (kmssUser != null) {
			// With no logged-in user nothing is stored, yet the caller still gets an ok response
			// with an empty JSON body.
			TodoRedisCache.getInstance().setRefresh(kmssUser.getUserId(), todoFlag);
		}
		return RestResponse.ok(json);
	}

	@RequestMapping(value = "/checkTodoChange", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE
			+ ";charset=UTF-8")
	@ResponseBody
	public RestResponse<?> checkTodoChange(HttpServletRequest request, HttpServletResponse response) throws Exception {
		RequestContext requestContext = new RequestContext(request, true);
		java.lang.String todoFlag = requestContext.getParameter("todoFlag");
		JSONObject json = new JSONObject();
		// "unload" is the default so that every early return tells the client not to reload.
		json.put("oper", UN_LOAD_PAGE);
		// With Redis disabled the method returns before looking up the user, so the reply has no
		// "flag" and its "oper" is always "unload".
		if (!RedisConfig.ENABLED) {
			return RestResponse.ok(json);
		}
		KMSSUser kmssUser = UserUtil.getKMSSUser();
		if (kmssUser != null) {
			boolean check = TodoRedisCache.getInstance().check(kmssUser.getUserId(), todoFlag);
			if (check) {
				json.put("oper", LOAD_PAGE);
			}

			// The flag is read after the check so the client can send the current value on its
			// next poll.
			String todoFlagNew = TodoRedisCache.getInstance().get(kmssUser.getUserId(),
					"myTodo");
			json.put("flag", todoFlagNew);
		} else {
			// A missing user yields an error response with the message "empty" rather than an ok
			// reply.
			return RestResponse.error("empty");
		}
		return RestResponse.ok(json);
	}

	@RequestMapping(value = "/listPortlet", produces = MediaType.APPLICATION_JSON_VALUE
			+ ";charset=UTF-8")
	@ResponseBody
	public RestResponse<?> listPortlet(HttpServletRequest request, HttpServletResponse response) throws Exception {
		RequestContext requestContext = new RequestContext(request, true);
		java.lang.String methodName = requestContext.getParameter("methodName");
		java.lang.String rowSize = requestContext.getParameter("rowsize");
		String[] dataTypes = requestContext.getParameterValues("dataType");
		// The value is read but not used.
		requestContext.getParameter("LUIID");

		// 排序的类型
		String sortType = requestContext.getParameter("sortType");

		java.lang.String displayMode = requestContext.getParameter("displayMode");
		String fdAppName = requestContext.getParameter("fdAppName");
		String showDocCreator = requestContext.getParameter("showDocCreator");
		String showFdCreateTime = requestContext.getParameter("showFdCreateTime");
		String newDay = requestContext.getParameter("newDay");
		String target = requestContext.getParameter("target");
		String finish = requestContext.getParameter("finish");
		String fdType = requestContext.getParameter("fdType");
		String system = requestContext.getParameter("system");
		final JSONObject json = new JSONObject();
		// Only system equal to "1" selects sysNotifySystemTodo; any other value, including a
		// missing parameter, keeps sysNotifyTodo.
		String actionName = "sysNotifyTodo";
		if ("1".equals(system)) {
			actionName = "sysNotifySystemTodo";
		}
		// The base URL always carries method, home=1 and isShowBtLable=0. For example,
		// methodName=listByTable with rowsize=10 gives
		// "/sys/notify/sys_notify_todo/sysNotifyTodo.do?method=listByTable&home=1&isShowBtLable=0&cloudIframe=1&rowsize=10".
		String src = new StringBuilder("/sys/notify/sys_notify_todo/")
				.append(actionName)
				.append(".do?method=")
				.append(methodName)
				.append("&home=1")
				.append("&isShowBtLable=0").toString();
		// 云桌面
		if ("listByTable".equals(methodName)) {
			src = new StringBuilder(src).append("&cloudIframe=1").toString();
		}
		// Each optional parameter is appended only when StringUtil.isNotNull accepts it, and its
		// value goes in exactly as received.
		if (StringUtil.isNotNull(rowSize)) {
			src = new StringBuilder(src).append("&rowsize=").append(rowSize)
					.toString();
		}
		if (StringUtil.isNotNull(sortType)) {
			src = new StringBuilder(src).append("&sortType=").append(sortType)
					.toString();
		}
		// Repeated dataType parameters collapse into one, joined by ";". For example,
		// dataType=a&dataType=b becomes &dataType=a;b.
		if (dataTypes != null && dataTypes.length > 0) {
			src = new StringBuilder(src)
					.append("&dataType=")
					.append(StringUtil.join(Arrays.asList(dataTypes), ";"))
					.toString();
		}

		if (StringUtil.isNotNull(displayMode)) {
			src = new StringBuilder(src).append("&displayMode=")
					.append(displayMode).toString();
		}
		if (StringUtil.isNotNull(fdAppName)) {
			src = new StringBuilder(src).append("&fdAppName=").append(fdAppName)
					.toString();
		}

		if (StringUtil.isNotNull(showDocCreator)) {
			src = new StringBuilder(src).append("&showDocCreator=")
					.append(showDocCreator).toString();
		}
		if (StringUtil.isNotNull(showFdCreateTime)) {
			src = new StringBuilder(src).append("&showFdCreateTime=")
					.append(showFdCreateTime).toString();
		}
		if (StringUtil.isNotNull(newDay)) {
			src = new StringBuilder(src).append("&newDay=")
					.append(newDay).toString();
		}
		if (StringUtil.isNotNull(target)) {
			src = new StringBuilder(src).append("&target=").append(target)
					.toString();
		}
		// 允许已完成
		if (StringUtil.isNotNull(finish)) {
			src = new StringBuilder(src).append("&finish=").append(finish)
					.toString();
		}
		if (StringUtil.isNotNull(fdType)) {
			src = new StringBuilder(src).append("&fdType=").append(fdType)
					.toString();
		}
		// Only the assembled URL is returned; the client loads it itself.
		json.put("src", src);
		return RestResponse.ok(json);
	}
}
