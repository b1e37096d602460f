package com.selnotix.kmss.sys.modeling.datainit.service;

import com.selnotix.kmss.sys.modeling.datainit.forms.UploadInitForm;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDatainitExportBO;
import com.selnotix.kmss.sys.modeling.datainit.model.ProcessRuntime;

import javax.servlet.http.HttpServletRequest;

/**
 * Import, export and copy of the data of a single form model, not a whole application.
 */
public interface IModelingFormDatainitService {
	/**
	 * 表单数据导入
	 * 
	 * @param uploadInitForm
	 *            表单上传对象
	 * @return 转换器运行时
	 * @throws Exception
	 *             通用异常
	 */
	ProcessRuntime startImport(UploadInitForm uploadInitForm) throws Exception;

	/**
	 * Exports the data of the model with the given ID.
	 */
	ModelingDatainitExportBO startExport(String fdModelId,
			HttpServletRequest request) throws Exception;

	/**
	 * 复制表单数据
	 * @param fromModelId 复制的表单
	 * @param toModelId 新的表单id
	 * @throws Exception
	 */
    public boolean copyForm(String fromModelId, String toModelId) throws Exception;
}
