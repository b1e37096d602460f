/*
 * Plugin extension parser: init takes an IExtension, and result returns a value of the type the
 * caller chooses.
 */
package com.selnotix.kmss.component.bklink.service;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;

public interface ICompBkLinkPluginParse {
    public <T> T result();
    public void init(IExtension ext);

}
