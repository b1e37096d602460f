/*
 * Serves the administration pages of a behaviour-analysis back end: a connection check, an
 * online-user chart, paged analysis queries, maintenance screens for databases, jobs, servers and
 * names, two file uploads and a password change. Each handler reads request parameters, gathers
 * them into a map and passes them to the analysis service, which this class looks up once and then
 * reuses. JSON handlers write the service result straight to the response through printJson. Page
 * handlers copy each key of the returned JSONObject into a request attribute and then forward to a
 * named view. Upload handlers redirect to a JSP, with the outcome carried in the query string, and
 * the service calls are wrapped in try blocks that log failures.
 */
package com.selnotix.kmss.sys.profile.behavior.actions;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.profile.behavior.service.IAnalysisOnlineReportService;
import com.selnotix.kmss.sys.profile.behavior.util.BehaviorUtil;
import com.selnotix.kmss.sys.profile.behavior.util.OnlineReportUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * Handler methods share one signature (mapping, form, request, response) and are chosen by the
 * request's method name, as the generated "behaviorSetting.do?method=db" links show.
 */
public class BehaviorSettingAction extends ExtendAction {
	private Log logger = LogFactory.getLog(getClass());
	/**
	 * Cached service reference, filled on first use by getAnalysisOnlineReportService; handlers
	 * reach it only through that getter.
	 */
	private IAnalysisOnlineReportService analysisOnlineReportService;

	/**
	 * Returns null because this action does no generic CRUD; all service work goes through the
	 * analysis-service getter.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	public IAnalysisOnlineReportService getAnalysisOnlineReportService() {
		// Lazy lookup by bean name: the first call fetches "analysisOnlineReportService" from the
		// container and later calls reuse the stored reference.
		if (analysisOnlineReportService == null) {
			analysisOnlineReportService = (IAnalysisOnlineReportService) getBean("analysisOnlineReportService");
		}
		return analysisOnlineReportService;
	}

	/**
	 * 查看箐枫服务器连接情况
	 */
	public void connectBehaviorServer(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// State is true only when the check URL returns non-empty text that parses to JSON with
		// ssocheck set to true. An empty answer or a false flag gives the key-invalidation
		// message. Any exception, including a reply that is not JSON, gives the connection-failed
		// message.
		JSONObject json = new JSONObject();
		try {
			String url = "admin/ssocheck.do";
			String result = BehaviorUtil.getResult(url);
			if (StringUtil.isNotNull(result)) {
				JSONObject parsed = JSONObject.parseObject(result);
				// The containsKey test runs first, so a reply without the ssocheck flag goes to
				// the invalid branch.
				if (parsed.containsKey("ssocheck")
						&& parsed.getBoolean("ssocheck")) {
					json.put("state", true);
					json.put("msg",
							ResourceUtil
									.getString(
											"sys-profile-behavior:sys.profile.behavior.connection.success"));
				} else {
					json.put("state", false);
					json.put("msg",
							ResourceUtil
									.getString(
											"sys-profile-behavior:sys.profile.behavior.key.invalidation"));
				}
			} else {
				json.put("state", false);
				json.put("msg",
						ResourceUtil
								.getString(
										"sys-profile-behavior:sys.profile.behavior.key.invalidation"));
			}
		} catch (Exception e) {
			logger.error(e);
			json.put("state", false);
			json.put("msg",
					ResourceUtil.getString(
							"sys-profile-behavior:sys.profile.behavior.connection.failed"));
		}
		printJson(response, json);
	}

	/**
	 * 在线人数统计图表
	 */
	public void onlineReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Start and end timing marks bracket the handler. The catch below absorbs service errors,
		// so the end mark is still logged after a failure.
		TimeCounter.logCurrentTime("Action-onlineReport", true, getClass());
		JSONObject allDatas = new JSONObject();
		try {
			// sDate stays null when the parameter is absent, and the null is passed on to
			// getOnlineReport unchanged.
			String _sDate = request.getParameter("sDate");
			Date sDate = null;
			if (StringUtil.isNotNull(_sDate)) {
				sDate = DateUtil.convertStringToDate(_sDate, ResourceUtil
						.getString("date.format.date"));
			}

			// saveOnlineReport runs before the query, so whatever it stores is already visible to
			// getOnlineReport in this same request.
			this.getAnalysisOnlineReportService().saveOnlineReport();
			List<Integer> counts = this.getAnalysisOnlineReportService()
					.getOnlineReport(sDate);
			// The y-axis ceiling has a floor of 4, and above that it is the peak plus one. A peak
			// of 2 gives 4 and a peak of 10 gives 11. An empty counts list makes Collections.max
			// throw, which the catch turns into state false.
			Integer yAxisMax = Collections.max(counts);
			if (yAxisMax < 4) {
				yAxisMax = 4;
			} else {
				yAxisMax = yAxisMax + 1;
			}

			List<String> times = OnlineReportUtil.getTimes();
			// The chart's zoom window is placed around the current time slot in the day's time
			// list. Index 72 of 144 slots gives 50, so end is 60 and start is 20. If the current
			// time is not in the list, index is -1, the cast gives 0, and the window becomes 0 to
			// 10.
			int index = times.indexOf(OnlineReportUtil.getTimeByDate(null));
			int dataZoomEnd = (int) ((float) index / times.size() * 100);
			// The end is pushed 10 points past the current slot and capped at 100. The start
			// trails it by 40 and is floored at 0.
			dataZoomEnd = dataZoomEnd + 10 > 100 ? 100 : dataZoomEnd + 10;
			int dataZoomStart = dataZoomEnd - 40 > 0 ? dataZoomEnd - 40 : 0;

			allDatas.put("dataZoomStart", dataZoomStart);
			allDatas.put("dataZoomEnd", dataZoomEnd);
			allDatas.put("yAxisMax", yAxisMax);
			allDatas.put("xAxis", OnlineReportUtil.getTimes());
			allDatas.put("datas", counts);
			allDatas.put("state", true);
		} catch (Exception e) {
			logger.error(e);
			allDatas.put("state", false);
			// On failure the client gets state false with the exception message, and no chart
			// fields.
			allDatas.put("errorMsg", e.getMessage());
		}
		printJson(response, allDatas);
		TimeCounter.logCurrentTime("Action-onlineReport", false, getClass());
	}

	/**
	 * 客户端类型
	 */
	public void clientAnalysis(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-clientAnalysis", true, getClass());
		try {
			// The analysis handlers here and below share one pattern: buildParam turns the request
			// into a map, the service returns ready-made JSON text, and printJson writes it. On an
			// exception the error is only logged and the response body is left empty.
			String result = this.getAnalysisOnlineReportService()
					.getClientAnalysis(buildParam(request));
			printJson(response, result);
		} catch (Exception e) {
			logger.error(e);
		}
		TimeCounter.logCurrentTime("Action-clientAnalysis", false, getClass());
	}

	/**
	 * 区域分布
	 */
	public void regionDistribution(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-regionDistribution1", true,
				getClass());
		try {
			// The result here is a JSONObject rather than a String, and printJson writes it
			// through its string form.
			JSONObject result = this.getAnalysisOnlineReportService()
					.getRegionDistribution(buildParam(request));
			printJson(response, result);
		} catch (Exception e) {
			logger.error(e);
		}
		TimeCounter
				.logCurrentTime("Action-regionDistribution1", false, getClass());
	}

	/**
	 * 门户集成
	 */
	public void portalAnalysis(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-portalAnalysis", true, getClass());
		try {
			String result = this.getAnalysisOnlineReportService()
					.getPortalAnalysis(buildParam(request));
			printJson(response, result);
		} catch (Exception e) {
			logger.error(e);
		}
		TimeCounter.logCurrentTime("Action-portalAnalysis", false, getClass());
	}

	/**
	 * 搜索引擎
	 */
	public void searchAnalysis(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-searchAnalysis", true, getClass());
		try {
			String result = this.getAnalysisOnlineReportService()
					.getSearchAnalysis(buildParam(request));
			printJson(response, result);
		} catch (Exception e) {
			logger.error(e);
		}
		TimeCounter.logCurrentTime("Action-searchAnalysis", false, getClass());
	}

	/**
	 * 模块访问量统计
	 */
	public void moduleAnalysis(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-moduleAnalysis", true, getClass());
		try {
			String result = this.getAnalysisOnlineReportService()
					.getModuleAnalysis(buildParam(request));
			printJson(response, result);
		} catch (Exception e) {
			logger.error(e);
		}
		TimeCounter.logCurrentTime("Action-moduleAnalysis", false, getClass());
	}

	/**
	 * 系统负载分析
	 */
	public void systemLoadAnalysis(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-systemLoadAnalysis", true,
				getClass());
		try {
			String result = this.getAnalysisOnlineReportService()
					.getSystemLoadAnalysis(buildParam(request));
			printJson(response, result);
		} catch (Exception e) {
			logger.error(e);
		}
		TimeCounter.logCurrentTime("Action-systemLoadAnalysis", false,
				getClass());
	}

	/**
	 * 页面耗时详情
	 */
	public void timeCostAnalysis(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter
				.logCurrentTime("Action-timeCostAnalysis", true, getClass());
		try {
			String result = this.getAnalysisOnlineReportService()
					.getTimeCostAnalysis(buildParam(request));
			printJson(response, result);
		} catch (Exception e) {
			logger.error(e);
		}
		TimeCounter.logCurrentTime("Action-timeCostAnalysis", false, getClass());
	}

	/**
	 * 页面访问次数详情
	 */
	public void pathAnalysis(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// This handler and logAnalysis log their timing under the "Action-timeCostAnalysis" label,
		// so their marks mix with those of timeCostAnalysis.
		TimeCounter
				.logCurrentTime("Action-timeCostAnalysis", true, getClass());
		try {
			String result = this.getAnalysisOnlineReportService()
					.getPathCostAnalysis(buildParam(request));
			printJson(response, result);
		} catch (Exception e) {
			logger.error(e);
		}
		TimeCounter.logCurrentTime("Action-timeCostAnalysis", false, getClass());
	}

	/**
	 * 操作次数统计
	 */
	public void logAnalysis(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter
				.logCurrentTime("Action-timeCostAnalysis", true, getClass());
		try {
			String result = this.getAnalysisOnlineReportService()
					.getLogCostAnalysis(buildParam(request));
			printJson(response, result);
		} catch (Exception e) {
			logger.error(e);
		}
		TimeCounter.logCurrentTime("Action-timeCostAnalysis", false, getClass());
	}

	/**
	 * Builds the shared query map for the analysis handlers. month always defaults to the current
	 * month and pageNo always defaults to "1". The other five keys are added only when non-empty,
	 * so the service can tell an absent filter from an empty one.
	 */
	private Map<String, String> buildParam(HttpServletRequest request) {
		String month = request.getParameter("month");
		String pageNo = request.getParameter("pageNo");
		String path = request.getParameter("path");
		String time = request.getParameter("time");
		String orderBy = request.getParameter("orderBy");
		String desc = request.getParameter("desc");
		String module = request.getParameter("module");
		if (StringUtil.isNull(month)) {
			// OnlineReportUtil.getMonth(new Date()) decides the month format, and callers must
			// send "month" in that same format.
			month = OnlineReportUtil.getMonth(new Date());
		}
		if (StringUtil.isNull(pageNo)) {
			pageNo = "1";
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("month", month);
		params.put("pageNo", pageNo);
		if (StringUtil.isNotNull(path)) {
			params.put("path", path);
		}
		if (StringUtil.isNotNull(time)) {
			params.put("time", time);
		}
		if (StringUtil.isNotNull(orderBy)) {
			params.put("orderBy", orderBy);
		}
		if (StringUtil.isNotNull(desc)) {
			params.put("desc", desc);
		}
		if (StringUtil.isNotNull(module)) {
			params.put("module", module);
		}
		return params;
	}

	/**
	 * 默认服务器信息
	 */
	public void defaultServer(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-defaultServer", true, getClass());
		try {
			String result = this.getAnalysisOnlineReportService()
					.getDefaultServer();
			printJson(response, result);
		} catch (Exception e) {
			logger.error(e);
		}
		TimeCounter.logCurrentTime("Action-defaultServer", false, getClass());
	}

	/**
	 * Sets UTF-8, prints the object's string form, then flushes and closes the writer. After this
	 * nothing more can be written, so each handler calls it at most once.
	 */
	private void printJson(HttpServletResponse response, Object obj)
			throws Exception {
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(obj);
		response.getWriter().flush();
		response.getWriter().close();
	}

	/**
	 * 数据库列表
	 */
	public ActionForward db(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Builds a map from the four optional maintenance parameters, keeping only the non-empty
		// ones, and asks the service for the database listing. Every key of the reply becomes a
		// request attribute for the "db" view.
		try {
			String db = request.getParameter("db");
			String delete = request.getParameter("delete");
			String coll = request.getParameter("coll");
			String option = request.getParameter("option");

			Map<String, String> params = new HashMap<String, String>();
			if (StringUtil.isNotNull(db)) {
				params.put("db", db);
			}
			if (StringUtil.isNotNull(delete)) {
				params.put("delete", delete);
			}
			if (StringUtil.isNotNull(coll)) {
				params.put("coll", coll);
			}
			if (StringUtil.isNotNull(option)) {
				params.put("option", option);
			}

			JSONObject json = this.getAnalysisOnlineReportService().getDb(
					params);
			if (json != null) {
				for (Object key : json.keySet()) {
					Object val = json.get(key);
					// The service returns only the query suffix for paging links, and the context
					// path and action URL are prepended here. For example, "&db=x" becomes
					// "<context>/sys/profile/maintenance/behavior/behaviorSetting.do?method=db&db=x".
					if ("href".equals(key) || "preHref".equals(key)) {
						val = request.getContextPath()
								+ "/sys/profile/maintenance/behavior/behaviorSetting.do?method=db"
								+ val;
					}
					// A message comes back as "code:argument". The code selects the key
					// "sys.profile.behavior.database.<code>" in the sys-profile-behavior bundle,
					// and the argument is passed as the last parameter. Text without a colon makes
					// values[1] throw, and the outer catch absorbs that.
					if ("message".equals(key)) {
						String[] values = val.toString().split(":");
						val = ResourceUtil.getString(
								"sys.profile.behavior.database."
										+ values[0],
								"sys-profile-behavior", null, values[1]);
					}
					request.setAttribute(key.toString(), val);
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return getActionForward("db", mapping, form, request, response);
	}

	/**
	 * 获取名字
	 */
	public void name(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			// The request's "_method" parameter is forwarded under the key "method", while the key
			// "_method" is reserved for the "post" marker added below.
			String name = request.getParameter("name");
			String type = request.getParameter("type");
			String module = request.getParameter("module");
			String model = request.getParameter("model");
			String path = request.getParameter("path");
			String method = request.getParameter("_method");
			Map<String, String> params = new HashMap<String, String>();
			if (StringUtil.isNotNull(name)) {
				params.put("name", name);
			}
			if (StringUtil.isNotNull(type)) {
				// One leading underscore is stripped from type, so "_x" and "x" reach the service
				// as the same value.
				if (type.startsWith("_")) {
					type = type.substring(1);
				}
				params.put("type", type);
			}
			if (StringUtil.isNotNull(module)) {
				params.put("module", module);
			}
			if (StringUtil.isNotNull(model)) {
				params.put("model", model);
			}
			if (StringUtil.isNotNull(path)) {
				params.put("path", path);
			}
			if (StringUtil.isNotNull(method)) {
				params.put("method", method);
			}
			// The post marker is added only when at least one parameter was supplied. A bare
			// request therefore reaches the service as a plain read.
			if (params.size() > 0) {
				params.put("_method", "post");
			}

			JSONObject json = this.getAnalysisOnlineReportService().getName(
					params);
			if (json != null) {
				for (Object key : json.keySet()) {
					request.setAttribute(key.toString(), json.get(key));
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		// Ends with a redirect to name.jsp rather than a forward, and the redirect happens whether
		// or not the service call succeeded.
		String url = request.getContextPath()
				+ "/sys/profile/maintenance/behavior/name.jsp";
		response.sendRedirect(url);
	}

	/**
	 * 定时任务信息
	 */
	public ActionForward job(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			String action = request.getParameter("action");
			String jobs = request.getParameter("jobs");
			Map<String, String> params = new HashMap<String, String>();
			if (StringUtil.isNotNull(action)) {
				params.put("action", action);
			}
			if (StringUtil.isNotNull(jobs)) {
				params.put("jobs", jobs);
			}
			// As in name and server, "method"="post" is added only when some parameter is present,
			// so a request with no parameters stays a read.
			if (params.size() > 0) {
				params.put("method", "post");
			}
			JSONObject json = this.getAnalysisOnlineReportService().getJob(
					params);
			if (json != null) {
				for (Object key : json.keySet()) {
					request.setAttribute(key.toString(), json.get(key));
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return getActionForward("job", mapping, form, request, response);
	}

	/**
	 * 服务器信息
	 */
	public ActionForward server(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			// These three fields may repeat in the form, and their values are joined with commas.
			// For example, type=a&type=b reaches the service as "a,b".
			String[] type = request.getParameterValues("type");
			String[] name = request.getParameterValues("name");
			String[] key = request.getParameterValues("key");
			String defaultServer = request.getParameter("defaultServer");
			Map<String, String> params = new HashMap<String, String>();
			if (type != null) {
				params.put("type", StringUtil.join(type, ","));
			}
			if (name != null) {
				params.put("name", StringUtil.join(name, ","));
			}
			if (key != null) {
				params.put("key", StringUtil.join(key, ","));
			}
			if (StringUtil.isNotNull(defaultServer)) {
				params.put("defaultServer", defaultServer);
			}
			if (params.size() > 0) {
				params.put("method", "post");
			}
			JSONObject json = this.getAnalysisOnlineReportService().getServer(
					params);
			if (json != null) {
				for (Object jsonKey : json.keySet()) {
					request.setAttribute(jsonKey.toString(), json.get(jsonKey));
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return getActionForward("server", mapping, form, request, response);
	}

	/**
	 * 上传分析模块设置文件
	 */
	public void uploadDesign(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = null;
		try {
			// The cast requires a multipart request. A non-multipart request, or a missing "file"
			// part, throws here, and the catch turns that into state false with the exception
			// message.
			MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
			MultipartFile file = multiRequest.getFile("file");
			json = this.getAnalysisOnlineReportService().uploadDesign(
					file.getInputStream());
		} catch (Exception e) {
			logger.error(e);
			// json is still null at this point unless the service returned before the failure. The
			// check keeps any reply the service already produced and only adds the failure fields.
			if (json == null) {
				json = new JSONObject();
			}
			json.put("state", false);
			json.put("errorMsg", e.getMessage());
		}
		String url = request.getContextPath()
				+ "/sys/profile/maintenance/behavior/design.jsp";
		if (json != null) {
			url += "?state=" + json.getBoolean("state");
			if (!json.getBoolean("state")) {
				String errorMsg = json.getString("errorMsg");
				// Errors mentioning JSONException, meaning the uploaded design file could not be
				// parsed, are replaced by the localized design-error message. Other messages pass
				// through as they are.
				if (StringUtil.isNotNull(errorMsg)
						&& errorMsg.contains("JSONException")) {
					errorMsg = ResourceUtil.getString(
							"sys-profile-behavior:sys.profile.behavior.design.error");
				}
				if (errorMsg != null) {
					// The message is URL-encoded as UTF-8 so that spaces, colons and non-ASCII
					// text survive in the redirect query string.
					url += "&errorMsg=" + URLEncoder.encode(errorMsg, "UTF-8");
				}
			}
		}
		response.sendRedirect(url);
	}

	/***
	 * 上传前端日志文件
	 */
	public void uploadLogfile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Same flow as uploadDesign, but it targets logfile.jsp and passes error text through
		// without translating it.
		JSONObject json = null;
		try {
			MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
			MultipartFile file = multiRequest.getFile("file");
			json = this.getAnalysisOnlineReportService().uploadLogfile(
					file.getInputStream());
		} catch (Exception e) {
			logger.error(e);
			if (json == null) {
				json = new JSONObject();
			}
			json.put("state", false);
			json.put("errorMsg", e.getMessage());
		}
		String url = request.getContextPath()
				+ "/sys/profile/maintenance/behavior/logfile.jsp";
		if (json != null) {
			url += "?state=" + json.getBoolean("state");
			if (!json.getBoolean("state")) {
				String errorMsg = json.getString("errorMsg");
				if (errorMsg != null) {
					url += "&errorMsg=" + URLEncoder.encode(errorMsg, "UTF-8");
				}
			}
		}
		response.sendRedirect(url);
	}

	/**
	 * 查看日志文件
	 */
	public void listLogFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-listLogFile", true, getClass());
		try {
			// pageNo is passed on as is and may be null, because this handler does not apply
			// buildParam's default of "1".
			String pageNo = request.getParameter("pageNo");
			String result = this.getAnalysisOnlineReportService()
					.getListLogFile(pageNo);
			printJson(response, result);
		} catch (Exception e) {
			logger.error(e);
		}
		TimeCounter.logCurrentTime("Action-listLogFile", false, getClass());
	}

	/**
	 * 修改箐枫密码
	 */
	public void changePassword(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-changePassword", true, getClass());
		try {
			String oldPwd = request.getParameter("oldPwd");
			String newPwd = request.getParameter("newPwd");
			// When either password is missing, no service call is made and nothing is written, so
			// the client gets an empty body.
			if (StringUtil.isNotNull(oldPwd) && StringUtil.isNotNull(newPwd)) {
				JSONObject result = this.getAnalysisOnlineReportService()
						.changePassword(oldPwd, newPwd);
				// The service's two known error codes are swapped for localized text. Any other
				// errorMsg goes back to the client unchanged.
				if (!result.getBoolean("state")) {
					if ("old.password.error".equals(result
							.getString("errorMsg"))) {
						result.put("errorMsg", ResourceUtil.getString(
								"sys-profile-behavior:sys.profile.behavior.password.oldPwd.err"));
					} else if ("update.password.error".equals(result
							.getString("errorMsg"))) {
						result.put("errorMsg", ResourceUtil.getString(
								"sys-profile-behavior:sys.profile.behavior.password.error"));
					}
				}
				printJson(response, result);
			}
		} catch (Exception e) {
			logger.error(e);
		}
		TimeCounter.logCurrentTime("Action-changePassword", false, getClass());
	}
}
