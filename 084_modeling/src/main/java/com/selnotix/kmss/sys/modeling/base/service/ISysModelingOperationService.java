/*
 * Declares custom operations on application models. It lists operations per behavior or model and
 * adds or updates them, and it sets up default operations for an application's main model. It runs
 * an operation on one record by primary key, model id and service types, and it declares payment
 * checks and updates for a record.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface ISysModelingOperationService extends IExtendDataService{
	
	List<SysModelingOperation> findByFdBehaviors(SysModelingBehavior fdBehaviors) throws Exception;			
	
	String addPlain(IBaseModel form) throws Exception;
	
	void updatePlain(IBaseModel form) throws Exception;

	/**
	 * Takes the same ModelingAppModel argument as addAppDefaultOperations.
	 */
	void initAppDefaultOperations(ModelingAppModel appModelIdByAppId) throws Exception;
	
	/**
	 * 为应用添加操作定义
	 * @param appModelIdByAppId 应用主模型实例
	 * @throws Exception 异常
	 */
	void addAppDefaultOperations(ModelingAppModel appModelIdByAppId) throws Exception;
	
	/**
		* 查询系统默认操作 
		*/
	List<SysModelingOperation> getDefOperation(String appModelId, String[] serviceTypes) throws Exception;

	/**
	 * Both delete methods take an id and a boolean flag named is.
	 */
	void delteModelOperation(String fdModelId, boolean is) throws Exception;

    void delteAppOperation(String fdId, boolean is) throws Exception;

    SysFormTemplate getFormByModelId(String modelId) throws Exception;

	/**
	 *  @功能描述: 根据 模型和关键字 执行自定义操作,更新对象状态,记录日志
	 *
	 */
	JSONObject doOperation(HttpServletRequest request, String primaryKeyId, String appModelId, String[] serviceTypes) throws Exception;

    /**
     * Takes the request and an app id and returns a JSON result.
     */
    JSONObject doCheckPayment(HttpServletRequest request,String appId) throws Exception;

    JSONObject doPayOperation(HttpServletRequest request, String configType, String primaryKeyId, String appModelId) throws Exception;

    /**
     * Takes the same arguments as doPayOperation plus a mobile number.
     */
    JSONObject doUpdatePayInfo(HttpServletRequest request, String configType, String primaryKeyId, String appModelId, String mobileNo) throws Exception;

    /**
     * Returns a plain Object, so callers must cast the result.
     */
    Object getDefOperationOne4Trigger(String appModelId, String[] ids) throws Exception;

    /**
     * Returns a raw List, so the element type is not checked at compile time.
     */
    List getOperationsByModelId(String modelId) throws Exception;
    
    List<SysModelingOperation> findTipsOperationByFdModelId(String id) throws Exception;
}
