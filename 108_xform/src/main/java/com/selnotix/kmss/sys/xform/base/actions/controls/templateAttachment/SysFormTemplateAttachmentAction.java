/*
 * Serves attachment data for form templates as JSON. getAttMain lists the attachments stored for a
 * model record and an optional key. getAttMainConfig reports upload limits from system
 * configuration, plus how the file-store direct service wants uploads sent for the caller's
 * browser. Both methods write JSON straight to the response and return null, so no page is
 * forwarded.
 */
package com.selnotix.kmss.sys.xform.base.actions.controls.templateAttachment;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationDirectService;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 模板附件
 */
public class SysFormTemplateAttachmentAction extends BaseAction {

	public ActionForward getAttMain(ActionMapping mapping,
									ActionForm form, HttpServletRequest request,
									HttpServletResponse response)
			throws Exception {
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		String _modelName = request.getParameter("fdModelName");
		String _modelId = request.getParameter("fdModelId");
		String _fdKey = request.getParameter("fdKey");
		// Without both a model name and an id, nothing is written and the response body stays
		// empty; fdKey may be absent and is passed on as read.
		if (StringUtil.isNotNull(_modelName) && StringUtil.isNotNull(_modelId)){

			ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService");
			List<SysAttMain> sysAttMains = sysAttMainService.findByModelKey(_modelName,_modelId,_fdKey);
			JSONArray atts = new JSONArray();
			// Each attachment becomes one object with the six fields below, kept in the order the
			// service returned them.
			for (int i = 0; i < sysAttMains.size(); i++) {
				JSONObject sysAttMainInfo = new JSONObject();
				SysAttMain sysAttMain = sysAttMains.get(i);
				// Calling accumulate on a fresh object stores a single value per key, so here it
				// acts like put.
				sysAttMainInfo.accumulate("fdFileName",
						sysAttMain.getFdFileName());
				sysAttMainInfo.accumulate("fdId",
						sysAttMain.getFdId());
				sysAttMainInfo.accumulate("fdContentType",
						sysAttMain.getFdContentType());
				sysAttMainInfo.accumulate("fdSize",
						sysAttMain.getFdSize());
				sysAttMainInfo.accumulate("fdFileId",
						sysAttMain.getFdFileId());
				sysAttMainInfo.accumulate("downloadSum",
						sysAttMain.getDownloadSum());
				atts.add(sysAttMainInfo);
			}
			response.getWriter().print(atts);
		}
		return null;
	}

	public ActionForward getAttMainConfig(ActionMapping mapping,
									ActionForm form, HttpServletRequest request,
									HttpServletResponse response)
			throws Exception {
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		String smallMaxSize = ResourceUtil.getKmssConfigString("sys.att.smallMaxSize");
		String imageMaxSize = ResourceUtil.getKmssConfigString("sys.att.imageMaxSize");
		// Defaults used when sys.att.fileLimitType is not configured.
		String fileLimitType = "1";
		String disabledFileType = ".js;.bat;.exe;.sh";
		if(StringUtil.isNotNull(ResourceUtil.getKmssConfigString("sys.att.fileLimitType"))){
			fileLimitType = ResourceUtil.getKmssConfigString("sys.att.fileLimitType");
			// The disabled-type list is read only when a limit type is configured, and an empty
			// configured value still replaces the default, since only null is skipped.
			if(ResourceUtil.getKmssConfigString("sys.att.disabledFileType")!=null){
				disabledFileType = ResourceUtil.getKmssConfigString("sys.att.disabledFileType");
			}
		}
		JSONObject attConfig = new JSONObject();
		// The size limits are passed through as the configured strings, which may be null.
		attConfig.accumulate("smallMaxSize", smallMaxSize);
		attConfig.accumulate("imageMaxSize", imageMaxSize);
		attConfig.accumulate("fileLimitType", fileLimitType);
		attConfig.accumulate("disabledFileType", disabledFileType);

		ISysFileLocationDirectService directService = SysFileLocationUtil.getDirectService();
		// The User-Agent header decides both the upload URL and whether direct upload is reported
		// as supported for this browser.
		attConfig.put("uploadUrl",directService.getUploadUrl(request.getHeader("User-Agent")));

		attConfig.put("methodName",directService.getMethodName());
		attConfig.put("isSupportDirect",directService.isSupportDirect(request.getHeader("User-Agent")));
		attConfig.put("fileVal",directService.getFileVal());
		attConfig.put("beforeSendFile",true);

		JSONObject rtnVal = JSONObject.fromObject(attConfig);
		response.getWriter().print(rtnVal);
		return null;
	}

}
