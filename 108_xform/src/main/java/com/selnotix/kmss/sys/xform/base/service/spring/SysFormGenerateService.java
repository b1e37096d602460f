/*
 * Generates a form template's JSP output by running a chain of generator plug-ins in order. The
 * generators are found once from the plug-in extension point, sorted by their "order" parameter
 * and kept in a static list. For each template, execGenerate chooses which generators apply:
 * mobile templates, marked by a PC form id, skip one MobileJspGenerator and PC templates skip
 * another. Generators can share data through a per-thread map that is cleared before and after
 * each run. The injected cache manager is cleared afterwards as well.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.parse.JspGenerateConext;
import com.selnotix.kmss.sys.xform.base.service.parse.JspGenerator;
import com.selnotix.kmss.sys.xform.service.ICacheMannager;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生成 xform 的jsp文件
 */
public class SysFormGenerateService {

	private static final String extensionPoint = "com.selnotix.kmss.sys.xform.jsp.generator";
	private static final String extensionName = "generator";
	private static final String extensionModel = "*";
	private static final String paramName = "bean";

	/**
	 * Shared by every instance. It is filled lazily under its own lock and afterwards only read.
	 */
	private static final List<JspGenerator> generators = new ArrayList<JspGenerator>();

	private ICacheMannager cacheMannager = null;
	public void setCacheMannager(ICacheMannager cacheMannager) {
		this.cacheMannager = cacheMannager;
	}

	/**
	 * 当前线程生成过程中共享的上下文，每次生成前后清空
	 */
	public static final ThreadLocal<Map<String, Object>> THREAD_CTX = new ThreadLocal<Map<String, Object>>() {
		// Each thread starts with its own empty map, so generators on different threads never see
		// each other's values.
		@Override
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		}
	};

	private List<JspGenerator> getGenerators() {
			synchronized (generators) {
				// Loading runs only while the list is empty. If no extension yields a generator,
				// the list stays empty and the lookup is repeated on the next call.
				if (generators.isEmpty()) {
					IExtension[] exts = Plugin.getExtensions(
							extensionPoint, extensionModel, extensionName);
					Arrays.sort(exts, new Comparator<IExtension>() {
						@Override
                        public int compare(IExtension o1, IExtension o2) {
							// A missing "order" counts as 100. For example, orders 5, none and 200
							// sort as 5, 100, 200, so generators without an order run between
							// those with lower and higher values.
							Integer int1 = (Integer)Plugin.getParamValue(o1, "order");
							Integer int2 = (Integer)Plugin.getParamValue(o2, "order");
							if(int1 ==null ){
								int1=100;
							}
							if(int2 ==null ){
								int2=100;
							}
							return int1.compareTo(int2);
						}
					});
					for (IExtension ext : exts) {
						JspGenerator g = (JspGenerator) Plugin.getParamValue(ext, paramName);
						// Extensions whose "bean" parameter is null are dropped, so every listed
						// generator can be executed.
						if (g != null) {
							generators.add(g);
						}
					}
				}
			}
		return generators;
	}

	public void execGenerate(AbstractFormTemplate template) throws Exception {
		// A template that carries a PC form id is treated as the mobile version of that form.
		boolean isMobile=false;
		try {
			// Clearing first removes anything a previous run on this pooled thread may have left
			// behind.
			THREAD_CTX.get().clear();
			if(StringUtil.isNotNull(template.getFdPcFormId())){
				isMobile=true;
			}
			JspGenerateConext context = new JspGenerateConext(template);
			/**
			 * 获取预定义的扩展点
			 */
			for (JspGenerator g : getGenerators()) {
				//分PC端设计器的解析和移动端设计器解析
				if(g instanceof com.selnotix.kmss.sys.xform.mobile.designer.MobileDesignerHtmlGenerator){
					// The mobile designer HTML generator is skipped for every template, PC and
					// mobile alike.
					continue;
				}
				// Two different MobileJspGenerator classes are involved. Mobile templates skip the
				// one in the mobile package, and PC templates skip the one in the designer parser
				// package.
				if(isMobile){
					if( g instanceof com.selnotix.kmss.sys.xform.mobile.MobileJspGenerator){
						continue;
					}
				}else{
					if( g instanceof com.selnotix.kmss.sys.xform.mobile.designer.parser.MobileJspGenerator){
						continue;
					}
				}
				g.execute(context);
			}
		} catch (Exception e) {
			// Any checked failure from a generator surfaces as an unchecked RuntimeException that
			// wraps the cause.
			throw new RuntimeException(e);
		} finally {
			// Runs on success and on failure, so neither the thread map nor the cache manager
			// keeps state from this template.
			THREAD_CTX.get().clear();
			cacheMannager.clear();
		}
	}
}
