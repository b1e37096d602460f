package com.selnotix.kmss.sys.modeling.datainit.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

/**
 * Convertor for data owned by an application and handled per app. It adds app-level lookup and
 * dependency checks to the base conversion hooks. It also adds the import switches: key
 * replacement, update, add and keeping timestamps.
 */
public interface IModelingAppDatainitConvertor extends IModelingBaseDatainitConvertor {

	/**
	 * 通过应用ID查询业务数据
	 * <p>
	 * 示例：模块对象中查询应用下所有模块
	 * 
	 * @param fdAppId
	 *            应用ID
	 * @return 业务数据列表
	 */
	List<? extends IBaseModel> findByAppId(String fdAppId);

	/**
	 * 检测模块下是否存在与其他模块的关联关系
	 * 
	 * @param fdAppId
	 *            应用ID
	 * @param zeroable
	 *            是否可接受为0的数据
	 * @param setType
	 *            关联模式
	 * @return 被依赖集合
	 */
	Set<ModelingDependBo> checkRelated(String fdAppId, boolean zeroable,
			String setType);

	/**
	 * 重写以构建json内key指定对应Class的Map<br/>
	 * 在这里可以构建json中属性名与实际表单类型的映射，属性名以json key为准
	 * 
	 * @throws Exception
	 *             通用异常
	 */
	void buildJSONToFormClassMap(JSONObject json, Map<String, Class> classMap)
			throws Exception;

	/**
	 * 构建数据导入时需忽略处理的字段Key集合
	 * 
	 * @return 忽略字段集合
	 */
	Set<String> buildImportIgnoreFields();

	/**
	 * 是否在导入时替换主键
	 * 
	 * @return true：替换主键，模块中的值以导入数据为准；false：不替换主键，模块中的值以系统数据为准
	 */
	boolean isReplaceFdId(ImportContext importContext);

	/**
	 * 当值发生改变时支持更新
	 * <p>
	 * 实现时可以根据动态条件返回true或false
	 * 
	 * @return true：该数据支持更新；false：该数据不支持更新
	 */
	boolean isUpdate(ImportContext importContext);

	/**
	 * 数据在系统中不存在时支持新增
	 * <p>
	 * 实现时可以根据动态条件返回true或false
	 * 
	 * @return true：该数据支持新增；false：该数据不支持新增
	 */
	boolean isAdd(ImportContext importContext);

	/**
	 * 模块在新增时，是否保持时间戳的原有值
	 * 
	 * @return true：保持时间戳的原始值 false：系统自己读取系统时间
	 */
	boolean isKeepTimestamp(ImportContext importContext);

	/**
	 * 通过主键查询业务数据
	 */
	IBaseModel findByPrimaryKey(ImportContext importContext) throws Exception;
}
