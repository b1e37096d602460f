/*
 * Handler base built around one Spring event and an optional model class. listen drops anything
 * that is not an AbstractEvent. When a model class is set, it also drops events whose customer
 * name is empty or differs from that class's name. It then calls the matching hook, which does
 * nothing until a subclass overrides it.
 */
package com.selnotix.kmss.kms.lservice.events;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.util.StringUtil;

import org.springframework.context.ApplicationEvent;

/**
 * 监听生产者事件处理类
 * 
 * 
 */
public abstract class ProducerListener {
	private ApplicationEvent event;

	public String getModelName() {
		return modelName;
	}

	private String modelName;

	public ApplicationEvent getEvent() {
		return event;
	}

	/**
	 * Without a model class, modelName stays null and listen accepts events from any customer.
	 */
	public ProducerListener(ApplicationEvent event) {
		this.event = event;
	}

	public ProducerListener(ApplicationEvent event,
			Class<? extends IBaseModel> clazz) {
		this.event = event;
		// clazz.getName() gives the package-qualified class name, so customerName must hold that
		// same form to pass the filter.
		this.modelName = clazz.getName();
	}

	public void listen() throws Exception {
		if (event == null) {
			return;
		}
		if (!(event instanceof AbstractEvent)) {
			return;
		}

		// 如果指定固定的提供者，只接受提供者，不接受其他
		if (StringUtil.isNotNull(modelName)) {
			AbstractEvent e = (AbstractEvent) event;
			String customerName = e.getCustomerName();
			if (StringUtil.isNull(customerName)) {
				return;
			}
			if (!customerName.equals(modelName)) {
				return;
			}
		}

		// The checks are separate ifs, not else-if; each of these event classes extends
		// AbstractEvent directly, so one hook runs per event. PassEvent and DeleteEvent match none
		// of them and are ignored.
		if (event instanceof TodoEvent) {
			todo((TodoEvent) event);
		}

		if (event instanceof DoneEvent) {
			done((DoneEvent) event);
		}
		if (event instanceof UpdateProcessEvent) {
			updateProcess((UpdateProcessEvent) event);
		}
		if (event instanceof DoingEvent) {
			doing((DoingEvent) event);
		}
		if (event instanceof AlmostDoneEvent) {
			almostdone((AlmostDoneEvent) event);
		}
		if (event instanceof NewEditionEvent) {
			newEdition((NewEditionEvent) event);
		}
	}

	/**
	 * 学习进度更新事件
	 * 
	 * @param event
	 */
	public void updateProcess(UpdateProcessEvent event) throws Exception {
	}

	/**
	 * 初始化学习任务事件
	 * 
	 * @param event
	 */
	public void todo(TodoEvent event) throws Exception {
	}

	/**
	 * 开始学习任务事件
	 * 
	 * @param event
	 */
	public void doing(DoingEvent event) throws Exception {
	}

	/**
	 * 完成学习任务事件
	 * 
	 * @param event
	 */
	public void done(DoneEvent event) throws Exception {
	}

	/**
	 * 学习任务即将截止事件
	 * 
	 * @param event
	 */
	public void almostdone(AlmostDoneEvent event) throws Exception {
	}

	/**
	 * 生产者模型迭代事件
	 * 
	 * @param event
	 * @throws Exception
	 */
	public void newEdition(NewEditionEvent event) throws Exception {
	}
}
