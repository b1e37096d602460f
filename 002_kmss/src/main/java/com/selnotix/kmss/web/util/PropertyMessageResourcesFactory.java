/*
 * Factory whose resources are PropertyMessageResources read from .properties files, given this
 * factory, the config string and the inherited returnNull setting.
 */
package com.selnotix.kmss.web.util;

/**
 * 支持读取.property文件的MessageResources工厂。
 */
public class PropertyMessageResourcesFactory extends MessageResourcesFactory {

	@Override
	public MessageResources createResources(String config) {
		return new PropertyMessageResources(this, config, returnNull);
	}
}
