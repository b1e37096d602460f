/*
 * Loads the attachment stored under a given key on a help document's form through the
 * Spring-managed attachment service and, when its file name contains ".docx", hands it to
 * SysHelpParseDocx to build catalog entries from the request's context path and the model name.
 */
package com.selnotix.kmss.sys.help.util;

import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.help.model.CatelogCommonModel;
import com.selnotix.kmss.sys.help.model.MainCommonModel;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SysHelpParseUtil {

	/**
	 * Looks the service up in the Spring context on each call instead of holding it in a field.
	 */
	private ISysAttMainCoreInnerService getSysAttMainService() {
		return (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
	}

	@SuppressWarnings("null")
	public List<CatelogCommonModel> parseWord(MainCommonModel model, HttpServletRequest request,
			String fdModelName, String fdKey)
			throws Exception {
		List<CatelogCommonModel> result = null;
		AttachmentDetailsForm attForm = (AttachmentDetailsForm) model.getAttachmentForms().get(fdKey);
		// The whole ids string is passed as one primary key to the lookup below.
		String ids = attForm.getAttachmentIds();
		if (StringUtil.isNull(ids)) {
			return null;
		}
		SysAttMain sysAttMain = (SysAttMain)getSysAttMainService().findByPrimaryKey(ids);
		// When no record matches, result stays null, as it does for an empty ids string.
		if (sysAttMain != null) {
			result = new ArrayList<CatelogCommonModel>();
			String attType = ".doc";
			// Matches ".docx" anywhere in the name, so "guide.docx.bak" still takes the docx path,
			// while "guide.doc" keeps ".doc".
			if (sysAttMain.getFdFileName().indexOf(".docx") > -1) {
				attType = ".docx";
			}

			if (".doc".equals(attType)) {

			} else if (".docx".equals(attType)) {
				SysHelpParseDocx sysHelpParseDocx = new SysHelpParseDocx(sysAttMain);
				result = sysHelpParseDocx.parseWord(request.getContextPath(), fdModelName);
			}
		}
		return result;
	}
}
