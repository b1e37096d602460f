/*
 * Stored snapshot of one print template edition: the relation XML, display page, CSS, file name,
 * print mode and flags, the owning SysPrintTemplate and the edition string. The XML, display page
 * and CSS are read and written through readLazyField and writeLazyField, while the other fields
 * are plain. When a file name is set, calculateEdition rewrites it to end in "_v" plus the
 * edition, and the JSP clear receiver later reads that name to find the JSP and CSS files to
 * delete.
 */
package com.selnotix.kmss.sys.print.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.print.forms.SysPrintTemplateHistoryForm;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

/**
 * 打印模板历史版本
 */
public class SysPrintTemplateHistory extends BaseCoreInnerModel implements InterceptFieldEnabled {

  	protected String fdTmpXml;    	//关系设置xml
  	protected String fdDisplayJsp;	//显示页面xml
  	
  	protected Date docCreateTime;	// 填写日期

	protected Date docAlterTime;	// 最后修改日期

	protected String fdTmpFileName;	// 模板文件名称

	protected SysOrgElement docCreator;	// 拟稿人
	       
	protected SysOrgElement docAlteror;   // 最后修改人
	
	/**
	 * Starts as FALSE, not null, so a new history record reads as not a print template until it is
	 * set.
	 */
	private Boolean fdPrintTemplate=Boolean.FALSE; //是否打印模板
	
	
  	public String getFdTmpXml() {
  		// Goes through readLazyField with the current field value instead of returning the field
  		// directly; the setter likewise stores writeLazyField's result, and fdDisplayJsp and fdCss
  		// follow the same pattern.
  		return (String) readLazyField("fdTmpXml", fdTmpXml);
	}
  	public void setFdTmpXml(String fdTmpXml) {
		this.fdTmpXml=(String) writeLazyField("fdTmpXml",this.fdTmpXml,fdTmpXml);
	}
  	public String getFdDisplayJsp() {
		return (String) readLazyField("fdDisplayJsp", fdDisplayJsp);
	}
  	public void setFdDisplayJsp(String fdDisplayJsp) {
  		this.fdDisplayJsp = (String) writeLazyField("fdDisplayJsp", this.fdDisplayJsp, fdDisplayJsp);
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

	protected String fdPrintMode;        // 打印模式
	
	/**
	 * Also defaults to FALSE rather than null.
	 */
	protected Boolean fdPrintEdit=Boolean.FALSE;//允许大模式修改
	
	protected String fdMainModelName;// 主文档模块名称
	
  	protected String fdCss;    	//模板css文件
  	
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
	
  	public String getFdCss() {
  		return (String) readLazyField("fdCss", fdCss);
	}
  	public void setFdCss(String fdCss) {
		this.fdCss = (String) writeLazyField("fdCss", this.fdCss, fdCss);
	}
  	
  	@Override
	public Class  getFormClass(){
		return SysPrintTemplateHistoryForm.class;
	}
  	
  	/**
  	 * Static and volatile like the print log's map: built once per class and published only after
  	 * all entries are put.
  	 */
  	private static volatile ModelToFormPropertyMap toFormPropertyMap;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());


			// 添加下面代码，指定属性的名字
			map.put("docCreator.fdId", "docCreatorId");
			map.put("docCreator.fdName", "docCreatorName");
			map.put("docAlteror.fdId", "docAlterorId");
			map.put("docAlteror.fdName", "docAlterorName");
			// Beyond the creator and alteror ids and names, this exposes the owning template's id
			// as fdTemplateId.
			map.put("fdTemplate.fdId", "fdTemplateId");
			toFormPropertyMap = map;

		}
		return toFormPropertyMap;
	}
	private String fdName;// 模板名称
	private String fdTemplateEdition;// 模板版本号
	private Integer fdFormMode;// 表单定义模式
	
	protected SysPrintTemplate fdTemplate; //对应现有的模板

	public String getFdName() {
		return fdName;
	}
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	
	public Integer getFdFormMode() {
		return fdFormMode;
	}
	public void setFdFormMode(Integer fdFormMode) {
		this.fdFormMode = fdFormMode;
	}
	public String getFdTemplateEdition() {
		return fdTemplateEdition;
	}
	public void setFdTemplateEdition(String fdTemplateEdition) {
		this.fdTemplateEdition = fdTemplateEdition;
	}
	public SysPrintTemplate getFdTemplate() {
		return fdTemplate;
	}
	public void setFdTemplate(SysPrintTemplate fdTemplate) {
		this.fdTemplate = fdTemplate;
	}
	
	/**
	 * Only derives the file name from the edition already set; the edition string itself is left
	 * unchanged, so set it first.
	 */
	public void calculateEdition() {
		// 计算文件名
		calculateFileName();
	}
	private void calculateFileName() {
		// A null or empty file name is left as it is.
		if (StringUtil.isNull(getFdTmpFileName())) {
			return;
		}
		String fileName = getFdTmpFileName();
		// Cuts at the last "_v", so an earlier edition suffix is replaced rather than stacked.
		if (fileName.indexOf("_v") > -1) {
			fileName = fileName.substring(0, fileName.lastIndexOf("_v"));
		}
		// For example, a stored "printTmpl_v1" with edition "2" is cut to "printTmpl" and becomes
		// "printTmpl_v2"; a name without "_v", such as "printTmpl", also becomes "printTmpl_v2".
		String newEditionPath = fileName + "_v" + getFdTemplateEdition();
		setFdTmpFileName(newEditionPath);
	}
  	
}
