/*
 * Builds dom4j SAXReaders that merge adjacent text, resolve entities through the given resolver
 * and sort parse problems by severity. Warnings are only logged, while errors and fatal errors are
 * logged with the file name and line and added to the caller's list. After reading, the caller
 * checks that list to learn whether parsing failed.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import java.util.List;

import org.dom4j.io.SAXReader;
import org.hibernate.internal.util.xml.DTDEntityResolver;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * 读取Hibernate映射文件的dom4j读取器：映射的DTD从Hibernate包中读取，解析错误记入给定列表
 */
public class XMLHelper {

	private static final Logger log = LoggerFactory.getLogger(XMLHelper.class);

	/**
	 * A shared resolver instance that callers can pass as the entityResolver argument.
	 */
	public static final EntityResolver DEFAULT_DTD_RESOLVER = new DTDEntityResolver();

	/**
	 * @param file 文件名，用于错误信息
	 * @param errorsList 解析错误（SAXParseException）加入此列表
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public SAXReader createSAXReader(final String file, final List errorsList, EntityResolver entityResolver) {
		SAXReader reader = new SAXReader();
		reader.setMergeAdjacentText(true);
		reader.setEntityResolver(entityResolver);
		reader.setErrorHandler(new ErrorHandler() {
			@Override
			public void warning(SAXParseException e) {
				log.warn("{}: {}", file, e.getMessage());
			}

			@Override
			public void error(SAXParseException e) {
				log.error("Error parsing XML: {}({}) {}", file, e.getLineNumber(), e.getMessage());
				errorsList.add(e);
			}

			@Override
			public void fatalError(SAXParseException e) {
				// Fatal errors take the same path as errors, so they are logged and collected in
				// errorsList instead of being thrown by the handler.
				error(e);
			}
		});
		return reader;
	}

}
