package com.selnotix.kmss.sys.log.util.oper;

import com.selnotix.kmss.common.forms.IExtendForm;

import java.util.Map;

/**
 * 后台记录操作日志的工具类
 *
 */
public interface IUserOper {

	/**
	 * Keys of each record's property map.
	 */
	public static final String FDID = "fdId";
	public static final String DISPLAY_NAME = "displayName";
	public static final String MODEL_NAME = "modelName";

	// 新旧两个值都要进行记录时使用
	public static final String NEW = "new";
	public static final String OLD = "old";
	
	// 内容字段
	public static final String FIELDS = "fields";
	/**
	 * FIELDS keys the field map inside a record's property map.
	 */
	public static final String MECHS = "mechs";
	
	public static final String CONTENT_PARAM = "param";
	
	/**
	 * Content keys. Add, update and delete also key the lists in the detail map of
	 * IUserDetailOper.
	 */
	public static final String CONTENT_ADD = "add";
	public static final String CONTENT_UPDATE = "update";
	public static final String CONTENT_DELETE = "delete";
	public static final String CONTENT_FIND = "find";
	public static final String CONTENT_AUDIT = "audit";
	public static final String CONTENT_MESSAGE = "message";
	public static final String CONTENT_ERROR = "error";
	public static final String CONTENT_INFO = "info";
	
	// 参数字段
	public static final String PARAM_MODELID = "modelId";
	/**
	 * PARAM_MODELNAME and PARAM_FDID carry the same strings as MODEL_NAME and FDID.
	 */
	public static final String PARAM_MODELNAME = "modelName";
	public static final String PARAM_FDID = "fdId";
	public static final String PARAM_FDKEY = "fdKey";
	
	// 特殊参数字段
	public static final String PARAM_MAINMODEL_FDID = "_mainModel_fdId";
	public static final String PARAM_MAINMODEL_MODELNAME = "_mainModel_modelName";
	public static final String PARAM_SELF_FDID = "_self_fdId";
	public static final String PARAM_SELF_FDKEY = "_self_fdKey";
	public static final String PARAM_SHOW_PARAMS = "_show_params";
	public static final String PARAM_SHOW_PARAMS_SEPARATOR = ";"; // 分隔符
	public static final String PARAM_SHOW_PARAMS_RESOURCE_SEPARATOR = "@"; // 国际化资源键和展示名称分隔符
	
	// 机制字段
	public static final String MECHS_ITEMS = "items";


	/**
	 * 获取改变对象的ID
	 * @return
	 */
	public String getFdId() ;

	/**
	 * 设置改变对象的ID
	 * @param fdId
	 */
	public void setFdId(String fdId);

	/**
	 * 获取模块名称
	 * 
	 * @return String
	 */
	public String getModelName();
	
	/**
	 * 获取属性内容
	 * 
	 * @return Map<String, Object>
	 */
	public Map<String, Object> getPropertyMap();

	/**
	 * 设置属性内容表
	 * 
	 * @param map
	 *            Map<String, Object>
	 */
	public void setPropertyMap(Map<String, Object> map);

	/**
	 * 获取字段表
	 * 
	 * @return Map<String, Object>
	 */
	public Map<String, Object> getFieldMap();

	/**
	 * 设置字段表
	 * 
	 * @param fieldMap
	 */
	public void setFieldMap(Map<String, Object> fieldMap);

	/**
	 * 判断字段表是否为空
	 * 
	 * @return
	 */
	public boolean isFieldMapNull();

	/**
	 * 获取机制表
	 * 
	 * @return Map<String, Object>
	 */
	public Map<String, Object> getMechsMap();

	/**
	 * 设置机制表
	 * 
	 * @param map
	 *            Map<String, Object>
	 */
	public void setMechsMap(Map<String, Object> map);

	/**
	 * 判断机制表是否为空
	 * 
	 * @return boolean
	 */
	public boolean isMechsMapNull();

	/**
	 * 构造的字段的内容
	 * 
	 * @param modelName
	 * @param fdId
	 * @param displayName
	 * @return
	 */
	public IUserOper createOper4Model(String modelName, String fdId, String displayName);

	/**
	 * 构造标题修改的内容
	 * 
	 * @param baseModel
	 * @param fieldName
	 * @return
	 */
	public IUserOper createOper4Model(IExtendForm baseModel, String fieldName);

	/**
	 * 构造明细表操作记录明细内容
	 * 
	 * @param fieldName
	 * @return
	 */
	public IUserDetailOper createOper4Detail(String fieldName);

	/**
	 * 构造明细表操作记录明细内容 此处的modelName是当前model的所在表的名字
	 * 
	 * @param fieldName
	 * @param modelName
	 * @return
	 */
	public IUserDetailOper createOper4Detail(String fieldName, String modelName);

	/**
	 * 构造的机制的内容
	 * 
	 * @param modelName
	 * @param fdId
	 * @param displayName
	 * @param mechModelName
	 * @return
	 */
	public IUserOper createOper4Mechs(String modelName, String fdId, String displayName, String mechModelName) ;
}
