/*
 * Persistent model that links a category to one piece of content, identified by a main id and a
 * model name. It also holds the creator, the creation time and descriptive fields such as subject,
 * status, source type and link. Form conversion uses a property map built once and shared by every
 * instance. That map flattens the creator and category into separate name and id form fields.
 * getFdModelNameTitle fetches the linked content's subject whenever it is read, through the data
 * dictionary and that model's service bean, so each call can load a record.
 */
package com.selnotix.kmss.kms.category.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.category.forms.KmsCategoryKnowledgeRelForm;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 门户栏目导航内容关联信息模型
 * 
 */
public class KmsCategoryKnowledgeRel extends BaseModel {

	@Override
	public Class<KmsCategoryKnowledgeRelForm> getFormClass() {
		return KmsCategoryKnowledgeRelForm.class;
	}

	/**
	 * Static and filled lazily on the first getToFormPropertyMap call; every instance then returns
	 * this same map.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Copies the parent's mappings first, then adds a datetime converter for docCreateTime and
	 * maps nested paths to flat form fields. For example, docCreator.fdName maps to docCreatorName
	 * and fdCategory.fdId maps to fdCategoryId.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("fdCategory.fdName", "fdCategoryName");
			toFormPropertyMap.put("fdCategory.fdId", "fdCategoryId");
		}
		return toFormPropertyMap;
	}

	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	/**
	 * 创建时间
	 */
	private Date docCreateTime;

	/**
	 * 相关内容
	 */
	private String fdMainId;

	/**
	 * 相关内容
	 */
	private String fdModelName;

	/**
	 * Holds the last title set or fetched; getFdModelNameTitle overwrites it whenever the linked
	 * record supplies a subject.
	 */
	private String fdModelNameTitle;

	/**
	 * 创建者
	 */
	private SysOrgPerson docCreator;

	/**
	 * 导航
	 */
	private KmsCategoryMain fdCategory;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public KmsCategoryMain getFdCategory() {
		return fdCategory;
	}

	public void setFdCategory(KmsCategoryMain fdCategory) {
		this.fdCategory = fdCategory;
	}

	/**
	 * Needs both fdMainId and fdModelName; otherwise it returns the stored value unchanged. The
	 * model name is looked up in SysDataDict to get its service bean name. That bean loads the
	 * record by id, and the record's docSubject is copied into the field. Any exception from the
	 * lookup or property access goes to the caller.
	 */
	public String getFdModelNameTitle() throws Exception {
		if (StringUtils.isNotEmpty(fdMainId) && StringUtils.isNotEmpty(fdModelName)) {
			// 取出关联文档的标题
			SysDataDict dict = SysDataDict.getInstance();
			SysDictModel dictModel = dict.getModel(fdModelName);
			String modelServiceName = dictModel.getServiceBean();
			IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(modelServiceName);
			IBaseModel docInfo = baseService.findByPrimaryKey(fdMainId, fdModelName, true);
			// If the record is not found or has no readable docSubject, the previously stored
			// title is returned.
			if (docInfo != null && PropertyUtils.isReadable(docInfo, "docSubject")) {
				fdModelNameTitle = (String) PropertyUtils.getProperty(docInfo, "docSubject");
			}
		}
		return fdModelNameTitle;
	}

	public void setFdModelNameTitle(String fdModelNameTitle) {
		this.fdModelNameTitle = fdModelNameTitle;
	}
	
	/**
	 * 文档标题
	 */
	private String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}
	
	/**
	 * 创建模板
	 */
	private String docTemplate;

	public String getDocTemplate() {
		return docTemplate;
	}

	public void setDocTemplate(String docTemplate) {
		this.docTemplate = docTemplate;
	}
	
	
	/**
	 * 文档来源类型
	 */
	private String fdSourceType;

	public String getFdSourceType() {
		return fdSourceType;
	}

	public void setFdSourceType(String fdSourceType) {
		this.fdSourceType = fdSourceType;
	}
	
	/**
	 * 文档类别状态值
	 */
	private String docStatus;

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}
	
	/**
	 * 创建者姓名
	 */
	private String docCreateName;

	public String getDocCreateName() {
		return docCreateName;
	}

	public void setDocCreateName(String docCreateName) {
		this.docCreateName = docCreateName;
	}
	
	/**
	 * 路径链接地址
	 */
	private String linkStr;

	public String getLinkStr() {
		return linkStr;
	}

	public void setLinkStr(String linkStr) {
		this.linkStr = linkStr;
	}
	
	/**
	 * 所属栏目名称
	 */
	private String fdCategoryNames;

	public String getFdCategoryNames() {
		return fdCategoryNames;
	}

	public void setFdCategoryNames(String fdCategoryNames) {
		this.fdCategoryNames = fdCategoryNames;
	}
}
