/*
 * Fans one onAllworkerDown event out to every BalancerEventListener bean found in the Spring
 * context at construction time. Listeners registered after that are not picked up.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.client;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;

public class DefaultBalancerListener implements BalancerEventListener{

	private final List<BalancerEventListener> listeners = new ArrayList<BalancerEventListener>();
	
	public DefaultBalancerListener(ApplicationContext context) {
		initAllListeners(context);
	}
	
	private void initAllListeners(ApplicationContext context){
		// true includes non-singleton beans; false avoids eagerly initialising lazy or factory
		// beans just to check their type.
		String[] beanNames = context.getBeanNamesForType(BalancerEventListener.class,true,false);
		for(String beanName : beanNames){
			listeners.add((BalancerEventListener) context.getBean(beanName));
		}
	}
	
	@Override
	public void onAllworkerDown() {
		for(BalancerEventListener listener : listeners){
			listener.onAllworkerDown();
		}
	}

}
