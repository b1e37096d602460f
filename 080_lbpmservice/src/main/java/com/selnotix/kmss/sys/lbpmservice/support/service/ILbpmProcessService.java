/*
 * Process record service: fills workitem data and drafter notice handlers from a main form adapter
 * and the request, loads and updates the process form, counts rows by HQL, loads other content,
 * and resolves handler role information from a request context.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.ExternalModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainFormAdapter;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;

import javax.servlet.http.HttpServletRequest;

/**
 * 流程记录表的处理接口
 *
 */
public interface ILbpmProcessService extends IBaseService{
	
	/**
	 * Compile-time String constants in an interface are inlined into every class that uses them,
	 * so changing this text needs those classes recompiled.
	 */
	public static final String MECH_OPER_TYPE = "--#MECH_OPER_TYPE#--";
	
	/**
	 * Shares the --# and #-- framing of MECH_OPER_TYPE; the same recompilation rule applies.
	 */
	public static final String MECH_OPER_TYPE_4_BUSINESS = "--#4B#--";
	
	public static final String MECH_OPER_TYPE_4_MECH = "--#4M#--";
	
	/**
	 * 添加工作项分发的内容
	 * @param mainForm
	 * @param request
	 */
	public void addWorkitemData(ISysLbpmMainFormAdapter mainForm, HttpServletRequest request);
	
	/**
	 * 添加起草人的通知处理人
	 * @param mainForm
	 */
	public String getNoticeHandlers(ISysLbpmMainFormAdapter mainForm, HttpServletRequest request);

	/**
	 * Single-argument form; the overload below also takes an ExternalModel.
	 */
	public void updateByPanel(LbpmProcessForm lbpmProcessForm);

	/**
	 * 获取LbpmProcessForm对象
	 * @param mainForm
	 */
	public void loadProcessForm(ISysLbpmMainFormAdapter mainForm);

    public void updateByPanel(LbpmProcessForm lbpmProcessForm,ExternalModel externalModel);
    
    /**
     * 按照 hqlInfo 查询 该表条数
     * @param hqlInfo
     * @return
     * @throws Exception
     */
    public Integer getCount(HQLInfo hqlInfo) throws Exception;
    
    /**
     * 加载其他信息
     * @param mainForm
     */
    public void loadOtherContentInfo(ISysLbpmMainFormAdapter mainForm);
    
    /**
     * Returns names, while the next method answers a yes or no question from the same request
     * context.
     */
    public String getHandlerRoleInfoNamesByOrgConfig(RequestContext requestContext);
    public boolean getHandlerRoleInfoIsSameParent(RequestContext requestContext);

}
