package com.selnotix.kmss.common.actions;

import java.util.Map;

public interface IFileUploadAware {
	/**
	 * 处理上传的文件的回调函数
	 * 
	 * @param params
	 *            参数
	 */
	public FileUploadReturn execute(Map params);
}
