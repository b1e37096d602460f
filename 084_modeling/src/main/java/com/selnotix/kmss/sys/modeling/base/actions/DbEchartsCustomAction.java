/*
 * Front action for custom-data charts in business modeling: it logs operations and checks for
 * related data before a delete. Saves and updates log from the submitted form via log4Form and
 * then forward to the dbcenter custom URL. Deletes log each fdId and List_Selected entry through
 * the inherited log4Id, which calls findFdIdAndLog here. They stop with the JSON refusal from
 * checkDelete when related data exists. The custom service proxy is fetched lazily the first time
 * a record is looked up.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.module.util.ModuleCenter;
import com.selnotix.kmss.sys.modeling.base.depend.IDbEchartsCustomServiceApi;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class DbEchartsCustomAction extends DbEchartsBaseAction {

	private final Logger logger = LoggerFactory.getLogger(DbEchartsCustomAction.class);
	
	/**
	 * Module name written into each operation-log entry made here.
	 */
	private final String module = "dbEchartsCustom";
	
	private IDbEchartsCustomServiceApi dbEchartsCustomService;
	
	public IDbEchartsCustomServiceApi getDbEchartsCustomService() {
		if (dbEchartsCustomService == null) {
			// Obtained from ModuleCenter's API proxy on first use and cached.
			dbEchartsCustomService = (IDbEchartsCustomServiceApi) ModuleCenter.getApiProxy(IDbEchartsCustomServiceApi.class);
		}
		return dbEchartsCustomService;
	}
	
	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Logging runs before the forward, and its failures are caught in log4Form, so the save
		// still proceeds.
		log4Form(form, "add");
		return new ActionForward(
				"/dbcenter/echarts/db_echarts_custom/dbEchartsCustom.do?method=save");
	}

	public ActionForward saveadd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		log4Form(form, "add");
		return new ActionForward(
				"/dbcenter/echarts/db_echarts_custom/dbEchartsCustom.do?method=saveadd");
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		log4Form(form, "update");
		return new ActionForward(
				"/dbcenter/echarts/db_echarts_custom/dbEchartsCustom.do?method=update");
	}

	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		log4Id(request, "delete");

		// When checkDelete returns false it has already written the refusal JSON, so no forward is
		// returned.
		if (!checkDelete(request, response)) {
			return null;
		}

		return new ActionForward(
				"/dbcenter/echarts/db_echarts_custom/dbEchartsCustom.do?method=delete");
	}

	public ActionForward deleteall(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		log4Id(request, "delete");

		if (!checkDelete(request, response)) {
			return null;
		}

		return new ActionForward(
				"/dbcenter/echarts/db_echarts_custom/dbEchartsCustom.do?method=deleteall");
	}

	private void log4Form(ActionForm form, String method) {
		try {
			IBeanEnhance<ActionForm> chartForm = ModuleCenter.enhanceBean(form);
			
			IBeanEnhance<?> beanEnhance = ModuleCenter
					.createEnhanceBean("com.selnotix.kmss.dbcenter.echarts.forms.DbEchartsCustomForm");
			// Only forms whose class is the custom form class (found by name) or a subclass of it
			// are logged; a null lookup skips logging.
			if (beanEnhance != null && beanEnhance.getBeanClass()
					.isAssignableFrom(chartForm.getBeanClass())) {
				String fdId = (String) chartForm.getProperty("fdId",
						String.class);
				String docSubject = (String) chartForm
						.getProperty("docSubject", String.class);
				// fdKey holds the application id that getAppName resolves for the entry.
				String fdAppId = (String) chartForm.getProperty("fdKey",
						String.class);
				OperLogUtil.log(fdId, docSubject, method, module,
						fdAppId, getAppName(fdAppId), fdId, docSubject);
			}
		} catch (Exception e) {
			// Errors are logged and swallowed so the forward still happens.
			logger.error("[业务建模]记录自定义数据日志时发生异常 method=" + method, e);
		}
	}
	
	@Override
	protected void findFdIdAndLog(String method, String fdId) throws Exception {
		// Loads the stored custom record by id and reads docSubject and fdKey from it for the log
		// entry.
		IBeanEnhance<?> dbEchartsCustom = ModuleCenter.enhanceBean(getDbEchartsCustomService().findByPrimaryKey(fdId));
		String docSubject = (String)dbEchartsCustom.getProperty("docSubject", String.class);
		String fdAppId = (String)dbEchartsCustom.getProperty("fdKey", String.class);
			OperLogUtil.log(fdId, docSubject, method, module, fdAppId, getAppName(fdAppId), fdId, docSubject);
	}

}
