/*
 * Loads the full-text search configuration for a path and keeps one result per path in a singleton
 * cache. Each load first adds an indexing task and a field list for every ftSearch entry that the
 * module design configs give. If the file exists, it is then read with dom4j, and its tasks,
 * javabeans, display fields, JSON fields, file fields and search element are added on top. File
 * tasks and beans are put under the same model-name keys after the design ones, so a file entry is
 * written over the design entry for that model. A missing file yields the design-only config, and
 * an unreadable file throws IllegalStateException.
 */
package com.selnotix.kmss.sys.ftsearch.config;

import com.selnotix.kmss.sys.config.design.SysCfgFtSearch;
import com.selnotix.kmss.sys.config.design.SysCfgFtSearchField;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 读取全文检索配置（按路径缓存）：各模块design.xml的ftSearch给出索引任务和字段，配置文件（可无）格式：
 * <pre>
 * &lt;lks&gt;
 *   &lt;tasks&gt;&lt;task modelName="..." timeField="docAlterTime"/&gt;&lt;/tasks&gt;
 *   &lt;javabeans&gt;&lt;javabean modelName="..."&gt;&lt;field name="title" property="docSubject" .../&gt;
 *     &lt;document boost="1.0"/&gt;&lt;/javabean&gt;&lt;/javabeans&gt;
 *   &lt;display-fields&gt;&lt;field name="title" fieldType="title" .../&gt;&lt;/display-fields&gt;
 *   &lt;fields-to-json&gt;&lt;field name="..."/&gt;&lt;/fields-to-json&gt;
 *   &lt;files&gt;&lt;file type="txt|msword|excel|ppt|swf|rar"&gt;&lt;field name="content" get="content"/&gt;&lt;/file&gt;&lt;/files&gt;
 *   &lt;search&gt;...&lt;/search&gt;
 * &lt;/lks&gt;
 * </pre>
 */
public class LksConfigBuilder {

	/**
	 * Created eagerly when the class loads; every caller of getSingletonInstance shares this
	 * instance and therefore its cache.
	 */
	private static final LksConfigBuilder INSTANCE = new LksConfigBuilder();

	/**
	 * Cache keyed by config path. Nothing in this class removes an entry, so changes made to a
	 * file after its first load are not seen. Being a ConcurrentHashMap, it throws
	 * NullPointerException on a null path.
	 */
	private final Map<String, LksConfig> configs = new ConcurrentHashMap<String, LksConfig>();

	public static LksConfigBuilder getSingletonInstance() {
		return INSTANCE;
	}

	/**
	 * 配置文件：WEB-INF/KmssConfig/sys/ftsearch/lks-config.xml
	 */
	public static String getLksConfigPath() {
		// Built from the web content path with forward slashes, whatever the platform separator.
		return ConfigLocationsUtil.getWebContentPath() + "/WEB-INF/KmssConfig/sys/ftsearch/lks-config.xml";
	}

	/**
	 * 索引目录：kmssconfig中kmss.resource.path下的index（重建索引时ReStartIndexAction清空的目录）
	 */
	public static String getLksIndexPath() {
		String resourcePath = ResourceUtil.getKmssConfigString("kmss.resource.path");
		// When kmss.resource.path is unset, the result is "." plus the separator plus "index",
		// which is relative to the working directory. A value of /data/kmss gives /data/kmss/index
		// on Unix.
		return (StringUtil.isNull(resourcePath) ? "." : resourcePath) + File.separator + "index";
	}

	/**
	 * 读取（并缓存）配置；文件不存在时为空配置
	 */
	public LksConfig getLksConfig(String path) {
		// The check and the put are separate steps, so two first calls on one path may both load
		// it; the later put is the one that stays.
		LksConfig config = configs.get(path);
		if (config == null) {
			config = load(path);
			configs.put(path, config);
		}
		return config;
	}

	/**
	 * 附件的索引使用同一份配置
	 */
	public LksConfig getLksConfig(String path, String modelName, String fdKey) {
		// modelName and fdKey are not used; every attachment gets the same cached config as its
		// path.
		return getLksConfig(path);
	}

	private LksConfig load(String path) {
		LksConfig config = new LksConfig();
		// Design entries go in before the file is read, so the file's entries for a model can be
		// put over them.
		addFtSearchs(config);
		File file = new File(path);
		// A directory also fails isFile, so it yields the design-only config as well.
		if (!file.isFile()) {
			return config;
		}
		Document document;
		try {
			document = new SAXReader().read(file);
		} catch (Exception e) {
			// The exception leaves before the put in getLksConfig, so a failed path is not cached
			// and the next call retries it.
			throw new IllegalStateException("全文检索配置文件读取失败：" + path, e);
		}
		Element root = document.getRootElement();
		for (Element task : elements(root, "tasks", "task")) {
			Map<String, String> values = new LinkedHashMap<String, String>();
			// Copies every attribute, modelName included, in document order. File tasks have no
			// "id" key unless the XML gives one, whereas design tasks always have it.
			for (Iterator it = task.attributeIterator(); it.hasNext();) {
				Attribute attribute = (Attribute) it.next();
				values.put(attribute.getName(), attribute.getValue());
			}
			config.getTasks().put(task.attributeValue("modelName"), values);
		}
		for (Element bean : elements(root, "javabeans", "javabean")) {
			List<Object> fields = new ArrayList<Object>();
			// Children are taken in document order. field becomes LksField and document becomes
			// LksDocumentProperty, and other element names are skipped, so the list mixes the two
			// types.
			for (Iterator it = bean.elementIterator(); it.hasNext();) {
				Element child = (Element) it.next();
				if ("field".equals(child.getName())) {
					fields.add(toField(child));
				} else if ("document".equals(child.getName())) {
					LksDocumentProperty property = new LksDocumentProperty();
					property.setBoost(child.attributeValue("boost"));
					fields.add(property);
				}
			}
			// Replaces the design list for that model as a whole; the two lists are not merged.
			config.getJavaBeansFields().put(bean.attributeValue("modelName"), fields);
		}
		for (Element field : elements(root, "display-fields", "field")) {
			config.getDisplayFields().add(toField(field));
		}
		for (Element field : elements(root, "fields-to-json", "field")) {
			config.getFieldToJson().add(toField(field));
		}
		for (Element fileElement : elements(root, "files", "file")) {
			List<Object> fields = new ArrayList<Object>();
			// Only field children count; the list is keyed by the file's type attribute.
			for (Iterator it = fileElement.elementIterator("field"); it.hasNext();) {
				fields.add(toField((Element) it.next()));
			}
			config.getFileFields().put(fileElement.attributeValue("type"), fields);
		}
		// Kept as the raw element, or null when the file has no search element.
		config.setElemSearch(root.element("search"));
		return config;
	}

	/**
	 * 各模块design.xml中的ftSearch：每个模型一个索引任务（id、timeField、hql）及其索引字段和文档boost
	 */
	private static void addFtSearchs(LksConfig config) {
		for (Object o : SysConfigs.getInstance().getFtSearchs().values()) {
			SysCfgFtSearch ftSearch = (SysCfgFtSearch) o;
			Map<String, String> task = new LinkedHashMap<String, String>();
			// The task id is the full model name, the same as its key.
			task.put("id", ftSearch.getModelName());
			task.put("timeField", ftSearch.getTimeField());
			task.put("hql", ftSearch.getHsql());
			config.getTasks().put(ftSearch.getModelName(), task);
			List<Object> fields = new ArrayList<Object>();
			for (Object f : ftSearch.getLuceneFields()) {
				SysCfgFtSearchField cfg = (SysCfgFtSearchField) f;
				LksField field = new LksField();
				field.setName(cfg.getName());
				field.setProperty(cfg.getProperty());
				field.setType(cfg.getType());
				field.setPropertyValueGetter(cfg.getPropertyValueGetter());
				fields.add(field);
			}
			LksDocumentProperty document = new LksDocumentProperty();
			document.setBoost(ftSearch.getBoost());
			// Appended after all the fields, so in design-built lists the document boost is always
			// the last item.
			fields.add(document);
			config.getJavaBeansFields().put(ftSearch.getModelName(), fields);
		}
	}

	/**
	 * Returns an empty list when the group element is absent, so every loop in load works without
	 * a null check. Only direct children with the given name are returned.
	 */
	private static List<Element> elements(Element root, String group, String name) {
		List<Element> result = new ArrayList<Element>();
		Element parent = root.element(group);
		if (parent != null) {
			for (Iterator it = parent.elementIterator(name); it.hasNext();) {
				result.add((Element) it.next());
			}
		}
		return result;
	}

	/**
	 * Every attribute is copied as a string; an absent attribute leaves that property null. The
	 * value property is not set here.
	 */
	private static LksField toField(Element element) {
		LksField field = new LksField();
		field.setName(element.attributeValue("name"));
		field.setProperty(element.attributeValue("property"));
		field.setType(element.attributeValue("type"));
		field.setFieldType(element.attributeValue("fieldType"));
		field.setPropertyValueGetter(element.attributeValue("propertyValueGetter"));
		field.setGet(element.attributeValue("get"));
		field.setIsBoosted(element.attributeValue("isBoosted"));
		field.setBoost(element.attributeValue("boost"));
		field.setRole(element.attributeValue("role"));
		field.setLabel(element.attributeValue("label"));
		return field;
	}
}
