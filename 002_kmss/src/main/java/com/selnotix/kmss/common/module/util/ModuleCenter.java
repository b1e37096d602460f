package com.selnotix.kmss.common.module.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.ClassUtils;
import org.hibernate.Hibernate;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.module.core.enhance.IBeanEnhance;
import com.selnotix.kmss.common.module.core.proxy.IDynamicProxy;
import com.selnotix.kmss.common.module.core.register.annotation.depend.ApiMethod;
import com.selnotix.kmss.common.module.core.register.annotation.depend.Dependency;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.SpringBeanUtil;

/**
 * Reaches modules that may be absent without compiling against them: beans by property names
 * (enhanceBean), static methods of a class (getStaticProxy), the service of a model
 * (findServiceByModel) and the services behind an API interface marked @Dependency
 * (getApiProxy). Each lookup gives null when the module is absent.
 */
public class ModuleCenter {

	/** mechanisms of beans that keep no mechanism map of their own */
	private static final Map<Object, Map<String, Object>> MECHANISMS = Collections
			.synchronizedMap(new WeakHashMap<Object, Map<String, Object>>());

	public static <T> IBeanEnhance<T> enhanceBean(T bean) {
		return bean == null ? null : new BeanEnhance<T>(bean);
	}

	/** a new bean of the class, null when the class is absent */
	public static IBeanEnhance<?> createEnhanceBean(String className) {
		Class<?> clazz = findClass(className);
		if (clazz == null) {
			return null;
		}
		try {
			return enhanceBean(clazz.newInstance());
		} catch (Exception e) {
			ExceptionUtil.handleException("cannot create " + className, e, WarnLevel.WARN);
			return null;
		}
	}

	/** the static methods of the class, null when the class is absent */
	public static IDynamicProxy getStaticProxy(String className) {
		Class<?> clazz = findClass(className);
		return clazz == null ? null : new MethodProxy(clazz, null);
	}

	/** the service of the model (its data dictionary service bean), null when there is none */
	public static IDynamicProxy findServiceByModel(Object model) {
		if (model == null) {
			return null;
		}
		SysDictModel dict = SysDataDict.getInstance().getModel(Hibernate.getClass(model).getName());
		if (dict == null || dict.getServiceBean() == null || !hasBean(dict.getServiceBean())) {
			return null;
		}
		Object service = SpringBeanUtil.getBean(dict.getServiceBean());
		return new MethodProxy(service.getClass(), service);
	}

	/**
	 * An implementation of the API interface that calls the bean its @Dependency names (or the
	 * serviceBean of a method's @ApiMethod), the method of the same name (or the @ApiMethod
	 * value); null when that bean is absent.
	 */
	public static Object getApiProxy(final Class<?> apiClass) {
		Dependency dependency = apiClass.getAnnotation(Dependency.class);
		if (dependency == null || !hasBean(dependency.value())) {
			return null;
		}
		final String defaultBean = dependency.value();
		return Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[] { apiClass },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args)
							throws Throwable {
						if (method.getDeclaringClass() == Object.class) {
							if ("equals".equals(method.getName())) {
								return proxy == args[0];
							}
							if ("hashCode".equals(method.getName())) {
								return System.identityHashCode(proxy);
							}
							return apiClass.getName() + " -> " + defaultBean;
						}
						String beanName = defaultBean;
						String methodName = method.getName();
						ApiMethod apiMethod = method.getAnnotation(ApiMethod.class);
						if (apiMethod != null) {
							methodName = apiMethod.value();
							if (apiMethod.serviceBean().length() > 0) {
								beanName = apiMethod.serviceBean();
							}
						}
						Object bean = SpringBeanUtil.getBean(beanName);
						return new MethodProxy(bean.getClass(), bean).invoke(methodName, args);
					}
				});
	}

	/** puts the mechanism of the key that one form carries into the other */
	public static void copyMechanism(String key, IExtendForm from, IExtendForm to) {
		Object mechanism = from.getMechanismMap().get(key);
		if (mechanism == null) {
			to.getMechanismMap().remove(key);
		} else {
			to.getMechanismMap().put(key, mechanism);
		}
	}

	/** the key of a mechanism class: its simple name without "Form" */
	static String mechanismKey(Class<?> clazz) {
		String name = clazz.getSimpleName();
		return name.endsWith("Form") ? name.substring(0, name.length() - 4) : name;
	}

	private static boolean hasBean(String name) {
		return SpringBeanUtil.getApplicationContext() != null
				&& SpringBeanUtil.getApplicationContext().containsBean(name);
	}

	private static Class<?> findClass(String className) {
		try {
			return Class.forName(className, true, ModuleCenter.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** calls the public methods of a class (static ones when target is null) by name */
	private static class MethodProxy implements IDynamicProxy {

		private final Class<?> clazz;

		private final Object target;

		MethodProxy(Class<?> clazz, Object target) {
			this.clazz = clazz;
			this.target = target;
		}

		@Override
		public Object invoke(String methodName, Object[] args) throws Exception {
			Object[] values = args == null ? new Object[0] : args;
			for (Method method : clazz.getMethods()) {
				if (!method.getName().equals(methodName)
						|| method.getParameterTypes().length != values.length
						|| (target == null && !Modifier.isStatic(method.getModifiers()))) {
					continue;
				}
				Object[] actual = fit(method.getParameterTypes(), values);
				if (actual == null) {
					continue;
				}
				try {
					return method.invoke(target, actual);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getTargetException();
					if (cause instanceof Exception) {
						throw (Exception) cause;
					}
					throw e;
				}
			}
			throw new NoSuchMethodException(clazz.getName() + "." + methodName);
		}

		/** the arguments for the parameter types (beans unwrapped as needed), null if none fit */
		private static Object[] fit(Class<?>[] types, Object[] values) {
			Object[] actual = new Object[values.length];
			for (int i = 0; i < values.length; i++) {
				Object value = values[i];
				if (value != null && !ClassUtils.isAssignable(value.getClass(), types[i], true)
						&& value instanceof IBeanEnhance) {
					value = ((IBeanEnhance<?>) value).getBean();
				}
				if (value == null ? types[i].isPrimitive()
						: !ClassUtils.isAssignable(value.getClass(), types[i], true)) {
					return null;
				}
				actual[i] = value;
			}
			return actual;
		}
	}

	private static class BeanEnhance<T> implements IBeanEnhance<T> {

		private final T bean;

		BeanEnhance(T bean) {
			this.bean = bean;
		}

		@Override
		public T getBean() {
			return bean;
		}

		@Override
		public Class<?> getBeanClass() {
			return Hibernate.getClass(bean);
		}

		@Override
		public <R> R get(Class<R> type) {
			return type.isInstance(bean) ? type.cast(bean) : null;
		}

		@Override
		public Object getProperty(String name) {
			try {
				return PropertyUtils.isReadable(bean, name) ? PropertyUtils.getProperty(bean, name)
						: null;
			} catch (Exception e) {
				ExceptionUtil.handleException("cannot read " + name, e, WarnLevel.DEBUG);
				return null;
			}
		}

		@Override
		public Object getProperty(String name, Class<?> type) {
			Object value = getProperty(name);
			if (value == null || type.isInstance(value)) {
				return value;
			}
			return ConvertUtils.convert(value.toString(), type);
		}

		@Override
		public void setProperty(String name, Object value) {
			try {
				if (PropertyUtils.isWriteable(bean, name)) {
					Class<?> type = PropertyUtils.getPropertyType(bean, name);
					if (value != null && type != null
							&& !ClassUtils.isAssignable(value.getClass(), type, true)) {
						value = ConvertUtils.convert(value.toString(), type);
					}
					PropertyUtils.setProperty(bean, name, value);
				}
			} catch (Exception e) {
				ExceptionUtil.handleException("cannot write " + name, e, WarnLevel.WARN);
			}
		}

		@SuppressWarnings("unchecked")
		private Map<String, Object> mechanisms() {
			if (bean instanceof IExtendForm) {
				return ((IExtendForm) bean).getMechanismMap();
			}
			Object own = getProperty("mechanismMap");
			if (own instanceof Map) {
				return (Map<String, Object>) own;
			}
			synchronized (MECHANISMS) {
				Map<String, Object> map = MECHANISMS.get(bean);
				if (map == null) {
					map = new HashMap<String, Object>();
					MECHANISMS.put(bean, map);
				}
				return map;
			}
		}

		@Override
		public IBeanEnhance<?> getMechanism(String key) {
			return enhanceBean(mechanisms().get(key));
		}

		@Override
		public <M> M getMechanismModel(Class<M> modelClass) {
			Object mechanism = mechanisms().get(mechanismKey(modelClass));
			return modelClass.isInstance(mechanism) ? modelClass.cast(mechanism) : null;
		}

		@Override
		public <F> F getMechanismForm(Class<F> formClass) {
			Object mechanism = mechanisms().get(mechanismKey(formClass));
			return formClass.isInstance(mechanism) ? formClass.cast(mechanism) : null;
		}

		@Override
		public void setMechanism(Object mechanism) {
			if (mechanism != null) {
				mechanisms().put(mechanismKey(Hibernate.getClass(mechanism)), mechanism);
			}
		}
	}
}
