/*
 * Reads change-log extensions from the plugin registry and hands out translators, node
 * comparators, config file paths and event display text. Translators are loaded once into a static
 * map keyed by id and then reused. Comparator and file-path lookups re-read and re-sort the
 * extensions on every call. The event helpers map a code to its localized message and fall back to
 * the code itself.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventListenerType;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventListenerTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventType;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventTypeManager;
import com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule.IAttrTranslator;
import com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule.INodeComparator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工作流变更日志插拔工具类
 */
public class LbpmTemplateChangeLogPluginUtil {

	/**
	 * Extension point for per-node-type entries with type, filePath and comparator parameters,
	 * read by getComparatorByNode and getFilePath.
	 */
	private static final String POINT = "com.selnotix.kmss.sys.lbpmservice.changelog.config";

	private static final String TRANSLATOR_POINT = "com.selnotix.kmss.sys.lbpmservice.changelog.translator";
	private static final String TRANSLATOR_ID = "id";

	private static final String TYPE = "type";
	private static final String FILEPATH = "filePath";
	private static final String COMPARATOR = "comparator";
	private static final String ORDER = "order";
	private static final String RANGE = "*";
	private static final String PARAM_ITEM = "config";

	private static Logger logger = LoggerFactory
			.getLogger(LbpmTemplateChangeLogPluginUtil.class);

	/**
	 * Shared cache filled by getTranslators. Once filled it is not reloaded, but if no translator
	 * extensions exist it stays empty and the registry is queried again on each call.
	 */
	private static Map<String, IAttrTranslator> translators = new HashMap<>();

	/**
	 * Synchronized so that concurrent first calls do not fill the map at the same time. The
	 * returned map is the cache itself, so any change made through it affects every later lookup.
	 */
	public static synchronized Map<String, IAttrTranslator> getTranslators() {
		if (translators.isEmpty()) {
			IExtension[] extensions = Plugin.getExtensions(TRANSLATOR_POINT,
					RANGE, PARAM_ITEM);
			sort(extensions);
			for (int i = 0; i < extensions.length; i++) {
				IExtension extension = extensions[i];
				String name = Plugin.getParamValueString(extension,
						TRANSLATOR_ID);
				IAttrTranslator translator = (IAttrTranslator) Plugin
						.getParamValue(extension, TRANSLATOR_ID);
				// Extensions run in ascending order, so when two share an id, the one with the
				// larger order value overwrites the earlier entry.
				translators.put(name, translator);
			}
		}
		return translators;
	}

	public static IAttrTranslator getTranslatorByName(String name) {
		Map<String, IAttrTranslator> translators = getTranslators();
		return translators.get(name);
	}

	/**
	 * 根据节点类型获取对应的节点比较器
	 */
	public static INodeComparator getComparatorByNode(String name) {

		// The first extension in order whose type equals name wins, so the lowest order value
		// takes precedence. Entries without a type are skipped, and null comes back when nothing
		// matches.
		IExtension[] extensions = Plugin.getExtensions(POINT, RANGE, PARAM_ITEM);
		sort(extensions);
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			String type = (String) Plugin.getParamValue(extension, TYPE);
			if (StringUtil.isNotNull(type) && type.equals(name)) {
				return (INodeComparator) Plugin.getParamValue(extension, COMPARATOR);
			}
		}
		return null;
	}

	private static void sort(IExtension[] extensions) {
		// A missing order value counts as 100, so orders 50, unset and 200 sort as 50, 100, 200.
		// Ties keep registry order because object sorting is stable.
		Arrays.sort(extensions, new Comparator<IExtension>() {
			@Override
			public int compare(IExtension o1, IExtension o2) {
				Integer int1 = (Integer) Plugin.getParamValue(o1, ORDER);
				Integer int2 = (Integer) Plugin.getParamValue(o2, ORDER);
				if (int1 == null) {
					int1 = 100;
				}
				if (int2 == null) {
					int2 = 100;
				}
				return int1.compareTo(int2);
			}
		});
	}

	/**
	 * @return 节点类型与配置文件路径的映射
	 */
	public static Map<String, String> getFilePath() {
		IExtension[] extensions = Plugin.getExtensions(POINT, RANGE, PARAM_ITEM);
		sort(extensions);
		Map<String, String> filePaths = new HashMap<String, String>();
		String kmssConfigPath = ConfigLocationsUtil.getKmssConfigPath();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			String type = (String) Plugin.getParamValue(extension, TYPE);
			String filePath = (String) Plugin.getParamValue(extension, FILEPATH);
			// Joined to the config root by plain concatenation, so any path separator must come
			// from the configured filePath. A duplicate type keeps the path of the later,
			// higher-order extension.
			filePath = kmssConfigPath + filePath;
			filePaths.put(type, filePath);
		}
		return filePaths;
	}

	/**
	 * 根据分发脚本编码，获取文本
	 */
	public static String getEventListenerText(String type, String modelName,
			String listener) {
		// Returns the localized text of the listener type whose code equals listener, searching
		// those selectable for type and model. Returns listener itself when none matches.
		EventListenerTypeManager eventListenerTypeManager = EventListenerTypeManager.getInstance();
		List<EventListenerType> typesForSelect = eventListenerTypeManager
				.getTypesForSelect(type, modelName);
		for (EventListenerType eventListener : typesForSelect) {
			String listenerType = eventListener.getType();
			if (listener.equals(listenerType)) {
				String messageKey = eventListener.getMessageKey();
				return ResourceUtil.getString(messageKey);
			}
		}
		return listener;
	}

	/**
	 * 根据事件类型编码，获取文本
	 */
	public static String getEventTypeText(String type, String modelName,
			String nodeType) {
		EventTypeManager eventTypeManager = EventTypeManager.getInstance();
		List<EventType> typesForSelect = eventTypeManager.getTypesForSelect(nodeType,
				modelName);
		for (EventType eventType : typesForSelect) {
			String listenerType = eventType.getType();
			// Here type is the event code being matched, while nodeType selects the candidate
			// list. An unknown code is returned unchanged.
			if (type.equals(listenerType)) {
				String messageKey = eventType.getMessageKey();
				return ResourceUtil.getString(messageKey);
			}
		}
		return type;
	}
}
