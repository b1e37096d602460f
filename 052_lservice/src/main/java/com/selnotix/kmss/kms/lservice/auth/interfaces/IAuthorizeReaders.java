package com.selnotix.kmss.kms.lservice.auth.interfaces;

import com.selnotix.kmss.kms.lservice.model.ICustomerMain;

import java.util.List;

/**
 * 学习中心读者计算接口
 * 
 */
public interface IAuthorizeReaders {

	/**
	 * 获取指定客户端模型的所有阅读者
	 * 
	 * @param customerMain
	 *            客户端模型
	 * @return
	 */
	public List<String> getReaders(ICustomerMain customerMain);

	/**
	 * 判断是否启用当前阅读者计算组件
	 * 
	 * @param customerMain
	 *            客户端模型
	 * @return
	 */
	public Boolean enable(ICustomerMain customerMain);
}
