/*
 * Online-signing request with the same data as ISetup plus a status string: owner, certification,
 * seal image, involved parties, a deadline stored as a Long, and attachments.
 */
package com.selnotix.kmss.elec.core.signature;

import com.selnotix.kmss.elec.core.ICommonVO;
import com.selnotix.kmss.sys.webservice2.forms.AttachmentForm;

import java.util.List;

/**
 * 申请在线签署VO接口
 *
 */
public interface ISignature extends ICommonVO {

	public String getFdStatus();
	
	public String getOwnerCertification();

	public String getSealImage();

	public String getOwner();

	public List<String> getInvolvers();

	public Long getDeadline();

	public List<AttachmentForm> getAttachments();
}
