/*
 * Loads the area-isolation settings into one shared IsolationConfig, created when the class is
 * first loaded. The private constructor reads area-isolation.xml from the configuration directory
 * and validates it against area-isolation.xsd as it unmarshals. Any failure is logged and leaves
 * getConfiguration returning null.
 */
package com.selnotix.kmss.sys.authorization.util;

import com.selnotix.kmss.sys.authorization.model.config.IsolationConfig;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * 读取场所隔离配置文件
 */
public class XMLConvertor {
	
	private Logger logger = LoggerFactory.getLogger(DefaultValidationEventHandler.class);
	private IsolationConfig configuration = null;
	/**
	 * Built eagerly at class initialization, so the file is read once, and edits to it need the
	 * class loaded again.
	 */
	private static XMLConvertor convertor = new XMLConvertor();
	
	public IsolationConfig getConfiguration() {
		return configuration;
	}

	private XMLConvertor() {
		String xmlFilePath = ConfigLocationsUtil.getKmssConfigPath()
                + "/sys/authorization/area-isolation.xml";
		String xsdFilePath = ConfigLocationsUtil.getKmssConfigPath()
                + "/sys/authorization/area-isolation.xsd";
		// Every exception is caught here, so a missing file, a schema error or an invalid document
		// never stops the class from loading.
		try {
			configuration = unmarshal(new File(xmlFilePath),
                    new File(xsdFilePath), IsolationConfig.class);
		} catch (Exception e) {
			logger.error("场所隔离配置文件加载失败", e);
		}
	}

	/**
	 * 获取XMLConvertor实例
	 */
	public static XMLConvertor getInstance() {
		return convertor;
	}

	/**
	 * 以文件形式进行XML解析，并按文件指定的schema进行验证
	 */
	@SuppressWarnings("unchecked")
	private <T> T unmarshal(File inputXmlFile, File inputXsdFile, Class<T> clazz)
			throws JAXBException, SAXException {
		JAXBContext jaxbContext = JAXBContext.newInstance(clazz);

		// 从文件中进行XML反序列化
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

		// 验证schema
		SchemaFactory schemaFactory = SchemaFactory
				.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

		// With this schema set on the unmarshaller, the XML is validated while it is read, and
		// validation events go to the handler set below.
		Schema schema = schemaFactory.newSchema(inputXsdFile);
		unmarshaller.setSchema(schema);

		unmarshaller.setEventHandler(new DefaultValidationEventHandler());

		// The cast is unchecked, so the root element must bind to clazz.
		return (T) unmarshaller.unmarshal(inputXmlFile);
	}
}
