/*
 * Serves the admin actions for the full-text index: wiping and rebuilding it, asking whether the
 * index job is running, asking it to stop, and listing the searchable modules. A rebuild first
 * deletes the index directory and the last-index-time file under the resource path. It then
 * removes search configuration through the restart service and forwards to the quartz job runner,
 * naming the indexTaskRunner bean and its index method. The running check and the stop request
 * both fetch that same bean, read its state inside a fresh transaction, and write "true" or
 * "false" as the response body.
 */
package com.selnotix.kmss.sys.ftsearch.db.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.ftsearch.db.service.IReStartIndexService;
import com.selnotix.kmss.sys.ftsearch.db.service.ISysFtsearchConfigService;
import com.selnotix.kmss.sys.ftsearch.db.service.spring.IndexTaskRunner;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.springframework.transaction.TransactionStatus;

/**
 * 重启索引action
 */
public class ReStartIndexAction extends BaseAction {
	/**
	 * Filled by getReStartIndexService on first use and reused after that.
	 */
	private IReStartIndexService reStartIndexService;

	public IReStartIndexService getReStartIndexService() {
		if (reStartIndexService == null) {
			reStartIndexService = (IReStartIndexService) getBean("reStartIndexService");
		}
		return reStartIndexService;
	}

	private ISysFtsearchConfigService sysFtsearchConfigService;

	/**
	 * The request argument is not used; the service is looked up once and then cached in the
	 * field.
	 */
	public ISysFtsearchConfigService getSysFtsearchConfigService(
			HttpServletRequest request) {
		if (sysFtsearchConfigService == null) {
			sysFtsearchConfigService = (ISysFtsearchConfigService) getBean("sysFtsearchConfigService");
		}
		return sysFtsearchConfigService;
	}

	/**
	 * Wipes all on-disk index data, then leaves an empty index directory in its place. Search
	 * configuration is removed only for the given modules when param is non-empty, and all of it
	 * otherwise. Because reBuildIndex calls this before forwarding, an exception here stops the
	 * rebuild before any job is started.
	 */
	private void clearData(String param) throws Exception {
		String indexDir = ResourceUtil.KMSS_RESOURCE_PATH + File.separator
				+ "index";
		String lastindexTimeDir = ResourceUtil.KMSS_RESOURCE_PATH
				+ File.separator + "lastindextime.properties";
		File dir = new File(indexDir);
		File indexTimeDir = new File(lastindexTimeDir);
		if (dir.exists()) {
			FileUtils.deleteDirectory(dir);
		}
		if (indexTimeDir.exists()) {
			indexTimeDir.delete();
		}
		// Recreated whether or not it existed before, so the index path exists once the wipe is
		// done.
		dir.mkdirs();
		if (StringUtil.isNotNull(param)) {
			getReStartIndexService().deleteSearchConfig(param);
		} else {
			getReStartIndexService().deleteSearchConfig();
		}
	}

	/**
	 * 重建索引
	 */
	public ActionForward reBuildIndex(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Only the exact string "true" marks the runner for a rebuild; a missing or different
		// value takes the plain reindex branch.
		String reCreateMapping = request.getParameter("reCreateMapping");
		// 选中的模块
		String param = request.getParameter("param");
		IndexTaskRunner indexTask = null;
		try {
			if (UserOperHelper.allowLogOper("reBuildIndex", null)) {
				UserOperHelper.setModelNameAndModelDesc(null, ResourceUtil
						.getString("sys-admin:home.nav.sysAdmin"));
			}
			// Runs before either branch, so both the rebuild path and the plain reindex path start
			// from a wiped index.
			clearData(param);
			if ("true".equals(reCreateMapping)) {
				if (UserOperHelper.allowLogOper("reBuildIndex", null)) {
					UserOperHelper.setEventType(ResourceUtil.getString(
							"sys-ftsearch-db:sysFtsearch.reIndex.btn1"));
				}
				indexTask = (IndexTaskRunner) getBean("indexTaskRunner");
				if (indexTask == null) {
					throw new Exception("获取Bean为空，BeanName：indexTaskRunner");
				}
				// The flag is set on the shared runner bean before the forward. If anything after
				// this point throws, the catch block resets it.
				indexTask.setReBuildIndex(true);
			} else {
				if (UserOperHelper.allowLogOper("reBuildIndex", null)) {
					UserOperHelper.setEventType(ResourceUtil.getString(
							"sys-ftsearch-db:sysFtsearch.reIndex.btn2"));
				}
			}
			// When modules were selected, the event type set here replaces the one set in the
			// branch above.
			if (StringUtil.isNotNull(param)) {
				if (UserOperHelper.allowLogOper("reBuildIndex", null)) {
					UserOperHelper.setEventType(ResourceUtil.getString(
							"sys-ftsearch-db:sysFtsearch.reIndex.btn4"));
					// Splits on commas or semicolons and trims spaces around them, so "a.B ,
					// c.D;e.F" yields three names. Only names the data dictionary knows are
					// logged; others are skipped.
					String[] models = param.split("\\s*[,;]\\s*");
					for (String modelName : models) {
						SysDictModel model = SysDataDict.getInstance()
								.getModel(modelName);
						if (model != null) {
							UserOperContentHelper.putFind(modelName,
									ResourceUtil
											.getString(model.getMessageKey()),
									modelName);
						}
					}
				}
			}
			// The quartz endpoint runs indexTaskRunner.index. Null is returned because the forward
			// has already written the response.
			request.getRequestDispatcher(
					"/sys/quartz/sys_quartz_job/sysQuartzJob.do?method=run&fdJobService=indexTaskRunner&fdJobMethod=index")
					.forward(request, response);
		} catch (Exception e) {
			// indexTask is non-null only when the rebuild branch fetched it, so the flag is reset
			// only if this request set it.
			if (indexTask != null) {
				indexTask.setReBuildIndex(false);
			}
			log.error("重建索引失败", e);
			throw e;
		}

		return null;
	}

	/**
	 * 判断索引任务是否在执行
	 */
	public String indexIsRuning(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Reads the running state in a new transaction and commits it before writing the result.
		// On failure it rolls back and rethrows, so nothing is written.
		IndexTaskRunner indexTask = null;
		indexTask = (IndexTaskRunner) getBean("indexTaskRunner");
		if (indexTask == null) {
			throw new Exception("BeanName indexTaskRunner 未注册");
		}
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		try {
			boolean isRunning = indexTask.indexIsRunning();
			TransactionUtils.commit(status);
			response.getWriter().write(isRunning + "");
		} catch (Exception e) {
			TransactionUtils.rollback(status);
			throw e;
		}
		// Reached only on success, after "true" or "false" has been written.
		response.getWriter().flush();
		response.getWriter().close();

		return null;
	}

	/**
	 * 停止索引任务
	 */
	public String stopIndexTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// A stop flag is added only when a task is running. The reply is the running state read
		// beforehand, so "false" means no stop flag was added.
		if (UserOperHelper.allowLogOper("reBuildIndex", null)) {
			UserOperHelper.setModelNameAndModelDesc(null,
					ResourceUtil.getString("sys-admin:home.nav.sysAdmin"));
		}
		IndexTaskRunner indexTask = null;
		indexTask = (IndexTaskRunner) getBean("indexTaskRunner");
		if (indexTask == null) {
			throw new Exception("BeanName indexTaskRunner 未注册");
		}
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		try {
			boolean isRunning = indexTask.indexIsRunning();
			if (isRunning) {
				indexTask.addIndexTaskStopFlag();
			}
			TransactionUtils.commit(status);
			response.getWriter().write(isRunning + "");
		} catch (Exception e) {
			TransactionUtils.rollback(status);
			throw e;
		}
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	/**
	 * 初始化模型数据
	 */
	public void initIndexModel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Builds a comma-joined list of "title%modelName" pairs, so two entries give
		// "Docs%a.B,News%c.D". Every entry map needs a non-null "title", since toString is called
		// on it. An empty list gives an empty body.
		List entries = new ArrayList();
		entries = getSysFtsearchConfigService(request)
				.getListOloneSearchConfig(new RequestContext(request));
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < entries.size(); i++) {
			String value = ((Map) entries.get(i)).get("title").toString() + "%"
					+ ((Map) entries.get(i)).get("modelName");
			sb.append(value).append(",");
		}
		// 去掉末尾的逗号
		if (sb.length() > 0) {
			// Drops the comma left after the final pair; skipped when no entries were written.
			sb.deleteCharAt(sb.length() - 1);
		}
		response.setContentType("application/text;charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.print(sb.toString());
		out.flush();
	}

}
