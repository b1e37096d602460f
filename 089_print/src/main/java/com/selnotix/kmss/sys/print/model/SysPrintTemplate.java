/*
 * Models a print template tied to a business record through the inherited model name, model ID and
 * key, with self-references for a parent, sub-templates, a default template for related ones, and
 * a list of SysPrintTemplateHistory versions. Three large text fields, the relation XML, the
 * generated display JSP and the CSS, are read and written through readLazyField and
 * writeLazyField, while the other properties are plain fields. getHbmHistoriesByFormMode filters
 * the histories by the current fdFormMode. calculateEdition rewrites fdTmpFileName from
 * fdTemplateEdition, so the edition must be set before it is called. getToFormPropertyMap flattens
 * references into ID and name pairs and the two template lists into form lists for
 * SysPrintTemplateForm.
 */
package com.selnotix.kmss.sys.print.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.print.forms.SysPrintTemplateForm;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 打印模板：挂在业务模板（fdModelName/fdModelId/fdKey）上，可带子模板和关联模板；
 * 历史版本见SysPrintTemplateHistory。
 */
public class SysPrintTemplate extends BaseCoreInnerModel implements InterceptFieldEnabled {

	protected String fdName; // 模板名称

	protected String fdTmpXml; // 关系设置xml

	protected String fdDisplayJsp; // 显示页面

	protected String fdCss; // 模板css

	protected Date docCreateTime;

	protected Date docAlterTime;

	protected String fdTmpFileName; // 模板文件名称

	protected SysOrgElement docCreator;

	protected SysOrgElement docAlteror;

	/**
	 * This flag, fdPrintEdit and fdSaveAsNewEdition start as FALSE, so their getters return FALSE
	 * rather than null on a new instance; the setters still accept null.
	 */
	protected Boolean fdPrintTemplate = Boolean.FALSE; // 是否打印模板

	protected String fdPrintMode; // 打印模式

	protected Boolean fdPrintEdit = Boolean.FALSE; // 允许大模式修改

	protected String fdMainModelName; // 主文档模块名称

	protected String fdTemplateEdition; // 模板版本号

	/**
	 * May be null; getHbmHistoriesByFormMode treats null as a mode of its own.
	 */
	protected Integer fdFormMode; // 表单定义模式

	protected Boolean fdSaveAsNewEdition = Boolean.FALSE; // 是否另存为新版本（不保存）

	protected SysPrintTemplate fdParentTemplate; // 父模板

	/**
	 * The three lists start empty so a new instance can be added to at once; the setters may
	 * replace them with any list, including null.
	 */
	protected List<SysPrintTemplate> fdSubTemplates = new ArrayList<SysPrintTemplate>(); // 子模板

	protected SysPrintTemplate fdDefaultTemplate; // 关联模板所属的默认模板

	protected List<SysPrintTemplate> fdRelTemplates = new ArrayList<SysPrintTemplate>(); // 关联模板

	protected List<SysPrintTemplateHistory> hbmHistories = new ArrayList<SysPrintTemplateHistory>(); // 历史版本

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * Goes through readLazyField with the field's name instead of returning fdTmpXml directly;
	 * callers and subclasses should use this getter so the hook is not bypassed.
	 */
	public String getFdTmpXml() {
		return (String) readLazyField("fdTmpXml", fdTmpXml);
	}

	/**
	 * writeLazyField receives the field name, the current value and the new one, and its result is
	 * what gets stored in the field.
	 */
	public void setFdTmpXml(String fdTmpXml) {
		this.fdTmpXml = (String) writeLazyField("fdTmpXml", this.fdTmpXml, fdTmpXml);
	}

	/**
	 * The generated page and the CSS below follow the same read and write pattern as fdTmpXml.
	 */
	public String getFdDisplayJsp() {
		return (String) readLazyField("fdDisplayJsp", fdDisplayJsp);
	}

	public void setFdDisplayJsp(String fdDisplayJsp) {
		this.fdDisplayJsp = (String) writeLazyField("fdDisplayJsp", this.fdDisplayJsp, fdDisplayJsp);
	}

	public String getFdCss() {
		return (String) readLazyField("fdCss", fdCss);
	}

	public void setFdCss(String fdCss) {
		this.fdCss = (String) writeLazyField("fdCss", this.fdCss, fdCss);
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getFdTmpFileName() {
		return fdTmpFileName;
	}

	public void setFdTmpFileName(String fdTmpFileName) {
		this.fdTmpFileName = fdTmpFileName;
	}

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	public SysOrgElement getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgElement docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Boolean getFdPrintTemplate() {
		return fdPrintTemplate;
	}

	public void setFdPrintTemplate(Boolean fdPrintTemplate) {
		this.fdPrintTemplate = fdPrintTemplate;
	}

	public String getFdPrintMode() {
		return fdPrintMode;
	}

	public void setFdPrintMode(String fdPrintMode) {
		this.fdPrintMode = fdPrintMode;
	}

	public Boolean getFdPrintEdit() {
		return fdPrintEdit;
	}

	public void setFdPrintEdit(Boolean fdPrintEdit) {
		this.fdPrintEdit = fdPrintEdit;
	}

	public String getFdMainModelName() {
		return fdMainModelName;
	}

	public void setFdMainModelName(String fdMainModelName) {
		this.fdMainModelName = fdMainModelName;
	}

	public String getFdTemplateEdition() {
		return fdTemplateEdition;
	}

	public void setFdTemplateEdition(String fdTemplateEdition) {
		this.fdTemplateEdition = fdTemplateEdition;
	}

	public Integer getFdFormMode() {
		return fdFormMode;
	}

	public void setFdFormMode(Integer fdFormMode) {
		this.fdFormMode = fdFormMode;
	}

	public Boolean getFdSaveAsNewEdition() {
		return fdSaveAsNewEdition;
	}

	public void setFdSaveAsNewEdition(Boolean fdSaveAsNewEdition) {
		this.fdSaveAsNewEdition = fdSaveAsNewEdition;
	}

	public SysPrintTemplate getFdParentTemplate() {
		return fdParentTemplate;
	}

	public void setFdParentTemplate(SysPrintTemplate fdParentTemplate) {
		this.fdParentTemplate = fdParentTemplate;
	}

	public List<SysPrintTemplate> getFdSubTemplates() {
		return fdSubTemplates;
	}

	public void setFdSubTemplates(List<SysPrintTemplate> fdSubTemplates) {
		this.fdSubTemplates = fdSubTemplates;
	}

	public SysPrintTemplate getFdDefaultTemplate() {
		return fdDefaultTemplate;
	}

	public void setFdDefaultTemplate(SysPrintTemplate fdDefaultTemplate) {
		this.fdDefaultTemplate = fdDefaultTemplate;
	}

	public List<SysPrintTemplate> getFdRelTemplates() {
		return fdRelTemplates;
	}

	public void setFdRelTemplates(List<SysPrintTemplate> fdRelTemplates) {
		this.fdRelTemplates = fdRelTemplates;
	}

	public List<SysPrintTemplateHistory> getHbmHistories() {
		return hbmHistories;
	}

	public void setHbmHistories(List<SysPrintTemplateHistory> hbmHistories) {
		this.hbmHistories = hbmHistories;
	}

	/**
	 * 与当前表单定义模式相同的历史版本
	 */
	public List<SysPrintTemplateHistory> getHbmHistoriesByFormMode() {
		// A new list is built on each call, so changes to the result do not touch hbmHistories.
		List<SysPrintTemplateHistory> result = new ArrayList<SysPrintTemplateHistory>();
		// A null history list gives an empty result rather than null.
		if (hbmHistories == null) {
			return result;
		}
		for (SysPrintTemplateHistory history : hbmHistories) {
			// Null-aware match. With fdFormMode 2, histories with mode 2 are kept and those with 1
			// or null are dropped. With fdFormMode null, only histories whose mode is also null
			// are kept.
			if (fdFormMode == null ? history.getFdFormMode() == null
					: fdFormMode.equals(history.getFdFormMode())) {
				result.add(history);
			}
		}
		return result;
	}

	/**
	 * 按当前版本号重新计算模板文件名，如 "tmpl_v2" 在版本 "3" 时变为 "tmpl_v3"
	 */
	public void calculateEdition() {
		// When StringUtil.isNull reports no file name, the name is left unchanged.
		if (StringUtil.isNull(getFdTmpFileName())) {
			return;
		}
		String fileName = getFdTmpFileName();
		// Only the text before the last "_v" is kept, so "a_v1_v2" at edition "3" becomes
		// "a_v1_v3"; a name without "_v", such as "report" at edition "1", just gets the suffix
		// and becomes "report_v1".
		if (fileName.indexOf("_v") > -1) {
			fileName = fileName.substring(0, fileName.lastIndexOf("_v"));
		}
		setFdTmpFileName(fileName + "_v" + getFdTemplateEdition());
	}

	@Override
	public Class getFormClass() {
		return SysPrintTemplateForm.class;
	}

	/**
	 * Built once and shared by all instances; volatile publishes the finished map to other
	 * threads.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// Inherited mappings come first. Then each reference is split into its fdId and fdName
			// form properties, e.g. docCreator.fdId fills docCreatorId.
			map.putAll(super.getToFormPropertyMap());
			map.put("docCreator.fdId", "docCreatorId");
			map.put("docCreator.fdName", "docCreatorName");
			map.put("docAlteror.fdId", "docAlterorId");
			map.put("docAlteror.fdName", "docAlterorName");
			map.put("fdParentTemplate.fdId", "fdParentTemplateId");
			map.put("fdParentTemplate.fdName", "fdParentTemplateName");
			// The sub-template and related-template lists are turned into form lists by
			// ModelConvertor_ModelListToFormList instead of a plain path mapping.
			map.put("fdSubTemplates",
					new ModelConvertor_ModelListToFormList("fdSubTemplates"));
			map.put("fdDefaultTemplate.fdId", "fdDefaultTemplateId");
			map.put("fdDefaultTemplate.fdName", "fdDefaultTemplateName");
			map.put("fdRelTemplates",
					new ModelConvertor_ModelListToFormList("fdRelTemplates"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
