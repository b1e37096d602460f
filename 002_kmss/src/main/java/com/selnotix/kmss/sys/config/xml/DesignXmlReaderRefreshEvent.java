/*
 * Spring application event with no payload beyond its source, used as the signal that the module
 * design data was reloaded.
 */
package com.selnotix.kmss.sys.config.xml;

import org.springframework.context.ApplicationEvent;

/**
 * 事件：模块设计信息（design.xml）已重新加载，依赖设计信息的注册（如portlet）需要重新执行
 */
public class DesignXmlReaderRefreshEvent extends ApplicationEvent {

	private static final long serialVersionUID = -8123489520745091642L;

	public DesignXmlReaderRefreshEvent(Object source) {
		super(source);
	}

}
