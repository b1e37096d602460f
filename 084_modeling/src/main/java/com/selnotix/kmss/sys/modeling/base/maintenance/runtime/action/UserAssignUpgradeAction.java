/*
 * Adds the handlers recorded in each document's workflow history to that document's other-readers
 * list. execute wraps the work between rt.start() and rt.finish(). It writes the runtime state
 * into the maintenance log found by task id and commits it both before the repair and after it.
 * The repair takes the form ids chosen in the context and keeps only forms whose view role carries
 * an expression config of type "1". It then pages through each remaining form's documents and
 * merges the non-draft handlers of each document into its readers, adding one to the runtime's
 * "success" count for every document it changes.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.runtime.action;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.modeling.base.maintenance.model.ModelingMaintenanceLog;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.ProcessRuntime;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context.MaintenanceUserAssignUpgradeContext;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAssignUpgradeAction extends AbstractBizMaintenanceAction implements IBizMaintenanceAction {

	private static final Logger logger = LoggerFactory
			.getLogger(UserAssignUpgradeAction.class);

	private ISysOrgElementService sysOrgElementService;

	/**
	 * Resolves the org element service from Spring on first use and keeps it in the field for
	 * later calls.
	 */
	protected ISysOrgElementService getSysOrgElementService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}

	@Override
	public void execute(ProcessRuntime rt) throws Exception {
		rt.start();
		// The log must already exist for this task id; it is written from the runtime and
		// committed before the repair, and written again after finish() so the stored record
		// carries the final counts.
		ModelingMaintenanceLog log = getServiceImp().findByCid(rt.getTaskId());
		// 过程上下文
		log.update4ProcessRuntime(rt);
		commitFlush(getServiceImp());
		doOtherReaderBeingModified(rt);

		rt.finish();

		// 更新日志的过程信息
		log.update4ProcessRuntime(rt);
		getServiceImp().update(log);
		commitFlush(getServiceImp());
	}

	/**
	 * 有用户已审批，但无权限查看文档，需要数据修复
	 *
	 */
	private void doOtherReaderBeingModified(ProcessRuntime rt) {
		// The context is cast without a check, so this action expects the runtime to carry a
		// MaintenanceUserAssignUpgradeContext; the JSON array of selected form ids is copied into
		// a plain string list.
		MaintenanceUserAssignUpgradeContext cxt = (MaintenanceUserAssignUpgradeContext) rt.getContext();
		JSONArray modelIds = cxt.getSelectedModelIds();
		// 得到已经选中的模板id
		List<String> selectModelIds = new ArrayList<String>();
		for (int i = 0; i < modelIds.size(); i++) {
			String modelId = modelIds.getString(i);
			selectModelIds.add(modelId);
		}
		// Narrows the selection to forms whose view role qualifies; if none do, the loop below has
		// nothing to process.
		List<String> needFixModelIds = getNeedFixModelIds(selectModelIds);
		IModelingAppModelMainService modelMainService = (IModelingAppModelMainService) SpringBeanUtil
				.getBean("modelingAppModelMainService");

		boolean isUpdate = false;
		int pageNo = 1;
		int rowSize = 100;
		HQLInfo hqlInfo = null;
		List<ModelingAppModelMainBase> dataList = new ArrayList<>();
		List<SysOrgElement> targets = null;

		ModelingAppModelMainBase model = null;
		Page page = null;
		for (int i = 0; i < needFixModelIds.size(); i++) {
			String modelId = needFixModelIds.get(i);
			try {
				hqlInfo = new HQLInfo();
				hqlInfo.setRowSize(rowSize);
				hqlInfo.setWhereBlock(" modelingAppModelMain.fdModel.fdId=:modelId");
				hqlInfo.setParameter("modelId", modelId);
				hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.NO);
				// 每个模板从第一页开始分页
				pageNo = 1;
				// The 1 == pageNo test short-circuits on the first pass, when page is still null
				// or left over from the previous form, so getTotal() is read only after a page of
				// this form has been fetched. pageNo is incremented as it is passed, so if
				// getTotal() returns 3 the passes request pages 1, 2 and 3, and the check 4 <= 3
				// ends the loop.
				while (1 == pageNo || pageNo <= page.getTotal()) {
					hqlInfo.setPageNo(pageNo++);
					page = new Page();
					page = modelMainService.findPage(hqlInfo);
					dataList = page.getList();
					if (logger.isDebugEnabled()) {
						logger.debug(new StringBuilder("用户可阅读者权限计算第")
								.append(pageNo - 1)
								.append("次数执行,需执行总次数：")
								.append(page.getTotal())
								.toString());
					}
					for (int j = 0; j < dataList.size(); j++) {
						model = dataList.get(j);
						// isUpdate is reset for each document so that one document's change never
						// causes another to be saved.
						isUpdate = false;
						if (model instanceof IBaseAuthModel) {
							// Handler ids come from the workflow history keyed by the document id;
							// documents with no matching org elements are skipped untouched.
							List<String> handlerIds = getProcessHanlderIds(model.getFdId());
							 targets = getSysOrgElementService().findByPrimaryKeys(handlerIds.toArray(new String[handlerIds.size()]));
							if (targets == null || targets.isEmpty()) {
								continue;
							}
							IBaseAuthModel am = model;
							// When a readers list exists, each handler not already in it is
							// appended; when it is null, the handler list itself is installed as
							// the readers.
							if (am.getAuthOtherReaders() != null) {
								// 增加更新
								for (SysOrgElement sysOrgElement : targets) {
									if (!am.getAuthOtherReaders().contains(sysOrgElement)) {
										am.getAuthOtherReaders().add(sysOrgElement);
										isUpdate = true;
									}
								}
							}
							if (am.getAuthOtherReaders() == null) {
								// 新建
                                am.setAuthOtherReaders(targets);
                                isUpdate = true;
							}
							// Only documents whose readers actually changed are saved and counted.
							if (isUpdate) {
								 modelMainService.getBaseDao().update(model);
								 rt.putCount("success");
							}
						}
					}
				}
			} catch (Exception e) {
				logger.error(new StringBuilder("已审批人无权限查看文档修复失败:")
						.append(modelId)
						.toString(), e);
			}
		}
	}

	/**
	 * Returns the ids of selected forms that have a 'view' auth role in a valid, published
	 * application with flow enabled, and whose inherited role JSON holds an "expressions" key and
	 * a "type" of "1". Roles with no JSON, with no expressions, or with a missing type (read as
	 * "0") are ignored. A form with several qualifying roles appears once per role. On a query or
	 * parse failure the error is logged and the ids gathered so far are returned.
	 */
	private List<String> getNeedFixModelIds(List<String> modelIds) {
		List<String> fixModelIds = new ArrayList<String>();
		IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole");
		hqlInfo.setJoinBlock(" left join sysModelingAuthRole.fdModelingAppModel.fdApplication fdApplication");
		StringBuilder whereBlock = new StringBuilder();
		whereBlock.append(" sysModelingAuthRole.fdOprCode='view' and fdApplication.fdValid=:fdValid and fdApplication.fdPublish=:fdPublish");
		whereBlock.append(" and sysModelingAuthRole.fdModelingAppModel.fdEnableFlow = :fdEnableFlow");
		whereBlock.append(" and ").append(HQLUtil.buildLogicIN("sysModelingAuthRole.fdModelingAppModel.fdId", modelIds));
		hqlInfo.setWhereBlock(whereBlock.toString());
		// Each result row is [form id, extend JSON of the inherited role], read below as obj[0]
		// and obj[1].
		hqlInfo.setSelectBlock("sysModelingAuthRole.fdModelingAppModel.fdId,sysModelingAuthRole.hbmRolesInh.fdExtendJson");
		hqlInfo.setParameter("fdValid",Boolean.TRUE);
		hqlInfo.setParameter("fdPublish",Boolean.TRUE);
		hqlInfo.setParameter("fdEnableFlow",Boolean.TRUE);
		List<Object[]> authRoles = null;

		try {
			authRoles = baseDao.findValue(hqlInfo);
			for (Object[] obj : authRoles	) {
				if(obj[1] == null){
					continue;
				}
				JSONObject json = JSONObject.fromObject(obj[1].toString()) ;
				if (!json.containsKey("expressions")) {
					continue;
				}
				String type = json.optString("type","0");
				if("1".equals(type)){
					fixModelIds.add(obj[0].toString());
				}
			}
		} catch (Exception e) {
			logger.error("获取需要修复的表单id失败", e);
		}
		return fixModelIds;
	}

	/**
	 * 获取当前文档的所有审批人
	 *
	 */
	private List<String> getProcessHanlderIds(String modelId) {
		List<String> ids = new ArrayList<String>();
		IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		Session session = baseDao.getHibernateSession();
		try {
			// Selects the handlers of history work items whose process id equals the document id,
			// leaving out draft items, child items with a parent and rows with no handler; a query
			// failure is logged and the empty list is returned.
			ids = session.createNativeQuery(
					"select fd_handler_id from lbpm_history_workitem "
							+ "where fd_activity_type<>'draftWorkitem' "
							+ "and fd_parent_id is null and fd_handler_id is not null and fd_process_id=?")
					.setParameter(0, modelId).list();
		} catch (Exception e) {
			logger.error(new StringBuilder("获取流程已处理人")
					.append(modelId)
					.toString(), e);
		}

		return ids;
	}
}
