/*
 * Data for setting up online signing: the owner and owner certification, the seal image, the
 * involved parties, a deadline stored as a Long, and the attachments.
 */
package com.selnotix.kmss.elec.core.signature;

import com.selnotix.kmss.elec.core.ICommonVO;
import com.selnotix.kmss.sys.webservice2.forms.AttachmentForm;

import java.util.List;

/**
 * 申请在线签署VO接口
 *
 */
public interface ISetup extends ICommonVO {

	public String getOwnerCertification();

	public String getSealImage();

	public String getOwner();

	public List<String> getInvolvers();

	public Long getDeadline();

	public List<AttachmentForm> getAttachments();
}
