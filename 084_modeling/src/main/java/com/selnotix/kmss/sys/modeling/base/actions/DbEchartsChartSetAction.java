/*
 * Front action for chart sets in business modeling. save, saveadd and update log the submitted
 * form and forward to the dbcenter chart-set URL. delete and deleteall log every targeted id, run
 * the inherited related-data check, and forward only when it passes. getChartsListById lists the
 * charts in a set, each with a view-permission flag, and findChartThemes returns the set's theme;
 * both return JSON through the lui-source forward. The lazily obtained chart-set service proxy
 * serves these readers and findFdIdAndLog.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.module.util.ModuleCenter;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsChart;
import com.selnotix.kmss.dbcenter.echarts.model.DbEchartsChartSet;
import com.selnotix.kmss.dbcenter.echarts.util.ChartUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.modeling.base.depend.IDbEchartsChartSetServiceApi;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class DbEchartsChartSetAction extends DbEchartsBaseAction {

	private final Logger logger = LoggerFactory.getLogger(DbEchartsChartSetAction.class);
	
	/**
	 * Module name written into each operation-log entry from this class.
	 */
	private final String module = "dbEchartsChartSet";
	
	private IDbEchartsChartSetServiceApi dbEchartsChartSetService;
	
	public IDbEchartsChartSetServiceApi getDbEchartsChartSetService() {
		// Fetched from ModuleCenter's API proxy on first call and kept for reuse.
		if (dbEchartsChartSetService == null) {
			dbEchartsChartSetService = (IDbEchartsChartSetServiceApi) ModuleCenter.getApiProxy(IDbEchartsChartSetServiceApi.class);
		}
		return dbEchartsChartSetService;
	}
	
	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The form is logged before the forward; logging errors are caught in log4Form, so the
		// save still proceeds.
		log4Form(form, "add");
		return new ActionForward(
				"/dbcenter/echarts/db_echarts_chart_set/dbEchartsChartSet.do?method=save");
	}

	public ActionForward saveadd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		log4Form(form, "add");
		return new ActionForward(
				"/dbcenter/echarts/db_echarts_chart_set/dbEchartsChartSet.do?method=saveadd");
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		log4Form(form, "update");
		return new ActionForward(
				"/dbcenter/echarts/db_echarts_chart_set/dbEchartsChartSet.do?method=update");
	}

	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		log4Id(request, "delete");
		
		// A false result means the refusal JSON is already in the response, so no forward is
		// returned.
		if (!checkDelete(request, response)) {
			return null;
		}

		
		return new ActionForward(
				"/dbcenter/echarts/db_echarts_chart_set/dbEchartsChartSet.do?method=delete");
	}

	public ActionForward deleteall(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		log4Id(request, "delete");
		
		if (!checkDelete(request, response)) {
			return null;
		}
		
		
		return new ActionForward(
				"/dbcenter/echarts/db_echarts_chart_set/dbEchartsChartSet.do?method=deleteall");
	}

	private void log4Form(ActionForm form, String method) {
		try {
			IBeanEnhance<ActionForm> chartForm = ModuleCenter.enhanceBean(form);
			// Logging applies only when the submitted form is the chart-set form class (found by
			// name) or a subclass of it; otherwise, or when the lookup returns null, nothing is
			// logged.
			IBeanEnhance<?> beanEnhance = ModuleCenter
					.createEnhanceBean("com.selnotix.kmss.dbcenter.echarts.forms.DbEchartsChartSetForm");
			if (beanEnhance != null
					&& beanEnhance.getBeanClass().isAssignableFrom(chartForm.getBeanClass())) {
				String fdId = (String) chartForm.getProperty("fdId",
						String.class);
				String docSubject = (String) chartForm
						.getProperty("docSubject", String.class);
				// fdKey carries the application id that getAppName resolves to a display name.
				String fdAppId = (String) chartForm
						.getProperty("fdKey",
								String.class);
				OperLogUtil.log(fdId, docSubject, method, module,
						fdAppId, getAppName(fdAppId), fdId, docSubject);
			}
			
		} catch (Exception e) {
			// Failures are only logged here, so the caller's forward is never blocked by logging.
			logger.error("[业务建模]记录统计图表集日志时发生异常 method=" + method, e);
		}
	}
	
	@Override
	protected void findFdIdAndLog(String method, String fdId) throws Exception {
		// Reads subject and app id from the stored chart set found by this id, using the same
		// property names as the form path.
		IBeanEnhance<?> dbEchartsChartSet = ModuleCenter.enhanceBean(getDbEchartsChartSetService().findByPrimaryKey(fdId));
		String docSubject = (String)dbEchartsChartSet.getProperty("docSubject", String.class);
		String fdAppId = (String)dbEchartsChartSet.getProperty("fdKey", String.class);
		OperLogUtil.log(fdId, docSubject, method, module, fdAppId, getAppName(fdAppId), fdId, docSubject);
	}

	/**
	 * 获取图表集下的图表id及当前用户的查看权限
	 */
	public ActionForward getChartsListById(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		String fdId = request.getParameter("fdId");
		JSONArray rtn = new JSONArray();
		// Without fdId, or when no set matches the id, the response is an empty JSON array.
		if (StringUtil.isNotNull(fdId)) {
			DbEchartsChartSet dbEchartsChartSet = (DbEchartsChartSet) getDbEchartsChartSetService()
					.findByPrimaryKey(fdId);
			if (dbEchartsChartSet != null) {
				// One JSON object is added per chart, in the order the set's list returns them; a
				// null list also gives an empty array.
				List<DbEchartsChart> chartsList = dbEchartsChartSet.getFdChartList();
				if (chartsList != null) {
					for (DbEchartsChart chart : chartsList) {
						JSONObject rtnObj = new JSONObject();
						StringBuffer sb = new StringBuffer();
			            sb.append("/dbcenter/echarts/db_echarts_chart/dbEchartsChart.do?method=view");
			            sb.append("&fdId=" + chart.getFdId());
			            // Each chart's own view URL is checked for GET access by the current user.
			            // A set with c1 allowed and c2 denied yields
			            // [{fdId:c1},{auth:false,fdId:c2}].
			            boolean auth = UserUtil.checkAuthentication(sb.toString(), "GET");
			            if(!auth){
			            	rtnObj.put("auth", auth);
			            }
						rtnObj.put("fdId", chart.getFdId());
						rtn.add(rtnObj);
					}
				}
			}
		}
		
		request.setAttribute("lui-source", rtn);
		
		return getActionForward("lui-source", mapping, form, request, response);
	}
	
	/**
	 * 根据图表集id获取主题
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
			DbEchartsChartSet dbEchartsChartSet = (DbEchartsChartSet) getDbEchartsChartSetService()
					.findByPrimaryKey(fdId);
			//处理主题数据
			rtn.put("theme", ChartUtil.getChartSettingTheme(dbEchartsChartSet));
		}

		// With no fdId, the object handed to the lui-source view stays empty.
		request.setAttribute("lui-source", rtn);

		return getActionForward("lui-source", mapping, form, request, response);
	}

}
