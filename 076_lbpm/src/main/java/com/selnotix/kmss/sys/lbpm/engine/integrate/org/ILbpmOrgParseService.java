package com.selnotix.kmss.sys.lbpm.engine.integrate.org;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgMatrixRelation;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 流程-组织接口-解析器
 * 
 */
public interface ILbpmOrgParseService {

	/**
	 * Returns the administrator person.
	 */
	public SysOrgPerson getAdminPerson();

	/**
	 * 根据主键获得组织
	 * 
	 * @param id
	 * @return
	 */
	public SysOrgElement findByPrimaryKey(String id);
	
	/**
	 * 根据主键获得组织
	 * 
	 * @param id
	 * @return
	 */
	public <T extends SysOrgElement> T findByPrimaryKey(String id, Class<T> clz, boolean exceptionWhenNotFound);

	/**
	 * 根据主键列表查询列表
	 * 
	 * @param ids
	 * @return
	 */
	public List<SysOrgElement> findByPrimaryKeys(String[] ids);

	/**
	 * 对组织进行格式化
	 * 
	 * @param elem
	 * @return
	 */
	public SysOrgElement format(SysOrgElement elem);

	/**
	 * 展开为机构/部门/岗位
	 * 
	 * @param elem
	 * @return
	 */
	public List<SysOrgElement> parseSysOrgRole(SysOrgElement elem, SysOrgElement baseElement);

	/**
	 * List form of the single-element overload, with every element expanded against the same base
	 * element.
	 */
	public List<SysOrgElement> parseSysOrgRole(List<SysOrgElement> elems, SysOrgElement baseElement);

	/**
	 * 解析 Martix
	 * 
	 * @param matrixStr
	 * @return
	 */
	public List<SysOrgElement> parseSysOrgMatrix(String matrixStr);

	/**
	 * Same as the string overload, but takes a matrix value that is already parsed into JSON.
	 */
	public List<SysOrgElement> parseSysOrgMatrix(JSONObject value);
	
	/**
	 * 解析 Martix 按层级
	 * 
	 * @param value
	 * @return
	 */
	public List<SysOrgElement> parseSysOrgMatrixByLevel(JSONObject value);
	
	/**
	 * Returns the matched elements keyed by the matrix relation that produced them, not as one
	 * flat list.
	 */
	public Map<SysOrgMatrixRelation,List<SysOrgElement>> parseSysOrgMatrixByAuth(JSONObject value);

	/**
	 * 展开为个人/外部人员
	 * 
	 * @param elems
	 * @return
	 */
	public List<SysOrgPerson> expandToPerson(List<SysOrgElement> elems);

	/**
	 * Expands the elements like expandToPerson does, but returns only the ids.
	 */
	public List<String> expandToPersonIds(List<SysOrgElement> elems);

	/**
	 * 获得直接下级
	 * 
	 * @param parentId   父部门/机构ID
	 * @param returnType 从SELECT_TYPE的值获取
	 */
	public List<SysOrgElement> findDirectChildren(String parentId, int returnType);

	/**
	 * 获得所有的子级
	 * 
	 * @param parent     父部门/机构
	 * @param returnType 从SELECT_TYPE的值获取
	 */
	public List<SysOrgElement> findAllChildren(SysOrgElement parent, int returnType);

	/**
	 * Like findDirectChildren, but returns the value of the property named by propName for each
	 * child instead of whole elements.
	 */
	public List<?> findDirectChildrenColumns(String parentId, int returnType, String propName);

	/**
	 * Like findAllChildren, but returns the value of the propName property for each child.
	 */
	public List<?> findAllChildrenColumn(SysOrgElement parent, int returnType, String propName);

}
