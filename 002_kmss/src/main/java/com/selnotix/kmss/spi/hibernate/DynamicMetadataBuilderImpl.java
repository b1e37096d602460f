/*
 * Rewrites Hibernate hbm.xml mappings before Hibernate reads them. Each file is loaded from the
 * classpath or the filesystem and parsed with dom4j. It then gains per-language string columns and
 * enabled dynamic attribute fields, gets deterministic hashed index and unique-key names, and is
 * forced to dynamic-update before being re-serialized to an in-memory UTF-8 stream. The parsed
 * tree lives in the instance field document and the flag addCustomElements between steps, so one
 * instance handles one file at a time, and formatXml and the error dump read whichever document
 * was parsed last. Other helpers feed every file of a "dir:" directory into MetadataSources, read
 * the national-edition license flag and write DDL lines to a file.
 */
package com.selnotix.kmss.spi.hibernate;

import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.hibernate.IDynamicMetadataBuilder;
import com.selnotix.kmss.sys.hibernate.spi.XMLHelper;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeConfig;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeField;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeUtil;
import com.selnotix.kmss.util.LoggerUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.hibernate.HibernateException;
import org.hibernate.boot.MappingNotFoundException;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.jaxb.Origin;
import org.hibernate.boot.jaxb.SourceType;
import org.hibernate.cfg.Environment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.EntityResolver;

public class DynamicMetadataBuilderImpl implements IDynamicMetadataBuilder {

	/**
	 * Switches this class's logger to debug level when the builder is created, so the custom-field
	 * listing in addCustomElements is emitted.
	 */
	public DynamicMetadataBuilderImpl() {
		LoggerUtil.setLoggerDebug(this.getClass());
	}


	/**
	 * Encoding that hashedName uses before hashing; because it is a non-null constant, the
	 * platform-default branch there is never taken.
	 */
	private final String charset = "utf-8";


	/**
	 * Returns the configured adapter.datasource.fkNotifySql value exactly as read, with no default
	 * applied.
	 */
	public String getFKNotifySql() {
		String fkNotifySql = ResourceUtil
				.getKmssConfigString("adapter.datasource.fkNotifySql");
		return fkNotifySql;
	}

	// 索引名前缀
	private static final String indexPrefix = "INDX";

	// 唯一键名前缀
	private static final String uniqueKeyPrefix = "UNQK";

	private final static Logger log = LoggerFactory
			.getLogger(DynamicMetadataBuilderImpl.class);

	/**
	 * Read once per instance; Boolean.valueOf treats only a case-insensitive "true" as enabling
	 * the dumps of rewritten and failing mappings.
	 */
	private String enableString = ResourceUtil
			.getKmssConfigString("kmss.add.custom.elements.out.enable");

	/**
	 * Tree of the file currently being processed, replaced by each additionalMetadata(String) call
	 * and read afterwards by formatXml and additionalMetadataException.
	 */
	private Document document = null;

	/**
	 * Set when a dynamic attribute config exists for the mapped class, and reset after every file
	 * so the next file starts from false.
	 */
	private boolean addCustomElements = false;

	/**
	 * Pretty-prints the shared document field rather than a parameter, so it reflects the most
	 * recently parsed mapping.
	 */
	private String formatXml() throws Exception {
		OutputFormat format = OutputFormat.createPrettyPrint(); // 排版的格式
		format.setEncoding("UTF-8"); // 编码格式
		StringWriter stringWriter = new StringWriter();
		XMLWriter xmlWriter = new XMLWriter(stringWriter, format);
		xmlWriter.write(document);
		xmlWriter.close();
		return stringWriter.toString();
	}

	/**
	 * 向hbm.xml文档中添加属性节点
	 *
	 * @param classElement
	 * @param prop
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes", "unused" })
	private void addPropElement(Element classElement, SysDictCommonProperty prop)
			throws Exception {
		// Emits one property per supported language key; for a property fdName on column fd_name
		// and a key CN, this yields property fdNameCN on column fd_name_CN.
		Map<String, String> supportedLangsMap = SysLangUtil.getSupportedLangs();
		for (String langName : supportedLangsMap.keySet()) {
			Element propElement = classElement.addElement("property");
			propElement.addAttribute("name",
					prop.getName() + langName);
			String tableColumnName = prop.getColumn();
			// Keeps the suffixed column short: a 30-character column is cut to 27, so with "_CN"
			// appended it is 30 characters again.
			if (tableColumnName.length() > 27) {
				tableColumnName = tableColumnName.substring(0, 27);
			}
			propElement.addAttribute("column",
					tableColumnName + "_" + langName);
			propElement.addAttribute("update", "true");
			propElement.addAttribute("insert", "true");
			propElement.addAttribute("not-null", "false");
			// Non-simple properties fall back to length 1000; simple properties use the length
			// from their dictionary entry.
			int length = 1000;
			if (prop instanceof SysDictSimpleProperty) {
				SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty) prop;
				length = simpleProperty.getLength();
			}
			propElement.addAttribute("length", length + "");
			propElement.addAttribute("type", "java.lang.String");
			propElement.addAttribute("access",
					"com.selnotix.kmss.sys.metadata.service.spring.DynamicPropAccessor");
		}
	}

	@SuppressWarnings({ "unchecked", "unused" })
	private void addPropElement(Element classElement,
			DynamicAttributeField field) throws Exception {
		// With a join element present, columns go into the joined table, while ele1 keeps the
		// outer class element so multi-valued bags can still be placed on the class itself.
		Element joinEle = classElement.element("join");

		Element ele1 = null;

		if (joinEle != null) {
			ele1 = classElement;
			classElement = joinEle;
		}

		String propClass = field.getFieldType();
		// A field type in the com.selnotix.kmss package is mapped as an entity association instead
		// of a plain column.
		if (StringUtils.startsWith(propClass, "com.selnotix.kmss")) { // 关联关系
			// Only the exact string "true" makes the association multi-valued; anything else,
			// including null, yields a many-to-one.
			String isMulti = field.getIsMulti();
			if ("true".equals(isMulti)) { // 多值
				Element elementForAttr = null;

				if (ele1 != null) { // 存在join节点时，将bag节点插入到原class节点的首位
					Element bag = DocumentHelper.createElement("bag");
					// The new bag becomes the first child of the class, ahead of every existing
					// element including the join, instead of being appended after them.
					ele1.elements().add(0, bag);
					elementForAttr = bag;
				} else {
					elementForAttr = classElement.addElement("bag");// 直接添加在class节点中
				}

				elementForAttr.addAttribute("access",
						"com.selnotix.kmss.sys.property.custom.accessor.DynamicAttrAccessor");
				elementForAttr.addAttribute("name", field.getFieldName());
				elementForAttr.addAttribute("table", field.getTableName());
				elementForAttr.addAttribute("lazy", "true");
				// The link table points to the owner through fd_source_id and to the target entity
				// through fd_target_id.
				Element keyEle1 = elementForAttr.addElement("key");
				keyEle1.addAttribute("column", "fd_source_id");
				Element manyEle1 = elementForAttr.addElement("many-to-many");
				manyEle1.addAttribute("class", propClass);
				manyEle1.addAttribute("column", "fd_target_id");
			} else {
				// A single-valued association is stored as a foreign-key column on the field's own
				// column name.
				Element propElement = classElement.addElement("many-to-one");
				propElement.addAttribute("access",
						"com.selnotix.kmss.sys.property.custom.accessor.DynamicAttrAccessor");
				propElement.addAttribute("name", field.getFieldName());
				propElement.addAttribute("class", field.getFieldType());
				propElement.addAttribute("column", field.getColumnName());
				propElement.addAttribute("update", "true");
				propElement.addAttribute("insert", "true");
			}
		} else { // 普通基本字段
			Element propElement = classElement.addElement("property");
			propElement.addAttribute("name", field.getFieldName());
			propElement.addAttribute("column", field.getColumnName());
			propElement.addAttribute("update", "true");
			propElement.addAttribute("insert", "true");
			propElement.addAttribute("not-null", "false");
			// Length and scale are written only when the field declares them, leaving Hibernate's
			// defaults otherwise.
			if (field.hasLength()) {
				propElement.addAttribute("length", field.getFieldLength());
			}
			propElement.addAttribute("type", field.getFieldType());
			if (field.hasScale()) {
				propElement.addAttribute("scale", field.getScale());
			}
			propElement.addAttribute("access",
					"com.selnotix.kmss.sys.property.custom.accessor.DynamicAttrAccessor");
		}
	}

	/**
	 * 如果开启了多语言功能，添加多语言字段
	 *
	 * @param doc
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	private void addLangElements(Document doc) throws Exception {
		// Without multi-language support the document is left untouched.
		if (!SysLangUtil.isLangEnabled()) {
			return;
		}
		// Only a top-level class element is considered, so subclass mappings receive no language
		// columns.
		Element classEle = doc.getRootElement().element("class");
		if (classEle != null) {
			String name = classEle.attributeValue("name");
			if (StringUtil.isNull(name)) {
				return;
			}
			// The backup org-element model takes its language columns from the dictionary entry of
			// the live model, so both tables get the same columns.
			if ("com.selnotix.kmss.sys.organization.model.SysOrgElementBak"
					.equals(name)) {
				name = "com.selnotix.kmss.sys.organization.model.SysOrgElement";
			}
			SysDictModel dict = SysDataDict.getInstance().getModel(name);
			if (dict == null || !dict.isLangSupport()) {
				return;
			}
			List<SysDictCommonProperty> list = dict.getLanguageSuportList();
			if (list != null) {
				for (SysDictCommonProperty prop : list) {
					addPropElement(classEle, prop);
				}
			}
		}
	}


	/**
	 * 向表定义的xml节点中添加自定义的元素
	 *
	 * @param doc
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	private void addCustomElements(Document doc) throws Exception {
		// A class element is preferred; a subclass element is used only when no class element
		// exists.
		String name = null;
		Element classEle = doc.getRootElement().element("class");
		if (classEle != null) {
			name = classEle.attributeValue("name");
		} else {
			classEle = doc.getRootElement().element("subclass");
			if (classEle != null) {
				name = classEle.attributeValue("name");
			}
		}
		if (StringUtil.isNull(name)) {
			return;
		}

		// The backup person model reuses the dynamic attribute config of the live person model.
		if ("com.selnotix.kmss.sys.organization.model.SysOrgPersonBak"
				.equals(name)) {
			name = "com.selnotix.kmss.sys.organization.model.SysOrgPerson";
		}

		if (name != null) {
			DynamicAttributeConfig config = DynamicAttributeUtil
					.getDynamicAttributeConfig(name);
			if (config != null) {
				// The flag is raised as soon as a config exists, even if none of its fields is
				// enabled.
				addCustomElements = true;
				StringBuffer buf = new StringBuffer();
				for (DynamicAttributeField field : config.getFields()) {
					// 只有启用状态才处理
					if (!"true".equals(field.getStatus())) {
						continue;
					}
					addPropElement(classEle, field);
					buf.append(",").append(field.getFieldName()).append("(")
							.append(field.getColumnName()).append(")");
				}
				// Drops the leading comma, e.g. ",a(fd_a),b(fd_b)" becomes "a(fd_a),b(fd_b)".
				if (buf.length() > 0) {
					buf.deleteCharAt(0);
					log.debug("找到自定义字段：model=[" + name + "], fields=[" + buf.toString()
							+ "]，Hibernate将根据实际需求创建相应的字段。");
				}
				return;
			}
		}
	}

	/**
	 * 将hbm.xml映射文件添加索引
	 *
	 * @param doc
	 * @throws Exception
	 */
	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	private void additionIndex(Document doc) throws Exception {
		// Names the class's index and unique-key attributes; for a subclass the elements inside
		// its join are renamed too, while for a class only its direct children are.
		String classFullName = null;
		String classSampleName = null;
		Iterator propIt = null;
		Element classEle = doc.getRootElement().element("class");
		// Shared by every additionPropIndex call for this document, so properties and many-to-one
		// elements that use the same unique-key value form one group; index groups are kept per
		// call instead.
		Map<String, List<String>> uniqueKeyMap = new HashMap<String, List<String>>();

		if (classEle == null) {
			classEle = doc.getRootElement().element("subclass");
			if (classEle != null) {
				// The short name is the part after the last dot, e.g. "a.b.Foo" gives "Foo";
				// without a name attribute the table attribute is used as is.
				if (classEle.attribute("name") != null) {
					classFullName = classEle.attribute("name").getStringValue();
					classSampleName = classFullName.substring(
							classFullName.lastIndexOf(".") + 1,
							classFullName.length());
				} else {
					classFullName = classEle.attribute("table")
							.getStringValue();
					classSampleName = classFullName;
				}
				propIt = classEle.elementIterator("property");
				if (propIt != null) {
					additionPropIndex(propIt, classSampleName, uniqueKeyMap);
				}
				Iterator propItm = classEle.elementIterator("many-to-one");
				if (propItm != null) {
					additionPropIndex(propItm, classSampleName, uniqueKeyMap);
				}

				classEle = classEle.element("join");
				if (classEle != null) {
					propIt = classEle.elementIterator("property");
					additionPropIndex(propIt, classSampleName, uniqueKeyMap);
					Iterator joinPropItm = classEle
							.elementIterator("many-to-one");
					if (joinPropItm != null) {
						additionPropIndex(joinPropItm, classSampleName,
								uniqueKeyMap);
					}
				}
			}
		} else {
			if (classEle.attribute("name") != null) {
				classFullName = classEle.attribute("name").getStringValue();
				classSampleName = classFullName.substring(
						classFullName.lastIndexOf(".") + 1,
						classFullName.length());
			} else {
				classFullName = classEle.attribute("table").getStringValue();
				classSampleName = classFullName;
			}
			propIt = classEle.elementIterator("property");
			if (propIt != null) {
				additionPropIndex(propIt, classSampleName, uniqueKeyMap);
			}
			Iterator propItm = classEle.elementIterator("many-to-one");
			if (propItm != null) {
				additionPropIndex(propItm, classSampleName, uniqueKeyMap);
			}
		}

		// 操作完，清空引用
		uniqueKeyMap.clear();
		uniqueKeyMap = null;
	}

	/**
	 * 添加索引
	 * @param propIt
	 * @param classSampleName
	 * @param uniqueKeyMap
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	private void additionPropIndex(Iterator propIt, String classSampleName,
			Map<String, List<String>> uniqueKeyMap) throws Exception {
		Element propElem = null;
		String indexName = "";
		// Two passes are needed because whether an index or unique-key name is shared is known
		// only once every element has been seen.
		Map<String, List<String>> indexNameMap = new HashMap<String, List<String>>();
		List<String> propertyList = null;
		List<Element> listElement = new ArrayList<Element>();

		while (propIt.hasNext()) {
			propElem = (Element) propIt.next();
			listElement.add(propElem);

			String indexName1 = propElem.attributeValue("index");
			String uniqueKey = propElem.attributeValue("unique-key");
			if (StringUtil.isNotNull(indexName1)) {
				String nameProperty = propElem.attributeValue("name");
				if (!indexNameMap.containsKey(indexName1)) {
					propertyList = new ArrayList<String>();
					propertyList.add(nameProperty);
					indexNameMap.put(indexName1, propertyList);
				} else {
					propertyList = indexNameMap.get(indexName1);
					propertyList.add(nameProperty);
				}
			}

			if (StringUtil.isNotNull(uniqueKey)) {
				String nameProperty = propElem.attributeValue("name");
				if (!uniqueKeyMap.containsKey(uniqueKey)) {
					propertyList = new ArrayList<String>();
					propertyList.add(nameProperty);
					uniqueKeyMap.put(uniqueKey, propertyList);
				} else {
					propertyList = uniqueKeyMap.get(uniqueKey);
					propertyList.add(nameProperty);
				}
			}
		}

		// Second pass rewrites the attributes using the groups collected above.
		for (Element element : listElement) {
			propElem = element;
			String indexName1 = propElem.attributeValue("index");
			String uniqueKey = propElem.attributeValue("unique-key");

			// 针对many-to-one 的字段加索引
			if ("many-to-one".equals(propElem.getName())) {
				String foreignKey = propElem.attributeValue("foreign-key");
				// A many-to-one gets an automatic index when it has no index attribute and its
				// foreign-key is not "none"; since its index value is empty, the lookup below
				// finds no group and the else branch names it.
				if (StringUtil.isNull(indexName1)
						&& (StringUtil.isNull(foreignKey) || (StringUtil
								.isNotNull(foreignKey) && !"none"
								.equals(foreignKey)))) {
					propertyList = indexNameMap.get(indexName1);
					if (propertyList != null && 1 < propertyList.size()) { // 存在多个相同索引字段
						// Members of a shared index all get the hash of the original index name,
						// so they end up in one index under one name.
						indexName = indexPrefix
								+ hashedName(indexName1);
						propElem.addAttribute("index", indexName);
					} else {
						// A lone member is named from class and property, e.g. Foo and docCreator
						// give "INDX" plus the hash of "Foo_docCreator".
						indexName = classSampleName
								+ "_" + propElem.attributeValue("name");
						indexName = indexPrefix
								+ hashedName(indexName);
						propElem.addAttribute("index", indexName);
					}
				}
			}

			if (StringUtil.isNotNull(indexName1)) {
				propertyList = indexNameMap.get(indexName1);
				if (propertyList != null && 1 < propertyList.size()) { // 存在多个相同索引字段
					indexName = indexPrefix
							+ hashedName(indexName1);
					propElem.addAttribute("index", indexName);
				} else {
					indexName = classSampleName
							+ "_" + propElem.attributeValue("name");
					indexName = indexPrefix
							+ hashedName(indexName);
					propElem.addAttribute("index", indexName);
				}
			}

			// The unique-key name comes from the class name and the group's first property, so
			// every member of the group gets the same renamed key.
			if (StringUtil.isNotNull(uniqueKey)) {
				String nameProperty = propElem.attributeValue("name");
				propertyList = uniqueKeyMap.get(uniqueKey);
				if (propertyList != null) {
					uniqueKey = classSampleName + "_" + propertyList.get(0);
					uniqueKey = uniqueKeyPrefix + hashedName(uniqueKey);
				}
				for (String propertyName : propertyList) {
					if (propertyName.equals(nameProperty)) {
						propElem.addAttribute("unique-key", uniqueKey);
					}
				}
			}
		}

		// 操作完，清空引用
		indexNameMap.clear();
		indexNameMap = null;
	}

	@SuppressWarnings({ "unused", "unchecked" })
	private InputStream getHbmInputStream(String file) throws Exception {

		InputStream rsrc = null;

		// Lookup order is the thread context class loader, then Hibernate's own class loader, then
		// a plain filesystem path.
		ClassLoader contextClassLoader = Thread.currentThread()
				.getContextClassLoader();
		if (contextClassLoader != null) {
			rsrc = contextClassLoader.getResourceAsStream(file);
		}
		if (rsrc == null) {
			rsrc = Environment.class.getClassLoader()
					.getResourceAsStream(file);
		}
		if (rsrc == null) {
			// try filesystem
			File hbmFile = new File(file);
			if (hbmFile.exists()) {
				rsrc = new FileInputStream(new File(file));
			}
		}

		// A missing file whose path contains "dir:" yields null instead of an exception.
		if (rsrc == null && file.indexOf("dir:") < 0) {
			// 自定义文件不应该抛出异常
			throw new MappingNotFoundException("resource", new Origin(SourceType.RESOURCE, file));
		}
		return rsrc;
	}


	/**
	 * 设置dynamic-update="true"
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	private void addDynamicUpdateIfNecessary(Document doc) throws Exception {
		// Forces dynamic-update to "true" on the class or subclass so Hibernate's UPDATE
		// statements list only changed columns; elements without a name are left alone.
		Element classEle = doc.getRootElement().element("class");
		if (classEle == null) {
			classEle = doc.getRootElement().element("subclass");
		}
		if (classEle != null) {
			String name = classEle.attributeValue("name");
			if (StringUtil.isNull(name)) {
				return;
			}
			Attribute attribute = classEle.attribute("dynamic-update");
			if (attribute == null) {
				classEle.addAttribute("dynamic-update", "true");
			} else if (!"true".equals(attribute.getValue())) {
				attribute.setValue("true");
			}
		}
	}

	@SuppressWarnings("unused")
	private String hashedName(String input) {
		try {
			// MD5 of the UTF-8 bytes gives the same name for the same input on every run, so index
			// names stay stable across restarts.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(charset != null ? input.getBytes(charset) : input
					.getBytes());
			byte[] digest = md.digest();
			// The digest is read as an unsigned 128-bit number and printed in radix 35, at most 25
			// characters, so "INDX" plus the hash is at most 29.
			BigInteger bigInt = new BigInteger(1, digest);
			return bigInt.toString(35);
		} catch (NoSuchAlgorithmException e) {
			// Both checked failures are rethrown as HibernateException.
			throw new HibernateException("Unable to generate a hashed name!", e);
		} catch (UnsupportedEncodingException e) {
			throw new HibernateException("Unable to generate a hashed name!", e);
		}
	}

	/**
	 * 动态解析xml文档
	 *
	 * @param file
	 * @return
	 */
	public InputStream additionalMetadata(String file) {

		// Returns a rewritten copy of the mapping, or null when the file cannot be found or any
		// step fails, in which case a warning is logged.
		BufferedInputStream bufferedInputStream = null;
		InputStream rsrc = null;
		try {
			XMLHelper xmlHelper = new XMLHelper();
			EntityResolver entityResolver = XMLHelper.DEFAULT_DTD_RESOLVER;
			// An unfound "dir:" path returns null here, before anything is parsed.
			rsrc = getHbmInputStream(file);
			if (rsrc == null) {
				return rsrc;
			}
			List errors = new ArrayList();
			org.dom4j.io.SAXReader reader = xmlHelper.createSAXReader(file,
					errors, entityResolver);
			// Fields are added before indexing so that dynamic many-to-one fields also receive
			// automatic index names in additionIndex.
			document = reader.read(rsrc);

			// 解析文档，添加语言字段节点
			addLangElements(document);

			// 解析文档，添加自定义字段节点
			addCustomElements(document);

			// 解析文档，添加索引节点和唯一键节点
			additionIndex(document);

			// 解析文档，添加dynamic-update节点
			addDynamicUpdateIfNecessary(document);

			// The rewritten mapping is dumped only when enabled and custom fields were found,
			// under the attribute model path and named after the last path segment.
			if (StringUtils.isNoneBlank(enableString)
					&& Boolean.valueOf(enableString) && addCustomElements) {
				String fileName = StringUtils.substringAfterLast(file, "/");
				FileUtils.writeStringToFile(
						new File(DynamicAttributeUtil.attributeModelPath
								.getPath() + "/" + fileName), formatXml(),
						Charset.forName("UTF-8"));
			}

			// The returned stream holds an in-memory copy, so closing the source stream in finally
			// does not affect it.
			addCustomElements = false;
			String xml = document.asXML();
			bufferedInputStream = new BufferedInputStream(
					new ByteArrayInputStream(xml.getBytes("UTF-8")));

		} catch (Exception e) {
			log.warn("add sources {}", file, e);
			return bufferedInputStream;
		} finally {
			if (rsrc != null) {
				try {
					rsrc.close();
				} catch (IOException e) {
					log.error("getHbmInputStream close stream", e);
				}
			}
			if (document != null) {
				document.clone();
			}
			// Also clears the flag when a step threw, so a failed file cannot trigger a dump for
			// the next one.
			addCustomElements = false;
		}
		return bufferedInputStream;
	}

	/**
	 * 动态解析目录下的hbm.xml文档后，向MetadataSources添加文档流
	 *
	 * @param sources
	 * @param hbmFilePath
	 */
	public void additionalMetadata(MetadataSources sources, String hbmFilePath) {
		// Strips the "dir:" prefix and resolves the rest under the web content path, e.g.
		// "dir:WEB-INF/hbm" becomes the web content path plus "/WEB-INF/hbm".
		String path = hbmFilePath.substring("dir:".length());
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		path = ConfigLocationsUtil.getWebContentPath() + path;
		File file = new File(path);
		// A path that does not exist or is not a directory adds nothing.
		if (file.exists() && file.isDirectory()) {
			File[] hbmList = file.listFiles();
			for (File hbmFile : hbmList) {
				// Absolute file paths contain no "dir:", so they are found by the filesystem
				// fallback; files that fail to load or rewrite return null and are skipped.
				InputStream inputStream = additionalMetadata(hbmFile.getPath());
				if (inputStream != null) {
					sources.addInputStream(inputStream);
				}
			}
			log.info("addDirectory : {}", path);
		}
	}

	/**
	 * When dumping is enabled, writes the last parsed document into error_hbm, then returns a
	 * fresh stream of the unmodified mapping, or null if it cannot be reopened.
	 */
	public InputStream additionalMetadataException(String hbmFilePath,
			InputStream xmlInputStream) {
		if (StringUtils.isNoneBlank(enableString)
				&& Boolean.valueOf(enableString)) {
			try {
				String fileName = StringUtils.substringAfterLast(hbmFilePath,
						"/");
				FileUtils
						.writeStringToFile(
								new File(DynamicAttributeUtil.attributeModelPath
										.getPath()
										+ "/error_hbm/" + fileName),
								formatXml(), Charset.forName("UTF-8"));
			} catch (Exception e1) {
				log.error("writeStringToFile {}", e1);
			}
		}
		// The returned stream comes from a new lookup of hbmFilePath, not from the stream passed
		// in.
		try {
			xmlInputStream = getHbmInputStream(hbmFilePath);
		} catch (Exception ex) {
			log.error("add sources {},parse mapping throws {}", hbmFilePath, ex);
			return null;
		}
		return xmlInputStream;
	}

	@Override
	public boolean getEditionNational() {
		// Boolean.valueOf means any value other than a case-insensitive "true" yields false; an
		// absent or empty value also yields false.
		String nationalString = LicenseUtil
				.get("license-edition-national");
		if (StringUtils.isNotEmpty(nationalString)) {
			log.info("license-edition-national value is {}", nationalString);
			return Boolean.valueOf(nationalString);
		}
		log.info("license-edition-national value is {}", false);
		return false;
	}

	public String saveDDLFile(String ddlFileName, List<String> list,
			boolean isReplace) {
		// The DDL file sits under the configured kmss.resource.path in boot/ddl.
		File file = new File(
				ResourceUtil.getKmssConfigString("kmss.resource.path")
						+ "/boot/ddl/" + ddlFileName);
		log.debug("saveDDLFile {}", file.getPath());
		try {
			// An empty or null list without replace writes nothing and just returns the path.
			if ((list == null || list.isEmpty()) && !isReplace) {
				return file.getPath();
			}
			// 全量修正ddl.xml
			if (isReplace) {
				// 先删除文件
				if (file.exists()) {
					// Deleting first means the append-mode write below creates the file from
					// scratch.
					FileUtils.forceDelete(file);
				}
				// Without replace, the lines are appended, which also creates the file if it does
				// not exist yet.
				FileUtils.writeLines(file, list, true);
			} else { // 追加写入ddl文件或者创建全新DDL文件
				FileUtils.writeLines(file, list, true);
			}
		} catch (Exception e) {
			// Write failures are only logged; the path is returned either way.
			log.error("save file {},{}", file.getPath(), e);
		}
		return file.getPath();
	}
}
