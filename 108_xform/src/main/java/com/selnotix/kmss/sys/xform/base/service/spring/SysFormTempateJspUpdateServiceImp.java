/*
 * Regenerates form JSPs for common form templates, deployed flow form templates (modes 3 and 4)
 * and form fragment sets, together with each record's history rows, and can also rebuild every
 * print template JSP. The two form-update entry points share one running flag, so only one of them
 * runs at a time. Each collects Callable workers and hands them to a one-thread executor that is
 * created in afterPropertiesSet and shut down in destroy. Every worker runs in its own
 * transaction, regenerates one record and its histories, and returns a count that is summed for
 * the log. The language cache is cleared before and after each run.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.service.ISysPrintTemplateService;
import com.selnotix.kmss.sys.print.service.spring.SysPrintGenerateService;
import com.selnotix.kmss.sys.xform.base.message.SysFormPrintMessage;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTempHistory;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.service.ISysFormCommonTemplateService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTempateJspUpdateService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetService;
import com.selnotix.kmss.sys.xform.util.LangCacheManager;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.thread.NamedThreadFactory;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.TransactionStatus;

public class SysFormTempateJspUpdateServiceImp
		extends
			AbstractPrintReBuildJspService
        implements ISysFormTempateJspUpdateService,InitializingBean,DisposableBean {
	private static final Log logger = LogFactory
            .getLog(SysFormTempateJspUpdateServiceImp.class);

    private ISysFormTemplateService sysFormTemplateService;
	
	public void setSysFormTemplateService(
			ISysFormTemplateService sysFormTemplateService) {
		this.sysFormTemplateService = sysFormTemplateService;
	}

	private ISysFormCommonTemplateService sysFormCommonTemplateService = null;

	/**
	 * 常用表单模板Service
	 * @param sysFormCommonTemplateService
	 */
	public void setSysFormCommonTemplateService(
			ISysFormCommonTemplateService sysFormCommonTemplateService) {
		this.sysFormCommonTemplateService = sysFormCommonTemplateService;
	}
	
	private SysFormGenerateService sysFormGenerateService;

	public void setSysFormGenerateService(
			SysFormGenerateService sysFormGenerateService) {
		this.sysFormGenerateService = sysFormGenerateService;
	}

	/**
	 * Null until afterPropertiesSet runs, so the update methods need Spring initialisation to have
	 * finished first.
	 */
	private ExecutorService executorService;

	private void initExecutorService() {
		// With a single thread, workers run one after another in list order, so no two templates
		// are regenerated at once.
		executorService = Executors.newFixedThreadPool(1,
				new NamedThreadFactory("ekp_xform_tempJspUpdate_thread"));
	}


	private ISysFormFragmentSetService sysFormFragmentSetService;
	
	public ISysFormFragmentSetService getSysFormFragmentSetService() {
		// The bean is looked up by name on first use and kept in the field for later calls.
		if(sysFormFragmentSetService==null){
			sysFormFragmentSetService=(ISysFormFragmentSetService)SpringBeanUtil.getBean("xFormFragmentSetService");
		}
		return sysFormFragmentSetService;
	}

	

	@Override
    public void afterPropertiesSet() throws Exception {
		initExecutorService();
	}

	@Override
	public void destroy() throws Exception {
		// Guards against destroy being called when initialisation never ran; shutdown lets queued
		// workers finish but accepts no new ones.
		if (executorService != null) {
			executorService.shutdown();
		}
	}

	

	/**
	 * 当前是否正在更新
	 */
	private volatile boolean isRunning = false;

	/**
	 * Synchronized, so two callers cannot both see false and start together; clearing the flag
	 * later is a plain volatile write in each caller's finally block.
	 */
	private synchronized boolean tryStart() {
		if (isRunning) {
			return false;
		}
		isRunning = true;
		return true;
	}

	@Override
    public void updateTemplateJspByIds(List<String> list) throws Exception {
		// A call made while another update is running returns at once, and its ids are dropped
		// rather than queued.
		if (!tryStart())
			return;
		try {
			LangCacheManager.clear();
			// Exceptions are logged here and not rethrown, so the caller always returns normally.
			doUpdateJsp(list);
		} catch (Exception e) {
			logger.error("更新表单JSP出现异常：", e);
		} finally {
			isRunning = false;
			LangCacheManager.clear();
		}
	}

	/**
	 * Each id is matched in order: a common template with that id, otherwise deployed templates
	 * whose fdModelId is the id, otherwise a fragment set with that id. One id can add several
	 * workers, for example a model with two deployed templates; an id matching none adds no
	 * workers.
	 */
	private void doUpdateJsp(List<String> list) throws Exception {
		long start = System.currentTimeMillis();
		List<Callable<Integer>> tasks = new ArrayList<Callable<Integer>>();
		for (String id : list) {
			// 查找常用表单
			HQLInfo info = new HQLInfo();
			HQLInfo info2 = new HQLInfo();
			info.setSelectBlock("fdId");
			// Single quotes are doubled before the id is spliced into the HQL literal.
			info.setWhereBlock("fdId='" + quoteLiteral(id) + "'");
			List fdIds = sysFormCommonTemplateService.findValue(info);
			if (!ArrayUtil.isEmpty(fdIds)) {
				tasks.add(new CommonTemplateUpdateWorker(id));
			} else {
				// 查找部署表单
				info2.setSelectBlock("fdId");
				info2.setWhereBlock(
						"(sysFormTemplate.fdMode=3 or sysFormTemplate.fdMode=4) and fdModelId='"
								+ quoteLiteral(id) + "'");
				List<String> fdIds2 = sysFormTemplateService.findValue(info2);
				if (!ArrayUtil.isEmpty(fdIds2)) {
					for (String myId : fdIds2) {
						tasks.add(new TemplateUpdateWorker(myId));
					}
				} else {
					// 更新xform片段集
					info2.setSelectBlock("fdId");
					// info2 is reused, so both the where block and the model name are replaced
					// here to query the fragment set model.
					info2.setWhereBlock(
							"fdId='"
									+ quoteLiteral(id) +"'");
					info2.setModelName("com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet");
					List<String> value = getSysFormFragmentSetService().findValue(info2);
					if(!ArrayUtil.isEmpty(value)){
						for (String fragmentSetId : value) {
							tasks.add(new FragmentSetUpdateWorker(fragmentSetId));
						}
					}
				}

			}
		}

		if (logger.isInfoEnabled()) {
			logger.info("find template size = " + tasks.size());
		}
		// invokeAll blocks until every worker is done, so the running flag stays set for the whole
		// run.
		List<Future<Integer>> futures = executorService.invokeAll(tasks);

		if (logger.isInfoEnabled()) {
			logger.info("update end! --- all update cost="
					+ (System.currentTimeMillis() - start) + "ms, size="
					+ getAllUpdateSize(futures));
		}
	}

	@Override
    public void updateAllTemplateJsp() throws Exception {
		if (!tryStart())
			return;
		try {
			LangCacheManager.clear();
			doUpdateJsp();
		} catch (Exception e) {
			logger.error("更新表单JSP出现异常：", e);
		} finally {
			isRunning = false;
			LangCacheManager.clear();
			// 生成打印模板
			new Thread(new AbstractPrintReBuildJspThread(UserUtil.getUserName(Plugin.currentRequest()))
					{

				@Override
                public void run() {
					String fdId = addLog(
							ResourceUtil.getString("sys-print:print.rebuild.tmp.job"),
							"sysFormTempateJspUpdateService.updateAllTemplateJsp()",operator);
					TransactionStatus status = null;
					boolean success = false;
					try{
						// The whole print rebuild runs in one new transaction, and any exception
						// rolls all of it back.
						status = TransactionUtils.beginNewTransaction();// 开启新事务
						updateAllPrintTemplateJsp();
						TransactionUtils.commit(status);// 提交事务
						success = true;
					}catch(Exception e){
						success = false;
						if(status != null){
							TransactionUtils.rollback(status); // 出错，回滚
						}
						errorLog(fdId,e);
						logger.error("打印自定义表单模板更新线程执行出错",e);
					}
					if(success){
						successLog(fdId);// 处理成功
					}
				}
				
			},"ekp_print_rebuild_tmp_thread").start();
		}
	}

	/**
	 * Covers every common template and every mode 3 or 4 template; fragment sets are not included
	 * in this full run.
	 */
	private void doUpdateJsp() throws Exception {
		long start = System.currentTimeMillis();
		List<Callable<Integer>> tasks = new ArrayList<Callable<Integer>>();
		// 查找常用表单
		HQLInfo info = new HQLInfo();
		info.setSelectBlock("fdId");
		List<String> commonTemplateIds = sysFormCommonTemplateService
				.findList(info);
		for (String id : commonTemplateIds) {
			tasks.add(new CommonTemplateUpdateWorker(id));
		}
		// 查找流程表单
		info = new HQLInfo();
		info.setSelectBlock("fdId");
		info.setWhereBlock(
				"sysFormTemplate.fdMode=3 or sysFormTemplate.fdMode=4");
		List<String> tempateIds = sysFormTemplateService.findList(info);
		for (String id : tempateIds) {
			tasks.add(new TemplateUpdateWorker(id));
		}
		
		if (logger.isInfoEnabled()) {
			logger.info("find template size = " + tasks.size());
		}
		List<Future<Integer>> futures = executorService.invokeAll(tasks);

		if (logger.isInfoEnabled()) {
			logger.info("update end! --- all update cost="
					+ (System.currentTimeMillis() - start) + "ms, size="
					+ getAllUpdateSize(futures));
		}
	}

	private static String quoteLiteral(String value) {
		// Null passes through unchanged; for example a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * A worker whose get throws is logged and counted as 0. Otherwise each worker returns its
	 * history count plus one, so a template with 4 histories adds 5.
	 */
	private int getAllUpdateSize(List<Future<Integer>> futures) {
		int all = 0;
		for (Future<Integer> future : futures) {
			int size = 0;
			try {
				size = future.get();
			} catch (Exception e) {
				logger.error("future.get() error ", e);
			}
			all += size;
		}
		return all;
	}

	private void doUpdate(BaseFormTemplate<?> formTemplate)
			throws Exception {
		// Records with no designer HTML are skipped and keep their old alter time. Setting
		// fdAlterTime marks a record as updated for counts based on fd_alter_time.
		if (StringUtil.isNull(formTemplate.getFdDesignerHtml())) {
			return;
		}
		sysFormGenerateService.execGenerate(formTemplate);
		formTemplate.setFdAlterTime(new Date());
	}

	private void doUpdate(BaseFormTemplateHistory formTemplate)
			throws Exception {
		// Reloads the history's state from the database before its HTML is checked.
		sysFormTemplateService.getBaseDao().getHibernateSession()
				.refresh(formTemplate);
		if (StringUtil.isNull(formTemplate.getFdDesignerHtml())) {
			return;
		}
		sysFormGenerateService.execGenerate(formTemplate);
		formTemplate.setFdAlterTime(new Date());
	}

	/**
	 * Base worker that loads one record by id through the subclass's service and runs the
	 * subclass's update inside a new transaction.
	 */
	private abstract class JspUpdateWorker<T>
			implements
				Callable<Integer> {

		private final String templateId;

		public JspUpdateWorker(String templateId) {
			this.templateId = templateId;
		}

		abstract IBaseService getService();

		protected T loadTemplate() throws Exception {
			return (T) getService().getBaseDao().findByPrimaryKey(templateId);
		}

		/**
		 * Errors raised while building the log line are logged and swallowed so that they cannot
		 * fail the worker.
		 */
		private void logCompleted(long cost, int historySize) {
			if (logger.isInfoEnabled()) {
				try {
					String modelName = getService().getBaseDao().getModelName();
					logger.info(
							new StringBuilder(
									"complete update xform template <cost = ")
											.append(cost).append("ms,id = ")
											.append(templateId)
											.append(", history count = ")
											.append(historySize).append(">#")
											.append(modelName).toString());
				} catch (Exception e) {
					logger.error("日志记录报错", e);
				}
			}
		}

		protected abstract int doUpdateJsp(T template) throws Exception;

		@Override
		public Integer call() throws Exception {
			final long start = System.currentTimeMillis();
			int updates = 0;
			// The transaction begins outside the try, so a failure here escapes call and surfaces
			// through the Future instead.
			TransactionStatus status = TransactionUtils
					.beginNewTransaction();
			try {
				updates = doUpdateJsp(loadTemplate());
				// Pending changes are flushed and the session cleared before commit, so the writes
				// go into this transaction.
				getService().flushHibernateSession();
				getService().clearHibernateSession();
				TransactionUtils.getTransactionManager().commit(status);
			} catch (Exception e) {
				// On failure the work is rolled back and logged; a failure during rollback is
				// logged on its own line.
				try {
					TransactionUtils.getTransactionManager()
							.rollback(status);
				} catch (Exception ex) {
					logger.error(
							"回滚事务出错 templateId = " + templateId,
							ex);
				}
				logger.error("重新生成表单JSP出错 templateId = " + templateId,
						e);
			} finally {
				logCompleted(System.currentTimeMillis() - start, updates);
			}
			// When the update failed, updates is still 0, so a failed worker returns 1.
			return updates + 1;
		}

	}

	class CommonTemplateUpdateWorker
			extends
				JspUpdateWorker<SysFormCommonTemplate> {
		public CommonTemplateUpdateWorker(String templateId) {
			super(templateId);
		}

		@Override
		protected int doUpdateJsp(SysFormCommonTemplate template)
				throws Exception {
			int count = 0;
			doUpdate(template);
			List<SysFormCommonTempHistory> histories = template
					.getTmpHistries();
			for (SysFormCommonTempHistory history : histories) {
				doUpdate(history);
				count++;
				// Every 30 histories the session is flushed and cleared to limit its size; with 70
				// histories that happens after 30 and 60, and call flushes the last 10.
				if (count == 30) {
					count = 0;
					getService().flushHibernateSession();
					getService().clearHibernateSession();
				}
			}
			return template.getTmpHistries().size();
		}

		@Override
		IBaseService getService() {
			return sysFormCommonTemplateService;
		}

	}

	class TemplateUpdateWorker
			extends
				JspUpdateWorker<SysFormTemplate> {
		public TemplateUpdateWorker(String templateId) {
			super(templateId);
		}

		@Override
		protected int doUpdateJsp(SysFormTemplate template) throws Exception {
			int count = 0;
			// Same batching of 30 histories as the common template worker, using the form template
			// service.
			doUpdate(template);
			List<SysFormTemplateHistory> histories = template.getTmpHistries();
			for (SysFormTemplateHistory history : histories) {
				doUpdate(history);
				count++;
				if (count == 30) {
					count = 0;
					getService().flushHibernateSession();
					getService().clearHibernateSession();
				}
			}
			return template.getTmpHistries().size();
		}

		@Override
		IBaseService getService() {
			return sysFormTemplateService;
		}

	}
	
	class FragmentSetUpdateWorker
			extends
				JspUpdateWorker<SysFormFragmentSet> {
		public FragmentSetUpdateWorker(String templateId) {
			super(templateId);
		}

		@Override
		protected int doUpdateJsp(SysFormFragmentSet template) throws Exception {
			int count = 0;
			// Same batching of 30 histories, using the lazily looked-up fragment set service.
			doUpdate(template);
			List<SysFormFragmentSetHistory> histories = template.getTmpHistries();
			for (SysFormFragmentSetHistory history : histories) {
				doUpdate(history);
				count++;
				if (count == 30) {
					count = 0;
					getService().flushHibernateSession();
					getService().clearHibernateSession();
				}
			}
			return template.getTmpHistries().size();
		}

		@Override
		IBaseService getService() {
			return getSysFormFragmentSetService();
		}

	}

	/**
	 * 更新所有打印模板的JSP文件
	 * @throws Exception
	 */
	@Override
    public void updateAllPrintTemplateJsp() throws Exception {
		ISysPrintTemplateService sysPrintTemplateService = (ISysPrintTemplateService) SpringBeanUtil.getBean("sysPrintTemplateService");
		IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		HQLInfo hqlInfo = new HQLInfo();
		// 分页加载打印模板，每页5条
		hqlInfo.setRowSize(5);
		Page page = sysPrintTemplateService.findPage(hqlInfo);
		List<SysPrintTemplate> printList = page.getList();
		for (SysPrintTemplate template : printList) {
			try {
				// A template that fails to generate is logged and skipped, so the rest of the page
				// still runs.
				SysPrintGenerateService.execGenerate(template);
			} catch (Exception e) {
				logger.error(e);
			}
		}
		sysPrintTemplateService.getBaseDao().getHibernateSession().flush();
		sysPrintTemplateService.getBaseDao().getHibernateSession().clear();
		
		// getTotal is used as the page count: with 3 pages, the first page is handled above and
		// pages 2 and 3 in this loop.
		if(page.getTotal() > 1) {
			for (int j = 2; j <= page.getTotal(); j++) {
				hqlInfo.setPageNo(j);
				Page pageNext = sysPrintTemplateService.findPage(hqlInfo);
				List<SysPrintTemplate> resultNext = pageNext.getList();
				for (SysPrintTemplate template : resultNext) {
					try {
						SysPrintGenerateService.execGenerate(template);
					} catch (Exception e) {
						logger.error(e);
					}
				}
				sysPrintTemplateService.getBaseDao().getHibernateSession().flush();
				sysPrintTemplateService.getBaseDao().getHibernateSession().clear();
			}
		}
		
		//集群刷新打印模板的JSP文件
		try {
			// 本台机器执行完后集群其他机器也刷新jsp文件
			MessageCenter.getInstance()
					.sendToOther(
							new SysFormPrintMessage("sysFormPrintTmpJspUpdate", null));
		} catch (Exception e) {
			logger.error("printJspUpdate message send error!");
            logger.error(e);
		}
		
	}

}
