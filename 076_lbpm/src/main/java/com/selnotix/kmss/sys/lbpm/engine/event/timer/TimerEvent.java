/*
 * Engine event for timers, built with both base flags false and marked not immediate.
 */
package com.selnotix.kmss.sys.lbpm.engine.event.timer;

import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;

/***
 * <p>
 * 定时器事件
 * </p>
 */
public class TimerEvent extends EngineEvent {

	public TimerEvent() {
		super(false, false);
		this.immediate = false;
	}

}
