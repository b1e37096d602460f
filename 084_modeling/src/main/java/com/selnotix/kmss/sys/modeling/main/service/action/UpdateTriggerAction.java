/*
 * Carries out an update trigger action, picking its path from the configured detail rule: "1"
 * works on main records only, "2" on detail rows only, and "3" on both. Paths "1" and "3" run once
 * for each drafter returned by getDrafter. For each drafter they switch the background user to
 * that person, call buildContextAndExecution and send notifications for the targets of each
 * resulting context. The doCommit override updates existing targets or, when the update type is
 * "1", creates main models, and for rule "3" it then processes detail rows through dealDetail. The
 * doDetailActionContextAndCommit override adds a detail row when there are none or rewrites the
 * existing rows, and it records each changed target for saving and notification.
 */
package com.selnotix.kmss.sys.modeling.main.service.action;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.result.util.ParameterUtil;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.DetailParameter;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.sys.modeling.main.service.context.DetailActionContext;
import com.selnotix.kmss.sys.modeling.main.service.context.TriggerActionContext;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpdateTriggerAction extends AddOrUpdateBaseAction
		implements IBizTriggerAction {

	@Override
	public void doExecute(TriggerActionContext context) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("开始更新操作:" + context.getActionConfig().getTargetMainModelName());
		}
		TriggerActionConfig config = context.getActionConfig();
		// isCreate is true only when the update type is exactly "1". Any other value, including
		// null, lets existing targets change but creates nothing.
		boolean isCreate = "1".equals(context.getBehavior().getFdUpdateType());
		// 执行流
		if (logger.isDebugEnabled()) {
			logger.debug("更新操作-config.getDetailRule :" + config.getDetailRule());
		}
		// A rule other than "1", "2" or "3" falls to the default branch and does nothing.
		switch (config.getDetailRule()) {
			
			case "1":
				// 只生成主表数据
				doCreateMain(context, isCreate);
				break;
	
			case "2": // 只生成明细表数据
				doCreateDetail(context, isCreate);
				break;
	
			case "3": // 生成主表数据及其明细表数据
				doCreateMainAndDetail(context, isCreate);
				break;
	
			default:
				break;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("更新操作结束");
		}
	}

	/**
	 * 只生成主表数据
	 * 
	 * @param context
	 * @throws Exception
	 */
	private void doCreateMain(final TriggerActionContext context, boolean isCreate)
			throws Exception {
		TriggerActionConfig config = context.getActionConfig();
		// With no target configured the method returns before any user switch or context building.
		if (config.noTarget()) {
			if (logger.isDebugEnabled()) {
				logger.debug("无目标设置，直接返回");
			}
			return;
		}
		List<SysOrgPerson> persons = getDrafter(context);
		for (SysOrgPerson person : persons) {
			try {
				// The Runner executes as the given person. The shared context is changed by
				// setDrafter on each pass, so drafters are handled one after another.
				getBackgroundAuthService().switchUser(person, new Runner(){

					@Override
					public Object run(Object parameter) throws Exception {
						context.setDrafter(person);
						List<TriggerActionContext> contextList = buildContextAndExecution(context);
						if (contextList.isEmpty()) {
							return null;
						}
						for (TriggerActionContext c : contextList) {
							// A fresh set for each context makes each notification cover only that
							// context's targets, with duplicates removed.
							Set<IBaseModel> sendNotifyModel = new HashSet<>();
							sendNotifyModel.addAll(c.getTargetModelList());
							sendNotify(context, sendNotifyModel);
						}
						return null;
					}}, null);
			} catch (Exception e) {
				// The exception is logged and rethrown, so it leaves the loop and any remaining
				// drafters are not processed.
				logger.error("更新操作出错，回滚事务", e);
				throw e;
			}
		}		
	}

	/**
	 * 只生成明细表数据
	 * 
	 * @param context
	 * @throws Exception
	 */
	private void doCreateDetail(TriggerActionContext context, boolean isCreate)
			throws Exception {
		List<IBaseModel> targetModels = doDetail(context);
		// A null or empty result ends the method without touching details or sending any
		// notification.
		if (targetModels == null || targetModels.isEmpty()) {
			return;
		}
		// 处理明细表
		Set<IBaseModel> sendNotifyModel = dealDetail(targetModels, context, isCreate);
		// 发送通知
		sendNotify(context, sendNotifyModel);
	}

	/**
	 * 生成主表数据及其明细表数据
	 * 
	 * @param context
	 * @throws Exception
	 */
	private void doCreateMainAndDetail(final TriggerActionContext context, boolean isCreate)
			throws Exception {
		List<SysOrgPerson> persons = getDrafter(context);
		for (SysOrgPerson person : persons) {
			try {
				getBackgroundAuthService().switchUser(person, new Runner(){

					@Override
					public Object run(Object parameter) throws Exception {
						context.setDrafter(person);
						Set<IBaseModel> sendNotifyModel;
						List<TriggerActionContext> contextList = buildContextAndExecution(context);
						for (TriggerActionContext c : contextList) {
							// Unlike doCreateMain, contexts with no targets are skipped rather
							// than notified with an empty set.
							if (c.getTargetModelList() == null
									|| c.getTargetModelList().isEmpty()) {
								continue;
							}
							sendNotifyModel = new HashSet<>();
							sendNotifyModel.addAll(c.getTargetModelList());
							sendNotify(context, sendNotifyModel);
						}
						return null;
					}}, null);
			} catch (Exception e) {
				logger.error("新增操作出错，回滚事务", e);
				throw e;
			}
		}
	}

	/**
	 * 处理明细表
	 * 
	 * @param targetModels
	 * @param context
	 * @param isCreate
	 * @return
	 * @throws Exception
	 */
	private Set<IBaseModel> dealDetail(List<IBaseModel> targetModels,
			TriggerActionContext context, boolean isCreate) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("[update]处理明细表 ");
		}
		StringBuffer logSb = new StringBuffer();
		TriggerActionConfig config = context.getActionConfig();
        List<DetailParameter> detailConfigList = config.getDetail();
		Set<IBaseModel> needSendMsgModel = new HashSet<>();
		// For example, a target name containing "AppModelMain" selects
		// modelingAppModelMainService. Any other name, or null, selects
		// modelingAppSimpleMainService.
		String beanName = (config.getTargetMainModelName() != null
				&& config.getTargetMainModelName().contains("AppModelMain"))
						? "modelingAppModelMainService"
						: "modelingAppSimpleMainService";
		IModelingAppModelMainBaseService baseService = (IModelingAppModelMainBaseService) SpringBeanUtil
				.getBean(beanName);
		// buildDetailActionContext fills needSendMsgModel. Only models it added there get
		// mechanism handling and are saved, so models whose details did not change are left
		// unsaved.
		for (IBaseModel model : targetModels) {
			buildDetailActionContext(model, context, detailConfigList,
					isCreate, null, needSendMsgModel);
			// 明细有变化的模型，执行机制处理并保存
			if (needSendMsgModel.contains(model)) {
				baseService.handleMechanism4Trigger(model, context);
				getSysMetadataParser().saveModel(model);
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug(logSb.toString());
			logger.debug("处理明细表结束； ");
		}
		return needSendMsgModel;
	}

	@Override
	protected void doDetailActionContextAndCommit(
			List<DetailActionContext> dacList, IBaseModel currentModel,
			IBaseModel targetModel, IBaseModel preModel, boolean isCreate,
			Set<IBaseModel> needSendMsgModel, Map<String, Object> preQueryMap) throws Exception {
		// Collects new rows across all detail contexts of this call and is passed to every
		// doCreateDetailRow call.
		Map<String, List<HashMap>> targetNewRows= new HashMap<>();
		if (dacList == null || dacList.isEmpty()) {
			return;
		}
		StringBuffer logSb = new StringBuffer();
		for (DetailActionContext detailActionContext : dacList) {
			if (detailActionContext == null) {
				continue;
			}
			// 根据子模型的当前模型中的数据，设置目标数据
			if (detailActionContext.emptyRows()) {
				// When there are no rows, a row is created and the target marked only in create
				// mode. Otherwise the detail is skipped and nothing is marked.
				if(isCreate) {
					Map<String, Object> newRow = doCreateDetailRow(detailActionContext, currentModel, targetModel, targetNewRows, null, preQueryMap);
					logSb.append("\n 明细表新增：" + newRow);
					// 发送流程通知
					needSendMsgModel.add(targetModel);
				}
				continue;
			}
			// 存在明细行，则创建一个新的跟明细表共有的操作上下文
			Map modelMap = ParameterUtil.buildModelContext(currentModel,
					targetModel, null);
			for (int i = 0; i < detailActionContext.getRows().size(); i++) {
				logSb.append("\n 明细表更新：" + detailActionContext.getRows().get(i));
				ParameterUtil.swapRow(detailActionContext, modelMap, (Map)detailActionContext.getRows().get(i), preQueryMap);
			}
			// 发送通知
			needSendMsgModel.add(targetModel);
		}

		if (logger.isDebugEnabled()) {
			logger.debug(logSb.toString());
		}
	}

	@Override
	protected boolean doCommit(TriggerActionContext ctx) throws Exception {
		
		TriggerActionConfig config = ctx.getActionConfig();
		// Recomputed from this context's behavior, because doCommit receives its own context.
		boolean isCreate = "1".equals(ctx.getBehavior().getFdUpdateType());
		// 执行流
		switch (config.getDetailRule()) {

			case "1":
				// Existing targets are updated. With no targets, a main model is created only in
				// create mode, and otherwise nothing happens.
				if (ctx.getTargetModelList() != null
						&& !ctx.getTargetModelList().isEmpty()) {
					// 更新
					doUpdateMainModel(ctx);
				} else if (isCreate) {
					// 新增
					doCreateMainModel(ctx);
				}
				break;
	
			case "2": // 只生成明细表数据
				// Nothing is committed here for rule "2"; detail-only work runs in doCreateDetail.
				break;
	
			case "3": // 生成主表数据及其明细表数据
				
				Set<IBaseModel> mainModels = null;
				if (ctx.getTargetModelList() != null
						&& !ctx.getTargetModelList().isEmpty()) {
					// 更新
					doUpdateMainModel(ctx);
				} else if (isCreate) {
					// 生成主表数据且保存
					mainModels = doCreateMainModel(ctx);
					// Created models are appended to the target list so that dealDetail below also
					// processes their details.
					ctx.getTargetModelList().addAll(mainModels);
				}
				// 处理明细表
				Set<IBaseModel> models = dealDetail(ctx.getTargetModelList(), ctx,
						isCreate);
				// Changed models are merged without duplicates. For example, targets [A, B] and
				// changed {B, C} give [A, B, C].
				if (ctx.getTargetModelList() != null
						&& !ctx.getTargetModelList().isEmpty()) {
					for (IBaseModel model : models) {
						if(!ctx.getTargetModelList().contains(model)) {
							ctx.getTargetModelList().add(model);
						}
					}
				} else {
					ctx.getTargetModelList().addAll(models);
				}
				break;
	
			default:
				break;
		}

		// Returns true on every path that completes without an exception.
		return true;
	}

}
