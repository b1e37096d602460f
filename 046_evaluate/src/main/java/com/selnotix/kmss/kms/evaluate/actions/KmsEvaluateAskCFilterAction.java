/*
 * Serves edit, view, refresh and Excel download requests for one stored filter record whose count
 * rows are per-category entries. view, refresh and download set display start and end labels from
 * the form's month or year fields through buildYearMonth. refresh writes the loaded form back
 * through the service and rereads the record before showing it. Except in download, exceptions are
 * gathered in KmssMessages and lead to the "failure" forward.
 */
package com.selnotix.kmss.kms.evaluate.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.evaluate.forms.KmsEvaluateAskCFilterForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskCCount;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskCFilter;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateAskCFilterService;
import com.selnotix.kmss.kms.evaluate.util.KmsEvaluateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmsEvaluateAskCFilterAction extends ExtendAction {

	protected IKmsEvaluateAskCFilterService kmsEvaluateAskCFilterService;

	/**
	 * Looks the bean up by name only on the first call and returns the cached instance after that,
	 * so all handlers below share it.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsEvaluateAskCFilterService == null) {
			kmsEvaluateAskCFilterService = (IKmsEvaluateAskCFilterService) getBean(
					"kmsEvaluateAskCFilterService");
		}
		return kmsEvaluateAskCFilterService;
	}

	public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-edit", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			loadActionForm(mapping, form, request, response);
			KmsEvaluateAskCFilterForm kmsEvaluateAskCFilterForm = (KmsEvaluateAskCFilterForm) form;
			// Puts the loaded form's time unit into the request under "fdTimeUnit" as well.
			request.setAttribute("fdTimeUnit",kmsEvaluateAskCFilterForm.getFdTimeUnit());
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-edit", false, getClass());
		// Any exception from loading or casting lands here: the messages are saved on the return
		// page with button 0, and "failure" is used instead of "edit".
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
	else
		return getActionForward("edit", mapping, form, request, response);

	}
	
	@Override
	public ActionForward view(ActionMapping mapping, ActionForm form,
							  HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			loadActionForm(mapping, form, request, response);
			KmsEvaluateAskCFilterForm kmsEvaluateAskCFilterForm = (KmsEvaluateAskCFilterForm) form;
			// Must follow loadActionForm because it reads the month or year fields the load filled
			// in; a malformed value throws and ends on the failure page.
			buildYearMonth(kmsEvaluateAskCFilterForm);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
	else
		return getActionForward("view", mapping, form, request, response);

}

public ActionForward refresh(ActionMapping mapping, ActionForm form,
							  HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Timing is logged under the same "Action-view" label as view, and success also uses the
		// "view" forward.
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			form.reset(mapping, request);
			IExtendForm rtnForm = null;
			String id = request.getParameter("fdId");
			if (!StringUtil.isNull(id)) {
					IBaseModel model = getServiceImp(request)
							.findByPrimaryKey(id, null, true);
					if (model != null) {
							rtnForm = getServiceImp(request)
									.convertModelToForm((IExtendForm) form, model,
											new RequestContext(request));
					}

			}
			// An empty fdId and an id with no stored record both end here, so the update below
			// never runs without a form.
			if (rtnForm == null) {
				throw new NoRecordException();
			}
			getServiceImp(request).update(rtnForm,new RequestContext(request));
			// Clearing the Hibernate session detaches the entities loaded above, so the next
			// findByPrimaryKey reads the updated record from the database instead of returning the
			// cached instance.
			getServiceImp(request).getBaseDao().getHibernateSession().clear();

			IBaseModel model = getServiceImp(request)
					.findByPrimaryKey(id, null, true);
			if (model != null) {
					rtnForm = getServiceImp(request)
							.convertModelToForm((IExtendForm) form, model,
									new RequestContext(request));
			}
			request.setAttribute(getFormName(rtnForm, request), rtnForm);
			KmsEvaluateAskCFilterForm kmsEvaluateAskCFilterForm = (KmsEvaluateAskCFilterForm) form;
			// Works on the action form passed in, not on rtnForm directly.
			buildYearMonth(kmsEvaluateAskCFilterForm);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}

		else
			return getActionForward("view", mapping, form, request, response);

	}
	
	//时间处理
	private void buildYearMonth(KmsEvaluateAskCFilterForm kmsEvaluateAskCFilterForm){
		//获取当前时间单位如:按月
		String fdTimeUnit = kmsEvaluateAskCFilterForm.getFdTimeUnit();
		
		// Only units "1" and "3" change the labels; any other value, null included, leaves them as
		// they were. Branch "1" keeps characters 1 to 4 as the year and adds one to the two digits
		// at 5 and 6, so characters 1 to 6 of "202403" give "2024年4月". Shorter values throw
		// StringIndexOutOfBoundsException.
		if("1".equals(fdTimeUnit)){
			String fdCountStartTime = kmsEvaluateAskCFilterForm.getMonthStartTime();
			String fdCountEndTime = kmsEvaluateAskCFilterForm.getMonthEndTime();
			kmsEvaluateAskCFilterForm.setFdCountStartTime(fdCountStartTime.substring(1, 5) + "年" + (Integer.parseInt(fdCountStartTime.substring(5, 7)) +1)+ "月");
			kmsEvaluateAskCFilterForm.setFdCountEndTime(fdCountEndTime.substring(1, 5) + "年" + (Integer.parseInt(fdCountEndTime.substring(5, 7)) +1) + "月");
		}else if("3".equals(fdTimeUnit)){
			String fdCountStartTime = kmsEvaluateAskCFilterForm.getYearStartTime();
			String fdCountEndTime = kmsEvaluateAskCFilterForm.getYearEndTime();
			// Covers whole years: start years 2022 and end year 2023 give "2022年1月" and
			// "2023年12月".
			kmsEvaluateAskCFilterForm.setFdCountStartTime(fdCountStartTime.substring(1, 5) + "年" + 1 + "月");
			kmsEvaluateAskCFilterForm.setFdCountEndTime(fdCountEndTime.substring(1, 5) + "年" + 12 + "月");
		}
	}
	
	
	//导出
	public ActionForward download(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// No KmssMessages handling here, so an exception, for example from buildYearMonth, leaves
		// the method.
		String fdId = request.getParameter("fdId");
		KmsEvaluateAskCFilter kmsEvaluateAskCFilter = (KmsEvaluateAskCFilter) getServiceImp(request)
				.findByPrimaryKey(fdId);
		
		KmsEvaluateAskCFilterForm kmsEvaluateAskCFilterFrom = null ;
		kmsEvaluateAskCFilterFrom = (KmsEvaluateAskCFilterForm) getServiceImp(request).convertModelToForm(kmsEvaluateAskCFilterFrom,kmsEvaluateAskCFilter,new RequestContext(request));
		
		buildYearMonth(kmsEvaluateAskCFilterFrom);
		// Header order matches the values added per row below: object, topic count, post count,
		// solve rate.
		List<String> columnList = new ArrayList<String>();
		columnList.add(ResourceUtil.getString("kms-evaluate:kmsEvaluateCommon.countObject"));
		columnList.add(ResourceUtil.getString("kms-evaluate:kmsEvaluateAskDeptCount.fdTopicCount"));
		columnList.add(ResourceUtil.getString("kms-evaluate:kmsEvaluateAskDeptCount.fdPostCount"));
		columnList.add(ResourceUtil.getString("kms-evaluate:kmsEvaluateAskDeptCount.fdSolveRate"));
		
		List<Object[]> contentList = new ArrayList<Object[]>();
		List<Object> tempList = null;
		List<KmsEvaluateAskCCount> kmsEvaluateAskCCountList = kmsEvaluateAskCFilter.getFdAskCCountList();
		
		for(KmsEvaluateAskCCount k : kmsEvaluateAskCCountList){
			tempList = new ArrayList<Object>();
			tempList.add(k.getDocCategory().getFdName());
			tempList.add(k.getFdTopicCount());
			tempList.add(k.getFdPostCount());
			// A solve rate of 75 is written as the text "75%".
			tempList.add(k.getFdSolveRate()+"%");	
			contentList.add(tempList.toArray());
		}
		// Extra row pairing the count-object label with the form's category names, passed apart
		// from the table rows.
		Object[] row = new Object[]{ResourceUtil.getString("kms-evaluate:kmsEvaluateCommon.countObject"),kmsEvaluateAskCFilterFrom.getDocCategoryNames()};
		return KmsEvaluateUtil.downloadExcel(kmsEvaluateAskCFilterFrom,request, response, columnList, contentList,row);
	}
	
	
	
}
