/*
 * Handles create, update and delete requests for user-defined search terms, keeping stored records
 * and the search engine's custom term dictionary in step. Each write method first checks the HTTP
 * method and the configured engine type. It then calls the synchronization service, and writes or
 * deletes the database record through the base service only when that call returns true. Problems
 * from either side are gathered into one message list, and whether that list holds an error
 * decides the forward. Both services are looked up on first use and cached in instance fields,
 * while the engine type is read once per class and shared by all instances.
 */
package com.selnotix.kmss.sys.ftsearch.expand.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchUserParticipleForm;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchUserParticiple;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchUserParticipleService;
import com.selnotix.kmss.sys.ftsearch.interfaces.IParticipleSynchronization;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class SysFtsearchUserParticipleAction extends ExtendAction {

	protected ISysFtsearchUserParticipleService sysFtsearchUserParticipleService;

	private IParticipleSynchronization participleSynchronization;

	/**
	 * Engine type from configuration. A blank value is treated the same as elasticsearch, while
	 * any other non-blank value makes every write method record a configuration error instead of
	 * touching the engine or the database.
	 */
	private static String type = null;

	static {
		// Runs once when the class is initialised, so a later change to this setting is not seen
		// by existing code paths.
		type = ResourceUtil
				.getKmssConfigString("sys.ftsearch.config.engineType");
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysFtsearchUserParticipleService == null) {
			sysFtsearchUserParticipleService = (ISysFtsearchUserParticipleService) getBean(
					"sysFtsearchUserParticipleService");
		}
		return sysFtsearchUserParticipleService;
	}

	/**
	 * 自定义分词信息同步服务
	 */
	protected IParticipleSynchronization getParticipleSynchServiceImpl(HttpServletRequest request) {
		if (participleSynchronization == null) {
			participleSynchronization = (IParticipleSynchronization) getBean(
					"participleSynchService");
		}
		return participleSynchronization;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Prefills the new form with the current time, formatted as a datetime for the request
		// locale, and the current user's name.
		SysFtsearchUserParticipleForm mainForm = (SysFtsearchUserParticipleForm) super.createNewForm(
				mapping, form, request, response);
		mainForm.setDocCreateTime(DateUtil.convertDateToString(new Date(), "datetime",
				request.getLocale()));
		mainForm.setDocCreatorName(UserUtil.getUser().getFdName());
		return mainForm;
	}

	public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		boolean synSuccess = false;
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		SysFtsearchUserParticipleForm userParticipleForm = (SysFtsearchUserParticipleForm) form;
		// Trimmed before any check so the duplicate lookup, the engine call and the stored value
		// all use the same text. This line is outside the try block, so a form without a term ends
		// in an exception rather than a message.
		userParticipleForm.setFdParticiple(userParticipleForm.getFdParticiple().trim());
		try{
			// A non-POST request throws here, and the catch below turns it into an error message
			// that sends the user back to the edit page.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}else if (!StringUtils.isBlank(type) && !"elasticsearch".equals(type)) {
				messages.addError(new KmssMessage("sys-ftsearch-expand:sysFtsearch.config.admin.elasticsearch"));
			}else{
				// Only a term not already stored is sent to the engine. For a duplicate,
				// synSuccess stays false, so nothing is written and an error is added.
				List participleList = ((ISysFtsearchUserParticipleService)getServiceImp(request)).findByParticiple(userParticipleForm.getFdParticiple().trim());
				if(participleList.size()==0){
					synSuccess = getParticipleSynchServiceImpl(request).addUserParticiple(userParticipleForm.getFdParticiple().trim(),userParticipleForm.getFdPartOfSpeech());
					if(!synSuccess){
						messages.addError(new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"));
					}
				}else{
					messages.addError(new KmssMessage("分词已存在"));
				}
			}
			// The engine is always updated first and the record stored second. synSuccess is false
			// for a duplicate, a wrong engine type or an engine refusal, and in each of those
			// cases nothing is stored.
			if(synSuccess){
				UserOperHelper.logAdd(userParticipleForm.getModelClass().getName());
				getServiceImp(request).add(userParticipleForm, new RequestContext(request));
			}
		}catch(Exception e){
            // An exception whose text contains "No node available" is shown as the engine error
            // message instead of the raw exception text.
            if (e.toString().indexOf("No node available") != -1) {
                messages.addError(new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"));
            }else{
                messages.addError(e);
            }
		}
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		
		// On error the user returns to the edit form with the messages. On success the messages
		// are saved together with button 0 and the success page is shown.
		if(messages.hasError()){
			KmssReturnPage.getInstance(request)
			.addMessages(messages)
			.save(request);
			return getActionForward("edit", mapping, form, request, response);
		}else{
			KmssReturnPage.getInstance(request)
			.addMessages(messages)
			.addButton(0)
			.save(request);
			return getActionForward("success", mapping, form, request, response);
		}		
	}

	/**
	 * Follows the same checks and order as save, but after a successful save it opens a fresh
	 * entry form through add instead of the success page.
	 */
	public ActionForward saveadd(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-saveadd", true, getClass());
		KmssMessages messages = new KmssMessages();
		boolean synSuccess = false;
		SysFtsearchUserParticipleForm userParticipleForm = (SysFtsearchUserParticipleForm) form;
		userParticipleForm.setFdParticiple(userParticipleForm.getFdParticiple().trim());
		try{
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}else if (!StringUtils.isBlank(type) && !"elasticsearch".equals(type)) {
				messages.addError(new KmssMessage("sys-ftsearch-expand:sysFtsearch.config.admin.elasticsearch"));
			}else{
				List participleList = ((ISysFtsearchUserParticipleService)getServiceImp(request)).findByParticiple(userParticipleForm.getFdParticiple().trim());
				if(participleList.size()==0){
					synSuccess = getParticipleSynchServiceImpl(request).addUserParticiple(userParticipleForm.getFdParticiple().trim(),userParticipleForm.getFdPartOfSpeech());
					if(!synSuccess){
						messages.addError(new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"));
					}
				}else{
					messages.addError(new KmssMessage("分词已存在"));
				}
			}
			if(synSuccess){
				UserOperHelper.logAdd(userParticipleForm.getModelClass().getName());
				getServiceImp(request).add(userParticipleForm, new RequestContext(request));
			}
		}catch(Exception e){
            if (e.toString().indexOf("No node available") != -1) {
                messages.addError(new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"));
            }else{
                messages.addError(e);
            }
		}
		
		TimeCounter.logCurrentTime("Action-saveadd", false, getClass());
		// Messages are saved before the branch, so both the edit page and the new entry form
		// receive them.
		KmssReturnPage.getInstance(request)
		.addMessages(messages)
		.save(request);
		if(messages.hasError()){
			return getActionForward("edit", mapping, form, request, response);
		}
		return add(mapping, form, request, response);

	}

	public ActionForward delete(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-delete", true, getClass());
		KmssMessages messages = new KmssMessages();
		boolean synSuccess = false;
		try{
			// Single deletes are accepted only as GET; any other method becomes an error message
			// through the catch.
			if (!request.getMethod().equals("GET")) {
				throw new UnexpectedRequestException();
			}
			String id = request.getParameter("fdId");
			// Recording this error does not return, so the lookup below still runs with the
			// missing id.
			if (StringUtil.isNull(id)) {
				messages.addError(new NoRecordException());
			}
			if (!StringUtils.isBlank(type) && !"elasticsearch".equals(type)) {
				messages.addError(new KmssMessage("sys-ftsearch-expand:sysFtsearch.config.admin.elasticsearch"));
			}else{
				SysFtsearchUserParticiple userParticiple = (SysFtsearchUserParticiple)getServiceImp(request).getBaseDao().findByPrimaryKey(id);
				// The delete is logged before the engine call, so the log entry exists even when
				// the engine refuses the removal.
				UserOperHelper.logDelete(userParticiple);
				// The engine is addressed by the stored term text, not by the record id, which is
				// why the record is loaded first.
				synSuccess = getParticipleSynchServiceImpl(request).delUserParticiple(userParticiple.getFdParticiple());
				if(!synSuccess){
					messages.addError(new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"));
				}
			}
			// The record is removed only after the engine has dropped the term.
			if(synSuccess){
				getServiceImp(request).delete(id);
			}
		}catch(Exception e){
            if (e.toString().indexOf("No node available") != -1) {
            	// For connection failures both the raw exception and the engine error message are
            	// added, unlike save and update, which add only the latter.
            	messages.addError(e);
                messages.addError(new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"),e);
            }else{
                messages.addError(e);
            }
		}
		KmssReturnPage.getInstance(request)
				.addMessages(messages)
				.addButton(0)
				.save(request);
		TimeCounter.logCurrentTime("Action-delete", false, getClass());
		if(messages.hasError()){
			return getActionForward("failure", mapping, form, request, response);
		}else{
			return getActionForward("success", mapping, form, request, response);
		}
	}

	public ActionForward deleteall(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-deleteall", true, getClass());
		KmssMessages messages = new KmssMessages();
		boolean synSuccess = false;
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			// Ids of the rows ticked in the list; a null array means nothing is processed and the
			// success page is shown.
			String[] ids = request.getParameterValues("List_Selected");
			// With area permissions enabled, ids the user may not delete are removed first. For
			// example, with 5 selected and 3 allowed, noAuthIdNum is 2 and an info message
			// carrying 2 is added. This is an info message, not an error, so it alone does not
			// lead to the failure page.
			if (ISysAuthConstant.IS_AREA_ENABLED && ids != null) {
				String[] authIds =SysAuthAreaUtils.removeNoAuthIds(ids, request,
					"method=delete&fdId=${id}");
				int noAuthIdNum = ids.length - authIds.length;
				if (noAuthIdNum > 0) {
					messages.addMsg(new KmssMessage("sys-authorization:area.batch.operation.info",
						Integer.valueOf(noAuthIdNum)));
				}
				if(!ArrayUtils.isEmpty(authIds)){
					for (int i = 0; i < authIds.length; i++) {
						// The type check sits inside the loop, so a wrong engine type adds one
						// error per selected id.
						if (!StringUtils.isBlank(type) && !"elasticsearch".equals(type)) {
							messages.addError(new KmssMessage("sys-ftsearch-expand:sysFtsearch.config.admin.elasticsearch"));
						}else{
							SysFtsearchUserParticiple userParticipleForm = (SysFtsearchUserParticiple)getServiceImp(request).getBaseDao().findByPrimaryKey(authIds[i]);
							// synSuccess is reassigned for each id, so each record is deleted only
							// when its own engine removal succeeded. A failed id does not stop the
							// ids after it.
							synSuccess = getParticipleSynchServiceImpl(request).delUserParticiple(userParticipleForm.getFdParticiple());
							if(!synSuccess){
								messages.addError(new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"));
							}
							// Here the log entry is written after the engine call, whatever its
							// result.
							UserOperHelper.logDelete(userParticipleForm);
						}
						if(synSuccess){
							getServiceImp(request).delete(authIds[i]);
						}
					}
				}
			} else {
				// Without area checks every submitted id goes through the same per-id
				// engine-then-database sequence.
				if(ids!=null){
					for (int i = 0; i < ids.length; i++) {
						if (!StringUtils.isBlank(type) && !"elasticsearch".equals(type)) {
							messages.addError(new KmssMessage("sys-ftsearch-expand:sysFtsearch.config.admin.elasticsearch"));
						}else{
							SysFtsearchUserParticiple userParticiple = (SysFtsearchUserParticiple)getServiceImp(request).getBaseDao().findByPrimaryKey(ids[i]);
							synSuccess = getParticipleSynchServiceImpl(request).delUserParticiple(userParticiple.getFdParticiple());
							if(!synSuccess){
								messages.addError(new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"));
							}
							UserOperHelper.logDelete(userParticiple);
						}
						if(synSuccess){
							getServiceImp(request).delete(ids[i]);
						}
					}
				}
			}
		} catch (Exception e) {
            if (e.toString().indexOf("No node available") != -1) {
            	messages.addError(e);
                messages.addError(new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"),e);
            }else{
                messages.addError(e);
            }
		}
		KmssReturnPage.getInstance(request)
			.addMessages(messages)
			.addButton(1)
			.save(request);
		TimeCounter.logCurrentTime("Action-deleteall", false, getClass());
		if(messages.hasError()){
			return getActionForward("failure", mapping, form, request, response);
		}else{
			return getActionForward("success", mapping, form, request, response);
		}
	}

	@Override
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-update", true, getClass());
		KmssMessages messages = new KmssMessages();
		boolean synSuccess = false;
		try {
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			// Unlike save, the cast and trim are inside the try block, so a missing term becomes
			// an error message here.
			SysFtsearchUserParticipleForm userParticipleForm = (SysFtsearchUserParticipleForm) form;
			userParticipleForm.setFdParticiple(userParticipleForm.getFdParticiple().trim());
			if (!StringUtils.isBlank(type) && !"elasticsearch".equals(type)) {
				messages.addError(new KmssMessage("sys-ftsearch-expand:sysFtsearch.config.admin.elasticsearch"));
			}else{
				// The stored record supplies the old term text. The engine receives the old text,
				// the new trimmed text and the part of speech, so it can replace one entry with
				// the other.
				SysFtsearchUserParticiple userParticiple = (SysFtsearchUserParticiple)getServiceImp(request).getBaseDao().findByPrimaryKey(userParticipleForm.getFdId());
				synSuccess = getParticipleSynchServiceImpl(request).updateUserParticiple(userParticiple.getFdParticiple(),userParticipleForm.getFdParticiple().trim(),userParticipleForm.getFdPartOfSpeech());
				if(!synSuccess){
					messages.addError(new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"));
				}
			}
			// The database update runs only after the engine accepted the change, so a refusal
			// leaves the stored record unchanged.
			if(synSuccess){
				UserOperHelper.logUpdate(userParticipleForm.getModelClass().getName());
				getServiceImp(request).update(userParticipleForm, new RequestContext(request));
			}
		} catch (Exception e) {
            if (e.toString().indexOf("No node available") != -1) {
                messages.addError(new KmssMessage("sys-ftsearch-expand:elasticsearch.error.message"));
            }else{
                messages.addError(e);
            }
		}
		TimeCounter.logCurrentTime("Action-update", false, getClass());
		// Mirrors save: errors return to the edit form, and success shows the success page with
		// button 0.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request)
				.addMessages(messages)
				.save(request);
			return getActionForward("edit", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request)
			.addMessages(messages)
			.addButton(0)
			.save(request);
		return getActionForward("success", mapping, form, request, response);
	}
}
