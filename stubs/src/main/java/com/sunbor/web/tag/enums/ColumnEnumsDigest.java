package com.sunbor.web.tag.enums;

import java.io.File;
import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;

/**
 * Stands in for the sunbor tag library's enum file reader. columnEnumsFiles holds the enum files,
 * comma separated (paths on disk, under the web content path, or on the class path). Each file
 * reads:
 * 
 * <pre>
 * &lt;enums&gt;
 *   &lt;type name="doc_status" bundle="sys-doc" default="10"&gt;
 *     &lt;value-label value="10" label-key="status.draft" [label="..."] [bundle="..."]/&gt;
 *   &lt;/type&gt;
 * &lt;/enums&gt;
 * </pre>
 */
public class ColumnEnumsDigest {

	private static final Logger logger = LoggerFactory.getLogger(ColumnEnumsDigest.class);

	public static String columnEnumsFiles;

	private static ColumnEnums columnEnums;

	private static String digestedFiles;

	/** the enums of columnEnumsFiles, read again when the file list changes */
	public static synchronized ColumnEnums getColumnEnums() {
		if (columnEnums == null || !same(digestedFiles, columnEnumsFiles)) {
			columnEnums = digest(columnEnumsFiles);
			digestedFiles = columnEnumsFiles;
		}
		return columnEnums;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static ColumnEnums digest(String files) {
		ColumnEnums enums = new ColumnEnums();
		if (files == null) {
			return enums;
		}
		for (String path : files.split("[,;]")) {
			path = path.trim();
			if (path.length() == 0) {
				continue;
			}
			try (InputStream in = open(path)) {
				if (in == null) {
					logger.warn("enum file not found: " + path);
					continue;
				}
				read(new SAXReader().read(in), enums);
			} catch (Exception e) {
				logger.error("cannot read enum file " + path, e);
			}
		}
		return enums;
	}

	private static InputStream open(String path) throws Exception {
		File file = new File(path);
		if (!file.isFile()) {
			String root = PluginConfigLocationsUtil.getWebContentPath();
			if (root != null) {
				file = new File(root, path);
			}
		}
		if (file.isFile()) {
			return new java.io.FileInputStream(file);
		}
		String res = path.startsWith("/") ? path.substring(1) : path;
		return ColumnEnumsDigest.class.getClassLoader().getResourceAsStream(res);
	}

	private static void read(Document doc, ColumnEnums enums) {
		for (Object o : doc.getRootElement().elements("type")) {
			Element typeElement = (Element) o;
			Type type = new Type();
			type.setName(typeElement.attributeValue("name"));
			type.setBundle(typeElement.attributeValue("bundle"));
			type.setDefaultValue(typeElement.attributeValue("default"));
			for (Object v : typeElement.elements("value-label")) {
				Element e = (Element) v;
				ValueLabel valueLabel = new ValueLabel();
				valueLabel.setValue(e.attributeValue("value"));
				valueLabel.setLabelKey(e.attributeValue("label-key"));
				valueLabel.setLabel(e.attributeValue("label"));
				valueLabel.setBundle(e.attributeValue("bundle"));
				type.addValueLabel(valueLabel);
			}
			enums.addType(type);
		}
	}
}
