/*
 * Holds the fields shared by a form template and its history records: designer HTML, metadata XML,
 * display, PDA and mobile JSP, CSS, edition number, mode, display type, file name and save flags.
 * The large text fields go through readLazyField and writeLazyField keyed by their own property
 * names, while the rest are plain fields. BaseFormTemplate and BaseFormTemplateHistory both extend
 * it, so copying between them by property name carries every field declared here.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;

/**
 * 动态表单模板与其历史版本共用的字段。
 */
@SuppressWarnings("serial")
public abstract class AbstractFormTemplate extends BaseCoreInnerModel {

	/**
	 * 多语言内容
	 */
	private String fdMultiLangContent;

	public String getFdMultiLangContent() {
		// Each lazy getter passes its own property name and the in-memory value to readLazyField;
		// the matching setter stores the value writeLazyField returns instead of assigning the
		// argument directly.
		return (String) readLazyField("fdMultiLangContent",
				this.fdMultiLangContent);
	}

	public void setFdMultiLangContent(String fdMultiLangContent) {
		this.fdMultiLangContent = (String) writeLazyField("fdMultiLangContent",
				this.fdMultiLangContent, fdMultiLangContent);
	}

	/**
	 * 设计时JSP/HTML内容
	 */
	private String fdDesignerHtml;

    /**
     * 版本日志
     * */
    private String fdChangeLog;

	public String getFdDesignerHtml() {
		return (String) readLazyField("fdDesignerHtml", this.fdDesignerHtml);
	}

	public void setFdDesignerHtml(String fdDesignerHtml) {
		this.fdDesignerHtml = (String) writeLazyField("fdDesignerHtml",
				this.fdDesignerHtml, fdDesignerHtml);
	}

	/**
	 * 元数据XML定义内容
	 */
	private String fdMetadataXml;

	public String getFdMetadataXml() {
		return (String) readLazyField("fdMetadataXml", this.fdMetadataXml);
	}

	public void setFdMetadataXml(String fdMetadataXml) {
		this.fdMetadataXml = (String) writeLazyField("fdMetadataXml",
				this.fdMetadataXml, fdMetadataXml);
	}

	/**
	 * 表单显示内容
	 */
	private String fdDisplayJsp;

	public String getFdDisplayJsp() {
		return (String) readLazyField("fdDisplayJsp", this.fdDisplayJsp);
	}

	public void setFdDisplayJsp(String fdDisplayJsp) {
		this.fdDisplayJsp = (String) writeLazyField("fdDisplayJsp",
				this.fdDisplayJsp, fdDisplayJsp);
	}

	/**
	 * 模板版本号
	 */
	private String fdTemplateEdition;

	/**
	 * The edition is kept as a decimal string; EditionManager parses it with Integer.parseInt, so
	 * a non-numeric value makes edition calculation throw NumberFormatException.
	 */
	public String getFdTemplateEdition() {
		return fdTemplateEdition;
	}

	public void setFdTemplateEdition(String fdTemplateEdition) {
		this.fdTemplateEdition = fdTemplateEdition;
	}

	/**
	 * 模板展现方式
	 **/
	private Integer fdMode;

	/**
	 * Compared against 1 in isUseXForm and against 4 in the edition and file-name code; null
	 * counts as neither.
	 */
	public void setFdMode(Integer fdMode) {
		this.fdMode = fdMode;
	}

	public Integer getFdMode() {
		return fdMode;
	}

	/**
	 * 模板类型
	 **/
	private Integer fdDisplayType;

	public void setFdDisplayType(Integer fdDisplayType) {
		this.fdDisplayType = fdDisplayType;
	}

	/**
	 * Only the value 2 makes ModuleFileNameBuilder compute a path; the builder unboxes it, so it
	 * must be set before a file name is calculated.
	 */
	public Integer getFdDisplayType() {
		return fdDisplayType;
	}

	/**
	 * 自定义模板文件名.
	 */
	private String fdFormFileName;

	/**
	 * A relative path built by ModuleFileNameBuilder, e.g. sys/news/xform/define/abc/abc_v2; for
	 * other display types the stored value is returned unchanged.
	 */
	public String getFdFormFileName() {
		return fdFormFileName;
	}

	public void setFdFormFileName(String fdFormFileName) {
		this.fdFormFileName = fdFormFileName;
	}

	/**
	 * 事件监听器.
	 */
	private String fdFormEvent;

	public String getFdFormEvent() {
		return fdFormEvent;
	}

	public void setFdFormEvent(String fdFormEvent) {
		this.fdFormEvent = fdFormEvent;
	}

	/**
	 * xform表单实体类名.
	 */
	private String fdFormEntityName;

	public String getFdFormEntityName() {
		return fdFormEntityName;
	}

	public void setFdFormEntityName(String fdFormEntityName) {
		this.fdFormEntityName = fdFormEntityName;
	}

	/**
	 * 判断是否用新表单设计器设计的表单
	 *
	 * @return
	 */
	public boolean isUseXForm() {
		//fdMode 为1时不是表单设计器设计的表单
		if (this.getFdMode() != null && this.getFdMode() != 1 ) {
			// A null mode and mode 1 both give false; mode 2 or 4, for example, gives true.
			return true;
		}
		return false;
	}

	/**
	 * 清除设计内容、显示内容、元数据及文件名
	 */
	public void clearData() {
		// Goes through the setters so the lazy fields are written via writeLazyField; PDA, mobile
		// JSP and CSS are left as they are.
		setFdDesignerHtml(null);
		setFdDisplayJsp(null);
		setFdMetadataXml(null);
		setFdFormFileName(null);
	}

	/**
	 * 是否更新选项卡(仅针对单Tab模板)
	 */
	private Boolean fdIsUpTab = Boolean.FALSE;

	public Boolean getFdIsUpTab() {
		return fdIsUpTab;
	}

	public void setFdIsUpTab(Boolean fdIsUpTab) {
		this.fdIsUpTab = fdIsUpTab;
	}

	/**
	 * 是否把该表单设为对应模块的默认表单;(仅针对单Tab模板)
	 */
	private Boolean fdIsDefWebForm = Boolean.FALSE;
	/** pc端选项卡布局ID(仅针对单Tab模板) */
	private String fdPcFormId;

	/**
	 * Unboxed by ModuleFileNameBuilder when the mode is not 4, so null must not be stored there;
	 * true names the file by template id instead of model id.
	 */
	public Boolean getFdIsDefWebForm() {
		return fdIsDefWebForm;
	}

	public void setFdIsDefWebForm(Boolean fdIsDefWebForm) {
		this.fdIsDefWebForm = fdIsDefWebForm;
	}

	public String getFdPcFormId() {
		return fdPcFormId;
	}

	public void setFdPcFormId(String fdPcFormId) {
		this.fdPcFormId = fdPcFormId;
	}

	/**
	 * 表单内容是否修改
	 */
	private Boolean fdIsChanged;

	public Boolean getFdIsChanged() {
		// A null flag is replaced by TRUE and stored, so an unset template is treated as changed
		// and the getter never returns null.
		if (fdIsChanged == null) {
			fdIsChanged = Boolean.TRUE;
		}
		return fdIsChanged;
	}

	public void setFdIsChanged(Boolean fdIsChanged) {
		this.fdIsChanged = fdIsChanged;
	}

	/**
	 * 是否创建新版本
	 */
	private Boolean fdSaveAsNewEdition = Boolean.FALSE;

	/**
	 * Unboxed directly in calculateEdition; TRUE appends a new history record, FALSE overwrites
	 * the latest one.
	 */
	public Boolean getFdSaveAsNewEdition() {
		return fdSaveAsNewEdition;
	}

	public void setFdSaveAsNewEdition(Boolean fdSaveAsNewEdition) {
		this.fdSaveAsNewEdition = fdSaveAsNewEdition;
	}

	/**
	 * PDA展示内容
	 */
	private String fdPdaJsp = null;

	public String getFdPdaJsp() {
		return (String) readLazyField("fdPdaJsp", this.fdPdaJsp);
	}

	public void setFdPdaJsp(String pdaJsp) {
		this.fdPdaJsp = (String) writeLazyField("fdPdaJsp", this.fdPdaJsp,
				pdaJsp);
	}

    /**
     * 移动端展示内容
     */
    private String fdMobileJsp = null;

    public String getFdMobileJsp() {
        return (String) readLazyField("fdMobileJsp", this.fdMobileJsp);
    }

    public void setFdMobileJsp(String mobileJsp) {
        this.fdMobileJsp = (String) writeLazyField("fdMobileJsp", this.fdMobileJsp,
                mobileJsp);
	}

    /**
     * PC端样式
     */
    private String fdCss = null;

    public String getFdCss() {
        return fdCss;
    }

    public void setFdCss(String fdCss) {
        this.fdCss = fdCss;
    }

	/**
	 * 设计器样式
	 */
	private String fdCssDesigner = null;

	public String getFdCssDesigner() {
		return fdCssDesigner;
	}

	public void setFdCssDesigner(String fdCssDesigner) {
		this.fdCssDesigner = fdCssDesigner;
	}
	
	/**
	 * 是否使用默认布局
	 */
	private Boolean fdUseDefaultLayout = true;

	public Boolean getFdUseDefaultLayout() {
		return fdUseDefaultLayout;
	}

	public void setFdUseDefaultLayout(Boolean fdUseDefaultLayout) {
		this.fdUseDefaultLayout = fdUseDefaultLayout;
	}

	public String getFdChangeLog() {
		return fdChangeLog;
	}

	public void setFdChangeLog(String fdChangeLog) {
		this.fdChangeLog = fdChangeLog;
	}
}
