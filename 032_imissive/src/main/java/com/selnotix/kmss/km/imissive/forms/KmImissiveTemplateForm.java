/*
 * Carries a missive template (KmImissiveTemplate) as a web form. Its own fields are strings, and
 * each platform mechanism it joins keeps a nested form here. Relation, numbering, print, archives
 * and multidoc subside each hold a single form. Workflow, custom form, news publishing, rules and
 * attachments each hold an AutoHashMap of forms. reset returns every string to its initial value,
 * empties the maps in place and swaps each single nested form for a new instance before resetting
 * the parent. getToModelPropertyMap builds one static map on first use, adding rules for the
 * category, creator, category properties and reader list to the parent's.
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.imissive.model.KmImissiveTemplate;
import com.selnotix.kmss.kms.multidoc.forms.KmsMultidocSubsideForm;
import com.selnotix.kmss.kms.multidoc.interfaces.IKmsMultidocSubsideForm;
import com.selnotix.kmss.sys.archives.forms.SysArchivesFileTemplateForm;
import com.selnotix.kmss.sys.archives.interfaces.ISysArchivesFileTemplateForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.model.SysCategoryProperty;
import com.selnotix.kmss.sys.news.forms.SysNewsPublishCategoryForm;
import com.selnotix.kmss.sys.news.interfaces.ISysNewsPublishCategoryForm;
import com.selnotix.kmss.sys.number.forms.SysNumberMainMappForm;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.print.forms.SysPrintTemplateForm;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintTemplateForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainForm;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpForm;
import com.selnotix.kmss.sys.rule.forms.ISysRuleTemplateForm;
import com.selnotix.kmss.sys.rule.forms.SysRuleTemplateForm;
import com.selnotix.kmss.sys.workflow.base.forms.SysWfTemplateForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateForm;
import com.selnotix.kmss.sys.xform.base.forms.SysFormTemplateForm;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 公文模板 Form: the fields of KmImissiveTemplate as text, and the nested forms of the
 * mechanisms the template takes part in (workflow, custom form, numbering, news publishing,
 * print, archives, relations, multidoc subsiding, rules, attachments).
 */
public class KmImissiveTemplateForm extends ExtendAuthTmpForm implements IAttachmentForm,
		ISysRelationMainForm, ISysWfTemplateForm, ISysFormTemplateForm, ISysNumberForm,
		ISysNewsPublishCategoryForm, ISysPrintTemplateForm, ISysArchivesFileTemplateForm,
		IKmsMultidocSubsideForm, ISysRuleTemplateForm {

	/**
	 * 名称
	 */
	private String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 排序号
	 */
	private String fdOrder;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * 是否有效
	 */
	private String fdIsAvailable = "true";

	public String getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	/**
	 * 文号-每年重新排号
	 */
	private String fdAcrossYearNumber;

	public String getFdAcrossYearNumber() {
		return fdAcrossYearNumber;
	}

	public void setFdAcrossYearNumber(String fdAcrossYearNumber) {
		this.fdAcrossYearNumber = fdAcrossYearNumber;
	}

	/**
	 * 模板键值
	 */
	private String fdTempModelKey;

	public String getFdTempModelKey() {
		return fdTempModelKey;
	}

	public void setFdTempModelKey(String fdTempModelKey) {
		this.fdTempModelKey = fdTempModelKey;
	}

	/**
	 * Plain string with no conversion rule of its own here.
	 */
	private String fdFlowId;

	public String getFdFlowId() {
		return fdFlowId;
	}

	public void setFdFlowId(String fdFlowId) {
		this.fdFlowId = fdFlowId;
	}

	/**
	 * 是否使用表单
	 */
	private String fdUseForm = "true";

	public String getFdUseForm() {
		return fdUseForm;
	}

	public void setFdUseForm(String fdUseForm) {
		this.fdUseForm = fdUseForm;
	}

	/**
	 * Converted to the model's docCategory as a SysCategoryMain. fdCategoryName, its paired name,
	 * has no rule. The form key and model property name differ, so renaming either breaks the
	 * mapping.
	 */
	private String fdCategoryId;

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	private String fdCategoryName;

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	/**
	 * Ids held as one string and turned into the model list docProperties of SysCategoryProperty;
	 * docPropertyNames is not converted.
	 */
	private String docPropertyIds;

	public String getDocPropertyIds() {
		return docPropertyIds;
	}

	public void setDocPropertyIds(String docPropertyIds) {
		this.docPropertyIds = docPropertyIds;
	}

	private String docPropertyNames;

	public String getDocPropertyNames() {
		return docPropertyNames;
	}

	public void setDocPropertyNames(String docPropertyNames) {
		this.docPropertyNames = docPropertyNames;
	}

	/**
	 * Converted to docCreator as a SysOrgElement; the name and time fields around it get no rule
	 * here.
	 */
	private String docCreatorId;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	private String docCreatorName;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	private String docCreateTime;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * This form has no docAlterorId, so the alteror travels only as a name and a time, and neither
	 * is converted here.
	 */
	private String docAlterorName;

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	private String docAlterTime;

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * Ids converted to the model list authTmpAppRecReaders of SysOrgElement; the names field
	 * beside it is not converted.
	 */
	private String authTmpAppRecReaderIds;

	public String getAuthTmpAppRecReaderIds() {
		return authTmpAppRecReaderIds;
	}

	public void setAuthTmpAppRecReaderIds(String authTmpAppRecReaderIds) {
		this.authTmpAppRecReaderIds = authTmpAppRecReaderIds;
	}

	private String authTmpAppRecReaderNames;

	public String getAuthTmpAppRecReaderNames() {
		return authTmpAppRecReaderNames;
	}

	public void setAuthTmpAppRecReaderNames(String authTmpAppRecReaderNames) {
		this.authTmpAppRecReaderNames = authTmpAppRecReaderNames;
	}

	/**
	 * 扩展配置文件
	 */
	private String fdExtFilePath;

	public String getFdExtFilePath() {
		return fdExtFilePath;
	}

	public void setFdExtFilePath(String fdExtFilePath) {
		this.fdExtFilePath = fdExtFilePath;
	}

	/**
	 * Restores this form's own state first and calls the parent's reset last.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdOrder = null;
		// Goes back to "true", the same as the field's initial value, so a reset form matches a
		// newly built one; fdUseForm below does the same.
		fdIsAvailable = "true";
		fdAcrossYearNumber = null;
		fdTempModelKey = null;
		fdFlowId = null;
		fdUseForm = "true";
		fdCategoryId = null;
		fdCategoryName = null;
		docPropertyIds = null;
		docPropertyNames = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		docAlterorName = null;
		docAlterTime = null;
		authTmpAppRecReaderIds = null;
		authTmpAppRecReaderNames = null;
		fdExtFilePath = null;
		// The maps are cleared in place, so objects taken earlier from their getters are still the
		// ones this form uses.
		sysWfTemplateForms.clear();
		sysFormTemplateForms.clear();
		sysRuleTemplateForms.clear();
		sysNewsPublishCategoryForms.clear();
		autoHashMap.clear();
		// Single nested forms are replaced rather than cleared; a reference taken before reset
		// still points at the old, filled object.
		sysRelationMainForm = new SysRelationMainForm();
		sysNumberMainMappForm = new SysNumberMainMappForm();
		sysPrintTemplateForm = new SysPrintTemplateForm();
		sysArchivesFileTemplateForm = new SysArchivesFileTemplateForm();
		kmsMultidocSubsideForm = new KmsMultidocSubsideForm();
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmImissiveTemplate.class;
	}

	/**
	 * Declared volatile and assigned only after the local map below is fully filled, so a thread
	 * that reads a non-null value gets the complete map. Two threads arriving together may each
	 * build a map, and the later assignment replaces the earlier one.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Parent rules go in first, so the puts below win over any parent entry with the same
			// key.
			map.putAll(super.getToModelPropertyMap());
			map.put("fdCategoryId",
					new FormConvertor_IDToModel("docCategory", SysCategoryMain.class));
			map.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator", SysOrgElement.class));
			map.put("docPropertyIds",
					new FormConvertor_IDsToModelList("docProperties", SysCategoryProperty.class));
			map.put("authTmpAppRecReaderIds",
					new FormConvertor_IDsToModelList("authTmpAppRecReaders", SysOrgElement.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	/**
	 * Attachment map for IAttachmentForm, with AttachmentDetailsForm as its element class; reset
	 * empties it in place and it has no setter.
	 */
	private AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}

	/**
	 * Swapped for a fresh SysRelationMainForm on every reset; with no setter, reset is the only
	 * way this reference changes.
	 */
	private SysRelationMainForm sysRelationMainForm = new SysRelationMainForm();

	@Override
	public SysRelationMainForm getSysRelationMainForm() {
		return sysRelationMainForm;
	}

	/**
	 * Workflow template forms in a map with SysWfTemplateForm as element class; reset clears it
	 * and there is no setter to replace it.
	 */
	private AutoHashMap sysWfTemplateForms = new AutoHashMap(SysWfTemplateForm.class);

	public AutoHashMap getSysWfTemplateForms() {
		return sysWfTemplateForms;
	}

	/**
	 * Custom form template forms; like the other maps here, it is cleared in place by reset and
	 * never replaced.
	 */
	private AutoHashMap sysFormTemplateForms = new AutoHashMap(SysFormTemplateForm.class);

	@Override
	public AutoHashMap getSysFormTemplateForms() {
		return sysFormTemplateForms;
	}

	/**
	 * Single numbering mapping form; the setter lets callers swap it, and reset swaps it for a new
	 * empty one.
	 */
	private SysNumberMainMappForm sysNumberMainMappForm = new SysNumberMainMappForm();

	@Override
	public SysNumberMainMappForm getSysNumberMainMappForm() {
		return sysNumberMainMappForm;
	}

	@Override
	public void setSysNumberMainMappForm(SysNumberMainMappForm sysNumberMainMappForm) {
		this.sysNumberMainMappForm = sysNumberMainMappForm;
	}

	/**
	 * News publishing category forms, kept in a map that reset clears in place.
	 */
	private AutoHashMap sysNewsPublishCategoryForms = new AutoHashMap(SysNewsPublishCategoryForm.class);

	@Override
	public AutoHashMap getSysNewsPublishCategoryForms() {
		return sysNewsPublishCategoryForms;
	}

	/**
	 * Single print template form; it can be replaced through the setter and is renewed by every
	 * reset.
	 */
	private SysPrintTemplateForm sysPrintTemplateForm = new SysPrintTemplateForm();

	@Override
	public SysPrintTemplateForm getSysPrintTemplateForm() {
		return sysPrintTemplateForm;
	}

	@Override
	public void setSysPrintTemplateForm(SysPrintTemplateForm sysPrintTemplateForm) {
		this.sysPrintTemplateForm = sysPrintTemplateForm;
	}

	/**
	 * Single archives template form; with no setter, only reset replaces it with a new instance.
	 */
	private SysArchivesFileTemplateForm sysArchivesFileTemplateForm = new SysArchivesFileTemplateForm();

	@Override
	public SysArchivesFileTemplateForm getSysArchivesFileTemplateForm() {
		return sysArchivesFileTemplateForm;
	}

	/**
	 * Single multidoc subside form; it can be replaced through the setter and is renewed by every
	 * reset.
	 */
	private KmsMultidocSubsideForm kmsMultidocSubsideForm = new KmsMultidocSubsideForm();

	@Override
	public KmsMultidocSubsideForm getKmsMultidocSubsideForm() {
		return kmsMultidocSubsideForm;
	}

	@Override
	public void setKmsMultidocSubsideForm(KmsMultidocSubsideForm kmsMultidocSubsideForm) {
		this.kmsMultidocSubsideForm = kmsMultidocSubsideForm;
	}

	/**
	 * Rule template forms, kept in a map with SysRuleTemplateForm as element class that reset
	 * clears in place.
	 */
	private AutoHashMap sysRuleTemplateForms = new AutoHashMap(SysRuleTemplateForm.class);

	@Override
	public AutoHashMap getSysRuleTemplateForms() {
		return sysRuleTemplateForms;
	}
}
