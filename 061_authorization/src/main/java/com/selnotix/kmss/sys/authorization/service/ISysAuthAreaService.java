package com.selnotix.kmss.sys.authorization.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.model.SysAuthAreaInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

/**
 * Queries return Object[] rows of id and name unless a typed result is declared.
 */
public interface ISysAuthAreaService extends IBaseService {
	/**
	 * 返回某人的登录区域，即使用管理中心界面的身份（非切换区域）
	 * 
	 * @param person
	 * @param areaIds 登录人所在的区域
	 * @return
	 */
	SysAuthArea getLoginArea(SysOrgPerson person, List<String> areaIds) throws Exception;

	/**
	 * 取得系统内所有有效的区域
	 * 
	 * @return id,name
	 */
	List<Object[]> getAccessibleArea() throws Exception;

	/**
	 * 通过部门id获取有效的可访问区域，区域可访问条件为：区域内对应部门与该部门有从属或从属父子关系，即：获取当前部门可访问的区域
	 * 
	 * @desc
	 * @param orgId
	 * @return 数组list，数组一（String）：id，数组二（String）：name
	 */
	public List<Object[]> getAccessibleArea(String orgId) throws Exception;

	/**
	 * 通过部门id列表获取有效的可访问区域，与getAccessibleArea(orgId)区别是，遍历所有orgId，然后取区域集合
	 * 
	 * @param orgIds
	 * @return
	 * @throws Exception
	 */
	public List<Object[]> getAccessibleArea(List<String> orgIds) throws Exception;

	/**
	 * 获取所有的权限区域总数
	 * 
	 * @return
	 */
	public int getAreaCount() throws Exception;

	/**
	 * 删除区域，同时删除没有角色的用户角色关系表记录，和更新区域是否有效
	 * 
	 * @desc
	 * @param areaId
	 */
	public void updateInvalidate(String areaId) throws Exception;

	/**
	 * 取得系统内所有有效的区域
	 * 
	 * @desc
	 * @return id,name
	 */
	List<SysAuthAreaInfo> findAllAreaInfo() throws Exception;

	/**
	 * 取得角色信息
	 * 
	 * @param areaId
	 * @return
	 * @throws Exception
	 */
	String getAreaRoleInfoes(String areaId) throws Exception;

	/**
	 * 获取所有可见的权限域
	 * 
	 * @param orgIds
	 * @param roleId
	 * @return
	 * @throws Exception
	 */
	List<Object> getAllVisibleArea(List<String> orgIds, String roleId) throws Exception;

	/**
	 * 获取管理权限域（拆权限域）
	 * 
	 * @return
	 */
	List<SysAuthArea> getManageAreas() throws Exception;

	/**
	 * 更新区域授权访客
	 * 
	 * @param areaIds      分权区域
	 * @param visitorIds   访客列表
	 * @param checkVisitor 访客校验规则
	 * @throws Exception
	 */
	public void updateAreaVisitor(String[] areaIds, String[] visitorIds, String checkVisitor) throws Exception;
}
