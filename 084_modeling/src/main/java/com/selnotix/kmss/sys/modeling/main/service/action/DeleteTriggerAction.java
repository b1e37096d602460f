/*
 * Carries out the "delete" step of a modeling trigger. doExecute returns early when no condition
 * of any kind applies. Otherwise it builds the target contexts and, for each target found, either
 * deletes the whole document or, with detail rule "2", removes matching rows from its detail
 * tables. Row removal collects the ids of matching rows for each configured detail table, drops
 * those rows from the field's list and updates the target only when something was removed. Before
 * each target and each detail config, the stop flag is checked, and a requested manual stop aborts
 * with a ModelingException.
 */
package com.selnotix.kmss.sys.modeling.main.service.action;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLConstant;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.Parameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.DetailParameter;
import com.selnotix.kmss.sys.modeling.main.interfaces.ModelingException;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.context.TriggerActionContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeleteTriggerAction extends AddOrUpdateBaseAction implements IBizTriggerAction {

	@Override
	public void doExecute(TriggerActionContext context) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("开始删除操作:"
					+ context.getActionConfig().getTargetMainModelName());
		}
		String fdWhereType = context.getBehavior().getFdWhereType();
		TriggerActionConfig config = context.getActionConfig();
		String sqlWhereType = config.getSqlWhereType();
		// The method exits only when all three hold: the action has no condition, the behaviour's
		// where type is not "all", and the SQL where type is N. If any one fails, deletion
		// proceeds, so an "all" where type with no condition deletes every target found.
		if (config.noWhere() && !ModelingHQLConstant.WHERE_TYPE_ALL.equals(fdWhereType) &&  ModelingHQLConstant.SQL_WHERE_TYPE_N.equals(sqlWhereType)) {
			if (logger.isDebugEnabled()) {
				logger.debug("删除操作,无查询条件 结束");
			}
			return;
		}
		List<TriggerActionContext> contextList = this.buildContextAndExecution(context);
		if (contextList.isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("删除操作,查询对象为空 结束");
			}
			return;
		}
		StringBuffer sb = new StringBuffer();
		for (TriggerActionContext c : contextList) {
			if (c.getTargetModelList() == null || c.getTargetModelList().isEmpty()) {
				continue;
			}
			for (IBaseModel targetModel : c.getTargetModelList()) {
				// The stop flag is checked before each target, so a long run can be interrupted
				// between deletions rather than only at the start.
				if (context.isStopRunning()) {
					throw new ModelingException(
							new RuntimeException("手动强制中止触发"),
							"MODELING_BEHAVIOR_MANUAL_STOP_RUNNING");
				}
				if ("2".equals(config.getDetailRule())) {
					this.doDeleteDetail(context, targetModel);
				} else {
					context.getTargetService().delete(targetModel);
					// The session is flushed after every single delete, so each deletion is sent
					// to the database before the next target is processed.
					context.getTargetService().getBaseDao().flushHibernateSession();
				}
				sb.append(targetModel.getFdId() +";");
			}			
		}
		if (logger.isDebugEnabled()) {
			logger.debug("删除操作结束:" + context.getActionConfig().getTargetMainModelName() + ":" + sb.toString());
		}
	}

	private void doDeleteDetail(TriggerActionContext context,
			IBaseModel targetModel) throws Exception {
		TriggerActionConfig config = context.getActionConfig();
		List<DetailParameter> detailConfigList = config.getDetail();
		// The dict model is read again for each detail config. A config is skipped when its id
		// does not name a sub-table property of the target, or when the field value is null or not
		// a List.
		for (DetailParameter detailParameter : detailConfigList) {
			if (context.isStopRunning()) {
				throw new ModelingException(
						new RuntimeException("手动强制中止触发"),
						"MODELING_BEHAVIOR_MANUAL_STOP_RUNNING");
			}
			String subTabId = detailParameter.getId();
			SysDictModel dictModel = getSysMetadataParser()
					.getDictModel(targetModel);
			SysDictCommonProperty commonProperty = dictModel.getPropertyMap()
					.get(subTabId);
			if (!(commonProperty instanceof SysDictExtendSubTableProperty)) {
				continue;
			}
			Object subTable = getSysMetadataParser()
					.getFieldValue(targetModel, subTabId, false);
			if (subTable == null || !(subTable instanceof List)) {
				logger.debug("未获取目标表单的明细表数据::" + subTabId);
				continue;
			}
			List<HashMap> allTargetRows = (List<HashMap>) subTable;
			// Rows are removed from the list returned by getFieldValue. The target is then updated
			// and flushed once for each config that removed at least one row.
			if (this.deleteDetail(context.getCurrentModel(), detailParameter,
					allTargetRows, context.getCurrentModelDetailRowsMap())) {
				// 有明细行被删除时更新目标对象
				context.getTargetService().update(targetModel);
				context.getTargetService().getBaseDao().flushHibernateSession();
			}
		} // end for

	}

	/**
	 * 按条件查找目标明细行并删除，返回是否有行被删除
	 * 
	 * @param currentModel
	 * @param detailParameter
	 * @param allTargetRows
	 * @param currentModelDetailRowsMap
	 */
	private boolean deleteDetail(IBaseModel currentModel, DetailParameter detailParameter,
			List<HashMap> allTargetRows,
			Map<String, List> currentModelDetailRowsMap) throws Exception {
		List<Parameter> where = detailParameter.getWhere();
		String id = detailParameter.getId();
		Set<String> findRowId = new HashSet<String>();
		// When the condition refers to the current document's detail table, it is evaluated once
		// per current row with that row's values swapped in, and the matches are unioned. For
		// example, 3 current rows matching target rows {a}, {a, b} and {} give ids {a, b}.
		// Otherwise the condition is applied once to all target rows.
		if (TriggerActionConfig.isDetailInparam(where)) {
			// 取得当前对象对应的明细表的所有数据行
			String cDetailKey = ModelingFormulaUtil.getDetailKey(where);
			List<?> cDetailData = this.getDetailData((ModelingAppModelMainBase)currentModel,
					cDetailKey, currentModelDetailRowsMap);
			for (int i = 0; i < cDetailData.size(); i++) {
				Map<String, Object> row = (Map<String, Object>) cDetailData
						.get(i);
				List<Parameter> whereDetail = this.swapWhereDetailParameter(
						currentModel, where, row, i);
				List<HashMap> findRow = this.findRowsByCondition(whereDetail,
						allTargetRows, detailParameter);
				this.putListIdToSet(findRow, findRowId);
			}
		} else {
			List<HashMap> findRow = this.findRowsByCondition(where,
					allTargetRows, detailParameter);
			this.putListIdToSet(findRow, findRowId);
		}
		// 再过滤所有目标明细数据，删除id在查找结果中的明细行对象

		if (findRowId != null && !findRowId.isEmpty()) {
			Map<String, Object> targetRow = null;
			boolean isDeleted = false;
			// An explicit Iterator is used so rows can be removed while the list is being walked.
			// Rows without an fdId key are never removed.
			for (Iterator it = allTargetRows.iterator(); it.hasNext();) {
				targetRow = (Map<String, Object>) it.next();
				if (!targetRow.containsKey("fdId")) {
					continue;
				}
				String tragetRowId = (String) targetRow.get("fdId");
				if (!findRowId.contains(tragetRowId)) {
					continue;
				}
				it.remove();
				if (logger.isDebugEnabled()) {
					logger.debug("明细表删除::" + tragetRowId);
				}
				isDeleted = true;
			}
			// The result is true when at least one row was removed, which tells the caller to
			// update the target.
			return isDeleted;
		}
		return false;
	}

	/**
	 * Adds each row's fdId to the given set and skips rows without that key. A null set is
	 * replaced only inside this method, so results reach the caller only through a set it passed
	 * in, as deleteDetail does.
	 */
	private void putListIdToSet(List<HashMap> list, Set<String> sets) {
		if (list == null || list.isEmpty()) {
			return;
		}
		if (sets == null) {
			sets = new HashSet<String>();
		}
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> row = list.get(i);
			if (!row.containsKey("fdId")) {
				continue;
			}
			Object id = row.get("fdId");
			// The id value is cast to String before it is added to the set.
			sets.add((String) id);
		}
	}

}
