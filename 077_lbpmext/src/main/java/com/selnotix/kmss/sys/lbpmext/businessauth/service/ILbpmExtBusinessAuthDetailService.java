package com.selnotix.kmss.sys.lbpmext.businessauth.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthDetail;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 流程授权 授权明细表服务类 服务类
 * 
 */
public interface ILbpmExtBusinessAuthDetailService extends IBaseService {
	
	/**
	 * 授权信息明细计算引擎
	 * @throws Exception
	 */
	public List<LbpmExtBusinessAuthDetail> authDetailCalculation(Map<String, Object> paraMap) throws Exception;

	/**
	 * 根据授权明细结果判断业务处理人是否需要被流过
	 * @throws Exception
	 */
	public List<SysOrgElement> authDetailCalculationElements(Map<String, Object> paraMap) throws Exception;
	
	/**
	 * 授权信息明细计算引擎, 只适用于基于人员岗位矩阵
	 * @throws Exception
	 */
	public List<LbpmExtBusinessAuthDetail> authDetailCalculationByMatrix(Map<String, Object> paraMap) throws Exception;
	
	/**
	 * 根据授权明细结果判断业务处理人是否需要被流过, 只适用于基于人员岗位矩阵
	 * @throws Exception
	 */
	public Map<String, Object> authDetailCalculationElementsByMartix(Map<String, Object> paraMap) throws Exception;
	
	/**
	 * 授权信息明细计算引擎
	 * @throws Exception
	 */
	@Deprecated
	public List<LbpmExtBusinessAuthDetail> authDetailCalculation(String fdAuthId, BigDecimal fdParam,
			List<SysOrgElement> handlers, JSONObject jsonObj) throws Exception;
	
	/**
	 * 根据授权明细结果判断业务处理人是否需要被流过
	 * @throws Exception
	 */
	@Deprecated
	public List<SysOrgElement> authDetailCalculationElements(String fdAuthId, BigDecimal fdParam, List<SysOrgElement> handlers,JSONObject jsonObject) throws Exception;

}
