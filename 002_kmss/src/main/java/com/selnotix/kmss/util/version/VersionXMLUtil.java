/*
 * Parses one XML file with dom4j's SAXReader when the instance is created, then maps its elements
 * onto Description, Module and Modify beans. A path that is not an existing regular file gives an
 * instance with no document, so both getters return their empty result instead of failing. An
 * unreadable or malformed file throws IllegalArgumentException from getInstance.
 */
package com.selnotix.kmss.util.version;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads a module's version files: description.xml (getDescriprion) and version.xml
 * (getVersionModify). A missing file reads as empty.
 */
public class VersionXMLUtil {

	private final Document document;

	private VersionXMLUtil(Document document) {
		this.document = document;
	}

	public static VersionXMLUtil getInstance(String path) {
		File file = new File(path);
		// Both directories and missing paths land here.
		if (!file.isFile()) {
			return new VersionXMLUtil(null);
		}
		try {
			return new VersionXMLUtil(new SAXReader().read(file));
		} catch (DocumentException e) {
			throw new IllegalArgumentException("cannot read " + path, e);
		}
	}

	private static String text(Element parent, String name) {
		Element e = parent.element(name);
		// getTextTrim trims the text and collapses inner whitespace to single spaces. An absent
		// child gives null, and an empty child gives an empty string.
		return e == null ? null : e.getTextTrim();
	}

	/**
	 * The description, or null when the file is missing or its root is not &lt;description&gt;.
	 */
	public Description getDescriprion() {
		if (document == null || !"description".equals(document.getRootElement().getName())) {
			return null;
		}
		Description description = new Description();
		Element m = document.getRootElement().element("module");
		if (m != null) {
			Module module = new Module();
			module.setModuleName(text(m, "module-name"));
			module.setModulePath(text(m, "module-path"));
			module.setBaseline(text(m, "baseline"));
			module.setSerialNum(text(m, "serial-num"));
			module.setParallelVersion(text(m, "parallel-version"));
			module.setIsCustom(text(m, "is-custom"));
			description.setModule(module);
		}
		return description;
	}

	/**
	 * The &lt;modify&gt; entries of the file in their order.
	 */
	public List<Modify> getVersionModify() {
		List<Modify> list = new ArrayList<Modify>();
		if (document == null) {
			return list;
		}
		// Only direct children of the root named modify are read, whatever the root element is
		// called.
		for (Object obj : document.getRootElement().elements("modify")) {
			Element e = (Element) obj;
			Modify modify = new Modify();
			modify.setAuthor(text(e, "author"));
			modify.setDescription(text(e, "description"));
			modify.setBaseline(text(e, "baseline"));
			String time = text(e, "revision-time");
			if (time != null && time.length() > 0) {
				try {
					// SimpleDateFormat is lenient by default, so out-of-range month or day values
					// roll over rather than fail. Only text that does not match the pattern
					// throws.
					modify.setRevisionTime(new SimpleDateFormat("yyyy-MM-dd").parse(time));
				} catch (ParseException ex) {
					throw new IllegalArgumentException("revision-time: " + time, ex);
				}
			}
			list.add(modify);
		}
		return list;
	}
}
