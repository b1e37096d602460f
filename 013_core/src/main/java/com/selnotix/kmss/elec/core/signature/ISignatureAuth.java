/*
 * Authorization-link request data: the involved party plus attachments. Unlike ICheckAuth, it also
 * carries files.
 */
package com.selnotix.kmss.elec.core.signature;

import com.selnotix.kmss.elec.core.ICommonVO;
import com.selnotix.kmss.sys.webservice2.forms.AttachmentForm;

import java.util.List;

/**
 * 获取授权链接VO接口
 *
 */
public interface ISignatureAuth extends ICommonVO {

	public String getInvolver();

	public List<AttachmentForm> getAttachments();
}
