package com.selnotix.kmss.sys.number.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;

/**
 * Service for number rules (SysNumberMain).
 */
public interface ISysNumberMainService extends IBaseService {

	
	// 获取默认编号模板，先查询应用自己的，没有在查询引用别的应用默认
	public IBaseModel getTemplateDefault(String fdModelName)
			throws Exception;
	
	//获取默认编号模板个数
	public int getTemplateDefNums(String fdModelName)
			throws Exception;
	

	/**
	 * Looks up a rule by its fdId.
	 */
	public IBaseModel getSysNumberMain(String fdId) throws Exception;
	
	/**
	 * 
	 * @param fdModelName
	 * @param type 0:编号模板；1：引用编号；2：M-枚举编号 ;3:M-扩展编号
	 * @param currFdId
	 * @param hasReference 1为包含引用  ，其他为不包含引用
	 * @return
	 */
	public String isExistsNumberRule(String fdModelName, String type, String currFdId, String hasReference);
	
	
	public String getMainFdContent(String fdId);
	
	/**
	 * SysNumberMainFlow calls this with its own fdId when both of its content fields are empty.
	 */
	public String getMainFlowFdContentSimple(String fdId);
	
	/**
	 * 校验流水号限制符
	 * @param id
	 * @param limitsValue
	 * @return
	 * @throws Exception
	 */
	public String validateFlowLimits(String id, String limitsValue) throws Exception;

	/**
	 * 校验流水号起始数
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public String validateFlowStart(String id) throws Exception;
	
}
