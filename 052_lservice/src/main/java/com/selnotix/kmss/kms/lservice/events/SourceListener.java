/*
 * Listener base bound to one Spring event that hands PassEvent instances to an empty pass hook and
 * ignores all others.
 */
package com.selnotix.kmss.kms.lservice.events;

import org.springframework.context.ApplicationEvent;

/**
 * 源头监听器
 * 
 * 
 */
public abstract class SourceListener {
	private ApplicationEvent event;

	public SourceListener(ApplicationEvent event) {
		this.event = event;
	}

	public void listen() throws Exception {
		if (event == null) {
			return;
		}

		// Unlike ProducerListener, no customer filter applies here.
		if (event instanceof PassEvent) {
			pass((PassEvent) event);
		}
	}

	/**
	 * 处理通过事件
	 * 
	 * @param event
	 * @throws Exception
	 */
	public void pass(PassEvent event) throws Exception {
	}
}
