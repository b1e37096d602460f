/*
 * Persistent record of one evaluation of a document. It points at the document through the pair of
 * model class name and id rather than an object link, which lets it refer to any model type. An
 * evaluation can hang under another through fdParentId and carries text, a score, a time, the
 * evaluator, and counters for replies and praise.
 */
package com.selnotix.kmss.sys.evaluation.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 点评：对某个文档（fdModelName + fdModelId）的评价，fdParentId为空的是顶层点评
 */
public class SysEvaluationMain extends BaseModel {

	private String fdModelName;

	private String fdModelId;

	/**
	 * 上级点评ID（追加的点评）
	 */
	private String fdParentId;

	private String fdEvaluationContent;

	/**
	 * 评分
	 */
	private Long fdEvaluationScore;

	private Date fdEvaluationTime;

	private SysOrgPerson fdEvaluator;

	/**
	 * A wrapper type, so it is null until set; code that adds to it must handle that case.
	 */
	private Integer fdReplyCount;

	/**
	 * 点赞数
	 */
	private Integer docPraiseCount;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	public String getFdEvaluationContent() {
		return fdEvaluationContent;
	}

	public void setFdEvaluationContent(String fdEvaluationContent) {
		this.fdEvaluationContent = fdEvaluationContent;
	}

	public Long getFdEvaluationScore() {
		return fdEvaluationScore;
	}

	public void setFdEvaluationScore(Long fdEvaluationScore) {
		this.fdEvaluationScore = fdEvaluationScore;
	}

	public Date getFdEvaluationTime() {
		return fdEvaluationTime;
	}

	public void setFdEvaluationTime(Date fdEvaluationTime) {
		this.fdEvaluationTime = fdEvaluationTime;
	}

	public SysOrgPerson getFdEvaluator() {
		return fdEvaluator;
	}

	public void setFdEvaluator(SysOrgPerson fdEvaluator) {
		this.fdEvaluator = fdEvaluator;
	}

	public Integer getFdReplyCount() {
		return fdReplyCount;
	}

	public void setFdReplyCount(Integer fdReplyCount) {
		this.fdReplyCount = fdReplyCount;
	}

	public Integer getDocPraiseCount() {
		return docPraiseCount;
	}

	public void setDocPraiseCount(Integer docPraiseCount) {
		this.docPraiseCount = docPraiseCount;
	}

	/**
	 * 没有对应的表单
	 */
	@Override
	public Class getFormClass() {
		return null;
	}

}
