/*
 * Walks each subdirectory of the working directory that holds the module's hibernate.xml and
 * parses each mapping file it lists. For each class element it writes one JSON dictionary through
 * write, which recurses into nested subclasses. collect turns each property-like element into a
 * dictionary line, descending into join elements, and dictOf wraps those lines with the global
 * block. Each written class's lines are stored in attrsOf under its full name. A later class whose
 * extends attribute names it starts from those lines, so the order of files and elements decides
 * what is inherited.
 */
package com.selnotix.kmss.code.create.hbmdict;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A development tool, run from the project root: for each Hibernate mapping that a module's
 * KmssConfig/&lt;module&gt;/hibernate.xml names, writes the data dictionary of its models
 * and of their subclasses (KmssConfig/&lt;module&gt;/data-dict/&lt;Model&gt;.json, the form SysDataDict reads), its message keys
 * in the module's bundle and its service bean by the naming conventions (table.&lt;model&gt;,
 * &lt;model&gt;.&lt;property&gt;, &lt;model&gt;Service).
 */
public class Runner {

	/**
	 * The module path, such as sys/calendar. It picks the config folder and, with '/' turned to
	 * '-', the message bundle.
	 */
	private final String module;

	/** The dictionary entries of each class written so far, for its subclasses. */
	private final Map<String, List<String>> attrsOf = new HashMap<>();

	public Runner(String module) {
		this.module = module;
	}

	public void run() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turns off loading of the external DTD that mapping files declare, so parsing does not
		// fetch it.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// listFiles returns null when the directory can't be listed; the empty array then makes
		// the loop do nothing.
		File[] parts = new File(".").listFiles();
		for (File part : parts == null ? new File[0] : parts) {
			File config = new File(part, "src/main/webapp/WEB-INF/KmssConfig/" + module);
			File hibernate = new File(config, "hibernate.xml");
			if (!hibernate.isFile()) {
				continue;
			}
			NodeList mappings = builder.parse(hibernate).getElementsByTagName("mapping");
			for (int i = 0; i < mappings.getLength(); i++) {
				String resource = ((Element) mappings.item(i)).getAttribute("resource");
				Document hbm = builder.parse(new File(part, "src/main/resources/" + resource));
				Element root = hbm.getDocumentElement();
				for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element && ((Element) n).getTagName().endsWith("class")) {
						Element cls = (Element) n;
						// The inherited lines come from attrsOf under the full name of the extends
						// class. When that class has not been written yet, or there is no extends
						// attribute, the lookup gives null and only the class's own properties are
						// used.
						write(config, cls, root.getAttribute("package"), attrsOf.get(className(cls.getAttribute("extends"), root.getAttribute("package"))));
					}
				}
			}
		}
	}

	/** Writes the dictionary of a class (with the properties of its superclass) and of its subclasses. */
	private void write(File config, Element cls, String pkg, List<String> inherited) throws Exception {
		String model = className(cls.getAttribute("name"), pkg);
		// A copy, so lines added for this class never reach the list stored for its superclass.
		List<String> attrs = new ArrayList<>(inherited == null ? new ArrayList<String>() : inherited);
		collect(cls, model, pkg, attrs);
		attrsOf.put(model, attrs);
		// The file takes the simple class name; for example, com.x.model.SysCalendarMain writes
		// data-dict/SysCalendarMain.json.
		File dict = new File(config, "data-dict/" + model.substring(model.lastIndexOf('.') + 1) + ".json");
		dict.getParentFile().mkdirs();
		Files.write(dict.toPath(), dictOf(cls, model, attrs).getBytes(StandardCharsets.UTF_8));
		System.out.println(dict.getPath());
		for (Node n = cls.getFirstChild(); n != null; n = n.getNextSibling()) {
			// A subclass nested inside this element is written right away, with this class's full
			// list as its inherited lines.
			if (n instanceof Element && ((Element) n).getTagName().endsWith("subclass")) {
				write(config, (Element) n, pkg, attrs);
			}
		}
	}

	/** The properties of a class element (and of its joined tables) as dictionary entries. */
	private void collect(Element cls, String model, String pkg, List<String> attrs) {
		String bundle = module.replace('/', '-');
		String simple = model.substring(model.lastIndexOf('.') + 1);
		// Example: module sys/calendar with model SysCalendarMain gives the prefix
		// sys-calendar:sysCalendarMain, so property fdName gets the key
		// sys-calendar:sysCalendarMain.fdName.
		String key = bundle + ":" + Character.toLowerCase(simple.charAt(0)) + simple.substring(1);
		for (Node n = cls.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element e = (Element) n;
			String prop = e.getAttribute("name"), attr = null;
			switch (e.getTagName()) {
			case "id":
				// The id entry always gets type String and no messageKey, whatever the mapping
				// declares.
				attr = "\"propertyType\": \"id\", \"name\": \"" + prop + "\", \"type\": \"String\", \"column\": \"" + e.getAttribute("column") + "\"";
				break;
			case "property":
				attr = "\"propertyType\": \"simple\", \"type\": \"" + typeOf(e.getAttribute("type")) + "\", \"messageKey\": \"" + key + "." + prop
						+ "\", \"column\": \"" + e.getAttribute("column") + "\"";
				break;
			case "many-to-one":
				attr = "\"propertyType\": \"model\", \"type\": \"" + className(e.getAttribute("class"), pkg) + "\", \"messageKey\": \"" + key + "."
						+ prop + "\", \"column\": \"" + e.getAttribute("column") + "\"";
				break;
			case "join":
				// A join's properties are appended to the same list, as if they were declared on
				// the class.
				collect(e, model, pkg, attrs);
				break;
			case "bag":
			case "list":
			case "set":
				// Takes the second descendant element in document order as the element type. For
				// <key column="k"/><one-to-many class="X"/> the type is X and the column is k; if
				// no such element exists, the type is empty.
				Element of = (Element) e.getElementsByTagName("*").item(1);
				Element k = (Element) e.getElementsByTagName("key").item(0);
				attr = "\"propertyType\": \"list\", \"type\": \"" + className(of == null ? "" : of.getAttribute("class"), pkg)
						+ "\", \"messageKey\": \"" + key + "." + prop + "\", \"column\": \"" + (k == null ? "" : k.getAttribute("column")) + "\""
						+ (e.hasAttribute("table") ? ", \"table\": \"" + e.getAttribute("table") + "\"" : "");
				break;
			default:
			}
			if (attr != null) {
				attrs.add("\t\t\"" + prop + "\": { " + attr + " }");
			}
		}
	}

	private String dictOf(Element cls, String model, List<String> attrs) {
		String bundle = module.replace('/', '-');
		String simple = model.substring(model.lastIndexOf('.') + 1);
		String key = bundle + ":" + Character.toLowerCase(simple.charAt(0)) + simple.substring(1);
		// The table key and service bean drop the bundle prefix from key. For
		// sys-calendar:sysCalendarMain this gives messageKey sys-calendar:table.sysCalendarMain
		// and serviceBean sysCalendarMainService.
		return "{\n\t\"global\": {\n\t\t\"modelName\": \"" + model + "\",\n\t\t\"messageKey\": \"" + bundle + ":table." + key.substring(bundle.length() + 1)
				+ "\",\n\t\t\"table\": \"" + cls.getAttribute("table") + "\",\n\t\t\"serviceBean\": \"" + key.substring(bundle.length() + 1)
				+ "Service\"\n\t},\n\t\"attrs\": {\n" + String.join(",\n", attrs) + "\n\t}\n}\n";
	}

	private static String className(String name, String pkg) {
		// Names with a dot, and the empty name, are kept as given; others get the package
		// prefixed, so Foo in com.x becomes com.x.Foo.
		return name.contains(".") || name.isEmpty() ? name : pkg + "." + name;
	}

	/**
	 * Maps mapping type names to dictionary types. Any other name, including an absent type (an
	 * empty attribute), becomes String.
	 */
	private static String typeOf(String hbmType) {
		switch (hbmType) {
		case "long":
			return "Long";
		case "integer":
			return "Integer";
		case "boolean":
			return "Boolean";
		case "double":
			return "Double";
		case "timestamp":
		case "date":
			return "DateTime";
		default:
			return "String";
		}
	}
}
