/*
 * Merges extension point definitions from reader registries, orders them with the point plot's
 * comparator, and turns each one into a loaded extension point on its first lookup or in
 * instantiateAllPlugin. A lookup checks the loaded map first, then locks the definition and guards
 * against reentry before running a chain of load interceptors that ends in createExtensionPoint.
 * There each extension definition passes the registry processors, a rule lookup and an optional
 * validator. It is then added with the storage mode and key from the default extension plot.
 * Errors are rethrown, except in safe mode, where they are logged and the failed point or
 * extension is left out.
 */
package com.selnotix.kmss.framework.plugin.core.support;

import com.selnotix.kmss.framework.plugin.core.PluginsException;
import com.selnotix.kmss.framework.plugin.core.config.Extension;
import com.selnotix.kmss.framework.plugin.core.config.ExtensionValidatorError;
import com.selnotix.kmss.framework.plugin.core.config.ExtensionValidatorInfo;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionDefinition;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionRuleDefinition;
import com.selnotix.kmss.framework.plugin.core.event.IEventManager;
import com.selnotix.kmss.framework.plugin.core.event.IExtensionPlot;
import com.selnotix.kmss.framework.plugin.core.event.IExtensionPointPlot;
import com.selnotix.kmss.framework.plugin.core.event.IExtensionValidator;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointChain;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointInterceptor;
import com.selnotix.kmss.framework.plugin.core.event.IRegistryProcessor;
import com.selnotix.kmss.framework.plugin.core.event.InterceptorProcessor;
import com.selnotix.kmss.framework.plugin.core.factory.IConfigurableListableFactory;
import com.selnotix.kmss.framework.plugin.core.factory.IDependentBean;
import com.selnotix.kmss.framework.plugin.core.factory.support.ParseDefinitionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * 默认的插件工厂：合并各注册表中的扩展点定义，按扩展点事件规则排序后逐个装载。
 * 装载一个扩展点时依次经过装载拦截器（全局的及扩展点event "load"指定的），最后校验其扩展定义，
 * 按存放方式生成扩展。尚未装载的扩展点在第一次被查找时装载。
 */
public class DefaultListableFactory implements IConfigurableListableFactory, IEventManager {

	private static final Log logger = LogFactory.getLog(DefaultListableFactory.class);

	/** 扩展点声明中指定装载拦截器的event名称 */
	public static final String LOAD_EVENT_NAME = "load";

	/**
	 * Registries in the order they were added; doBeforeInitAllPlugin reads them in this order
	 * before sorting.
	 */
	private final List<IDefinitionRegistry> registries = new ArrayList<IDefinitionRegistry>();

	/**
	 * Merged map from id to definition; an empty map while registries exist means it must be
	 * rebuilt.
	 */
	private final Map<String, IExtensionPointDefinition> definitions = new LinkedHashMap<String, IExtensionPointDefinition>();

	/**
	 * Loaded points, read without a lock on the fast lookup path.
	 */
	private final Map<String, IExtensionPoint> points = new ConcurrentHashMap<String, IExtensionPoint>();

	/**
	 * Ids of points whose load is running; a nested lookup of the same id on the loading thread
	 * gets null instead of recursing.
	 */
	private final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Keeps registration order, which destroy walks backwards.
	 */
	private final Map<String, IDependentBean> dependentBeans = new LinkedHashMap<String, IDependentBean>();

	private final List<IRegistryProcessor> registryProcessors = new ArrayList<IRegistryProcessor>();

	private final List<InterceptorProcessor> interceptorProcessors = new ArrayList<InterceptorProcessor>();

	private final List<ILoadPointInterceptor> pointInterceptors = new ArrayList<ILoadPointInterceptor>();

	private IExtensionValidator defaultValidator;

	private IExtensionPointPlot extensionPointPlot;

	private IExtensionPlot defaultExtensionPlot;

	private boolean safeMode = false;

	/** 加入一个读取器的注册表 */
	public void addDefinitionRegistry(IDefinitionRegistry registry) {
		// Clearing the merged map makes the next lookup rebuild it with this registry included.
		registries.add(registry);
		definitions.clear();
	}

	/** 合并全部注册表中的扩展点定义，并按扩展点事件规则排序 */
	@Override
	public synchronized void doBeforeInitAllPlugin() {
		List<IExtensionPointDefinition> list = new ArrayList<IExtensionPointDefinition>();
		for (IDefinitionRegistry registry : registries) {
			Collections.addAll(list, registry.getExtensionPointDefinitions());
		}
		if (extensionPointPlot != null) {
			// Collections.sort is stable, so definitions the comparator ranks equal keep registry
			// order.
			Collections.sort(list, extensionPointPlot.getLoadComparator());
		}
		definitions.clear();
		// With two definitions of one id, put keeps the position of the first in sorted order but
		// the value of the last.
		for (IExtensionPointDefinition definition : list) {
			definitions.put(definition.getId(), definition);
		}
	}

	private synchronized Map<String, IExtensionPointDefinition> getDefinitions() {
		// The map is rebuilt lazily after a setter cleared it; with no registries it stays empty
		// and every lookup finds nothing.
		if (definitions.isEmpty() && !registries.isEmpty()) {
			doBeforeInitAllPlugin();
		}
		return definitions;
	}

	/** 按顺序装载全部扩展点 */
	@Override
	public void instantiateAllPlugin() throws PluginsException {
		// A copy of the ids is walked, so a rebuild of the map during loading does not disturb the
		// loop.
		for (String pointId : new ArrayList<String>(getDefinitions().keySet())) {
			getExtensionPoint(pointId);
		}
		logger.info("plugin factory loaded " + points.size() + " extension points");
	}

	@Override
	public IExtensionPoint getExtensionPoint(String pointId) {
		// A null id and an id without a definition both give null rather than an error.
		if (pointId == null) {
			return null;
		}
		IExtensionPoint point = points.get(pointId);
		if (point != null) {
			return point;
		}
		IExtensionPointDefinition definition = getDefinitions().get(pointId);
		if (definition == null) {
			return null;
		}
		// Locking the definition object lets different points load in parallel. A second thread
		// asking for the same point waits, then finds it loaded.
		synchronized (definition) {
			point = points.get(pointId);
			if (point != null) {
				return point;
			}
			// 正在装载中的扩展点（如装载框架扩展点时）不重复装载
			if (!loading.add(pointId)) {
				return null;
			}
			try {
				loadExtensionPoint(definition);
			} finally {
				// The id is freed even when loading throws, so a later lookup can try again.
				loading.remove(pointId);
			}
		}
		// Null here when safe mode swallowed a failure or nothing registered the point.
		return points.get(pointId);
	}

	private void loadExtensionPoint(final IExtensionPointDefinition definition) {
		// The global interceptors are copied, so the point's own interceptor is added for this
		// load only.
		final List<ILoadPointInterceptor> interceptors = new ArrayList<ILoadPointInterceptor>(pointInterceptors);
		try {
			String eventClass = definition.getEvent(LOAD_EVENT_NAME);
			if (StringUtils.hasText(eventClass)) {
				// The class named by the point's load event is instantiated fresh for each load
				// and runs after all global interceptors.
				interceptors.add((ILoadPointInterceptor) BeanUtils.instantiateClass(ClassUtils.forName(
						eventClass.trim(), ClassUtils.getDefaultClassLoader())));
			}
			// Each interceptor is passed through every interceptor processor in order, and the
			// last object returned replaces it in the list.
			for (int i = 0; i < interceptors.size(); i++) {
				ILoadPointInterceptor interceptor = interceptors.get(i);
				for (InterceptorProcessor processor : interceptorProcessors) {
					interceptor = processor.doAfterInitInterceptor(interceptor);
				}
				interceptors.set(i, interceptor);
			}
			// The chain keeps one index, and each doLoad hands the next interceptor the chain
			// itself. With global A and B and load event C, the order is A, B, C, then
			// createExtensionPoint; an interceptor that does not call the chain ends the load with
			// its own result.
			IExtensionPoint point = new ILoadPointChain() {
				private int index = 0;

				@Override
				public IExtensionPoint doLoad(IExtensionPointDefinition pointDefinition) throws Exception {
					if (index < interceptors.size()) {
						return interceptors.get(index++).doLoad(pointDefinition, this);
					}
					return createExtensionPoint(pointDefinition);
				}
			}.doLoad(definition);
			// A null result registers nothing here.
			if (point != null) {
				points.put(definition.getId(), point);
			}
		} catch (RuntimeException e) {
			handleError("装载扩展点[" + definition.getId() + "]失败", e);
		} catch (Exception e) {
			handleError("装载扩展点[" + definition.getId() + "]失败", new ParseDefinitionException(e.getMessage(), e));
		}
	}

	private void handleError(String msg, RuntimeException e) {
		// In safe mode the error is only logged and the caller carries on; otherwise it is logged
		// and rethrown. So the continue statements after handleError calls are reached only in
		// safe mode.
		if (safeMode) {
			logger.error(msg + "，安全模式下忽略", e);
		} else {
			logger.error(msg, e);
			throw e;
		}
	}

	/**
	 * 校验扩展点的全部扩展定义，生成扩展放入扩展点。声明了规则的扩展点，扩展的item须有对应规则
	 */
	private IExtensionPoint createExtensionPoint(IExtensionPointDefinition definition) {
		ExtensionPoint point = new ExtensionPoint(definition);
		IExtensionValidator validator = getValidator(definition);
		// Validators get a copy of the dependent beans as they stand when this load starts.
		Map<String, IDependentBean> beans = new LinkedHashMap<String, IDependentBean>(dependentBeans);
		for (String model : definition.getModelList()) {
			for (IExtensionDefinition extensionDefinition : definition.getExtensionList(model)) {
				// Any registry processor can veto an extension, which is then skipped without an
				// error.
				if (!isAllowRegistry(extensionDefinition)) {
					continue;
				}
				// Without a validator the rule name is the extension's name attribute; with one,
				// the validator's keyword decides it.
				String ruleName = validator == null ? extensionDefinition.getAttribute("name")
						: validator.getKeyword(extensionDefinition);
				IExtensionRuleDefinition rule = point.getRuleDefinition(ruleName);
				// Virtual points accept extensions that match no rule, and those are added with a
				// null storage mode and key.
				if (rule == null && !definition.isVirtual()) {
					handleError("扩展点[" + definition.getId() + "]没有item[" + ruleName + "]的规则",
							new ParseDefinitionException(extensionDefinition.toString()));
					continue;
				}
				// Validation runs only when there is both a rule and a validator, and a failure
				// reports every collected error through getErrorMessage.
				if (rule != null && validator != null) {
					ExtensionValidatorInfo info = new ExtensionValidatorInfo(definition);
					if (!validator.validate(rule, extensionDefinition, beans, info)) {
						handleError("扩展校验失败：" + extensionDefinition,
								new ParseDefinitionException(getErrorMessage(info)));
						continue;
					}
				}
				IExtension extension = new Extension(extensionDefinition, definition.getId());
				// The default extension plot applies only to extensions that have a rule. It may
				// itself be null, in which case a null mode and key are passed.
				IExtensionPlot plot = rule == null ? null : defaultExtensionPlot;
				point.addExtension(extension, plot == null ? null : plot.getStoragePlot(rule, extensionDefinition),
						plot == null ? null : plot.getPlotKey(rule, extension));
			}
		}
		// The point is registered here too, so it stays in the map when an interceptor returns
		// null after calling the chain; a non-null chain result then overwrites it.
		points.put(definition.getId(), point);
		return point;
	}

	private IExtensionValidator getValidator(IExtensionPointDefinition definition) {
		// A point naming a validator class gets a new instance of it on each load; other points
		// get the shared default, which may be null.
		String validateBean = definition.getValidateBean();
		if (StringUtils.hasText(validateBean)) {
			try {
				return (IExtensionValidator) BeanUtils.instantiateClass(ClassUtils.forName(validateBean.trim(),
						ClassUtils.getDefaultClassLoader()));
			} catch (ClassNotFoundException e) {
				// A missing validator class becomes a ParseDefinitionException naming the point,
				// and the load's catch hands it to handleError.
				throw new ParseDefinitionException("扩展点[" + definition.getId() + "]的校验类不存在：" + validateBean, e);
			}
		}
		return defaultValidator;
	}

	private String getErrorMessage(ExtensionValidatorInfo info) {
		StringBuilder buff = new StringBuilder();
		List<ExtensionValidatorError> errors = new ArrayList<ExtensionValidatorError>();
		// Rule errors come first, then extension errors. Each message ends with "; " and carries
		// its exception in parentheses when there is one, as in "msg (exception); ".
		Collections.addAll(errors, info.getErrorRuleList());
		Collections.addAll(errors, info.getErrorExtensionList());
		for (ExtensionValidatorError error : errors) {
			buff.append(error.getValidateErrorInfo());
			if (error.getException() != null) {
				buff.append(" (").append(error.getException()).append(")");
			}
			buff.append("; ");
		}
		return buff.toString();
	}

	@Override
	public IExtension getExtension(String extensionPointId, String model, String extensionId) {
		// Lookups load the point on demand; an unknown point gives null here and an empty array
		// from getExtensions.
		IExtensionPoint point = getExtensionPoint(extensionPointId);
		return point == null ? null : point.getExtension(model, extensionId);
	}

	@Override
	public IExtension[] getExtensions(String extensionPointId, String templateModel) {
		IExtensionPoint point = getExtensionPoint(extensionPointId);
		return point == null ? new IExtension[0] : point.getExtensions(templateModel);
	}

	@Override
	public IExtension[] getExtensions(String extensionPointId, String templateModel, String plugins) {
		IExtensionPoint point = getExtensionPoint(extensionPointId);
		return point == null ? new IExtension[0] : point.getExtensions(templateModel, plugins);
	}

	@Override
	public IExtensionPoint[] getExtensionPoints() {
		List<IExtensionPoint> list = new ArrayList<IExtensionPoint>();
		// Loads each known point in merged order and leaves out any that give null.
		for (String pointId : new ArrayList<String>(getDefinitions().keySet())) {
			IExtensionPoint point = getExtensionPoint(pointId);
			if (point != null) {
				list.add(point);
			}
		}
		return list.toArray(new IExtensionPoint[list.size()]);
	}

	@Override
	public synchronized void registerDependentBean(String targetBeanName, IDependentBean dependentBean) {
		dependentBeans.put(targetBeanName, dependentBean);
	}

	@Override
	public synchronized IDependentBean getDependentBean(String targetBeanName) {
		return dependentBeans.get(targetBeanName);
	}

	@Override
	public synchronized Collection<IDependentBean> getAllDependentBeans() {
		return new ArrayList<IDependentBean>(dependentBeans.values());
	}

	@Override
	public boolean isAllowRegistry(Object object) {
		// Every processor must accept; the first refusal ends the check, and with no processors
		// everything is allowed.
		for (IRegistryProcessor processor : registryProcessors) {
			if (!processor.postProcessBeforeRegistry(object)) {
				return false;
			}
		}
		return true;
	}

	/** 销毁依赖插件（后注册的先销毁），清空已装载的扩展点 */
	@Override
	public void destroy() {
		// Beans are destroyed in reverse registration order, and a RuntimeException from one is
		// logged while the rest are still destroyed.
		List<IDependentBean> beans = new ArrayList<IDependentBean>(getAllDependentBeans());
		Collections.reverse(beans);
		for (IDependentBean bean : beans) {
			try {
				bean.destroy();
			} catch (RuntimeException e) {
				logger.error("销毁依赖插件出错", e);
			}
		}
		synchronized (this) {
			dependentBeans.clear();
		}
		// The definitions are kept, so a lookup after destroy loads the point again.
		points.clear();
	}

	@Override
	public void setSafeMode(boolean safeMode) {
		this.safeMode = safeMode;
	}

	@Override
	public void setDefaultValidator(IExtensionValidator defaultValidator) {
		this.defaultValidator = defaultValidator;
	}

	@Override
	public IExtensionValidator getDefaultValidator() {
		return defaultValidator;
	}

	@Override
	public void setExtensionPointPlot(IExtensionPointPlot extensionPointPlot) {
		this.extensionPointPlot = extensionPointPlot;
		// Clearing the merged map makes the next lookup re-sort with the new comparator.
		definitions.clear();
	}

	@Override
	public IExtensionPointPlot getExtensionPointPlot() {
		return extensionPointPlot;
	}

	@Override
	public void setDefaultExtensionPlot(IExtensionPlot defaultExtensionPlot) {
		this.defaultExtensionPlot = defaultExtensionPlot;
	}

	@Override
	public IExtensionPlot getDefaultExtensionPlot() {
		return defaultExtensionPlot;
	}

	@Override
	public void addRegistryProcessor(IRegistryProcessor registryProcessor) {
		registryProcessors.add(registryProcessor);
	}

	@Override
	public IRegistryProcessor[] getRegistryProcessors() {
		return registryProcessors.toArray(new IRegistryProcessor[registryProcessors.size()]);
	}

	@Override
	public void addInterceptorProcessor(InterceptorProcessor interceptor) {
		interceptorProcessors.add(interceptor);
	}

	@Override
	public void addLoadPointInterceptor(ILoadPointInterceptor pointInterceptor) {
		pointInterceptors.add(pointInterceptor);
	}

}
