package com.selnotix.kmss.sys.modeling.datainit.service;

import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDatainitExportBO;
import com.selnotix.kmss.sys.modeling.datainit.model.ProcessRuntime;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * Entry point for whole-application import, export and install. A running import is followed
 * through the ProcessRuntime from getProcessRuntime and ended with stopImport. The strategy map
 * holds one integer per string key.
 */
public interface IModelingAppDatainitService {

	/**
	 * 读取待导入的应用版本信息
	 * 
	 * @param file
	 *            导入文件
	 * @return 应用版本信息
	 * @throws Exception
	 *             通用异常
	 */
	JSONObject getImportAppVersionInfo(FormFile file) throws Exception;

	/**
	 * 通过上传文件开始导入
	 * 
	 * @param file
	 *            导入文件
	 * @throws Exception
	 *             通用异常
	 */
	void startImport(FormFile file) throws Exception;

	/**
	 * 通过应用ID开始归档导出
	 * 
	 * @param fdAppIds
	 *            应用ID列表
	 * @param request
	 *            HttpServletRequest
	 * @return 业务处理对象
	 * @throws Exception
	 *             通用异常
	 */
	ModelingDatainitExportBO startExport(String[] fdAppIds,
			HttpServletRequest request) throws Exception;

	/**
	 * 检测模块下是否存在与其他模块的关联关系
	 * 
	 * @param fdAppId
	 *            应用ID
	 * @return 关联关系信息
	 * @throws Exception
	 *             通用异常
	 */
	JSONObject checkRelated(String fdAppId) throws Exception;

	/**
	 * 获取转换器运行时
	 * 
	 * @return ProcessRuntime 转换器运行时
	 */
	ProcessRuntime getProcessRuntime();

	/**
	 * 终止导入
	 */
	void stopImport();

	/**
	 * 通过指定模块的导入策略开始导入
	 * 
	 * @param strategy
	 *            导入策略
	 * @throws Exception
	 *             通用异常
	 */
	void startImportWithStrategy(Map<String, Integer> strategy,
			Map filesMap) throws Exception;

	/**
	 * 通过模块json参数安装模块
	 */
	void startInstall(String template, Map filesMap)
			throws Exception;
}
