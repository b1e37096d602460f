/*
 * Serves a category-tree admin screen for templates and a set of JSON endpoints that an online
 * document editor calls while a document is being worked on. Each service is fetched once by bean
 * name and then cached in a field of this action instance. New forms get a creation time, the
 * creator name and, when ImissiveUtil.isEnable() holds, an online-edit attachment registered
 * through setAttForm. The remaining handlers read request parameters, pass them to a service
 * method, print the JSON result straight to the response, and return null so that no page forward
 * follows.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.imissive.forms.KmImissiveRedHeadTemplateForm;
import com.selnotix.kmss.km.imissive.model.Attachment;
import com.selnotix.kmss.km.imissive.model.KmImissiveRedHeadTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignRedHeadTemplate;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRedHeadTemplateService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignRedHeadTemplateService;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryAction;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.json.simple.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmImissiveRedHeadTemplateAction extends SysSimpleCategoryAction {
	private static Logger logger = LoggerFactory.getLogger(KmImissiveRedHeadTemplateAction.class);
	/**
	 * Fixed property name handed to the inherited category action through this override.
	 */
	protected String getParentProperty() {
		return "hbmParent";
	}

	/**
	 * Null until getServiceImp first runs, then reused by every handler of this action instance.
	 */
	protected IKmImissiveRedHeadTemplateService kmImissiveRedHeadTemplateService;
	
	protected IKmImissiveSignRedHeadTemplateService kmImissiveSignRedHeadTemplateService;
	
	protected ISysAttMainCoreInnerService sysAttMainService;
	
	@Override
	protected IKmImissiveRedHeadTemplateService getServiceImp(HttpServletRequest request) {
		// Looked up by bean name only on the first call; later calls return the cached reference.
		if(kmImissiveRedHeadTemplateService == null){
			kmImissiveRedHeadTemplateService = (IKmImissiveRedHeadTemplateService)getBean("kmImissiveRedHeadTemplateService");
		}
		return kmImissiveRedHeadTemplateService;
	}
	
	protected IKmImissiveSignRedHeadTemplateService getKmImissiveSignRedHeadTemplateService(HttpServletRequest request) {
		// Same lazy lookup as getServiceImp, used only by queryRedHeadJson when the sign model is
		// requested.
		if(kmImissiveSignRedHeadTemplateService == null){
			kmImissiveSignRedHeadTemplateService = (IKmImissiveSignRedHeadTemplateService)getBean("kmImissiveSignRedHeadTemplateService");
		}
		return kmImissiveSignRedHeadTemplateService;
	}
	
	
	protected ISysAttMainCoreInnerService getAttMainService(HttpServletRequest request) {
		// Lazy lookup, used only when createNewForm builds the online-edit attachment.
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService)getBean("sysAttMainService");
		}
		return sysAttMainService;
	}
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		KmImissiveRedHeadTemplateForm kmImissiveRedHeadTemplateForm = (KmImissiveRedHeadTemplateForm) super.createNewForm(mapping, form, request, response);
		// The time is formatted in the "datetime" style for the request's locale, so it appears as
		// text in the user's format rather than as a Date.
		kmImissiveRedHeadTemplateForm.setDocCreateTime(DateUtil.convertDateToString(new Date(), "datetime", request.getLocale()));
		kmImissiveRedHeadTemplateForm.setDocCreatorName(UserUtil.getUserName(request));
		// The editable attachment is created only when this switch is on; otherwise the form
		// carries no preset attachment.
		if (ImissiveUtil.isEnable()) {
			// The new attachment record is tied to the form's fdId and fdName and stored under the
			// key "editonline", which setAttForm then uses to find the matching attachment form.
			SysAttMain attMainFile = getAttMainService(request).addWpsOaassistOnlineFile(kmImissiveRedHeadTemplateForm.getFdId(),kmImissiveRedHeadTemplateForm.getFdName(), "editonline", "editonline", kmImissiveRedHeadTemplateForm.getFdName(), kmImissiveRedHeadTemplateForm.getFdId());
			setAttForm(kmImissiveRedHeadTemplateForm , attMainFile, "editonline");
		}
		return kmImissiveRedHeadTemplateForm;
	}
	
	/**
	 * Puts sysAttMain into the attachment form stored under settingKey on a fresh Attachment, then
	 * copies only that one entry into templateForm, replacing any entry the template form already
	 * had under that key.
	 */
	public void setAttForm(KmImissiveRedHeadTemplateForm templateForm,SysAttMain sysAttMain,String settingKey) throws Exception{
		IAttachment att = new Attachment();//多态
		Map attForms = att.getAttachmentForms();
		
		// A map with no entry for settingKey yields null here, and the next line then throws
		// NullPointerException.
		AttachmentDetailsForm attForm = (AttachmentDetailsForm)attForms.get(settingKey);
		// The model id is set to an empty string, and the model name is set to this action's class
		// name rather than a model class.
		attForm.setFdModelId("");
		attForm.setFdModelName("com.selnotix.kmss.km.imissive.actions.KmImissiveRedHeadTemplateAction");
		attForm.setFdKey(settingKey);
		// The contains check keeps the same attachment from being listed twice if this runs more
		// than once on the same form.
		if(!attForm.getAttachments().contains(sysAttMain)){
			attForm.getAttachments().add(sysAttMain);
		}
		// Ids are joined with ";", and the new id goes in front: existing "a1" plus new "b2" gives
		// "b2;a1", while an empty list gives just "b2".
		String attids = attForm.getAttachmentIds();
		if(StringUtil.isNull(attids)) {
			attForm.setAttachmentIds(sysAttMain.getFdId());
		}else {
			attForm.setAttachmentIds(sysAttMain.getFdId()+";"+attids);
		}
		// The map is read again and only the settingKey entry is copied, so other keys from the
		// fresh Attachment never reach templateForm.
		attForms = att.getAttachmentForms();
		Map newAttForms = new HashMap();
		
		newAttForms.put(settingKey, attForms.get(settingKey));
		templateForm.getAttachmentForms().putAll(newAttForms);
	}
	/***
	 * 查询对应的套红链接
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryRedHeadUrl(ActionMapping mapping,ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Logs a timing mark. Its label is shared by several handlers below, so log lines alone do
		// not show which handler ran.
		com.selnotix.kmss.common.test.TimeCounter.logCurrentTime("Action-checkDutyDate", true, getClass());
		response.setHeader("Content-type", "text/json;charset=UTF-8");
		String redId = request.getParameter("redId");
		String modelId = request.getParameter("modelId");
		String nodevalue = request.getParameter("nodevalue");

		String bookMarks= request.getParameter("bookMarks");
		String fdKey= request.getParameter("fdKey");

		String fdModelName = request.getParameter("fdModelName");

		// Without redId the handler returns before writing anything, so the client gets an empty
		// body with the JSON content type.
		if(StringUtil.isNull(redId)) {
			return null;
		}
		KmssMessages messages = new KmssMessages();
		PrintWriter out = response.getWriter();
		JSONArray redHeadJson = new JSONArray();//套红Json
		try {
			// modelId, fdKey, nodevalue, bookMarks and fdModelName are passed on unchecked and may
			// be null.
			redHeadJson = getServiceImp(request).saveSetRedByWps(modelId,fdKey,nodevalue,redId,bookMarks,fdModelName);
			// An empty result also ends the request with no body, unlike the failure path below,
			// which still prints.
			if(redHeadJson.isEmpty()) {
				logger.error("套红Json为空...");
				return null;
			}
		} catch (Exception e) {
			// After a failure the array keeps its initial empty value, so the client receives "[]"
			// rather than an error object.
			messages.addError(e);
			logger.error("",e);
			e.printStackTrace();
		}
		//返回时的值
		out.print(redHeadJson.toJSONString());
		return null;
	}
	//保存套红附件轨迹
	public ActionForward saveRedAttTrac(ActionMapping mapping,ActionForm form, HttpServletRequest request,
										  HttpServletResponse response) throws Exception {
		com.selnotix.kmss.common.test.TimeCounter.logCurrentTime("Action-checkDutyDate", true, getClass());
		response.setHeader("Content-type", "text/json;charset=UTF-8");
		String modelId = request.getParameter("modelId");
		String nodevalue = request.getParameter("nodevalue");
		String fdKey= request.getParameter("fdKey");
		String fdModelName = request.getParameter("fdModelName");

		// modelId is the only parameter that must be present; the others are passed through as
		// they came, possibly null.
		if(StringUtil.isNull(modelId)) {
			logger.error("modelId is null");
			return null;
		}
		KmssMessages messages = new KmssMessages();
		PrintWriter out = response.getWriter();
		JSONObject json = new JSONObject();
		try {
			getServiceImp(request).saveSetRedAttTrac(modelId,fdKey,nodevalue,fdModelName);
			// The "msg" key is set only after the service call returns, so a failed call prints
			// "{}" and a successful one prints {"msg":"true"}.
			json.put("msg","true");
		} catch (Exception e) {
			messages.addError(e);
			logger.error("",e);
			e.printStackTrace();
		}
		//返回时的值
		out.print(json.toString());
		return null;
	}
	//保存清除正文附件轨迹
	public ActionForward saveClearDraftAtt(ActionMapping mapping,ActionForm form, HttpServletRequest request,
										  HttpServletResponse response) throws Exception {
		com.selnotix.kmss.common.test.TimeCounter.logCurrentTime("Action-checkDutyDate", true, getClass());
		response.setHeader("Content-type", "text/json;charset=UTF-8");
		String modelId = request.getParameter("modelId");
		String nodevalue = request.getParameter("nodevalue");
		String fdKey= request.getParameter("fdKey");
		String fdModelName = request.getParameter("fdModelName");

		// Same contract as saveRedAttTrac: a missing modelId gives an empty body, success gives
		// {"msg":"true"}, and failure gives "{}".
		if(StringUtil.isNull(modelId)) {
			logger.error("modelId is null");
			return null;
		}
		KmssMessages messages = new KmssMessages();
		PrintWriter out = response.getWriter();
		JSONObject json = new JSONObject();
		try {
			getServiceImp(request).saveClearDraftAttTrac(modelId,fdKey,nodevalue,fdModelName);
			json.put("msg","true");
		} catch (Exception e) {
			messages.addError(e);
			logger.error("",e);
			e.printStackTrace();
		}
		//返回时的值
		out.print(json.toString());
		return null;
	}
	//初始化清除正文
	public ActionForward saveClearDraftInit(ActionMapping mapping,ActionForm form, HttpServletRequest request,
										  HttpServletResponse response) throws Exception {
		com.selnotix.kmss.common.test.TimeCounter.logCurrentTime("Action-checkDutyDate", true, getClass());
		response.setHeader("Content-type", "text/json;charset=UTF-8");
		String modelId = request.getParameter("modelId");
		String nodevalue = request.getParameter("nodevalue");
		String fdKey= request.getParameter("fdKey");
		String fdModelName = request.getParameter("fdModelName");

		// Same contract as saveRedAttTrac and saveClearDraftAtt, with saveClearDraftInit as the
		// service call.
		if(StringUtil.isNull(modelId)) {
			logger.error("modelId is null");
			return null;
		}
		KmssMessages messages = new KmssMessages();
		PrintWriter out = response.getWriter();
		JSONObject json = new JSONObject();
		try {
			getServiceImp(request).saveClearDraftInit(modelId,fdKey,nodevalue,fdModelName);
			json.put("msg","true");
		} catch (Exception e) {
			messages.addError(e);
			logger.error("",e);
			e.printStackTrace();
		}
		//返回时的值
		out.print(json.toString());
		return null;
	}
	/***
	 * 查询对应的套红链接
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveSetRedWps(ActionMapping mapping,ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Request handling matches queryRedHeadUrl line for line: redId is required, an empty
		// result writes nothing, and a failure writes "[]".
		com.selnotix.kmss.common.test.TimeCounter.logCurrentTime("Action-checkDutyDate", true, getClass());
		response.setHeader("Content-type", "text/json;charset=UTF-8");
		String redId = request.getParameter("redId");
		String modelId = request.getParameter("modelId");
		String nodevalue = request.getParameter("nodevalue");

		String bookMarks= request.getParameter("bookMarks");
		String fdKey= request.getParameter("fdKey");

		String fdModelName = request.getParameter("fdModelName");

		if(StringUtil.isNull(redId)) {
			return null;
		}
		KmssMessages messages = new KmssMessages();
		PrintWriter out = response.getWriter();
		JSONArray redHeadJson = new JSONArray();//套红Json
		try {
			redHeadJson = getServiceImp(request).saveSetRedByWps(modelId,fdKey,nodevalue,redId,bookMarks,fdModelName);
			if(redHeadJson.isEmpty()) {
				logger.error("套红Json为空...");
				return null;
			}
		} catch (Exception e) {
			messages.addError(e);
			logger.error("",e);
			e.printStackTrace();
		}
		//返回时的值
		out.print(redHeadJson.toJSONString());
		return null;
	}
	/***
	 * 查询OA辅助对应的套红文档模板
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryRedHeadJson(ActionMapping mapping,ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		com.selnotix.kmss.common.test.TimeCounter.logCurrentTime("Action-checkDutyDate", true, getClass());
		response.setHeader("Content-type", "text/json;charset=UTF-8");
		KmssMessages messages = new KmssMessages();
		PrintWriter out = response.getWriter();
		JSONArray datas = new JSONArray();//返回套红Json
		String fdModelName = request.getParameter("fdModelName");
		try {
			// "1=1" applies no filter, so every template is a candidate, limited only by the row
			// size below.
			StringBuffer whereBlock = new StringBuffer("1=1");
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock(whereBlock.toString());
            // Only the first page is read, so the reply lists at most 500 templates.
            hqlInfo.setRowSize(500);
			// An exact match on the sign model's class name selects the sign template service; any
			// other value, including null, uses the main template service.
			if ("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain".equals(fdModelName)) {
				Page page = getKmImissiveSignRedHeadTemplateService(request).findPage(hqlInfo);
				List<KmImissiveSignRedHeadTemplate> findList = page.getList();
				for (KmImissiveSignRedHeadTemplate kmImissiveSignRedHeadTemplate : findList) {
					JSONObject json = new JSONObject();//套红Json
					String fdId = kmImissiveSignRedHeadTemplate.getFdId();
					String fdName = kmImissiveSignRedHeadTemplate.getFdName();
					// Each template becomes {"tempId": id, "tempName": name}, in the order the
					// page returns them.
					json.put("tempId", fdId);
					json.put("tempName", fdName);
					datas.add(json);
				}
			} else{
				Page page = getServiceImp(request).findPage(hqlInfo);
				List<KmImissiveRedHeadTemplate> findList = page.getList();
				for (KmImissiveRedHeadTemplate kmImissiveRedHeadTemplate : findList) {
					JSONObject json = new JSONObject();//套红Json
					String fdId = kmImissiveRedHeadTemplate.getFdId();
					String fdName = kmImissiveRedHeadTemplate.getFdName();
					json.put("tempId", fdId);
					json.put("tempName", fdName);
					datas.add(json);
				}
			}
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
		}
		out.print(datas.toJSONString());
		return null;
	}
	/***
	 * 查询套红对应书签的值
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryBooksMsg(ActionMapping mapping,ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// This timing label differs from the label the other handlers share.
		com.selnotix.kmss.common.test.TimeCounter.logCurrentTime("Action-queryBooksMsg", true, getClass());
		response.setHeader("Content-type", "text/json;charset=UTF-8");
		// redId is read but its value is discarded; only modelId, bookMarks, fdKey and fdModelName
		// reach the service.
		request.getParameter("redId");
		String modelId = request.getParameter("modelId");
		String bookMarks= request.getParameter("bookMarks");
		String fdKey= request.getParameter("fdKey");
		String fdModelName = request.getParameter("fdModelName");
		// Here modelId, not redId, is the required parameter; without it nothing is written.
		if(StringUtil.isNull(modelId)) {
			return null;
		}
		KmssMessages messages = new KmssMessages();
		PrintWriter out = response.getWriter();
		JSONArray redHeadJson = new JSONArray();//套红Json
		try {
			redHeadJson = getServiceImp(request).saveSetBookByWps(modelId,fdKey,bookMarks,fdModelName);
			// As in queryRedHeadUrl, an empty result ends the request with no body, while a thrown
			// exception still leads to "[]".
			if(redHeadJson.isEmpty()) {
				logger.error("正文bookJson为空...");
				return null;
			}
		} catch (Exception e) {
			messages.addError(e);
			logger.error("",e);
			e.printStackTrace();
		}
		//返回时的值
		out.print(redHeadJson.toJSONString());
		return null;
	}
}
