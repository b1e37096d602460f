/*
 * Spring event multicaster that, for listeners added through addApplicationListener, keeps at most
 * one per String.valueOf text, tracked in snapshot. When a listener arrives whose text matches an
 * earlier one, preferProxy decides whether the Spring AOP proxy or the plain object stays: the
 * preferred kind wins, and between two of the same kind the newer replaces the older. A
 * replacement removes the former from Spring's registry before adding the candidate, and each
 * decision is logged at info level.
 */
package com.selnotix.kmss.sys.config.loader;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.SimpleApplicationEventMulticaster;

public class KmssApplicationEventMulticaster extends
		SimpleApplicationEventMulticaster {
	private final Logger logger = LoggerFactory.getLogger(KmssApplicationEventMulticaster.class);
	
	/**
	 * Maps each listener's text to the listener currently registered for it; written only by
	 * addApplicationListener.
	 */
	private Map<String,ApplicationListener<?>> snapshot = new HashMap<String,ApplicationListener<?>>();
	
	/**
	 * False by default, keeping a plain listener over an AOP proxy with the same text; true keeps
	 * the proxy.
	 */
	private boolean preferProxy=false;
	
	public void setPreferProxy(boolean preferProxy) {
		this.preferProxy = preferProxy;
	}


	@SuppressWarnings("unchecked")
    @Override
	public void addApplicationListener(ApplicationListener currentlistener) {

		// Two objects count as the same listener whenever their toString results are equal,
		// whatever their class.
		String currentlistenerStr=String.valueOf(currentlistener);
		boolean curIsAopProxy = AopUtils.isAopProxy(currentlistener);
		if(snapshot.containsKey(currentlistenerStr)){
			ApplicationListener<?> former=snapshot.get(currentlistenerStr);
			boolean formerIsAopProxy = AopUtils.isAopProxy(former);
			// Mirror rules in both branches; with preferProxy false, a plain candidate replaces a
			// proxy former, and a later proxy with the same text is then ignored.
			if(preferProxy){
				if(curIsAopProxy){
					if(logger.isInfoEnabled()){
						logger.info(new StringBuilder().append("There is a listener: ").append(former).append(":").append(formerIsAopProxy).append(", going to replace it by: ").append(currentlistener).append(":").append(curIsAopProxy).toString());
					}
					snapshot.put(currentlistenerStr, currentlistener);
					super.removeApplicationListener(former);
					super.addApplicationListener(currentlistener);					
				}else{
					if(AopUtils.isAopProxy(former)){
						if(logger.isInfoEnabled()){
							logger.info(new StringBuilder().append("There is a listener: ").append(former).append(":").append(formerIsAopProxy).append(", going to ignore candidate listener: ").append(currentlistener).append(":").append(curIsAopProxy).toString());
						}
					}else{
						if(logger.isInfoEnabled()){
							logger.info(new StringBuilder().append("There is a listener: ").append(former).append(":").append(formerIsAopProxy).append(", going to replace it by: ").append(currentlistener).append(":").append(curIsAopProxy).toString());
						}
						snapshot.put(currentlistenerStr, currentlistener);
						super.removeApplicationListener(former);
						super.addApplicationListener(currentlistener);												
					}
				}		
			}else{
				//prefer original listener, ignore proxy
				if(!curIsAopProxy){
					if(logger.isInfoEnabled()){
						logger.info(new StringBuilder().append("There is a listener: ").append(former).append(":").append(formerIsAopProxy).append(", going to replace it by: ").append(currentlistener).append(":").append(curIsAopProxy).toString());
					}
					snapshot.put(currentlistenerStr, currentlistener);
					super.removeApplicationListener(former);
					super.addApplicationListener(currentlistener);					
				}else{
					if(!AopUtils.isAopProxy(former)){
						if(logger.isInfoEnabled()){
							logger.info(new StringBuilder().append("There is a listener: ").append(former).append(":").append(formerIsAopProxy).append(", going to ignore candidate listener: ").append(currentlistener).append(":").append(curIsAopProxy).toString());
						}
					}else{
						if(logger.isInfoEnabled()){
							logger.info(new StringBuilder().append("There is a listener: ").append(former).append(":").append(formerIsAopProxy).append(", going to replace it by: ").append(currentlistener).append(":").append(curIsAopProxy).toString());
						}
						snapshot.put(currentlistenerStr, currentlistener);
						super.removeApplicationListener(former);
						super.addApplicationListener(currentlistener);												
					}
				}
			}
		}else{			
			if(logger.isInfoEnabled()){
				logger.info(new StringBuilder().append("add ApplicationListener:").append(currentlistener).append(":").append(curIsAopProxy).toString());
			}
			// First listener with this text: recorded and registered without any comparison.
			snapshot.put(currentlistenerStr,currentlistener);
			super.addApplicationListener(currentlistener);
		}
	}
}
