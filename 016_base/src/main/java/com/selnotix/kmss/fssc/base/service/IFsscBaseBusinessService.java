package com.selnotix.kmss.fssc.base.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.imp.context.FsscBaseImportMessage;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * 业务模块基础接口
 * 
 */
public interface IFsscBaseBusinessService extends IExtendDataService {

	/**
	 * @Description:启用业务模块
	 * @param ids
	 */
	public void saveEnable(String ids, String fanWeiLevel) throws Exception;

	/**
	 * @Description:禁用业务模块
	 * @param ids
	 */
	public void saveDisable(String ids,String fdCompanyType) throws Exception;

	/**
	 * @Description:业务模块复制
	 * @param id
	 * @param name
	 * @param code
	 */
	public void saveCopy(String id, String name, String code) throws Exception;
		
	/**
	 * 公用导入方法
	 * @throws Exception 
	 */
	public List<FsscBaseImportMessage> saveImport(FormFile file, String beanName) throws Exception;
	
	/**
	 * 导入前置校验器方法，需要实现
	 * @param beanName
	 * @param datas
	 */
	public  void beforeImportValidate(String beanName,List<List<Object>> datas) throws Exception ;  
	
	/**
	 * 导入后置校验器方法，需要实现
	 * @param beanName
	 * @param modelsToAdd 返回给新增的对象
	 * @param modelsToUpdate 返回给修改的对象
	 * @param datas 导入时传入的原始数据
	 */
	public void afterImportValidate(String beanName,List<IBaseModel> modelsToAdd,List<IBaseModel> modelsToUpdate,List<List<Object>> datas) throws Exception ;
 
	
	/**
	 * 公用模板下载
	 * @param response
	 * @param id
	 * @throws Exception 
	 */
	public void downloadTemplate(HttpServletResponse response,String id) throws Exception;

	/**
	 * 公用导出
	 * @throws Exception 
	 */
	public void exportData(HttpServletResponse response,String whereBlock,String orderBy) throws Exception;
	
	
	/**
	 * check业务模块是否可以被启用(同名，同编号)
	 * @param ids
	 * @return
	 * @throws Exception
	 */
	public List<String> checkEnable(String ids,String fanWeiLevel)throws Exception;
	
	/**
	 * 单据明细全号导入
	 * @throws Exception 
	 */
	public Map<String, Object> detailImport(FormFile file, String beanName, String model, String modelCol, String bunsiModel) throws Exception;
	
	/**
	 * 单据明细全号导入模板下载
	 * @param response
	 * @param id
	 * @throws Exception 
	 */
	public void downloadDetailTemplate(HttpServletResponse response, String id, String model) throws Exception;
	
	
	
}
