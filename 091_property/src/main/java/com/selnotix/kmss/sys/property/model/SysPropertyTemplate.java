/*
 * Describes a property template: its name, the module it serves, page content for the desktop,
 * extension and mobile views, metadata, publish state, authorship, category and permission area.
 * It holds a list of SysPropertyReference links and a list of SysPropertyFilter entries, which the
 * form map turns into lists of forms. The large text fields all go through readLazyField and
 * writeLazyField instead of plain field access. recalculateFields stamps the modification time,
 * and getToFormPropertyMap builds one shared map for conversion to SysPropertyTemplateForm.
 */
package com.selnotix.kmss.sys.property.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.property.forms.SysPropertyTemplateForm;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyDbTable;

import java.util.Date;
import java.util.List;

/**
 * 属性模板实体类
 * 
 */
public class SysPropertyTemplate extends BaseModel
		implements InterceptFieldEnabled, ISysPropertyDbTable,
		ISysAuthAreaModel {

	private static final long serialVersionUID = -8132529531426352852L;

	/**
	 * 名称
	 */
	protected String fdName;

	public String getFdName() {
		return fdName;
	}

	/**
	 * 设置名称
	 * 
	 * @param fdName
	 */
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 模板对应关联的模块
	 */
	protected String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	/**
	 * 设置模块名称
	 * 
	 * @param fdModelName
	 */
	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * 显示的model
	 */
	protected String fdDisplayModel;

	public String getFdDisplayModel() {
		return fdDisplayModel;
	}

	/**
	 * 设置显示model
	 * 
	 * @param fdDisplayModel
	 */
	public void setFdDisplayModel(String fdDisplayModel) {
		this.fdDisplayModel = fdDisplayModel;
	}

	/**
	 * 对应模块的扩展模版文件路径
	 */
	protected String fdExtendFilePath;

	public String getFdExtendFilePath() {
		return fdExtendFilePath;
	}

	/**
	 * 设置扩展模版文件路径
	 * 
	 * @param fdExtendFilePath
	 */
	public void setFdExtendFilePath(String fdExtendFilePath) {
		this.fdExtendFilePath = fdExtendFilePath;
	}

	/**
	 * JSP内容结构
	 */
	protected String fdJspStructure;

	public String getFdJspStructure() {
		// Returns what readLazyField yields for this name and the current field value, rather than
		// the field itself. Every JSP and metadata getter in this class follows the same pattern,
		// each passing its own field name.
		return (String) readLazyField("fdJspStructure", fdJspStructure);
	}

	/**
	 * 设置JSP内容结构
	 * 
	 * @param fdJspStructure
	 */
	public void setFdJspStructure(String fdJspStructure) {
		// The field is replaced by the return value of writeLazyField, which receives both the old
		// and the new value, so assigning the field directly would skip that call.
		this.fdJspStructure = (String) writeLazyField("fdJspStructure", this.fdJspStructure, fdJspStructure);
	}

	/**
	 * jsp内容
	 */
	protected String fdJspContent;

	public String getFdJspContent() {
		return (String) readLazyField("fdJspContent", fdJspContent);
	}

	/**
	 * 设置jsp内容
	 * 
	 * @param fdJspContent
	 */
	public void setFdJspContent(String fdJspContent) {
		this.fdJspContent = (String) writeLazyField("fdJspContent", this.fdJspContent, fdJspContent);
	}

	/**
	 * jsp扩展内容
	 */
	protected String fdJspContentExt;

	public String getFdJspContentExt() {
		return (String) readLazyField("fdJspContentExt", fdJspContentExt);
	}

	/**
	 * 设置jsp扩展内容
	 * 
	 * @param fdJspContentExt
	 */
	public void setFdJspContentExt(String fdJspContentExt) {
		this.fdJspContentExt = (String) writeLazyField("fdJspContentExt", this.fdJspContentExt,
				fdJspContentExt);
	}

	protected String fdMetadata;

	public String getFdMetadata() {
		// Metadata follows the same lazy read path as the JSP content fields.
		return (String) readLazyField("fdMetadata", fdMetadata);
	}

	public void setFdMetadata(String fdMetadata) {
		this.fdMetadata = (String) writeLazyField("fdMetadata", this.fdMetadata, fdMetadata);
	}

	/**
	 * 是否发布，默认true
	 */
	protected Boolean fdIsPublish = Boolean.TRUE;

	public Boolean getFdIsPublish() {
		return fdIsPublish;
	}

	/**
	 * 设置是否发布
	 * 
	 * @param fdIsPublish
	 */
	public void setFdIsPublish(Boolean fdIsPublish) {
		this.fdIsPublish = fdIsPublish;
	}

	/**
	 * 最后修改时间，重新计算字段时自动更新
	 */
	protected Date fdLastModify;

	public Date getFdLastModify() {
		return fdLastModify;
	}

	/**
	 * 设置最后修改时间
	 * 
	 * @param fdLastModify
	 */
	public void setFdLastModify(Date fdLastModify) {
		this.fdLastModify = fdLastModify;
	}

	/**
	 * 文档创建时间
	 */
	protected Date docCreateTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	/**
	 * 设置文档创建时间
	 * 
	 * @param docCreateTime
	 */
	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * 文档作者
	 */
	protected SysOrgElement docCreator;

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	/**
	 * 设置文档作者
	 * 
	 * @param docCreator
	 */
	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	/**
	 * Names the form type that the entries of getToFormPropertyMap target.
	 */
	public Class<?> getFormClass() {
		return SysPropertyTemplateForm.class;
	}

	/**
	 * 属性引用
	 */
	protected List<SysPropertyReference> fdReferences = null;

	/**
	 * May return null, because the list starts as null and is filled only through the setter.
	 */
	public List<SysPropertyReference> getFdReferences() {
		return fdReferences;
	}

	/**
	 * 设置属性引用
	 * 
	 * @param fdReferences
	 */
	public void setFdReferences(List<SysPropertyReference> fdReferences) {
		this.fdReferences = fdReferences;
	}

	/**
	 * 过滤条件
	 */
	protected List<SysPropertyFilter> fdFilters = null;

	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	public List<SysPropertyFilter> getFdFilters() {
		return fdFilters;
	}

	/**
	 * 设置过滤条件
	 * 
	 * @param fdFilters
	 */
	public void setFdFilters(List<SysPropertyFilter> fdFilters) {
		this.fdFilters = fdFilters;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is filled in a local variable and assigned only at the end, so a reader of the
		// volatile field sees either null or a fully populated map, never a half-built one.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());

			map.put("docCreator.fdId",
					"docCreatorId");
			map.put("docCreator.fdName",
					"docCreatorName");
			// The permission area and the category are flattened the same way as docCreator, into
			// id and name form fields; the category's form names drop the model prefix and become
			// categoryId and categoryName.
			map.put("authArea.fdId",
					"authAreaId");
			map.put("authArea.fdName",
					"authAreaName");
			map.put("sysPropertyCategory.fdId",
					"categoryId");
			map.put("sysPropertyCategory.fdName",
					"categoryName");
			// List fields map to a converter object instead of a form name: the references list is
			// turned into a list of forms stored under fdReferenceForms, and the filters list
			// likewise under fdFilterForms.
			map.put("fdReferences",
					new ModelConvertor_ModelListToFormList("fdReferenceForms"));
			map.put("fdFilters",
					new ModelConvertor_ModelListToFormList("fdFilterForms"));
			toFormPropertyMap = map;
		}

		return toFormPropertyMap;
	}

	@Override
	public void recalculateFields() {
		// The parent's recalculation runs first, then fdLastModify is set to the current time, so
		// every recalculation overwrites any date set earlier through setFdLastModify.
		super.recalculateFields();
		this.setFdLastModify(new Date());
	}

	/**
	 * 数据字典扩展模型
	 */
	public SysDictExtendModel sysDictExtendModel = null;

	/**
	 * Returns the public field, which starts as null; these interface methods and direct field
	 * access read and write the same value.
	 */
	@Override
	public SysDictExtendModel getSysDictExtendModel() {
		return sysDictExtendModel;
	}

	@Override
	public void setSysDictExtendModel(SysDictExtendModel sysDictExtendModel) {
		this.sysDictExtendModel = sysDictExtendModel;
	}

	/**
	 * 是否处理hibernate映射表变化
	 */
	public Boolean fdIsHbmChange = Boolean.FALSE;

	/**
	 * The flag starts as FALSE and is public, so it can change either through this setter or by
	 * direct assignment.
	 */
	public Boolean getFdIsHbmChange() {
		return fdIsHbmChange;
	}

	public void setFdIsHbmChange(Boolean fdIsHbmChange) {
		this.fdIsHbmChange = fdIsHbmChange;
	}

	/**
	 * 权限域，参考 ISysAuthAreaModel.java
	 */
	protected SysAuthArea authArea;

	public SysAuthArea getAuthArea() {
		return authArea;
	}

	/**
	 * 设置权限域
	 * 
	 * @param authArea
	 */
	public void setAuthArea(SysAuthArea authArea) {
		this.authArea = authArea;
	}

	/**
	 * 分类
	 */
	protected SysPropertyCategory sysPropertyCategory;

	public SysPropertyCategory getSysPropertyCategory() {
		return sysPropertyCategory;
	}

	/**
	 * 设置分类
	 * 
	 * @param sysPropertyCategory
	 */
	public void setSysPropertyCategory(
			SysPropertyCategory sysPropertyCategory) {
		this.sysPropertyCategory = sysPropertyCategory;
	}

	// 移动版jsp内容
	protected String fdJspContentPda;

	public String getFdJspContentPda() {
		// The mobile page content uses the same lazy read and write pair under the name
		// fdJspContentPda.
		return (String) readLazyField("fdJspContentPda", fdJspContentPda);
	}

	/**
	 * 设置移动版jsp内容
	 * 
	 * @param fdJspContentPda
	 */
	public void setFdJspContentPda(String fdJspContentPda) {
		this.fdJspContentPda = (String) writeLazyField("fdJspContentPda",
				this.fdJspContentPda, fdJspContentPda);
	}

}
