/*
 * Renders a rich-text form field as HTML plus script that turns a hidden textarea into a CKEditor
 * instance. In editing mode it writes the editor include scripts once per page, puts the
 * HTML-escaped value into a hidden textarea, and fills a CKEditorConfig from the tag's attributes.
 * It then emits a CKEDITOR.replace call, wrapped by an enclosing editor box or by a window load
 * listener, followed by content helper functions and filter script. View mode places the stored
 * HTML in a hidden div and adds resize script. Read-only mode writes the hidden textarea and then
 * the view output.
 */
package com.selnotix.kmss.web.taglib.xform.pc;

import com.selnotix.kmss.sys.attachment.util.JgWebOffice;
import com.selnotix.kmss.web.taglib.editor.CKEditorConfig;
import com.selnotix.kmss.web.taglib.editor.EventHandler;
import com.selnotix.kmss.web.taglib.editor.IEditorBox;
import com.selnotix.kmss.web.taglib.editor.TagHelper;
import com.selnotix.kmss.web.taglib.xform.AbstractFieldElementTag;
import com.selnotix.kmss.web.taglib.xform.RtfTag;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.lang3.StringEscapeUtils;

public class RtfPcRender extends AbstractFieldElementPcRender {

	/**
	 * When true, editing mode skips the include scripts without checking or setting the page-scope
	 * flag.
	 */
	private boolean initialized;
	/**
	 * When non-null, appended to the editor script URL as a "?t=" query.
	 */
	private String timestamp;

	/**
	 * Created on the first buildConfig call and kept afterwards, so every later build adds values
	 * to the same object.
	 */
	private CKEditorConfig config;
	private EventHandler events;
	/**
	 * The same object as fieldTag, cast once; the constructor throws ClassCastException if the tag
	 * is not an RtfTag.
	 */
	private RtfTag rtf = null;

	public RtfPcRender(PageContext pageContext, AbstractFieldElementTag fieldTag) {
		super(pageContext, fieldTag);
		this.rtf = (RtfTag) fieldTag;
	}

	/**
	 * Page-scope flag so that only the first rich-text field on a page emits the editor includes.
	 * The first call sets the attribute and returns false; later calls on the same page return
	 * true.
	 */
	private boolean isInitializedParam() {
		if ("initialized".equals(this.pageContext
				.getAttribute("ckeditor-initialized"))) {
			return true;
		}
		this.pageContext.setAttribute("ckeditor-initialized", "initialized");
		return false;
	}

	/**
	 * The base path global is written before the editor script include, so it is already set when
	 * that script loads.
	 */
	protected String init() {
		String out = "";
		String args = "";
		String ckeditorPath = rtf.getBasePath();
		if (this.timestamp != null) {
			args += "?t=" + this.timestamp;
		}
		out += TagHelper.script("window.CKEDITOR_BASEPATH='" + ckeditorPath
				+ "';");
		out += TagHelper.createCKEditorIncJS(ckeditorPath, args);

		return out;
	}

	/**
	 * Copies each non-null tag attribute to a CKEditor config key. Boolean attributes go through
	 * Boolean.valueOf, so any text other than "true" (in any case) becomes false.
	 */
	private void buildConfig() {

		if (config == null)
			config = new CKEditorConfig();

		if (rtf.getToolbarStartExpanded() != null) {
			config.addConfigValue("toolbarStartupExpanded",
					rtf.getToolbarStartExpanded());
		}

		if (rtf.getToolbarCanCollapse() != null) {
			config.addConfigValue("toolbarCanCollapse",
					rtf.getToolbarCanCollapse());
		}

		if (rtf.getToolbarSet() != null) {
			config.addConfigValue("toolbar", rtf.getToolbarSet());
		}

		if (rtf.getWidth() != null) {
			config.addConfigValue("width", rtf.getWidth());
		}

		// Added even when the height is null, unlike the other keys.
		config.addConfigValue("height", rtf.getHeight());

		if (rtf.getCustomConfigurationsPath() != null) {
			config.addConfigValue("customConfig",
					rtf.getCustomConfigurationsPath());
		}

		if (rtf.getEditorAreaCSS() != null) {
			config.addConfigValue("contentsCss", rtf.getEditorAreaCSS());
		}

		if (rtf.getBaseHref() != null) {
			config.addConfigValue("baseHref", rtf.getBaseHref());
		}

		if (rtf.getSkinPath() != null) {
			config.addConfigValue("skin", rtf.getSkinPath());
		}

		if (rtf.getFullPage() != null) {
			config.addConfigValue("fullPage", Boolean.valueOf(rtf.getFullPage()));
		}

		if (rtf.getDefaultLanguage() != null) {
			config.addConfigValue("defaultLanguage", rtf.getDefaultLanguage());
		}

		if (rtf.getContentLangDirection() != null) {
			config.addConfigValue("contentsLangDirection",
					rtf.getContentLangDirection());
		}

		if (rtf.getFillEmptyBlocks() != null) {
			config.addConfigValue("fillEmptyBlocks",
					Boolean.valueOf(rtf.getFillEmptyBlocks()));
		}

		if (rtf.getStartupFocus() != null) {
			config.addConfigValue("startupFocus", Boolean.valueOf(rtf.getStartupFocus()));
		}

		if (rtf.getForcePasteAsPlainText() != null) {
			config.addConfigValue("forcePasteAsPlainText", Boolean.valueOf(rtf.getForcePasteAsPlainText()));
		}

		if (rtf.getForceSimpleAmpersand() != null) {
			config.addConfigValue("forceSimpleAmpersand", Boolean.valueOf(rtf.getForceSimpleAmpersand()));
		}

		if (rtf.getTabSpaces() != null) {
			// Integer.valueOf throws NumberFormatException for non-numeric text, e.g. "4 " fails.
			config.addConfigValue("tabSpaces",
					Integer.valueOf(rtf.getTabSpaces()));
		}

		if (rtf.getLinkBrowserURL() != null) {
			config.addConfigValue("filebrowserBrowseUrl",
					rtf.getLinkBrowserURL());
		}

		if (rtf.getImageBrowserURL() != null) {
			config.addConfigValue("filebrowserImageBrowseUrl",
					rtf.getImageBrowserURL());
		}

		if (rtf.getFlashBrowserURL() != null) {
			config.addConfigValue("filebrowserFlashBrowseUrl",
					rtf.getFlashBrowserURL());
		}

		if (rtf.getFlashUploadURL() != null) {
			config.addConfigValue("filebrowserFlashUploadUrl",
					rtf.getFlashUploadURL());
		}

		if (rtf.getImageUploadURL() != null) {
			config.addConfigValue("filebrowserImageUploadUrl",
					rtf.getImageUploadURL());
		}

		if (rtf.getLinkUploadURL() != null) {
			config.addConfigValue("filebrowserUploadUrl",
					rtf.getLinkUploadURL());
		}

		if (rtf.getVideoUploadURL() != null) {
			config.addConfigValue("filebrowserVideoUploadUrl",
					rtf.getVideoUploadURL());
		}

		if (rtf.getVideoBrowserURL() != null) {
			config.addConfigValue("filebrowserVideoBrowseUrl",
					rtf.getVideoBrowserURL());
		}

		if (rtf.getFdModelId() != null) {
			config.addConfigValue("fdModelId", rtf.getFdModelId());
		}

		if (rtf.getFdModelName() != null) {
			config.addConfigValue("fdModelName", rtf.getFdModelName());
		}

		if (rtf.getImageMaxSize() != null) {
			config.addConfigValue("imageMaxSize", rtf.getImageMaxSize());
		}

		// Plugin type "2003" uses its own URL and version. Any other value, including null, uses
		// the "ocx" download URL. Both forms build contentPath + URL + "#version=" + version.
		String jgPluginType = JgWebOffice.getJGPluginType();
		String jgPath = "";
		String jgClassId = "";
		if ("2003".equals(jgPluginType)) {
			jgPath = rtf.getContentPath() + JgWebOffice.getJGOcxURL2003()
					+ "#version=" + JgWebOffice.getJGOcxVersion2003();
			jgClassId = "23739A7E-5741-4D1C-88D5-D50B18F7C347";
		} else {
			jgPath = rtf.getContentPath() + JgWebOffice.getJGDownLoadUrl("ocx")
					+ "#version=" + JgWebOffice.getJGVersion("ocx");
			jgClassId = "8B23EA28-2009-402F-92C4-59BE0E063499";
		}
		config.addConfigValue("jgPath", jgPath);
		config.addConfigValue("jgClassId", jgClassId);
	}

	/**
	 * The property is the textarea name that CKEDITOR.replace targets.
	 */
	protected String getCKEditorName() {
		return rtf.getProperty();
	}

	/**
	 * With an empty or null config and property "body", this yields "CKEDITOR.replace('body');".
	 * Otherwise the JS-encoded config is passed as the second argument.
	 */
	protected String getTagOutput(CKEditorConfig config) {

		String outPut = "";
		if (config == null || config.isEmpty()) {
			outPut = "CKEDITOR.replace('" + rtf.getProperty() + "');";
		} else {
			outPut = "CKEDITOR.replace('" + rtf.getProperty() + "', "
					+ TagHelper.jsEncode(config) + ");";
		}
		// Must follow the replace call, which registers the instance under the property name. The
		// try/catch swallows the error thrown when no global RTF_OnChange exists.
		outPut += "CKEDITOR.instances['"+ rtf.getProperty() +"'].on('blur',function(){try{if(typeof(eval(RTF_OnChange))=='function') RTF_OnChange(this);}catch(e){}});";
		return outPut;
	}
	
	/**
	 * Defines global RTF_SetContent and RTF_GetContent so page scripts can read or write any
	 * editor by property name. On window load, an instanceReady listener is registered that runs
	 * funStr.
	 */
	protected String getExportOutput() {
		StringBuffer sb = new StringBuffer();
		sb.append("\t\tfunction RTF_SetContent(prop,content){");
		sb.append("\t\t\tCKEDITOR.instances[prop].setData(content);");
		sb.append("\t\t}");		
		sb.append("\t\tfunction RTF_GetContent(prop){");
		sb.append("\t\t\treturn CKEDITOR.instances[prop].getData();");
		sb.append("\t\t}");
		sb.append("\n");
		
		StringBuffer funStr = new StringBuffer();
		
		// Shows the editor container as inline-block, then forwards the editor's blur to a blur
		// event on the named field. Com_Parameter.IE selects fireEvent; otherwise a created event
		// of type 'onblur' is dispatched.
		funStr.append("$(\"[id='cke_"+ rtf.getProperty() +"']\").css(\"display\",\"inline-block\");");
		funStr.append("CKEDITOR.instances['" + rtf.getProperty() + "'].on('blur',function(){");
		funStr.append("var obj = document.getElementsByName('" + rtf.getProperty() + "')[0];");
		funStr.append("if(Com_Parameter.IE){");
		funStr.append("obj.fireEvent('onblur');");
		funStr.append("}else{");
		funStr.append("var event = document.createEvent('MouseEvents');");
		funStr.append("event.initEvent('onblur',true,false);");
		funStr.append("obj.dispatchEvent(event);");
		funStr.append("}");
		funStr.append("});");
		
		sb.append("Com_AddEventListener(window,'load',function(){");
		sb.append("CKEDITOR.on('instanceReady', function (e) { ");
		sb.append(funStr.toString());
		sb.append("})");
		sb.append("})");
		
		
		return sb.toString();
	}

	/**
	 * With filterMode "none", a filter is added only when needFilter is true. In any other mode,
	 * needFilter false adds the extra true argument. ckfilter.js is always included before the
	 * filter calls.
	 */
	protected String getCKfilterScript() {
		StringBuffer sb = new StringBuffer();
		if ("none".equalsIgnoreCase(rtf.getFilterMode())) {
			if (rtf.getNeedFilter()) {
				sb.append("CKFilter.addReplaceFilter('" + rtf.getProperty() + "');");
			}
		} else {
			if (rtf.getNeedFilter()) {
				sb.append("CKFilter.addReplaceFilter('" + rtf.getProperty() + "');");
			} else {
				sb.append("CKFilter.addReplaceFilter('" + rtf.getProperty() + "',true);");
			}
		}
		return TagHelper.script("Com_IncludeFile('ckfilter.js', 'ckeditor/')")
				+ TagHelper.script(sb.toString());
			
	}

	/**
	 * Wrapping is tried in order: the nearest ancestor tag implementing IEditorBox, then a request
	 * attribute holding an IEditorBox. Otherwise the output is wrapped in a window load listener
	 * inside a script tag.
	 */
	protected String script(String output) {
		IEditorBox ebox = (IEditorBox) TagSupport.findAncestorWithClass(rtf,
				IEditorBox.class);

		String outScript;

		if (ebox != null) {
			outScript = ebox.startEditor(output);
		} else {
			Object ____content____ = pageContext.getAttribute(
					"____content____", PageContext.REQUEST_SCOPE);
			if (____content____ != null && ____content____ instanceof IEditorBox) {
				IEditorBox e_ = (IEditorBox) ____content____;
				outScript = e_.startEditor(output);
			} else {
				String __pre = "Com_AddEventListener(window, 'load', function(){";
				String __last = "})";
				outScript = TagHelper.script(__pre + output + __last);
			}
		}

		return outScript;
	}

	/**
	 * Left empty, so this renderer writes no value-change markup of its own. Editor changes reach
	 * page code through the blur listeners.
	 */
	@Override
	protected void prepareOnValueChange(StringBuffer results) throws JspException {
	}

	@Override
	protected void renderElementInHiddenMode(StringBuffer results) throws JspException {
		// The tag value is appended as is. Editing mode escapes it first, while direct hidden-mode
		// use writes whatever value the tag holds.
		results.append("<textarea data-rtf='true' style=\"display:none\" ");
		prepareName(results);
		prepareSubject(results);
		prepareValidation(results);
		results.append(">");
		results.append(rtf.getValue());
		results.append("</textarea>");
	}

	@Override
	protected void renderElementInReadOnlyMode(StringBuffer results) throws JspException {
		// The hidden textarea keeps the value submitted with the form, and the view output shows
		// it.
		this.renderElementInHiddenMode(results);
		this.renderElementInViewMode(results);
	}
	
	@Override
	protected void renderElementInViewMode(StringBuffer results) throws JspException {	
		// The raw HTML stays hidden inside this div. LUI.replaceRtfMainDataCard runs only when
		// present, and any error it throws is swallowed.
		results.append("<div id='_____rtf_____"
				+ rtf.getProperty() + "' style='display:none'>");
		results.append("<div name='rtf_" + rtf.getProperty() + "' class='cheditor_view'> ");
		results.append(getRtfValue());
		results.append("</div>");
		results.append("</div>");
		results.append("<div id='_____rtf__temp_____" + rtf.getProperty() + "'></div>");
		String replaceRtfMainDataCard= "try{if(window.LUI && window.LUI.replaceRtfMainDataCard)LUI.replaceRtfMainDataCard(\"rtf_" + rtf.getProperty() +"\");}catch(e){}";
		results.append(TagHelper.script(replaceRtfMainDataCard));
		results.append(getResizeScript());	
	}
	
	/**
	 * Includes ckresize.js, registers the property, then calls the resize entry point with
	 * imgReader through script(). The call therefore runs through the editor box or on window
	 * load, after the include.
	 */
	private String getResizeScript() {
		StringBuffer sb = new StringBuffer();
		sb.append("CKResize.addPropertyName('");
		sb.append(rtf.getProperty());
		sb.append("');");
		
 		return TagHelper.script("Com_IncludeFile('ckresize.js', 'ckeditor/');") 
 				+ TagHelper.script(sb.toString())
 				+ script("CKResize.____ckresize____(" + rtf.getImgReader() + ");");
	}
	
	

	/**
	 * Reads the request's field value for the property and turns null into "". A non-String value
	 * throws ClassCastException.
	 */
	private String getRtfValue() {
		String val = (String) TagUtils.getFieldValue(
				(HttpServletRequest) pageContext.getRequest(),
				rtf.getProperty());
		if (val == null) {
			val = "";
		}
		return val;
	}

	/**
	 * The config is rebuilt on every call, and the required mark comes before the editor scripts.
	 */
	@Override
	protected void renderElementInEditingMode(StringBuffer results) throws JspException {
		if (!initialized && !isInitializedParam()) {
			results.append(init());
		}
		// Escaping keeps markup in the content from ending the textarea. For example, "<p>a</p>"
		// is written as "&lt;p&gt;a&lt;/p&gt;", which the browser decodes back into the original
		// text.
		rtf.setValue(StringEscapeUtils.escapeHtml4(getRtfValue()));
		this.renderElementInHiddenMode(results);
		CKEditorConfig cfg = null;
		buildConfig();
		// buildConfig always leaves config non-null, so cfg is always built from it together with
		// events.
		if (config != null)
			cfg = config.configSettings(events);
		
		this.prepareRequired(results);
        results.append(script(getTagOutput(cfg)).toString() + TagHelper.script(getExportOutput()) + getCKfilterScript());
	}
	

}
