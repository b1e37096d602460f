/*
 * Form for a link between one document, identified by fdMainId and fdModelName, and a knowledge
 * category, with fields for choosing several categories as ";"-separated ids, names and path
 * names. reset clears every field before handing on to the parent form. getToModelPropertyMap
 * builds one map shared by all instances: it copies the inherited entries and adds converters that
 * turn docCreatorId and fdCategoryId into SysOrgPerson and KmsCategoryMain references on the
 * model.
 */
package com.selnotix.kmss.kms.category.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.category.model.KmsCategoryKnowledgeRel;
import com.selnotix.kmss.kms.category.model.KmsCategoryMain;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 门户栏目导航内容关联信息表单
 */
@SuppressWarnings("serial")
public class KmsCategoryKnowledgeRelForm extends ExtendForm {

	/**
	 * Kept as text in the form; the conversion to a model value is left to the inherited mapping.
	 */
	private String docCreateTime;

	/**
	 * Mapped to the model's docCreator as a SysOrgPerson looked up by this id.
	 */
	private String docCreatorId;

	private String docCreatorName;

	/**
	 * With fdModelName it names the linked document; KmsCategoryUtil queries links by exactly this
	 * pair.
	 */
	private String fdMainId;

	private String fdModelName;

	/**
	 * Mapped to the model's fdCategory as a KmsCategoryMain looked up by this id.
	 */
	private String fdCategoryId;

	private String fdCategoryName;

	/**
	 * 所选分类ID，分号分隔
	 */
	private String kmsCategoryIds;

	/**
	 * 所选分类名称，分号分隔
	 */
	private String kmsCategoryNames;

	/**
	 * 所选分类的路径名称，分号分隔
	 */
	private String kmsCategoryNamesView;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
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

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	public String getKmsCategoryIds() {
		return kmsCategoryIds;
	}

	public void setKmsCategoryIds(String kmsCategoryIds) {
		this.kmsCategoryIds = kmsCategoryIds;
	}

	public String getKmsCategoryNames() {
		return kmsCategoryNames;
	}

	public void setKmsCategoryNames(String kmsCategoryNames) {
		this.kmsCategoryNames = kmsCategoryNames;
	}

	public String getKmsCategoryNamesView() {
		return kmsCategoryNamesView;
	}

	public void setKmsCategoryNamesView(String kmsCategoryNamesView) {
		this.kmsCategoryNamesView = kmsCategoryNamesView;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field is cleared so values from an earlier request cannot remain in a reused form.
		docCreateTime = null;
		docCreatorId = null;
		docCreatorName = null;
		fdMainId = null;
		fdModelName = null;
		fdCategoryId = null;
		fdCategoryName = null;
		kmsCategoryIds = null;
		kmsCategoryNames = null;
		kmsCategoryNamesView = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<KmsCategoryKnowledgeRel> getModelClass() {
		return KmsCategoryKnowledgeRel.class;
	}

	/**
	 * Static, so the map is built on the first call and then reused by all instances.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Inherited entries are copied first, so the two puts below replace any inherited
			// entry with the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel(
					"docCreator", SysOrgPerson.class));
			toModelPropertyMap.put("fdCategoryId", new FormConvertor_IDToModel(
					"fdCategory", KmsCategoryMain.class));
		}
		return toModelPropertyMap;
	}
}
