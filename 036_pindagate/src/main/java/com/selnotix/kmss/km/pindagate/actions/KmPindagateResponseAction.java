/*
 * Handles the web requests for survey responses: preparing the answer page, checking whether the
 * current user may respond or has already submitted, listing result details, and exporting results
 * to Excel. Service beans are looked up lazily by name and cached in fields, so a getter must run
 * before its field is read directly. The add and loadActionForm methods put forms and flags into
 * request attributes that the forwarded page reads. An export first tries a file cached on disk in
 * a per-survey directory, reusing it when its name matches the current participant count.
 * Otherwise the workbook is built during the request, or handed to a background thread when the
 * export is too large.
 */
package com.selnotix.kmss.km.pindagate.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateMainForm;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateQuestionForm;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateResponseForm;
import com.selnotix.kmss.km.pindagate.model.KmPindagateConfig;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.km.pindagate.model.KmPindagateResponse;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainService;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionResService;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionService;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateResponseService;
import com.selnotix.kmss.km.pindagate.service.spring.ExportExcelThread;
import com.selnotix.kmss.km.pindagate.util.ExportExcelUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.fssc.common.util.PdaFlagUtil;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.hibernate.SQLQuery;

/**
 * 调查回复 Action
 *
 */
public class KmPindagateResponseAction extends ExtendAction {

	private static final Log logger = LogFactory.getLog(KmPindagateResponseAction.class);

	/**
	 * Each of these service fields starts null and is filled by its matching getter from the bean
	 * container on first use; code that reads a field directly relies on that getter having run
	 * earlier in the same request.
	 */
	protected IKmPindagateResponseService kmPindagateResponseService;
	
	protected IKmPindagateMainService kmPindagateMainService;
	
	protected ISysOrgCoreService sysOrgCoreService;
	
	protected IKmPindagateQuestionService kmPindagateQuestionService;
	
	protected IKmPindagateQuestionResService kmPindagateQuestionResService;

	/**
	 * Looks up the bean named kmPindagateResponseService only while the field is still null, so
	 * later calls return the same instance; the request argument is not used.
	 */
	@Override
	protected IKmPindagateResponseService getServiceImp(HttpServletRequest request) {
		if (kmPindagateResponseService == null) {
			kmPindagateResponseService = (IKmPindagateResponseService) getBean("kmPindagateResponseService");
		}
		return kmPindagateResponseService;
	}
	
	/**
	 * Same lazy lookup as getServiceImp, here and in the three getters below, each caching its own
	 * bean in its own field.
	 */
	protected IKmPindagateMainService getKmPindagateMainServiceImp(HttpServletRequest request) {
		if (kmPindagateMainService == null) {
			kmPindagateMainService = (IKmPindagateMainService) getBean("kmPindagateMainService");
		}
		return kmPindagateMainService;
	}
	
	protected ISysOrgCoreService getSysOrgCoreServiceImp(HttpServletRequest request) {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}
	protected IKmPindagateQuestionService getKmPindagateQuestionServiceImp(HttpServletRequest request) {
		if (kmPindagateQuestionService == null) {
			kmPindagateQuestionService = (IKmPindagateQuestionService) getBean("kmPindagateQuestionService");
		}
		return kmPindagateQuestionService;
	}
	
	protected IKmPindagateQuestionResService getkmPindagateQuestionResServiceImp(HttpServletRequest request) {
		if (kmPindagateQuestionResService == null) {
			kmPindagateQuestionResService = (IKmPindagateQuestionResService) getBean("kmPindagateQuestionResService");
		}
		return kmPindagateQuestionResService;
	}
	
    /**
     * 新建，修改，查看，编辑前环境设置
     */
    public ActionForward add(ActionMapping mapping, ActionForm form, HttpServletRequest request,
	    HttpServletResponse response) throws Exception {
    	TimeCounter.logCurrentTime("Action-add", true, getClass());
		// Exceptions in the try block are collected here instead of propagating, so the method
		// ends with the failure or edit forward unless the auto-finish branch returns earlier.
		KmssMessages messages = new KmssMessages();
        try {
        	KmPindagateResponseForm rtnForm = null;
        	int cardCount = 0;
        	// The parameter is spelled pindageteId, and redirectTo builds its links with the same
        	// spelling.
        	String pindageteId = request.getParameter("pindageteId");//获取调查Id
    		KmPindagateMain kmPindagateMain = (KmPindagateMain) getKmPindagateMainServiceImp(request).findByPrimaryKey(pindageteId);
        	// An unknown id stops here; the exception is caught below and leads to the failure
        	// page.
        	if(kmPindagateMain == null){
        		throw new NoRecordException();
        	}
			//将参与人排除短名称正常显示
			kmPindagateMain.getToFormPropertyMap().addNoConvertProperty("indagateParticipants");
			// Because indagateParticipants was marked not to convert just above, this conversion
			// leaves that property out of the main form.
			KmPindagateMainForm kmPindagateMainForm = (KmPindagateMainForm) getKmPindagateMainServiceImp(request).convertModelToForm(null, kmPindagateMain, new RequestContext(request));
			// After the conversion, a list-to-string converter is registered on the model's
			// property map, mapping each participant's fdId and fdName into indagateParticipantIds
			// and indagateParticipantNames.
			kmPindagateMain.getToFormPropertyMap().getPropertyMap().put("indagateParticipants", new ModelConvertor_ModelListToString("indagateParticipantIds:indagateParticipantNames","fdId:fdName"));
			
           //移动端设置新建单选多选题
			if(PdaFlagUtil.checkIsPdaLogin(request)){
				// On a mobile login the question list is rebuilt: only items whose fdSplit is
				// exactly "false" are kept, so items marked "true" and items with any other value
				// are left out.
				List itemslist = kmPindagateMainForm.getFdItems();
				List fdItems = new AutoArrayList(KmPindagateQuestionForm.class);
				int x=0;
				// Collects the fdOrder of every split item; these positions are missing from the
				// mobile list, so the topic numbers that refer past them must shift down.
				List<Integer> orderArray = new ArrayList<Integer>();
				for(int i=0;i< itemslist.size();i++){
					KmPindagateQuestionForm kmPindagateQuestionForm = (KmPindagateQuestionForm)itemslist.get(i);
					if("true".equals(kmPindagateQuestionForm.getFdSplit())){
						orderArray.add(Integer.parseInt(kmPindagateQuestionForm.getFdOrder()));
					}
				}
				for(Object object:itemslist){
					KmPindagateQuestionForm kmPindagateQuestionForm = (KmPindagateQuestionForm)object;
					if("false".equals(kmPindagateQuestionForm.getFdSplit())){
						//移动端显示题目排序换算
						String fdRelationDef = kmPindagateQuestionForm.getFdRelationDef();
						// fdRelationDef is a JSON object whose values each carry a topic number;
						// each topic is lowered by one for every split order smaller than it. For
						// example, with split orders 2 and 5, topic 7 becomes 5, topic 4 becomes 3
						// and topic 1 stays 1.
						if(StringUtil.isNotNull(fdRelationDef)){
							JSONObject json = JSONObject.fromObject(fdRelationDef.toString());
							Iterator keys = json.keys();
							while(keys.hasNext()){
								String key = keys.next().toString();
								JSONObject jsonObject = (JSONObject) json.get(key);
								// Keys whose value is null are skipped and keep their original
								// entry.
								if(jsonObject !=null){
									String topic = jsonObject.getString("topic");
									Integer topicInt = Integer.parseInt(topic);
									for(int i=0;i<orderArray.size();i++){
										if(Integer.parseInt(topic) > orderArray.get(i)){
											topicInt = topicInt-1;
										}
									}
									jsonObject.put("topic", topicInt);
									json.put(key,jsonObject);
								}
							}
							kmPindagateQuestionForm.setFdRelationDef(json.toString());
						}
						fdItems.add(kmPindagateQuestionForm);
					}
				}
				// Replacing the item list here means cardCount below counts only the questions
				// kept for mobile.
				kmPindagateMainForm.setFdItems(fdItems);
			}
			request.setAttribute("kmPindagateMainForm", kmPindagateMainForm);
			
			//---------题目个数-----------
			 if (kmPindagateMainForm.getFdItems() != null && kmPindagateMainForm.getFdItems().size()>0) {
				 // cardCount stays 0 when the item list is null or empty.
				 cardCount = kmPindagateMainForm.getFdItems().size();
			}
			request.setAttribute("cardCount", cardCount);
			
			boolean canResponse = false ;
			String isPindagateFinish = "";

        	// Finds responses whose creator is the current user for this survey; when more than
        	// one exists, only the first is used.
        	HQLInfo hqlInfo = new HQLInfo();
    		hqlInfo.setWhereBlock("kmPindagateResponse.docCreator.fdId = :docCreatorId and kmPindagateResponse.fdQuetionair.fdId = :fdQuetionairId ");
    		hqlInfo.setParameter("docCreatorId",UserUtil.getUser().getFdId());
    		hqlInfo.setParameter("fdQuetionairId",kmPindagateMain.getFdId());
    		//不做权限校验
    		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
    		List<KmPindagateResponse> responseList = getServiceImp(request).findList(hqlInfo);
            
    		// With an earlier response, the first one is converted into the form and its GET
    		// method is set to edit; otherwise a fresh form is created and tied to this survey's
    		// id. Both branches ask the service whether the current user may still respond.
    		if(responseList != null && !responseList.isEmpty()){
    			rtnForm = (KmPindagateResponseForm) getServiceImp(request).convertModelToForm(rtnForm,responseList.get(0),new RequestContext(request));
    			request.setAttribute("kmPindagateResponseForm", rtnForm);
                rtnForm.setMethod_GET("edit");
                canResponse =  getServiceImp(request).checkCurrentUserIsCanResponse(kmPindagateMain, request);
    		}else{
    			//初始化加载答卷
                rtnForm=(KmPindagateResponseForm)createNewForm(mapping, form, request, response);
               
                rtnForm.setFdQuetionairId(kmPindagateMainForm.getFdId());
                
                canResponse = getServiceImp(request).checkCurrentUserIsCanResponse(kmPindagateMain, request);
    		}
    		//判断填写调查模板状态（未开始，进行中，已结束 ）
    		if("32".equals(kmPindagateMain.getDocStatus())){
    			// A survey whose docStatus is "32" is flagged with "1"; any other status leaves
    			// the flag as an empty string.
    			isPindagateFinish = "1";
    		}
    		
            // Setting the form again here also covers the new-form branch; the two result-view
            // flags are always true on this page.
            request.setAttribute("kmPindagateResponseForm",rtnForm);
            request.setAttribute("canResponse", canResponse);
            request.setAttribute("isPindagateFinish", isPindagateFinish);
            request.setAttribute("isShowResultViewButton", Boolean.valueOf(true));
            request.setAttribute("isShowUpdateAndViewResultButton", Boolean.valueOf(true));
	        //结束标志，当调查参与人数达到指定人数自动结束
            if(kmPindagateMain.getFdLastStatNum() != null 
            		&& kmPindagateMain.getFdLastStatNum() >= kmPindagateMain.getFdParticipantNum() 
            		&& "code".equals(kmPindagateMain.getFdPindagateType())){
            	//如果达到最大记录数量，不可以填写
            	canResponse=false;
            	// Reached when a survey of type "code" has fdLastStatNum at or above
            	// fdParticipantNum, for example 50 of 50; the page gets only the subject and the
            	// finish forward, and the reject flags below are never set.
            	request.setAttribute("docSubject", kmPindagateMain.getDocSubject());
				return getActionForward("finish", mapping, form, request, response);	
            }
            
            // canReject comes straight from the survey's fdRejectPinda setting.
            Boolean canReject = kmPindagateMain.getFdRejectPinda();
			// Native SQL against the reject table: any row for this survey id and the current
			// user's id marks the user as having rejected the survey.
			String sql = "select fd_id from km_pindagate_reject_person where kmpindagate_id =? and reject_person_id=?";  
			SQLQuery query = getServiceImp(request).getBaseDao().getHibernateSession().createSQLQuery(sql);
			query.setString(0,pindageteId);  
			query.setString(1,UserUtil.getUser().getFdId());  
			List list = query.list();  
			Boolean isReject = false;
			if(list.size()>0){
				isReject = true;
			}
			request.setAttribute("isReject", isReject);
			request.setAttribute("canReject", canReject);
        } catch (Exception e) {
        	// Errors, including NoRecordException for an unknown survey, end up on the failure
        	// page with their messages and a button.
        	messages.addError(e);
        }
    	TimeCounter.logCurrentTime("Action-add", false, getClass());
        if (messages.hasError()) {
    			KmssReturnPage.getInstance(request)
    			.addMessages(messages).addButton(0)
    			.save(request);
    			return getActionForward("failure", mapping, form, request, response);
        } else {
        	return getActionForward("edit", mapping, form, request, response);
        }
    }
	
	public ActionForward redirectTo(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-redirectTo", true, getClass());
		// Resolves a response id to its survey and sends the browser to that survey's add page,
		// which then loads the current user's own response; an unknown id gives the e404 page.
		String fdId = request.getParameter("fdId");
		KmPindagateResponse kmPindagateResponse = (KmPindagateResponse)getServiceImp(request).findByPrimaryKey(fdId);
		TimeCounter.logCurrentTime("Action-redirectTo", false, getClass());
		if (kmPindagateResponse != null) {
			ActionForward forward = new ActionForward();
			// The forward is built by hand from the path rather than taken from a configured
			// mapping name.
			forward.setPath("/km/pindagate/km_pindagate_response/kmPindagateResponse.do?method=add&pindageteId="+kmPindagateResponse.getFdQuetionair().getFdId());
			return forward;
		} else {
			return getActionForward("e404", mapping, form, request, response);
		}
	}
	
    /**
     * 通过该调查Id是否可继续填写
     */
    public ActionForward checkIfCanRes(ActionMapping mapping, ActionForm form, HttpServletRequest request,
	    HttpServletResponse response) throws Exception {
    	TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		boolean canResponse = false;
    	try {
    		// The survey id is read from the pid parameter here, unlike add, which reads
    		// pindageteId.
    		String pindageteId = request.getParameter("pid");//获取调查Id
    		KmPindagateMain kmPindagateMain = (KmPindagateMain) getKmPindagateMainServiceImp(request).findByPrimaryKey(pindageteId);
	    	if(kmPindagateMain == null){
	        	throw new NoRecordException();
	        }
			// If the lookup or the check throws, canResponse stays false and the error goes into
			// the saved return page; the JSON reply is still written.
			canResponse = getServiceImp(request).checkCurrentUserIsCanResponse(kmPindagateMain, request);
		}catch (Exception e) {
			e.printStackTrace();
		    messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
		TimeCounter.logCurrentTime("Action-save", false, getClass());
	    	org.json.simple.JSONObject json = new org.json.simple.JSONObject();
	    	// The value is wrapped in single quotes, so the body looks like {"value":"'true'"}
	    	// rather than holding a JSON boolean.
	    	json.put("value", "'"+canResponse+"'");
	    	response.getWriter().append(json.toString());
			response.getWriter().flush();
			response.getWriter().close();
			// Returning null tells the framework that the response body is complete and no page
			// forward follows.
			return null;
	}
    
    /**
     * 提交之前判断是否重复提交
     */
    public ActionForward checkRepeatSubmit(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception {
    	String pindageteId = request.getParameter("pindageteId");
    	// Writes the service's result as the plain text "true" or "false", with no JSON wrapper.
    	boolean checkRepeatSubmit = getServiceImp(request).checkRepeatSubmit(pindageteId);
    	response.getWriter().append(String.valueOf(checkRepeatSubmit));
		response.getWriter().flush();
		response.getWriter().close();		
		return null;
    }
    
    /**
     * 查看调查记录之明细
     */
    public ActionForward resultsDetail(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception {
    	TimeCounter.logCurrentTime("Action-resultsDetail", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdMainId = request.getParameter("fdMainId");
			String s_pageno;
			String orderby;
			int pageno;
	        int rowsize;
	        String ordertype;
	        boolean isReserve;
	        if(StringUtil.isNull(fdMainId)){
	        	messages.addError(new NoRecordException());
	        }
	        // When fdRecordPartic is false the page answers with e404 rather than the failure
	        // page.
	        KmPindagateMain kmPindagateMain = (KmPindagateMain) getKmPindagateMainServiceImp(request).findByPrimaryKey(fdMainId);
	        //当创建者设置的“前台记录”不为TRUE的时候，如果匿名人员通过链接访问该页面，报“无权访问”页面
	        if(!kmPindagateMain.getFdRecordPartic()){
	        	return getActionForward("e404", mapping, form, request, response);
	        }
	        // The service returns a map holding the header HTML under "html" and the column count
	        // under "cellNum"; both go straight to the page.
	        Map<String, Object> result 	= getServiceImp(request).findResultsDetailTitleHtml(fdMainId);
	        request.setAttribute("cellNum", result.get("cellNum"));
	        String titleHtml = (String) result.get("html");
	        request.setAttribute("titleHtml", titleHtml);
	        
	        // The average row comes as a list of strings for the same survey id.
	        List<String> averageList = getServiceImp(request).findResultsDetailAverageHtml(fdMainId);
	        request.setAttribute("averageList", averageList);
	        request.setAttribute("fdm", fdMainId);
	    	s_pageno = request.getParameter("pageno");
	        String s_rowsize = request.getParameter("rowsize");
	        orderby = request.getParameter("orderby");
	        ordertype = request.getParameter("ordertype");
	        // orderby is kept only if it looks like a dotted property path such as
	        // kmPindagateResponse.docCreator.fdName; anything else, including values with spaces
	        // or quotes, falls back to ordering by creation time.
	        if (StringUtil.isNull(orderby) || !orderby.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
	            orderby = "kmPindagateResponse.fdCreateTime";
	        }
	        isReserve = false;
	        // Only ordertype "down", in any case, sorts descending; a missing or different value
	        // sorts ascending.
	        if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
	            isReserve = true;
	        }
	        // pageno and rowsize stay 0 when their parameters are absent; a non-numeric value
	        // throws NumberFormatException, which leads to the failure page.
	        pageno = 0;
	        rowsize = 0;
	        if (s_pageno != null && s_pageno.length() > 0) {
	            pageno = Integer.parseInt(s_pageno);
	        }
	        if (s_rowsize != null && s_rowsize.length() > 0) {
	            rowsize = Integer.parseInt(s_rowsize);
	        }
	        if (isReserve) {
	            orderby = orderby + " desc";
	        }
	        HQLInfo hqlInfo = new HQLInfo();
	        hqlInfo.setOrderBy(orderby);
	        hqlInfo.setPageNo(pageno);
	        hqlInfo.setRowSize(rowsize);
	        // Only responses to this survey whose docStatus is '30' are listed.
	        hqlInfo.setWhereBlock("kmPindagateResponse.fdQuetionair.fdId = :fdMainId and kmPindagateResponse.docStatus='30'");
	        hqlInfo.setParameter("fdMainId", fdMainId);
	        Page page = getServiceImp(request).findResultsDetailPage(hqlInfo,fdMainId);
	        request.setAttribute("queryPage", page);
		}catch (Exception e) {
		    messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-resultsDetail", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("resultsDetail", mapping, form, request, response);
		}
    }
    
    /**
     * 导出单行多列调查记录之明细
     */
    public ActionForward exportResultExcel(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) throws Exception {
    	
    	TimeCounter.logCurrentTime("Action-exportResultExcel", true, getClass());
		KmssMessages messages = new KmssMessages();
		
		try {
			String fdMainId = request.getParameter("fdMainId");
	        if(StringUtil.isNull(fdMainId)){
	        	messages.addError(new NoRecordException());
	        }
	        
	        // The id becomes a directory name under the export path, so values containing "..",
	        // "/" or "\" are rejected before any file access.
	        if(fdMainId != null && (fdMainId.contains("..") || fdMainId.contains("/") || fdMainId.contains("\\"))){
	        	throw new NoRecordException();
	        }
	        Long longValue = getServiceImp(request).getParticipateNumber(fdMainId);
	        // The participant count comes back as a Long and is narrowed to int through its string
	        // form.
	        int participateNumber = Integer.parseInt(longValue.toString());
	        int questionNumber = getKmPindagateQuestionServiceImp(request).getQuestionNumberByActionId(fdMainId);
	        
	        // maxRowSize is the row limit per workbook and numberOfCell the cell budget for an
	        // export built during the request; both are read from the config as strings.
	        KmPindagateConfig config = new KmPindagateConfig();
	        int maxRowSize = Integer.parseInt(config.getMaxRowSize());
	        int numberOfCell = Integer.parseInt(config.getNumberOfCell());
	        
	        boolean isGetFromServer = false;
	        // The per-survey export directory caches the last generated file, named after the
	        // participant count it was built for, such as 120.xlsx or a count-named zip.
	        File exportFile = new File(ExportExcelUtil.EXPORT_EXCEL_FILE_PATH + fdMainId);
	        if(exportFile.exists()){
	        	File[] files = exportFile.listFiles();
	        	String fileName = "-1";
	        	// Only the first entry returned by listFiles is examined, and its name before the
	        	// first dot is parsed as a number. With an empty directory the name stays "-1",
	        	// which never equals a participant count, so the export is rebuilt.
	        	for (File file : files) {
	        		fileName = file.getName();
	        		if(fileName.indexOf(".") >= 0){
	        			fileName = fileName.substring(0, fileName.indexOf("."));
	        		}
	        		exportFile = file;
					break;
				}
	        	// For example, a cached 120.xlsx is reused while 120 people have taken part; once
	        	// a 121st response exists the file is generated again.
	        	if(Integer.parseInt(fileName) - participateNumber == 0){
	        		isGetFromServer = true;
	        	}
	        }
	        
	        if(isGetFromServer){
	        	//下载
	        	String fileName = ResourceUtil.getString("kmPindagateMain.toolControl.analysisResponses","km-pindagate") + exportFile.getName();
	        	// The operation log records the download only when logging is enabled for
	        	// exportResultExcel on this model.
	        	if(UserOperHelper.allowLogOper("exportResultExcel", getServiceImp(request).getModelName())) { 
					UserOperContentHelper.putFind("",fileName, getServiceImp(request).getModelName()); 
				}
	        	downloadFile(response,exportFile,fileName);
	        }else{
	        	// Exports above the cell budget run in the background: 2000 participants times 30
	        	// questions is 60000 cells, which would exceed a budget of 50000.
	        	if(participateNumber * questionNumber > numberOfCell){
					KmPindagateMain kmPindagateMain = (KmPindagateMain) getKmPindagateMainServiceImp(request).findByPrimaryKey(fdMainId);
					if(UserOperHelper.allowLogOper("exportResultExcel", getServiceImp(request).getModelName())) { 
						UserOperContentHelper.putFind(kmPindagateMain); 
					}
					// The field was filled by the getter call just above. The current user is
					// added as a notify target on every such request, even while an export is
					// already running.
					kmPindagateMainService.addNotifyTarget(kmPindagateMain, UserUtil.getUser().getFdId());
					// fdIsExporting serves as a running flag, with null counted as not exporting;
					// while it is set, later requests start no new thread and only add themselves
					// as notify targets.
					if((kmPindagateMain.getFdIsExporting() == null) || (!kmPindagateMain.getFdIsExporting())){
			            kmPindagateMain.setFdIsExporting(true);
			            kmPindagateMainService.update(kmPindagateMain);
			            
			            List<SysOrgPerson> notifyTargets = new ArrayList<SysOrgPerson>();
			            notifyTargets.add(UserUtil.getUser());
			            // The thread gets the survey id, row limit and participant count, the same
			            // values the in-request path passes to its file writers.
			            ExportExcelThread exportExcelThread = new ExportExcelThread(fdMainId,maxRowSize,participateNumber);
			            exportExcelThread.start();
					}
					String notifyType = config.getNotifyType();
					
					messages.addMsg(new KmssMessage("km-pindagate:kmPindagateResponse.resultsDetail.exportMessage"));
					
					// notifyType is a semicolon-separated list, and each part becomes a message
					// key under km-pindagate.
					for (String typeValue : notifyType.split(";")) {
						messages.addMsg(new KmssMessage("km-pindagate:" + typeValue));
					}
					KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
					// The user sees the success page with these notices instead of receiving a
					// file.
					return getActionForward("success", mapping, form, request, response);
				}
	        	long beginTime = System.currentTimeMillis();
	        	// Up to maxRowSize participants fit into one workbook file; more produce several
	        	// files bundled into a zip.
	        	if(participateNumber <= maxRowSize){
	        		//导出单个文件
	        		exportSingleExcelFile(maxRowSize, participateNumber, fdMainId, request, response);
	        	}else{
	        		//导出多个文件
	        		exportMultiExcelFile(maxRowSize, participateNumber, fdMainId, request, response);
	        	}
	        	long endTime = System.currentTimeMillis();
	        	Calendar c = Calendar.getInstance();
	        	c.setTimeInMillis(endTime-beginTime);
	        }
		}catch (Exception e) {
		    messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-exportResultExcel", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			// null means the file has already been written to the response.
			return null;
		}
    }
    
    /**
     * Builds one workbook for the survey, stores it on disk as the new cached export, then streams
     * the stored copy to the client; count is the participant number used to name the file.
     */
    private void exportSingleExcelFile(int maxRowSize, int count, String fdMainId, HttpServletRequest request,HttpServletResponse response) throws Exception{
    	
    	String filename = ResourceUtil.getString("kmPindagateMain.toolControl.analysisResponses","km-pindagate");
    	
    	// Clearing the directory first leaves the new file as its only entry, which the cache
    	// check in exportResultExcel relies on, since it reads just the first file listed.
    	File file = new File(ExportExcelUtil.EXPORT_EXCEL_FILE_PATH + fdMainId);
     	if (file.isDirectory()) {
     		for (File sub : file.listFiles()) {
     			sub.delete();
     		}
     	}else{
     		file.mkdirs();
     	}
     	
     	ServletOutputStream out = null;
     	InputStream in = null;
		FileOutputStream exportFile = null;
		
		try {
			// With a null path, the returned workbook is the one written to disk and sent here;
			// the multi-file path passes a directory instead.
			Workbook workbook = getServiceImp(request).exportExcelFiles(fdMainId, null, maxRowSize); 
			String suffix = ".xls";
			// XSSF workbooks are saved as .xlsx and any other type as .xls.
			if(workbook instanceof XSSFWorkbook){
				suffix = ".xlsx";
			}
			filename += suffix;
			response.setContentType("multipart/form-data");
			// The header name is the localized title plus the suffix, encoded by ExportExcelUtil
			// for this request, while the server copy is named by count, such as 120.xlsx.
			response.setHeader("Content-Disposition", "attachment;fileName=" + ExportExcelUtil.encodeFileName(request, filename));
			
			out = response.getOutputStream();
			String serverFile = ExportExcelUtil.EXPORT_EXCEL_FILE_PATH + fdMainId + "/" + count + suffix;
			exportFile = new FileOutputStream(serverFile);
			workbook.write(exportFile);
			in = new FileInputStream(serverFile);
			// Copies the saved file to the response in 10 KB chunks.
			byte[] b = new byte[10240];
			int size = 0;
			while ((size = in.read(b)) != -1) {
				out.write(b, 0, size);
			}
		} catch (Exception e) {
			log.error("导出调查结果出错！", e);
			// On failure the directory is emptied again, so a partial file is not picked up later
			// as a cached export, and the error is rethrown to reach the failure page.
			if (file.isDirectory()) {
	     		for (File sub : file.listFiles()) {
	     			sub.delete();
	     		}
	     	} 
			throw e;
		} finally {
			IOUtils.closeQuietly(exportFile);
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(in);
		}
    }
    
    /**
     * Writes several workbooks into a working directory named "workbook" plus a timestamp, zips
     * them into fdMainId/count.zip under the export path, and streams that zip.
     */
    private void exportMultiExcelFile(int maxRowSize, int count, String fdMainId, HttpServletRequest request,HttpServletResponse response) throws Exception{
    	// Each call gets its own working directory, named by the current time down to
    	// milliseconds.
    	SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
 		String time = df.format(new Date());
 		String filePath = ExportExcelUtil.EXPORT_EXCEL_FILE_PATH + "workbook" + time;
 		File file = new File(filePath);
 		if (!file.isDirectory()) {
 			file.mkdirs();
 		}
 		getServiceImp(request).exportExcelFiles(fdMainId, filePath, maxRowSize);
 		String zipFileName = fdMainId + "/" + count + ".zip";
 		ExportExcelUtil.zipExcelFiles(file, zipFileName, fdMainId);
 		downloadZipFile(response,zipFileName);
    }
    
    /**
     * Streams an existing file to the client as an Excel attachment with the given display name.
     * The input stream is opened before the try, so a missing file throws to the caller, while
     * errors during copying are only logged.
     */
    private void downloadFile(HttpServletResponse response,File file,String fileName) throws Exception{
       	OutputStream out = response.getOutputStream();//得到向客户端输出二进制数据的对象  
    	InputStream in = new FileInputStream(file);
		try {
	    	long fileSize = file.length();//获得文件的长度  
	    	// The name is encoded to GBK bytes and those bytes are reread as ISO-8859-1, so the
	    	// header carries the GBK bytes unchanged.
	    	String filename=new String(fileName.getBytes("GBK"),"iso8859-1");  
	    	response.setContentLength((int)fileSize);  
	    	response.setContentType("application/vnd.ms-excel; charset=UTF-8");
			// A name containing ".swf" gets no Content-Disposition header.
			if (filename.indexOf(".swf")==-1){
				response.setHeader("Content-Disposition", "attachment;filename=\""+filename+"\"");
			}
			int bufsize = 1024;
	    	byte[] b=new byte[bufsize];
	    	int count=0;
	    	while((count=in.read(b))!=-1)  
	    	{  
	    		out.write(b, 0, count);  
	    	}
	    	out.flush();
		} catch (Exception e) {
			log.error("下载调查结果出错！", e);
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
    }
    
    /**
     * Streams the zip under the export path the same way downloadFile streams a file, with a
     * display name of the localized title plus .zip and an application/x-msdownload content type.
     */
    private void downloadZipFile(HttpServletResponse response,String zipFileName) throws Exception{
    	OutputStream out = response.getOutputStream();//得到向客户端输出二进制数据的对象  
    	File zipFile = new File(ExportExcelUtil.EXPORT_EXCEL_FILE_PATH + zipFileName);
		InputStream in = new FileInputStream(zipFile);
		try {
	    	long fileSize = zipFile.length();
	    	String fileName = ResourceUtil.getString("kmPindagateMain.toolControl.analysisResponses","km-pindagate") + ".zip";
	    	String filename=new String(fileName.getBytes("GBK"),"iso8859-1");  
	    	response.setContentLength((int)fileSize);  
	    	response.setContentType("application/x-msdownload");
			if (filename.indexOf(".swf")==-1){
				response.setHeader("Content-Disposition", "attachment;filename=\""+filename+"\"");
			}
			int bufsize = 1024;
	    	byte[] b=new byte[bufsize];
	    	int count=0;
	    	while((count=in.read(b))!=-1)  
	    	{  
	    		out.write(b, 0, count);  
	    	}
	    	out.flush();
		} catch (Exception e) {
			log.error("下载调查结果压缩包出错！", e);
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}
	
	
	/**
	 * Keeps the base list query settings and then switches off the area check for response lists.
	 */
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.NO);
		
	}
	
	/**
	 * 修改查询方法，nodeType为myReposeDraft时只查询当前用户草稿状态的数据
	 */
	protected String getFindPageWhereBlock(HttpServletRequest request)
			throws Exception {
		// whereBlock starts empty, so linkString yields just the draft clause; for any other
		// nodeType the method returns an empty string.
		String whereBlock = "";
		
		String nodeType=request.getParameter("nodeType");
		if("myReposeDraft".equals(nodeType)){
			whereBlock = StringUtil.linkString(whereBlock, " and ", "kmPindagateResponse.docStatus='10' and kmPindagateResponse.docCreator.fdId='"+UserUtil.getUser().getFdId()+"'");
		}
		return whereBlock;
	}
	
	/**
	 * Loads a response by fdId for viewing or editing, exposes its survey as kmPindagateMainForm,
	 * and sets canResponse, isPindagateFinish, finishTime and showResultViewButton for the page.
	 * Without an fdId no form is built and NoRecordException is thrown.
	 */
	protected void loadActionForm(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		{
			// Resetting first clears values left on a reused form before the model is copied in.
			form.reset(mapping, request);
		    IExtendForm rtnForm = null;
		    String id = request.getParameter("fdId");
		    if(!StringUtil.isNull(id)){
		        IBaseModel model = getServiceImp(request).findByPrimaryKey(id,null,true);
		        if(model != null){
		            // Only a model that was found is written to the operation log.
		            UserOperHelper.logFind(model);
		        }
			    rtnForm = getServiceImp(request).convertModelToForm((IExtendForm)form, model, new RequestContext(request));
			    KmPindagateResponse kmPindagateResponse = (KmPindagateResponse) model;
			    KmPindagateMain kmPindagateMain = kmPindagateResponse.getFdQuetionair();
			    // A response without a survey cannot be shown, so it ends in NoRecordException.
			    if(kmPindagateMain == null){
		        	throw new NoRecordException();
		        }
			    KmPindagateMainForm kmPindagateMainForm  = (KmPindagateMainForm) getKmPindagateMainServiceImp(request).convertModelToForm(null, kmPindagateMain, new RequestContext(request));
				request.setAttribute("kmPindagateMainForm",kmPindagateMainForm);
				// Unlike in add, canResponse here depends only on the survey status: it is true
				// unless docStatus is "32". finishTime is always empty.
				Boolean canResponse =new Boolean (true);
				String finishTime = "";
				String isPindagateFinish = "";
				//判断调查模板状态（未开始，进行中，已结束 ）
	    		if(kmPindagateMain.getDocStatus().equals("32")){
	    			isPindagateFinish = "1";
	    			canResponse =false;
	    		}
				request.setAttribute("canResponse", canResponse);
				request.setAttribute("finishTime", finishTime);
				request.setAttribute("isPindagateFinish", isPindagateFinish);
				// Counts all responses to this survey, whatever their status or creator; the
				// result button is shown when the count is above zero.
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setSelectBlock("count(*)");
				hqlInfo.setWhereBlock("kmPindagateResponse.fdQuetionair.fdId = :fdManiId");
				hqlInfo.setParameter("fdManiId", kmPindagateMain.getFdId());
				List<?> responseList = getServiceImp(request).findValue(hqlInfo);
				 Boolean showResultViewButton =new Boolean (false);
				 if(responseList != null && !responseList.isEmpty()){
	            	long n = (Long) responseList.get(0);
	            	if(n > 0){
	            		showResultViewButton =new Boolean (true);
	            	}
	            }
		        request.setAttribute("showResultViewButton", showResultViewButton);
		    }
		    if (rtnForm == null) {
		    	throw new NoRecordException(); 
		    }
	    	// The form is stored under the name getFormName returns, so the view finds it the same
	    	// way as for the other actions.
	    	request.setAttribute(getFormName(rtnForm, request), rtnForm);
        }
	}
	
	
	
}
