/*
 * Schedules timer jobs for intermediate events that fire once a span of working time has passed.
 * The event config JSON of an EventDefinition is parsed into an EventParameter and matched against
 * the registered CronTriggerRule list. The matching rule turns the parameter into a
 * QuartzResultHolder. isTriggeringEvent computes a cron expression and schedules a job through the
 * Quartz service, while getQuartzHolder returns only a title. checkNext uses the repeat settings
 * to decide whether a further firing is allowed, and the static rule list is shared by all
 * instances.
 */
package com.selnotix.kmss.sys.lbpm.engine.event.timer;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.EventDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.calendar.ILbpmTimeCountService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.QuartzEventProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.QuartzResultHolder;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.RepeatResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventListenerType;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventListenerTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IntermediateEventTrigger;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

public class TimerIntermediateTrigger
		implements IntermediateEventTrigger, QuartzEventProvider {

	/**
	 * findRule checks these in insertion order, and the first rule whose supports accepts the
	 * parsed condition rule wins.
	 */
	private static final List<CronTriggerRule> rules = new ArrayList<
			CronTriggerRule>();

	static {
		rules.add(new ExceedTriggerRule());
	}

	/**
	 * Returns false in every case. Its effect is to schedule a job when the configured event type
	 * is in eventTypes, a rule matches and that rule's own checks pass; a null holder means no job
	 * is scheduled.
	 */
	@Override
	public boolean isTriggeringEvent(EventExecutionContext execution,
			List<String> eventTypes, EventDefinition definition) {
		// 匹配触发：最近的节点处理人超过多长工作时间
		EventParameter parameter = assemble(definition);
		// A null parameter means the definition has no event config, so nothing is scheduled.
		if (parameter != null && eventTypes.contains(parameter.getEvent())) {
			// 只有符合触发规则的流程节点才进行任务调度
			CronTriggerRule triggerRule = findRule(parameter);
			if (triggerRule != null) {
				QuartzResultHolder holder = triggerRule
						.getQuartzHolder(execution, parameter);
				if (holder != null) {
					// The context ties the job to this definition id and the current execution,
					// and the cron expression set next carries the computed fire time.
					LbpmQuartzContext context = new LbpmQuartzContext(
							holder.getSubject(), definition.getId(), execution);
					context.setCronExpression(holder.getCronExpression());
					execution.getServiceManager().getLbpmQuartzService()
							.scheduleJob(context);
				}
			}
		}
		return false;
	}

	/**
	 * Returns null for a null parameter, or when no rule supports its condition rule.
	 */
	private CronTriggerRule findRule(EventParameter parameter) {
		if (parameter != null) {
			for (CronTriggerRule rule : rules) {
				if (rule.supports(parameter.getConditionRule())) {
					return rule;
				}
			}
		}
		return null;
	}

	/**
	 * Resolves the title without an execution, using the main model's class name as the model name
	 * for the condition lookup. Returns null when the config is empty, no rule matches, or the
	 * rule rejects the offsets.
	 */
	@Override
	public QuartzResultHolder getQuartzHolder(EventDefinition definition,
			IBaseModel mainModel) {
		EventParameter parameter = assemble(definition);
		CronTriggerRule triggerRule = findRule(parameter);
		if (triggerRule != null) {
			return triggerRule.getQuartzHolder(parameter,
					ModelUtil.getModelClassName(mainModel));
		}
		return null;
	}

	/**
	 * currentTimes counts firings from 1. With never, only the first firing is allowed. With
	 * times, end_times N allows N+1 firings: N=2 allows firings 1, 2 and 3 and stops at 4. Any
	 * other repeat type stops.
	 */
	@Override
	public RepeatResult checkNext(EventDefinition definition,
			IBaseModel mainModel, int currentTimes) {
		RepeatResult result = RepeatResult.STOP;
		EventParameter parameter = assemble(definition);
		String repeatType = parameter.getRepeatType();
		if ("never".equals(repeatType)) {
			return currentTimes == 1 ? RepeatResult.ALLOW : result;
		}
		if ("times".equals(repeatType)) {
			Integer times = parameter.getTimes() + 1;
			return currentTimes <= times ? RepeatResult.ALLOW : result;
		}
		return result;
	}

	/**
	 * Numeric fields go through Integer.valueOf, so a non-numeric value throws
	 * NumberFormatException. The rule number is mapped with TimerConditionRule.valueOf.
	 */
	private EventParameter assemble(EventDefinition definition) {
		if (StringUtil.isNull(definition.getEventConfig())) {
			return null;
		}
		EventParameter param = new EventParameter(definition);
		JSONObject json = JSONObject.fromObject(definition.getEventConfig());
		param.setEvent(json.getString("event"));
		int rule = getNumParameter(json, "rule");
		param.setConditionRule(TimerConditionRule.valueOf(rule));
		param.setRuleDay(getNumParameter(json, "ruleDay"));
		param.setRuleHour(getNumParameter(json, "ruleHour"));
		param.setRuleMinute(getNumParameter(json, "ruleMinute"));
		if (json.containsKey("condition")) {
			param.setConditionType(json.getString("condition"));
		}

		// 重复触发参数 :repeatType:never-不重复,times-按次数重复
		param.setRepeatType(json.getString("repeatType"));
		// Interval fields are set only when end_times is present; without it they keep whatever
		// EventParameter holds by default.
		if (json.containsKey("end_times")) {
			// 重复触发参数：自定义重复次数
			param.setTimes(getNumParameter(json, "end_times"));

			if (json.has("intervalMinute")) {
				// 重复触发参数：间隔时间（可以和超期配置参数不一样）
				param.setIntervalDay(getNumParameter(json, "intervalDay"));
				param.setIntervalHour(getNumParameter(json, "intervalHour"));
				param.setIntervalMinute(getNumParameter(json, "intervalMinute"));
			} else {
				// 重复触发参数：间隔时间（和超期配置参数一样）
				param.setIntervalDay(getNumParameter(json, "ruleDay"));
				param.setIntervalHour(getNumParameter(json, "ruleHour"));
				param.setIntervalMinute(getNumParameter(json, "ruleMinute"));
			}
		}

		return param;
	}

	private int getNumParameter(JSONObject json, String paramName) {
		String value = json.getString(paramName);
		return Integer.valueOf(value);
	}

	/**
	 * Base for timer rules. Subclasses supply the offset check, the cron fire time and the
	 * TimerConditionRule they serve. This class builds titles and cron strings and applies the
	 * plugin-registered condition.
	 */
	private static abstract class CronTriggerRule {
		public QuartzResultHolder getQuartzHolder(EventExecutionContext execution,
				EventParameter parameter) {
			// Both the offset check and the condition must pass; otherwise the result is null and
			// the caller schedules nothing.
			if (canTrigger(parameter) && canTrigger(execution, parameter)) {
				return new QuartzResultHolder(
						getSubject(parameter,
								execution.getExecuteParameters().getModelName()),
						null, getCronExpression(execution, parameter));
			} else {
				return null;
			}
		}

		/**
		 * The trigger is allowed when no condition type is configured, when the type is not
		 * registered for this model, or when the type has no condition object.
		 */
		private boolean canTrigger(EventExecutionContext execution,
				EventParameter parameter) {
			String modelName = execution.getExecuteParameters().getModelName();
			ConditionType type = findCondition(parameter, modelName);
			if (type != null) {
				TimerCondition condition = type.getCondition();
				if (condition != null) {
					return condition.match(execution, parameter);
				}
			}
			return true;
		}

		protected abstract String getCronExpression(
				EventExecutionContext execution, EventParameter parameter);

		public String getCronExpression(Date date, EventParameter parameter) {
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			return getCronExpression(c, parameter);
		}

		public abstract boolean supports(TimerConditionRule rule);

		/**
		 * Builds a Quartz cron string pinned to the given instant: seconds, minutes, hours, day of
		 * month, month, '?' for day of week, then year. A positive interval adds '/n' to its
		 * field. For example, 9:30:00 on day 15 of the fourth month with intervalMinute 10 gives
		 * '0 30/10 9 15 4 ? Y', which fires at :30, :40 and :50 of that hour.
		 */
		public String getCronExpression(Calendar c, EventParameter parameter) {
			// 秒
			StringBuffer rtn = new StringBuffer();
			rtn.append(c.get(Calendar.SECOND)).append(' ');
			// 分
			rtn.append(c.get(Calendar.MINUTE));
			if (parameter.getIntervalMinute() > 0) {
				rtn.append('/').append(parameter.getIntervalMinute());
			}
			rtn.append(' ');
			// 小时
			rtn.append(c.get(Calendar.HOUR_OF_DAY));
			if (parameter.getIntervalHour() > 0) {
				rtn.append('/').append(parameter.getIntervalHour());
			}
			rtn.append(' ');
			// 天
			rtn.append(c.get(Calendar.DAY_OF_MONTH));
			if (parameter.getIntervalDay() > 0) {
				rtn.append('/').append(parameter.getIntervalDay());
			}
			rtn.append(' ');
			// 月
			rtn.append(c.get(Calendar.MONTH) + 1).append(" ? ");
			// 年
			rtn.append(c.get(Calendar.YEAR));

			return rtn.toString();
		}

		public QuartzResultHolder getQuartzHolder(EventParameter parameter,
				String modelName) {
			if (canTrigger(parameter)) {
				String title = getSubject(parameter, modelName);
				// 不记录开始时间和Cron表达式，在执行事件监听时再动态生成
				return new QuartzResultHolder(title, null, null);
			} else {
				return null;
			}
		}

		protected abstract boolean canTrigger(EventParameter parameter);

		/**
		 * The title is the module name in brackets, then the rule name, then each nonzero day,
		 * hour and minute offset with its localized unit. It ends with the condition's message, if
		 * one is resolved, and the listener type's message.
		 */
		private String getSubject(EventParameter parameter, String modelName) {
			StringBuffer result = new StringBuffer();
			result.append("【").append(getMessage("module.sysLbpmEngine"))
					.append("】").append(
							parameter.getConditionRule().getName());

			recordTriggerTime(parameter.getRuleDay(), "day", result);
			recordTriggerTime(parameter.getRuleHour(), "hour", result);
			recordTriggerTime(parameter.getRuleMinute(), "minute", result);

			// 条件
			ConditionType conditionType = findCondition(parameter,
					modelName);
			if (conditionType != null) {
				result.append(
						ResourceUtil.getString(conditionType.getMessageKey()));
			}
			// 监听器
			EventListenerType type = EventListenerTypeManager.getInstance()
					.getType(parameter.getDefinition().getListenerId());
			result.append(ResourceUtil.getString(type.getMessageKey()));
			return result.toString();
		}

		private void recordTriggerTime(int time, String key,
				StringBuffer result) {
			// Zero offsets are left out of the title.
			if (time > 0) {
				result.append(time).append(
						getMessage(new StringBuilder(
								"FlowChartObject.Lang." + key).toString()));
			}
		}

		private String getMessage(String messageKey) {
			return ResourceUtil.getString(messageKey, "sys-lbpm-engine");
		}

		/**
		 * Looks up the condition type by its configured value together with the model name, so the
		 * same value may resolve differently per model; returns null when no condition is
		 * configured.
		 */
		private ConditionType findCondition(EventParameter parameter,
				String modelName) {
			String conditionTypeValue = parameter.getConditionType();
			if (StringUtil.isNotNull(conditionTypeValue)) {
				return ConditionTypeManager.getInstance()
						.getType(conditionTypeValue, modelName);
			}
			return null;
		}

		/**
		 * For a workitem event, the working hours are those of the workitem's expected handler;
		 * otherwise they are those of the process instance's identity.
		 */
		protected SysOrgElement findHandlerForWorkingHours(EventExecutionContext execution) {
			if (execution.getEventSource() instanceof WorkitemInstance) {
				// 最近节点超过多长工作时间后触发
				return execution.getWorkitem().getFdExpecter();
			}
			return execution.getProcessInstance().getFdIdentity();
		}
	}

	/**
	 * Rule for EXCEED. It schedules a fire time at the end of the configured working time, counted
	 * from now.
	 */
	private static class ExceedTriggerRule extends CronTriggerRule {

		@Override
		protected boolean canTrigger(EventParameter parameter) {
			// An offset of zero days, zero hours and zero minutes is rejected, so neither a job
			// nor a title is produced.
			if (parameter.getRuleDay() == 0 && parameter.getRuleHour() == 0
					&& parameter.getRuleMinute() == 0) {
				return false;
			}
			return true;
		}

		@Override
		protected String getCronExpression(EventExecutionContext execution,
				EventParameter parameter) {
			ILbpmTimeCountService timeCountService = execution.getServiceManager()
					.getLbpmTimeCountService();
			SysOrgElement who = findHandlerForWorkingHours(execution);
			// Adds the offsets to the current time within the handler's working hours, and the
			// cron string is then pinned to that end time.
			Date triggerDate = timeCountService.getEndTimeForWorkingHours(who,
					new Date(), parameter.getRuleDay(), parameter.getRuleHour(),
					parameter.getRuleMinute());

			return getCronExpression(triggerDate, parameter);
		}

		@Override
		public boolean supports(TimerConditionRule rule) {
			if (rule == TimerConditionRule.EXCEED) {
				return true;
			}
			return false;
		}
	}
}
