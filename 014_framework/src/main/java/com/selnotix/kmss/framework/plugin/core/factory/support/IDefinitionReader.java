/*
 * Reads plugin definitions into a definition registry from a location string, several locations,
 * or a resource. Each call returns an int and fails with ParseDefinitionException.
 */
package com.selnotix.kmss.framework.plugin.core.factory.support;

import com.selnotix.kmss.framework.plugin.core.io.IResource;
import com.selnotix.kmss.framework.plugin.core.support.IDefinitionRegistry;

/**
 * 描述：继 DefinitionRegistry (注入扩展点，扩展 I/O)
 */
public interface IDefinitionReader {
	public int loadDefinitions(String location) throws ParseDefinitionException;

	public int loadDefinitions(String[] locations) throws ParseDefinitionException;

	public int loadDefinitions(IResource resource)
			throws ParseDefinitionException;

	/**
	 * The registry that the definitions are loaded into.
	 */
	public IDefinitionRegistry getFactory();
}
