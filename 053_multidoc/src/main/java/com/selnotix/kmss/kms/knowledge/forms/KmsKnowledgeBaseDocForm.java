/*
 * Form for a knowledge base document, layered on the shared document base form. It adds category,
 * posts, alteror, counts and an author list, holds sub-forms for evaluation, introduction, read
 * log, relations and extension data, and names KmsKnowledgeBaseDoc as its model. reset clears its
 * own fields and recreates each sub-form before calling the parent's reset. getToModelPropertyMap
 * builds one map, shared across instances, that extends the parent's map with converters. These
 * converters turn id fields into model references and turn the author form list into models.
 * KmsMultidocKnowledgeForm inherits this map unchanged.
 */
package com.selnotix.kmss.kms.knowledge.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeBaseDoc;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.sys.doc.forms.SysDocBaseInfoForm;
import com.selnotix.kmss.sys.evaluation.forms.EvaluationForm;
import com.selnotix.kmss.sys.introduce.forms.IntroduceForm;
import com.selnotix.kmss.sys.metadata.forms.ExtendDataFormInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.readlog.forms.ReadLogForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 知识库文档表单
 */
@SuppressWarnings("serial")
public class KmsKnowledgeBaseDocForm extends SysDocBaseInfoForm implements
		IExtendDataForm {

	/**
	 * Category id as submitted; the property map turns it into the docCategory reference, loaded
	 * as a KmsKnowledgeCategory.
	 */
	protected String docCategoryId = null;

	public String getDocCategoryId() {
		return docCategoryId;
	}

	public void setDocCategoryId(String docCategoryId) {
		this.docCategoryId = docCategoryId;
	}

	/**
	 * No converter is registered for the category name in this class's map.
	 */
	protected String docCategoryName = null;

	public String getDocCategoryName() {
		return docCategoryName;
	}

	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
	}

	protected String fdDescription = null;

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	/**
	 * 外部作者
	 */
	protected String outerAuthor = null;

	public String getOuterAuthor() {
		return outerAuthor;
	}

	public void setOuterAuthor(String outerAuthor) {
		this.outerAuthor = outerAuthor;
	}

	/**
	 * 所属岗位ID
	 */
	protected String docPostsIds = null;

	/**
	 * Several post ids travel in this one string; FormConvertor_IDsToModelList turns them into the
	 * docPosts list of SysOrgElement.
	 */
	public String getDocPostsIds() {
		return docPostsIds;
	}

	public void setDocPostsIds(String docPostsIds) {
		this.docPostsIds = docPostsIds;
	}

	/**
	 * 所属岗位名称
	 */
	protected String docPostsNames = null;

	public String getDocPostsNames() {
		return docPostsNames;
	}

	public void setDocPostsNames(String docPostsNames) {
		this.docPostsNames = docPostsNames;
	}

	/**
	 * 修改者ID
	 */
	protected String docAlterorId = null;

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	/**
	 * 修改者名称
	 */
	protected String docAlterorName = null;

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	/**
	 * 删除标记
	 */
	protected Integer docDeleteFlag = null;

	public Integer getDocDeleteFlag() {
		return docDeleteFlag;
	}

	public void setDocDeleteFlag(Integer docDeleteFlag) {
		this.docDeleteFlag = docDeleteFlag;
	}

	/**
	 * 知识类型
	 */
	protected String fdKnowledgeType = null;

	public String getFdKnowledgeType() {
		return fdKnowledgeType;
	}

	public void setFdKnowledgeType(String fdKnowledgeType) {
		this.fdKnowledgeType = fdKnowledgeType;
	}

	/**
	 * 阅读次数
	 */
	protected String docReadCount = null;

	/**
	 * Read count, evaluation count and score are strings in the form, so any number parsing
	 * happens outside this class.
	 */
	public String getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(String docReadCount) {
		this.docReadCount = docReadCount;
	}

	/**
	 * 点评次数
	 */
	protected String docEvalCount = null;

	public String getDocEvalCount() {
		return docEvalCount;
	}

	public void setDocEvalCount(String docEvalCount) {
		this.docEvalCount = docEvalCount;
	}

	/**
	 * 评分
	 */
	protected String docScore = null;

	public String getDocScore() {
		return docScore;
	}

	public void setDocScore(String docScore) {
		this.docScore = docScore;
	}

	/**
	 * Created with the form and replaced by reset; the getter fulfils IExtendDataForm.
	 */
	private ExtendDataFormInfo extendDataFormInfo = new ExtendDataFormInfo();

	@Override
	public ExtendDataFormInfo getExtendDataFormInfo() {
		return extendDataFormInfo;
	}

	/**
	 * Every sub-form is created when the form is, and reset swaps in a new instance rather than
	 * clearing the old one, so these getters never return null unless a subclass assigns null.
	 */
	protected EvaluationForm evaluationForm = new EvaluationForm();

	public EvaluationForm getEvaluationForm() {
		return evaluationForm;
	}

	protected IntroduceForm introduceForm = new IntroduceForm();

	public IntroduceForm getIntroduceForm() {
		return introduceForm;
	}

	protected ReadLogForm readLogForm = new ReadLogForm();

	public ReadLogForm getReadLogForm() {
		return readLogForm;
	}

	protected SysRelationMainForm sysRelationMainForm = new SysRelationMainForm();

	public SysRelationMainForm getSysRelationMainForm() {
		return sysRelationMainForm;
	}

	/**
	 * 作者
	 */
	protected List<KmsKnowledgeMainAuthorForm> fdDocAuthorList = new AutoArrayList(
			KmsKnowledgeMainAuthorForm.class);

	public List<KmsKnowledgeMainAuthorForm> getFdDocAuthorList() {
		return fdDocAuthorList;
	}

	/**
	 * The list starts as an AutoArrayList of KmsKnowledgeMainAuthorForm and reset recreates it the
	 * same way, while this setter accepts any list.
	 */
	public void setFdDocAuthorList(List<KmsKnowledgeMainAuthorForm> fdDocAuthorList) {
		this.fdDocAuthorList = fdDocAuthorList;
	}

	/**
	 * Clears this class's fields and builds fresh sub-forms and a fresh author list first, then
	 * calls the parent's reset for inherited fields, so a reused form object keeps none of these
	 * values from its previous use.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docCategoryId = null;
		docCategoryName = null;
		fdDescription = null;
		outerAuthor = null;
		docPostsIds = null;
		docPostsNames = null;
		docAlterorId = null;
		docAlterorName = null;
		docDeleteFlag = null;
		fdKnowledgeType = null;
		docReadCount = null;
		docEvalCount = null;
		docScore = null;
		extendDataFormInfo = new ExtendDataFormInfo();
		evaluationForm = new EvaluationForm();
		introduceForm = new IntroduceForm();
		readLogForm = new ReadLogForm();
		sysRelationMainForm = new SysRelationMainForm();
		fdDocAuthorList = new AutoArrayList(KmsKnowledgeMainAuthorForm.class);
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsKnowledgeBaseDoc.class;
	}

	/**
	 * Shared by all instances of this class and its subclasses; volatile so a map published by one
	 * thread is seen whole by others.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			// Built in a local variable that shadows the static field and is assigned only once
			// complete, so no caller sees a half-filled map. Two racing threads may each build
			// one, and the last assignment wins with the same contents.
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			// Starts from the parent's entries so inherited properties keep their converters; the
			// puts below replace any entry with the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("docCategoryId", new FormConvertor_IDToModel(
					"docCategory", KmsKnowledgeCategory.class));
			toModelPropertyMap.put("docPostsIds", new FormConvertor_IDsToModelList(
					"docPosts", SysOrgElement.class));
			toModelPropertyMap.put("docAlterorId", new FormConvertor_IDToModel(
					"docAlteror", SysOrgElement.class));
			// Converts the author form list into the model list fdDocAuthorList, passing
			// fdSysDocBaseInfo, the same property KmsKnowledgeMainAuthorForm maps its fdDocId to.
			toModelPropertyMap.put("fdDocAuthorList",
					new FormConvertor_FormListToModelList("fdDocAuthorList",
							"fdSysDocBaseInfo"));
			KmsKnowledgeBaseDocForm.toModelPropertyMap = toModelPropertyMap;
		}
		// Outside the if block this name refers to the static field again.
		return toModelPropertyMap;
	}
}
