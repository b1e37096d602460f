package com.selnotix.kmss.framework.plugin.core.factory.xml;

import com.selnotix.kmss.framework.plugin.core.io.IResourceLoader;

import java.io.IOException;
import java.util.List;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * SAX entity resolver that locates schema files through the given resource loader.
 */
public class DelegatingEntityResolver implements EntityResolver {

	private IResourceLoader resourceLoader;

	private List<String> fileNames;
	/**
	 * Known schema base names, stored without the XSD_SUFFIX extension.
	 */
	private static final String[] XSD_NAMES = { "plugin" };

	private static final String XSD_SUFFIX = ".xsd";

	public DelegatingEntityResolver(IResourceLoader resourceLoader) {

	}

	public DelegatingEntityResolver(IResourceLoader resourceLoader,
			String[] fileNames) {

	}

	/**
	 * Per the SAX contract, returning null lets the parser open the system id itself.
	 */
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		return null;
	}

	private void loadFileNames(String[] fileNames) {

	}

	private InputSource getSource(String systemId) throws IOException {
		return null;
	}

	private String getFileName(String url) {
		return null;
	}

	private String cleanName(String fileName, String tdoName) {
		return null;
	}
}
