/*
 * Serves the summary-approval screens, backed by the lbpmSummaryApprovalService bean. Some
 * handlers forward to a page and pass the data as request attributes. Others write JSON straight
 * to the response and return null. The approval handlers pass processId, opType and usageContent
 * from the request to the service's approveOne and reply with a small JSON code. showDatas and
 * flushDatas call setTodoDone after reading the data, so viewing the list also changes state.
 * getOperationDefaultUsage falls back to a second bean when the service yields no entries.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSummaryApprovalService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmSummaryApprovalAction extends ExtendAction {
	private static final Logger logger = LoggerFactory.getLogger(LbpmSummaryApprovalAction.class);

	@Override
    protected ILbpmSummaryApprovalService  getServiceImp(HttpServletRequest request) {
	    // Resolves the bean by name on each call, with no field caching. The cast fails if the
	    // bean does not implement ILbpmSummaryApprovalService.
	    return (ILbpmSummaryApprovalService)SpringBeanUtil.getBean("lbpmSummaryApprovalService");
	}


	/**
	 * Renders the summaryDialog view with two attributes: the service's data list under "data" and
	 * the labels from getSummaryMessage under "optionButtom". Nothing is caught here, so any
	 * exception propagates to the framework.
	 */
	public ActionForward getData(ActionMapping mapping, ActionForm form,HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject data = getServiceImp(request).findDataList(new RequestContext(request));
		request.setAttribute("data", data);	
		JSONObject optionButtoms=  getSummaryMessage();
		request.setAttribute("optionButtom", optionButtoms);	
		return getActionForward("summaryDialog", mapping, form, request,
				response);
	}

	/**
	 * Returns the same data as getData as raw JSON text for an in-page refresh. Returning null
	 * tells the framework that the response is already written.
	 */
	public ActionForward flushData(ActionMapping mapping, ActionForm form,HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		// Request encoding only takes effect if it is set before any parameter is read, so it
		// comes before the RequestContext is built.
		request.setCharacterEncoding("UTF-8");
	    JSONObject data =getServiceImp(request).findDataList(new RequestContext(request));
		response.getWriter().print(data);
		return null;

	}
	/**
	 * Replies {"code":1} when the service call returns and {"code":0} when anything throws. The
	 * exception is neither logged nor rethrown, so the client only sees the code.
	 */
	public ActionForward approveOne(ActionMapping mapping, ActionForm form,HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		try{
		String processId= request.getParameter("processId" );
		String opType= request.getParameter("opType" );
	    String usageContent= request.getParameter("usageContent" );
		getServiceImp(request).approveOne(processId,opType,usageContent);
		response.getWriter().print("{\"code\":1}");
		}catch(Exception e){
			response.getWriter().print("{\"code\":0}");
		}
		
		return null;
		
	}
	
	/**
	 * Loads the detail data first and calls setTodoDone only after getDatas returned. If either
	 * call throws, the error is logged and the failure page is shown with a single button.
	 * Otherwise the "data" view renders with the "datas" attribute.
	 */
	public ActionForward showDatas(ActionMapping mapping, ActionForm form,HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages =new KmssMessages();
        try{
		RequestContext requestInfo= new RequestContext(request);
		 JSONObject datas=  getServiceImp(request).getDatas(requestInfo);
		 getServiceImp(request).setTodoDone(new RequestContext(request));
		 request.setAttribute("datas", datas);	
        } catch (Exception e) {
            messages.addError(e);
            logger.error(e.getMessage(),e);
        }
        if(messages.hasError()){
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure",mapping,form,request,response);
        }
         return getActionForward("data",mapping,form,request,response);
		
	}
	public ActionForward flushDatas(ActionMapping mapping, ActionForm form,HttpServletRequest request,
			HttpServletResponse response) throws Exception {
	    try {
	        response.setCharacterEncoding("UTF-8");
	        request.setCharacterEncoding("UTF-8");
	        RequestContext requestInfo = new RequestContext(request);
	        JSONObject datas =getServiceImp(request).getDatas(requestInfo);
	        getServiceImp(request).setTodoDone(new RequestContext(request));
	        String isMobile = request.getParameter("mobile");
	        // Mobile clients get only the processes array, or an empty array when processEmpty is
	        // present and true. Other clients get the whole object. For example, mobile=true with
	        // processEmpty=false prints datas.get("processes").
	        if(StringUtil.isNotNull(isMobile) && "true".equals(isMobile)){
	            if(datas.containsKey("processEmpty") && datas.getBoolean("processEmpty")==Boolean.TRUE){
	                response.getWriter().print(new JSONArray());
	            }else{
	                response.getWriter().print(datas.get("processes"));
	            }
	        }else{
	            response.getWriter().print(datas);
	        }
	    } catch (Exception e) {
	        // Errors are only logged, so the client receives whatever was written before the
	        // failure, possibly nothing.
	        logger.error(e.getMessage(), e);
	    }
	    return null;
	}

	/**
	 * processId holds ids joined by semicolons, so "a;b;c" gives three approveOne calls. Each id
	 * is tried on its own, and one failure does not stop the rest. Code 2 means at least one id
	 * failed and 1 means all succeeded. Code 0 means the setup threw, for instance split on a
	 * missing processId.
	 */
	public ActionForward approveMany(ActionMapping mapping, ActionForm form,HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
	    try{
	        String processId= request.getParameter("processId" );
	        String opType= request.getParameter("opType" );
	        String usageContent= request.getParameter("usageContent" );
	        String[] processIdArr =processId.split(";");
	        boolean isError =false;
	        for(int i=0; i<processIdArr.length;i++){
	        	try{
	        		getServiceImp(request).approveOne(processIdArr[i],opType,usageContent);
	        		}catch(Exception e){
	        			isError=true;
	        		}
	        } 
	        if(isError){
	        	response.getWriter().print("{\"code\":2}");
	        	return null;
	        }
	        response.getWriter().print("{\"code\":1}");
	    }catch(Exception e){
	        response.getWriter().print("{\"code\":0}");
	    }
	    
	    return null;
	    
	}


	/**
	 * Writes a JSON array of default opinions. If the service returns null, isEmpty throws and the
	 * error only reaches the log, leaving the response body empty.
	 */
	public ActionForward getOperationDefaultUsage(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
	    
	    response.setCharacterEncoding("UTF-8");
	    try {
	        List result = this.getServiceImp(request).getOperationDefaultUsage(new RequestContext(request));
	        if (result.isEmpty()) {
	            //没有操作-默认意见时，走原来的默认意见逻辑
	            IXMLDataBean lbpmUsageContentService = (IXMLDataBean) SpringBeanUtil.getBean("lbpmUsageContentService");
	            result = lbpmUsageContentService.getDataList(new RequestContext(request));
	        }
	        JSONArray data = JSONArray.fromObject(result);
	        response.getWriter().print(data.toString());
	    } catch (Exception e) {
	        logger.error("获取默认意见出错",e);
	    }
	    
	    return null;
	}

	/**
	 * Builds the label object for the dialog. It maps five fixed keys to texts resolved from two
	 * resource bundles, so the page looks labels up by key rather than holding the text itself.
	 */
	private JSONObject getSummaryMessage(){
		JSONObject optionButtom= new JSONObject();
        optionButtom.put("approval", ResourceUtil.getString
                ("lbpm.operation.audit", "sys-lbpmservice"));
        optionButtom.put("refuse", ResourceUtil.getString
                ("lbmp.operation.handler_refuse", "sys-lbpmservice"));
        optionButtom.put("applicant", ResourceUtil.getString
                ("lbpmSummaryApprovalConfig.applicant", "sys-lbpmservice-support"));
        optionButtom.put("applicationTime", ResourceUtil.getString
                ("lbpmSummaryApprovalConfig.applicationTime", "sys-lbpmservice-support"));
        optionButtom.put("summaryInformation", ResourceUtil.getString
                ("lbpmSummaryApprovalConfig.summaryInformation", "sys-lbpmservice-support"));
		return optionButtom;
	}



}
