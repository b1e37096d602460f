package com.selnotix.kmss.sys.person.interfaces;

/**
 * 个人中心-展示普通文字接口
 * 
 */
public interface PersonInfoService {

	/**
	 * 获得首页地址
	 * 
	 * @param personId
	 *            人员id
	 * @return 人员所在部门或者组织的首页地址
	 */
	public String getHomepage(String personId);

	/**
	 * 获得个人中心中展示的人员信息
	 * 
	 * @param personId
	 *            查看人员id
	 * @return 个人中心中展示的人员信息
	 * @throws Exception
	 */
	public String getPersonInfo(String personId) throws Exception;

}
