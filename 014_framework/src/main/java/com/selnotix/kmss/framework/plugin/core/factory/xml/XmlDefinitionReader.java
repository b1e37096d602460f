/*
 * Turns plugin XML files into extension point definitions held in a private registry. Each
 * location is resolved by the resource loader and parsed into a DOM with the chosen validation
 * mode. The DOM goes, together with the registry, the resource and the optional interceptor, to
 * the definition parser, which does the registering. The registry keeps definitions by id in
 * arrival order, and counting ids before and after a file gives the number of new points. Any
 * failure other than a ParseDefinitionException is wrapped into one that names the resource.
 */
package com.selnotix.kmss.framework.plugin.core.factory.xml;

import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;
import com.selnotix.kmss.framework.plugin.core.factory.support.ParseDefinitionException;
import com.selnotix.kmss.framework.plugin.core.io.DefaultResourceLoader;
import com.selnotix.kmss.framework.plugin.core.io.IResource;
import com.selnotix.kmss.framework.plugin.core.io.IResourceLoader;
import com.selnotix.kmss.framework.plugin.core.support.DefaultListableFactory;
import com.selnotix.kmss.framework.plugin.core.support.IDefinitionRegistry;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * 插件XML配置读取器：逐个读取plugin.xml等文件，由解析器把扩展点和扩展定义登记到本读取器的注册表，
 * 工厂通过addDefinitionRegistry取得该注册表
 */
public class XmlDefinitionReader implements IXmlDefinitionReader {

	private static final Log logger = LogFactory.getLog(XmlDefinitionReader.class);

	/**
	 * This JAXP attribute, with validation on, selects W3C XML Schema checks in place of DTD
	 * checks.
	 */
	private static final String SCHEMA_LANGUAGE_ATTRIBUTE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";

	private static final String XSD_SCHEMA_LANGUAGE = "http://www.w3.org/2001/XMLSchema";

	/**
	 * Keyed by point id in a LinkedHashMap. A later definition whose id is already present
	 * replaces the value but keeps the first definition's position in the returned array.
	 */
	private final IDefinitionRegistry registry = new IDefinitionRegistry() {

		private final Map<String, IExtensionPointDefinition> definitions = new LinkedHashMap<String, IExtensionPointDefinition>();

		@Override
		public void registerExtensionPointDefinition(IExtensionPointDefinition definition) {
			definitions.put(definition.getId(), definition);
		}

		@Override
		public IExtensionPointDefinition getExtensionPointDefinition(String pointId) {
			return definitions.get(pointId);
		}

		@Override
		public IExtensionPointDefinition[] getExtensionPointDefinitions() {
			return definitions.values().toArray(new IExtensionPointDefinition[definitions.size()]);
		}
	};

	/**
	 * Unprefixed locations are read from the class path unless setResourceLoader sets another
	 * loader.
	 */
	private IResourceLoader resourceLoader = new DefaultResourceLoader();

	/**
	 * Only VALIDATION_XSD turns validation on; any other mode parses without validating.
	 */
	private int validationMode = VALIDATION_NONE;

	private IXmlDefinitionParser definitionParser = new XmlDefinitionParser();

	private IXmlReaderInterceptor readerInterceptor;

	private final IXmlDocumentLoader documentLoader = new IXmlDocumentLoader() {
		@Override
		public Document loadDocument(InputSource inputSource, EntityResolver entityResolver,
				ErrorHandler handler, int mode) throws Exception {
			// A new factory is built for each document, so a change of validationMode between
			// calls takes effect at once.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Without the schema language attribute, validating true would check against a DTD
			// rather than the XSD.
			if (mode == VALIDATION_XSD) {
				factory.setValidating(true);
				factory.setAttribute(SCHEMA_LANGUAGE_ATTRIBUTE, XSD_SCHEMA_LANGUAGE);
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(entityResolver);
			builder.setErrorHandler(handler);
			return builder.parse(inputSource);
		}
	};

	/**
	 * Warnings are only logged, while errors and fatal errors are rethrown. Any validation error
	 * therefore stops the parse and reaches the catch in loadDefinitions, which wraps it with the
	 * resource description.
	 */
	private final ErrorHandler errorHandler = new ErrorHandler() {
		@Override
		public void warning(SAXParseException ex) {
			logger.warn("Ignored XML validation warning", ex);
		}

		@Override
		public void error(SAXParseException ex) throws SAXException {
			throw ex;
		}

		@Override
		public void fatalError(SAXParseException ex) throws SAXException {
			throw ex;
		}
	};

	/**
	 * 读取到的定义放入本读取器的注册表，由工厂（factory.addDefinitionRegistry）合并
	 */
	public XmlDefinitionReader(DefaultListableFactory factory) {
		super();
	}

	/** 不带前缀的位置由资源加载器解析，Web上下文按Web目录读取 */
	public void setResourceLoader(IResourceLoader resourceLoader) {
		this.resourceLoader = resourceLoader;
	}

	@Override
	public void setValidationMode(int validationMode) {
		this.validationMode = validationMode;
	}

	@Override
	public void setDefinitionParser(IXmlDefinitionParser definitionParser) {
		this.definitionParser = definitionParser;
	}

	@Override
	public void setReaderInterceptor(IXmlReaderInterceptor interceptor) {
		this.readerInterceptor = interceptor;
	}

	@Override
	public int loadDefinitions(String[] locations) throws ParseDefinitionException {
		int count = 0;
		// Locations are read in order, and the first failure stops the rest while leaving earlier
		// files' definitions in the registry.
		for (String location : locations) {
			count += loadDefinitions(location);
		}
		return count;
	}

	@Override
	public int loadDefinitions(String location) throws ParseDefinitionException {
		// The location string is resolved only through resourceLoader, so setResourceLoader
		// decides how unprefixed paths are found.
		return loadDefinitions(resourceLoader.getResource(location));
	}

	/**
	 * @return 读取后注册表中扩展点定义增加的个数
	 */
	@Override
	public int loadDefinitions(IResource resource) throws ParseDefinitionException {
		// A missing resource fails at once with its description, before any stream is opened.
		if (!resource.exists()) {
			throw new ParseDefinitionException("Could not open " + resource.getDescription()
					+ " - it does not exist");
		}
		// Example of the count: with 3 points registered, a file defining 2 new ids and 1 existing
		// id returns 2, because the replacement does not change the size.
		int before = registry.getExtensionPointDefinitions().length;
		try {
			InputStream in = resource.getInputStream();
			try {
				InputSource source = new InputSource(in);
				// The system id lets the parser resolve relative references in the file against
				// the resource's own URL.
				source.setSystemId(resource.getURL().toString());
				Document doc = documentLoader.loadDocument(source, new DelegatingEntityResolver(resourceLoader),
						errorHandler, validationMode);
				definitionParser.registerDefinitions(doc, new XmlReaderContext(registry, resource, readerInterceptor));
			} finally {
				// The stream is closed whether parsing succeeds or throws.
				in.close();
			}
		} catch (ParseDefinitionException e) {
			throw e;
		} catch (Exception e) {
			throw new ParseDefinitionException("Could not parse " + resource.getDescription() + ": "
					+ e.getMessage(), e);
		}
		logger.info("Loaded plugin definitions from " + resource.getDescription());
		return registry.getExtensionPointDefinitions().length - before;
	}

	@Override
	public IDefinitionRegistry getFactory() {
		return registry;
	}

}
