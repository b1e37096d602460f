/*
 * Handles the log-type configuration pages. Edit loads all generation rules sorted by class name,
 * fills their display fields, groups them by module and adds whether log init has run.
 * latestUpdate refreshes the rules and then re-renders edit, and update saves enabled types from a
 * semicolon-separated form field on POST only. The other requests run evaluation init, show the
 * admin-tool and month-data pages, and start worker threads that rebuild month-table records,
 * reporting to job logs. All services are fetched lazily by bean name and cached in fields.
 */
package com.selnotix.kmss.kms.log.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.log.forms.KmsLogConfigForm;
import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;
import com.selnotix.kmss.kms.log.service.IKmsLogAppConfigService;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.kms.log.service.IKmsLogGenerateRuleService;
import com.selnotix.kmss.kms.log.service.IKmsLogInitDataService;
import com.selnotix.kmss.kms.log.util.PluginUtil;
import com.selnotix.kmss.sys.appconfig.model.SysAppConfig;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.log.service.spring.KmssJobLogger;
import com.selnotix.kmss.sys.log.service.spring.KmssJobLoggerFactoryBean;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 日志库配置的action,主要对日志类型进行操作
 */
public class KmsLogConfigAction extends BaseAction {

	private static final Log logger = LogFactory.getLog(KmsLogConfigAction.class);

	IKmsLogGenerateRuleService kmsLogGenerateRuleService = null;

	public IKmsLogGenerateRuleService getKmsLogGenerateRuleService() {
		if (kmsLogGenerateRuleService == null) {
			kmsLogGenerateRuleService = (IKmsLogGenerateRuleService) getBean(
					"kmsLogGenerateRuleService");
		}
		return kmsLogGenerateRuleService;
	}

	protected IKmsLogAppService kmsLogAppService;

	protected IKmsLogAppService getLogAppService() {
		if (kmsLogAppService == null) {
			kmsLogAppService = (IKmsLogAppService) getBean(
					"kmsLogAppService");
		}
		return kmsLogAppService;
	}

	private ISysAppConfigService sysAppConfigService;
	private ISysAppConfigService getConfigService() {
		if (sysAppConfigService == null) {
			sysAppConfigService = (ISysAppConfigService) getBean("sysAppConfigService");
		}
		return sysAppConfigService;
	}

	private IKmsLogAppConfigService kmsLogAppConfigService;
	protected IKmsLogAppConfigService getKmsLogAppConfigService() {
		if (kmsLogAppConfigService == null) {
			kmsLogAppConfigService = (IKmsLogAppConfigService) getBean("kmsLogAppConfigService");
		}
		return kmsLogAppConfigService;
	}

	/**
	 * 编辑日志类型配置和评估设置
	 */
    public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			List<KmsLogGenerateRule> list = getKmsLogGenerateRuleService()
					.findList("", "kmsLogGenerateRule.fdClassName");
			// arrange returns a list of lists, one inner list per module group, and the view
			// receives that as "kmsLogTypes".
			request.setAttribute("kmsLogTypes", arrange(list));

			KmsLogConfigForm configForm = (KmsLogConfigForm) form;
			// The init flag is read through the app service's own config service, not through the
			// config-service field of this class.
			Boolean isInit = getLogAppService()
					.getKmsLogAppConfigService().isLogInit();
			request.setAttribute("isInit", isInit);
			configForm.setMethod("edit");
			configForm.setMethod_GET("edit");

		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
			.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("edit");
	}

	/**
	 * 对日志产生规则进行整理和组合，用于web页面显示
	 * 
	 * @param rules
	 * @return
	 */
	private List arrange(List<KmsLogGenerateRule> rules) {
		// Rules with no matching plugin config are collected here and removed after the loop.
		// Removing them during the for-each would throw ConcurrentModificationException.
		List removeList = new ArrayList();
		for (KmsLogGenerateRule rule : rules) {
			// When the data source is "0", the text and module name come from the rule's own
			// extend fields, and the class name serves as both module key and model name.
			if (StringUtil.isNotNull(rule.getFdDataSource())
					&& "0".equals(rule.getFdDataSource())) {
				rule.setText(rule.getFdExtendOperateName());
				rule.setFdModuleName(rule.getFdExtendModuleName());
				rule.setFdModuleKey(rule.getFdClassName());
				rule.setFdModelName(rule.getFdClassName());
			} else {
				// In every other case, the display fields come from the plugin rule matched by
				// class name and operate method, and the text and module name are resolved as
				// resource keys.
				KmsLogGenerateRule configRule = PluginUtil
						.getLogTypeRule(rule.getFdClassName(),
								rule.getFdOperateMethod());
				if (configRule == null) {
					removeList.add(rule);
					continue;
				}
				rule.setText(ResourceUtil.getString(configRule.getFdName()));
				rule.setFdModuleKey(configRule.getFdModuleKey());
				rule.setFdModuleName(ResourceUtil.getString(PluginUtil
						.getModuleName(configRule.getFdModuleKey())));
				rule.setFdModelName(configRule.getFdModelName());
			}
		}
		rules.removeAll(removeList);
		// LinkedHashMap keeps insertion order, so the common group comes first, followed by
		// modules in the order they first appear in the class-name-sorted rules.
		Map<String, List> keyMaps = new LinkedHashMap<String, List>();
		String commonModuleKey = ResourceUtil
				.getString("kms-log:kmsLogType.module.common");
		// The common group is created up front, so the result holds at least one list even when
		// there are no rules. That list may be empty.
		keyMaps.put(commonModuleKey, new ArrayList<KmsLogGenerateRule>());
		for (KmsLogGenerateRule rule : rules) {
			String key = rule.getFdModuleKey();
			// A rule with a null or empty module key joins the common group and takes the common
			// label as its module name.
			if (key == null || key.equals("")) {
				rule.setFdModuleName(commonModuleKey);
				keyMaps.get(commonModuleKey).add(rule);
			} else {
				List list = keyMaps.get(key);
				// This creates a module's list on first sight. For example, rules with keys A, B,
				// A produce the groups [common: none], [A: first and third], [B: second].
				if (keyMaps.get(key) == null) {
					list = new ArrayList<KmsLogGenerateRule>();
					keyMaps.put(key, list);
				}
				list.add(rule);
			}
		}
		return new ArrayList(keyMaps.values());
	}

	/**
	 * 初始化日志规则表，加入最新的数据
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward latestUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Rules are refreshed before edit runs so the page shows the new data. An exception from
		// updateRules is not caught here and propagates to the caller.
		getKmsLogGenerateRuleService().updateRules();
		return edit(mapping, form, request, response);
	}

	/**
	 * 保存日志类型的配置
	 */
    public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// A non-POST request throws, and the catch below routes it to the edit forward with
			// the error attached.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			/* ------------配置日志类型------------- */
			KmsLogConfigForm configForm = (KmsLogConfigForm) form;
			// A value such as "a;b;c" is split on ";" and the parts are passed to the service. A
			// null or empty value skips the call.
			String logTypes = configForm.getFdKmsLogTypes();
			if (logTypes != null && !logTypes.equals("")) {
				getKmsLogGenerateRuleService()
				.updateRulesStatus(logTypes.split(";"));
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			// On error no button is added, and the request goes back to the edit page instead of
			// "failure".
			KmssReturnPage.getInstance(request).addMessages(messages)
			.save(request);
			return mapping.findForward("edit");
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
		.addButton(1).save(request);
		return mapping.findForward("success");
	}

	public ActionForward evaluateInit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// The getter ignores its request argument and returns the cached service.
			getKmsLogInitDataService(request).updateLogInit();
			messages.addMsg(new KmssMessage("kms-log:kmsLogJob.init.success"));
		} catch (Exception e) {
			logger.error(e);
			// The failure message includes the exception's text, and the exception itself is
			// attached.
			messages.addError(new KmssMessage(
					"kms-log:kmsLogJob.init.failure", e.toString()), e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages)
		.addButton(1).save(request);
		if (messages.hasError()) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("success");
	}

	protected IKmsLogInitDataService kmsLogInitDataService = null;

	protected IKmsLogInitDataService getKmsLogInitDataService(HttpServletRequest request) {
		if (kmsLogInitDataService == null) {
			kmsLogInitDataService = (IKmsLogInitDataService) getBean("kmsLogInitDataService");
		}
		return kmsLogInitDataService;
	}

	public ActionForward listAdminTool(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {

		TimeCounter.logCurrentTime("Action-listAdminTool", true, getClass());
		// Nothing here adds to messages, so the failure branch is not taken and the request always
		// forwards to "listAdminTool".
		KmssMessages messages = new KmssMessages();

		TimeCounter.logCurrentTime("Action-listAdminTool", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
			.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("listAdminTool");
	}

	public ActionForward listMTData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-listMTData", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdMonthInfoStr = "";
			String fdKey = "com.selnotix.kmss.kms.log.service.spring.KmsLogAppServiceImp";
			String fdField = "fdMonthInfo";
			// The query matches app-config rows stored under the app service's class name with
			// field fdMonthInfo.
			String whereBlock = "fdKey='" + fdKey + "' and fdField='"
					+ fdField + "'";
			List<SysAppConfig> list = getConfigService().findList(whereBlock,
					null);
			if (list != null && !list.isEmpty()) {
				for (SysAppConfig sysAppConfig : list) {
					// Each value is followed by ";". For example, values X and Y give "X;Y;", and
					// the string stays empty when no rows match.
					fdMonthInfoStr += sysAppConfig.getFdValue() + ";";
				}
			}
			request.setAttribute("fdMonthInfoStr", fdMonthInfoStr);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-listMTData", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
			.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("listMTData");
	}

	public ActionForward updateMTData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-updateMTData", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			final IKmsLogAppConfigService service = getKmsLogAppConfigService();
			// The rebuild runs on a new thread, so the request returns immediately. Errors from
			// updateMTData go only to the job log.
			Thread worker = new Thread(new Runnable() {
				@Override
                public void run() {
					// getBean here belongs to the enclosing action and is called from the worker
					// thread.
					KmssJobLoggerFactoryBean kmssJobLoggerFactory = (KmssJobLoggerFactoryBean) getBean(
							"kmssJobLoggerFactory");
					KmssJobLogger job = kmssJobLoggerFactory
							.createInstance(getClass(),"修复kms日志库月份表记录数据");
					try {
						service.updateMTData();
					} catch (Exception e) {
						job.logError(e);
					}
					if(job!=null){
						job.logEnd();
					}
				}
			});worker.start();

		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-updateMTData", false, getClass());
		KmssReturnPage.getInstance(request).addMessages(messages)
		.addButton(0).save(request);
		KmssReturnPage.getInstance(request).addMessages(messages)
		.addButton(1).save(request);
		if (messages.hasError()) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("success");
	}

	public ActionForward updateMTData2(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-updateMTData2", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			final IKmsLogAppConfigService service = getKmsLogAppConfigService();
			// The parameter is read on the request thread and passed to the service unchanged. It
			// also appears in the job log title.
			final String fdMonthInfoStr = request.getParameter("fdMonthInfoStr");
			Thread worker = new Thread(new Runnable() {
				@Override
                public void run() {
					KmssJobLoggerFactoryBean kmssJobLoggerFactory = (KmssJobLoggerFactoryBean) getBean(
							"kmssJobLoggerFactory");
					KmssJobLogger job = kmssJobLoggerFactory
							.createInstance(getClass(),"手动修改kms日志库月份表记录数据："+fdMonthInfoStr);
					try {
						service.updateMTData2(fdMonthInfoStr);
					} catch (Exception e) {
						job.logError(e);
					}
					if(job!=null){
						job.logEnd();
					}
				}
			});worker.start();

		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-updateMTData2", false, getClass());
		KmssReturnPage.getInstance(request).addMessages(messages)
		.addButton(0).save(request);
		KmssReturnPage.getInstance(request).addMessages(messages)
		.addButton(1).save(request);
		if (messages.hasError()) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("success");
	}

}
