/*
 * Form bean for an institution knowledge document that carries request values, mostly as text IDs,
 * names and dates, and turns them into model properties. The form extends the shared document base
 * form and holds nested sub-forms for workflow, tags, news publishing, relations, editions, read
 * logs and circulation, each created with the form. reset clears a chosen set of fields before a
 * new request is bound. getToModelPropertyMap builds one static map, shared by all instances, that
 * tells the conversion layer which form fields become object references, reference lists, keyword
 * lists or dates.
 */
package com.selnotix.kmss.km.institution.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_NamesToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledge;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledgeKeyword;
import com.selnotix.kmss.km.institution.model.KmInstitutionTemplate;
import com.selnotix.kmss.plugins.interfaces.IKmCkoModifyLogForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.bookmark.interfaces.ISysBookmarkForm;
import com.selnotix.kmss.sys.category.model.SysCategoryProperty;
import com.selnotix.kmss.sys.circulation.forms.CirculationForm;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationForm;
import com.selnotix.kmss.sys.doc.forms.SysDocBaseInfoForm;
import com.selnotix.kmss.sys.edition.forms.SysEditionMainForm;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainForm;
import com.selnotix.kmss.sys.news.forms.SysNewsPublishMainForm;
import com.selnotix.kmss.sys.news.interfaces.ISysNewsPublishMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.readlog.forms.ReadLogForm;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainForm;
import com.selnotix.kmss.sys.tag.forms.SysTagMainForm;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * 制度基本信息表单
 */
public class KmInstitutionKnowledgeForm extends SysDocBaseInfoForm
		implements
		ISysReadLogForm,
		ISysWfMainForm,
		ISysEditionMainForm,
		ISysRelationMainForm,
		IAttachmentForm,
		IKmCkoModifyLogForm,
		ISysBookmarkForm,
		ISysCirculationForm,
		ISysNewsPublishMainForm,
		ISysTagMainForm {
	/**
	 * 描述
	 */
	private String fdDescription = null;

	/**
	 * 摘要
	 */
	private String fdImportInfo = null;

	public String getFdImportInfo() {
		return fdImportInfo;
	}

	public void setFdImportInfo(String fdImportInfo) {
		this.fdImportInfo = fdImportInfo;
	}

	/**
	 * 编号
	 */
	private String fdNumber = null;

	/**
	 * 作废人
	 */
	private String fdAbolisherId = null;

	/**
	 * Display name only: getToModelPropertyMap maps just fdAbolisherId, to the fdAbolisher
	 * reference, so this value is not converted by the mappings added here.
	 */
	private String fdAbolisherName = null;

	/**
	 * 作废时间
	 */
	private String fdAbolishTime;

	/**
	 * 作废备注
	 */
	protected String fdAbolishDescription;
	private String fdEffectTime;
	/**
	 * Wrapper Boolean rather than boolean, so null stands for "not submitted" and differs from
	 * false.
	 */
	private Boolean docIsNewVersion = null;

	private Boolean docIsLocked = null;

	/**
	 * Converted by getToModelPropertyMap into a KmInstitutionTemplate reference on the
	 * kmInstitutionTemplate property; fdDocTemplateName has no mapping in this class.
	 */
	private String fdDocTemplateId = null;
	private String fdDocTemplateName = null;

	/**
	 *
	 * @return Returns the fdDocTemplateId.
	 */
	public String getFdDocTemplateId() {
		return fdDocTemplateId;
	}

	/**
	 *
	 * @param kmInstitutionTemplateId
	 *            The fdDocTemplateId to set.
	 */
	public void setFdDocTemplateId(String kmInstitutionTemplateId) {
		// The parameter name differs from the field, but the value is stored unchanged as the
		// template ID.
		this.fdDocTemplateId = kmInstitutionTemplateId;
	}

	/**
	 *
	 * @return Returns the fdDocTemplateName.
	 */
	public String getFdDocTemplateName() {
		return fdDocTemplateName;
	}

	/**
	 *
	 * @param kmInstitutionTemplateName
	 *            The fdDocTemplateName to set.
	 */
	public void setFdDocTemplateName(String kmInstitutionTemplateName) {
		this.fdDocTemplateName = kmInstitutionTemplateName;
	}

	/**
	 * Protected and mapped by getToModelPropertyMap to the docCreator property as a SysOrgElement
	 * looked up by this ID.
	 */
	protected String docCreatorId = null;

	/**
	 * 文档的创建者
	 */
	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	/**
	 * One string that may hold several IDs; FormConvertor_IDsToModelList turns it into the
	 * docProperties list of SysCategoryProperty objects.
	 */
	private String docPropertiesIds = null;

	private String docPropertiesNames = null;

	/**
	 * 补充属性ID
	 */
	public String getDocPropertiesIds() {
		return docPropertiesIds;
	}

	/**
	 * 补充属性ID
	 */
	public void setDocPropertiesIds(String fdCategoryAuxiliryIds) {
		this.docPropertiesIds = fdCategoryAuxiliryIds;
	}

	/**
	 * 补充属性名称
	 */
	public String getDocPropertiesNames() {
		return docPropertiesNames;
	}

	/**
	 * 补充属性名称
	 */
	public void setDocPropertiesNames(String fdCategoryAuxiliryNames) {
		this.docPropertiesNames = fdCategoryAuxiliryNames;
	}

	/**
	 * 描述
	 */
	public String getFdDescription() {
		return fdDescription;
	}

	/**
	 * 描述
	 */
	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	/**
	 * Several post IDs in one string, converted into the docPosts list of SysOrgElement objects.
	 */
	private String docPostsIds = null;

	private String docPostsNames = null;

	/**
	 * 适用范围(岗位)
	 * @return Returns the docPostsIds.
	 */
	public String getDocPostsIds() {
		return docPostsIds;
	}

	/**
	 * 适用范围(岗位)
	 * @param docPostsIds
	 *            The docPostsIds to set.
	 */
	public void setDocPostsIds(String docPostsIds) {
		this.docPostsIds = docPostsIds;
	}

	/**
	 * 适用范围(岗位)
	 * @return Returns the docPostsNames.
	 */
	public String getDocPostsNames() {
		return docPostsNames;
	}

	/**
	 * 适用范围(岗位)
	 * @param docPostsNames
	 *            The docPostsNames to set.
	 */
	public void setDocPostsNames(String docPostsNames) {
		this.docPostsNames = docPostsNames;
	}

	/**
	 * 关键字
	 */
	private String docKeywordNames = null;
	/**
	 * Held as text and converted as a date by the fdOverdue entry in getToModelPropertyMap.
	 */
	private String fdOverdue;

	public String getDocKeywordNames() {
		return docKeywordNames;
	}

	public void setDocKeywordNames(String docKeywordNames) {
		this.docKeywordNames = docKeywordNames;
	}

	/**
	 * 失效时间
	 */
	public String getFdOverdue() {
		return fdOverdue;
	}

	/**
	 * 失效时间
	 */
	public void setFdOverdue(String fdOverdue) {
		this.fdOverdue = fdOverdue;
	}

	/**
	 * Calls the parent reset first so base fields are cleared, then clears this form's own set.
	 * The workflow sub-form is replaced by a new instance so workflow data bound in an earlier
	 * request does not carry over. Fields not listed here, such as fdNumber, the abolish fields,
	 * docIsLocked and fdTopEndTime, and the other sub-forms keep their current values.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		docPropertiesIds = null;
		fdDescription = null;
		docPropertiesNames = null;
		fdImportInfo = null;
		docPostsIds = null;
		docPublishTime = null;
		docPostsNames = null;
		fdDocTemplateName = null;
		fdDocTemplateId = null;
		sysWfBusinessForm = new SysWfBusinessForm();
		fdStyle = null;
		docReadCount = null;
		docCreatorId = null;
		docCreatorName = null;
		docOriginDocId = null;
		fdOverdue = null;
		fdTopTime = null;
		fdTopDays = null;
		fdIsTop = null;
	}

	/**
	 * 对应的模型类
	 */
	public Class getModelClass() {
		return KmInstitutionKnowledge.class;
	}

	/**
	 * Static, so a single map serves every instance once it is built. volatile makes a map
	 * assigned by one thread visible to the others.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	/**
	 * 建立表单属性和模型属性的映射关系
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Lazy setup without a lock: two threads may each build a map, but each one fills a local
		// variable completely before the volatile write, so no reader sees a partly filled map.
		// The maps have the same entries, so it does not matter which write comes last.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// The parent's mappings are copied first, so any key put below with the same name
			// replaces the parent's entry.
			map.putAll(super.getToModelPropertyMap());
			map.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator",
							SysOrgElement.class));
			map.put(
					"fdDocTemplateId",
					new FormConvertor_IDToModel("kmInstitutionTemplate",
							KmInstitutionTemplate.class));
			map.put("docPostsIds",
					new FormConvertor_IDsToModelList("docPosts",
							SysOrgElement.class));
			map.put("fdAbolisherId",
					new FormConvertor_IDToModel("fdAbolisher",
							SysOrgElement.class));
			map.put(
					"docPropertiesIds",
					new FormConvertor_IDsToModelList("docProperties",
							SysCategoryProperty.class));
			// Keyword names become KmInstitutionKnowledgeKeyword objects in the docKeyword list,
			// tied back to the document through kmInstitutionKnowledge.
			map.put("docKeywordNames",
					new FormConvertor_NamesToModelList("docKeyword",
							"kmInstitutionKnowledge",
							KmInstitutionKnowledge.class, "docKeyword",
							KmInstitutionKnowledgeKeyword.class));
			// setDateTimeType returns the convertor itself, so the configured convertor can be
			// passed straight to put.
			map
					.put("fdAbolishTime",
							new FormConvertor_Common("fdAbolishTime")
									.setDateTimeType("date"));
			// The form field docPublishTime is written to the model property docTmpPublishTime,
			// not to a property of the same name.
			map
					.put("docPublishTime", new FormConvertor_Common(
									"docTmpPublishTime").setDateTimeType("date"));
			map.put("fdOverdue", new FormConvertor_Common(
					"fdOverdue").setDateTimeType("date"));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	/*
	 * 流程机制的业务表单
	 */
	private SysWfBusinessForm sysWfBusinessForm = new SysWfBusinessForm();

	/**
	 * Returns the same instance until reset swaps in a new SysWfBusinessForm, so callers should
	 * not keep a reference across requests.
	 */
	@Override
	public SysWfBusinessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}

	public String getFdEffectTime() {
		return fdEffectTime;
	}

	public void setFdEffectTime(String fdEffectTime) {
		this.fdEffectTime = fdEffectTime;
	}

	/**
	 * 编号
	 */
	public String getFdNumber() {
		return fdNumber;
	}

	/**
	 * 编号
	 */
	public void setFdNumber(String fdNumber) {
		this.fdNumber = fdNumber;
	}

	/**
	 * 作废时间
	 */
	public String getFdAbolishTime() {
		return fdAbolishTime;
	}

	public void setFdAbolishTime(String fdAbolishTime) {
		this.fdAbolishTime = fdAbolishTime;
	}

	/**
	 * 作废人
	 */
	public String getFdAbolisherId() {
		return fdAbolisherId;
	}

	/**
	 * 作废人
	 */
	public void setFdAbolisherId(String fdAbolisherId) {
		this.fdAbolisherId = fdAbolisherId;
	}

	/**
	 * 作废人
	 */
	public String getFdAbolisherName() {
		return fdAbolisherName;
	}

	/**
	 * 作废人
	 */
	public void setFdAbolisherName(String fdAbolisherName) {
		this.fdAbolisherName = fdAbolisherName;
	}

	/**
	 * 作废备注
	 */
	public String getFdAbolishDescription() {
		return fdAbolishDescription;
	}

	/**
	 * 作废备注
	 */
	public void setFdAbolishDescription(String fdAbolishDescription) {
		this.fdAbolishDescription = fdAbolishDescription;
	}

	/**
	 * 是否最新版本
	 */
	public Boolean getDocIsNewVersion() {
		return docIsNewVersion;
	}

	/**
	 * 是否最新版本
	 */
	public void setDocIsNewVersion(Boolean docIsNewVersion) {
		this.docIsNewVersion = docIsNewVersion;
	}

	/**
	 * 克隆前原文档Fdid
	 */
	protected String docOriginDocId = null;

	public String getDocOriginDocId() {
		return docOriginDocId;
	}

	public void setDocOriginDocId(String docOriginDocId) {
		this.docOriginDocId = docOriginDocId;
	}

	/**
	 * 文档锁定状态
	 */
	public Boolean getDocIsLocked() {
		return docIsLocked;
	}

	/**
	 * 文档锁定状态
	 */
	public void setDocIsLocked(Boolean docIsLocked) {
		this.docIsLocked = docIsLocked;
	}

	private String fdStyle = null;

	/**
	 * A null style, as after reset, reads as "default". For example, setFdStyle(null) followed by
	 * getFdStyle() returns "default", while the field itself stays null.
	 */
	public String getFdStyle() {
		if (fdStyle == null) {
			return "default";
		}
		return fdStyle;
	}

	public void setFdStyle(String fdStyle) {
		this.fdStyle = fdStyle;
	}

	/**
	 * 阅读数
	 */
	private String docReadCount = null;

	/**
	 * 收藏数
	 */
	private String docMarkCount;

	/**
	 * 阅读数
	 */
	public String getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}

	public String getDocMarkCount() {
		return docMarkCount;
	}

	public void setDocMarkCount(String count) {
		this.docMarkCount = count;
	}

	/**
	 * The field has the same name as its type and package-private access; reset does not replace
	 * it, so it lasts as long as the form.
	 */
	SysTagMainForm SysTagMainForm = new SysTagMainForm();

	public SysTagMainForm getSysTagMainForm() {
		return SysTagMainForm;
	}

	/**
	 * 拟稿人部门
	 */
	private String docCreatorDeptId = null;

	public String getDocCreatorDeptId() {
		return docCreatorDeptId;
	}

	public void setDocCreatorDeptId(String docCreatorDeptId) {
		this.docCreatorDeptId = docCreatorDeptId;
	}

	/**
	 * Like the tag sub-form, this is created once with the form and is not rebuilt by reset.
	 */
	SysNewsPublishMainForm SysNewsPublishMainForm = new SysNewsPublishMainForm();

	public SysNewsPublishMainForm getSysNewsPublishMainForm() {
		return SysNewsPublishMainForm;
	}

	private Boolean fdSignEnable;
	public Boolean getFdSignEnable() {
		// Turns an unset flag into false, so callers get false rather than null. For example,
		// before any setFdSignEnable call this returns false.
		if(fdSignEnable==null){
			return false;
		}
		return fdSignEnable;
	}

	public void setFdSignEnable(Boolean fdSignEnable) {
		this.fdSignEnable = fdSignEnable;
	}

	/**
	 * The pinning fields use Date, Long and Boolean rather than strings. reset clears fdTopTime,
	 * fdTopDays and fdIsTop but not fdTopEndTime.
	 */
	protected Date fdTopTime; // 指定文档在指定时间置顶

	protected Long fdTopDays; // 置顶天数

	protected Date fdTopEndTime; // 置顶结束时间

	protected Boolean fdIsTop; // 置顶标志

	public Date getFdTopTime() {
		return fdTopTime;
	}

	public void setFdTopTime(Date fdTopTime) {
		this.fdTopTime = fdTopTime;
	}

	public Long getFdTopDays() {
		return fdTopDays;
	}

	public void setFdTopDays(Long fdTopDays) {
		this.fdTopDays = fdTopDays;
	}

	public Date getFdTopEndTime() {
		return fdTopEndTime;
	}

	public void setFdTopEndTime(Date fdTopEndTime) {
		this.fdTopEndTime = fdTopEndTime;
	}

	public Boolean getFdIsTop() {
		return fdIsTop;
	}

	public void setFdIsTop(Boolean fdIsTop) {
		this.fdIsTop = fdIsTop;
	}

	/**
	 * Relation, edition, read log and circulation sub-forms are each created once per form
	 * instance and returned as the same object by their getters.
	 */
	private SysRelationMainForm sysRelationMainForm = new SysRelationMainForm();

	public SysRelationMainForm getSysRelationMainForm() {
		return sysRelationMainForm;
	}

	private SysEditionMainForm editionForm = new SysEditionMainForm();

	public SysEditionMainForm getEditionForm() {
		return editionForm;
	}

	private ReadLogForm readLogForm = new ReadLogForm();

	public ReadLogForm getReadLogForm() {
		return readLogForm;
	}

	/**
	 * Public as well as exposed through getCirculationForm, so code can reach it either way.
	 */
	public CirculationForm circulationForm = new CirculationForm();

	public CirculationForm getCirculationForm() {
		return circulationForm;
	}

}
