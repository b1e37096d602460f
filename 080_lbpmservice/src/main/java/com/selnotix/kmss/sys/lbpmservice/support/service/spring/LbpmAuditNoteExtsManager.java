/*
 * Keeps a registry of JSP fragments for workflow audit notes, in two lists: operations and lists.
 * doLoad is called while an extension point loads. For each extension item named
 * auditNoteOperation or auditNoteList, it builds an entry from the item's model, jsp, provideFor
 * and order parameters. It files the entry in one of two maps on the shared singleton under the
 * key "provideFor#model". Page code then asks for a provideFor and model name and gets the
 * matching JSP paths back. Entries for that provideFor are merged with entries registered for
 * provideFor "*", and the result is sorted by order.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointChain;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointInterceptor;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作流意见扩展管理类
 * 
 */
public class LbpmAuditNoteExtsManager implements ILoadPointInterceptor {

	/**
	 * One registered fragment. compareTo sorts by ascending order, so entries with order 20 and 5
	 * come out as 5 then 20.
	 */
	private class AuditNoteExt implements Comparable<AuditNoteExt> {
		private final String modleName; // 模块名称
		private final String jsp; // jsp文件路径
		private final String provideFor;
		private final int order;

		public AuditNoteExt(String modleName, String jsp, String provideFor,
				int order) {
			this.modleName = modleName;
			this.jsp = jsp;
			this.provideFor = provideFor;
			this.order = order;
		}

		public String getModleName() {
			return this.modleName;
		}

		public String getJsp() {
			return this.jsp;
		}

		public String getProvideFor() {
			return this.provideFor;
		}

		@Override
		public int compareTo(AuditNoteExt o) {
			return this.order - o.order;
		}

	}

	private static final LbpmAuditNoteExtsManager instance = new LbpmAuditNoteExtsManager();
	/**
	 * Both maps use keys of the form "provideFor#modelName". Each list keeps registration order,
	 * and sorting happens only when JSPs are read.
	 */
	private final Map<String, List<AuditNoteExt>> auditNoteOperations = new HashMap<String, List<AuditNoteExt>>();
	private final Map<String, List<AuditNoteExt>> auditNoteLists = new HashMap<String, List<AuditNoteExt>>();

	public static LbpmAuditNoteExtsManager getInstance() {
		return instance;
	}

	public Collection<String> getAuditNoteOperationJsps(String provideFor,
			String modelName) {
		return getAuditNoteExtJsps(provideFor, modelName,
				this.auditNoteOperations);
	}

	public Collection<String> getAuditNoteListsJsps(String provideFor,
			String modelName) {
		return getAuditNoteExtJsps(provideFor, modelName, this.auditNoteLists);
	}

	/**
	 * Resolves one key for the given provideFor and one for "*" through getKey. It copies both
	 * lists into one and sorts by order, then returns the JSP paths. If neither key resolves, it
	 * returns an empty list.
	 */
	private Collection<String> getAuditNoteExtJsps(String provideFor,
			String modelName, Map<String, List<AuditNoteExt>> map) {
		String key = this.getKey(provideFor, modelName, map);
		String allKey = this.getKey("*", modelName, map);
		if (StringUtil.isNull(key) && StringUtil.isNull(allKey)) {
			return Collections.emptyList();
		}
		Collection<String> jsps = new ArrayList<String>();
		List<AuditNoteExt> all = new ArrayList<AuditNoteExt>();
		List<AuditNoteExt> exts = map.get(key);
		if (exts != null) {
			for (AuditNoteExt ext : exts) {
				all.add(ext);
			}
		}
		List<AuditNoteExt> allExts = map.get(allKey);
		if (allExts != null) {
			for (AuditNoteExt ext : allExts) {
				all.add(ext);
			}
		}
		// Sorting the merged list mixes specific and "*" entries by order instead of keeping them
		// grouped.
		Collections.sort(all);
		for (AuditNoteExt ext : all) {
			jsps.add(ext.getJsp());
		}
		return jsps;
	}

	@Override
	public IExtensionPoint doLoad(IExtensionPointDefinition definition,
			ILoadPointChain chain) throws Exception {
		// The rest of the chain loads the point first, so its extensions can be read here. This
		// method itself returns null rather than the loaded point.
		IExtensionPoint point = chain.doLoad(definition);
		IExtension[] extensions = point.getExtensions();
		for (IExtension extension : extensions) {
			String itemName = extension.getAttribute("name");
			// Entries go into the maps of the instance from getInstance, which is the one the
			// get...Jsps methods read.
			if ("auditNoteOperation".equals(itemName)) {
				getInstance()
						.addAuditNoteOperations(
								this.newAuditNoteExt(extension, point));
			}
			if ("auditNoteList".equals(itemName)) {
				getInstance()
						.addAuditNoteLists(
								this.newAuditNoteExt(extension, point));
			}
		}
		return null;
	}

	private void addAuditNoteOperations(AuditNoteExt auditNoteExt) {
		// String.valueOf turns a null provideFor into "null", so a key is still built. The "#"
		// format is the one getKey searches for.
		String key = new StringBuilder(String.valueOf(auditNoteExt.getProvideFor())).append("#")
				.append(auditNoteExt.getModleName()).toString();
		List<AuditNoteExt> exts = this.auditNoteOperations.get(key);
		if (exts == null) {
			exts = new ArrayList<AuditNoteExt>();
			this.auditNoteOperations.put(key, exts);
		}
		exts.add(auditNoteExt);
	}

	private void addAuditNoteLists(AuditNoteExt auditNoteExt) {
		String key = new StringBuilder(String.valueOf(auditNoteExt.getProvideFor())).append("#")
				.append(auditNoteExt.getModleName()).toString();
		List<AuditNoteExt> exts = this.auditNoteLists.get(key);
		if (exts == null) {
			exts = new ArrayList<AuditNoteExt>();
			this.auditNoteLists.put(key, exts);
		}
		exts.add(auditNoteExt);
	}

	/**
	 * commonScope is "provideFor#modelName", or "provideFor#*" when modelName is empty. The first
	 * map key that is a prefix of commonScope is returned. Otherwise the method falls back to a
	 * key equal to "provideFor#*", or null if there is none. Example: provideFor "flow" and model
	 * "com.a.Doc" give commonScope "flow#com.a.Doc".
	 */
	private String getKey(String provideFor, String modelName,
			Map<String, List<AuditNoteExt>> maps) {
		String allScope = new StringBuilder(String.valueOf(provideFor)).append("#*").toString();
		String commonScope = StringUtil.isNull(modelName) ? allScope
				: new StringBuilder(String.valueOf(provideFor)).append("#").append(modelName)
						.toString();
		String keyInWhole = null;// 找到的全局匹配值(provideFor#*)
		for (String key : maps.keySet()) {
			// Because this is a prefix test, a stored key "flow#com.a" also matches commonScope
			// "flow#com.a.Doc".
			if (commonScope.startsWith(key)) {
				return key;// 能精确匹配到commonScope的就是这里
			}
			if (allScope.equals(key)) {
				// 本provideFor的全局匹配值(provideFor#*)
				keyInWhole = key;
			}
		}
		return keyInWhole;// 精确找不到时就用全局值。该值有可能为null。
	}

	private AuditNoteExt newAuditNoteExt(IExtension extension,
			IExtensionPoint point) {
		String modelName = extension.getModel();
		String jsp = this.getValue(extension, "jsp", point);
		String provideFor = this.getValue(extension, "provideFor", point);
		// The cast unboxes the value, so the order parameter must be supplied as an Integer.
		int order = (Integer) Plugin.getParamValue(extension, "order", point);
		return new AuditNoteExt(modelName, jsp, provideFor, order);
	}

	private String getValue(IExtension extension, String paramName,
			IExtensionPoint point) {
		return (String) Plugin.getParamValue(extension, paramName, point);
	}

}
