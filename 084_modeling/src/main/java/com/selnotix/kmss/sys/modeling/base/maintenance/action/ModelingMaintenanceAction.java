/*
 * Backs the modeling module's maintenance screens: a filtered, sorted listing of maintenance log
 * records, plus four AJAX operations, each with its own context type. Each operation wraps a new
 * JSON object in its context and lets the context read the request. When that read succeeds, it
 * passes the context to the maintenance service, then writes the context's result to the response
 * as UTF-8 JSON. The service is looked up once and cached in a field that all requests share.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.action;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.maintenance.model.ModelingMaintenanceLog;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context.MaintenanceCfgUpgradeContext;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context.MaintenanceHistoryFixContext;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context.MaintenanceMultiAddrMigrationContext;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context.MaintenanceUserAssignUpgradeContext;
import com.selnotix.kmss.sys.modeling.base.maintenance.service.IModelingMaintenanceService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingRelationUtil;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class ModelingMaintenanceAction extends ExtendAction {

	/**
	 * Null until the first getServiceImp call, then reused for every later request to this action.
	 */
	protected IModelingMaintenanceService modelingMaintenanceService;

	@Override
	protected IModelingMaintenanceService getServiceImp(HttpServletRequest request) {
		// The bean is fetched from the container only on first use; later calls return the cached
		// reference.
		if (modelingMaintenanceService == null) {
			modelingMaintenanceService = (IModelingMaintenanceService) getBean("modelingMaintenanceService");
		}
		return modelingMaintenanceService;
	}

	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Generic request filters are applied first, then the sort order, then the date filter and
		// the model filter, all built against ModelingMaintenanceLog.
		HQLHelper.by(request).buildHQLInfo(hqlInfo,
				ModelingMaintenanceLog.class);
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
		SysModelingUtil.buildHqlInfoDate(hqlInfo, request,
				ModelingMaintenanceLog.class);
		SysModelingUtil.buildHqlInfoModel(hqlInfo, request);
	}

	/** 升级执行 */
	public ActionForward doCfgUpgrade(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		JSONObject json = new JSONObject();
		try {
			// This is set before the request is read, so unlike the other operations it is set
			// even when swapContextByRequest returns false.
			OperLogUtil.setMethod("maintenanceUpgrade");
			MaintenanceCfgUpgradeContext ctx = new MaintenanceCfgUpgradeContext(
					json);
			// If the context rejects the request, execute is skipped and the response carries
			// whatever result the context already holds.
			if (ctx.swapContextByRequest(request)) {
				this.getServiceImp(request).execute(ctx);
			}
			json = ctx.getResult();
		} catch (Exception e) {
			// Any failure, including one in swapContextByRequest, replaces the result with a 500
			// reply carrying the exception message.
			json = ModelingRelationUtil.getAjaxReturn(500, e.getMessage());
			logger.error(e.getMessage(), e);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		// Returning null means no forward is followed, because the JSON has already been written
		// to the response.
		return null;
	}

	/** 多地址迁移 */
	public ActionForward doMultiAddrMigration(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		JSONObject json = new JSONObject();
		try {
			MaintenanceMultiAddrMigrationContext ctx = new MaintenanceMultiAddrMigrationContext(
					json);
			if (ctx.swapContextByRequest(request)) {
				// This is set only after the request has been accepted, just before execution.
				OperLogUtil.setMethod("maintenanceUpgrade");
				this.getServiceImp(request).execute(ctx);
			}
			json = ctx.getResult();
		} catch (Exception e) {
			json = ModelingRelationUtil.getAjaxReturn(500, e.getMessage());
			logger.error(e.getMessage(), e);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}
	
	/** 历史数据修复*/
	public ActionForward doHistoryFix(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		JSONObject json = new JSONObject();
		try {
			MaintenanceHistoryFixContext ctx = new MaintenanceHistoryFixContext(
					json);
			if (ctx.swapContextByRequest(request)) {
				// The check branch calls doHistoryFixCheck instead of execute and sets no
				// operation-log method.
				if (ctx.needCheck()) {
					this.getServiceImp(request).doHistoryFixCheck(ctx);
				} else {
					OperLogUtil.setMethod("maintenanceUpgrade");
					this.getServiceImp(request).execute(ctx);
				}
			}
			json = ctx.getResult();
		} catch (Exception e) {
			json = ModelingRelationUtil.getAjaxReturn(500, e.getMessage());
			logger.error(e.getMessage(), e);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}
	
	/** 用户指派升级*/
	public ActionForward doUserAssignUpgrade(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
					throws Exception {
		JSONObject json = new JSONObject();
		try {
			MaintenanceUserAssignUpgradeContext ctx = new MaintenanceUserAssignUpgradeContext(
					json);
			// This follows the same accept-then-execute pattern as the migration operation, with
			// the result or error written as JSON.
			if (ctx.swapContextByRequest(request)) {
				OperLogUtil.setMethod("maintenanceUpgrade");
				this.getServiceImp(request).execute(ctx);
			}
			json = ctx.getResult();
		} catch (Exception e) {
			json = ModelingRelationUtil.getAjaxReturn(500, e.getMessage());
			logger.error(e.getMessage(), e);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}
}
