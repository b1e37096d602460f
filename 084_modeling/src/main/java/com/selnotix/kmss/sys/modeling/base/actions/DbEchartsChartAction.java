/*
 * Front action for statistical charts in business modeling. It records operation logs, then
 * forwards to the matching dbcenter chart action, which performs the actual save, update or
 * delete. Saves and updates log from the submitted form through log4Form. Deletes log each id
 * through the inherited log4Id and findFdIdAndLog, then run checkDelete and stop with a JSON
 * refusal when related data exists. Two read-only endpoints return JSON through the lui-source
 * forward: a chart's theme and map-script settings, and whether the current user may view a chart.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.module.util.ModuleCenter;
import com.selnotix.kmss.dbcenter.echarts.forms.DbEchartsChartInfo;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsChart;
import com.selnotix.kmss.dbcenter.echarts.util.ChartUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.modeling.base.depend.IDbEchartsChartServiceApi;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbEchartsChartAction extends DbEchartsBaseAction {

	private final Logger logger = LoggerFactory.getLogger(DbEchartsChartAction.class);

	/**
	 * Module name written into every operation-log entry made by this class.
	 */
	private final String module = "dbEchartsChart";

	private IDbEchartsChartServiceApi dbEchartsChartService;

	public IDbEchartsChartServiceApi getDbEchartsChartService() {
		// Resolved through ModuleCenter's API proxy on first use and cached in the field.
		if (dbEchartsChartService == null) {
			dbEchartsChartService = (IDbEchartsChartServiceApi) ModuleCenter
					.getApiProxy(IDbEchartsChartServiceApi.class);
		}
		return dbEchartsChartService;
	}

	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Logs from the submitted form before forwarding; a logging failure is caught inside
		// log4Form and does not block the save.
		log4Form(form, "add");
		return new ActionForward(
				"/dbcenter/echarts/db_echarts_chart/dbEchartsChart.do?method=save");
	}

	public ActionForward saveadd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		log4Form(form, "add");
		return new ActionForward(
				"/dbcenter/echarts/db_echarts_chart/dbEchartsChart.do?method=saveadd");
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		log4Form(form, "update");
		return new ActionForward(
				"/dbcenter/echarts/db_echarts_chart/dbEchartsChart.do?method=update");
	}

	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		log4Id(request, "delete");

		// False means checkDelete has already written the refusal JSON, so a null forward is
		// returned and nothing further is rendered.
		if (!checkDelete(request, response)) {
			return null;
		}


		return new ActionForward(
				"/dbcenter/echarts/db_echarts_chart/dbEchartsChart.do?method=delete");
	}

	public ActionForward deleteall(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		log4Id(request, "delete");
		
		if (!checkDelete(request, response)) {
			return null;
		}


		return new ActionForward(
				"/dbcenter/echarts/db_echarts_chart/dbEchartsChart.do?method=deleteall");
	}

	private void log4Form(ActionForm form, String method) {
		try {
			// The form is logged only when its class is the chart form class looked up by name, or
			// a subclass of it. Other forms, or a null lookup result, skip logging.
			IBeanEnhance<ActionForm> chartForm = ModuleCenter.enhanceBean(form);
			
			IBeanEnhance<?> beanEnhance = ModuleCenter
					.createEnhanceBean("com.selnotix.kmss.dbcenter.echarts.forms.DbEchartsChartForm");
			
			if (beanEnhance != null && beanEnhance.getBeanClass()
					.isAssignableFrom(chartForm.getBeanClass())) {
				String fdId = (String) chartForm.getProperty("fdId",
						String.class);
				String docSubject = (String) chartForm
						.getProperty("docSubject", String.class);
				// fdKey holds the application id, which getAppName turns into the app name for the
				// entry.
				String fdAppId = (String) chartForm.getProperty("fdKey",
						String.class);
				// The same fdId and docSubject pair fills two argument positions, exactly as in
				// findFdIdAndLog.
				OperLogUtil.log(fdId, docSubject, method, module,
						fdAppId, getAppName(fdAppId), fdId, docSubject);
			}

		} catch (Exception e) {
			logger.error("[业务建模]记录统计图表日志时发生异常 method=" + method, e);
		}
	}

	@Override
	protected void findFdIdAndLog(String method, String fdId) throws Exception {
		// Loads the stored chart by id and reads docSubject and fdKey through the bean enhancer,
		// the same properties log4Form reads from the form.
		IBeanEnhance<?> dbEchartsChart = ModuleCenter
				.enhanceBean(getDbEchartsChartService().findByPrimaryKey(fdId));
		String docSubject = (String) dbEchartsChart.getProperty("docSubject", String.class);
		String fdAppId = (String) dbEchartsChart.getProperty("fdKey",
				String.class);
		OperLogUtil.log(fdId, docSubject, method, module, fdAppId,
				getAppName(fdAppId), fdId, docSubject);
	}

	/**
	 * 根据图表id获取主题及地图对象
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward findChartThemes(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String fdId = request.getParameter("fdId");
		JSONObject rtn = new JSONObject();
		if (StringUtil.isNotNull(fdId)) {
			DbEchartsChart dbEchartsChart = (DbEchartsChart) getDbEchartsChartService()
					.findByPrimaryKey(fdId);
			// 处理主题数据
			rtn.put("theme", ChartUtil.getChartSettingTheme(dbEchartsChart));
			// The wrapper exposes the chart config. loadMapJs is copied out only when a config
			// exists, so a chart without one returns just the theme.
			DbEchartsChartInfo dbEchartsChartInfo = new DbEchartsChartInfo(
					dbEchartsChart);
			if (dbEchartsChartInfo != null) {
				JSONObject config = dbEchartsChartInfo.getConfig();
				if (config != null) {
					Object loadMapJs = config.get("loadMapJs");
					rtn.put("loadMapJs", loadMapJs);
				}
			}

		}

		// Without fdId the JSON stays empty. In every case it is handed to the lui-source view as
		// a request attribute.
		request.setAttribute("lui-source", rtn);

		return getActionForward("lui-source", mapping, form, request, response);
	}

	/**
	 * 根据图表id进行当前用户的查看权限判断
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward checkChartAuth(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String fdId = request.getParameter("fdId");
		JSONObject rtn = new JSONObject();
		if (StringUtil.isNotNull(fdId)) {
			StringBuffer sb = new StringBuffer();
			sb.append(
					"/dbcenter/echarts/db_echarts_chart/dbEchartsChart.do?method=view");
			sb.append("&fdId=" + fdId);
			// Permission is tested by asking whether the current user may GET the chart's view
			// URL. For example, fdId=x checks
			// /dbcenter/echarts/db_echarts_chart/dbEchartsChart.do?method=view&fdId=x.
			boolean auth = UserUtil.checkAuthentication(sb.toString(), "GET");
			// Only a denial is recorded, as auth:false; an allowed user or a missing fdId yields
			// an empty object.
			if (!auth) {
				rtn.put("auth", auth);
			}
		}

		request.setAttribute("lui-source", rtn);

		return getActionForward("lui-source", mapping, form, request, response);
	}

}
