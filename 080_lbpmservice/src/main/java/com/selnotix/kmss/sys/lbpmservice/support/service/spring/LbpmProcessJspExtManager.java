/*
 * Holds, in memory, the JSP extension paths for process-handling pages, in separate desktop and
 * mobile lists. LbpmProcessJspExtLoader fills them through the package-private add methods, and
 * pages read them by model name.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 流程处理的jsp扩展管理
 */
public class LbpmProcessJspExtManager {

	private static final LbpmProcessJspExtManager instance = new LbpmProcessJspExtManager();

	public static LbpmProcessJspExtManager getInstance() {
		return instance;
	}

	private final List<Holder> jspExts = new ArrayList<>();
	private final List<Holder> mobileJspExts = new ArrayList<>();

	private LbpmProcessJspExtManager() {

	}

	/**
	 * A holder applies when it was registered as "*" or when modelName starts with its model name.
	 * For example, a holder for "com.a.km" matches "com.a.km.Main". An empty name becomes "*",
	 * which matches wildcard holders. The Set drops duplicate paths.
	 */
	public Set<String> getJspExts(String modelName) {
		if (StringUtil.isNull(modelName)) {
			modelName = "*";
		}

		Set<String> rtn = new HashSet<String>();
		if (jspExts.size() == 0) {
			return rtn;
		}

		for (Holder h : jspExts) {
			if ("*".equals(h.modleName) || modelName.startsWith(h.modleName)) {
				rtn.add(h.jsp);
			}
		}
		return rtn;
	}

	/**
	 * Applies the same matching rules as getJspExts, but to the mobile list.
	 */
	public Set<String> getMobileJspExts(String modelName) {
		if (StringUtil.isNull(modelName)) {
			modelName = "*";
		}
		Set<String> rtn = new HashSet<String>();
		if (mobileJspExts.size() == 0) {
			return rtn;
		}
		for (Holder h : mobileJspExts) {
			if ("*".equals(h.modleName) || modelName.startsWith(h.modleName)) {
				rtn.add(h.jsp);
			}
		}
		return rtn;
	}

	void addJspExt(String model, String jsp) {
		jspExts.add(new Holder(model, jsp));
	}

	void addMobileJsp(String model, String jsp) {
		mobileJspExts.add(new Holder(model, jsp));
	}

	/**
	 * Pairs a model-name prefix, or "*", with one JSP path.
	 */
	private class Holder {

		// 引用点 application
		private String modleName;
		// 地址
		private String jsp;

		private Holder(String modleName, String jsp) {
			this.modleName = modleName;
			this.jsp = jsp;
		}
	}
}
