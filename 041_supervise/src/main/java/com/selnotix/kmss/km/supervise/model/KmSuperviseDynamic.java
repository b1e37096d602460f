/*
 * Persists one dynamic of a supervision: subject, content, type, status and progress as strings,
 * the supervision it belongs to, and fdModelId and fdModelName naming the document that produced
 * it. The flow test finds a finish request's dynamic by fd_model_id and expects the dynamic's view
 * to redirect to that request, while a new supervision's dynamic points at the supervision itself.
 * It extends BaseAuthModel and converts through KmSuperviseDynamicForm, which carries only the
 * type, model id and model name.
 */
package com.selnotix.kmss.km.supervise.model;

import com.selnotix.kmss.km.supervise.forms.KmSuperviseDynamicForm;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;

/**
 * 督办动态：督办事项上的一次变更、反馈、结案、终止、点评或批示，由fdModelId/fdModelName指向产生它的文档
 */
public class KmSuperviseDynamic extends BaseAuthModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<KmSuperviseDynamicForm> getFormClass() {
		return KmSuperviseDynamicForm.class;
	}

	/**
	 * 标题
	 */
	private String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 内容
	 */
	private String fdContent;

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	/**
	 * 动态类型
	 */
	private String fdType;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * 更新节点状态
	 */
	private String fdStatus;

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	/**
	 * 进度
	 */
	private String fdProgress;

	/**
	 * Progress is kept as text, not as a number.
	 */
	public String getFdProgress() {
		return fdProgress;
	}

	public void setFdProgress(String fdProgress) {
		this.fdProgress = fdProgress;
	}

	/**
	 * 督办事项
	 */
	private KmSuperviseMain fdSupervise;

	public KmSuperviseMain getFdSupervise() {
		return fdSupervise;
	}

	public void setFdSupervise(KmSuperviseMain fdSupervise) {
		this.fdSupervise = fdSupervise;
	}

	/**
	 * 产生动态的文档ID
	 */
	private String fdModelId;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	/**
	 * 产生动态的文档模型名
	 */
	private String fdModelName;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}
}
