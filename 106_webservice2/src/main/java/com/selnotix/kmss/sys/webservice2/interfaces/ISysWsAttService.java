package com.selnotix.kmss.sys.webservice2.interfaces;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.webservice2.forms.AttachmentForm;

import java.util.List;

/**
 * Attachments received by web services (bean "sysWsAttService"); queries run on SysAttMain.
 */
public interface ISysWsAttService extends IBaseService {

	/** Throws when an attachment has no content or is larger than sys.att.smallMaxSize (MB). */
	public void validateAttSize(List<AttachmentForm> attForms) throws Exception;

	/** Stores the attachments as attachments of the document, each under its key. */
	public void save(List<AttachmentForm> attForms, String modelId, String modelName) throws Exception;

	public void deleteByIds(String[] ids) throws Exception;
}
