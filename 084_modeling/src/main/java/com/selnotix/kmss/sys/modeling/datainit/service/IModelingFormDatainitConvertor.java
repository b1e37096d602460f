package com.selnotix.kmss.sys.modeling.datainit.service;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.List;

/**
 * Convertor for data owned by one model and looked up by model ID. The two flags decide copy and
 * import/export participation.
 */
public interface IModelingFormDatainitConvertor
		extends IModelingBaseDatainitConvertor {
	/**
	 * 通过主模块ID查询业务数据
	 * <p>
	 * 示例：主模块下的从表业务数据
	 * 
	 * @param fdModelId
	 *            主模块ID
	 * @return 业务数据列表
	 */
	List<? extends IBaseModel> findByModelId(String fdModelId);

	/**
	 * 是否为应用拷贝的顶层转换器
	 * <p>
	 * 比如：模块对象
	 * 
	 * @return true：是顶层转换器；false：不是顶层转换器
	 */
	boolean isCopyConvertor();

	/**
	 * 是否为需要参与导入和导出的模块
	 * 
	 * @return true：参与导入和导出的模块；false：不参与导入和导出的模块
	 */
	boolean isImportAndExportConvertor();
}
