/*
 * Schedules timer start events from a JSON config made of a first fire time, a repeat type and an
 * end rule. getQuartzHolder builds a title, the start time and a Quartz cron string chosen by
 * repeat type. checkNext receives the firing count and decides whether to run, ignore this firing
 * or stop. Intervals the cron string leaves out, such as every second week, are enforced in
 * checkNext by skipping firings. Each call parses the config again through assemble.
 */
package com.selnotix.kmss.sys.lbpm.engine.event.timer;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.EventDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.QuartzEventProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.QuartzResultHolder;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.RepeatResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventTrigger;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.StartEventListenerType;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.StartEventListenerTypeManager;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.sf.json.JSONObject;

public class TimerStartTrigger implements IEventTrigger, QuartzEventProvider {

	@Override
	public QuartzResultHolder getQuartzHolder(EventDefinition definition,
			IBaseModel mainModel) {
		TimeDateParameter parameter = assemble(definition);
		// The start time is timeDate, and the cron string sets the recurrence from it.
		return new QuartzResultHolder(getSubject(parameter),
				parameter.getTimeDate(),
				getCronExpression(parameter, mainModel));
	}

	/**
	 * never gives a one-shot cron, and custom uses rateType, interval and repeatTime. Any other
	 * value is read as a TimerDateType name.
	 */
	private String getCronExpression(TimeDateParameter parameter,
			IBaseModel mainModel) {
		String repeatType = parameter.getRepeatType();
		if ("never".equals(repeatType)) {
			return getCronExprForNoRepeat(parameter);
		}
		if ("custom".equals(repeatType)) {
			return getCronExprForCustomRepeat(parameter);
		}
		return getCronExprForSimpleRepeat(parameter);
	}

	// 自定义重复
	private String getCronExprForCustomRepeat(TimeDateParameter parameter) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parameter.getTimeDate());
		StringBuffer result = new StringBuffer();
		result.append(calendar.get(Calendar.SECOND));
		result.append(" ").append(calendar.get(Calendar.MINUTE));
		result.append(" ").append(calendar.get(Calendar.HOUR_OF_DAY));

		TimerDateType rateType = parameter.getRateType();
		if (rateType == TimerDateType.DAY) {
			result.append(" ").append(calendar.get(Calendar.DAY_OF_MONTH))
					.append("/").append(parameter.getInterval());
			result.append(" * ?");
		} else if (rateType == TimerDateType.WEEK) {
			result.append(" ? * ").append(parameter.getRepeatTime());
		} else if (rateType == TimerDateType.MONTH) {
			result.append(" ").append(parameter.getRepeatTime());
			result.append(" ").append(calendar.get(Calendar.MONTH) + 1)
					.append("/").append(parameter.getInterval());
			result.append(" ?");
		} else if (rateType == TimerDateType.YEAR) {
			result.append(" ")
					.append(calendar.get(Calendar.DAY_OF_MONTH));
			result.append(" ").append(parameter.getRepeatTime());
			result.append(" ?");
		}

		return result.toString();
	}

	// 每天/每周/两周/每月/每年 重复
	private String getCronExprForSimpleRepeat(TimeDateParameter parameter) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parameter.getTimeDate());
		StringBuffer result = new StringBuffer();
		result.append(calendar.get(Calendar.SECOND));
		result.append(" ").append(calendar.get(Calendar.MINUTE));
		result.append(" ").append(calendar.get(Calendar.HOUR_OF_DAY));
		// 每月重复只能选天数，不能选周几
		// 每周重复只能选周几，不能选天数
		TimerDateType repeatType = TimerDateType.value(parameter.getRepeatType());// 这里repeatType对应的是重复类型
		// 每天重复
		if (repeatType == TimerDateType.DAY) {
			result.append(" * * ?");
		} else if (repeatType == TimerDateType.WEEK
				|| repeatType == TimerDateType.TWOWEEK) {
			// 每周，每两周重复
			result.append(" ? * ").append(calendar.get(Calendar.DAY_OF_WEEK));
		} else if (repeatType == TimerDateType.MONTH) {
			// 每月重复
			result.append(" ").append(calendar.get(Calendar.DAY_OF_MONTH));
			result.append(" * ?");
		} else if (repeatType == TimerDateType.YEAR) {
			// 每年重复
			result.append(" ")
					.append(calendar.get(Calendar.DAY_OF_MONTH));
			result.append(" ").append(calendar.get(Calendar.MONTH) + 1);
			result.append(" ?");
		}

		return result.toString();
	}

	// 只执行一次
	private String getCronExprForNoRepeat(TimeDateParameter parameter) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parameter.getTimeDate());
		StringBuffer result = new StringBuffer();
		result.append(calendar.get(Calendar.SECOND));
		result.append(" ").append(calendar.get(Calendar.MINUTE));
		result.append(" ").append(calendar.get(Calendar.HOUR_OF_DAY));
		result.append(" ").append(calendar.get(Calendar.DAY_OF_MONTH));
		result.append(" ").append(calendar.get(Calendar.MONTH) + 1);
		result.append(" ?");
		result.append(" ").append(calendar.get(Calendar.YEAR));

		return result.toString();
	}

	/**
	 * The title is the module name in brackets, then the repeat description, then the listener
	 * type's message. The description is the rate type for custom, a fixed message for never, or
	 * otherwise the repeat type's name.
	 */
	private String getSubject(TimeDateParameter parameter) {
		StringBuffer result = new StringBuffer();
		result.append("【").append(getMessage("module.sysLbpmEngine"))
				.append("】");
		String repeatType = parameter.getRepeatType();
		if ("custom".equals(repeatType)) {
			result.append(parameter.getRateType().getName());
			result.append(getMessage("lbpm.event.timer.repeat"));
		} else if ("never".equals(repeatType)) {
			result.append(getMessage("lbpm.event.timer.trigger.timeDate"));
		} else {
			result.append(TimerDateType.value(repeatType).getName()).append(
					getMessage("lbpm.event.timer.repeat"));
		}

		StartEventListenerType type = StartEventListenerTypeManager
				.getInstance().getType(parameter.getDefinition().getListenerId());
		result.append(ResourceUtil.getString(type.getMessageKey()));
		return result.toString();
	}

	private String getMessage(String messageKey) {
		return ResourceUtil.getString(messageKey, "sys-lbpm-engine");
	}

	/**
	 * currentTimes counts firings from 1. No end type allows only the first firing, always allows
	 * every firing, and times N allows firings 1 to N. timeDate allows firings until the end date
	 * has passed. An allowed firing may still become IGNORE.
	 */
	@Override
	public RepeatResult checkNext(EventDefinition definition,
			IBaseModel mainModel, int currentTimes) {
		RepeatResult result = RepeatResult.STOP;
		TimeDateParameter parameter = assemble(definition);
		String endType = parameter.getEndType();
		if (endType == null) { // endType为null表示只执行一次
			return currentTimes == 1 ? RepeatResult.ALLOW : result;
		}
		if ("always".equals(endType)) {
			result = RepeatResult.ALLOW;
		} else if ("times".equals(endType)) {
			if (currentTimes <= parameter.getTimes()) {
				result = RepeatResult.ALLOW;
			}
		} else if ("timeDate".equals(endType)) { // 结束日期
			if (!parameter.getEndDate().before(new Date())) {
				result = RepeatResult.ALLOW;
			}
		}
		if (result == RepeatResult.ALLOW) {
			if (ignoreRepeate(parameter, mainModel, currentTimes)) {
				result = RepeatResult.IGNORE;
			}
		}
		return result;
	}

	// 判断是否忽略本次触发（比如只能选星期3触发，星期3以外的都应该忽略本次触发）
	private boolean ignoreRepeate(TimeDateParameter parameter,
			IBaseModel mainModel, int currentTimes) {
		// For twoWeek, odd-numbered firings run and even ones are ignored; firing 2 gives
		// remainder 1 and is skipped.
		String repeatType = parameter.getRepeatType();
		if ("twoWeek".equals(repeatType)) {
			int remainder = ((currentTimes - 1) % 2);
			if (remainder != 0) {
				return true;
			}
		} else if ("custom".equals(repeatType)) {
			if (parameter.getRepeatTime() == null) {
				return false;
			}
			// For custom WEEK or YEAR, a cycle is interval times the number of listed values. The
			// first that-many firings of each cycle run and the rest are ignored. With repeatTime
			// "2,4" and interval 2 the cycle is 4: firings 1 and 2 run, 3 and 4 are skipped, and 5
			// runs.
			int timesOnCycle = parameter.getRepeatTime().split(",").length;
			TimerDateType rateType = parameter.getRateType();
			if (rateType == TimerDateType.WEEK
					|| rateType == TimerDateType.YEAR) {
				int remainder = ((currentTimes - 1)
						% (parameter.getInterval() * timesOnCycle));
				if (remainder >= timesOnCycle) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns null for an empty config. timeDate and repeatType are read unconditionally, while
	 * the other keys are set only when present.
	 */
	private TimeDateParameter assemble(EventDefinition definition) {
		if (StringUtil.isNull(definition.getEventConfig())) {
			return null;
		}
		TimeDateParameter param = new TimeDateParameter(definition);
		JSONObject json = JSONObject.fromObject(definition.getEventConfig());
		param.setTimeDate(toDate(json.getString("timeDate")));
		param.setRepeatType(json.getString("repeatType"));
		if (json.containsKey("rateType")) {
			param.setRateType(TimerDateType.value(json.getString("rateType")));
		}
		if (json.containsKey("interval")) {
			param.setInterval(getNumParameter(json, "interval"));
		}
		if (json.containsKey("repeatTime")) {
			param.setRepeatTime(json.getString("repeatTime"));
		}
		if (json.containsKey("end")) {
			param.setEndType(json.getString("end"));
		}
		if (json.containsKey("end_times")) {
			param.setTimes(getNumParameter(json, "end_times"));
		}
		if (json.containsKey("end_timeDate")) {
			param.setEndDate(toDate(json.getString("end_timeDate")));
		}

		return param;
	}

	private int getNumParameter(JSONObject json, String paramName) {
		String value = json.getString(paramName);
		return Integer.valueOf(value);
	}

	/**
	 * Tries the fixed pattern yyyy-MM-dd HH:mm first, then the user's locale datetime format. A
	 * value that neither accepts ends in a RuntimeException wrapping the cause.
	 */
	private static Date toDate(String value) {
		Date dateFormat = null;
		try {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			dateFormat = format.parse(value);
		} catch (ParseException e) {
			// 此异常被忽略
		}
		if (dateFormat != null) {
			return dateFormat;
		}
		try {
			dateFormat = DateUtil.convertStringToDate(value, "datetime",
					ResourceUtil.getLocaleByUser());
			return dateFormat;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
