/*
 * Configures and renders a rich text editor form field from JSP tag attributes. The container
 * fills the fields through the setters. getFieldElementRender first looks up the page's form bean
 * to record its id and model class name. It then hands this tag to a mobile or PC renderer, which
 * reads the getters. Several getters supply defaults when an attribute is unset: height,
 * toolbarSet and basePath. release puts the listed attributes back to their initial values so a
 * reused tag instance starts fresh.
 */
package com.selnotix.kmss.web.taglib.xform;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.taglib.xform.mobile.RtfMobileRender;
import com.selnotix.kmss.web.taglib.xform.pc.RtfPcRender;
import com.selnotix.kmss.web.util.MessageResources;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RtfTag extends AbstractFieldElementTag {

	private static final Logger logger = LoggerFactory.getLogger(RtfTag.class);

	protected static MessageResources messages = MessageResources
			.getMessageResources("com.selnotix.kmss.web.taglib.html.LocalStrings");
	private String basePath;
	protected Boolean toolbarStartExpanded = false;
	protected String width = null;
	protected String height = null;
	protected String toolbarCanCollapse = "true";
	protected String toolbarSet = null;
	protected String customConfigurationsPath = null;
	protected String editorAreaCSS = null;
	protected String baseHref = null;
	protected String skinPath = null;
	protected String fullPage = null;
	protected String defaultLanguage = null;
	protected String contentLangDirection = null;
	protected String fillEmptyBlocks = null;
	protected String startupFocus = null;
	protected String forcePasteAsPlainText = null;
	protected String forceSimpleAmpersand = null;
	protected String tabSpaces = null;
	protected String linkBrowserURL = null;
	protected String imageBrowserURL = null;
	protected String flashBrowserURL = null;
	protected String videoBrowserURL = null;

	protected String linkUploadURL = null;
	protected String imageUploadURL = null;
	protected String flashUploadURL = null;
	protected String videoUploadURL = null;
	/**
	 * Filtering is on by default with mode "safe". release restores both of these values.
	 */
	private Boolean needFilter = true;
	protected String filterMode = "safe";

	protected String pluginsPath = null;

	protected String autoDetectLanguage = null;

	protected String enableXHTML = null;

	protected String formatSource = null;
	protected String formatOutput = null;
	protected String formatIndentator = null;

	protected String geckoUseSPAN = null;
	protected String useBROnCarriageReturn = null;

	protected String stylesXmlPath = null;
	protected Boolean wiki = false;
	protected Boolean imgReader = true;
	protected String fdModelName = null;
	protected String fdModelId = null;

	/**
	 * Read once from the kmss configuration when the class loads, and shared by every instance.
	 * getImageMaxSize returns it unchanged.
	 */
	private static String imageMaxSize = ResourceUtil
			.getKmssConfigString("sys.att.imageMaxSize");


	public String getImageMaxSize() {
		return imageMaxSize;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public Boolean getImgReader() {
		return imgReader;
	}

	public void setImgReader(Boolean imgReader) {
		this.imgReader = imgReader;
	}

	public Boolean getNeedFilter() {
		return needFilter;
	}

	public void setNeedFilter(Boolean needFilter) {
		this.needFilter = needFilter;
	}

	public String getLinkUploadURL() {
		return linkUploadURL;
	}

	public void setLinkUploadURL(String linkUploadURL) {
		this.linkUploadURL = linkUploadURL;
	}

	public String getImageUploadURL() {
		return imageUploadURL;
	}

	public void setImageUploadURL(String imageUploadURL) {
		this.imageUploadURL = imageUploadURL;
	}

	public String getFlashUploadURL() {
		return flashUploadURL;
	}

	public void setFlashUploadURL(String flashUploadURL) {
		this.flashUploadURL = flashUploadURL;
	}

	public String getImageBrowserURL() {
		return imageBrowserURL;
	}

	public void setImageBrowserURL(String imageBrowserURL) {
		this.imageBrowserURL = imageBrowserURL;
	}

	public String getFlashBrowserURL() {
		return flashBrowserURL;
	}

	public void setFlashBrowserURL(String flashBrowserURL) {
		this.flashBrowserURL = flashBrowserURL;
	}

	public String getLinkBrowserURL() {
		return linkBrowserURL;
	}

	public String getVideoBrowserURL() {
		return videoBrowserURL;
	}

	public void setVideoBrowserURL(String videoBrowserURL) {
		this.videoBrowserURL = videoBrowserURL;
	}

	public String getVideoUploadURL() {
		return videoUploadURL;
	}

	public void setVideoUploadURL(String videoUploadURL) {
		this.videoUploadURL = videoUploadURL;
	}

	public void setLinkBrowserURL(String linkBrowserURL) {
		this.linkBrowserURL = linkBrowserURL;
	}

	public String getTabSpaces() {
		return tabSpaces;
	}

	public void setTabSpaces(String tabSpaces) {
		this.tabSpaces = tabSpaces;
	}

	public String getForceSimpleAmpersand() {
		return forceSimpleAmpersand;
	}

	public void setForceSimpleAmpersand(String forceSimpleAmpersand) {
		this.forceSimpleAmpersand = forceSimpleAmpersand;
	}

	public String getForcePasteAsPlainText() {
		return forcePasteAsPlainText;
	}

	public void setForcePasteAsPlainText(String forcePasteAsPlainText) {
		this.forcePasteAsPlainText = forcePasteAsPlainText;
	}

	public String getStartupFocus() {
		return startupFocus;
	}

	public void setStartupFocus(String startupFocus) {
		this.startupFocus = startupFocus;
	}

	public String getFillEmptyBlocks() {
		return fillEmptyBlocks;
	}

	public void setFillEmptyBlocks(String fillEmptyBlocks) {
		this.fillEmptyBlocks = fillEmptyBlocks;
	}

	public String getContentLangDirection() {
		return contentLangDirection;
	}

	public void setContentLangDirection(String contentLangDirection) {
		this.contentLangDirection = contentLangDirection;
	}

	public String getDefaultLanguage() {
		return defaultLanguage;
	}

	public void setDefaultLanguage(String defaultLanguage) {
		this.defaultLanguage = defaultLanguage;
	}

	public String getFullPage() {
		return fullPage;
	}

	public void setFullPage(String fullPage) {
		this.fullPage = fullPage;
	}

	public String getSkinPath() {
		return skinPath;
	}

	public void setSkinPath(String skinPath) {
		this.skinPath = skinPath;
	}

	public String getBaseHref() {
		return baseHref;
	}

	public void setBaseHref(String baseHref) {
		this.baseHref = baseHref;
	}

	public String getEditorAreaCSS() {
		return editorAreaCSS;
	}

	public void setEditorAreaCSS(String editorAreaCSS) {
		this.editorAreaCSS = editorAreaCSS;
	}

	public String getCustomConfigurationsPath() {
		return customConfigurationsPath;
	}

	public void setCustomConfigurationsPath(String customConfigurationsPath) {
		this.customConfigurationsPath = customConfigurationsPath;
	}

	/**
	 * Final, and writes the inherited value field directly.
	 */
	public final void setValue(String value) {
		this.value = value;
	}

	/**
	 * 获取编辑器的宽度
	 * 
	 * @return 编辑器的宽度
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * 设置编辑器的宽度
	 * 
	 * @param width
	 *            编辑器的宽度
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * 获取编辑器的高度，未设置时默认为300
	 * 
	 * @return 编辑器的高度
	 */
	public String getHeight() {
		// An unset height is replaced by "300" and stored in the field. Later calls therefore
		// return "300" until release sets it back to null.
		if (height == null) {
			height = "300";
		}
		return height;
	}

	/**
	 * 设置编辑器的高度
	 * 
	 * @param height
	 *            编辑器的高度
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * 获取编辑器使用的工具条的类型
	 * 
	 * @return 工具条的类型
	 */
	public String getToolbarSet() {
		// Null or exactly "Default" maps to "Mydata", and any other value passes through. The
		// match is case-sensitive, so "default" is returned as "default".
		if (this.toolbarSet == null || "Default".equals(this.toolbarSet)) {
			return "Mydata";
		} else {
			return toolbarSet;
		}
	}

	/**
	 * 设置编辑器使用的工具条的类型
	 * 
	 * @param toolbarSet
	 *            工具条的类型
	 */
	public void setToolbarSet(String toolbarSet) {
		this.toolbarSet = toolbarSet;
	}

	/**
	 * 获取工具条是否收缩
	 * 
	 * @return 显示收缩时为true,否则为false
	 */
	public Boolean getToolbarStartExpanded() {
		return toolbarStartExpanded;
	}

	/**
	 * 设置工具条是否收缩
	 * 
	 * @param toolbarStartExpanded
	 *            显示收缩时为true,否则为false
	 */
	public void setToolbarStartExpanded(Boolean toolbarStartExpanded) {
		this.toolbarStartExpanded = toolbarStartExpanded;
	}

	/**
	 * 获取工具条是否能够收缩
	 * 
	 * @return 能够时为true,否则为false
	 */
	public String getToolbarCanCollapse() {
		return toolbarCanCollapse;
	}

	/**
	 * 设置工具条是否能够收缩
	 * 
	 * @param toolbarCanCollapse
	 *            能够时为true,否则为false
	 */
	public void setToolbarCanCollapse(String toolbarCanCollapse) {
		this.toolbarCanCollapse = toolbarCanCollapse;
	}

	/**
	 * 获取basePath绝对路径，并且以'/'结尾。如果basePath为空，默认为resource目录下的ckeditor目录。
	 * 
	 * @return 编辑器组件资源所在的地址
	 */
	public String getBasePath() {

		// The context path is prefixed as is, and a trailing '/' is added when missing. For
		// example, with context "/app", basePath "/res/ck" gives "/app/res/ck/". A null or empty
		// basePath gives "/app/resource/ckeditor/". Since nothing is inserted between the two
		// parts, basePath should begin with '/'.
		String contexPath = getContentPath();

		if (basePath == null || "".equals(basePath)) {
			return contexPath + "/resource/ckeditor/";
		}
		if (basePath.charAt(basePath.length() - 1) != '/') {
			return contexPath + basePath.concat("/");

		}
		return contexPath + basePath;
	}

	/**
	 * 获取当前WEB项目绝对路径
	 * 
	 * @return 当前WEB项目绝对路径
	 */
	public String getContentPath() {
		// Depends on pageContext, so it is only usable once the tag has been attached to a page.
		HttpServletRequest request = (HttpServletRequest) this.pageContext
				.getRequest();
		return request.getContextPath();
	}

	/**
	 * 设置编辑器组件资源所在的相对路径
	 * @param basePath 编辑器组件资源所在的相对路径
	 */
	public final void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	/**
	 * 获取文本过滤的等级
	 * 
	 * @return 文本过滤的等级
	 */
	public String getFilterMode() {
		return filterMode;
	}

	/**
	 * 设置文本过滤的等级
	 * 
	 * @param filterMode
	 *            文本过滤的等级
	 */
	public void setFilterMode(String filterMode) {
		this.filterMode = filterMode;
	}



	@Override
	protected IFieldElementRender getFieldElementRender() {
		try {
			// Fetches the page's form bean by its attribute name, with no scope given.
			Object bean = com.selnotix.kmss.web.taglib.TagUtils.getInstance().lookup(pageContext,
					"com.selnotix.kmss.web.taglib.FormBean", null);
			if (bean != null && bean instanceof IExtendForm) {
				IExtendForm model = (IExtendForm) bean;
				// The bean's fdId property is read reflectively through BeanUtils as a String. The
				// model class name comes from the form itself.
				setFdModelId(BeanUtils.getProperty(bean, "fdId"));
				setFdModelName(model.getModelClass().getName());
			}
		} catch (Exception e) {
			// Any failure in the lookup is only logged. Rendering still goes ahead, and fdModelId
			// and fdModelName keep whatever they held before.
			logger.error(this.getClass().getName() + ":error:" + e);
		}
		// The inherited mobile flag picks the renderer. Either renderer receives this tag and
		// reads its attributes through the getters.
		if (mobile) {
			return new RtfMobileRender(this.pageContext, this);
		}
		return new RtfPcRender(this.pageContext, this);
	}

	public int doStartTag() throws JspException {

		return super.doStartTag();
	}



	@Override
	public void release() {
		// Runs when the container releases the tag. It restores the same defaults as the field
		// initializers: false, "true", null, true and "safe". The superclass release is called
		// last.
		toolbarStartExpanded = false;
		toolbarCanCollapse = "true";
		toolbarSet = null;
		width = null;
		height = null;
		value = null;
		customConfigurationsPath = null;
		editorAreaCSS = null;
		baseHref = null;
		skinPath = null;
		pluginsPath = null;
		fullPage = null;
		defaultLanguage = null;
		contentLangDirection = null;
		fillEmptyBlocks = null;
		startupFocus = null;
		forcePasteAsPlainText = null;
		forceSimpleAmpersand = null;
		tabSpaces = null;
		linkBrowserURL = null;
		imageBrowserURL = null;
		flashBrowserURL = null;
		videoBrowserURL = null;
		linkUploadURL = null;
		flashUploadURL = null;
		imageUploadURL = null;
		videoUploadURL = null;
		needFilter = true;
		filterMode = "safe";
		super.release();
	}

	/**
	 * Caches, in a static field shared by all instances, whether the module directory exists. It
	 * stays null until the first check.
	 */
	private static Boolean isKeydataModuleExist = null;

	private boolean isKeydataModuleExist() {
		// The filesystem is checked only on the first call. The result is kept for the rest of the
		// JVM's life, so a directory added or removed later goes unnoticed.
		if (isKeydataModuleExist == null) {
			isKeydataModuleExist = new File(PluginConfigLocationsUtil
					.getKmssConfigPath()
					+ "/km/keydata").exists();
		}
		return isKeydataModuleExist;
	}
}
