/*
 * Carries out the "add" step of a modeling trigger. doExecute first makes sure the context has a
 * current model, then branches on the detail rule. Rule "1" creates target main documents, rule
 * "2" adds rows to detail tables of existing targets, and rule "3" does both. Rules "1" and "3"
 * run once per drafter under that person's identity through the background auth service, and the
 * overridden doCommit creates the main model when no target was found. Detail rows are added in
 * doDetailActionContextAndCommit, and the resulting target models are handed to sendNotify.
 */
package com.selnotix.kmss.sys.modeling.main.service.action;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.result.util.ParameterUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppListviewDictUtil;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.DetailParameter;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.config.PreModelParameter;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainBaseService;
import com.selnotix.kmss.sys.modeling.main.service.context.DetailActionContext;
import com.selnotix.kmss.sys.modeling.main.service.context.TriggerActionContext;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddTriggerAction extends AddOrUpdateBaseAction implements IBizTriggerAction {

    @Override
    public void doExecute(final TriggerActionContext context)
            throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("开始新增操作:" + context.getActionConfig().getTargetMainModelName());
        }
        // The trigger may arrive without a source document. A fresh main model is set here because
        // later steps, such as getPreModels and the detail row building, read the current model
        // from the context.
        if (context.getCurrentModel() == null) {
            // 当前对象为空时新建一个主模型对象
            context.setCurrentModel(this.newMainModel(context));
        }
        TriggerActionConfig config = context.getActionConfig();
        // A detail rule other than "1", "2" or "3" matches no case, so nothing is added and only
        // the debug messages are written.
        switch (config.getDetailRule()) {
            case "1": // 仅目标主模型
                this.doCreateMain(context);
                break;
            case "2": // 仅操作(目标)明细表
                this.doCreateDetail(context);
                break;
            case "3": // 主表和明细表
                this.doCreateMainAndDetail(context);
                break;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("--新增操作结束");
        }
    }

    /**
     * 仅操作目标主模型的情况
     *
     * @param context
     * @throws Exception
     */
    private void doCreateMain(final TriggerActionContext context)
            throws Exception {
        final TriggerActionConfig config = context.getActionConfig();
        // With no target configured, rule "1" returns before any drafter is resolved, so nothing
        // is created and no notification is sent.
        if (config.noTarget()) {
            return;
        }
        List<SysOrgPerson> persons = this.getDrafter(context);
        // Each drafter gets a separate pass inside switchUser, with the drafter set on the shared
        // context before the build. After the loop, the context's drafter is the last person in
        // the list.
        for (final SysOrgPerson person : persons) {
            try {

                getBackgroundAuthService().switchUser(person, new Runner() {
                    @Override
                    public Object run(Object parameter) throws Exception {
                        context.setDrafter(person);
                        List<TriggerActionContext> contextList = buildContextAndExecution(context);
                        if (contextList.isEmpty()) {
                            return null;
                        }
                        // Each sub-context's targets are copied into a set, so a model listed
                        // twice is notified once. The outer context is passed to sendNotify, not
                        // the sub-context.
                        for (TriggerActionContext c : contextList) {
                            if (c.getTargetModelList() != null
                                    && !c.getTargetModelList().isEmpty()) {
                                Set<IBaseModel> sendNotifyModel = new HashSet<IBaseModel>();
                                sendNotifyModel.addAll(c.getTargetModelList());
                                sendNotify(context, sendNotifyModel);
                            }
                        }
                        return null;
                    }
                }, null);
            } catch (Exception e) {
                logger.error("新增操作出错，回滚事务", e);
                throw e;
            }
        }
    }

    // mode 2
    private void doCreateDetail(TriggerActionContext context) throws Exception {
        List<IBaseModel> targetModels = doDetail(context);
        if (targetModels == null || targetModels.isEmpty()) {
            return;
        }
        Set<IBaseModel> sendNotifyModel = dealDetail(targetModels, context);
        sendNotify(context, sendNotifyModel);
    }

    /**
     * Follows the same per-drafter flow as doCreateMain but has no noTarget check, and an empty
     * context list simply yields no notifications.
     */
    private void doCreateMainAndDetail(final TriggerActionContext context)
            throws Exception {
        List<SysOrgPerson> persons = this.getDrafter(context);
        for (final SysOrgPerson person : persons) {
            try {
                getBackgroundAuthService().switchUser(person, new Runner() {
                    @Override
                    public Object run(Object parameter) throws Exception {
                        context.setDrafter(person);
                        List<TriggerActionContext> contextList = buildContextAndExecution(context);
                        for (TriggerActionContext c : contextList) {
                            if (c.getTargetModelList() != null
                                    && !c.getTargetModelList().isEmpty()) {
                                Set<IBaseModel> sendNotifyModel = new HashSet<IBaseModel>();
                                sendNotifyModel.addAll(c.getTargetModelList());
                                sendNotify(context, sendNotifyModel);
                            }
                        }
                        return null;
                    }
                }, null);
            } catch (Exception e) {
                logger.error("新增操作出错，回滚事务", e);
                throw e;
            }
        }
    }

    /**
     * 处理明细表行
     *
     * @param targetModels 待处理的目标对象列表
     * @param context
     * @throws Exception
     */
    private Set<IBaseModel> dealDetail(List<IBaseModel> targetModels,
                                       TriggerActionContext context) throws Exception {

        if (logger.isDebugEnabled()) {
            logger.debug("处理明细表 ");
        }
        // 当前配置 配置
        TriggerActionConfig config = context.getActionConfig();
        List<DetailParameter> detailConfigList = config.getDetail();

        // 记录需要触发消息通知的对象
        Set<IBaseModel> needSendMsgModel = new HashSet<IBaseModel>();

        // 取得获取目标对象时取得的前置模型对象
        List<IBaseModel> preModels = context.getPreModelList();
        // When pre-models are configured, every target is saved once per pre-model found. For
        // example, 2 pre-models and 3 targets give 6 saves. If no pre-model was found, nothing is
        // saved and an empty set is returned. Without pre-models, each target is saved once with a
        // null pre-model.
        if (config.hasPreModel()) {
            if (preModels == null || preModels.isEmpty()) {
                return needSendMsgModel;
            }
            for (IBaseModel model : preModels) {
                ModelingAppModelMainBase preModel = (ModelingAppModelMainBase) model;
                saveTargetModel(targetModels, context, detailConfigList,
                        needSendMsgModel, preModel);
            }
            return needSendMsgModel;
        }
        saveTargetModel(targetModels, context, detailConfigList,
                needSendMsgModel, null);
        return needSendMsgModel;
    }

    /**
     * Returns null, not an empty list, when pre-models are disabled or no pre-model parameters
     * exist. Otherwise it returns the de-duplicated union of the documents found for every
     * parameter.
     */
    @Override
    protected List<IBaseModel> getPreModels(TriggerActionContext context)
            throws Exception {
        List<IBaseModel> preModels = new ArrayList<IBaseModel>();
        TriggerActionConfig config = context.getActionConfig();
        if (!config.hasPreModel()) {
            return null;
        }
        List<PreModelParameter> preModelParameters = config.getPreModel();
        if (preModelParameters == null || preModelParameters.isEmpty()) {
            return null;
        }

        // 取得前置模型字典对象
        SysDictModel preDictModel = ModelingAppListviewDictUtil.getSysDictModel(config.getPreMainModelName(),config.getPreAppModelId());

        for (PreModelParameter preModelParameter : preModelParameters) {
            // A parameter whose condition refers to the current document's detail table is queried
            // row by row through findPreModelsByDetailWhere. When the config is marked as having
            // no pre-model, only parameters with where type "2" still reach the condition query.
            // Every other combination is skipped.
            if (!config.noPreModel()
                    && config.preModelIsDetailInParam(preModelParameter)) {
                List<IBaseModel> preModelList = findPreModelsByDetailWhere(context,
                        preModelParameter, preDictModel);
                if (!preModelList.isEmpty()) {
                    preModels.addAll(preModelList);
                }
                continue;
            } else if (config.noPreModel()
                    && !"2".equals(preModelParameter.getPreModelWhereType())) {
                continue;
            }
            // 有前置模型过滤条件的情况
            ParameterUtil.swapPreModelConfigByCurrentUser(config, context.getCurrentModel(),
                    null);
            List<IBaseModel> preModelList = findPreModelByCondition(
                    preModelParameter.getPreModelWhere(), preDictModel, context, preModelParameter.getPreModelWhereType());
            if (!preModelList.isEmpty()) {
                preModels.addAll(preModelList);
            }
        }
        // 去重复
        return ParameterUtil
                .distinctBaseModels(preModels);
    }

    /**
     * @param targetModels
     * @param context
     * @param detailConfigList
     * @param needSendMsgModel
     * @param preModel         前置模型对象 可能为目标对象或者目标的主模型
     * @throws Exception
     */
    private void saveTargetModel(List<IBaseModel> targetModels,
                                 TriggerActionContext context, List<DetailParameter> detailConfigList,
                                 Set<IBaseModel> needSendMsgModel, ModelingAppModelMainBase preModel)
            throws Exception {
        TriggerActionConfig config = context.getActionConfig();
        // The service is chosen from the target model name. A name containing "AppModelMain"
        // selects modelingAppModelMainService, and any other name, including null, selects
        // modelingAppSimpleMainService.
        String beanName = (config.getTargetMainModelName() != null
                && config.getTargetMainModelName().contains("AppModelMain"))
                ? "modelingAppModelMainService"
                : "modelingAppSimpleMainService";
        IModelingAppModelMainBaseService baseService = (IModelingAppModelMainBaseService) SpringBeanUtil.getBean(beanName);
        // For each target, the detail rows are built and applied first with isCreate set to true,
        // then the trigger mechanism runs, and then the metadata parser saves the model. This
        // order means the saved model already carries both the new rows and the mechanism's
        // changes.
        for (IBaseModel targetModel : targetModels) {
            buildDetailActionContext(targetModel,
                    context, detailConfigList, true, preModel, needSendMsgModel);
            // 保存前处理目标模型的业务机制
            baseService
                    .handleMechanism4Trigger(targetModel, context);
            // 保存目标模型
            this.getSysMetadataParser().saveModel(targetModel);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("处理明细表结束； ");
        }
    }

    /**
     * Adds one new row for each detail context whose emptyRows() is true, and skips the other
     * contexts. Each added row marks the target for notification. The targetNewRows map is shared
     * by all contexts in one call, and an empty or null list returns before any work is done.
     */
    @Override
    protected void doDetailActionContextAndCommit(List<DetailActionContext> dacList, IBaseModel currentModel, IBaseModel targetModel,
                                                  IBaseModel preModel, boolean isCreate,
                                                  Set<IBaseModel> needSendMsgModel, Map<String, Object> preQueryMap) throws Exception {
        // 记录新增操作的明细行
        Map<String, List<HashMap>> targetNewRows = new HashMap<>();
        if (dacList == null || dacList.isEmpty()) {
            return;
        }
        StringBuffer logSb = new StringBuffer();
        // 遍历所有明细以处理的配置
        for (DetailActionContext detailActionContext : dacList) {
            // 新增对象
            if (detailActionContext.emptyRows()) {
                Map<String, Object> newRow = doCreateDetailRow(detailActionContext, currentModel,
                        targetModel, targetNewRows, preModel, preQueryMap);
                logSb.append("\n " + "明细表新增：" + newRow);
                // 标记需要发送通知的文档对象
                needSendMsgModel.add(targetModel);
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(logSb.toString());
        }
    }

    /**
     * Always returns true. Rule "1" creates the main model only when no target was found, and rule
     * "2" commits nothing here. Rule "3" creates main models when no target was found, then adds
     * detail rows to the targets and merges the models dealDetail returns into the target list.
     */
    @Override
    protected boolean doCommit(TriggerActionContext ctx)
            throws Exception {
        TriggerActionConfig config = ctx.getActionConfig();
        switch (config.getDetailRule()) {
            case "1": // 仅目标主模型
                if (ctx.getTargetModelList() == null
                        || ctx.getTargetModelList().isEmpty()) {
                    this.doCreateMainModel(ctx);
                    break;
                }
                break;
            case "2": // 仅操作(目标)明细表
                break;
            case "3": // 主表和明细表
                Set<IBaseModel> mainModels = null;
                if (ctx.getTargetModelList() == null
                        || ctx.getTargetModelList().isEmpty()) {
                    mainModels = this.doCreateMainModel(ctx);
                    // The created models go into the target list so that dealDetail below
                    // processes them. This step relies on getTargetModelList() returning a list,
                    // not null.
                    ctx.getTargetModelList().addAll(mainModels);
                }
                Set<IBaseModel> models = this.dealDetail(ctx.getTargetModelList(), ctx);

                // If the list is still empty, the returned models are all added at once. Otherwise
                // each is appended only if it is not already present, so targets [A] with returned
                // {A, B} become [A, B].
                if (ctx.getTargetModelList() == null
                        || ctx.getTargetModelList().isEmpty()) {
                    ctx.getTargetModelList().addAll(models);
                    break;
                }
                for (IBaseModel model : models) {
                    if (!ctx.getTargetModelList().contains(model)) {
                        ctx.getTargetModelList().add(model);
                    }
                }
                break;
        }
        return true;
    }
}
