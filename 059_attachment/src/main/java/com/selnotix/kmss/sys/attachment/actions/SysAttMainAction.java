/*
 * Sends an attachment's stored content as a download. It validates fdId and any signature, loads
 * the record, sets the content type and Content-Disposition, then streams the data through the
 * service's findData. Each failure ends with an HTTP error and a null forward.
 */
package com.selnotix.kmss.sys.attachment.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Attachment requests (/sys/attachment/sys_att_main/sysAttMain.do): download sends the
 * content of the attachment given by fdId. A signed request (Signature, Expires; reqType "rest"
 * for urls of getRestDownloadUrl) needs a valid, unexpired signature.
 */
public class SysAttMainAction extends ExtendAction {

	private ISysAttMainCoreInnerService sysAttMainService;

	@Override
	protected ISysAttMainCoreInnerService getServiceImp(HttpServletRequest request) {
		// The service bean is looked up on first use and kept in the field for later calls.
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) getBean("sysAttMainService");
		}
		return sysAttMainService;
	}

	public ActionForward download(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String fdId = request.getParameter("fdId");
		if (StringUtil.isNull(fdId)) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return null;
		}
		String sign = request.getParameter("Signature");
		// The signature is checked only when Signature is present; requests without it go straight
		// to the lookup.
		if (StringUtil.isNotNull(sign)) {
			String expires = request.getParameter("Expires");
			boolean valid = "rest".equals(request.getParameter("reqType"))
					? getServiceImp(request).validateDownloadSignatureRest(expires, fdId, sign)
					: getServiceImp(request).validateDownloadSignature(expires, fdId, sign);
			if (!valid) {
				response.sendError(HttpServletResponse.SC_FORBIDDEN);
				return null;
			}
		}
		SysAttMain att = (SysAttMain) getServiceImp(request).findByPrimaryKey(fdId, null, true);
		// An unknown fdId gives 404.
		if (att == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		response.setContentType(StringUtil.isNull(att.getFdContentType()) ? "application/octet-stream"
				: att.getFdContentType());
		String fileName = att.getFdFileName() == null ? fdId : att.getFdFileName();
		String disposition = "true".equals(request.getParameter("open")) ? "inline" : "attachment";
		// URLEncoder turns spaces into '+', which the filename* form would not read as a space, so
		// they become %20: "my file.txt" is sent as my%20file.txt.
		response.setHeader("Content-Disposition", disposition + ";filename*=UTF-8''"
				+ URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
		// The headers are set before the stream is taken, since they cannot change once the body
		// is written.
		OutputStream out = response.getOutputStream();
		getServiceImp(request).findData(fdId, out);
		out.flush();
		return null;
	}
}
