/*
 * Serves the web requests for signing documents (KmImissiveSignMain). It builds forms for the new,
 * offline, edit, view and print pages, saves or updates them through IKmImissiveSignMainService,
 * and answers ajax calls with JSON for document numbers, WPS red-heading, signing channels and
 * smart-official tasks. loadActionForm is the shared loader: it puts the converted form and many
 * viewer flags into request attributes for the forwarded pages. createNewForm prefills a new
 * document from its template and the logged-in user. Services are looked up lazily and cached in
 * instance fields, so later requests on the same action instance reuse them.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.component.locker.interfaces.ComponentLockerVersionException;
import com.selnotix.kmss.component.locker.interfaces.IComponentLockService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.elec.device.client.IElecChannelRequestMessage;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.km.imissive.forms.KmImissiveSignMainForm;
import com.selnotix.kmss.km.imissive.model.Attachment;
import com.selnotix.kmss.km.imissive.model.KmImissiveNumberLock;
import com.selnotix.kmss.km.imissive.model.KmImissiveOutSign;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignTemplate;
import com.selnotix.kmss.km.imissive.service.IKmImissiveConvertService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveOutSignService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReturnOpinionService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignTemplateService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignYqqSignService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveXformDataService;
import com.selnotix.kmss.km.imissive.service.ISurreadProviderService;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.km.imissive.util.KmImissiveConfigUtil;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubside;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocSubsideService;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCenterUtil;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsCloudUtil;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.attachment.util.SysAttConfigUtil;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.circulation.model.SysCirculationOpinion;
import com.selnotix.kmss.sys.circulation.service.ISysCirculationOpinionService;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.number.service.ISysNumberMainMappService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintMainCoreService;
import com.selnotix.kmss.sys.readlog.service.ISysReadLogService;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HtmlToMht;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specialises the shared imissive main action for KmImissiveSignMain. It overrides form creation,
 * form loading, list-query building and page routing. Every service getter below follows one lazy
 * pattern: a null field is filled from the bean container on first use, then reused. The fields
 * therefore act as state shared by all requests this action instance handles.
 */
public   class KmImissiveSignMainAction extends KmImissiveMainAction {
	/**
	 * Only loadActionForm writes through this logger, to trace the OFD and dianju download URLs it
	 * resolves.
	 */
	private static final Logger logger = LoggerFactory.getLogger(KmImissiveSignMainAction.class);
	protected IKmImissiveSignMainService kmImissiveSignMainService;
	/**
	 * Narrows the return type so calls such as add, getdocNum or generateVirtualNumByNumberId need
	 * no cast. The request argument is ignored, which is why print can call getServiceImp(null)
	 * without harm.
	 */
	@Override
	protected IKmImissiveSignMainService getServiceImp(HttpServletRequest request) {
		if (kmImissiveSignMainService == null) {
			kmImissiveSignMainService = (IKmImissiveSignMainService) getBean("kmImissiveSignMainService");
		}
		return kmImissiveSignMainService;
	}
	/**
	 * Used by sendYqq to hand a document to the yqq channel.
	 */
	private IKmImissiveSignYqqSignService kmImissiveSignYqqSignService= null;
	public IKmImissiveSignYqqSignService getKmImissiveSignYqqSignService() {
		if(kmImissiveSignYqqSignService == null){
			kmImissiveSignYqqSignService = (IKmImissiveSignYqqSignService) getBean("kmImissiveSignYqqSignService");
		}
		return kmImissiveSignYqqSignService;
	}
	/**
	 * Used by addOutSign to look up and insert the per-person signing records kept for each
	 * document.
	 */
	private IKmImissiveOutSignService kmImissiveOutSignService= null;
	public IKmImissiveOutSignService getKmImissiveOutSignService() {
		if(kmImissiveOutSignService == null){
			kmImissiveOutSignService = (IKmImissiveOutSignService) getBean("kmImissiveOutSignService");
		}

		return kmImissiveOutSignService;
	}

	/**
	 * Expands org elements (a department, a list of current handlers) into persons or person ids
	 * for the dept list filter, openYqqExtendInfo and sendYqq.
	 */
	private ISysOrgCoreService sysOrgCoreService = null;
	/**
	 * Its editOpinion result tells loadActionForm whether an opinion already exists for the
	 * document.
	 */
	protected ISysCirculationOpinionService sysCirculationOpinionService;
	private ISysAttachmentService sysAttachmentService;
	public ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	public ISysCirculationOpinionService getSysCirculationOpinionService() {
		if (sysCirculationOpinionService == null) {
			sysCirculationOpinionService = (ISysCirculationOpinionService) getBean("sysCirculationOpinionService");
		}
		return sysCirculationOpinionService;
	}

	public  ISysAttachmentService getSysAttachmentService(){
		if(sysAttachmentService==null){
			sysAttachmentService=(ISysAttachmentService)getBean("sysAttachmentService");
		}
		return sysAttachmentService;
	}

	/**
	 * Attachment service that every lookup in this class goes through, by model name plus model id
	 * plus fdKey ("editonline", "ofdCySign", "dianjuSign", "yqqSigned") or by HQL. It is fetched
	 * through SpringBeanUtil rather than getBean, but it is cached the same way.
	 */
	private ISysAttMainCoreInnerService sysAttMainService = null;

	private ISysAttMainCoreInnerService getSysAttMainService() {
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}

	/**
	 * Template lookups (by the form's or request's template id) feed names, category paths, number
	 * mappings and content settings into new and loaded forms.
	 */
	private IKmImissiveSignTemplateService kmImissiveSignTemplateService;
	private IKmImissiveReturnOpinionService kmImissiveReturnOpinionService;
	/**
	 * Maps a template to its numbering rule. createNewForm, addOffLine and loadActionForm read
	 * getFdNumber().getFdId() from it to publish fdNoId, so a template without a mapping cannot
	 * pass those steps.
	 */
	protected ISysNumberMainMappService sysNumberMainMappService;
	/**
	 * Supplies print-template checks and print data for print, and the attachment bookmarks merged
	 * into bookmarkJson by loadActionForm.
	 */
	protected ISysPrintMainCoreService sysPrintMainCoreService;
	public IKmImissiveSignTemplateService  getKmImissiveSignTemplateService(){
		if(kmImissiveSignTemplateService==null){
			kmImissiveSignTemplateService=(IKmImissiveSignTemplateService)getBean("kmImissiveSignTemplateService");
		}
		return kmImissiveSignTemplateService;
	}
	public IKmImissiveReturnOpinionService getKmImissiveReturnOpinionService(){
		if(kmImissiveReturnOpinionService==null){
			kmImissiveReturnOpinionService=(IKmImissiveReturnOpinionService)getBean("kmImissiveReturnOpinionService");
		}
		return kmImissiveReturnOpinionService;
	}


	protected ISysNumberMainMappService getSysNumberMainMappImp() {
		if (sysNumberMainMappService == null) {
			sysNumberMainMappService = (ISysNumberMainMappService) getBean("sysNumberMainMappService");
		}
		return sysNumberMainMappService;
	}
	public ISysPrintMainCoreService getSysPrintMainCoreService() {
		if (sysPrintMainCoreService == null) {
			sysPrintMainCoreService = (ISysPrintMainCoreService) getBean("sysPrintMainCoreService");
		}
		return sysPrintMainCoreService;
	}


	/**
	 * 编辑页面
	 */
   public ActionForward edit(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
	   // Edit page. loadActionForm fills the form and request attributes first; the offline flag
	   // and content attachment are then read from that loaded form. Routing order is: errors go
	   // to failure, offline documents go to editOffLine, singletab display picks a vertical or
	   // horizontal variant, and anything else falls back to the plain edit page.
	   TimeCounter.logCurrentTime("Action-edit", true, getClass());
	   //编辑页面加载辅助信息
       KmssMessages messages = new KmssMessages();
	   boolean isOffLine = false;
       try {
           loadActionForm(mapping, form, request, response);
		   KmImissiveSignMainForm kmImissiveSignMainForm = (KmImissiveSignMainForm) form;
		   // Only the exact string "true" selects the offline page; any other value, including
		   // null, keeps the normal flow.
		   if("true".equals(kmImissiveSignMainForm.getFdIsOffLine())){
               isOffLine = true;
		   }
           // When the document needs body content ("1"), the first "editonline" attachment of this
           // document id becomes both mobileEditAttId and initAttId, so mobile and desktop editors
           // open the same file. An empty list leaves both attributes unset.
           if("1".equals(kmImissiveSignMainForm.getFdNeedContent())){
              List list = getSysAttMainService().findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain", kmImissiveSignMainForm.getFdId(), "editonline");
               if(list.size()>0){
                   SysAttMain onlineAtt = (SysAttMain) list.get(0);
                   request.setAttribute("mobileEditAttId", onlineAtt.getFdId());
                   request.setAttribute("initAttId", onlineAtt.getFdId());
               }
           }
       } catch (Exception e) {
           // Exceptions from loading, including NoRecordException for an unknown fdId, are
           // collected here and turned into the failure page instead of propagating.
           messages.addError(e);
       }
       TimeCounter.logCurrentTime("Action-edit", false, getClass());
       if (messages.hasError()) {
           KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
           return getActionForward("failure", mapping, form, request, response);
       }
       // The offline check runs before the display-mode check, so an offline document never
       // reaches a singletab page.
       if(isOffLine){
           return getActionForward("editOffLine", mapping, form, request, response);
	   }
	// For singletab mode, nav mode "vertical" gives singletabeditV and every other nav mode gives
	// singletabeditH.
	if("singletab".equals(KmImissiveConfigUtil.getDisplayMode())) {
		if("vertical".equals(KmImissiveConfigUtil.getNavMode())){
			return getActionForward("singletabeditV", mapping, form, request, response);
		}else{
			return getActionForward("singletabeditH", mapping, form, request, response);
		}

	}
       return getActionForward("edit", mapping, form, request, response);
   }

	/**
	 * 打印文件
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
     */
	public ActionForward printFileDoc(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Opens the print page for the main file. The form is loaded as for editing, and the
		// request parameter decides whether approval records are included.
		KmssMessages messages = new KmssMessages();
		try {
			HtmlToMht.setLocaleWhenExport(request);
			loadActionForm(mapping, form, request, response);
			String saveApprovalStr = request.getParameter("saveApproval");
			// Only "1" turns approval printing on; a missing or different value gives false.
			boolean saveApproval = "1".equals(saveApprovalStr);
			request.setAttribute("saveApproval", saveApproval);
		} catch (Exception e) {
			messages.addError(e);
		}
		// The return page is saved before the error check, so the success page also carries a
		// message holder (empty when nothing failed) with button 1.
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("filePrint", mapping, form, request, response);
	}
	private IKmsMultidocSubsideService kmsMultidocSubsideService;

	protected IKmsMultidocSubsideService getKmsMultidocSubsideService() {
		if (kmsMultidocSubsideService == null) {
			kmsMultidocSubsideService = (IKmsMultidocSubsideService) getBean("kmsMultidocSubsideService");
		}
		return kmsMultidocSubsideService;
	}

	/**
	 * 打印附属文件
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
     */
	public ActionForward printSubsideDoc(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Opens the print page for the subsidiary file. The saveApproval flag comes from the
		// subside configuration linked to the document's template, not from saveApproval as in
		// printFileDoc.
		KmssMessages messages = new KmssMessages();
		try {
			HtmlToMht.setLocaleWhenExport(request);
			loadActionForm(mapping, form, request, response);
			String fdId = request.getParameter("fdId");
			// The model is looked up again by fdId only to reach its template. A failed lookup
			// ends in the catch block and the failure page.
			KmImissiveSignMain mainModel = (KmImissiveSignMain) getServiceImp(request).findByPrimaryKey(fdId);
			// Only the first configuration returned for the template is consulted. A null or empty
			// list leaves saveApproval false.
			List list = getKmsMultidocSubsideService().getCoreModels(mainModel.getFdTemplate(),null);
			boolean saveApproval = false;
			if(list != null && list.size() >0 ){
				KmsMultidocSubside fileTemplate = (KmsMultidocSubside)list.get(0);
				// A configuration with a category uses its stored flag. Without one, the
				// fdSaveApproval parameter decides: "true" gives true, any other non-empty value
				// gives false, and a missing value keeps false.
				if(fileTemplate.getCategory() != null){
					saveApproval = fileTemplate.getFdSaveApproval();
				}else {
					String fdSaveApproval = request.getParameter("fdSaveApproval");
					if(StringUtil.isNotNull(fdSaveApproval)) {
						if("true".equals(fdSaveApproval)) {
							saveApproval = true;
						} else {
							saveApproval = false;
						}
					}
				}
			}
			request.setAttribute("saveApproval", saveApproval);
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("subFilePrint", mapping, form, request, response);
	}

   /**
	* 保存稿纸
	* @param mapping
	* @param form
	* @param request
	* @param response
	* @return
	* @throws Exception
	*/
 public ActionForward saveDraft4RedHead(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
	 // Saves a new document before red-heading. POST only. After adding through the service it
	 // renders the generic redirect page, which reads redirectto (the edit URL of the new id) and
	 // the saveReaHeadDraft marker.
	 KmssMessages messages = new KmssMessages();
      try {
          // Rejecting non-POST requests here means a GET can never create a record.
          if (!"POST".equals(request.getMethod())) {
              throw new UnexpectedRequestException();
          }
          String fdId = getServiceImp(request).add((IExtendForm) form, new RequestContext(request));
          String forward = "/km/imissive/km_imissive_sign_main/kmImissiveSignMain.do?method=edit&fdId=" + fdId;
          request.setAttribute("redirectto",forward);
		  request.setAttribute("saveReaHeadDraft",true);
      } catch (Exception e) {
          messages.addError(e);
      }
     if (messages.hasError()) {
         KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
         return getActionForward("failure", mapping, form, request, response);
     }
     // On success, the redirect page is returned.
     return new ActionForward("/resource/jsp/redirect.jsp");
 }

    /**
	 * 保存文档信息
	 */
    public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Creates a new document from the posted form. On success it goes to the success page; on
        // error it returns to the edit page so the user keeps the entered data.
        KmssMessages messages = new KmssMessages();
		KmImissiveSignMainForm kmImissiveSignMainForm = (KmImissiveSignMainForm) form;
        try {
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
			// A blank offline flag is stored as "0", so the saved record never carries an empty
			// value.
			if(StringUtil.isNull(kmImissiveSignMainForm.getFdIsOffLine())){
				kmImissiveSignMainForm.setFdIsOffLine("0");
			}
            // add persists the form and returns the new record's id, which the back button below
            // uses.
            String fdId = getServiceImp(request).add((IExtendForm) form, new RequestContext(request));
           //删除原拟稿文件，保留内文附件
			 Boolean mobile = "true".equals(request.getParameter("mobile")) ? true : false;
			if(mobile) {
				// Placeholders are found by three keys: fdKey is the template id, fdModelId is the
				// fixed marker "mobile_online_create", and fdCreatorId is the current user, so
				// other users' drafts for the same template are not touched.
				HQLInfo attHqlInfo = new HQLInfo();
				attHqlInfo.setWhereBlock("sysAttMain.fdKey = :fdKey and sysAttMain.fdModelId = 'mobile_online_create'" +
						" and sysAttMain.fdCreatorId = :fdCreatorId");
				attHqlInfo.setParameter("fdKey", kmImissiveSignMainForm.getFdTemplateId());
				attHqlInfo.setParameter("fdCreatorId", UserUtil.getUser().getFdId());
				List<SysAttMain> atts = getSysAttMainService().findList(attHqlInfo);
				if(!atts.isEmpty()) {
					// Without required content every placeholder is deleted. With content, only
					// the first is rebound as this document's "editonline" attachment, using the
					// form's fdId; any further matches stay as they are.
					if(!"1".equals(kmImissiveSignMainForm.getFdNeedContent())) {
						for (SysAttMain s : atts) {
							getSysAttMainService().delete(s);
						}
					}else{
						SysAttMain att = atts.get(0);
						att.setFdKey("editonline");
						att.setFdModelId(kmImissiveSignMainForm.getFdId());
						getSysAttMainService().update(att);
					}
				}
			}

			// For status "10" a back button to the edit page of the new id is registered. It is
			// saved again with button 0 after the try block.
			if(kmImissiveSignMainForm.getDocStatus().equals("10")){
				KmssReturnPage.getInstance(request)
						.addMessages(messages)
						.addButton("button.back","kmImissiveSignMain.do?method=edit&fdId="+fdId,false).save(request);
			}
        } catch (Exception e) {
            messages.addError(e);
        }
        // Errors go back to the edit forward with their messages rather than to a failure page.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            return getActionForward("edit", mapping, form, request, response);
        }
        KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
        return getActionForward("success", mapping, form, request, response);
    }

	/**
	 * 移动端增加拟稿纸时候新建拟稿纸，统一附件标识为mobile_online_create，并在拟稿纸保存时候删除
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addOnlineFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Answers an ajax call with JSON {"mobileEditAttId": id} naming the current user's
		// placeholder attachment for a template. An existing placeholder is reused; otherwise the
		// service creates one keyed "mobile_online_create". The response is written directly and
		// null is returned, so no page is forwarded.
		TimeCounter.logCurrentTime("Action-generateFile", true, getClass());
		KmssMessages messages = new KmssMessages();
		String fdTemplateId =request.getParameter("fdTemplateId");
		String mobileEditAttId= "";
		JSONObject json = new JSONObject();
		try {
				// Without fdTemplateId nothing is looked up and the JSON carries an empty id.
				if(StringUtil.isNotNull(fdTemplateId)) {
					KmImissiveSignTemplate kmImissiveSignTemplate = (KmImissiveSignTemplate) this.getKmImissiveSignTemplateService().findByPrimaryKey(fdTemplateId);
					SysAttMain originalAtt = null;
					// The lookup matches the same three keys that save later uses to find and
					// clean up placeholders: template id, the fixed marker model id, and the
					// current user as creator.
					SysAttMain att = (SysAttMain) getSysAttMainService().findFirstOne("sysAttMain.fdKey = '" + kmImissiveSignTemplate.getFdId() + "'" + " and sysAttMain.fdModelId = 'mobile_online_create'" + " and sysAttMain.fdCreatorId='" + UserUtil.getUser().getFdId() + "'", "");
					if (att == null) {
						originalAtt = getServiceImp(request).addOnlineFile("mobile_online_create", "com.selnotix.kmss.km.imissive.model.KmImissiveSignMain", fdTemplateId);
					} else {
						originalAtt = att;
					}
					if (originalAtt != null) {
						mobileEditAttId = originalAtt.getFdId();
					}
				}
		} catch (Exception e) {
			// Errors are recorded but the JSON is still written; only the id stays empty.
			messages.addError(e);
			e.printStackTrace();
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-generateFile", false, getClass());
		json.put("mobileEditAttId", mobileEditAttId);
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	 //设置节点属性--修改编号和开头标记
	 protected void setNodeExtAttribute(HttpServletRequest request,KmImissiveSignMainForm kmImissiveSignMainForm) {
		 // Reads the node extension and node additional info maps from the workflow form and
		 // exposes one inner map to the page. Both maps must hold at least one entry, because
		 // index 0 of their values is read directly.
		 Map<String,Map<String, String>> nodeExtAttribute = new HashMap<String,Map<String, String>>() ;
		 Map<String,Map<String, String>> nodeAdditional = new HashMap<String,Map<String, String>>() ;
		 nodeExtAttribute = kmImissiveSignMainForm
				 .getSysWfBusinessForm().getAllNodeExtAttributeInfo();
		 nodeAdditional = kmImissiveSignMainForm
				 .getSysWfBusinessForm().getAllNodeAdditionalInfo();
		 Collection<Map<String, String>> nodeExtAttributeVal = nodeExtAttribute.values();
		 Collection<Map<String, String>> nodeAdditionalVal = nodeAdditional.values();
		 // The first value in each map's iteration order is used. With several nodes, which one
		 // this is depends on the map implementation the workflow form returns.
		 Map<String, String> nodeExtAttributeMap = (Map) nodeExtAttributeVal.toArray()[0];
		 Map<String, String> nodeAdditionalMap = (Map) nodeAdditionalVal.toArray()[0];
		 // If the extension map has neither modifyDocNum4Draft nor redhead4Draft, the page gets
		 // nodeAdditionalMap; otherwise it gets nodeExtAttributeMap. Exactly one of the two
		 // attributes is set per call.
		 if (nodeExtAttributeMap
				 .get("modifyDocNum4Draft") == null && nodeExtAttributeMap
				 .get("redhead4Draft") == null) {
			 request.setAttribute("nodeAdditionalMap", nodeAdditionalMap);
		 } else {
			 request.setAttribute("nodeExtAttributeMap", nodeExtAttributeMap);
		 }
	 }

	/**
	 * 更新文档信息
	 */
   public ActionForward updateDraft(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
       // Saves edits to a draft without starting the workflow. canStartProcess is forced to
       // "false" and the status to "11" on the posted form before the service update, so whatever
       // the page sent for these two values is overridden.
       KmssMessages messages = new KmssMessages();
       KmImissiveSignMainForm mainForm = (KmImissiveSignMainForm) form;
		 SysWfBusinessForm sysWfBusinessForm= mainForm.getSysWfBusinessForm();
		 // These changes are made before the POST check, so they also happen on a rejected
		 // request; in that case update is not called.
		 sysWfBusinessForm.setCanStartProcess("false");
		 mainForm.setDocStatus("11");
       try {
           if (!"POST".equals(request.getMethod())) {
               throw new UnexpectedRequestException();
           }
           getServiceImp(request).update(mainForm, new RequestContext(request));
       } catch (Exception e) {
           messages.addError(e);
       }
       // A failed update returns to the edit forward with the messages.
       if (messages.hasError()) {
           KmssReturnPage.getInstance(request).addMessages(messages).save(request);
           return getActionForward("edit", mapping, form, request, response);
       }
       KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
       return getActionForward("success", mapping,form,request,response);
       }
   /**
    * 离线拟稿
    */
   public ActionForward addOffLine(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
	   // Builds the offline drafting page. The form comes from super.createNewForm, which bypasses
	   // this class's override, so the mobile placeholder, reader prefill and WPS steps of
	   // createNewForm do not run here; the template fields are filled inline instead.
	   TimeCounter.logCurrentTime("Action-addOffLine", true, getClass());
	   KmssMessages messages = new KmssMessages();
	   // If an earlier step of this request already set fdIsAvailable, any value other than "true"
	   // (case-insensitive, per Boolean.parseBoolean) sends the user to the invalid-template page
	   // before anything else runs.
	   Object isAvailable = request.getAttribute("fdIsAvailable");
	   if(isAvailable != null && !Boolean.parseBoolean(isAvailable.toString())){
			return new ActionForward("/km/imissive/imissiveSend_invalid.jsp");
	   }
	   try {
		   String fdTemplateId = request.getParameter("fdTemplateId");
		   String fdModelId = request.getParameter("fdModelId");
		   String fdModelName = request.getParameter("fdModelName");
		   KmImissiveSignMainForm kmImissiveSignMainForm = (KmImissiveSignMainForm) super.createNewForm(mapping, form, request, response);
		   if(StringUtil.isNotNull(fdModelId)&&StringUtil.isNotNull(fdModelName)){
			   kmImissiveSignMainForm.setFdModelId(fdModelId);
			   kmImissiveSignMainForm.setFdModelName(fdModelName);
		   }
		   // The form is flagged offline with "1" and method_GET "add", so the offline page treats
		   // it as a new record.
		   kmImissiveSignMainForm.setFdIsOffLine("1");
		   kmImissiveSignMainForm.setMethod_GET("add");
			// The template-specific prefill runs only when fdTemplateId is present. Without it the
			// form holds only the model id/name and offline flag.
			if (StringUtil.isNotNull(fdTemplateId)) {
				getServiceImp(request).initFormSetting(kmImissiveSignMainForm, new RequestContext(request));
				KmImissiveSignTemplate kmImissiveSignTemplate = (KmImissiveSignTemplate) this.getKmImissiveSignTemplateService().findByPrimaryKey(fdTemplateId);
				kmImissiveSignMainForm.setFdTemplateId(fdTemplateId);
				kmImissiveSignMainForm.setFdDrafterId(UserUtil.getUser().getFdId());
				kmImissiveSignMainForm.setFdDrafterName(UserUtil.getUser().getFdName());
				// The drafting department is filled only when the user has a parent element;
				// otherwise those fields keep their reset values.
				if (UserUtil.getUser().getFdParent() != null) {
					kmImissiveSignMainForm.setFdDraftDeptId(UserUtil.getUser().getFdParent().getFdId());
					kmImissiveSignMainForm.setFdDraftDeptName(UserUtil.getUser().getFdParent().getFdName());
				}
				kmImissiveSignMainForm.setFdCheckerId(UserUtil.getUser().getFdId());
				kmImissiveSignMainForm.setFdCheckerName(UserUtil.getUser().getFdName());
				// The draft time uses the fixed DateUtil.PATTERN_DATE format, while createNewForm
				// formats it with the request locale.
				kmImissiveSignMainForm.setFdDraftTime(DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATE));
				request.setAttribute("fdIsAvailable", kmImissiveSignTemplate.getFdIsAvailable());
				// For numbering type "3" the page gets sysNumberFlag "unlimited" and no fdNoId.
				// Any other type publishes the id of the number rule mapped to this template.
				if ("3".equals(kmImissiveSignTemplate.getSysNumberMainMappModel().getFdType())) { //无限制使用不生成编号
					request.setAttribute("sysNumberFlag", "unlimited");
				} else { // 生成虚拟编号
					String fdNoId = "";
					SysNumberMainMapp sysNumberMainMapp = (SysNumberMainMapp) getSysNumberMainMappImp().getSysNumberMainMapp(KmImissiveSignMain.class.getName(), kmImissiveSignTemplate.getFdId());
					fdNoId = sysNumberMainMapp.getFdNumber().getFdId();
					request.setAttribute("fdNoId", fdNoId);
				}
			}
		   // If the factory returned a different object than the incoming form, it is stored under
		   // the form name, so the forwarded page reads the prefilled instance.
		   if(kmImissiveSignMainForm!=form) {
			   request.setAttribute(getFormName(kmImissiveSignMainForm, request), kmImissiveSignMainForm);
		   }
	   } catch (Exception e) {
		   messages.addError(e);
	   }
	   TimeCounter.logCurrentTime("Action-addOffLine", false, getClass());
	   if (messages.hasError()) {
		   KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
		   return getActionForward("failure", mapping, form, request, response);
	   }
	   return getActionForward("editOffLine", mapping, form, request, response);
   }


    @Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
    HttpServletResponse response) throws Exception {
		// Builds a new-document form for the add page. Model id and name are copied only when both
		// are present. With a template id, the form is prefilled from the template and the current
		// user; readers, drafter, department, checker, dates and numbering are set here, and a
		// mobile or WPS content file may be prepared.
		String fdTemplateId = request.getParameter("fdTemplateId");
		String fdModelId = request.getParameter("fdModelId");
		String fdModelName = request.getParameter("fdModelName");
		KmImissiveSignMainForm kmImissiveSignMainForm = (KmImissiveSignMainForm) super.createNewForm(mapping, form, request, response);
		if(StringUtil.isNotNull(fdModelId)&&StringUtil.isNotNull(fdModelName)){
			kmImissiveSignMainForm.setFdModelId(fdModelId);
			kmImissiveSignMainForm.setFdModelName(fdModelName);
		}
			// With an empty template id all template-based steps are skipped; only the auth area
			// and display-mode steps below run.
			if(StringUtil.isNotNull(fdTemplateId)) {
				getServiceImp(request).initFormSetting(kmImissiveSignMainForm, new RequestContext(request));
				KmImissiveSignTemplate kmImissiveSignTemplate = (KmImissiveSignTemplate) this.getKmImissiveSignTemplateService().findByPrimaryKey(fdTemplateId);
				//移动端查看正文附件
				Boolean mobile = "true".equals(request.getParameter("mobile")) ? true : false;
				Boolean isFromKK = MobileUtil.isFromKK(new RequestContext(request));
			//是否开启wps
			Boolean wpsIsEnable = ImissiveUtil.getWpsIsEnableMobile();
				// The mobile placeholder is prepared only when all four hold: a mobile request,
				// the template requires content ("1"), the request comes from KK (per
				// MobileUtil.isFromKK), and mobile WPS is off.
				if(mobile&&"1".equals(kmImissiveSignTemplate.getFdNeedContent())&& isFromKK && !wpsIsEnable){
					SysAttMain originalAtt = null;
					List<SysAttMain> atts = getSysAttMainService().findList("sysAttMain.fdKey = '" + kmImissiveSignTemplate.getFdId() + "' and sysAttMain.fdModelId = 'mobile_online_create'" +
							" and sysAttMain.fdCreatorId='" + UserUtil.getUser().getFdId()+ "'", "");
					// Stale placeholders of this user for this template are deleted first. The
					// Hibernate session is flushed after each delete so the deletions reach the
					// database before the new copy is written, leaving one placeholder per user
					// and template.
					if(!atts.isEmpty()) {
						for (SysAttMain s : atts) {
							this.getSysAttMainService().delete(s);
							this.getSysAttMainService().getBaseDao().flushHibernateSession();
						}
					}
					// The template's own "editonline" file is cloned and the copy is rebound to
					// the placeholder keys: fdKey is the template id, model id
					// "mobile_online_create", sign-main model name, and the current user as
					// creator. Its id becomes mobileEditAttId. If the template has no such file,
					// nothing is created.
					List list= this.getSysAttMainService().findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveSignTemplate", kmImissiveSignTemplate.getFdId(),"editonline");
					if(list.size()>0) {
						originalAtt = ImissiveUtil.clone((SysAttMain) list.get(0));
						if (originalAtt != null) {
							originalAtt.setFdKey(kmImissiveSignTemplate.getFdId());
							originalAtt.setFdModelId("mobile_online_create");
							originalAtt.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain");
							originalAtt.setFdCreatorId(UserUtil.getUser().getFdId());
							this.getSysAttMainService().update(originalAtt);
							request.setAttribute("mobileEditAttId", originalAtt.getFdId());
						}
					}
				}
				request.setAttribute("fdIsAvailable", kmImissiveSignTemplate.getFdIsAvailable());
				String fdNoId = "";
					// The template must have a number mapping with a number rule, since
					// getFdNumber().getFdId() is read without checks; the id is published as
					// fdNoId.
					SysNumberMainMapp sysNumberMainMapp = (SysNumberMainMapp)getSysNumberMainMappImp().getSysNumberMainMapp(KmImissiveSignMain.class.getName(), kmImissiveSignTemplate.getFdId());
					fdNoId = sysNumberMainMapp.getFdNumber().getFdId();
				request.setAttribute("fdNoId",fdNoId);
				kmImissiveSignMainForm.setFdTemplateId(fdTemplateId);
				// Reader ids and names are joined with ";" and the trailing separator is cut. Two
				// readers A and B give "idA;idB" and "A;B"; an empty list leaves both strings
				// empty.
				List<SysOrgElement> authTmpAppRecReaders = kmImissiveSignTemplate.getAuthTmpAppRecReaders();
				String authTmpAppRecReaderIds = "";
				String authTmpAppRecReaderNames = "";
				if (authTmpAppRecReaders.size() > 0) {
					for (SysOrgElement s : authTmpAppRecReaders) {
						authTmpAppRecReaderIds += s.getFdId() + ";";
						authTmpAppRecReaderNames += s.getFdName() + ";";
					}
					authTmpAppRecReaderIds = authTmpAppRecReaderIds.substring(0, authTmpAppRecReaderIds.length() - 1);
					authTmpAppRecReaderNames = authTmpAppRecReaderNames.substring(0, authTmpAppRecReaderNames.length() - 1);
				}
				kmImissiveSignMainForm.setAuthAppRecReaderIds(authTmpAppRecReaderIds);
				kmImissiveSignMainForm.setAuthAppRecReaderNames(authTmpAppRecReaderNames);
				kmImissiveSignMainForm.setFdNeedContent(kmImissiveSignTemplate.getFdNeedContent());
				kmImissiveSignMainForm.setFdDrafterId(UserUtil.getUser().getFdId());
				kmImissiveSignMainForm.setFdDrafterName(UserUtil.getUser().getFdName());
				// A user without a parent element gets empty department id and name rather than
				// null.
				String deptId = UserUtil.getUser().getFdParent() == null ? "" :  UserUtil.getUser().getFdParent().getFdId();
				String deptName = UserUtil.getUser().getFdParent() == null ? "" :  UserUtil.getUser().getFdParent().getFdName();
				kmImissiveSignMainForm.setFdDraftDeptId(deptId);
				kmImissiveSignMainForm.setFdDraftDeptName(deptName);
				kmImissiveSignMainForm.setFdCheckerId(UserUtil.getUser().getFdId());
				kmImissiveSignMainForm.setFdCheckerName(UserUtil.getUser().getFdName());
				kmImissiveSignMainForm.setFdTemplateName(kmImissiveSignTemplate.getFdName());
				kmImissiveSignMainForm.setFdCategoryName(getCategoryPath(kmImissiveSignTemplate));
				// The draft time is formatted as a date using the request's locale.
				kmImissiveSignMainForm.setFdDraftTime(DateUtil.convertDateToString(new Date(),"date",request.getLocale()));
				//如果存在是否修改编号和开头，则直接将信息设置到request中
				setNodeExtAttribute(request,kmImissiveSignMainForm);
			}
            // Forms that support authorization areas take the area of the logged-in user.
            if (kmImissiveSignMainForm instanceof ISysAuthAreaForm) {
                KMSSUser user = UserUtil.getKMSSUser();
                kmImissiveSignMainForm.setAuthAreaId(user.getAuthAreaId());
                kmImissiveSignMainForm.setAuthAreaName(user.getAuthAreaName());
            }
	//wps嵌入打开正文附件
			 String displayMode = KmImissiveConfigUtil.getDisplayMode();
			// When ImissiveUtil.isEnable() holds and the form needs content or the display mode is
			// flat or tab, the service builds an "editonline" file for this document from the
			// template's "editonline" file. Its id becomes initAttId, and setAttForm registers it
			// on the form so the page shows it as already attached.
			if(ImissiveUtil.isEnable()&& ("1".equals(kmImissiveSignMainForm.getFdNeedContent())||"flat".equals(displayMode) || "tab".equals(displayMode))) {
			   SysAttMain attMainFile=getSysAttMainService().addWpsOaassistOnlineFile(kmImissiveSignMainForm.getFdTemplateId(),"com.selnotix.kmss.km.imissive.model.KmImissiveSignTemplate","editonline","editonline","com.selnotix.kmss.km.imissive.model.KmImissiveSignMain",kmImissiveSignMainForm.getFdId());
			   request.setAttribute("initAttId", attMainFile.getFdId());
			   setAttForm(kmImissiveSignMainForm,attMainFile,"editonline");
		   }
			// flat and tab modes get the flatOrTab marker, which loadActionForm also sets for
			// existing documents.
			if("flat".equals(displayMode) || "tab".equals(displayMode)){
				request.setAttribute("flatOrTab", Boolean.TRUE);
			}
            return kmImissiveSignMainForm;
    }
	public void setAttForm(KmImissiveSignMainForm kmImissiveSignMainForm, SysAttMain sysAttMain, String settingKey) throws Exception {
		// Builds an attachment detail form for settingKey around sysAttMain and merges it into the
		// document form. It relies on the map of a new Attachment holder yielding a details form
		// for the key.
		IAttachment att = new Attachment();
		//使用键区分附件
		Map attForms = att.getAttachmentForms();
		AttachmentDetailsForm attForm = (AttachmentDetailsForm) attForms.get( settingKey);
		// The model id is left empty and the model name is fixed to the sign-main class; only the
		// key distinguishes the entry.
		attForm.setFdModelId("");
		attForm.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain");
		attForm.setFdKey(settingKey);
		// The attachment is added once; a second call with the same object does not duplicate it.
		if( !attForm.getAttachments().contains( sysAttMain ) ){
			attForm.getAttachments().add( sysAttMain );
		}
		// The new id is put in front of any existing ids: existing "b" plus new "a" gives "a;b",
		// and an empty list gives just "a".
		String attids = attForm.getAttachmentIds();
		if( StringUtil.isNull( attids ) ){
			attForm.setAttachmentIds( sysAttMain.getFdId() );
		}else{
			attForm.setAttachmentIds( sysAttMain.getFdId() + ";" + attids );
		}
		// Only the entry for settingKey is copied into the document form's attachment map. putAll
		// replaces an existing entry with the same key and leaves entries for other keys
		// untouched.
		attForms = att.getAttachmentForms();
		Map newAttForms = new HashMap();
		newAttForms.put(settingKey, attForms.get(settingKey));
		kmImissiveSignMainForm.getAttachmentForms().putAll(newAttForms);
	}


    @Override
    protected void loadActionForm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The form is reset before any loading, so fields from an earlier use of the same form
        // bean do not carry over. Without fdId the method ends here and leaves the reset form.
        form.reset(mapping, request);
        IExtendForm rtnForm = null;
		KmImissiveSignMainForm kmImissiveSignMainForm =null;
        String id = request.getParameter("fdId");
		List<SysAttMain> imissiveSignAtts = new  ArrayList<SysAttMain>();
		if (!StringUtil.isNull(id)) {
            // An id that resolves to no model ends in NoRecordException at the bottom, which
            // callers such as edit and view report as an error page.
            KmImissiveSignMain model = (KmImissiveSignMain) getServiceImp(request).findByPrimaryKey(id, null, true);
            if (model != null) {
				//督办
				if (model.getFdIsSupervised()) {
					JSONObject superviseInfo = getSupervise(model.getFdId(), KmImissiveSignMain.class.getName());
					if (superviseInfo != null) {
						request.setAttribute("fdSuperviseId", superviseInfo.get("superviseId"));
						request.setAttribute("fdSuperviseName", superviseInfo.get("superviseName"));
					}
				}
                // The service converts the model into the incoming form and returns the form to
                // use. Everything below reads from this converted form.
                rtnForm = getServiceImp(request).convertModelToForm((IExtendForm) form, model,
						new RequestContext(request));
                // Records that the document was read, for the operation log.
                UserOperHelper.logFind(model);				
				//设置模板名称和模板所属分类信息
				KmImissiveSignTemplate kmImissiveSignTemplate = (KmImissiveSignTemplate)this.getKmImissiveSignTemplateService().findByPrimaryKey(((KmImissiveSignMainForm)rtnForm).getFdTemplateId());
				String fdNoId = "";
				SysNumberMainMapp sysNumberMainMapp = (SysNumberMainMapp)getSysNumberMainMappImp().getSysNumberMainMapp(KmImissiveSignMain.class.getName(), kmImissiveSignTemplate.getFdId());
				fdNoId = sysNumberMainMapp.getFdNumber().getFdId();
				request.setAttribute("fdNoId",fdNoId);
				kmImissiveSignMainForm = (KmImissiveSignMainForm)rtnForm;
				//如果是草稿或驳回的文档，需要重新获取修改编号和开头标记
				if("10".equals(kmImissiveSignMainForm.getDocStatus())||"11".equals(kmImissiveSignMainForm.getDocStatus())){
					setNodeExtAttribute(request,kmImissiveSignMainForm);
                }

				kmImissiveSignMainForm.setFdTemplateName(kmImissiveSignTemplate.getFdName());
				kmImissiveSignMainForm.setFdCategoryName(getCategoryPath(kmImissiveSignTemplate));
				// The signing attachments collected here are only used further down, to decide
				// signAttsFlag.
				imissiveSignAtts = super.getImissiveSignAtts(model);
				//设置是否存在意见
				SysCirculationOpinion sco = getSysCirculationOpinionService().editOpinion(kmImissiveSignMainForm.getFdId(),KmImissiveSignMain.class.getName());
				if(sco != null){
					request.setAttribute("existOpinion",true);
				}else{
					request.setAttribute("existOpinion",false);
				}
                // The converted form is stored under its form name, and then the change and
                // editFlag parameters are passed through unchanged. canEditContent is computed
                // from the document id.
                request.setAttribute(getFormName(rtnForm, request), rtnForm);
				//用于判断内容是否被修改
				request.setAttribute("change",request.getParameter("change"));
				request.setAttribute("editFlag",request.getParameter("editFlag"));
				request.setAttribute("canEditContent",ImissiveUtil.canEditContent(id));
			 KmImissiveSignMain main = model;
             //正文界面 增加获取表单书签
             IKmImissiveXformDataService kmImissiveXformDataService =(IKmImissiveXformDataService)SpringBeanUtil.getBean("kmImissiveXformDataService");
             com.alibaba.fastjson.JSONObject json=kmImissiveXformDataService.getXformData(main,rtnForm,request);
             //基本信息表书签构造
			JSONObject baseBookMarks = getKmImissiveSignMainService().getbaseBookMarks(kmImissiveSignMainForm);

			JSONObject bookMarks =  ImissiveUtil.combineJson(baseBookMarks,json);
			//附件集合数据填充
			getSysPrintMainCoreService().loadAttachmentBookmark(bookMarks,main);
			request.setAttribute("bookmarkJson", bookMarks.toString());
             //正文界面
			String contentKey ="";
			if("1".equals(kmImissiveSignMainForm.getFdNeedContent())){
				contentKey="editonline";
			}
			   //JG CONTENT
			request.setAttribute("fdJgConvertModelName", KmImissiveSignMain.class.getName());
			request.setAttribute("fdJgConvertModelId", kmImissiveSignMainForm.getFdId());
			request.setAttribute("contentKey",contentKey);
			request.setAttribute("formImissiveMainForm", "kmImissiveSignMainForm");
			// With no isShowImg parameter and JG enabled, the value is TRUE if the JG HTML-convert
			// flag is set, otherwise the configured isShowImg. In every other case the parameter
			// is negated: isShowImg=true gives false, and a missing parameter with JG off gives
			// parseBoolean(null)=false, so true.
			String isShowImg = request.getParameter("isShowImg");
				if(StringUtil.isNull(isShowImg)&&ImissiveUtil.isJGEnabled()){
				    if(ImissiveUtil.getJgConvertHtmlFlag(request)){
						request.setAttribute("isShowImg",Boolean.TRUE);
					}else {
						request.setAttribute("isShowImg",Boolean.parseBoolean(KmImissiveConfigUtil.isShowImg()));
					}
				}else{
					request.setAttribute("isShowImg",!Boolean.parseBoolean(isShowImg));
				}
				// The PDF/OFD conversion service names, the WPS Linux-view switch and the
				// online-reading config are passed to the page as they are.
				String _isPdfServiceName = KmImissiveConfigUtil.getAttPdfServiceName();
				String _isOfdServiceName = KmImissiveConfigUtil.getAttOfdServiceName();
			     //设置Wps是否启用
				Boolean _useWpsLinuxView = SysAttWpsCloudUtil.getUseWpsLinuxView();
				String readOlCOnfig = SysAttConfigUtil.getReadOLConfig();
				request.setAttribute("_isPdfServiceName",_isPdfServiceName);
				request.setAttribute("_isOfdServiceName",_isOfdServiceName);
				request.setAttribute("_useWpsLinuxView",_useWpsLinuxView);
				request.setAttribute("readOlCOnfig",readOlCOnfig);

			// Each electronic-seal module counts as present when its directory exists under the
			// kmss config path; the result goes to the page as the string "true" or "false".
			String pSealFilePath = PluginConfigLocationsUtil.getKmssConfigPath() + "/elec/pseal/";
			File pSealFile = new File(pSealFilePath);
			request.setAttribute("pSealModuleExist",pSealFile.exists() ? "true" : "false");

			String eSealFilePath = PluginConfigLocationsUtil.getKmssConfigPath() + "/elec/eseal/";
			File eSealFile = new File(eSealFilePath);
			request.setAttribute("eSealModuleExist",eSealFile.exists() ? "true" : "false");

			String eSignatureFilePath = PluginConfigLocationsUtil.getKmssConfigPath() + "/elec/signature/";
			File eSignatureFile = new File(eSignatureFilePath);
			request.setAttribute("eSignatureModuleExist",eSignatureFile.exists() ? "true" : "false");



			  //判断是否存在云签通道
			Boolean yqqFlag = false;
			IExtension[] extensions = Plugin.getExtensions("com.selnotix.kmss.elec.device.contractService", IElecChannelRequestMessage.class.getName(), "convertor");
			for (IExtension extension : extensions) {
				String channel = Plugin.getParamValueString(extension, "channel");
				if ("yqq".equals(channel)) {
					yqqFlag = true;
					break;
				}
			}
			//判断是否存在e签宝通道
			Boolean eqbFlag = false;
			IExtension[] extensionsEqb = Plugin.getExtensions("com.selnotix.kmss.elec.device.contractService", IElecChannelRequestMessage.class.getName(), "convertor");
			for (IExtension extension : extensionsEqb) {
				String channel = Plugin.getParamValueString(extension, "channel");
				if ("eqbSign".equals(channel)) {
					eqbFlag = true;
					break;
				}
			}
			request.setAttribute("eqbFlag", String.valueOf(eqbFlag));
			String eqbSign = kmImissiveSignMainForm.getSysWfBusinessForm().getFdNodeAdditionalInfo().get("eqbSign");

			String ofdEqbSign = kmImissiveSignMainForm.getSysWfBusinessForm().getFdNodeAdditionalInfo().get("ofdEqbSign");
			// User signing data is prepared only when the eqbSign channel exists and the current
			// node sets eqbSign or ofdEqbSign to "true".
			if(eqbFlag && (("true".equals(eqbSign) || "true".equals(ofdEqbSign)))){
				String loginName = UserUtil.getKMSSUser().getPerson().getFdLoginName();
				String mobileNo = UserUtil.getKMSSUser().getPerson().getFdMobileNo();
				SysOrgElement fdParent  = UserUtil.getKMSSUser().getPerson().getFdParent();
				String organizationId = "";
				if (fdParent != null) {
					// Walks up from the user's parent through each ancestor and takes the first
					// element whose org type is 1 as enterpriseId. If none is found, an empty
					// string is published.
					for (SysOrgElement parent = fdParent; parent != null; parent = parent.getFdParent()) {
						if (parent.getFdOrgType() == 1) {
							organizationId = parent.getFdId();
							break;
						}
					}
				}
				String eqbChoice = KmImissiveConfigUtil.getEqbSignatureChoice();
				// With signature choice "2", the receiver is looked up by user name and mobile
				// number. Certificate number and type are published only when that receiver has
				// custom properties.
				if("2".equals(eqbChoice)){
					SysOrgElement org = getKmImissiveSendMainService().getReceiver(UserUtil.getKMSSUser().getPerson().getFdName(),mobileNo);
					if(org!=null) {
						Map<String, Object> cunstomPrpMap = org.getCustomPropMap();
						if (cunstomPrpMap.size() > 0) {
							String fdCertNo = (String) cunstomPrpMap.get("fdCertNo");
							String fdCertType = (String) cunstomPrpMap.get("fdCertType");
							request.setAttribute("fdCertNo", fdCertNo);
							request.setAttribute("fdCertType", fdCertType);
						}
					}
				}
				request.setAttribute("loginName", loginName);
				request.setAttribute("mobileNo", mobileNo);
				request.setAttribute("enterpriseId", organizationId);
			}
			/******************************************OFD信创解析及获取处理后结构化pdf********************************************************/
			if(StringUtil.isNotNull(contentKey)) {
				String ofdCyFlag = kmImissiveSignMainForm.getSysWfBusinessForm().getFdNodeAdditionalInfo().get("ofdCySign");
				// When the node sets ofdCySign, the download URL comes from the surread service.
				// If present, the page gets the file, the document and user ids, and cyUrl
				// (innerUrlPrefix plus the upload path with fdModelId, modelName and persionId as
				// query values); if absent, ofdFileFlag is false.
				if("true".equals(ofdCyFlag)){
					ISurreadProviderService surreadProviderService=(ISurreadProviderService)SpringBeanUtil.getBean("surreadProviderService");
					com.alibaba.fastjson.JSONObject jsonObject=surreadProviderService.getSurreadInfo(id,KmImissiveSignMain.class.getName(),contentKey);
					Object restDownloadUrl = jsonObject.get("restDownloadUrl");
					logger.info("restDownloadUrl======"+restDownloadUrl);
					if(restDownloadUrl != null ){
						request.setAttribute("ofdFile",restDownloadUrl);
						request.setAttribute("fdModelId",id);
						request.setAttribute("persionId",UserUtil.getKMSSUser().getUserId());
						String cyUrl = ResourceUtil.getKmssConfigString("kmss.innerUrlPrefix")
								+ "/api/controller/jgOfdSign/upload/jgOfdSign?fdModelId="+ id+ "&modelName="+KmImissiveSignMain.class.getName()+"&persionId="+UserUtil.getKMSSUser().getUserId();
						request.setAttribute("cyUrl",cyUrl);
					}else{
						request.setAttribute("ofdFileFlag", Boolean.FALSE);
					}
				}else{
					// Without the ofdCySign node flag, an existing "ofdCySign" attachment still
					// gives the page a WPS OFD/PDF URL for its first entry.
					List<SysAttMain> attListOfd = getSysAttMainService().findByModelKey(KmImissiveSignMain.class.getName(),kmImissiveSignMainForm.getFdId(), "ofdCySign");
					if (attListOfd.size() > 0) {
						SysAttMain att = attListOfd.get(0);
						String wpsOfdOrPdfUrl =  ImissiveUtil.getWpsOfdOrPdfUrl(att.getFdId(),KmImissiveSignMain.class.getName());
						request.setAttribute("wpsOfdOrPdfUrl",wpsOfdOrPdfUrl);
					}
				}
				/******************************************OFD点聚解析及获取处理后结构化pdf********************************************************/
				String dianjuPdfSign = kmImissiveSignMainForm.getSysWfBusinessForm().getFdNodeAdditionalInfo().get("dianjuPdfSign");
				String dianjuOfdSign = kmImissiveSignMainForm.getSysWfBusinessForm().getFdNodeAdditionalInfo().get("dianjuOfdSign");
				// If both dianju flags are "true", the OFD variant is used. The URL is published
				// only when the service returns one.
				if("true".equals(dianjuPdfSign) || "true".equals(dianjuOfdSign)) {
					ISurreadProviderService surreadProviderService=(ISurreadProviderService)SpringBeanUtil.getBean("surreadProviderService");
					com.alibaba.fastjson.JSONObject jsonObject = null;
					if("true".equals(dianjuOfdSign)){
						jsonObject = surreadProviderService.getDianJuOfdInfo(id, KmImissiveSignMain.class.getName(), contentKey);
						logger.info("get into dianjuOfdSign");
					}else{
						jsonObject = surreadProviderService.getDianJuPdfInfo(id,KmImissiveSignMain.class.getName(), contentKey);
						logger.info("get into dianjuPdfSign");
					}
					Object dianJuDownloadUrl = jsonObject.get("restDownloadUrl");
					logger.info("dianJuDownloadUrl======"+dianJuDownloadUrl);
					if (dianJuDownloadUrl != null) {
						request.setAttribute("dianJuDownloadUrl", dianJuDownloadUrl);
					}
				}else{
					// Without dianju node flags, an existing "dianjuSign" attachment sets
					// dianJuDownloadUrl to the literal string "true" rather than a URL, so the
					// page can only tell that one exists.
					List<SysAttMain> attListOfd = getSysAttMainService().findByModelKey(KmImissiveSignMain.class.getName(), kmImissiveSignMainForm.getFdId(), "dianjuSign");
					if (attListOfd.size() > 0) {
						request.setAttribute("dianJuDownloadUrl", "true");
						logger.info("dianJuDownloadUrl====== dianJuDownloadUrl_true");
					}
				}
			}
			// A non-empty convert flag asks the convert service for the converted attachment; its
			// id and the flag itself go to the custom panel.
			String convertShowFlag = kmImissiveSignMainForm.getConvertShowFlag();
			if(StringUtil.isNotNull(convertShowFlag)){
				IKmImissiveConvertService kmImissiveConvertService = (IKmImissiveConvertService)SpringBeanUtil.getBean("kmImissiveConvertService");
				JSONObject convertShowPath = kmImissiveConvertService.getConvertShowPath(convertShowFlag, KmImissiveSignMain.class.getName(),id, contentKey);
				//自定义栏中设置
				request.setAttribute("convertAttId",convertShowPath.get("convertAttId"));
				request.setAttribute("convertAttType",convertShowFlag);
			}

				// signAttsFlag is set only to true and only when signing attachments exist or a
				// convert flag is present; otherwise the attribute is absent.
				if(imissiveSignAtts.size() > 0 || StringUtil.isNotNull(convertShowFlag)){
					request.setAttribute("signAttsFlag", true);
				}

				//自定义栏中使用前端标识
				if(SysAttWpsCloudUtil.isEnable() && SysAttWpsCloudUtil.checkWpsPreviewIsLinux()){
					request.setAttribute("attShowType", "1");
				}else if(ImissiveUtil.isJGEnabled()){
					request.setAttribute("attShowType", "0");
				}
				String displayMode = KmImissiveConfigUtil.getDisplayMode();
				if("flat".equals(displayMode) || "tab".equals(displayMode)){
					request.setAttribute("flatOrTab", Boolean.TRUE);
				}
				//已存在云签签署文件时设置pdfImissiveFlag
				if (ImissiveUtil.isEnable()) {
					List<SysAttMain> sysAttMainList=getSysAttMainService().findByModelKey("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain", kmImissiveSignMainForm.getFdId(), "yqqSigned");
					if(sysAttMainList.size()>0){
						request.setAttribute("pdfImissiveFlag","false");
					}
				}
				request.setAttribute("yqqFlag", String.valueOf(yqqFlag));
            }else {
                throw new NoRecordException();
            }
        }
    }

	/*
	 * 生成文号
	 */
	public ActionForward generateNum(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Generates the official document number for an existing record and writes {"docNum":
		// value}. With no fdId, or an empty result, no body is written and the call simply returns
		// null. The operation log success flag follows the outcome.
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		String fdId = request.getParameter("fdId");
		String docNum = "";
		try {
			if(StringUtil.isNotNull(fdId)){
                KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) getServiceImp(request).findByPrimaryKey(fdId);
				docNum = getServiceImp(request).getdocNum(kmImissiveSignMain);
				UserOperHelper.setOperSuccess(true);
            }

		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
			UserOperHelper.setOperSuccess(false);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		if(StringUtil.isNotNull(docNum)){
			JSONObject json = new JSONObject();
			json.put("docNum",docNum);
			response.setCharacterEncoding("UTF-8");
			response.getWriter().append(json.toString());
			response.getWriter().flush();
			response.getWriter().close();
		}
		return null;
	}

	/**
	 * 通过虚拟编号生成虚拟文号
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
     */
	public ActionForward generateVirtualNumByNumberId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Produces a virtual number from the number rule fdNumberId and always answers with JSON.
		// An error adds "hasError":"true", and fdVirtualNum appears only when non-empty; a missing
		// fdId gives "{}".
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		String fdId = request.getParameter("fdId");
		String fdNumberId = request.getParameter("fdNumberId");
		String fdVirtualNum = "";
		JSONObject json = new JSONObject();
		try {
			if(StringUtil.isNotNull(fdId)){
			// Unlike generateNum, the lookup passes the model class and the extra flag true.
			KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) getServiceImp(request).findByPrimaryKey(fdId, KmImissiveSignMain.class, true);
				fdVirtualNum = getServiceImp(request).generateVirtualNumByNumberId(kmImissiveSignMain,fdNumberId);
			}
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
			json.put("hasError","true");
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		if(StringUtil.isNotNull(fdVirtualNum)){
			json.put("fdVirtualNum",fdVirtualNum);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	/**
	 * 重新生成虚拟文号
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
     */
	public ActionForward generateNumByNumberId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Regenerates a number for rule fdNumberId and answers with JSON holding whichever of
		// docNum, fdVirtualNum and fdYearNo are non-empty. Without fdNumberId nothing is computed.
		// Errors show only as "hasError":"true", because messages is never filled here.
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		String fdId = request.getParameter("fdId");
		String fdNumberId = request.getParameter("fdNumberId");
		String fdModelName = request.getParameter("fdModelName");
		String fdYearNo = request.getParameter("fdYearNo");
		String docNum = "";
		String fdVirtualNum = "";
		JSONObject json = new JSONObject();
		try {
			if(StringUtil.isNotNull(fdNumberId)){
				Calendar cal= Calendar.getInstance();
				int nowYear = cal.get(Calendar.YEAR);
				// A year parameter that differs from the current calendar year takes the
				// year-switch path; an empty or matching year takes the else branch. A non-numeric
				// year makes parseInt throw, which becomes hasError.
				if((StringUtil.isNotNull(fdYearNo)) && (Integer.parseInt(fdYearNo)!=nowYear)){
					if (StringUtil.isNotNull(fdId)) {
						//切换年份后，重新获取实际文号
						docNum = getServiceImp(request).initdocNumByNumberId(request);
						if(StringUtil.isNotNull(docNum)){
							String[] docNumArr = docNum.split("#");
							fdVirtualNum = docNumArr[0];
						}
					}
				}else{
				// On the else path a new virtual number is generated first and then looked up in
				// the serial-number table. Only when that returns nothing and fdId is present is a
				// real number initialised from the rule.
				KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) getServiceImp(request).findByPrimaryKey(fdId, fdModelName, true);
				//重新生成时，生成新的虚拟文号，然后从流水信息表中查询文号信息
				fdVirtualNum = getServiceImp(request).generateVirtualNumByNumberId(kmImissiveSignMain,fdNumberId);
				docNum = getKmImissiveNumberService().getTempNumFromDb(fdNumberId,kmImissiveSignMain,fdVirtualNum);
				if(StringUtil.isNull(docNum) && StringUtil.isNotNull(fdId)){
					docNum = getServiceImp(request).initdocNumByNumberId(kmImissiveSignMain,fdNumberId);
					UserOperHelper.setOperSuccess(true);
				}
				}
		}
		} catch (Exception e) {
			e.printStackTrace();
			json.put("hasError","true");
			UserOperHelper.setOperSuccess(false);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		if(StringUtil.isNotNull(docNum)){
			json.put("docNum",docNum);
		}
		if(StringUtil.isNotNull(fdVirtualNum)){
			json.put("fdVirtualNum",fdVirtualNum);
		}
		if(StringUtil.isNotNull(fdYearNo)){
			json.put("fdYearNo",fdYearNo);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}


	/*
	 * 获取文号
	 */
	public ActionForward getNumber(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Returns the number candidates for a template (parameter tempId) as JSON. Limit criteria
		// from the page are folded into one string and passed to the service, or null when there
		// are none.
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		String fdId = request.getParameter("tempId");
		JSONObject json = new JSONObject();
		//拼接限制条件的值
		String fdLimits = request.getParameter("fdLimits");
        // For each name in fdLimits the name is appended, followed by ":" and its value, taken
        // from the parameter of that name or else name+"Id". Entries are not separated: fdLimits
        // "a;b" with a=1 and bId=2 gives "a:1b:2", and a name with no value adds just the name.
        String fdLimitValue="";
		if(StringUtil.isNotNull(fdLimits)){
			String[] arr =fdLimits.split(";");
			for(int i=0;i<arr.length;i++){
				fdLimitValue+=arr[i];
				String paramVal=request.getParameter(arr[i]);
				if(StringUtil.isNull(paramVal)){
					paramVal = request.getParameter(arr[i]+"Id");
				}
				if(StringUtil.isNotNull(paramVal)){
					fdLimitValue+=":"+paramVal;
				}
			}
		}
		try {
			if(StringUtil.isNotNull(fdId)){
				if(StringUtil.isNotNull(fdLimitValue)){
                    json = getServiceImp(request).getNumber(fdId,fdLimitValue);
				}else {
				    json = getServiceImp(request).getNumber(fdId,null);
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		// A body is written only when the JSON is non-empty, so a missing template id or a service
		// error gives an empty response. The template name is logged first when logging of
		// getNumber is allowed.
		if(!json.isEmpty()){
			if (UserOperHelper.allowLogOper("getNumber", getServiceImp(request).getModelName())) {
				KmImissiveSignTemplate kmImissiveSignTemplate = (KmImissiveSignTemplate)this.getKmImissiveSignTemplateService().findByPrimaryKey(fdId);
				UserOperContentHelper.putFind(fdId, kmImissiveSignTemplate.getFdName(),getServiceImp(request).getModelName());
			}
			response.setCharacterEncoding("UTF-8");
			response.getWriter().append(json.toString());
			response.getWriter().flush();
			response.getWriter().close();
		}
		return null;
	}

	/**
	 * 判断文号是否重复
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
     */
	public ActionForward checkUniqueNum(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Checks whether fdNo is already used and answers {"unique":"true"|"false"}. An empty fdNo
		// skips the service call and answers "true". fdId and fdTempId are handed to the service
		// with the number.
		TimeCounter.logCurrentTime("Action-checkUniqueNum", true, getClass());
		KmssMessages messages = new KmssMessages();
		String fdNo = request.getParameter("fdNo");
		String fdId = request.getParameter("fdId");
		String fdTempId = request.getParameter("fdTempId");
		Boolean unique = true;
		try {
			if(StringUtil.isNotNull(fdNo)){
				unique = getServiceImp(request).checkUniqueNum(fdId,fdTempId,fdNo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-checkUniqueNum", false, getClass());
		JSONObject json = new JSONObject();
		json.put("unique",unique.toString());
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	/*
	 * 保存文号
	 */
	public ActionForward saveDocNum(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Lets the service read and store the number from the request, then writes its result
		// string as the raw response body. If the service throws, the body is the empty string and
		// the error appears only in the log and operation-success flag.
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();

		String result = "";
		try {
			 result = getServiceImp(request).updateDocNum(request);
			 UserOperHelper.setOperSuccess(true);
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
			UserOperHelper.setOperSuccess(false);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(result);
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Updates an existing document from the posted form. The status is read before the update
		// so the "10" check refers to what the page posted.
		KmssMessages messages = new KmssMessages();
		KmImissiveSignMainForm kmImissiveSignMainForm = (KmImissiveSignMainForm) form;
		try {
			String status = kmImissiveSignMainForm.getDocStatus();
			if (!"POST".equals(request.getMethod())) {
				throw new UnexpectedRequestException();
			}
			getServiceImp(request).update(kmImissiveSignMainForm, new RequestContext(request));
			// For status "10" a back button to the edit page is registered, carrying fdId from the
			// request and the form's template id.
			if(status.equals("10")){
				KmssReturnPage.getInstance(request)
						.addMessages(messages)
						.addButton("button.back","kmImissiveSignMain.do?method=edit&fdId="+request.getParameter("fdId")+ "&fdTemplateId=" + kmImissiveSignMainForm.getFdTemplateId(),false).save(request);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// Errors return to the edit forward so the user can correct and resubmit.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("edit", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}


	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		// 1、构造查询条件
		super.changeFindPageHQLInfo(request, hqlInfo);
		CriteriaValue cv = new CriteriaValue(request);
		String categoryId = cv.poll("fdTemplate");
		String whereStr = hqlInfo.getWhereBlock();
		StringBuilder hql = new StringBuilder(((StringUtil.isNull(whereStr)) ? "1=1 " : whereStr));
		String mydoc = cv.poll("mydoc");
		String mydept = cv.poll("mydept");
		String docStatus = cv.poll("docStatus");
		// A docStatus filter is added here unless the status is "00". The same value can be
		// applied again further down, by the approvalsign branch or the non-mydoc branch.
		if(StringUtil.isNotNull(docStatus) && !"00".equals(docStatus)){
			hql.append(" and kmImissiveSignMain.docStatus =:docStatus");
			hqlInfo.setParameter("docStatus",docStatus);
		}
		/*增加过滤离线拟稿的查询条件*/
		if(!"manageList".equals(request.getParameter("method"))){
			String fdIsOffLine = cv.poll("fdIsOffLine");
			if(StringUtil.isNotNull(fdIsOffLine) && "1".equals(fdIsOffLine)){
				hql.append(" and kmImissiveSignMain.fdIsOffLine =:fdIsOffLine");
				hqlInfo.setParameter("fdIsOffLine",Boolean.TRUE);
			} else {
				hql.append(" and (kmImissiveSignMain.fdIsOffLine =:fdIsOffLine or kmImissiveSignMain.fdIsOffLine is null)") ;
				hqlInfo.setParameter("fdIsOffLine",Boolean.FALSE);
			}
		}
		// 1)、与我相关的
		if (StringUtil.isNotNull(mydoc)) {
			hql.append(" and kmImissiveSignMain.docStatus !='00'");
			mydoc = mydoc.trim().toLowerCase();
			if ("create".equals(mydoc)) {
				hql.append(" and kmImissiveSignMain.docCreator.fdId=:docCreator");
				hqlInfo.setParameter("docCreator", UserUtil.getUser().getFdId());
				hqlInfo.setWhereBlock(hql.toString());
			} else if ("approval".equals(mydoc)) {
				SysFlowUtil.buildLimitBlockForMyApproval("kmImissiveSignMain", hqlInfo);
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
			} else if ("approved".equals(mydoc)) {
				SysFlowUtil.buildLimitBlockForMyApproved("kmImissiveSignMain", hqlInfo);
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
			}else if ("approvalsign".equals(mydoc)) {
				if(StringUtil.isNotNull(docStatus)){
					hql.append(" and kmImissiveSignMain.docStatus =:docStatus");
					hqlInfo.setParameter("docStatus", docStatus);
				}else{
					hql.append(" and (kmImissiveSignMain.docStatus = '20' or kmImissiveSignMain.docStatus = '11')");
				}
			}
		} else {
			// 2)、本部门相关的
			SysOrgElement fdDept = UserUtil.getUser().getFdParent();
			if (UserUtil.checkRole("ROLE_KMIMISSIVE_VIEWMYDEPTDOC_SIGN") && fdDept != null && !UserUtil.getKMSSUser().isAdmin()) {
				List l = new ArrayList();
				l.add(fdDept);
				List handlerIds = getSysOrgCoreService().expandToPersonIds(l);
				// mydept "create" lists documents created in the department and "approved" lists
				// those approved by its members. With no mydept, both sets are combined with "or".
				if (StringUtil.isNotNull(mydept)) {
					mydept = mydept.trim().toLowerCase();
					if ("create".equals(mydept)) {
						hql.append(" and (kmImissiveSignMain.docCreator.fdId in (:handlerIds))");
						hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
						hqlInfo.setParameter("handlerIds", handlerIds);
						hqlInfo.setWhereBlock(hql.toString());
					} else if ("approved".equals(mydept)) {
						HQLInfo lbpmhqlInfo = LbpmUtil.buildLimitBlockForMyApproved("kmImissiveSignMain", handlerIds, hqlInfo);
						hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
						hql.append(" and (" + lbpmhqlInfo.getWhereBlock() + ")");
						hqlInfo.setWhereBlock(hql.toString());
					}
				} else {
					HQLInfo lbpmhqlInfo = LbpmUtil.buildLimitBlockForMyApproved("kmImissiveSignMain", handlerIds, hqlInfo);
					hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
					hql.append(" and (kmImissiveSignMain.docCreator.fdId in (:handlerIds) or (" + lbpmhqlInfo.getWhereBlock() + "))");
					hqlInfo.setParameter("handlerIds", handlerIds);
					hqlInfo.setWhereBlock(hql.toString());
				}
			}
			// A given docStatus filters exactly. Otherwise flag "finished" lists status "30",
			// status "41" or filed records, and all other lists except manageList exclude "00".
			if (StringUtil.isNotNull(docStatus)) {
				hql.append(" and kmImissiveSignMain.docStatus =:docStatus");
				hqlInfo.setParameter("docStatus", docStatus);
			} else {
				String flag = cv.poll("flag");
				if ("finished".equals(flag)) {
					hql.append(" and (kmImissiveSignMain.docStatus = '30' or kmImissiveSignMain.docStatus = '41' or kmImissiveSignMain.fdIsFiling =:fdIsFiling )");
					hqlInfo.setParameter("fdIsFiling", true);
				} else if (!"manageList".equals(request.getParameter("method"))) {
					hql.append(" and kmImissiveSignMain.docStatus !='00'");
				}
			}
		}

		// The fdTemplate criterion is first tried as a category id and matched by hierarchy-id
		// prefix, which includes subcategories. If no category has that id, it is treated as a
		// template id and matched exactly.
		if (StringUtil.isNotNull(categoryId)) {
			// 3)、按分类或模板筛选
			SysCategoryMain category = (SysCategoryMain) getCategoryMainService().findByPrimaryKey(categoryId, null,
					true);
			if (category != null) {
				hql.append(" and kmImissiveSignMain.fdTemplate.docCategory.fdHierarchyId like :category");
				hqlInfo.setParameter("category", category.getFdHierarchyId() + "%");
			} else {
				hql.append(" and kmImissiveSignMain.fdTemplate.fdId = :template");
				hqlInfo.setParameter("template", categoryId);
			}
		}

		// Filters by a substring of the send-to unit name; the value is trimmed and wrapped in
		// "%".
		String SigntoUnit = cv.poll("SigntoUnit");
		if (StringUtil.isNotNull(SigntoUnit)) {
			hql.append(" and ( kmImissiveSignMain.fdSendtoUnit.fdName like:sendtoUnit)");
			hqlInfo.setParameter("sendtoUnit", "%" + SigntoUnit.trim() + "%");
		}

		// The deadline filter applies only when a docStatus was given.
		if(StringUtil.isNotNull(docStatus)){
			String fdDeadType = cv.poll("fdDeadType");
			if(StringUtil.isNotNull(fdDeadType)){
				if("normal".equals(fdDeadType)){
					// For statuses "30" and "00", a document counts as in time when the deadline's
					// date is not before the publish date; the time of day is ignored. Other
					// statuses compare the deadline with today at midnight.
					if("30".equals(docStatus) || "00".equals(docStatus)){
						hql.append(" and ( kmImissiveSignMain.fdDeadTime is null or ( YEAR(kmImissiveSignMain.fdDeadTime) * 10000 + MONTH(kmImissiveSignMain.fdDeadTime) * 100 + DAY(kmImissiveSignMain.fdDeadTime) >= YEAR(kmImissiveSignMain.docPublishTime) * 10000 + MONTH(kmImissiveSignMain.docPublishTime) * 100 + DAY(kmImissiveSignMain.docPublishTime)) )");
					}else{
						hql.append(" and ( kmImissiveSignMain.fdDeadTime is null or kmImissiveSignMain.fdDeadTime >=:nowDate)");
						hqlInfo.setParameter("nowDate", DateUtil.removeTime(new Date()).getTime());
					}
				}else if("overdue".equals(fdDeadType)){
					if("30".equals(docStatus) || "00".equals(docStatus)){
						// The overdue test for published and "00" records negates the in-time
						// test. Y*10000 + M*100 + D turns a date into one integer per calendar
						// day, and since M*100 + D stays below 10000, a later day always gives a
						// larger number while the time of day is ignored.
						hql.append(" and ( kmImissiveSignMain.fdDeadTime is not null and  not ( YEAR(kmImissiveSignMain.fdDeadTime) * 10000 + MONTH(kmImissiveSignMain.fdDeadTime) * 100 + DAY(kmImissiveSignMain.fdDeadTime) >= YEAR(kmImissiveSignMain.docPublishTime) * 10000 + MONTH(kmImissiveSignMain.docPublishTime) * 100 + DAY(kmImissiveSignMain.docPublishTime)) )");
					}else{
						// For other statuses a document is overdue when its deadline is set and
						// earlier than today with the time part removed.
						hql.append(" and kmImissiveSignMain.fdDeadTime is not null and  kmImissiveSignMain.fdDeadTime <:nowDate");
						hqlInfo.setParameter("nowDate", DateUtil.removeTime(new Date()).getTime());
					}
				}
			}
		}

		// CriteriaUtil writes the remaining criteria into hqlInfo. Whatever where block hqlInfo
		// then holds, including any workflow limit set above, is appended after " and ", and the
		// whole builder becomes the final where block.
		CriteriaUtil.buildHql(cv, hqlInfo, KmImissiveSignMain.class);
		if (StringUtil.isNotNull(hqlInfo.getWhereBlock())){
			hql.append(" and ").append(hqlInfo.getWhereBlock());
		}
		hqlInfo.setWhereBlock(hql.toString());
		//个人空间
		buildHomeZoneHql(cv, hqlInfo, request);
		// A q.docStatus of "30" is passed to the page as fdstatus.
		String fdstatus=request.getParameter("q.docStatus");
		if(StringUtil.isNotNull(fdstatus)&&"30".equals(fdstatus)){
			request.setAttribute("fdstatus",fdstatus);
		}
	}
	private void  buildHomeZoneHql(CriteriaValue cv,HQLInfo hqlInfo,HttpServletRequest request){
		// Adds personal-space filters. mysign (the current user) takes precedence over tasign,
		// whose user comes from the userid parameter. If the user id or the view value is empty,
		// the query is left unchanged.
		String whereStr = hqlInfo.getWhereBlock();
		StringBuilder where = new StringBuilder(((StringUtil.isNull(whereStr)) ? "1=1 " : whereStr));
		String self = cv.poll("mysign");
		String tadoc = cv.poll("tasign");
		boolean isSelfDoc = StringUtil.isNotNull(self);
		String mydoc = (isSelfDoc) ? self : tadoc;
		String userId = (isSelfDoc) ? UserUtil.getUser().getFdId() :request.getParameter("userid");
		if(StringUtil.isNull(userId)){
			return;
		}

		if(StringUtil.isNull(mydoc)){
			return;
		}
		if (StringUtil.isNotNull(mydoc)) {
			mydoc = mydoc.toLowerCase();
			// "create" works for both own and other users' spaces; "approval" and "approved" are
			// honoured only for the user's own space and are ignored for someone else's.
			if ("create".equals(mydoc)) {
				where.append(" and kmImissiveSignMain.docCreator.fdId=:docCreator");
				hqlInfo.setParameter("docCreator", userId);
				hqlInfo.setWhereBlock(where.toString());
			} else if ("approval".equals(mydoc) && isSelfDoc) {
				SysFlowUtil.buildLimitBlockForMyApproval("kmImissiveSignMain", hqlInfo);
			} else if ("approved".equals(mydoc) && isSelfDoc) {
				SysFlowUtil.buildLimitBlockForMyApproved("kmImissiveSignMain", hqlInfo);
			}
		}
	}

	//文档打印
	public ActionForward print(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                               HttpServletResponse response) throws Exception {
		// Print page. When the template has the print designer enabled and _ptype is not "old", it
		// forwards straight to sysprint; otherwise it uses the old print page. The form is
		// converted back into a model only to feed the print data.
		TimeCounter.logCurrentTime("Action-print", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			HtmlToMht.setLocaleWhenExport(request);
			loadActionForm(mapping, form, request, response);
			KmImissiveSignMainForm signForm = (KmImissiveSignMainForm) form;
			// 查找模板
			KmImissiveSignTemplate template = (KmImissiveSignTemplate) this.getKmImissiveSignTemplateService()
					.findByPrimaryKey(signForm.getFdTemplateId());
			// 1、模板是否启用系统模板打印
			boolean enable = getSysPrintMainCoreService().isEnablePrintTemplate(template, null, request);
			KmImissiveSignMain main = (KmImissiveSignMain) getServiceImp(null).convertFormToModel(signForm, null,
					new RequestContext(request));
			// 2、初始化打印数据
			getSysPrintMainCoreService().initPrintData(main, signForm, request);
			if (enable) {
				// 在新版界面展示按钮
				request.setAttribute("isShowSwitchBtn", "true");
			}
			String printPageType = request.getParameter("_ptype");
			// 3、如果启用打印设计器,以及打印页面显示新版
			if (enable && !"old".equals(printPageType)) {
				// The designer path returns from inside the try block, so the closing timer entry
				// below is skipped for it.
				return mapping.findForward("sysprint");
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-print", false, getClass());

		// 使用旧版打印模板
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("print", mapping, form, request, response);
	}

	/*
	 * 编辑文号
	 */
	public ActionForward editDocNum(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                    HttpServletResponse response) throws Exception {
		// Loads the document and opens the number-editing dialog; load errors go to the failure
		// page.
		TimeCounter.logCurrentTime("Action-editDocNum", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			loadActionForm(mapping, form, request, response);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-editDocNum", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("editdocnum", mapping, form, request, response);
	}

	/*
	 * 重新设置文号
	 */
	public ActionForward updateDocNum(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Saves a manually edited number, rule and flow number. repeat starts as true, so only a
		// service answer of false counts as success.
		TimeCounter.logCurrentTime("Action-updateDocNum", true, getClass());
		KmssMessages messages = new KmssMessages();
		boolean repeat = true;
		try {
			if (!"POST".equals(request.getMethod()))
				throw new UnexpectedRequestException();
			KmImissiveSignMainForm kmImissiveSignMainForm = (KmImissiveSignMainForm) form;
			String fdId = kmImissiveSignMainForm.getFdId();
			String fdDocNum = kmImissiveSignMainForm.getFdDocNum();
			String fdNoRule = kmImissiveSignMainForm.getFdNoRule();
			String fdFlowNo = kmImissiveSignMainForm.getFdFlowNo();
			repeat = getServiceImp(request).updateDocNum(fdId, fdDocNum, fdNoRule, fdFlowNo);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-updateDocNum", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("editdocnum", mapping, form, request, response);
		}
		// On success the script sets top.returnValue=true, which tells the opener dialog that the
		// number was saved.
		if (!repeat) {
			KmssReturnPage rtnPage = KmssReturnPage.getInstance(request);
			rtnPage.addScriptCode("top.returnValue=true;");
			rtnPage.addMessages(messages).addButton(0).save(request);
			return getActionForward("success", mapping, form, request, response);
		}
		// A duplicate number returns to the dialog with an error message and a localized repeatMsg
		// text.
		messages.addError(new KmssMessage("km-imissive:kmImissiveSignMain.message.error.fdDocNum.repeat"));
		KmssReturnPage.getInstance(request).addMessages(messages).save(request);
		request.setAttribute("repeatMsg", ResourceUtil.getString("kmImissive.editDocNum.repeat", "km-imissive"));
		return getActionForward("editdocnum", mapping, form, request, response);
	}


	// 查看页面附导航栏过滤条件
	private static final String __findPageByFiling = "(kmImissiveSignMain.fdIsFiling = false or kmImissiveSignMain.fdIsFiling is null)";
	/**
	 * With no requested order, lists are sorted by secret grade order, highest first.
	 */
	protected String getFindPageOrderBy(HttpServletRequest request, String curOrderBy) throws Exception {
		if(StringUtil.isNull(curOrderBy)){
			curOrderBy = "kmImissiveSignMain.fdSecretGrade.fdOrder desc";
		}
		return curOrderBy;
	};

	/**
	 * Joins the filter for unfiled documents (fdIsFiling false or null) with the given where block
	 * using " and ".
	 */
	protected String getFindPageByFiling(HttpServletRequest request, String whereBlock) {
			return StringUtil.linkString(__findPageByFiling, " and ", whereBlock);
	}

	/*
	 * 归档
	 * filing
	 */
	public ActionForward filing(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Files one document, identified by fdId, through the service; errors go to the failure
		// page.
		TimeCounter.logCurrentTime("Action-filing", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String id =  request.getParameter("fdId");
			getServiceImp(request).updateForFiling(id);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-filing", false, getClass());
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	/*
	 * 归档所有
	 * filing
	 */
	public ActionForward filingall(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Files all selected documents. With authorization areas enabled, the ids are first
		// reduced to those the user may file through "method=filing&fdId=${id}". Five selected
		// with three allowed gives an info message counting 2, and only the three are filed. A
		// null selection files nothing.
		TimeCounter.logCurrentTime("Action-filingall", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String[] ids =  request.getParameterValues("List_Selected");
			if (ISysAuthConstant.IS_AREA_ENABLED && ids != null) {
				String[] authIds = SysAuthAreaUtils.removeNoAuthIds(ids, request, "method=filing&fdId=${id}");
				int noAuthIdNum = ids.length - authIds.length;
				if (noAuthIdNum > 0) {
					messages.addMsg(new KmssMessage("sys-authorization:area.batch.operation.info",noAuthIdNum));
				}
				if (!ArrayUtils.isEmpty(authIds)) {
					getServiceImp(request).updateForFiling(authIds);
				}
			} else {
				if( ids != null ) {
					getServiceImp(request).updateForFiling(ids);
				}
			}

		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-filingall", false, getClass());
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

	
	protected ISysReadLogService sysReadLogService;

	/**
	 * Read-log service, cached like the others, used by viewReadLog.
	 */
	public ISysReadLogService getSysReadLogService() {
		if (sysReadLogService == null) {
			sysReadLogService = (ISysReadLogService) getBean("sysReadLogService");
		}
		return sysReadLogService;
	}
	
	public ActionForward viewReadLog(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Lists who has read a record. Only a request with both modelId and modelName empty is
		// rejected. Each row's second column is taken as the reader name; names are joined with
		// ";" and no trailing separator, and the row count is published with them.
		KmssMessages messages = new KmssMessages();
		try {
			String modelId = request.getParameter("modelId");
			String modelName = request.getParameter("modelName");
			if (StringUtil.isNull(modelId) && StringUtil.isNull(modelName)) {
				throw new KmssException(new KmssMessage("sys-readlog:sysReadLog.error.modelIdAndModelName"));
			}
			List readerList = getSysReadLogService().getReaderList(modelId,modelName);
			if(readerList != null){
				StringBuffer readerNameList = new StringBuffer();
				for(int i=0;i<readerList.size();i++){
					Object[] readerInfo = (Object[])readerList.get(i);
					String name = (String)readerInfo[1];
					if(i==readerList.size()-1){
						readerNameList.append(name);
					}
					else {
						readerNameList.append(name + ";");
					}
					
				}
				request.setAttribute("fdReaderNameList", readerNameList.toString());
				request.setAttribute("fdReadNameCount",  readerList.size());
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("viewReadLog");
	}

	/*
	 * 文件签章
	 */
	public ActionForward saveSignatureAndTime(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Lets the service read the signature and time from the request, then writes its result
		// string as the raw body. A failure writes an empty body and sets the operation log to
		// unsuccessful.
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		String result = "";
		try {
			result = getServiceImp(request).updateSignatureAndTime(request);
			UserOperHelper.setOperSuccess(true);
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
			UserOperHelper.setOperSuccess(false);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(result);
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	/**
	 * 动态申请审批签发节点正文
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward approveSign(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Submits the document for approval with status "20" through the parent update. The
		// outcome is read from the KMSS_RETURNPAGE request attribute, so this relies on the parent
		// having saved a return page.
		String id = request.getParameter("fdId");
		String dbDocStatus = "20";
		KmImissiveSignMainForm mainForm = (KmImissiveSignMainForm) form;
		mainForm.setDocStatus(dbDocStatus);
		ActionForward af = super.update(mapping,form,request,response);
		KmssReturnPage returnPage  = (KmssReturnPage) request.getAttribute("KMSS_RETURNPAGE");
		KmssMessages kmssMessages = returnPage.getMessages();
		if(kmssMessages != null && kmssMessages.hasError()){
			List<KmssMessage> msgs = kmssMessages.getMessages();
			if(msgs != null && msgs.size() >0 ){
				KmssMessage msg = msgs.get(0);
				Throwable t =msg.getThrowable();
				// Only a version-conflict lock exception on the first message is handled. The
				// current record is reloaded, the form temporarily takes the stored status while
				// being converted into and back from the model, then status "20" is restored and
				// the view page is shown.
				if(t != null && t instanceof ComponentLockerVersionException){
					if(!StringUtil.isNull(id)){
						IBaseModel model = getServiceImp(request).findByPrimaryKey(id,
								null, true);
						if (model != null) {
							String returnStatus =mainForm.getDocStatus();
							mainForm.setDocStatus(((KmImissiveSignMain)model).getDocStatus());
							getServiceImp(request).convertFormToModel((IExtendForm) form, model,
									new RequestContext(request));
							getServiceImp(request).convertModelToForm((IExtendForm) form, model,
									new RequestContext(request));
							mainForm.setDocStatus(returnStatus);
						}
					}
					af =getActionForward("view",mapping,form,request,response);
				}
			}
		}

		/**发文审批完成同步更新正文状态*/
		if("30".equals(dbDocStatus) && !kmssMessages.hasError()){
			IBaseModel mainModel =  getServiceImp(request).findByPrimaryKey(id,
					null, true);
			((KmImissiveSignMain)mainModel).setDocStatus("30");
			getServiceImp(request).update(mainModel);
		}
		return  af;
	}

	/**
	 * 文件主模板重新应用
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward changeTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Re-applies the template fdTemplateId to the documents named in the values parameter; the
		// format of that list is up to the service.
		KmssMessages messages = new KmssMessages();
		String templateId = request.getParameter("fdTemplateId");
		String ids = request.getParameter("values");
		try {
			getServiceImp(request).updateDucmentTemplate(ids,templateId);
		} catch (Exception e) {
			messages.addError(e);
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	/**
	 *查看页面
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@Override
	public ActionForward view(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// View page. The model is fetched before loadActionForm so the current workflow node and
		// the offline flag are known. Errors, including an unknown id, go to the failure page.
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		KmImissiveSignMain kmImissiveSignMain  = null;
		try {
			String id = request.getParameter("fdId");
			if (!StringUtil.isNull(id)) {
			    kmImissiveSignMain = (KmImissiveSignMain) getServiceImp(request).findByPrimaryKey(id, null, true);
                String curNode = getCurNode(request, id);
                request.setAttribute("curNode", curNode);
                loadActionForm(mapping, form, request, response);
			}

		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		// A stored offline flag of true routes to viewOffLine. A null flag counts as not offline.
		if(kmImissiveSignMain.getFdIsOffLine()!=null&&kmImissiveSignMain.getFdIsOffLine()){
			return getActionForward("viewOffLine", mapping, form, request, response);
		}
		if("singletab".equals(KmImissiveConfigUtil.getDisplayMode())){
			if("vertical".equals(KmImissiveConfigUtil.getNavMode())) {
				return getActionForward("singletabviewV", mapping, form, request, response);
			}else{
                return getActionForward("singletabviewH", mapping, form, request, response);
			}
		}
		// Other modes build the forward name from the display mode: "flat" gives "flatview".
		return getActionForward((KmImissiveConfigUtil.getDisplayMode()+"view"), mapping, form, request, response);
	}

	/*
	 * 首页获取数量
	 */
	public ActionForward getCount(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Home-page counter. The service count (argument false) is wrapped as {"count": value} in
		// the lui-source request attribute, and errors go to the failure page.
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		String count = "0";
		JSONObject json = new JSONObject();
		try {
			count = getServiceImp(request).getCount(false);
			json.put("count", count);
			request.setAttribute("lui-source",json.toString());
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("lui-source");
	}

	@Override
    public ActionForward printBatch(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                    HttpServletResponse response) throws Exception {
        // Batch print. fdIds is split on ",". Each id is loaded and converted into a new form
        // passed to the page as kmSignFormList; ids that resolve to nothing are skipped.
        String fdIds = request.getParameter("fdIds");
        String[] fdId = fdIds != null ? fdIds.split(",") : null;
        List<KmImissiveSignMainForm> signFormList = new ArrayList<KmImissiveSignMainForm>();
		List<IBaseModel> signLogList = new ArrayList<IBaseModel>();
        KmImissiveSignMain kmImissiveSignMain = null;
        for (String id : fdId) {
            kmImissiveSignMain = null;
            KmImissiveSignMainForm signForm = null;
            kmImissiveSignMain = (KmImissiveSignMain) getServiceImp(request).findByPrimaryKey(id, KmImissiveSignMain.class, true);
            if (kmImissiveSignMain != null) {
                signForm = (KmImissiveSignMainForm) getServiceImp(request).convertModelToForm(signForm, kmImissiveSignMain,
                        new RequestContext(request));
                signFormList.add(signForm);
				signLogList.add(kmImissiveSignMain);
            }
        }

		// The printed records are logged in one call only when logging of Action_printBatch is
		// allowed and at least one record was found.
		if (UserOperHelper.allowLogOper("Action_printBatch", getServiceImp(request).getModelName()) && !ArrayUtil.isEmpty(signLogList)) {
			if(signLogList.get(0) instanceof IBaseModel){
				UserOperContentHelper.putFinds(signLogList);
			}
		}

        request.setAttribute("isPrintBatch", "true");
        request.setAttribute("kmSignFormList", signFormList);
        return mapping.findForward("printBatch");
    }

	@Override
	public ActionForward listChildren(ActionMapping mapping, ActionForm form, HttpServletRequest request,
					 HttpServletResponse response) throws Exception {
		// The parent action fills the list data first; a non-empty forwardStr then only changes
		// which page renders it.
		String forwardStr = request.getParameter("forwardStr");
		ActionForward list = super.listChildren(mapping, form, request, response);
		if(StringUtil.isNotNull(forwardStr)){
			return getActionForward(forwardStr, mapping, form, request, response);
		}
		return list;
	}

	//格子打印
	public ActionForward printLattice(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Grid print reuses view to load the form and request attributes, drops view's own
		// forward, and always returns printLattice.
		HtmlToMht.setLocaleWhenExport(request);
		view(mapping, form, request, response);
		return mapping.findForward("printLattice");
	}

	/**
	 * 通过wps套红，返回正文Id
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
     */
	public ActionForward loadWpsHeadWordList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
	// Starts WPS red-heading for a document with the chosen template, bookmarks and node name, and
	// writes {"wpsId": id}. It writes {} when the document or id is missing; the id is later used
	// to poll getSetRedResult.
	TimeCounter.logCurrentTime("Action-clearDraftByWps", true, getClass());
	KmssMessages messages = new KmssMessages();
	try {
		JSONObject json = new JSONObject();
		String fdId = request.getParameter("fdId");
		String fdTemplateModelId = request.getParameter("fdTemplateModelId");
		String books = request.getParameter("books");
		String nodeName = request.getParameter("nodeName");
		KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) getServiceImp(request).findByPrimaryKey(fdId);
		if(kmImissiveSignMain!=null) {
			String wpsId = getServiceImp(request).saveSetRedByWps(kmImissiveSignMain,nodeName,fdTemplateModelId,books);
			if(StringUtil.isNotNull(wpsId)){
				json.put("wpsId",wpsId);
			}
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-clearDraftByWps", false, getClass());
		return null;
	}

	/**
	 * 获取wps云转换后的正文地址--》创建生成对应正文的附件
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
     */
	public ActionForward getSetRedResult(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Polls the WPS conversion result. The WPS center is preferred over WPS cloud. Status "1"
		// with a download URL saves the converted body and answers "true"; status "2" answers
		// "false"; any other state leaves the body empty. Status values must be the strings "1" or
		// "2".
		String fdId = request.getParameter("fdId");
		String fdTaskId = request.getParameter("fdTaskId");
		KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) getServiceImp(request).findByPrimaryKey(fdId);
		if(kmImissiveSignMain!=null) {
			JSONObject object = null;
			if (SysAttWpsCenterUtil.isEnable()) {
				object = SysAttWpsCenterUtil.getCovertDownload(fdTaskId);
			} else if (SysAttWpsCloudUtil.isEnable()) {
				object = SysAttWpsCloudUtil.getCovertDownload(kmImissiveSignMain.getFdId(), KmImissiveSignMain.class.getName(),"2");
			}
			if(object!=null&&object.containsKey("fdStatus")){
				if ("1".equals(object.get("fdStatus"))) {
					if (object.containsKey("fdDownloadUrl")) {
						String fdDownloadUrl = object.getString("fdDownloadUrl");
						if(StringUtil.isNotNull(fdDownloadUrl)){
							getServiceImp(request).saveSetRedResultByWps(kmImissiveSignMain,fdDownloadUrl);
						}
						response.setCharacterEncoding("utf-8");
						response.getWriter().write("true");
					}
				} else if ("2".equals(object.get("fdStatus"))) {
					response.setCharacterEncoding("utf-8");
					response.getWriter().write("false");
				}
			}
		}
		return null;

	}


	/**
	 * 确认督办
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
     */
	@Override
	public ActionForward  updateConfirmSupervise(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Confirms supervision of the given model and answers {"flag":"true"}, or "false" if the
		// service throws.
		TimeCounter.logCurrentTime("Action-editToSupervise", true, getClass());
		String result = "true";
		try {
			String fdModelId = request.getParameter("fdModelId");
			String fdModelName = request.getParameter("fdModelName");
			getServiceImp(request).updateConfirmSupervise(fdModelId,fdModelName);
		} catch (Exception e) {
			result = "false";
		}
		JSONObject json = new JSONObject();
		json.put("flag", result);
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(json.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	/**
	 * 云签发送-信息扩展
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward openYqqExtendInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Opens the page for extra yqq send details. For process type 2 the current handlers are
		// expanded into persons and the current user is removed, so signPersons lists only the
		// other co-signers.
		TimeCounter.logCurrentTime("Action-openYqqExtendInfo", true, getClass());
		KmssMessages messages = new KmssMessages();
		String signFlag = request.getParameter("signFlag");
		try {
			String signId = request.getParameter("signId");
			KmImissiveSignMain kmImissiveSignMain  = (KmImissiveSignMain) getServiceImp(request).findByPrimaryKey(signId);
			if(kmImissiveSignMain != null){
				SysOrgPerson user=UserUtil.getUser();
				//处理人类型
				int processType =ImissiveUtil.getProcessType(signId);
				List<SysOrgElement> signPersons =new ArrayList<SysOrgElement>();
				if(processType==2){
					List<SysOrgElement> currentHandlers = ImissiveUtil.getCurrentHandlers(signId);
					if(currentHandlers!=null&&currentHandlers.size()>0){
						signPersons = getSysOrgCoreService().expandToPerson( currentHandlers);
						signPersons.remove(user); //排除自己
					}
				}
				request.setAttribute("fdSigner", user);
				request.setAttribute("phone", user.getFdMobileNo());
				request.setAttribute("signPersons", signPersons);
				request.setAttribute("kmImissiveSignMain", kmImissiveSignMain);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-openYqqExtendInfo", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("edit", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
		// signFlag "cfca" selects the cfca variant of the page; any other value uses extendinfo.
		if("cfca".equals(signFlag)){
			return getActionForward("extendinfoCfca", mapping, form, request, response);
		}
		return getActionForward("extendinfo", mapping, form, request, response);
	}

    //组件锁
	private IComponentLockService componentLockService = null;
	/**
	 * Lock service that sendYqq uses to serialise concurrent sends for one document.
	 */
	private IComponentLockService getComponentLockService()
	{
		if (componentLockService == null)
		{
			componentLockService = (IComponentLockService) SpringBeanUtil.getBean("componentLockService");
		}
		return componentLockService;
	}

	/**
	 * 发送信息到云签
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward sendYqq(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Sends a document to the yqq channel while holding a component lock on the document id,
		// so two concurrent sends do not overlap. The answer is {"signId", "sendStatus"}; errors
		// go to the error forward. If no document is found, sendStatus stays true and signId is
		// omitted.
		TimeCounter.logCurrentTime("Action-sendYqq", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject rtnObject = new JSONObject();
	   //增加锁
        KmImissiveNumberLock kmImissiveNumberLock =new KmImissiveNumberLock("sign");
		Boolean sendStatus = true;
		try {
			String signId = request.getParameter("signId");
			String phone = request.getParameter("phone");
			String fdEnterprise = request.getParameter("fdEnterprise");
			// Phone and enterprise are trimmed before sending so surrounding spaces are not passed
			// on.
			if(StringUtil.isNotNull(phone)){
				phone =phone.trim();
			}
			if(StringUtil.isNotNull(fdEnterprise)){
				fdEnterprise =fdEnterprise.trim();
			}
			SysOrgPerson singer = UserUtil.getUser();
			KmImissiveSignMain kmImissiveSignMain  = (KmImissiveSignMain) getServiceImp(request).findByPrimaryKey(signId);
			if(kmImissiveSignMain!=null){
				//添加组件锁保证并发
				getComponentLockService().tryLock(kmImissiveNumberLock,kmImissiveSignMain.getFdId());
				int processType =ImissiveUtil.getProcessType(kmImissiveSignMain.getFdId()); //0发送，1回退
				// Types 0 and 1 send with the caller's phone and record one signing entry for the
				// current user. Type 2 sends to every person expanded from the current handlers
				// and records one entry each. Entries are added only when the send succeeds.
				if(processType==0){
					sendStatus =  getKmImissiveSignYqqSignService().sendYqq(kmImissiveSignMain,phone,fdEnterprise,null);
					//新增发送信息
					if(sendStatus){
						addOutSign(signId,singer);
					}
				}else if(processType==1){
					sendStatus =  getKmImissiveSignYqqSignService().sendYqq(kmImissiveSignMain,phone,fdEnterprise,null);
					//回退时候原纪录还在
					if(sendStatus){
						addOutSign(signId,singer);
					}
				}else if(processType==2){
					//会签
					List<SysOrgElement> currentHandlers = ImissiveUtil.getCurrentHandlers(signId);
					if(currentHandlers!=null&&currentHandlers.size()>0){
						List<SysOrgPerson> persons = getSysOrgCoreService().expandToPerson(currentHandlers);
						sendStatus = getKmImissiveSignYqqSignService().sendYqq(kmImissiveSignMain,null,fdEnterprise,persons);
						if(sendStatus) {
							for (SysOrgElement person : persons) {
								addOutSign(signId, person);
							}
						}
					}
				}
                getComponentLockService().unLock(kmImissiveNumberLock);
                rtnObject.put("signId",signId);
			}
		} catch (Exception e) {
		    getComponentLockService().unLock(kmImissiveNumberLock);
			messages.addError(e);
			e.printStackTrace();
		}finally {
            // The finally block releases the lock on every path, including exceptions.
            getComponentLockService().unLock(kmImissiveNumberLock);
        }
		TimeCounter.logCurrentTime("Action-sendYqq", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return getActionForward("error", mapping, form, request, response);
		}
		rtnObject.put("sendStatus", String.valueOf(sendStatus));
		response.setCharacterEncoding("utf-8");
		response.getWriter().println(rtnObject.toString());
		return null  ;
	}
	/**
	 * Records that a person was sent a document for yqq signing. An existing record for the same
	 * document and person makes this a no-op, so repeat sends do not duplicate it. A new record
	 * starts with status "00" and type "yqq".
	 */
	private void addOutSign(String signId,SysOrgElement docCreator) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmImissiveOutSign.fdMainId=:fdMainId and kmImissiveOutSign.docCreator.fdId =:docCreatorId");
		hqlInfo.setParameter("fdMainId",signId);
		hqlInfo.setParameter("docCreatorId",docCreator.getFdId());
		KmImissiveOutSign kmImissiveOutSign =(KmImissiveOutSign)getKmImissiveOutSignService().findFirstOne(hqlInfo) ;
		if(kmImissiveOutSign!=null){
			return;
		}
		KmImissiveOutSign outsign = new KmImissiveOutSign();
		outsign.setFdMainId(signId);
		outsign.setFdStatus("00");
		outsign.setFdType("yqq");
		outsign.setDocCreator(docCreator);
		getKmImissiveOutSignService().add(outsign);
	}


	/**
	 * 创建公文智办任务
	 * @param request
	 * @return
	 */
	public ActionForward smartOfficial(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)  throws Exception {
		// Starts a smart-official task on a document's content and answers
		// {"success":true,"taskId":...}. An empty task id gives success false, and an exception
		// adds its message as msg.
		String fdModelId = request.getParameter("fdModelId");
		String fdModelName = request.getParameter("fdModelName");
		String fdKey = request.getParameter("fdKey");
		String preInstallTemplate = request.getParameter("preInstallTemplate");
		String nodeName = request.getParameter("nodeName");
	    com.alibaba.fastjson.JSONObject resObj = new com.alibaba.fastjson.JSONObject();
		try{
		    String taskId = getServiceImp(request).updateContentByOfficialSmart(fdModelId, fdModelName, fdKey, preInstallTemplate, nodeName);
			if(StringUtil.isNotNull(taskId)) {
				resObj.put("success", Boolean.TRUE);
				resObj.put("taskId", taskId);
			}else{
                resObj.put("success", Boolean.FALSE);
			}
        }catch(Exception e){
			resObj.put("success", Boolean.FALSE);
			resObj.put("msg", e.getMessage());
			e.printStackTrace();
        }
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(resObj.toJSONString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}
    /**
     * 获取公文智办任务结果并更新正文
     * @param request
     * @return
     */
    public ActionForward getSmartOfficialRes(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)  throws Exception {
		// Fetches a smart-official task result and updates the content. It answers success true
		// with the task id when the service reports true, otherwise false, adding msg on
		// exceptions.
		String fdModelId = request.getParameter("fdModelId");
		String fdModelName = request.getParameter("fdModelName");
		String fdKey = request.getParameter("fdKey");
		String taskId = request.getParameter("taskId");
		com.alibaba.fastjson.JSONObject resObj = new com.alibaba.fastjson.JSONObject();
		try{
            boolean res = getServiceImp(request).updateOfficialSmartRes(fdModelId, fdModelName, fdKey, taskId);
            if(res){
				resObj.put("success", Boolean.TRUE);
				resObj.put("taskId", taskId);
			}else{
                resObj.put("success", Boolean.FALSE);
            }
        }catch(Exception e){
			resObj.put("success", Boolean.FALSE);
			resObj.put("msg", e.getMessage());
			e.printStackTrace();
        }
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(resObj.toJSONString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

}
