/*
 * Turns the timed start events of a process definition into scheduled jobs for a template, and
 * runs those jobs when they fire. scheduleJobs clears the template's jobs, then saves one
 * LbpmTemplateQuartz record per start event and gives the scheduler a job keyed by that record's
 * id. When a job fires, execute loads the record by that key and counts the run in fdTimes. It
 * then either swaps a one-shot trigger-date job for the recurring cron job, drops the job and its
 * record, skips the run, or calls the event's start listener. An fdTimes of -1 marks a job still
 * waiting for its trigger date.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.EventDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventType;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IStartEventListener;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.StartEventContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.StartEventListenerType;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.StartEventListenerTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTemplateQuartz;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class TemplateQuartzProvider extends AbstractQuartzProvider implements TemplateQuartzService {
	
	private static final Logger logger = LoggerFactory.getLogger(TemplateQuartzProvider.class);

	@Override
	public void scheduleJobs(ProcessDefinition definition, IBaseModel template) {
		// Runs before any new record is saved; the records of whatever jobs the scheduler reports
		// as removed are deleted as well.
		deleteJobs(template);
		List<EventDefinition> currentEvents = getDefinitionList(definition);
		if (currentEvents.isEmpty()) {
			return;
		}
		for (EventDefinition event : currentEvents) {
			// Only configs with a timeDate key go through the past-date check; events without one
			// are always scheduled.
			JSONObject json = JSONObject.fromObject(event.getEventConfig());
			if (json.has("timeDate")) {
				String dateString = json.getString("timeDate");// 定时触发时间
				String repeatType = json.getString("repeatType");// 重复类型
				if (StringUtil.isNotNull(dateString)) {
					Date triggerDate = null;
					try {
						// Two parse attempts: the fixed datetime pattern, then the user's locale
						// datetime format. Failures are swallowed, and a date that still cannot be
						// parsed leaves triggerDate null, so the event is scheduled anyway.
						triggerDate = DateUtil.convertStringToDate(dateString, DateUtil.PATTERN_DATETIME);
					} catch (Exception e) {
						// 忽略
					}
					if (triggerDate == null) {
						try {
							triggerDate = DateUtil.convertStringToDate(dateString, "datetime", ResourceUtil.getLocaleByUser());
						} catch (Exception e) {
							// 忽略
						}
					}
					// Example: a timeDate earlier than now with repeatType "" is skipped and gets
					// no record; the same past date with any non-empty repeatType is still
					// scheduled.
					if ((triggerDate != null) && (triggerDate.compareTo(new Date()) < 0) && "".equals(repeatType)) { // 触发时间早于当前时间且没有周期执行的，不需要设置定时任务
						continue;
					}
				}
			}
			LbpmTemplateQuartz data = new LbpmTemplateQuartz();
			data.setFdDefinitionId(definition.getFdId());
			QuartzResultHolder result = fillQuartz(data, event, template);
			// fdTimes -1 marks a job that first fires once at the trigger date; execute turns it
			// into the recurring cron job on that run, when the count reaches 0.
			if (result.getTriggerDate() != null) {
				data.setFdTimes(-1);
			}
			// The record is saved before the job is scheduled; the job key is this record's id,
			// which execute uses to load it back.
			accessManager.save(data);
			quartzJobService.scheduleJob(buildJobContext(data, template, result.getTriggerDate()));
		}
	}

	private List<EventDefinition> getDefinitionList(ProcessDefinition definition) {
		List<EventDefinition> results = new ArrayList<EventDefinition>();
		// Only events on the definition's initial node are considered, and those that isStartEvent
		// accepts are kept in their original order.
		for (EventDefinition event : definition.getInitial().getEvents()) {
			if (isStartEvent(event)) {
				results.add(event);
			}
		}
		return results;
	}

	private QuartzResultHolder fillQuartz(LbpmTemplateQuartz data, EventDefinition definition, IBaseModel template) {
		// The event's provider supplies the subject, the cron expression and an optional trigger
		// date; a null holder aborts scheduling with a WorkflowRuntimeException.
		QuartzResultHolder result = findEventProvider(definition).getQuartzHolder(definition, template);
		if (result == null) {
			throw new WorkflowRuntimeException("获取不到定时任务相关信息");
		}
		data.setFdEventId(definition.getId());
		data.setFdSubject(result.getSubject());
		data.setFdCronExpression(result.getCronExpression());
		data.setFdTemplateId(template.getFdId());
		// The model class name is stored so that findTemplate can reload the template later from
		// this record alone.
		data.setFdTemplateName(ModelUtil.getModelClassName(template));
		data.setFdEventType(definition.getType());
		data.setFdListenerType(definition.getListenerId());
		data.setFdCreateTime(new Date());
		return result;
	}

	/**
	 * With no trigger date the stored cron expression is used as is; otherwise a cron expression
	 * is built from the trigger date.
	 */
	private QuartzJobContext buildJobContext(LbpmTemplateQuartz data, IBaseModel template, Date triggerDate) {
		QuartzJobContext result = new QuartzJobContext();
		result.setSubject(data.getFdSubject());
		result.setJobService(beanName);
		result.setKey(data.getFdId());
		result.setHostModel(template);
		if (triggerDate == null) {
			result.setCronExpression(data.getFdCronExpression());
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(triggerDate);
			// Example: a trigger at 10:30 yields a cron for 09:30; at 00:30 the lenient default
			// Calendar rolls back to 23:30 of the previous day.
			calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - 1);
			result.setCronExpression(getCronExpression(calendar));
		}
		return result;
	}

	@Override
	public void deleteJobs(IBaseModel template) {
		deleteJobs(template, null);
	}

	/**
	 * keys narrows the removal, and the public overload passes null. The records of the removed
	 * jobs are deleted in one named-query call, and an empty or null result leaves the database
	 * untouched.
	 */
	private void deleteJobs(IBaseModel template, Collection<String> keys) {
		Map<String, Date> jobs = quartzJobService.deleteJobs(template, keys);
		if (CollectionUtils.isEmpty(jobs)) {
			return;
		}
		Map<String, Object> parameters = new HashMap<String, Object>(1);
		parameters.put("ids", jobs.keySet());
		accessManager.execute("LbpmTemplateQuartz.deleteByIds", parameters);
	}

	@Override
	public void execute(String quartzId) throws Exception {
		// A missing record means the job was already cancelled or has already run, so this only
		// logs.
		LbpmTemplateQuartz data = accessManager.get(LbpmTemplateQuartz.class, quartzId, true);
		if (data == null) {
			logger.warn(new StringBuilder("流程启动定时任务[").append(quartzId).append("]已经取消或者执行").toString());
			return;
		}
		ProcessDefinitionInfo definitionInfo = getDefinitionService().getDefinitionByDefinitionId(data.getFdDefinitionId());
		EventDefinition event = findEventDefinition(definitionInfo, data.getFdEventId());
		// If the stored event id no longer appears on the definition's initial node, the run does
		// nothing.
		if (event == null) {
			// 没有对应的事件定义
		} else {
			QuartzEventProvider provider = findEventProvider(event);
			if (provider == null) {
				logger.warn(new StringBuilder("根据流程事件定义[").append(event.getType()).append("]，没找到相应的事件配置提供服务")
						.toString());
			} else {
				IBaseModel template = findTemplate(data);
				// fdTimes counts the completed runs, and adding one gives this run's number; the
				// -1 set at scheduling becomes 0 here.
				Integer times = (data.getFdTimes() + 1);
				if (times == 0) {
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder("根据事件[").append(event.getType())
								.append("]和流程模板[").append(data.getFdTemplateId())
								.append(", ").append(data.getFdTemplateName())
								.append("]的流程启动定时任务执行其启动触发时间的任务，同时生成真实执行的定时任务")
								.toString());
					}
					Collection<String> keys = new ArrayList<String>();
					keys.add(quartzId);
					// Only this job is removed from the scheduler, through quartzJobService
					// directly, so the record survives and the cron job scheduled below reuses its
					// id as its key.
					quartzJobService.deleteJobs(template, keys);
					updateTimes(data, times);
					quartzJobService.scheduleJob(buildJobContext(data, template, null));
				} else {
					// Example: a record at fdTimes 2 gives times 3, and the provider decides
					// whether this third counted run may go ahead.
					RepeatResult result = provider.checkNext(event, template, times);
					if (result == RepeatResult.STOP) {
						if (logger.isDebugEnabled()) {
							logger.debug(new StringBuilder("根据事件[").append(event.getType())
									.append("]和流程模板[").append(data.getFdTemplateId())
									.append(", ").append(data.getFdTemplateName())
									.append("]的流程启动定时任务执行过").append(times - 1)
									.append("次后，不满足后续执行条件而忽略此定时任务")
									.toString());
						}
						Collection<String> keys = new ArrayList<String>();
						keys.add(quartzId);
						// STOP goes through the private deleteJobs, so the record is deleted along
						// with the job and fdTimes is not updated.
						deleteJobs(template, keys);
					} else {
						// The count is stored both for IGNORE and for normal runs; IGNORE only
						// skips the listener call.
						updateTimes(data, times);
						if (result == RepeatResult.IGNORE) {
							return;
						}
						// If the listener id is not registered, nothing runs, although the count
						// has already been incremented.
						IStartEventListener listener = getListener(event.getListenerId());
						if (listener != null) {
							listener.handleEvent(new StartEventContext(definitionInfo, template),
									event.getListenerConfig());
						}
					}
				}
			}
		}
	}

	private EventDefinition findEventDefinition(ProcessDefinitionInfo definitionInfo, String eventId) {
		ProcessDefinition definition = definitionInfo.getDefinition();
		// Linear scan that returns the first event whose id matches, or null when none does.
		for (Iterator<?> iterator = definition.getInitial().getEvents().iterator(); iterator.hasNext();) {
			EventDefinition event = (EventDefinition) iterator.next();
			if (event.getId().equals(eventId)) {
				return event;
			}
		}
		return null;
	}

	private IStartEventListener getListener(String listenerId) {
		// Returns null when the manager singleton knows no type under this id.
		StartEventListenerType type = StartEventListenerTypeManager.getInstance().getType(listenerId);
		if (type == null) {
			return null;
		}
		return type.getListener();
	}

	private void updateTimes(LbpmTemplateQuartz data, Integer times) {
		data.setFdTimes(times);
		// Persisted at once so that the next firing reads the new count.
		accessManager.update(data);
	}

	private boolean isStartEvent(EventDefinition event) {
		// An event counts as a start event only when its type has a quartz event provider and its
		// BPMN type is "start".
		EventType type = findEventType(event);
		if (findEventProvider(type) == null) {
			return false;
		}
		if ("start".equals(type.getBpmnType())) {
			return true;
		}
		return false;
	}

	private IBaseModel findTemplate(LbpmTemplateQuartz quartz) {
		StringBuffer hqlBuff = new StringBuffer();
		hqlBuff.append("from ");
		// The HQL targets the table name derived from the stored model class name and filters on
		// the stored template id; findFirst returns the first match.
		hqlBuff.append(getMainModelTableName(quartz.getFdTemplateName()));
		hqlBuff.append(" m where m.fdId = ?");
		return accessManager.findFirst(hqlBuff.toString(), quartz.getFdTemplateId());
	}
}
