package com.selnotix.kmss.common.module.core.enhance;

/**
 * A bean (model or form) of a module that may be absent, reached by property names, with the
 * mechanism beans (of other modules) it carries, each under its key (the mechanism's class simple
 * name without "Form").
 */
public interface IBeanEnhance<T> {

	public T getBean();

	public Class<?> getBeanClass();

	/** the bean as the type, null when it is none */
	public <R> R get(Class<R> type);

	/** the property's value, null when the bean has no such property */
	public Object getProperty(String name);

	/** the property's value converted to the type */
	public Object getProperty(String name, Class<?> type);

	/** sets the property when the bean has it */
	public void setProperty(String name, Object value);

	/** the mechanism bean of the key, null when there is none */
	public IBeanEnhance<?> getMechanism(String key);

	/** the mechanism model of the class, null when there is none */
	public <M> M getMechanismModel(Class<M> modelClass);

	/** the mechanism form of the class, null when there is none */
	public <F> F getMechanismForm(Class<F> formClass);

	/** attaches the mechanism bean under the key of its class */
	public void setMechanism(Object mechanism);
}
