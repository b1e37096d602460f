/*
 * Spring listener that receives every published application event and branches on its type. For
 * core exception events it casts the event source to TicSysEventDataVo and reads its data and key.
 * Finish and receive events each match a separate branch.
 */
package com.selnotix.kmss.tic.core.test;

import com.selnotix.kmss.tic.core.provider.process.events.TicCoreExceptionEvent;
import com.selnotix.kmss.tic.core.provider.process.events.TicCoreFinishEvent;
import com.selnotix.kmss.tic.core.provider.process.events.TicCoreReceiveEvent;
import com.selnotix.kmss.tic.core.provider.vo.TicSysEventDataVo;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class TestEvent implements ApplicationListener {

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof TicCoreExceptionEvent) {
			// The cast throws ClassCastException if an exception event carries any other source
			// type.
			TicSysEventDataVo td = (TicSysEventDataVo) event.getSource();
			td.getData();
			td.getKey();
		} else if (event instanceof TicCoreFinishEvent) {

		} else if (event instanceof TicCoreReceiveEvent) {

		}
	}

}
