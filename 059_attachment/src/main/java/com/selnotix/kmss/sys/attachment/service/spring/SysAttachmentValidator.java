/*
 * Decides whether the current user may read one attachment by trying cheaper grants first and
 * stopping at the first answer: no user, admin, attachment lookup, uploader or creator match, then
 * the owning document's reader rights. The attachment and its document are both loaded through the
 * one injected service, which must be set before validate runs. The document's rights are read by
 * reflection, so any model type can own an attachment.
 */
package com.selnotix.kmss.sys.attachment.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Whether the user may read an attachment (validator parameter "recid" names the request
 * parameter with the attachment id, "fdId" by default): administrators may; so may the user
 * who uploaded it; otherwise the user must be among the readers (authAllReaders) of the
 * attachment's document, unless that document is open to everyone (authReaderFlag).
 */
public class SysAttachmentValidator implements IAuthenticationValidator {

	private static final Log logger = LogFactory.getLog(SysAttachmentValidator.class);

	private ISysAttMainCoreInnerService sysAttMainService;

	public void setSysAttMainService(ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
		KMSSUser user = validatorContext.getUser();
		if (user == null) {
			return false;
		}
		if (user.isAdmin()) {
			return true;
		}
		// The "recid" validator parameter value is tried first; only when it is empty does the
		// request's own "fdId" parameter give the id.
		String id = validatorContext.getValidatorParaValue("recid");
		if (StringUtil.isNull(id)) {
			id = validatorContext.getParameter("fdId");
		}
		// Without an id no lookup is made, and an unknown id gives null, so both end in a refusal.
		SysAttMain att = StringUtil.isNull(id) ? null : (SysAttMain) sysAttMainService.findByPrimaryKey(id, null, true);
		if (att == null) {
			return false;
		}
		// A user without a person record skips the owner check and goes on to the reader check.
		String userId = user.getPerson() == null ? null : user.getPerson().getFdId();
		if (userId != null && (userId.equals(att.getFdUploaderId()) || userId.equals(att.getFdCreatorId()))) {
			return true;
		}
		if (StringUtil.isNull(att.getFdModelName()) || StringUtil.isNull(att.getFdModelId())) {
			return false;
		}
		IBaseModel doc = sysAttMainService.findByPrimaryKey(att.getFdModelId(), att.getFdModelName(), true);
		if (doc == null) {
			return false;
		}
		// A document type lacking either property makes PropertyUtils throw NoSuchMethodException,
		// which is handled below.
		try {
			if (Boolean.TRUE.equals(PropertyUtils.getProperty(doc, "authReaderFlag"))) {
				return true;
			}
			List<?> readers = (List<?>) PropertyUtils.getProperty(doc, "authAllReaders");
			List<String> orgIds = user.getUserAuthInfo().getAuthOrgIds();
			if (readers != null) {
				for (Object reader : readers) {
					// Each reader's id is looked up in the user's org ids; for example readers A
					// and B with org ids [B] allow access at B.
					if (orgIds.contains(((IBaseModel) reader).getFdId())) {
						return true;
					}
				}
			}
		} catch (NoSuchMethodException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("document " + att.getFdModelName() + " has no reader rights", e);
			}
			// A document type without reader properties sets no reader limit, so access is
			// allowed.
			return true;
		}
		return false;
	}
}
