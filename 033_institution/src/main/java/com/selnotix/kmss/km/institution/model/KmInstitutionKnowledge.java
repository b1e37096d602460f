/*
 * Model of an institution document. On top of the shared document base it stores numbering,
 * abolishment, effect and expiry dates, pinning data, category, auxiliary categories, posts,
 * keywords and abolish requests. It also holds the state that the workflow, attachment, edition,
 * news, tag, relation, read-log, circulation and bookmark interfaces ask for. getFormClass and
 * getToFormPropertyMap bind it to KmInstitutionKnowledgeForm, and the map turns nested and list
 * properties into the flat id and name fields of the form. That map is built once and kept in a
 * static field shared by all instances.
 */
package com.selnotix.kmss.km.institution.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.institution.forms.KmInstitutionKnowledgeForm;
import com.selnotix.kmss.plugins.interfaces.IKmCkoModifyLogModel;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.bookmark.interfaces.ISysBookmarkModel;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationModel;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.edition.interfaces.ISysEditionMainModel;
import com.selnotix.kmss.sys.news.interfaces.ISysNewsPublishMainModel;
import com.selnotix.kmss.sys.news.model.SysNewsPublishMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogAutoSaveModel;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainModel;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagMainModel;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 制度文档
 */
@SuppressWarnings("serial")
public class KmInstitutionKnowledge extends SysDocBaseInfo implements
		ISysWfMainModel, IAttachment, ISysEditionMainModel,
		ISysNewsPublishMainModel, ISysTagMainModel, ISysRelationMainModel,
		ISysReadLogAutoSaveModel, ISysCirculationModel, ISysBookmarkModel,
		IKmCkoModifyLogModel {

	/**
	 * 摘要
	 */
	protected String fdDescription;

	/**
	 * 导入信息
	 */
	protected String fdImportInfo;

	/**
	 * 制度编号
	 */
	protected String fdNumber;

	/**
	 * 废止人
	 */
	protected SysOrgElement fdAbolisher;

	/**
	 * 废止时间
	 */
	protected Date fdAbolishTime;

	/**
	 * 废止说明
	 */
	protected String fdAbolishDescription;

	/**
	 * 生效时间
	 */
	protected Date fdEffectTime;

	/**
	 * 失效日期
	 */
	protected Date fdOverdue;

	/**
	 * 文档有效期（年），0为长期有效
	 */
	protected Long docExpire;

	/**
	 * docExpire counts years as a Long, and null is distinct from 0, the no-expiry value, so
	 * callers must check for null before unboxing.
	 */
	public Long getDocExpire() {
		return docExpire;
	}

	public void setDocExpire(Long docExpire) {
		this.docExpire = docExpire;
	}

	/**
	 * 表单中填写的发布时间（发布时写入docPublishTime）
	 */
	protected Date docTmpPublishTime;

	/**
	 * 所属分类
	 */
	protected KmInstitutionTemplate kmInstitutionTemplate;

	/**
	 * 辅类别
	 */
	protected List docProperties = new ArrayList();

	/**
	 * 所属岗位
	 */
	protected List docPosts = new ArrayList();

	/**
	 * 关键字
	 */
	protected List<KmInstitutionKnowledgeKeyword> docKeyword = new ArrayList<KmInstitutionKnowledgeKeyword>();

	/**
	 * 废止申请
	 */
	protected List<KmInstitutionKnowledgeAbolish> docAbolish = new ArrayList<KmInstitutionKnowledgeAbolish>();

	/**
	 * fdStyle through fdIsTop are plain stored values with no logic in this class; the Boolean,
	 * Long and Date ones are boxed and may be null, which is not the same as false or 0, so
	 * unboxing needs a null check first.
	 */
	protected String fdStyle;

	protected Boolean fdSignEnable;

	/**
	 * fdTopTime, fdTopDays and fdTopEndTime are set independently; nothing here keeps the end time
	 * equal to the start plus the day count.
	 */
	protected Date fdTopTime;

	protected Long fdTopDays;

	protected Date fdTopEndTime;

	protected Boolean fdIsTop;

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public String getFdImportInfo() {
		return fdImportInfo;
	}

	public void setFdImportInfo(String fdImportInfo) {
		this.fdImportInfo = fdImportInfo;
	}

	public String getFdNumber() {
		return fdNumber;
	}

	public void setFdNumber(String fdNumber) {
		this.fdNumber = fdNumber;
	}

	public SysOrgElement getFdAbolisher() {
		return fdAbolisher;
	}

	public void setFdAbolisher(SysOrgElement fdAbolisher) {
		this.fdAbolisher = fdAbolisher;
	}

	public Date getFdAbolishTime() {
		return fdAbolishTime;
	}

	public void setFdAbolishTime(Date fdAbolishTime) {
		this.fdAbolishTime = fdAbolishTime;
	}

	public String getFdAbolishDescription() {
		return fdAbolishDescription;
	}

	public void setFdAbolishDescription(String fdAbolishDescription) {
		this.fdAbolishDescription = fdAbolishDescription;
	}

	public Date getFdEffectTime() {
		return fdEffectTime;
	}

	public void setFdEffectTime(Date fdEffectTime) {
		this.fdEffectTime = fdEffectTime;
	}

	public Date getFdOverdue() {
		return fdOverdue;
	}

	public void setFdOverdue(Date fdOverdue) {
		this.fdOverdue = fdOverdue;
	}

	public Date getDocTmpPublishTime() {
		return docTmpPublishTime;
	}

	public void setDocTmpPublishTime(Date docTmpPublishTime) {
		this.docTmpPublishTime = docTmpPublishTime;
	}

	public KmInstitutionTemplate getKmInstitutionTemplate() {
		return kmInstitutionTemplate;
	}

	public void setKmInstitutionTemplate(
			KmInstitutionTemplate kmInstitutionTemplate) {
		this.kmInstitutionTemplate = kmInstitutionTemplate;
	}

	/**
	 * Returns the field itself, not a copy, so a caller that changes the list changes the model;
	 * the field starts as an empty ArrayList, but the setter accepts null.
	 */
	public List getDocProperties() {
		return docProperties;
	}

	public void setDocProperties(List docProperties) {
		this.docProperties = docProperties;
	}

	/**
	 * Same live-list behaviour as docProperties; elements need fdId and fdName, which the property
	 * map reads.
	 */
	public List getDocPosts() {
		return docPosts;
	}

	public void setDocPosts(List docPosts) {
		this.docPosts = docPosts;
	}

	public List<KmInstitutionKnowledgeKeyword> getDocKeyword() {
		return docKeyword;
	}

	public void setDocKeyword(List<KmInstitutionKnowledgeKeyword> docKeyword) {
		this.docKeyword = docKeyword;
	}

	/**
	 * Abolish requests linked to this document; the list is returned live, and the property map
	 * does not read it, so it is not carried to the form that way.
	 */
	public List<KmInstitutionKnowledgeAbolish> getDocAbolish() {
		return docAbolish;
	}

	public void setDocAbolish(List<KmInstitutionKnowledgeAbolish> docAbolish) {
		this.docAbolish = docAbolish;
	}

	public String getFdStyle() {
		return fdStyle;
	}

	public void setFdStyle(String fdStyle) {
		this.fdStyle = fdStyle;
	}

	public Boolean getFdSignEnable() {
		return fdSignEnable;
	}

	public void setFdSignEnable(Boolean fdSignEnable) {
		this.fdSignEnable = fdSignEnable;
	}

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

	// 版本机制
	protected Boolean docIsNewVersion;

	protected Boolean docIsLocked;

	/**
	 * Main and auxiliary version numbers are independent Longs; nothing in this class increments
	 * them.
	 */
	protected Long docMainVersion;

	protected Long docAuxiVersion;

	protected ISysEditionMainModel docOriginDoc;

	/**
	 * Unlike the other lists, docHistoryEditions has no initial value, so the getter returns null
	 * until it is set.
	 */
	protected List docHistoryEditions;

	@Override
	public Boolean getDocIsNewVersion() {
		return docIsNewVersion;
	}

	@Override
	public void setDocIsNewVersion(Boolean docIsNewVersion) {
		this.docIsNewVersion = docIsNewVersion;
	}

	@Override
	public Boolean getDocIsLocked() {
		return docIsLocked;
	}

	@Override
	public void setDocIsLocked(Boolean docIsLocked) {
		this.docIsLocked = docIsLocked;
	}

	@Override
	public Long getDocMainVersion() {
		return docMainVersion;
	}

	@Override
	public void setDocMainVersion(Long docMainVersion) {
		this.docMainVersion = docMainVersion;
	}

	@Override
	public Long getDocAuxiVersion() {
		return docAuxiVersion;
	}

	@Override
	public void setDocAuxiVersion(Long docAuxiVersion) {
		this.docAuxiVersion = docAuxiVersion;
	}

	@Override
	public ISysEditionMainModel getDocOriginDoc() {
		return docOriginDoc;
	}

	@Override
	public void setDocOriginDoc(ISysEditionMainModel docOriginDoc) {
		this.docOriginDoc = docOriginDoc;
	}

	@Override
	public List getDocHistoryEditions() {
		return docHistoryEditions;
	}

	@Override
	public void setDocHistoryEditions(List docHistoryEditions) {
		this.docHistoryEditions = docHistoryEditions;
	}

	// 工作流机制
	private transient SysWfBusinessModel sysWfBusinessModel = new SysWfBusinessModel();

	/**
	 * Returns the instance created at construction; the field is transient, so standard Java
	 * deserialization does not restore it and it then reads null.
	 */
	@Override
	public SysWfBusinessModel getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}

	// 附件机制
	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		// Returns the map itself, created per instance for AttachmentDetailsForm, so attachment
		// changes land on this model.
		return autoHashMap;
	}

	// 新闻发布机制
	private SysNewsPublishMain sysNewsPublishMain;

	@Override
	public SysNewsPublishMain getSysNewsPublishMain() {
		return sysNewsPublishMain;
	}

	@Override
	public void setSysNewsPublishMain(SysNewsPublishMain sysNewsPublishMain) {
		this.sysNewsPublishMain = sysNewsPublishMain;
	}

	// 标签机制
	private SysTagMain sysTagMain;

	@Override
	public SysTagMain getSysTagMain() {
		return sysTagMain;
	}

	@Override
	public void setSysTagMain(SysTagMain sysTagMain) {
		this.sysTagMain = sysTagMain;
	}

	// 关联机制
	private SysRelationMain sysRelationMain;

	@Override
	public SysRelationMain getSysRelationMain() {
		return sysRelationMain;
	}

	@Override
	public void setSysRelationMain(SysRelationMain sysRelationMain) {
		this.sysRelationMain = sysRelationMain;
	}

	// 阅读机制
	private Long docReadCount;

	@Override
	public Long getDocReadCount() {
		return docReadCount;
	}

	@Override
	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}

	// 收藏机制
	private Integer docMarkCount;

	@Override
	public Integer getDocMarkCount() {
		return docMarkCount;
	}

	@Override
	public void setDocMarkCount(Integer docMarkCount) {
		this.docMarkCount = docMarkCount;
	}

	// 传阅机制
	private String circulationSeparate;

	@Override
	public String getCirculationSeparate() {
		return circulationSeparate;
	}

	@Override
	public void setCirculationSeparate(String circulationSeparate) {
		this.circulationSeparate = circulationSeparate;
	}

	/**
	 * Binds the model to KmInstitutionKnowledgeForm, the target of the property map below.
	 */
	@Override
	public Class getFormClass() {
		return KmInstitutionKnowledgeForm.class;
	}

	/**
	 * Static, so one map serves every instance of the class.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built lazily on the first call; later calls return the same object, so changes made to
		// the parent map after that are not picked up.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Parent entries go in first so the puts below override any inherited entry with the
			// same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each plain entry maps a dotted model path to one form property, e.g.
			// fdAbolisher.fdName fills fdAbolisherName.
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("kmInstitutionTemplate.fdId", "fdDocTemplateId");
			toFormPropertyMap.put("kmInstitutionTemplate.fdName", "fdDocTemplateName");
			toFormPropertyMap.put("fdAbolisher.fdId", "fdAbolisherId");
			toFormPropertyMap.put("fdAbolisher.fdName", "fdAbolisherName");
			toFormPropertyMap.put("docOriginDoc.fdId", "docOriginDocId");
			// List convertor: the colon-separated target and source names pair by position, so
			// each post's fdId goes to docPostsIds and its fdName to docPostsNames.
			toFormPropertyMap.put("docPosts", new ModelConvertor_ModelListToString(
					"docPostsIds:docPostsNames", "fdId:fdName"));
			toFormPropertyMap.put("docProperties", new ModelConvertor_ModelListToString(
					"docPropertiesIds:docPropertiesNames", "fdId:fdName"));
			// One target and one source here: each keyword row's docKeyword text goes to
			// docKeywordNames.
			toFormPropertyMap.put("docKeyword", new ModelConvertor_ModelListToString(
					"docKeywordNames", "docKeyword"));
			// Converted with date type "date"; setDateTimeType returns an object that put accepts,
			// which allows the chained call.
			toFormPropertyMap.put("fdAbolishTime", new ModelConvertor_Common(
					"fdAbolishTime").setDateTimeType("date"));
			toFormPropertyMap.put("fdOverdue", new ModelConvertor_Common(
					"fdOverdue").setDateTimeType("date"));
		}
		return toFormPropertyMap;
	}
}
