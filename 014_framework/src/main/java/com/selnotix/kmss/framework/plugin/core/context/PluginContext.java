package com.selnotix.kmss.framework.plugin.core.context;

import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;

/**
 * 上下文
 */
public interface PluginContext extends IListablePluginFactory {

}
