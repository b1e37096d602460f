/*
 * Hands the process engine its integration services, resolving most of them from the Spring
 * application context on first request and caching each one in a field. Spring calls
 * setApplicationContext before use, and every lazy getter reaches that context through getService,
 * so calling a getter earlier throws a NullPointerException. The ProcessInfoLoader, the
 * OrgTemporaryStore and the expecter-log service come only from setters and have no lookup
 * fallback. A lookup that finds no bean leaves its field null, so the next call searches the
 * context again instead of caching the miss.
 */
package com.selnotix.kmss.sys.lbpm.engine.support;

import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.ILbpmAuditNoteAccessService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.ILbpmAuthorizeService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.calendar.ILbpmTimeCountService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogAccessService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.IMainModelPerstenceService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ILbpmNotifyService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgAttributeParseService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgParseService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgResolverService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.ILbpmQuartzService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProviderManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.service.OrgTemporaryStore;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInfoLoader;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.ILbpmCardService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.ILbpmFollowService;

import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProcessServiceManagerImp implements ProcessServiceManager,ApplicationContextAware {
	
	/**
	 * Set by Spring through ApplicationContextAware and read by getService on every lookup that is
	 * not yet cached.
	 */
	private ApplicationContext applicationContext;
	
	private ProcessInfoLoader processInfoLoader;
	
	/**
	 * Caches for lazily resolved services; each stays null until its getter first finds a matching
	 * bean.
	 */
	private ILbpmAuthorizeService authorizeService;
	private ILbpmOrgAttributeParseService orgAttributeParseService;
	private ILbpmNotifyService notifyService;
	private ILbpmOrgParseService orgParseService;
	private ILbpmOrgResolverService orgResolverService;
	private OrgTemporaryStore orgTemporaryStore;
	private IMainModelPerstenceService mainModelPerstenceService;
	private ILbpmQuartzService lbpmQuartzService;
	private ILbpmAuditNoteAccessService lbpmAuditNoteAccessService;
	private ILbpmExpecterLogAccessService lbpmExpecterLogAccessService;
	private ILbpmTimeCountService lbpmTimeCountService;
	private IRuleProviderManager ruleService;
	
	//关注
	private ILbpmFollowService lbpmFollowService;
	
	//卡片
	private ILbpmCardService lbpmCardService;
	
	@Override
	public ILbpmAuthorizeService getAuthorizeService() {
		// If no bean of this type exists, getService returns null and this check repeats the
		// context search on every later call.
		if(authorizeService==null){
			authorizeService =getService(ILbpmAuthorizeService.class);
		}
		return authorizeService;
	}

	@Override
	public ILbpmNotifyService getNotifyService() {
		if(notifyService==null){
			notifyService =getService(ILbpmNotifyService.class);
		}
		return this.notifyService;
	}

	@Override
	public ILbpmOrgParseService getOrgParseService() {
		if(orgParseService==null){
			orgParseService =getService(ILbpmOrgParseService.class);
		}
		return this.orgParseService;
	}

	@Override
	public ILbpmOrgResolverService getOrgResolverService() {
		if(orgResolverService==null){
			orgResolverService =getService(ILbpmOrgResolverService.class);
		}
		return this.orgResolverService;
	}
	
	@Override
	public IMainModelPerstenceService getMainModelPerstenceService(){
		if (this.mainModelPerstenceService==null) {
			this.mainModelPerstenceService=this.getService(IMainModelPerstenceService.class);
		}
		return this.mainModelPerstenceService;
	}

	@Override
	public ILbpmQuartzService getLbpmQuartzService() {
		if (this.lbpmQuartzService == null) {
			this.lbpmQuartzService = this.getService(ILbpmQuartzService.class);
		}
		return this.lbpmQuartzService;
	}

	@Override
	public ILbpmOrgAttributeParseService getOrgAttributeParseService() {
		if(orgAttributeParseService==null){
			orgAttributeParseService =getService(ILbpmOrgAttributeParseService.class);
		}
		return orgAttributeParseService;
	}
	
	@Override
	public ILbpmAuditNoteAccessService getLbpmAuditNoteAccessService() {
		if (lbpmAuditNoteAccessService == null) {
			lbpmAuditNoteAccessService=getService(ILbpmAuditNoteAccessService.class);
		}
		return lbpmAuditNoteAccessService;
	}

	@Override
	public ILbpmTimeCountService getLbpmTimeCountService() {
		if (lbpmTimeCountService == null) {
			lbpmTimeCountService=getService(ILbpmTimeCountService.class);
		}
		return lbpmTimeCountService;
	}

	@Override
	public IRuleProviderManager getRuleService() {
		if (ruleService == null) {
			ruleService=getService(IRuleProviderManager.class);
		}
		return ruleService;
	}

	/**
	 * Plain accessor with no context lookup, so it returns null until setProcessInfoLoader has
	 * been called.
	 */
	@Override
	public ProcessInfoLoader getProcessInfoLoader() {
		return processInfoLoader;
	}

	
	public void setProcessInfoLoader(ProcessInfoLoader processInfoLoader) {
		this.processInfoLoader = processInfoLoader;
	}
	
	@Override
	public OrgTemporaryStore getOrgTemporaryStore() {
		return orgTemporaryStore;
	}
	
	public void setOrgTemporaryStore(OrgTemporaryStore orgTemporaryStore) {
		this.orgTemporaryStore = orgTemporaryStore;
	}

	/**
	 * This service is never looked up in the context; without its setter it stays null.
	 */
	@Override
	public ILbpmExpecterLogAccessService getLbpmExpecterLogAccessService() {
		return lbpmExpecterLogAccessService;
	}

	public void setLbpmExpecterLogAccessService(
            ILbpmExpecterLogAccessService lbpmExpecterLogAccessService) {
		this.lbpmExpecterLogAccessService = lbpmExpecterLogAccessService;
	}

	@Override
	public ILbpmFollowService getLbpmFollowService() {
		if (lbpmFollowService == null) {
			lbpmFollowService =getService(ILbpmFollowService.class);
        }
		return lbpmFollowService;
	}	
	
	@Override
	public ILbpmCardService getLbpmCardService() {
		if (lbpmCardService == null) {
			lbpmCardService =getService(ILbpmCardService.class);
        }
		return lbpmCardService;
	}
	
	/**
	 * Picks one bean of the given type. Among all bean names for the type, the first whose
	 * instance is an AOP proxy wins; if none is proxied, the bean under the first name is used.
	 * With beans "a" (plain) and "b" (proxied) it returns "b", with only plain beans it returns
	 * "a", and with none it returns null.
	 */
	private <T> T getService(Class<T> type) {
		T service =null;
		// true also counts non-singleton beans; false stops Spring from initialising FactoryBeans
		// or lazy singletons just to test their type, so beans whose type is only known that way
		// may not be listed.
		String[] beanNames=this.applicationContext.getBeanNamesForType(type, true, false);
		if(beanNames!=null && beanNames.length>0){
			Object instance;
			for(String name:beanNames){
				instance =this.applicationContext.getBean(name);
				// A proxied instance carries the advice Spring applies to the bean, which a plain
				// bean of the same type does not.
				if(AopUtils.isAopProxy(instance)){
					service =type.cast(instance);
					break;
				}
			}
			// Fallback when no candidate is proxied; for a singleton, getBean returns the instance
			// already created in the loop.
			if(service==null)
				service =type.cast( this.applicationContext.getBean(beanNames[0]));
		}
		return service;
	}
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext =applicationContext;

	}

}
