package com.selnotix.kmss.kms.lservice.service;

/**
 * Both counts are boxed Double values, so callers must check for null before unboxing or dividing.
 */
public interface IPersonalStatisticService {
	
	/**
	 * 题库题目总数
	 * @return
	 * @throws Exception
	 */
	public Double getTotalCount()throws Exception;
	
	/**
	 * 题目权限所涉及学员的练习总和
	 * @return
	 * @throws Exception
	 */
	public Double getDoneCount()throws Exception;
	
	/**
	 * 仪表盘标题
	 * @return
	 * @throws Exception
	 */
	public String getTitle()throws Exception;
	
	/**
	 * 仪表盘单位
	 * @return
	 * @throws Exception
	 */
	public String getUnit()throws Exception;
	
}
