/*
 * Holds the fields that knowledge documents share, on top of the base document info, and maps them
 * to KmsKnowledgeBaseDocForm. The counters and the latest-version flag start with values, so a new
 * object can be used before anything is set. Extension data goes through an ExtendDataModelInfo
 * built around the document itself, together with the XML and file path that the IExtendDataModel
 * contract asks for. The model-to-form property map is built once for the class, from the parent's
 * map plus the category, alteror, posts and author-list entries, and later calls reuse it.
 */
package com.selnotix.kmss.kms.knowledge.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.kms.knowledge.forms.KmsKnowledgeBaseDocForm;
import com.selnotix.kmss.kms.wiki.model.KmsWikiCatelog;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识库文档：文档知识、百科等知识的公共部分
 */
@SuppressWarnings("serial")
public class KmsKnowledgeBaseDoc extends SysDocBaseInfo implements IExtendDataModel {

	/**
	 * 所属分类
	 */
	protected KmsKnowledgeCategory docCategory;

	public KmsKnowledgeCategory getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(KmsKnowledgeCategory docCategory) {
		this.docCategory = docCategory;
	}

	/**
	 * 摘要
	 */
	protected String fdDescription;

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	/**
	 * 外部作者
	 */
	protected String outerAuthor;

	public String getOuterAuthor() {
		return outerAuthor;
	}

	public void setOuterAuthor(String outerAuthor) {
		this.outerAuthor = outerAuthor;
	}

	/**
	 * 所属岗位
	 */
	protected List docPosts = new ArrayList();

	/**
	 * Returns the live list, not a copy, so a caller that adds to it changes this document's
	 * posts.
	 */
	public List getDocPosts() {
		return docPosts;
	}

	/**
	 * Replaces the list reference; if null is passed, the getter returns null instead of an empty
	 * list.
	 */
	public void setDocPosts(List docPosts) {
		this.docPosts = docPosts;
	}

	/**
	 * 知识类型：1 文档，2 百科
	 */
	protected Integer fdKnowledgeType;

	public Integer getFdKnowledgeType() {
		return fdKnowledgeType;
	}

	public void setFdKnowledgeType(Integer fdKnowledgeType) {
		this.fdKnowledgeType = fdKnowledgeType;
	}

	/**
	 * 文档类型（实体类名）
	 */
	protected String docType;

	public String getDocType() {
		return docType;
	}

	public void setDocType(String docType) {
		this.docType = docType;
	}

	/**
	 * 删除标记：0 正常，1 已删除（回收站）
	 */
	protected Integer docDeleteFlag;

	public Integer getDocDeleteFlag() {
		return docDeleteFlag;
	}

	public void setDocDeleteFlag(Integer docDeleteFlag) {
		this.docDeleteFlag = docDeleteFlag;
	}

	/**
	 * 是否最新版本
	 */
	protected Boolean docIsNewVersion = Boolean.TRUE;

	/**
	 * A new document starts as the latest version (TRUE), and only the setter changes that.
	 */
	public Boolean getDocIsNewVersion() {
		return docIsNewVersion;
	}

	public void setDocIsNewVersion(Boolean docIsNewVersion) {
		this.docIsNewVersion = docIsNewVersion;
	}

	/**
	 * 是否置顶
	 */
	protected Boolean docIsIndexTop;

	public Boolean getDocIsIndexTop() {
		return docIsIndexTop;
	}

	public void setDocIsIndexTop(Boolean docIsIndexTop) {
		this.docIsIndexTop = docIsIndexTop;
	}

	/**
	 * 是否被推荐
	 */
	protected Boolean docIsIntroduced;

	public Boolean getDocIsIntroduced() {
		return docIsIntroduced;
	}

	public void setDocIsIntroduced(Boolean docIsIntroduced) {
		this.docIsIntroduced = docIsIntroduced;
	}

	/**
	 * 阅读次数
	 */
	protected Long docReadCount = Long.valueOf(0);

	/**
	 * Starts at 0 rather than null on a new object, as the eval and recommend counts below do; the
	 * setter can still store null.
	 */
	public Long getDocReadCount() {
		return docReadCount;
	}

	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}

	/**
	 * 点评次数
	 */
	protected Integer docEvalCount = Integer.valueOf(0);

	public Integer getDocEvalCount() {
		return docEvalCount;
	}

	public void setDocEvalCount(Integer docEvalCount) {
		this.docEvalCount = docEvalCount;
	}

	/**
	 * 推荐次数
	 */
	protected Integer docIntrCount = Integer.valueOf(0);

	public Integer getDocIntrCount() {
		return docIntrCount;
	}

	public void setDocIntrCount(Integer docIntrCount) {
		this.docIntrCount = docIntrCount;
	}

	/**
	 * 评分
	 */
	protected Double docScore;

	public Double getDocScore() {
		return docScore;
	}

	public void setDocScore(Double docScore) {
		this.docScore = docScore;
	}

	/**
	 * 正文的预览HTML
	 */
	protected String fdHtmlContent;

	public String getFdHtmlContent() {
		return fdHtmlContent;
	}

	public void setFdHtmlContent(String fdHtmlContent) {
		this.fdHtmlContent = fdHtmlContent;
	}

	/**
	 * 目录（百科）
	 */
	protected List<KmsWikiCatelog> fdCatelogList = new ArrayList<KmsWikiCatelog>();

	public List<KmsWikiCatelog> getFdCatelogList() {
		return fdCatelogList;
	}

	public void setFdCatelogList(List<KmsWikiCatelog> fdCatelogList) {
		this.fdCatelogList = fdCatelogList;
	}

	/**
	 * 关联
	 */
	protected SysRelationMain sysRelationMain;

	public SysRelationMain getSysRelationMain() {
		return sysRelationMain;
	}

	public void setSysRelationMain(SysRelationMain sysRelationMain) {
		this.sysRelationMain = sysRelationMain;
	}

	/**
	 * 附件
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

	/**
	 * There is no setter, so callers always work on the one map created with the object, which was
	 * built with AttachmentDetailsForm.class.
	 */
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	/**
	 * Created in the field initializer with this document as its argument, so it exists from
	 * construction on; the setter below can replace it.
	 */
	private ExtendDataModelInfo extendDataModelInfo = new ExtendDataModelInfo(this);

	private String extendDataXML;

	private String extendFilePath;

	@Override
	public ExtendDataModelInfo getExtendDataModelInfo() {
		return extendDataModelInfo;
	}

	public void setExtendDataModelInfo(ExtendDataModelInfo extendDataModelInfo) {
		this.extendDataModelInfo = extendDataModelInfo;
	}

	@Override
	public String getExtendDataXML() {
		return extendDataXML;
	}

	@Override
	public void setExtendDataXML(String extendDataXML) {
		this.extendDataXML = extendDataXML;
	}

	@Override
	public String getExtendFilePath() {
		return extendFilePath;
	}

	@Override
	public void setExtendFilePath(String extendFilePath) {
		this.extendFilePath = extendFilePath;
	}

	@Override
	public Class getFormClass() {
		return KmsKnowledgeBaseDocForm.class;
	}

	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Builds the class-wide map on the first call. The map is filled in a local variable and only
	 * then stored in the volatile field, so another thread reading the field sees either null or
	 * the full map. Two threads that arrive together may each build one, with the same content,
	 * and the last store stays.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// The parent's entries go in first, then this class's own mappings.
			map.putAll(super.getToFormPropertyMap());
			// Nested model paths become flat form fields: the category's fdId becomes
			// docCategoryId and its fdName becomes docCategoryName; the alteror is handled the
			// same way.
			map.put("docCategory.fdId", "docCategoryId");
			map.put("docCategory.fdName", "docCategoryName");
			map.put("docAlteror.fdId", "docAlterorId");
			map.put("docAlteror.fdName", "docAlterorName");
			// A convertor turns the list of posts into the form's docPostsIds and docPostsNames
			// values, given the form names and the model properties fdId and fdName as
			// colon-separated pairs.
			map.put("docPosts", new ModelConvertor_ModelListToString(
					"docPostsIds:docPostsNames", "fdId:fdName"));
			// The author list is converted to a list of forms under the same property name.
			map.put("fdDocAuthorList",
					new ModelConvertor_ModelListToFormList("fdDocAuthorList"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
