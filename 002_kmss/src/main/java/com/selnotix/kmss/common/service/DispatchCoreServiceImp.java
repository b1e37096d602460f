/*
 * Forwards every document event and conversion of ICoreOuterService to each mechanism bean found
 * in the application context, one after another, and joins their export data. The list of targets
 * is built from the context on first use and then cached. setApplicationContext clears that cache,
 * and setCoreServices can replace it. Each forwarding method calls the services in list order and
 * stops at the first exception, so later services are not called for that event.
 */
package com.selnotix.kmss.common.service;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.aop.framework.AopProxyUtils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;

/**
 * Bean "dispatchCoreService": hands each event of a main document on to every mechanism service
 * of the application context (each one checks itself whether the document carries its
 * mechanism). exportData joins their models.
 */
public class DispatchCoreServiceImp implements IDispatchCoreService, ApplicationContextAware {

	/**
	 * Source of the mechanism beans. It stays null until Spring calls setApplicationContext, and
	 * while it is null getCoreServices builds an empty list.
	 */
	private ApplicationContext applicationContext;

	/**
	 * Cached dispatch list; null means the next getCoreServices call rebuilds it.
	 */
	private List<ICoreOuterService> coreServices;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
		// Dropping the cache makes the next call read the beans of this context, so a list given
		// earlier through setCoreServices is discarded.
		this.coreServices = null;
	}

	/**
	 * The mechanism services: every ICoreOuterService bean that is no dispatcher, each once (a
	 * transaction proxy stands for its target bean).
	 */
	protected List<ICoreOuterService> getCoreServices() {
		if (coreServices == null) {
			// Keyed by object identity, so a proxy and the bean it wraps count as one service,
			// while two distinct objects that are equal() stay separate. The resulting list
			// follows this map's iteration order, not bean definition order.
			Map<Object, ICoreOuterService> byTarget = new IdentityHashMap<Object, ICoreOuterService>();
			if (applicationContext != null) {
				for (ICoreOuterService service : applicationContext
						.getBeansOfType(ICoreOuterService.class).values()) {
					// Skipping dispatchers, this bean included, keeps a dispatcher from forwarding
					// to itself or to another dispatcher.
					if (service instanceof IDispatchCoreService) {
						continue;
					}
					// For a proxy with a single fixed target this is the wrapped bean; for a plain
					// bean it is null, and the bean becomes its own key.
					Object target = AopProxyUtils.getSingletonTarget(service);
					if (target == null) {
						target = service;
					}
					// A proxy always replaces the entry for its target, while a plain bean only
					// fills an empty slot. So the proxy is the one called, whatever order the
					// context returns the two in.
					if (!byTarget.containsKey(target) || target != service) {
						byTarget.put(target, service);
					}
				}
			}
			coreServices = new ArrayList<ICoreOuterService>(byTarget.values());
		}
		return coreServices;
	}

	public void setCoreServices(List<ICoreOuterService> coreServices) {
		this.coreServices = coreServices;
	}

	@Override
	public void add(IBaseModel model) throws Exception {
		for (ICoreOuterService service : getCoreServices()) {
			service.add(model);
		}
	}

	@Override
	public void update(IBaseModel model) throws Exception {
		for (ICoreOuterService service : getCoreServices()) {
			service.update(model);
		}
	}

	@Override
	public void delete(IBaseModel model) throws Exception {
		for (ICoreOuterService service : getCoreServices()) {
			service.delete(model);
		}
	}

	@Override
	public void deleteSoft(IBaseModel model) throws Exception {
		for (ICoreOuterService service : getCoreServices()) {
			service.deleteSoft(model);
		}
	}

	@Override
	public void update2Recover(IBaseModel model) throws Exception {
		for (ICoreOuterService service : getCoreServices()) {
			service.update2Recover(model);
		}
	}

	@Override
	public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		for (ICoreOuterService service : getCoreServices()) {
			service.convertFormToModel(form, model, requestContext);
		}
	}

	@Override
	public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		for (ICoreOuterService service : getCoreServices()) {
			service.convertModelToForm(form, model, requestContext);
		}
	}

	@Override
	public void cloneModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		for (ICoreOuterService service : getCoreServices()) {
			service.cloneModelToForm(form, model, requestContext);
		}
	}

	@Override
	public void initFormSetting(IExtendForm mainForm, String mainKey, IBaseModel settingModel,
			String settingKey, RequestContext requestContext) throws Exception {
		for (ICoreOuterService service : getCoreServices()) {
			service.initFormSetting(mainForm, mainKey, settingModel, settingKey, requestContext);
		}
	}

	@Override
	public void initModelSetting(IBaseModel mainModel, String mainKey, IBaseModel settingModel,
			String settingKey) throws Exception {
		for (ICoreOuterService service : getCoreServices()) {
			service.initModelSetting(mainModel, mainKey, settingModel, settingKey);
		}
	}

	@Override
	public List<?> exportData(String id, String modelName) throws Exception {
		// Always a new list, empty when there are no services; null results are skipped, and the
		// parts keep the order of the service list.
		List<Object> datas = new ArrayList<Object>();
		for (ICoreOuterService service : getCoreServices()) {
			List<?> list = service.exportData(id, modelName);
			if (list != null) {
				datas.addAll(list);
			}
		}
		return datas;
	}
}
