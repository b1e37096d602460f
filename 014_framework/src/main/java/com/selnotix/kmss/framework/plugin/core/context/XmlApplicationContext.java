package com.selnotix.kmss.framework.plugin.core.context;

import com.selnotix.kmss.framework.plugin.core.factory.support.ParseDefinitionException;
import com.selnotix.kmss.framework.plugin.core.factory.xml.IXmlDefinitionReader;
import com.selnotix.kmss.framework.plugin.core.support.DefaultListableFactory;

/**
 * Created with no arguments. Locations and servlet context are set afterwards.
 */
public class XmlApplicationContext extends AbstractWebApplicationContext {

	public XmlApplicationContext() {
		super();
	}

	/**
	 * Replaces the XML loading with an empty body, so refresh leaves the new factory without
	 * definitions.
	 */
	@Override
	protected void loadDefinitions(DefaultListableFactory factory)
			throws ParseDefinitionException {
	}

	protected void initDefinitionReader(IXmlDefinitionReader reader) {

	}

	protected void loadDefinitions(IXmlDefinitionReader reader)
			throws ParseDefinitionException {
	}

	@Override
	protected String[] getDefaultConfigLocations() {
		return null;
	}

}
