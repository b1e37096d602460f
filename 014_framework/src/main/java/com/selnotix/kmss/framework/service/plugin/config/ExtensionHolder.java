/*
 * Registry pre-processor that decides whether a definition is kept before registration. Anything
 * other than an extension definition is kept. An extension definition is dropped only when it has
 * an enable attribute whose resolved value is not exactly true.
 */
package com.selnotix.kmss.framework.service.plugin.config;

import com.selnotix.kmss.framework.plugin.core.PluginsException;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionDefinition;
import com.selnotix.kmss.framework.plugin.core.event.IRegistryProcessor;
import com.selnotix.kmss.framework.service.plugin.util.ConfigUtil;

/**
 * if configured parameter enable IS NOT true,
 * will not load this extension item.
 */
public class ExtensionHolder implements IRegistryProcessor {
    
    /**
     * 表示启用参数
     */
    private static final String PARAM_ENABLE_ATTRIBUTE = "enable";

    public boolean postProcessBeforeRegistry(Object definition)
            throws PluginsException {
        if (!IExtensionDefinition.class
                .isAssignableFrom(definition.getClass())) {
            return true;
        }
        IExtensionDefinition eDefinition = (IExtensionDefinition) definition;
        String enableValue = eDefinition.getAttribute(PARAM_ENABLE_ATTRIBUTE);
        // A missing enable attribute means the extension is enabled.
        if (enableValue == null) {
            return true;
        }
        // Placeholders are resolved first, and the check is case-sensitive, so True disables the
        // extension.
        String _value = ConfigUtil.getPlaceHolderValue(enableValue);
        if (_value != null && "true".equals(_value)) {
            return true;
        }
        return false;
    }

}
