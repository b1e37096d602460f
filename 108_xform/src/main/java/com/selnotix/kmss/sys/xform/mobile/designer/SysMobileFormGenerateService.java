/*
 * Converts form-designer HTML into mobile HTML by running generators registered under a plugin
 * extension point, keeping only those that are MobileDesignerHtmlGenerator instances. The
 * generator list is built once into a static list shared by every instance and is ordered by each
 * extension's "order" value. Each entry point clears the per-thread map before and after its run.
 * Each also clears the cache manager in its finally block, so setCacheMannager must be called
 * first. Any exception is rethrown wrapped in a RuntimeException.
 */
package com.selnotix.kmss.sys.xform.mobile.designer;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;
import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.parse.JspGenerateConext;
import com.selnotix.kmss.sys.xform.base.service.parse.JspGenerator;
import com.selnotix.kmss.sys.xform.service.ICacheMannager;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.filter.security.ConvertorBase64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

/**
 * 移动端表单HTML生成服务
 */
public class SysMobileFormGenerateService implements IJSONDataBean {
	private static final String extensionPoint = "com.selnotix.kmss.sys.xform.jsp.generator";

	private static final String extensionName = "generator";

	private static final String extensionModel = "*";

	private static final String paramName = "bean";

	/**
	 * Filled lazily under its own lock. If no matching extension exists it stays empty, so every
	 * later call queries the plugin registry again.
	 */
	private static final List<JspGenerator> generators = new ArrayList<JspGenerator>();

	public void setCacheMannager(ICacheMannager cacheMannager) {
		this.cacheMannager = cacheMannager;
	}
	private ICacheMannager cacheMannager = null;

	/**
	 * Per-thread scratch map reachable through the static field. It is emptied at the start and
	 * end of each entry point so values from one run never reach the next run on the same thread.
	 */
	public static final ThreadLocal<Map<String, Object>> THREAD_CTX = new ThreadLocal<Map<String, Object>>() {
		@Override
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		}
	};

	private List<JspGenerator> getGenerators() {
			synchronized (generators) {
				if (generators.isEmpty()) {
					IExtension[] exts = Plugin.getExtensions(extensionPoint, extensionModel, extensionName);
					// Extensions without an "order" value sort as 100, so orders 10, none and 200
					// run as 10, 100, 200.
					Arrays.sort(exts, new Comparator<IExtension>() {
						@Override
						public int compare(IExtension o1, IExtension o2) {
							Integer int1 = (Integer) Plugin.getParamValue(o1, "order");
							Integer int2 = (Integer) Plugin.getParamValue(o2, "order");
							int1 = int1 == null ? 100 : int1;
							int2 = int2 == null ? 100 : int2;
							return int1.compareTo(int2);
						}
					});
					for (IExtension ext : exts) {
						JspGenerator g = (JspGenerator) Plugin.getParamValue(ext, paramName);
						// Other generator types are dropped here, so the instanceof checks in the
						// callers always pass.
						if(g!=null && g instanceof MobileDesignerHtmlGenerator){
							generators.add(g);
						}
					}
				}
			}
		return generators;
	}
	
	/**
	 * Runs every generator in list order against one context built from the template.
	 */
	public void execGenerate(AbstractFormTemplate template) throws Exception {
		try {
			THREAD_CTX.get().clear();
			JspGenerateConext context = new JspGenerateConext(template);
			for (JspGenerator g : getGenerators()) {
				if(g instanceof MobileDesignerHtmlGenerator){
					g.execute(context);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			THREAD_CTX.get().clear();
			cacheMannager.clear();
		}
	}
	
	/**
	 * Only the first generator is used. With none registered, the input HTML comes back unchanged.
	 */
	public String generate(String html,String modelName) throws Exception {
		try {
			THREAD_CTX.get().clear();
			for (JspGenerator g : getGenerators()) {
				if(g instanceof MobileDesignerHtmlGenerator){
					MobileDesignerHtmlGenerator mobileDesignerHtmlGenerator = (MobileDesignerHtmlGenerator)g;
					return mobileDesignerHtmlGenerator.execute(html, modelName);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			THREAD_CTX.get().clear();
			cacheMannager.clear();
		}
		return html;
	}

	/**
	 * Reads the Base64-encoded "html" and the "modelName" request parameters; a missing or empty
	 * html becomes "" and is still passed to the generators. Each generator's output overwrites
	 * the "html" key, so the last one wins, and with no generators the decoded input is returned.
	 */
	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		JSONObject obj = new JSONObject();
		try{
			THREAD_CTX.get().clear();
			String html = requestInfo.getParameter("html");
			if (StringUtil.isNull(html)) {
				html = "";
			}else{
				//解码base64
				ConvertorBase64 convertorBase64 = new ConvertorBase64();
				html = convertorBase64.convert(html, null);
			}

			obj.put("html", html);
			
			String modelName = requestInfo.getParameter("modelName");

			for (JspGenerator g : getGenerators()) {
				if(g instanceof MobileDesignerHtmlGenerator){
					MobileDesignerHtmlGenerator mobileDesignerHtmlGenerator = (MobileDesignerHtmlGenerator)g;
					String mobileHtml = mobileDesignerHtmlGenerator.execute(html, modelName);
					obj.put("html", mobileHtml);
				}
			}
		}catch(Exception e){
			throw new RuntimeException(e);
		}finally {
			THREAD_CTX.get().clear();
			cacheMannager.clear();
		}
		return obj;
	}
}
