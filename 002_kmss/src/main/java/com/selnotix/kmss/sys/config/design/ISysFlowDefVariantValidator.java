package com.selnotix.kmss.sys.config.design;

/**
 * 流程设计中描述变量所属模块可用性校验器接口。相关信息请参考现有实现。
 */
public interface ISysFlowDefVariantValidator {

	/**
	 * 实现类用于判断变量属性中的模块名称情况。
	 * 
	 * @param name
	 *            变量名称
	 * @param depend
	 *            变量所依赖的模块
	 * @return true-合法，即应该显示；false-非法，即不应该显示。
	 */
	public boolean isValid(String name, String depend);

}
