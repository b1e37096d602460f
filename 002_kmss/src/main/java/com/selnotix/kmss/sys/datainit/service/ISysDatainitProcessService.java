/*
 * Declares the per-model steps of init-data exchange: unzipping a package, exporting a model
 * object or a named model to a file path, and importing files into models through an import
 * context and a DAO. The import methods take SysDatainitProcessServiceImp.ImportContext, so
 * callers depend on that type nested in the implementation.
 */
package com.selnotix.kmss.sys.datainit.service;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.datainit.service.spring.ProcessRuntime;
import com.selnotix.kmss.sys.datainit.service.spring.SysDatainitProcessServiceImp;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 系统初始化数据接口
 * 
 */
public interface ISysDatainitProcessService {
	
	public void unzip(String zipFile, String descDir) throws IOException;

	public void downloadData(String[] modelNames) throws Exception;

	/**
	 * Takes the same ProcessRuntime type that the main service returns from getProcessRuntime.
	 */
	public void importFile(File uploadFile, ProcessRuntime processRuntime)
			throws Exception;

	public void exportToFilePath(IBaseModel modelObj, String exportFilepath)
			throws Exception;

	public void exportToFile(IBaseModel modelObj) throws Exception;

	public void exportToFile(String modelName, String exportFilepath)
			throws Exception;

	public boolean importMainModel(
			SysDatainitProcessServiceImp.ImportContext datainitCtx,
			boolean override) throws Exception;

	/**
	 * Supplies the DAO that callers can pass to the importFile overload that takes one.
	 */
	public IBaseDao getBaseDao();

	public IBaseModel importFile(
			SysDatainitProcessServiceImp.ImportContext datainitCtx,
			IBaseDao baseDao) throws Exception;

	public void storeExtendModelData(Map<String, Object> extendData,
			IBaseModel modelObj) throws Exception;

	public void storeModelData(IBaseModel modelObj, Map<String, Object> oldData)
			throws Exception;

	public IBaseModel restoreModelData(
			SysDatainitProcessServiceImp.ImportContext datainitCtx)
			throws Exception;

	public IBaseModel getModel(SysDictCommonProperty property,
			SysDatainitProcessServiceImp.ImportContext importContext)
			throws Exception;

	/**
	 * Takes no key parameter, so any primary key must come from the import context.
	 */
	IBaseModel findByPrimaryKey(
			SysDatainitProcessServiceImp.ImportContext importContext)
			throws Exception;

}
