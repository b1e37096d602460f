package com.selnotix.kmss.sys.lbpmext.businessauth.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorize;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthInfo;

/**
 * 委托授权 服务类
 * 
 */
public interface ILbpmExtBusinessAuthInfoService extends IBaseService {
	
	/**
	 * 判定在该委授权里经办人岗位或经办人在其中任何一个
	 * @param authId 主委托授权ID
	 * @param personId 经办人ID
	 * @param postId 岗位ID
	 * @param param 特殊参数
	 * @param nowTime 当前时间
	 * @throws Exception
	 */
	public boolean validateAuthorizedPersonAndPost(String authId, String personId, String postId, String param, String nowTime) throws Exception;
	
	/**
	 * 根据节点机制获取授权信息
	 * @param authorize 节点机制
	 * @throws Exception
	 */
	public LbpmExtBusinessAuthInfo getExtBusinessAuthInfo(LbpmAuthorize authorize) throws Exception;

	/**
	 * 更新状态
	 * @param authInfoIds
	 * @param status
	 * @throws Exception
	 */
	public void updateStatus(String[] authInfoIds, String status) throws Exception;

    /**
     * 校验委托授权的状态：校正生效中委托授权
     * 
     * @throws Exception
     */
    public void checkAuthStatus() throws Exception;
}
