/*
 * Context whose constructors store the given locations and then, unless refresh is false, refresh
 * immediately. Any loading failure is therefore thrown from the constructor.
 */
package com.selnotix.kmss.framework.plugin.core.context;

/**
 * 基于Classpath下的配置文件
 */
public class ClassPathXmlApplicationContext extends AbstractXmlApplicationContext {

	/**
	 * 通过classpath路径对应的文件来创建一个新的ClassPathXmlApplicationContext
	 */
	public ClassPathXmlApplicationContext(String configLocation) {
		this(new String[] { configLocation });
	}

	/**
	 * 通过classpath路径对应的文件来创建一个新的ClassPathXmlApplicationContext
	 */
	public ClassPathXmlApplicationContext(String[] configLocations) {
		this(configLocations, true);
	}

	/**
	 * 通过classpath路径对应的文件来创建一个新的ClassPathXmlApplicationContext
	 */
	public ClassPathXmlApplicationContext(String[] configLocations, boolean refresh) {
		// Passing false lets the caller change settings such as the display name before calling
		// refresh.
		super();
		setConfigLocations(configLocations);
		if (refresh) {
			this.refresh();
		}
	}

}
