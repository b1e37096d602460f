/*
 * Parser that receives plugin extensions one at a time through init and is then asked for its
 * result.
 */
package com.selnotix.kmss.kms.common.hiezbase.service;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;

public interface IPluginParseService {
    
    void init(IExtension extension);
    
    <T> T result();
}
