/*
 * Pairs the registry being filled with the resource being read, so parsers can register
 * definitions and name the source file in error messages.
 */
package com.selnotix.kmss.framework.plugin.core.factory.support;

import com.selnotix.kmss.framework.plugin.core.io.IResource;
import com.selnotix.kmss.framework.plugin.core.support.IDefinitionRegistry;

/**
 * 描述：定义读流
 */
public class ReaderContext {
	/**
	 * Returned by getRegistry; the name differs from the getter.
	 */
	private IDefinitionRegistry factory;
	private IResource resource;

	public ReaderContext(IDefinitionRegistry factory, IResource resource) {
		this.factory = factory;
		this.resource = resource;
	}

	public final IDefinitionRegistry getRegistry() {
		return this.factory;
	}

	public final IResource getResource() {
		return this.resource;
	}

}
