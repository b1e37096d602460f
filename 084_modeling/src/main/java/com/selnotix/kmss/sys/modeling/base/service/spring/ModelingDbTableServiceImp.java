/*
 * Keeps the structured form table definitions (SysFormDbTable) of modeling templates in step with
 * their data dictionaries, and removes them when modeling models go away. createTable and
 * saveOrUpdateTable walk a model's form templates. Each template either gets a new definition
 * built from its dictionary, or has its stored definition's columns reconciled by the shared
 * comparators. compare runs those same comparators to report differences into a JSON object
 * instead of changing anything. deleteByModel and deleteAllIfModelNonExist remove templates,
 * histories and table definitions tagged "modelingApp" whose owning ModelingAppModel row no longer
 * exists.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingAuthRoleService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppDataValidateService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingComparator;
import com.selnotix.kmss.sys.modeling.base.service.IModelingDbTableService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDbTableUtil;
import com.selnotix.kmss.sys.xform.base.forms.SysFormDbTableForm;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbColumn;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDbTableService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingDbTableServiceImp implements IModelingDbTableService {

	private static Logger logger = LoggerFactory.getLogger(ModelingDbTableServiceImp.class);

	/**
	 * Supplies a template's data dictionary; every call in this class fetches it by template id
	 * with the "template" type.
	 */
	private SysFormDictTreeVarService sysFormDictVarTree;

	public void setSysFormDictVarTree(SysFormDictTreeVarService sysFormDictVarTree) {
		this.sysFormDictVarTree = sysFormDictVarTree;
	}

	private ISysFormDbTableService sysFormDbTableService;

	public void setSysFormDbTableService(ISysFormDbTableService sysFormDbTableService) {
		this.sysFormDbTableService = sysFormDbTableService;
	}

	private ISysFormTemplateService sysFormTemplateService;

	public void setSysFormTemplateService(ISysFormTemplateService sysFormTemplateService) {
		this.sysFormTemplateService = sysFormTemplateService;
	}

	/**
	 * Comparators shared by every instance of this service; the list is filled once, on first use.
	 */
	private static final List<IModelingComparator> validators = new ArrayList<>();

	/**
	 * Fills the shared list lazily under its own lock, so concurrent first callers add the
	 * comparators once rather than twice. The order is deletion, modification, then new, and both
	 * updateColumns and validate run them in that order. The list itself is returned, so callers
	 * iterate it outside the lock.
	 */
	private List<IModelingComparator> getValidators() {
		synchronized (validators) {
			if (validators.isEmpty()) {
				validators.add(new ModelingComparatorForDel());
				validators.add(new ModelingComparatorForModify());
				validators.add(new ModelingComparatorForNew());
			}
			return validators;
		}
	}

	/**
	 * Builds and saves a new table definition for each form template of the model; a null template
	 * list means nothing to do. Unlike saveOrUpdateTable, it does not look up an existing
	 * definition first.
	 */
	@Override
	public void createTable(ISysFormTemplateModel modelObj, String tableName) throws Exception {
		List<?> formList = modelObj.getSysFormTemplateModels();
		if (formList == null) {
			return;
		}

		Iterator<?> it = formList.iterator();
		while (it.hasNext()) {
			SysFormTemplate formTemplate = (SysFormTemplate) it.next();
			buildNewDbTable(formTemplate, modelObj, tableName, modelObj.getFdId());
		}
	}

	@Override
	public void saveOrUpdateTable(ISysFormTemplateModel modelObj, String tableName) throws Exception {
		List<?> formList = modelObj.getSysFormTemplateModels();
		if (formList == null) {
			return;
		}
		Iterator<?> it = formList.iterator();
		while (it.hasNext()) {
			SysFormTemplate formTemplate = (SysFormTemplate) it.next();
			HQLInfo hql = new HQLInfo();
			hql.setWhereBlock("fdFormId=:fdFormId");
			hql.setParameter("fdFormId", formTemplate.getFdId());
			// Only the first definition found for the form is used.
			List tables = sysFormDbTableService.findList(hql);
			// 更新表
			if (tables.size() > 0) {
				SysFormDbTable dbTableModel = (SysFormDbTable) tables.get(0);
				// A blank model name is filled from the template; a name already stored is kept.
				if (StringUtil.isNull(dbTableModel.getFdModelName())) {
					dbTableModel.setFdModelName(formTemplate.getFdMainModelName());
				}
				SysDictExtendModel dictExtendModel = sysFormDictVarTree
						.getDict(formTemplate.getFdId(), "template");
				// Each comparator adjusts the stored columns against the dictionary properties,
				// and the table is passed as well. Exceptions from the dictionary lookup or the
				// comparators are not caught and stop the whole loop.
				List<IModelingComparator> validators = getValidators();

				for (int i = 0; i < validators.size(); i++) {
					validators.get(i).updateColumns(dbTableModel.getFdColumns(), dictExtendModel.getPropertyMap(),
							dbTableModel);
				}

				// Only the renaming and the save are guarded: a failure there is logged with the
				// model id and the next template is still processed.
				try {
					// The display name is the model subject followed by the localized table
					// suffix, e.g. subject "Leave" gives "Leave" plus that suffix. getModelSubject
					// returns "" rather than null when the model is missing or the lookup fails,
					// so only a null docSubject leaves fdName unchanged.
					dbTableModel.setFdFormName(getModelSubject(modelObj));
					if (dbTableModel.getFdFormName() != null) {
						dbTableModel.setFdName(dbTableModel.getFdFormName()
								+ ResourceUtil.getString("sys-xform:table.sysFormDbTable"));
					}
					sysFormDbTableService.updateAndAppendSession(dbTableModel);
				} catch (Exception e) {
					logger.error("生成结构化表格失败！模板id：" + modelObj.getFdId(), e);
				}
			}
			// 不存在新增定义
			else {
				buildNewDbTable(formTemplate, modelObj, tableName, modelObj.getFdId());
			}

		}
	}

	private void buildNewDbTable(SysFormTemplate formTemplate, ISysFormTemplateModel modelObj, String tableName,
			String modelId) throws Exception {
		SysDictExtendModel dictExtendModel = sysFormDictVarTree.getDict(formTemplate.getFdId(),
				"template");
		SysFormDbTable dbTableModel = (SysFormDbTable) createNewModel(formTemplate, modelObj);
		dbTableModel.setFdTableType("auto");
		dbTableModel.setFdModelId(modelId);
		dbTableModel.setFdIsOneKey(true);
		ModelingDbTableUtil.createTable(dbTableModel, dictExtendModel, null, tableName);
		try {
			sysFormDbTableService.addAndAppendSession(dbTableModel);
		} catch (Exception e) {
			logger.error("生成结构化表格失败！模板id：" + modelObj.getFdId(), e);
		}
	}

	/**
	 * Reads the current column list of the form's table and runs every comparator's validate over
	 * it and the dictionary properties, each writing its findings into the same result object. If
	 * the form has no table yet, the comparators receive an empty column list.
	 */
	@Override
	public JSONObject compare(SysDictExtendModel sysDictExtendModel, String fdFormId) throws Exception {
		JSONObject rs = new JSONObject();
		// 结构化模型数据先查询出来
		List dbColumns = getDbTableColumns(fdFormId);
		// 字典表数据结构化
		Map<String, SysDictCommonProperty> propertyMap = sysDictExtendModel.getPropertyMap();
		// 对字段进行对比
		// 获取一组对比器
		List<IModelingComparator> validators = getValidators();
		// 循环每个对比器进行对比
		for (int i = 0; i < validators.size(); i++) {
			validators.get(i).validate(dbColumns, propertyMap, rs);
		}
		return rs;
	}

	/**
	 * 获取结构化表的字段列表
	 */
	private List getDbTableColumns(String fdFormId) throws Exception {
		// The columns come from the column list bean, looked up by name on each call and queried
		// with a "table" request parameter holding the physical table name. A form with no stored
		// definition gives an empty list.
		List dbColumns = new ArrayList();
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("fdFormId=:fdFormId");
		hql.setParameter("fdFormId", fdFormId);
		List tables = sysFormDbTableService.findList(hql);
		if (tables.size() > 0) {
			SysFormDbTable dbTable = (SysFormDbTable) tables.get(0);
			// 获取表对应的字段
			IXMLDataBean columnListService = (IXMLDataBean) SpringBeanUtil.getBean("sysFormDbColumnListService");
			RequestContext requestInfo = new RequestContext();
			requestInfo.setParameter("table", dbTable.getFdTable());
			dbColumns = columnListService.getDataList(requestInfo);
		}
		return dbColumns;
	}

	/**
	 * Sets the naming, key and model names. The form type is fixed to "template", and the form id
	 * is the template's id, which saveOrUpdateTable later queries by.
	 */
	private BaseModel createNewModel(SysFormTemplate formTemplate, ISysFormTemplateModel modelObj) throws Exception {
		SysFormDbTable dbTableModel = new SysFormDbTable();
		dbTableModel.setFdFormName(getModelSubject(modelObj));
		if (dbTableModel.getFdFormName() != null) {
			dbTableModel
					.setFdName(dbTableModel.getFdFormName() + ResourceUtil.getString("sys-xform:table.sysFormDbTable"));
		}
		dbTableModel.setFdKey(formTemplate.getFdKey());
		dbTableModel.setFdModelName(formTemplate.getFdMainModelName());
		dbTableModel.setFdTemplateModel(formTemplate.getFdModelName());
		dbTableModel.setFdFormType("template");
		dbTableModel.setFdFormId(formTemplate.getFdId());
		return dbTableModel;
	}

	/**
	 * 获取模型的主题
	 */
	private String getModelSubject(ISysFormTemplateModel model) {
		// Prefers docSubject, which may itself be null, and otherwise reads an fdName bean
		// property. A property that is missing, unreadable or not a String is logged and yields
		// "", and so does a null model.
		if (model == null) {
			return "";
		}
		if (model instanceof IDocSubjectModel) {
			return ((IDocSubjectModel) model).getDocSubject();
		} else {
			try {
				return (String) PropertyUtils.getSimpleProperty(model, "fdName");
			} catch (Exception e) {
				logger.error("既没有 docSubject，又无法获取 fdName", e);
			}
		}
		return "";
	}

	/**
	 * Returns the first definition owned by the model id, or null when none exists; which row
	 * comes first is left to the query.
	 */
	@Override
	public SysFormDbTable findByModelId(String fdModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdModelId=:fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		List<SysFormDbTable> list = sysFormDbTableService.findList(hqlInfo);
		if (!ArrayUtil.isEmpty(list)) {
			return list.get(0);
		}
		return null;
	}

	@Override
	public SysFormDbTable findByPrimaryKey(String fdId) throws Exception {
		return (SysFormDbTable) sysFormDbTableService.findByPrimaryKey(fdId, SysFormDbTable.class, true);
	}

	/**
	 * Deletes model by model through deleteByModel, so the orphan sweeps run once for each model;
	 * an application with no models does nothing.
	 */
	@Override
	public void deleteByApplication(ModelingApplication app) throws Exception {
		List<ModelingAppModel> fdModels = app.getFdModels();
		if (ArrayUtil.isEmpty(fdModels)) {
			return;
		}
		for (ModelingAppModel fdModel : fdModels) {
			deleteByModel(fdModel);
		}
	}

	/**
	 * Order: this model's history, then its templates through the service, then a sweep of every
	 * "modelingApp" orphan, then validations and permission roles. A model without templates
	 * skips only the template deletes through the service.
	 */
	@Override
	public void deleteByModel(ModelingAppModel fdModel) throws Exception {
		// 根据模型id删除模板历史
		String hql = "delete from com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory "
				+ " where  fdKey =:fdKey and fdModelId = :fdModelId";
		// History rows go through a bulk HQL delete on the template service's session, so no
		// per-entity service logic runs for them. The templates that follow are deleted one at a
		// time through the service.
		Query query = sysFormTemplateService.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdKey", "modelingApp");
		query.setParameter("fdModelId", fdModel.getFdId());
		query.executeUpdate();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormTemplate");
		hqlInfo.setWhereBlock(" fdKey =:fdKey and fdModelId = :fdModelId");
		hqlInfo.setParameter("fdKey", "modelingApp");
		hqlInfo.setParameter("fdModelId", fdModel.getFdId());
		List<IBaseModel> sysFormTemplateModels = sysFormTemplateService.findList(hqlInfo);
		if (!ArrayUtil.isEmpty(sysFormTemplateModels)) {
			for (IBaseModel sysFormTemplateModel : sysFormTemplateModels) {
				sysFormTemplateService.delete(sysFormTemplateModel);
			}
		}

		// [兜底]删除模型已不存在的模板历史
		hql = "delete from com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory "
				+ " where  fdKey =:fdKey and fdModelId not in (select fdId from com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel)";
		// This sweep and the next are not limited to fdModel: they remove every modelingApp
		// history and template whose model id has no ModelingAppModel row, whichever model it
		// belonged to.
		query = sysFormTemplateService.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdKey", "modelingApp");
		query.executeUpdate();

		// 删除模型已不存在的模板
		hql = "delete from com.selnotix.kmss.sys.xform.base.model.SysFormTemplate "
				+ " where  fdKey =:fdKey and fdModelId not in (select fdId from com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel)";
		query = sysFormTemplateService.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdKey", "modelingApp");
		query.executeUpdate();
		// 删除对应的数据校验
		IModelingAppDataValidateService modelingAppDataValidateService = (IModelingAppDataValidateService) SpringBeanUtil
				.getBean("modelingAppDataValidateService");
		// Both services are fetched by bean name at call time rather than injected.
		modelingAppDataValidateService.deleteByModel(fdModel);
		// 删除数据权限
		ISysModelingAuthRoleService sysModelingAuthRoleService = (ISysModelingAuthRoleService) SpringBeanUtil
				.getBean("sysModelingAuthRoleService");
		sysModelingAuthRoleService.deleteByAppModelId(fdModel.getFdId());


	}

	/**
	 * Removes modelingApp table definitions whose model is gone, children first: main-table
	 * columns, sub-table columns, sub-tables, then main tables, so no column or sub-table row is
	 * left pointing at a removed table. Each step catches and logs its own failure, so later steps
	 * still run and nothing is thrown.
	 */
	@Override
	public void deleteAllIfModelNonExist() {

		String dbColumnName = SysFormDbColumn.class.getName() + " sysFormDbColumn";

		String dbTableName = SysFormDbTable.class.getName() + " sysFormDbTable";

		String allIdOfAppModel = "select fdId from " + ModelingAppModel.class.getName() + " modelingAppModel ";

		// Ids of orphaned main definitions; the next three steps reuse this as a subquery.
		String allIdNotInAppModel = "select fdId from " + dbTableName + " where fdKey = 'modelingApp' "
				+ "and fdModelId not in ( " + allIdOfAppModel + " )";

		String hql, query, delete;
		// 表字段
		hql = "delete from " + dbColumnName + "  where fdParent in (  " + allIdNotInAppModel + "  )";
		executeUpdate(hql);
		// 子表字段
		hql = "delete from " + dbColumnName + " where fdParent in (" + "  select fdId from "
				+ dbTableName + " where fdParent in (" + allIdNotInAppModel + "  )" + ")";
		executeUpdate(hql);
		// 子表
		query = allIdNotInAppModel;
		delete = "delete from " + dbTableName + " where fdParent.fdId in (:ids)";
		queryAndDelete(delete, query);
		// 主表
		hql = "delete from " + dbTableName + " where fdKey = 'modelingApp' " + " and fdModelId not in ( "
				+ "    select fdId from com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel modelingAppModel"
				+ ")";
		executeUpdate(hql);
	}

	/**
	 * Runs the select, and runs the delete with the ids bound to :ids only when it returns some,
	 * so an empty result issues no delete. Counts go to the debug log; any exception is logged and
	 * swallowed.
	 */
	private void queryAndDelete(String delete, String query) {
		try {
			Session session = sysFormDbTableService.getBaseDao().getHibernateSession();
			List<String> ids = session.createQuery(query).list();
			if (logger.isDebugEnabled()) {
				logger.debug("执行" + query + "查询记录数：" + (ids == null ? 0 : ids.size()));
			}
			if (ArrayUtil.isEmpty(ids)) {
				return;
			}
			int count = session.createQuery(delete).setParameterList("ids", ids.toArray(new String[] {}))
					.executeUpdate();
			if (logger.isDebugEnabled()) {
				logger.debug("执行" + delete + "影响记录数：" + count);
			}
		} catch (Exception e) {
			logger.error("执行" + delete + "发生异常：", e);
		}

	}

	/**
	 * Runs one bulk HQL statement on the form table service's session; errors are logged and
	 * swallowed, so callers carry on.
	 */
	private void executeUpdate(String hql) {
		try {
			Session session = sysFormDbTableService.getBaseDao().getHibernateSession();
			int count = session.createQuery(hql).executeUpdate();
			if (logger.isDebugEnabled()) {
				logger.debug("执行" + hql + "影响记录数：" + count);
			}
		} catch (Exception e) {
			logger.error("执行" + hql + "发生异常：", e);
		}
	}

	/**
	 * True when any stored definition already uses this physical table name; only fdModelId is
	 * selected, since only the presence of a row matters.
	 */
	@Override
	public boolean isTableNameExist(String tableName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("fdModelId");
		hqlInfo.setWhereBlock("fdTable=:tableName");
		hqlInfo.setParameter("tableName", tableName);
		List result = sysFormDbTableService.findValue(hqlInfo);
		return !ArrayUtil.isEmpty(result);
	}

	@Override
	public SysFormDbTableForm convertModelToForm(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		return (SysFormDbTableForm) sysFormDbTableService.convertModelToForm(form, model, requestContext);
	}
}
