/*
 * Service contract for modeling app models, extending IBaseService. It compares forms with
 * database tables, reads dictionary and form data, saves and finds forms from HTTP requests, and
 * deletes models and their data. It also checks table names and looks up print and related
 * templates. Results mix net.sf.json and fastjson JSONObject types, so callers must use the right
 * one for each method.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.util.ReturnJson;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.xform.base.forms.SysFormDbTableForm;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface IModelingAppModelService extends IBaseService {

	JSONObject compareForm2DbTable(JSONObject json) throws Exception;

	JSONObject getDictDataByAppModelId(String categoryId) throws Exception;

	JSONObject getFormDictDataByAppModelId(String categoryId) throws Exception;

	JSONObject saveBaseInfoByAjax(HttpServletRequest request) throws Exception;

	/**
	 * findFormByAppId is overloaded: this variant reads from the request, and the one below takes
	 * the application id directly.
	 */
	JSONObject findFormByAppId(HttpServletRequest request) throws Exception;

	JSONObject findFormNumAndAppIsSelfBuild(HttpServletRequest request) throws Exception;


	public JSONObject findFormByAppId(String appId) throws Exception;

	JSONObject findOtherFormByAppId(HttpServletRequest request) throws Exception;

	SysFormDbTableForm getDbTableForm(ActionMapping mapping,
			HttpServletRequest request) throws Exception;

	SysFormDbTable getDbTable(String fdTableName) throws Exception;

	String findBaseIdByDbId(String fdId) throws Exception;

	void deleteData(ModelingAppModel modelingAppModel) throws Exception;

	/**
	 * Returns nothing; the ReturnJson argument is the only channel passed in for reporting back to
	 * the caller, as in delete and isTableNameExist.
	 */
	public void deleteCoreModels(ModelingAppModel baseModel, ReturnJson returnJson)
			throws Exception;

	void deleteMainModel(ModelingAppModel modelingAppModel) throws Exception;

	void delete(String id, ReturnJson returnJson) throws Exception;

	public SysFormTemplate getFormByModelId(String fdModelId)
			throws Exception;

	/**
	 * Declares no checked exception, unlike most methods here, so implementations must handle
	 * lookup failures internally.
	 */
	public boolean isFdNameRepeat(String fdId, String fdName);

	public JSONObject getMechanism(String fdModelId) throws Exception;

	/**
	 * 检查表名是否在数据库中已存在
	 *
	 * @param tableName
	 *            表名
	 * @return true:已存在 false:不存在
	 */
	public boolean isTableNameExist(String tableName,ReturnJson returnJson);

	public void updateCheckAndRepairArchivesForHistory(
			ModelingAppModel model) throws Exception;

	/**
	 * Takes the raw ActionForm and request along with the id and returns a Page for paging in the
	 * view.
	 */
	public Page findRelTemplatePage(String fdId, ActionForm actionForm, HttpServletRequest request) throws Exception;

	List<SysPrintTemplate> allPrintTemplateForModelId(String fdId) throws Exception;

	/**
	 * Takes no arguments and returns nothing, and like isFdNameRepeat it declares no checked
	 * exception.
	 */
	void doRedisInit();

    /**
     * Uses the fastjson JSONObject, written fully qualified because the imported JSONObject is the
     * net.sf.json one.
     */
    com.alibaba.fastjson.JSONObject getFormsCount() throws Exception;

	/**
	 * 检查基础信息提交是否需要入数据表
	 *
	 * @param fdSourceId
	 *            开源版本参照建模id
	 * @param fdTableName
	 *            表名
	 */
	com.alibaba.fastjson.JSONObject checkBaseDatahbm(String fdSourceId, String fdTableName) throws Exception;
}
