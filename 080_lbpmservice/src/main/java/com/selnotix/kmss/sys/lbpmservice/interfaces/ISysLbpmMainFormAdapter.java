/*
 * Form contract exposing a read-write document status and the attached LbpmProcessForm, on top of
 * the attachment and extend form contracts.
 */
package com.selnotix.kmss.sys.lbpmservice.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;

/**
 * 接口描述：作为抽象的表单而存在，每个要实现此表单的表单保证只有一个流程挂载点。
 * 此接口用于定义表单更新时的联动关系
 * 
 *
 */

public interface ISysLbpmMainFormAdapter extends IAttachmentForm, IExtendForm {
	public String getDocStatus();

	public void setDocStatus(String docStatus);

	public LbpmProcessForm getSysWfBusinessForm();

}
