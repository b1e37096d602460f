/*
 * Handles a mobile request to run a workflow operation. The JSON in the "param" request parameter
 * becomes operation and execute parameters, which go to the process execute service looked up from
 * Spring. Some press operations carry a task id: history-handler presses and drafter presses. For
 * these, a static cache keyed by user and task holds the earliest time the next press is accepted,
 * and an earlier press gets a countdown message instead of running. Every outcome is written as
 * JSON to the "lui-source" request attribute and forwarded to the "lui-source" mapping. Exceptions
 * are logged and answered with a generic error message.
 */
package com.selnotix.kmss.sys.lbpmservice.mobile;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpmservice.support.actions.LbpmHistoryWorkitemAction;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobileExtOperationAction extends BaseAction {

	private static final Logger logger = LoggerFactory
			.getLogger(MobileExtOperationAction.class);
	private ProcessExecuteService processExecuteService = null;

	/**
	 * Shared by all requests. Each entry maps user id + "reminderCooldown" + task id to the Date
	 * after which another press is accepted.
	 */
	public final static KmssCache kmssCache = new KmssCache(
			LbpmHistoryWorkitemAction.class);

	/**
	 * Resolved from Spring on the first call and reused afterwards.
	 */
	public ProcessExecuteService getProcessExecuteService() {
		if (processExecuteService == null) {
			processExecuteService = (ProcessExecuteService) SpringBeanUtil
					.getBean("lbpmProcessExecuteService");
		}
		return processExecuteService;
	}

	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		JSONObject rtnJson = new JSONObject();

		try {
			// An empty or missing "param" skips all work and still reports success.
			String jsonParam = request.getParameter("param");
			if (StringUtil.isNotNull(jsonParam)) {
				JSONObject param = JSONObject.fromObject(jsonParam);
				// 历史处理人催办或起草人催办时，检查再次催办的冷却时间
				if(!"".equals(param.optString("taskId", "")) && ("history_handler_press".equals(param.optString("operationType", ""))||"drafter_press".equals(param.optString("operationType", "")))){
					String userId = UserUtil.getUser().getFdId();
					String taskId = param.optString("taskId", "");
					Object pressDateTime = kmssCache.get(userId + "reminderCooldown" +taskId);
					if(pressDateTime != null) {
						Date pressDateTimeNow = (Date) pressDateTime;
						// While the cooldown is still running, the remaining milliseconds are
						// split into whole days, hours, minutes and seconds. For example,
						// 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second. Whether days
						// is above zero picks the message template.
						if(pressDateTimeNow.getTime() > new Date().getTime()) {
							long diff = pressDateTimeNow.getTime() - new Date().getTime();
							long days = diff / (1000 * 60 * 60 * 24);
							long hours = (diff-days*(1000 * 60 * 60 *24))/(1000* 60 * 60);
							long minutes = (diff-days*(1000 * 60 * 60 *24)-hours*(1000 * 60 * 60))/(1000* 60);
							long seconds = (diff-days*(1000 * 60 * 60 *24)-hours*(1000 * 60 * 60)-minutes*(1000 * 60))/(1000);
							String msg = "催办冷却时间未到不能催办";
							if(days > 0) {
								msg = ResourceUtil.getString("lbpmPressLog.remindedAgainDayMessage", "sys-lbpmservice-support", null, new Object[] { days, hours, minutes, seconds });
							}else {
								msg = ResourceUtil.getString("lbpmPressLog.remindedAgainHourMessage", "sys-lbpmservice-support", null, new Object[] { hours, minutes, seconds });
							}
							rtnJson.accumulate("sucess", false);
							rtnJson.accumulate("msg", msg);
							request.setAttribute("lui-source", rtnJson);
							return mapping.findForward("lui-source");
						}else {
							// When the cooldown has elapsed or was never recorded, a new
							// next-allowed time is stored before the operation runs. It stays in
							// place even if execution then throws.
							this.addKmssPressCache(userId,taskId);
						}
					}else {
						this.addKmssPressCache(userId,taskId);
					}
				}
				// A missing processId, operationType, activityType, taskId or nested param raises
				// an exception, which the catch below turns into the error response.
				OperationParameters operParameters = new OperationParameters(
						param.getString("processId"),
						param.getString("operationType"),
						param.getString("activityType"),
						param.getString("taskId"), param.get("param")
								.toString());
				if (param.get("tempdata") != null) {
					operParameters.setTempData(param.getString("tempdata"));
				}
				ExecuteParameters exeParameters = new ExecuteParameters(
						request.getParameter("ext_modelName"),
						request.getParameter("ext_modelId"));
				getProcessExecuteService().execute(operParameters,
						exeParameters, null);
			}
		} catch (Exception e) {
			logger.error("移动处理报错", e);
			messages.addError(e);
		}
		if (messages.hasError()) {
			rtnJson.accumulate("sucess", false);
			rtnJson.accumulate("msg", "处理出错.");
		} else {
			rtnJson.accumulate("sucess", true);
		}
		request.setAttribute("lui-source", rtnJson);
		return mapping.findForward("lui-source");

	}

	// 记录下次可催办的时间，冷却时间配置单位为小时
	private void addKmssPressCache(String userId,String taskId) throws Exception {
		kmssCache.remove(userId + "reminderCooldown" + taskId);
		LbpmSettingDefault defaultInfo = new LbpmSettingDefault();
		String reminderCooldownTime = defaultInfo.getReminderCooldownTime();
		Double reminderCooldownHour = Double.parseDouble(reminderCooldownTime);
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// Configured hours become whole minutes by truncation: 1.5 gives 90 and 0.01 gives 0. A
		// non-numeric setting throws to update, which reports an error.
		Double reminderCooldownMinute = reminderCooldownHour*60;
		cal.add(Calendar.MINUTE, reminderCooldownMinute.intValue());
		kmssCache.put(userId + "reminderCooldown" + taskId, cal.getTime());
	}
}
