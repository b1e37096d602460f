/*
 * A serializable base model for a document that holds a workflow business model, a map of
 * attachment forms, related-document, tag and news-publish objects, and counters for evaluations,
 * reads, marks and introductions. It also keeps several separation settings, all stored as
 * strings. Subclasses inherit these protected fields. Each getter and setter reads or writes its
 * field directly, with no checks. The counters start at zero rather than null, and the workflow
 * model and attachment map are created when the object is built.
 */
package com.selnotix.kmss.km.smissive.model;

import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.news.model.SysNewsPublishMain;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;
import com.selnotix.kmss.util.AutoHashMap;

@SuppressWarnings("serial")
public abstract class KmSmissiveMainMechanismBase extends ExtendAuthModel {
	/**
	 * Created once per instance and has no setter, so the getter returns this same object unless a
	 * subclass reassigns the protected field.
	 */
	protected SysWfBusinessModel sysWfBusinessModel = new SysWfBusinessModel();

	public SysWfBusinessModel getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}

	/**
	 * 文档状态
	 * 
	 */
	public String getDocStatus() {
		return docStatus;
	}

	/**
	 * 临时附件索引 属性构成 eg: docContent
	 */
	protected AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);

	/**
	 * Returns the map itself, so entries a caller puts into it change this model's state.
	 */
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	/**
	 * 定义页面显示相关文档和评论
	 */
	protected SysRelationMain sysRelationMain = null;

	public SysRelationMain getSysRelationMain() {
		return sysRelationMain;
	}

	public void setSysRelationMain(SysRelationMain sysRelationMain) {
		this.sysRelationMain = sysRelationMain;
	}

	/**
	 * Held as a String rather than a Boolean; both separation fields start as null, the second by
	 * Java's default.
	 */
	protected String relationSeparate = null;

	protected String evaluationSeparate;

	/**
	 * 是否紧密关联
	 */
	public String getRelationSeparate() {
		return this.relationSeparate;
	}

	public void setRelationSeparate(String relationSeparate) {
		this.relationSeparate = relationSeparate;
	}

	public String getEvaluationSeparate() {
		return evaluationSeparate;
	}

	public void setEvaluationSeparate(String evaluationSeparate) {
		this.evaluationSeparate = evaluationSeparate;
	}

	/**
	 * 评论次数
	 */
	protected Integer docEvalCount = 0;

	public Integer getDocEvalCount() {
		return docEvalCount;
	}

	public void setDocEvalCount(Integer docEvalCount) {
		this.docEvalCount = docEvalCount;
	}

	/**
	 * 定义读者分离变量
	 */
	protected String readLogSSeparate = null;

	/**
	 * Reads the same field that setReadLogSSeparate writes.
	 */
	public String getReadLogSeparate() {
		return this.readLogSSeparate;
	}

	public void setReadLogSSeparate(String readLogSSeparate) {
		this.readLogSSeparate = readLogSSeparate;
	}

	/**
	 * 定义文档读者变量
	 */
	protected Long docReadCount = new Long(0);

	public Long getDocReadCount() {
		return this.docReadCount;
	}

	public void setDocReadCount(Long docReadCount) {
		this.docReadCount = docReadCount;
	}

	/**
	 * 定义文档标记次数变量
	 */
	protected Integer docMarkCount = 0;

	public Integer getDocMarkCount() {
		return this.docMarkCount;
	}

	public void setDocMarkCount(Integer docMarkCount) {
		this.docMarkCount = docMarkCount;
	}

	/**
	 * 定义文档推荐变量
	 */
	protected Boolean docIsIntroduced = false;

	protected String introduceSeparate = null;

	public Boolean getDocIsIntroduced() {
		return this.docIsIntroduced;
	}

	public String getIntroduceSeparate() {
		return this.introduceSeparate;
	}

	public void setDocIsIntroduced(Boolean docIsIntroduced) {
		this.docIsIntroduced = docIsIntroduced;
	}

	public void setIntroduceSeparate(String introduceSeparate) {
		this.introduceSeparate = introduceSeparate;
	}

	/**
	 * 定义文档被推荐数量
	 */
	protected Integer docIntrCount = 0;

	public Integer getDocIntrCount() {
		return this.docIntrCount;
	}

	public void setDocIntrCount(Integer docIntrCount) {
		this.docIntrCount = docIntrCount;
	}
	
	/**
	 * 定义页面显示相关标签
	 */
	protected SysTagMain sysTagMain = null;

	public SysTagMain getSysTagMain() {
		return this.sysTagMain;
	}

	public void setSysTagMain(SysTagMain sysTagMain) {
		this.sysTagMain = sysTagMain;
	}

	/**
	 * 定义新闻模块对象
	 */
	protected SysNewsPublishMain sysNewsPublishMain = null;

	public SysNewsPublishMain getSysNewsPublishMain() {
		return sysNewsPublishMain;
	}

	public void setSysNewsPublishMain(
			SysNewsPublishMain sysNewsPublishMain) {
		this.sysNewsPublishMain = sysNewsPublishMain;
	}

}
