/*
 * Resolves plugin schema references from the class path instead of their system ids. A SAX parser
 * calls resolveEntity for each external entity. If the file name at the end of the system id, with
 * any .xsd suffix removed, is in the known list, the schema is opened from a fixed class path
 * folder. Otherwise it returns null, which tells the SAX parser to fall back to its own
 * resolution.
 */
package com.selnotix.kmss.framework.plugin.core.factory.xml;

import com.selnotix.kmss.framework.plugin.core.io.IResource;
import com.selnotix.kmss.framework.plugin.core.io.IResourceLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DelegatingEntityResolver implements EntityResolver {

	private IResourceLoader resourceLoader;

	/**
	 * Schema base names without the .xsd suffix. It always starts with plugin and may have extra
	 * names from the constructor.
	 */
	private List<String> fileNames;
	private static final String[] XSD_NAMES = { "plugin" };

	private static final String XSD_SUFFIX = ".xsd";

	/**
	 * Schema files are read from this class path folder, e.g. plugin.xsd.
	 */
	private static final String XSD_LOCATION = IResourceLoader.CLASSPATH_URL_PREFIX
			+ "com/selnotix/kmss/framework/plugin/core/factory/xml/";

	/**
	 * Recognises only the built-in plugin schema.
	 */
	public DelegatingEntityResolver(IResourceLoader resourceLoader) {
		this(resourceLoader, null);
	}

	public DelegatingEntityResolver(IResourceLoader resourceLoader,
			String[] fileNames) {
		this.resourceLoader = resourceLoader;
		// Must run before resolveEntity is used, because fileNames is built here.
		loadFileNames(fileNames);
	}

	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		if (systemId != null
				&& fileNames.contains(cleanName(getFileName(systemId), XSD_SUFFIX))) {
			InputSource source = getSource(systemId);
			// Keeps the public id from the request on the returned source. getSource has already
			// set the original system id.
			source.setPublicId(publicId);
			return source;
		}
		return null;
	}

	private void loadFileNames(String[] fileNames) {
		// A new ArrayList is needed because the list returned by Arrays.asList has a fixed size
		// and add would fail.
		this.fileNames = new ArrayList<String>(Arrays.asList(XSD_NAMES));
		if (fileNames != null) {
			for (String fileName : fileNames) {
				// Names are stored without their suffix, so "foo.xsd" and "foo" both register
				// "foo". Entries must not be null, since cleanName calls endsWith on them.
				this.fileNames.add(cleanName(fileName, XSD_SUFFIX));
			}
		}
	}

	private InputSource getSource(String systemId) throws IOException {
		// The file name keeps its suffix here, so "plugin.xsd" is loaded from the folder as
		// "plugin.xsd".
		IResource resource = resourceLoader.getResource(XSD_LOCATION
				+ getFileName(systemId));
		InputSource source = new InputSource(resource.getInputStream());
		source.setSystemId(systemId);
		return source;
	}

	private String getFileName(String url) {
		// Backslashes are normalised first, so Windows paths split the same way. Example:
		// "a\\b/c.xsd" gives "c.xsd". With no slash, lastIndexOf returns -1 and the whole string
		// is kept.
		String path = url.replace('\\', '/');
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private String cleanName(String fileName, String tdoName) {
		// Removes the suffix only when it is present. Example: "plugin.xsd" becomes "plugin",
		// while "plugin" is returned unchanged.
		return fileName.endsWith(tdoName) ? fileName.substring(0,
				fileName.length() - tdoName.length()) : fileName;
	}
}
