package com.selnotix.kmss.sys.property.interfaces.extendsion;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;

/**
 * 属性扩展点插件
 *
 */
public interface ISysPropertyPlugin {

	/**
	 * @param extension
	 *            插件配置
	 */
	public void init(IExtension extension);

	/**
	 * @return 返回类型需由子类确定
	 */
	public <T> T result();
}
