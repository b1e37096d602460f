/*
 * Holds a loaded extension point. The constructor indexes the definition's rule items by their
 * name attribute, addExtension fills the extension list according to the storage mode, and the
 * getters look extensions up by model and item name. extensions and keys are parallel lists that
 * are always changed together at the same index, so keys.get(i) is the dedup key of
 * extensions.get(i). Every lookup returns a fresh array in insertion order.
 */
package com.selnotix.kmss.framework.plugin.core.support;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionRuleDefinition;
import com.selnotix.kmss.framework.plugin.core.event.IExtensionPlot.Storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 装载后的扩展点：规则按item名称查找，扩展按模块（model，"*"为通用）和item名称查找
 */
public class ExtensionPoint implements IExtensionPoint {

	private final String id;

	/**
	 * When a rule's name is already present, the later rule replaces the earlier one, but the
	 * LinkedHashMap keeps the first one's position.
	 */
	private final Map<String, IExtensionRuleDefinition> rules = new LinkedHashMap<String, IExtensionRuleDefinition>();

	private final List<IExtension> extensions = new ArrayList<IExtension>();

	/** 与extensions一一对应的判重键 */
	private final List<String> keys = new ArrayList<String>();

	public ExtensionPoint(IExtensionPointDefinition definition) {
		this.id = definition.getId();
		for (IExtensionRuleDefinition rule : definition.getExtensionRuleElements()) {
			rules.put(rule.getAttribute("name"), rule);
		}
	}

	/**
	 * 按存放方式加入扩展：Add追加；Replace替换同item、同模块、同键的扩展；Singleton同item同模块只留先到的；
	 * ReplaceInSingleton同item同模块只留后到的
	 */
	public void addExtension(IExtension extension, Storage storage, String key) {
		// A null key is treated as the empty string, so null and "" match each other in Replace
		// mode.
		String keyToUse = key == null ? "" : key;
		// Both singleton modes match on item name and model alone and ignore the key.
		boolean singleton = storage == Storage.Singleton || storage == Storage.ReplaceInSingleton;
		// Add, and a null storage, skip the search and always append.
		if (storage != null && storage != Storage.Add) {
			for (int i = 0; i < extensions.size(); i++) {
				IExtension old = extensions.get(i);
				if (equals(old.getAttribute("name"), extension.getAttribute("name"))
						&& equals(old.getModel(), extension.getModel())
						&& (singleton || keyToUse.equals(keys.get(i)))) {
					// Singleton leaves the earlier entry untouched. The replacing modes overwrite
					// at the same index, so the new extension takes the old one's position.
					// Example: with A(name n, model m, key k1) stored, Replace with B(n, m, k2)
					// finds no match and appends B, while ReplaceInSingleton puts B in A's place.
					if (storage != Storage.Singleton) {
						extensions.set(i, extension);
						keys.set(i, keyToUse);
					}
					// Only the first match is considered, and the new extension is not appended.
					return;
				}
			}
		}
		extensions.add(extension);
		keys.add(keyToUse);
	}

	/**
	 * Null-safe comparison in which two nulls count as equal.
	 */
	private static boolean equals(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public IExtension getExtension(String model, String extensionId) {
		IExtension[] found = getExtensions(model, extensionId);
		// Returns the first match in insertion order, or null when there is none.
		return found.length == 0 ? null : found[0];
	}

	@Override
	public IExtensionRuleDefinition getRuleDefinition(String ruleId) {
		return rules.get(ruleId);
	}

	@Override
	public IExtension[] getExtensions(String templateModel) {
		return getExtensions(templateModel, null);
	}

	/**
	 * plugins为item名称，为null时不按名称过滤
	 */
	@Override
	public IExtension[] getExtensions(String templateModel, String plugins) {
		List<IExtension> result = new ArrayList<IExtension>();
		for (IExtension extension : extensions) {
			// The model must match exactly, with null matching only null; a null plugins skips the
			// name check.
			if (equals(templateModel, extension.getModel())
					&& (plugins == null || plugins.equals(extension.getAttribute("name")))) {
				result.add(extension);
			}
		}
		return result.toArray(new IExtension[result.size()]);
	}

	@Override
	public IExtension[] getExtensions() {
		return extensions.toArray(new IExtension[extensions.size()]);
	}

	@Override
	public String toString() {
		return "extension point [" + id + "] with " + extensions.size() + " extensions";
	}

}
