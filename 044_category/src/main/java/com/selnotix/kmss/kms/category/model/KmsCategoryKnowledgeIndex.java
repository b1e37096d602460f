/*
 * Value object for a knowledge entry in a category's search index. It extends the document base
 * info with read, recommendation and evaluation counts, top placement data, a category name and a
 * description. There is no no-argument constructor, so instances come from one of two constructors
 * that take values in a fixed order. The short one takes only id, subject, status, publish time,
 * read count, category name and knowledge type. Fields that neither constructor sets keep their
 * declared defaults.
 */
package com.selnotix.kmss.kms.category.model;

import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

/**
 * 栏目下知识检索索引
 * 
 */
public class KmsCategoryKnowledgeIndex extends SysDocBaseInfo {
	private static final long serialVersionUID = 1575299925584611691L;

	/**
	 * Argument order must match the caller's exactly. Base fields go through the super setters and
	 * the rest through this class's setters. Passing null for docIntrCount or docEvalCount
	 * replaces their 0 defaults with null.
	 */
	public KmsCategoryKnowledgeIndex(String fdId, String docSubject,
			String docStatus, String outerAuthor, Date docPublishTime,
			Boolean docIsIntroduced, Long docReadCount,Integer fdKnowledgeType, Date fdSetTopTime,
			String docCategoryName,String fdDescription,Boolean docIsIndexTop, 
					String fdSetTopLevel, String fdTopCategoryId,
					Integer docIntrCount,Integer docEvalCount,Double docScore) {
		super.setFdId(fdId);
		super.setDocSubject(docSubject);
		super.setDocStatus(docStatus);
		this.setOuterAuthor(outerAuthor);
		super.setDocPublishTime(docPublishTime);
		this.setFdSetTopTime(fdSetTopTime);
		this.docCategoryName = docCategoryName;
		this.setDocIsIntroduced(docIsIntroduced);
		this.setDocReadCount(docReadCount);
		this.setDocIntrCount(docIntrCount);
		this.setDocEvalCount(docEvalCount);
		this.setFdKnowledgeType(fdKnowledgeType);
		this.setDocIsIndexTop(docIsIndexTop);
		this.setFdSetTopLevel(fdSetTopLevel);
		this.setFdTopCategoryId(fdTopCategoryId);
		this.setDocScore(docScore);
		// When StringUtil.isNotNull rejects the description, the setter is skipped and
		// fdDescription stays null.
		if (StringUtil.isNotNull(fdDescription)) {
			this.setFdDescription(fdDescription);
		}
	}
	
	/**
	 * After this constructor, outer author, introduced flag, top time and level, top category,
	 * score and description are null. Both counts are 0 and docIsIndexTop is FALSE.
	 */
	public KmsCategoryKnowledgeIndex(String fdId, String docSubject,
			String docStatus,  Date docPublishTime,
			Long docReadCount,String docCategoryName,Integer fdKnowledgeType) {
		super.setFdId(fdId);
		super.setDocSubject(docSubject);
		super.setDocStatus(docStatus);
		super.setDocPublishTime(docPublishTime);
		this.setDocReadCount(docReadCount);
		this.docCategoryName = docCategoryName;
		this.setFdKnowledgeType(fdKnowledgeType);
	}
	
	/**
	 * Both constructors assign this field directly rather than through setDocCategoryName.
	 */
	private String docCategoryName;
	private String outerAuthor;

	protected Boolean docIsIntroduced;

	public Boolean getDocIsIntroduced() {
		return docIsIntroduced;
	}
	public void setDocIsIntroduced(Boolean docIsIntroduced) {
		this.docIsIntroduced = docIsIntroduced;
	}

	protected Long docReadCount;

	public Long getDocReadCount() {
		return docReadCount;
	}
	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}

	public String getDocCategoryName() {
		return docCategoryName;
	}
	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
	}
	public String getOuterAuthor() {
		return outerAuthor;
	}
	public void setOuterAuthor(String outerAuthor) {
		this.outerAuthor = outerAuthor;
	}
	
	protected Date fdSetTopTime;

	public Date getFdSetTopTime() {
		return fdSetTopTime;
	}
	public void setFdSetTopTime(Date fdSetTopTime) {
		this.fdSetTopTime = fdSetTopTime;
	}
	
	/**
	 * Defaults to 0, so the short constructor yields a zero count rather than null.
	 */
	protected Integer docIntrCount = 0;

	public Integer getDocIntrCount() {
		return docIntrCount;
	}
	public void setDocIntrCount(Integer docIntrCount) {
		this.docIntrCount = docIntrCount;
	}
	
	protected Integer docEvalCount = 0;
	public Integer getDocEvalCount() {
		return docEvalCount;
	}
	public void setDocEvalCount(Integer docEvalCount) {
		this.docEvalCount = docEvalCount;
	}
	
	private Integer fdKnowledgeType;
	public Integer getFdKnowledgeType() {
		return fdKnowledgeType;
	}
	public void setFdKnowledgeType(Integer fdKnowledgeType) {
		this.fdKnowledgeType = fdKnowledgeType;
	}
	
	/**
	 * Defaults to FALSE; the full constructor overwrites it with whatever it is passed, including
	 * null.
	 */
	protected Boolean docIsIndexTop = Boolean.FALSE;
	
	protected String fdSetTopLevel;
	
	protected String fdTopCategoryId;
	
    protected Double docScore;
    
    protected String fdDescription;
	
	public Boolean getDocIsIndexTop() {
		return docIsIndexTop;
	}
	public void setDocIsIndexTop(Boolean docIsIndexTop) {
		this.docIsIndexTop = docIsIndexTop;
	}
	public String getFdSetTopLevel() {
		return fdSetTopLevel;
	}
	public void setFdSetTopLevel(String fdSetTopLevel) {
		this.fdSetTopLevel = fdSetTopLevel;
	}
	public String getFdTopCategoryId() {
		return fdTopCategoryId;
	}
	public void setFdTopCategoryId(String fdTopCategoryId) {
		this.fdTopCategoryId = fdTopCategoryId;
	}
	public Double getDocScore() {
		return docScore;
	}
	public void setDocScore(Double docScore) {
		this.docScore = docScore;
	}
	public String getFdDescription() {
		return fdDescription;
	}
	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}
}
