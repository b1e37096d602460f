/*
 * Declares the system init-data service: exporting models to files or base-data tables, uploading
 * and importing init packages, deleting them, and listing models and file folders by locale. Its
 * constants name the upload zip, the temporary folder it goes in, and the config path under that
 * folder.
 */
package com.selnotix.kmss.sys.datainit.service;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.datainit.service.spring.ProcessRuntime;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 系统初始化数据服务接口
 * 
 */
public interface ISysDatainitMainService {

	/**
	 * Not a compile-time constant, so it is read from the kmss.resource.path config key when the
	 * interface is initialised.
	 */
	public static final String INIT_PATH = ResourceUtil
			.getKmssConfigString("kmss.resource.path");
	/**
	 * Starts with the FOLDER_PATH folder name, with a leading slash and WEB-INF/KmssConfig beneath
	 * it.
	 */
	public static final String CONF_PATH = "/tempinitdata/WEB-INF/KmssConfig";

	public static final String FOLDER_PATH = "tempinitdata";
	public static final String FILE_NAME = "uploadinit.zip";
	
	public static final String BASE_DATA_PATH = ConfigLocationsUtil.getKmssConfigPath();
	

	public ProcessRuntime getProcessRuntime();

	void exportToFile(String exportdirpath, String[] modelNames)
			throws Exception;

	/**
	 * override and entiretyOverride are separate flags, and selectedModelNames is a name-to-name
	 * map.
	 */
	void startImport(String folderpath, String[] modelNames, boolean override,
			boolean entiretyOverride, Map<String, String> selectedModelNames,
			String id) throws Exception;

	void stopImport();

	List getBaseDataFileDirInfos(Locale locale) throws Exception;

	List getFileDirInfos(Locale locale) throws Exception;

	public void startExport(String[] classNames) throws Exception;

	void uploadInitData(FormFile file) throws Exception;

	void updateInitFile() throws Exception;

	void deleteDataInit(String[] fileNames) throws Exception;

	List getModelList(Locale locale, boolean filterForbiden) throws Exception;

	/**
	 * 将基础数据配置信息导出到基础数据表
	 * 
	 * @throws Exception
	 */
	public void exportToBasics(String[] modelNames) throws Exception;

}
