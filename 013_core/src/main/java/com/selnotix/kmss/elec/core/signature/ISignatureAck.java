/*
 * Signing receipt data: the operation type, the operation time stored as a Long, the involved
 * party and the attachments.
 */
package com.selnotix.kmss.elec.core.signature;

import com.selnotix.kmss.elec.core.ICommonVO;
import com.selnotix.kmss.sys.webservice2.forms.AttachmentForm;

import java.util.List;

/**
 * 在线签署回执VO接口
 *
 */
public interface ISignatureAck extends ICommonVO {

	public String getFdOpType();

	public Long getFdOpDateTime();

	public String getInvolver();

	public List<AttachmentForm> getAttachments();
}
