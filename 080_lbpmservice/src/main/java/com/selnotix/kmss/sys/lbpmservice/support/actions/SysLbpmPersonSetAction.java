/*
 * Handles the current user's personal workflow settings: reading and saving the default identity,
 * and listing the user's LbpmUsage records. Lookups go through the DAO and findList of
 * lbpmProcessService, and writes go through AccessManager. Reading the identity uses
 * lbpmPersonSetService instead. Both queries filter on the logged-in user's id as creator, so each
 * user sees only their own records.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPersonSet;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmUsage;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmPersonSetService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysLbpmPersonSetAction extends ExtendAction {

	private static final Logger logger = LoggerFactory.getLogger(SysLbpmPersonSetAction.class);
		
	/**
	 * Filled on the first getServiceImp call; in this class it serves only as a generic query
	 * entry point.
	 */
	private ILbpmProcessService lbpmProcessService;
	
	/**
	 * Writes the default identity as plain text, with no JSON wrapper, or an empty body when the
	 * service returns null or an empty string.
	 */
	public ActionForward findDefaultIdentity(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		KmssMessages messages =new KmssMessages();
		ILbpmPersonSetService personSetService=(ILbpmPersonSetService)SpringBeanUtil.getBean("lbpmPersonSetService");
		String identity=personSetService.findDefaultIdentity();
		if(StringUtil.isNotNull(identity)){
			response.getWriter().write(identity);
		}else{
			response.getWriter().write("");
		}
		
		if(messages.hasError()){
			response.getWriter().write("");
		}
		return null;
	}
	
	/**
	 * Upserts the user's LbpmPersonSet. It takes the first record created by the current user and
	 * updates its fdDefaultIdentityId; if none exists, it creates one with creator and time set.
	 * The identity is stored as given, including null when the parameter is absent. On completion
	 * it writes "OK", and exceptions propagate because none are caught.
	 */
	public ActionForward updateDefaultIdentity(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		AccessManager accessManager = (AccessManager) SpringBeanUtil.getBean("accessManager");
		KmssMessages messages =new KmssMessages();
		String identity=request.getParameter("identity");
		HQLInfo hql=new HQLInfo();
		hql.setModelName(LbpmPersonSet.class.getName());
		hql.setWhereBlock("lbpmPersonSet.fdCreator.fdId =:fdCreatorId");
		hql.setParameter("fdCreatorId", UserUtil.getKMSSUser().getUserId());
		LbpmPersonSet personSet=(LbpmPersonSet)getServiceImp(request).getBaseDao().findFirstOne(hql);
		if(personSet!=null){
			// The operation log records the old and new values, so it must run before the setter
			// overwrites the old value.
			if(UserOperHelper.allowLogOper("updateDefaultIdentity", 
	                LbpmPersonSet.class.getName()))
			{
	            UserOperContentHelper.putUpdate(personSet)
	            .putSimple("fdDefaultIdentityId", personSet.getFdDefaultIdentityId(), identity);
			}
			personSet.setFdDefaultIdentityId(identity);
			accessManager.update(personSet);
		}else{
			personSet=new LbpmPersonSet();
			personSet.setFdDefaultIdentityId(identity);
			personSet.setFdCreateTime(new Date());
			personSet.setFdCreator(UserUtil.getUser());
			// For a new record only the fdDefaultIdentityId field is written to the operation log.
			if(UserOperHelper.allowLogOper("updateDefaultIdentity", 
	                LbpmPersonSet.class.getName()))
			{
	            UserOperContentHelper.putAdd(personSet,
	                    new String[]{"fdDefaultIdentityId"});
			}
			accessManager.save(personSet);
		}
		if(messages.hasError()){
          KmssReturnPage.getInstance(request).addMessages(messages).addButton(
                 0).save(request);
          response.getWriter().write("");
        }else {
        	response.getWriter().write("OK");
        }
		return null;
	}
	
	/**
	 * Lists the current user's LbpmUsage records in descending fdId order into the "list"
	 * attribute for the list view.
	 */
	public ActionForward listUsual(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		 KmssMessages messages =new KmssMessages();
		 HQLInfo hql=new HQLInfo();
		 hql.setModelName(LbpmUsage.class.getName());
		 hql.setWhereBlock("lbpmUsage.fdCreator.fdId=:createId");
		 hql.setParameter("createId", UserUtil.getKMSSUser().getUserId());
		 hql.setOrderBy("lbpmUsage.fdId desc");
		 // HQLInfo carries the model name, so the query targets LbpmUsage even though it runs
		 // through the process service.
		 List list=getServiceImp(request).findList(hql);
		 request.setAttribute("list", list);
		 if(messages.hasError()){
	          KmssReturnPage.getInstance(request).addMessages(messages).addButton(
	                 0).save(request);
	          return mapping.findForward("failure");
	        }
	     
	        return mapping.findForward("list");
	}
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (lbpmProcessService == null) {
			lbpmProcessService = (ILbpmProcessService) getBean("lbpmProcessService");
		}
		return lbpmProcessService;
	}

}
