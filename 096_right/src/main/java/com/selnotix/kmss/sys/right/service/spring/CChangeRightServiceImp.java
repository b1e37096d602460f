/*
 * Applies bulk permission changes to templates, categories and documents on a background thread.
 * Each public entry point records a log job, starts a named thread, opens a new transaction,
 * switches to the requesting user by id and calls the matching worker overload, then commits or
 * rolls back and marks the log job as succeeded or failed. The workers load entities by ids split
 * from the form and use the data dictionary to find each model's service and property names. They
 * apply the form's choices through setAuthPropertyValue, which appends, replaces or removes
 * organization elements according to the operation code. Documents chosen through a category or
 * template are found by template id, 500 per page, with the session flushed and cleared after
 * every page.
 */
package com.selnotix.kmss.sys.right.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.model.SysLogJob;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.forms.CChangeCateRightForm;
import com.selnotix.kmss.sys.right.forms.CChangeDocRightForm;
import com.selnotix.kmss.sys.right.forms.CChangeTmpRightForm;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthModel;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthTmpModel;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpModel;
import com.selnotix.kmss.sys.right.service.ICChangeRightService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

/**
 * 批量更新文档权限，包括：
 * 分类：本分类、本分类及子分类、本分类文档、本分类子分类文档
 * 模版：本模版、本模版文档
 * 在异步线程的新事务中运行，不阻塞调用
 */
public class CChangeRightServiceImp extends AbstractChangeRightService
		implements ICChangeRightService {

	/**
	 * Shared by all worker threads; the info, debug and error output of the background jobs goes
	 * here.
	 */
	final static Logger logger = LoggerFactory
			.getLogger(ChangeRightServiceImp.class);

	/**
	 * Injected through setSysOrgCoreService and used only by add, reset and delete to turn id
	 * strings into organization elements, so it must be set before any update runs.
	 */
	private ISysOrgCoreService sysOrgCoreService;

	/**
	 * Filled lazily by getBackgroundAuthService; stays null until the first background job asks
	 * for it.
	 */
	private IBackgroundAuthService backgroundAuthService;

	/**
	 * Looks the bean up by the name backgroundAuthService on first call and caches it in the
	 * field, so later calls return the same instance without another lookup.
	 */
	final IBackgroundAuthService getBackgroundAuthService() {
		if (backgroundAuthService == null) {
			backgroundAuthService = (IBackgroundAuthService) SpringBeanUtil
					.getBean("backgroundAuthService");
		}
		return backgroundAuthService;
	}

	/**
	 * Returns as soon as the thread named ekp_cchange_tmp_thread is started, so the caller gets
	 * neither the result nor any exception; the outcome is recorded only through the log job and
	 * the logger.
	 */
	@Override
	public void updateTmpRight(final CChangeTmpRightForm form,
			RequestContext requestContext) throws Exception {
		// Read on the calling thread, before the work moves to the new thread; the worker later
		// switches to this user by id.
		final String userId = UserUtil.getUser().getFdId();
		new Thread(
				new AbstractCChangeRightThread(
						UserUtil.getUserName(requestContext.getRequest()),
						form, userId) {

					@Override
					public void run() {
						// The log job is created before the transaction begins, so a job entry
						// exists even when beginning the transaction fails and errorLog has
						// something to mark.
						SysLogJob sysLogJob = addLogRtLogJob(
								ResourceUtil.getString(
										"sys-right:right.change.tmp.job"),
								"cChangeRightService.updateTmpRight()",
								operator);
						// Left null until beginNewTransaction returns, which lets the catch block
						// skip rollback when no transaction was opened.
						TransactionStatus status = null;
						boolean success = false;
						try {
							status = TransactionUtils.beginNewTransaction();
							// The Runner does the real work while the user is switched, and inside
							// the transaction begun above, so all its updates and per-page flushes
							// are committed or rolled back together.
							CChangeRightServiceImp.this.getBackgroundAuthService()
									.switchUserById(userId, new Runner() {
										@Override
										public Object run(Object parameter)
												throws Exception {
											if (logger.isInfoEnabled()) {
												logger.info("switch user to "
														+ operator
														+ " for updateTmpRight");
											}
											updateTmpRight(
													(CChangeTmpRightForm) form);
											return true;
										}
									}, null);
							// Commit happens only after the whole worker has finished; one failing
							// entity leaves every change of this job uncommitted.
							TransactionUtils.commit(status);
							success = true;
						} catch (Exception e) {
							success = false;
							// Flushed SQL is still part of the open transaction, so rollback also
							// undoes the pages already flushed by the paging loops.
							if (status != null) {
								TransactionUtils.rollback(status);
							}
							errorLog(sysLogJob, e);
							logger.error("模板更新线程执行出错", e);
						}
						// successLog is reached only when commit returned normally; any exception
						// takes the errorLog path instead.
						if (success) {
							successLog(sysLogJob);
						}
					}
				}, "ekp_cchange_tmp_thread").start();
	}

	/**
	 * Does the template work synchronously on the current thread and transaction. Templates are
	 * updated first when thisTemplateCheck is "true", then their documents when
	 * thisTemplateDocCheck is "true"; any other value, including null, skips that scope.
	 */
	final void updateTmpRight(CChangeTmpRightForm form) throws Exception {

		SysDictModel tmpDict = SysDataDict.getInstance()
				.getModel(form.getTemplateModelName());
		IBaseService bs = (IBaseService) SpringBeanUtil
				.getBean(tmpDict.getServiceBean());
		Set tmpSet = tmpDict.getPropertyMap().keySet();

		// Ids may be separated by semicolons or commas with any surrounding whitespace, e.g. "a,
		// b;c" gives ["a", "b", "c"].
		String[] ids = form.getFdIds().split("\\s*[;,]\\s*");
		List tmps = bs.findByPrimaryKeys(ids);

		// 本模板
		if ("true".equals(form.getThisTemplateCheck())) {
			this.updateThisTmpRight(bs, tmps, form, tmpSet);
		}

		// 本模板文档
		SysDictModel docDict = SysDataDict.getInstance()
				.getModel(form.getModelName());
		IBaseService dbs = (IBaseService) SpringBeanUtil
				.getBean(docDict.getServiceBean());
		Set docSet = docDict.getPropertyMap().keySet();

		// The template form is passed where a document form is expected, which compiles because
		// CChangeTmpRightForm is a CChangeDocRightForm; the document fields of the same form drive
		// this step.
		if ("true".equals(form.getThisTemplateDocCheck())) {
			updateThisTmpDocRight(dbs, tmps, form, docSet);
		}
	}

	/**
	 * Same background pattern as updateTmpRight for category scopes, using the thread name
	 * ekp_cchange_cate_thread and its own log job title.
	 */
	@Override
	public void updateCateRight(final CChangeCateRightForm form,
			RequestContext requestContext) throws Exception {
		final String userId = UserUtil.getUser().getFdId();
		new Thread(
				new AbstractCChangeRightThread(
						UserUtil.getUserName(requestContext.getRequest()),
						form, userId) {

					@Override
					public void run() {
						SysLogJob sysLogJob = addLogRtLogJob(
								ResourceUtil.getString("sys-right:right.change.cate.job"),
								"cChangeRightService.updateCateRight()",
								operator);
						TransactionStatus status = null;
						boolean success = false;
						try {
							status = TransactionUtils.beginNewTransaction();
							CChangeRightServiceImp.this
									.getBackgroundAuthService()
									.switchUserById(userId, new Runner() {
										@Override
										public Object run(Object parameter)
												throws Exception {
											if (logger.isInfoEnabled()) {
												logger.info("switch user to "
														+ operator
														+ " for updateTmpRight");
											}
											updateCateRight(
													(CChangeCateRightForm) form);
											return true;
										}
									}, null);
							TransactionUtils.commit(status);
							success = true;
						} catch (Exception e) {
							success = false;
							if (status != null) {
								TransactionUtils.rollback(status);
							}
							errorLog(sysLogJob, e);
							logger.error("分类更新线程执行出错", e);
						}
						if (success) {
							successLog(sysLogJob);
						}
					}
				}, "ekp_cchange_cate_thread").start();
	}

	/**
	 * Runs up to four independent scopes in a fixed order: the selected categories, their child
	 * categories with linked templates, documents of the selected categories, and documents of the
	 * child categories. Each runs only when its check field equals "true".
	 */
	final void updateCateRight(CChangeCateRightForm form) throws Exception {

		// The category model name is fixed, and its dictionary service must be an
		// ISysCategoryMainService because getAllChildrenCate casts it.
		SysDictModel cateDict = SysDataDict.getInstance()
				.getModel("com.selnotix.kmss.sys.category.model.SysCategoryMain");
		IBaseService cateService = (IBaseService) SpringBeanUtil
				.getBean(cateDict.getServiceBean());
		Set cateSet = cateDict.getPropertyMap().keySet();

		String[] ids = form.getFdIds().split("\\s*[;,]\\s*");
		List cates = cateService.findByPrimaryKeys(ids);

		// 本分类
		if ("true".equals(form.getThisCateCheck())) {
			this.updateThisCateRight(cateService, cates, form, cateSet);
		}

		// 子分类及模板
		if ("true".equals(form.getThisCateChildAndTmpCheck())) {
			// The raw list from findByPrimaryKeys is passed as List<SysCategoryMain>; it holds
			// categories because the service comes from the category dictionary entry.
			updateThisCateChildAndTmpRight(cateService, cates, form, cateSet);
		}

		// 本分类文档
		SysDictModel docDict = SysDataDict.getInstance()
				.getModel(form.getModelName());
		IBaseService docService = (IBaseService) SpringBeanUtil
				.getBean(docDict.getServiceBean());
		Set docSet = docDict.getPropertyMap().keySet();

		if ("true".equals(form.getThisCateDocCheck())) {
			// Documents are not looked up by category directly but through the templates linked to
			// the selected categories.
			updateThisCateDocRight(docService, cates, form, docSet);
		}

		// 本分类子分类文档
		if ("true".equals(form.getThisCateChildDocCheck())) {
			updateThisCateChildDocRight(cateService, docService, cates, form,
					docSet);
		}
	}

	/**
	 * Same background pattern as updateTmpRight for documents picked by id, using the thread name
	 * ekp_cchange_doc_thread.
	 */
	@Override
	public void updateDocRight(final CChangeDocRightForm form,
			RequestContext requestContext) throws Exception {
		final String userId = UserUtil.getUser().getFdId();
		new Thread(
				new AbstractCChangeRightThread(
						UserUtil.getUserName(requestContext.getRequest()),
						form, userId) {

					@Override
					public void run() {
						TransactionStatus status = null;
						SysLogJob sysLogJob = addLogRtLogJob(
								ResourceUtil.getString("sys-right:right.change.doc.job"),
								"cChangeRightService.updateDocRight()",
								operator);
						boolean success = false;
						try {
							status = TransactionUtils.beginNewTransaction();
							CChangeRightServiceImp.this
									.getBackgroundAuthService()
									.switchUserById(userId, new Runner() {
										@Override
										public Object run(Object parameter)
												throws Exception {
											if (logger.isInfoEnabled()) {
												logger.info("switch user to "
														+ operator
														+ " for updateTmpRight");
											}
											updateDocRight(
													(CChangeDocRightForm) form);
											return true;
										}
									}, null);
							TransactionUtils.commit(status);
							success = true;
						} catch (Exception e) {
							success = false;
							if (status != null) {
								TransactionUtils.rollback(status);
							}
							errorLog(sysLogJob, e);
							logger.error("文档更新线程执行出错", e);
						}
						if (success) {
							successLog(sysLogJob);
						}
					}
				}, "ekp_cchange_doc_thread").start();
	}

	/**
	 * Updates only the documents whose ids are listed in the form, with no category or template
	 * lookup and no paging.
	 */
	final void updateDocRight(CChangeDocRightForm form) throws Exception {

		String[] ids = form.getFdIds().split("\\s*[;,]\\s*");
		SysDictModel docDict = SysDataDict.getInstance()
				.getModel(form.getModelName());
		IBaseService dbs = (IBaseService) SpringBeanUtil
				.getBean(docDict.getServiceBean());
		Set docSet = docDict.getPropertyMap().keySet();
		List docs = dbs.findByPrimaryKeys(ids);

		for (int i = 0; i < docs.size(); i++) {
			Object o = docs.get(i);
			// ExtendAuthModel is tested first, so an object that matches both types takes the
			// extended path with the attachment lists; objects of neither type are left unchanged.
			if (o instanceof ExtendAuthModel) {
				ExtendAuthModel eam = (ExtendAuthModel) o;
				this.setDocAuthPropertyValue(eam, form, docSet);

				// Runs after the permission lists are changed and before merge, so the
				// recalculated fields reflect the new lists when written.
				eam.recalculateFields();
				// Extended documents are written through HibernateTemplate.merge, while base ones
				// go through the DAO's update.
				dbs.getBaseDao().getHibernateTemplate().merge(eam);
			} else if (o instanceof BaseAuthModel) {
				BaseAuthModel eam = (BaseAuthModel) o;
				this.setDocAuthPropertyValue(eam, form, docSet);

				dbs.getBaseDao().update(eam);
			}

			// When debug is on, each pass of the loop logs the full document count and all ids
			// joined by ";".
			if (logger.isDebugEnabled()) {
				logger.debug("更新文档个数::" + docs.size());
				logger.debug("记录ID::" + getLoggerIds(docs));
			}
		}
	}

	/**
	 * Applies the template form to every loaded template; ExtendAuthTmpModel gets the attachment
	 * lists as well, other objects of neither type are skipped.
	 */
	private void updateThisTmpRight(IBaseService bs, List tmps,
			CChangeTmpRightForm form, Set tmpSet) throws Exception {

		for (int i = 0; i < tmps.size(); i++) {
			Object o = tmps.get(i);
			if (o instanceof ExtendAuthTmpModel) {
				ExtendAuthTmpModel eam = (ExtendAuthTmpModel) o;
				this.setTmpAuthPropertyValue(eam, form, tmpSet);

				bs.getBaseDao().update(eam);
			} else if (o instanceof BaseAuthTmpModel) {
				BaseAuthTmpModel eam = (BaseAuthTmpModel) o;
				this.setTmpAuthPropertyValue(eam, form, tmpSet);

				bs.getBaseDao().update(eam);
			}
		}
	}

	/**
	 * For each template, finds its documents by the template reference property named in the form
	 * and updates them page by page. An unknown or null template property name stops the job with
	 * IllegalArgumentException before any document of that template is loaded.
	 */
	private void updateThisTmpDocRight(IBaseService bs, List tmps,
			CChangeDocRightForm form, Set docSet) throws Exception {

		// One HQLInfo is reused for every template, so the where block and page number are reset
		// at the start of each iteration.
		HQLInfo hqlInfo = new HQLInfo();
		// 每页大小
		hqlInfo.setRowSize(500);

		// 获取文档时不做权限过滤
		hqlInfo.setAuthCheckType("SYS_NONE");

		for (int i = 0; i < tmps.size(); i++) {
			IBaseModel c = (IBaseModel) tmps.get(i);
			String tableName = ModelUtil.getModelTableName(bs.getModelName());
			// The where clause filters only on the template id, which the permission updates never
			// change, so later pages still return the rows that were not yet processed.
			hqlInfo.setWhereBlock(tableName + "."
					+ checkPropertyName(docSet, form.getTemplateName())
					+ ".fdId='" + c.getFdId() + "'");
			// Needed because the previous template's loop leaves the page number at its last page.
			hqlInfo.setPageNo(1);
			Page page = bs.findPage(hqlInfo);
			List<?> docList = page.getList();
			try {
				for (int j = 0; j < docList.size(); j++) {
					Object d = docList.get(j);
					if (d instanceof ExtendAuthModel) {
						ExtendAuthModel eam = (ExtendAuthModel) d;
						this.setDocAuthPropertyValue(eam, form, docSet);

						try {
							eam.recalculateFields();
							bs.getBaseDao().getHibernateTemplate().merge(eam);
						} catch (Exception e) {
							throw e;
						}
					} else if (d instanceof BaseAuthModel) {
						BaseAuthModel eam = (BaseAuthModel) d;
						this.setDocAuthPropertyValue(eam, form, docSet);

						try {
							bs.getBaseDao().update(eam);
						} catch (Exception e) {
							throw e;
						}
					}
				}

				// 每次循环清理缓存
				bs.getBaseDao().getHibernateSession().flush();
				// clear runs only after flush; clearing first would drop the pending updates, and
				// clearing keeps the session from holding every processed document.
				bs.getBaseDao().getHibernateSession().clear();
				// The loop treats getTotal() as the number of pages, so if it returns 3, pages 2
				// and 3 are fetched after page 1; with 1 or less nothing more is read.
				if (page.getTotal() > 1) {
					for (int o = 2; o <= page.getTotal(); o++) {
						hqlInfo.setPageNo(o);
						Page pageNext = bs.findPage(hqlInfo);
						List<?> resultNext = pageNext.getList();
						for (int j = 0; j < resultNext.size(); j++) {
							Object d = resultNext.get(j);
							if (d instanceof ExtendAuthModel) {
								ExtendAuthModel eam = (ExtendAuthModel) d;
								this.setDocAuthPropertyValue(eam, form, docSet);

								try {
									eam.recalculateFields();
									bs.getBaseDao().getHibernateTemplate()
											.merge(eam);
								} catch (Exception e) {
									throw e;
								}
							} else if (d instanceof BaseAuthModel) {
								BaseAuthModel eam = (BaseAuthModel) d;
								this.setDocAuthPropertyValue(eam, form, docSet);

								try {
									bs.getBaseDao().update(eam);
								} catch (Exception e) {
									throw e;
								}
							}
						}
						bs.getBaseDao().getHibernateSession().flush();
						bs.getBaseDao().getHibernateSession().clear();
					}
				}

			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Applies the category reader and editor settings to the selected categories and updates each
	 * through the DAO.
	 */
	private void updateThisCateRight(IBaseService bs, List cates,
			CChangeCateRightForm form, Set cateSet) throws Exception {

		for (int i = 0; i < cates.size(); i++) {
			SysCategoryMain cate = (SysCategoryMain) cates.get(i);
			setCateAuthPropertyValue(cate, form, cateSet);

			bs.getBaseDao().update(cate);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("更新本分类个数::" + cates.size());
			logger.debug("记录ID::" + getLoggerIds(cates));
		}
	}

	/**
	 * Same as updateThisCateRight but for the child categories found by getAllChildrenCate, and
	 * without debug logging.
	 */
	private void updateThisCateChildCateRight(IBaseService bs,
			List<SysCategoryMain> cates, CChangeCateRightForm form, Set cateSet)
			throws Exception {

		for (int i = 0; i < cates.size(); i++) {
			setCateAuthPropertyValue(cates.get(i), form, cateSet);

			bs.getBaseDao().update(cates.get(i));
		}
	}

	/**
	 * Loads every category whose hierarchy id contains a parent's hierarchy id, which covers
	 * descendants at any depth, and returns them without the parents. bs must implement
	 * ISysCategoryMainService or the cast throws ClassCastException.
	 */
	private List<SysCategoryMain> getAllChildrenCate(IBaseService bs,
			List<SysCategoryMain> parents) throws Exception {
		ISysCategoryMainService se = (ISysCategoryMainService) bs;

		String whereBlock = "";
		// Builds one like term per parent joined by or, e.g. parents with hierarchy ids H1 and H2
		// give "fdHierarchyId like '%H1%' or fdHierarchyId like '%H2%'".
		for (int i = 0; i < parents.size(); i++) {
			if (i == 0) {
				whereBlock = " sysCategoryMain.fdHierarchyId like '%"
						+ parents.get(i).getFdHierarchyId() + "%' ";
			} else {
				whereBlock = whereBlock
						+ " or sysCategoryMain.fdHierarchyId like '%"
						+ parents.get(i).getFdHierarchyId() + "%' ";
			}
		}
		List<SysCategoryMain> children = se.findList(whereBlock, null);
		// Each parent's own hierarchy id matches its own like term, so the parents come back in
		// the result and are removed here; removeAll compares with equals.
		children.removeAll(parents);
		return children;
	}

	/**
	 * Finds templates of the template model linked to the given categories. When the form names a
	 * category property, templates are matched on that property's fdId; otherwise the category ids
	 * are matched against the templates' own fdId.
	 */
	private List<?> getAllTemplatesByCates(List<SysCategoryMain> cates,
			CChangeTmpRightForm form) throws Exception {
		// 模板
		SysDictModel tmpDict = SysDataDict.getInstance()
				.getModel(form.getTemplateModelName());
		IBaseService tmpService = (IBaseService) SpringBeanUtil
				.getBean(tmpDict.getServiceBean());
		String categoryName = form.getCategoryName();
		String tableName = ModelUtil.getModelTableName(tmpService.getModelName());

		List<String> idList = new ArrayList<String>();

		for (int i = 0; i < cates.size(); i++) {
			idList.add(cates.get(i).getFdId());
		}

		String whereBlock = null;

		if (StringUtil.isNotNull(categoryName)) {
			// The return value is not used; the call only stops the job with
			// IllegalArgumentException when the property is not in the template dictionary.
			checkPropertyName(tmpDict.getPropertyMap().keySet(), categoryName);
			whereBlock = HQLUtil
					.buildLogicIN(tableName + "." + categoryName + ".fdId ",
							idList);
		} else {
			whereBlock = HQLUtil
					.buildLogicIN(tableName + ".fdId ", idList);
		}
		return tmpService.findList(whereBlock, null);
	}

	/**
	 * Returns the name unchanged so it can be used inline while building a where clause, and
	 * throws IllegalArgumentException when the name is null or not one of the model's dictionary
	 * properties.
	 */
	private String checkPropertyName(Set properties, String name) {
		if (name == null || !properties.contains(name)) {
			throw new IllegalArgumentException("Unknown property: " + name);
		}
		return name;
	}

	/**
	 * Joins the fdId of each element with ";", e.g. three models give "a;b;c" and an empty list
	 * gives "". Every element must be an IBaseModel.
	 */
	private String getLoggerIds(List list) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(";");
			}
			sb.append(((IBaseModel) list.get(i)).getFdId());
		}
		return sb.toString();
	}

	/**
	 * Updates the child categories first, then the templates linked to the selected and child
	 * categories, using the category form as the template form.
	 */
	private void updateThisCateChildAndTmpRight(IBaseService bs,
			List<SysCategoryMain> cates, CChangeCateRightForm form, Set cateSet)
			throws Exception {

		// 子分类
		List<SysCategoryMain> childrenCates = getAllChildrenCate(bs, cates);
		updateThisCateChildCateRight(bs, childrenCates, form, cateSet);

		SysDictModel tmpDict = SysDataDict.getInstance()
				.getModel(form.getTemplateModelName());
		IBaseService tmpService = (IBaseService) SpringBeanUtil
				.getBean(tmpDict.getServiceBean());
		Set tmpSet = tmpDict.getPropertyMap().keySet();

		List<SysCategoryMain> allCates = new ArrayList<SysCategoryMain>();

		// Templates are then looked up for the categories gathered into allCates by these two
		// calls.
		ArrayUtil.concatTwoList(cates, allCates);
		ArrayUtil.concatTwoList(childrenCates, allCates);

		// 模板
		List<?> tmplates = getAllTemplatesByCates(allCates, form);
		// tmpService and tmpSet come from the template model in the form, and the form's template
		// fields drive the change.
		this.updateThisTmpRight(tmpService, tmplates, form, tmpSet);

	}

	/**
	 * The form is cast to CChangeTmpRightForm to reach the template lookup; this works here
	 * because updateCateRight passes a CChangeCateRightForm. The paging body matches
	 * updateThisTmpDocRight, with bs being the document service.
	 */
	private void updateThisCateDocRight(IBaseService bs, List cates,
			CChangeDocRightForm form, Set docSet) throws Exception {

		// 模板
		List<?> tmps = getAllTemplatesByCates(cates,
				(CChangeTmpRightForm) form);

		HQLInfo hqlInfo = new HQLInfo();
		// 每页大小
		hqlInfo.setRowSize(500);

		// 获取文档时不做权限过滤
		hqlInfo.setAuthCheckType("SYS_NONE");

		// Each template linked to the selected categories gets its own where clause and starts
		// again from page 1.
		for (int i = 0; i < tmps.size(); i++) {
			IBaseModel tmp = (IBaseModel) tmps.get(i);
			String tableName = ModelUtil.getModelTableName(bs.getModelName());
			hqlInfo.setWhereBlock(tableName + "."
					+ checkPropertyName(docSet, form.getTemplateName())
					+ ".fdId='" + tmp.getFdId() + "'");
			hqlInfo.setPageNo(1);

			Page page = bs.findPage(hqlInfo);
			List<?> docList = page.getList();

			try {
				for (int j = 0; j < docList.size(); j++) {
					Object d = docList.get(j);
					if (d instanceof ExtendAuthModel) {
						ExtendAuthModel eam = (ExtendAuthModel) d;
						this.setDocAuthPropertyValue(eam, form, docSet);

						try {
							eam.recalculateFields();
							bs.getBaseDao().getHibernateTemplate().merge(eam);
						} catch (Exception e) {
							throw e;
						}
					} else if (d instanceof BaseAuthModel) {
						BaseAuthModel eam = (BaseAuthModel) d;
						this.setDocAuthPropertyValue(eam, form, docSet);

						try {
							bs.getBaseDao().update(eam);
						} catch (Exception e) {
							throw e;
						}
					}
				}

				// 每次循环清理缓存
				bs.getBaseDao().getHibernateSession().flush();
				bs.getBaseDao().getHibernateSession().clear();
				// Same page loop as in updateThisTmpDocRight: pages 2 through getTotal(), flushing
				// and clearing after each.
				if (page.getTotal() > 1) {
					for (int o = 2; o <= page.getTotal(); o++) {
						hqlInfo.setPageNo(o);
						Page pageNext = bs.findPage(hqlInfo);
						List<?> resultNext = pageNext.getList();
						for (int j = 0; j < resultNext.size(); j++) {
							Object d = resultNext.get(j);
							if (d instanceof ExtendAuthModel) {
								ExtendAuthModel eam = (ExtendAuthModel) d;
								this.setDocAuthPropertyValue(eam, form, docSet);

								try {
									eam.recalculateFields();
									bs.getBaseDao().getHibernateTemplate()
											.merge(eam);
								} catch (Exception e) {
									throw e;
								}
							} else if (d instanceof BaseAuthModel) {
								BaseAuthModel eam = (BaseAuthModel) d;
								this.setDocAuthPropertyValue(eam, form, docSet);

								try {
									bs.getBaseDao().update(eam);
								} catch (Exception e) {
									throw e;
								}
							}
						}
						bs.getBaseDao().getHibernateSession().flush();
						bs.getBaseDao().getHibernateSession().clear();
					}
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Finds child categories, their linked templates and the documents of those templates, then
	 * updates the documents 500 per page.
	 */
	private void updateThisCateChildDocRight(IBaseService cateService,
			IBaseService docService, List cates, CChangeCateRightForm form,
			Set docSet) throws Exception {

		List<SysCategoryMain> childrenCates = getAllChildrenCate(cateService,
				cates);
		// With no child categories there are no templates to look up, so the method returns before
		// building an IN clause from an empty id list.
		if (childrenCates.isEmpty()) {
			return;
		}

		List<?> tmps = getAllTemplatesByCates(childrenCates, form);

		HQLInfo hqlInfo = new HQLInfo();
		// 每页大小
		hqlInfo.setRowSize(500);

		// 获取文档时不做权限过滤
		hqlInfo.setAuthCheckType("SYS_NONE");

		for (int i = 0; i < tmps.size(); i++) {
			IBaseModel tmp = (IBaseModel) tmps.get(i);
			String tableName = ModelUtil
					.getModelTableName(docService.getModelName());
			// The table name is taken from the document service, and the template property is
			// checked against the document dictionary properties.
			hqlInfo.setWhereBlock(tableName + "."
					+ checkPropertyName(docSet, form.getTemplateName())
					+ ".fdId='" + tmp.getFdId() + "'");
			hqlInfo.setPageNo(1);

			Page page = docService.findPage(hqlInfo);
			List<?> docList = page.getList();
			try {
				for (int j = 0; j < docList.size(); j++) {
					Object d = docList.get(j);
					if (d instanceof ExtendAuthModel) {
						ExtendAuthModel eam = (ExtendAuthModel) d;
						this.setDocAuthPropertyValue(eam, form, docSet);

						try {
							eam.recalculateFields();
							docService.getBaseDao().getHibernateTemplate()
									.merge(eam);
						} catch (Exception e) {
							throw e;
						}
					} else if (d instanceof BaseAuthModel) {
						BaseAuthModel eam = (BaseAuthModel) d;
						this.setDocAuthPropertyValue(eam, form, docSet);

						try {
							docService.getBaseDao().update(eam);
						} catch (Exception e) {
							throw e;
						}
					}
				}
				// 每次循环清理缓存
				docService.getBaseDao().getHibernateSession().flush();
				docService.getBaseDao().getHibernateSession().clear();
				// Pages 2 through getTotal() are processed the same way, with a flush and clear
				// after each page.
				if (page.getTotal() > 1) {
					for (int o = 2; o <= page.getTotal(); o++) {
						hqlInfo.setPageNo(o);
						Page pageNext = docService.findPage(hqlInfo);
						List<?> resultNext = pageNext.getList();
						for (int j = 0; j < resultNext.size(); j++) {
							Object d = resultNext.get(j);
							if (d instanceof ExtendAuthModel) {
								ExtendAuthModel eam = (ExtendAuthModel) d;
								this.setDocAuthPropertyValue(eam, form, docSet);

								try {
									eam.recalculateFields();
									docService.getBaseDao()
											.getHibernateTemplate().merge(eam);
								} catch (Exception e) {
									throw e;
								}
							} else if (d instanceof BaseAuthModel) {
								BaseAuthModel eam = (BaseAuthModel) d;
								this.setDocAuthPropertyValue(eam, form, docSet);

								try {
									docService.getBaseDao().update(eam);
								} catch (Exception e) {
									throw e;
								}
							}
						}
						docService.getBaseDao().getHibernateSession().flush();
						docService.getBaseDao().getHibernateSession().clear();
					}
				}

			} catch (Exception e) {
				throw e;
			}
		}
	}

	private List<?> getDocByTemplateId(IBaseService bs, IBaseModel template,
			String templateName) throws Exception {
		String tableName = ModelUtil.getModelTableName(bs.getModelName());
		return bs.findList(tableName + "." + templateName + ".fdId='"
				+ template.getFdId() + "'", null);
	}

	/**
	 * Applies the base template fields, then the attachment copy, download and print lists when
	 * the template model has them. For attachment lists emptyForAll is true, so a delete that
	 * empties the list puts the creator back.
	 */
	private void setTmpAuthPropertyValue(ExtendAuthTmpModel eam,
			CChangeTmpRightForm form, Set tmpSet) throws Exception {

		// The cast selects the BaseAuthTmpModel overload at compile time; without it the call
		// would resolve to this method again.
		setTmpAuthPropertyValue((BaseAuthTmpModel) eam, form, tmpSet);

		// 遍历表单属性值，并更新模型对应属性值
		if (tmpSet.contains("authTmpAttCopys")) {
			// isAdd is computed from the template's current no-copy flag before the flag is
			// changed below, so append mode decides on the old value.
			setAuthPropertyValue(eam.getAuthTmpAttCopys(),
					form.getAuthTmpAttCopyIds(), form.getOprType(),
					form.getAuthTmpAttCopyCheck(),
					getAddFlag(eam.getAuthTmpAttNocopy(),
							eam.getAuthTmpAttCopys()),
					eam.getDocCreator(), true);

			// checkbox勾选时，按更新模式设置“禁止拷贝附件”选项
			if ("true".equals(form.getAuthTmpAttCopyCheck())) {
				// Only when the copy check is "true"; in append or delete mode the flag becomes
				// false, in set mode it follows the form value.
				eam.setAuthTmpAttNocopy(getAuthNotFlag(form.getOprType(),
						form.getAuthTmpAttNocopy()));
			}
		}
		if (tmpSet.contains("authTmpAttDownloads")) {
			setAuthPropertyValue(eam.getAuthTmpAttDownloads(),
					form.getAuthTmpAttDownloadIds(), form.getOprType(),
					form.getAuthTmpAttDownloadCheck(),
					getAddFlag(eam.getAuthTmpAttNodownload(),
							eam.getAuthTmpAttDownloads()),
					eam.getDocCreator(), true);

			// checkbox勾选时，按更新模式设置“禁止下载附件”选项
			if ("true".equals(form.getAuthTmpAttDownloadCheck())) {
				eam.setAuthTmpAttNodownload(getAuthNotFlag(form.getOprType(),
						form.getAuthTmpAttNodownload()));
			}
		}
		if (tmpSet.contains("authTmpAttPrints")) {
			setAuthPropertyValue(eam.getAuthTmpAttPrints(),
					form.getAuthTmpAttPrintIds(), form.getOprType(),
					form.getAuthTmpAttPrintCheck(),
					getAddFlag(eam.getAuthTmpAttNoprint(),
							eam.getAuthTmpAttPrints()),
					eam.getDocCreator(), true);

			// checkbox勾选时，按更新模式设置“禁止打印附件”选项
			if ("true".equals(form.getAuthTmpAttPrintCheck())) {
				eam.setAuthTmpAttNoprint(getAuthNotFlag(form.getOprType(),
						form.getAuthTmpAttNoprint()));
			}
		}
	}

	/**
	 * Each list is touched only if the template model declares that property in the dictionary, so
	 * models without, e.g., authTmpReaders are left as they are.
	 */
	private void setTmpAuthPropertyValue(BaseAuthTmpModel eam,
			CChangeTmpRightForm form, Set tmpSet) throws Exception {
		// 遍历表单属性值，并更新模型对应属性值
		if (tmpSet.contains("authReaders")) {
			// Append for readers happens only when the template's authNotReaderFlag is true or it
			// already has readers; the flag is set afterwards.
			setAuthPropertyValue(eam.getAuthReaders(),
					form.getAuthTemplateReaderIds(), form.getOprType(),
					form.getAuthTemplateReaderCheck(),
					getAddFlag(eam.getAuthNotReaderFlag(),
							eam.getAuthReaders()),
					eam.getDocCreator(), false);

			// checkbox勾选时，按更新模式设置“不可见”选项
			if ("true".equals(form.getAuthTemplateReaderCheck())) {
				eam.setAuthNotReaderFlag(getAuthNotFlag(form.getOprType(),
						form.getAuthNotReaderFlag()));
			}
		}
		if (tmpSet.contains("authEditors")) {
			// Editors always pass isAdd true, so append mode adds them even to an empty list.
			setAuthPropertyValue(eam.getAuthEditors(),
					form.getAuthTemplateEditorIds(), form.getOprType(),
					form.getAuthTemplateEditorCheck(), true,
					eam.getDocCreator(), false);
		}
		if (tmpSet.contains("authTmpReaders")) {
			// Unlike the readers above, the add decision here uses the form's reader note flag,
			// which counts only when it equals "2".
			setAuthPropertyValue(eam.getAuthTmpReaders(),
					form.getAuthTmpReaderIds(), form.getOprType(),
					form.getAuthTmpReaderCheck(),
					getAddFlag(form.getAuthReaderNoteFlag(),
							eam.getAuthTmpReaders()),
					eam.getDocCreator(), false);
		}
		if (tmpSet.contains("authTmpEditors")) {
			setAuthPropertyValue(eam.getAuthTmpEditors(),
					form.getAuthTmpEditorIds(), form.getOprType(),
					form.getAuthTmpEditorCheck(), true, eam.getDocCreator(),
					false);
		}
	}

	/**
	 * Categories have no no-flag fields, so both readers and editors append unconditionally, and
	 * delete never puts the creator back because emptyForAll is false.
	 */
	private void setCateAuthPropertyValue(SysCategoryMain cate,
			CChangeCateRightForm form, Set cateSet) throws Exception {
		if (cateSet.contains("authReaders")) {
			setAuthPropertyValue(cate.getAuthReaders(),
					form.getAuthCateReaderIds(), form.getOprType(),
					form.getAuthCateReaderCheck(), true,
					cate.getDocCreator(), false);

		}
		if (cateSet.contains("authEditors")) {
			setAuthPropertyValue(cate.getAuthEditors(),
					form.getAuthCateEditorIds(), form.getOprType(),
					form.getAuthCateEditorCheck(), true,
					cate.getDocCreator(), false);
		}
	}

	/**
	 * Document counterpart of the extended template method: the base readers and editors first,
	 * then the attachment lists with their no-copy, no-download and no-print flags.
	 */
	private void setDocAuthPropertyValue(ExtendAuthModel eam,
			CChangeDocRightForm form, Set docSet) throws Exception {
		// Cast needed to select the BaseAuthModel overload rather than calling this method again.
		setDocAuthPropertyValue((BaseAuthModel) eam, form, docSet);

		// 遍历表单属性值，并更新模型对应属性值
		if (docSet.contains("authAttCopys")) {
			setAuthPropertyValue(eam.getAuthAttCopys(),
					form.getAuthAttCopyIds(), form.getOprType(),
					form.getAuthAttCopyCheck(),
					getAddFlag(eam.getAuthAttNocopy(),
							eam.getAuthAttCopys()),
					eam.getDocCreator(), true);

			// checkbox勾选时，按更新模式设置“禁止拷贝附件”选项
			if ("true".equals(form.getAuthAttCopyCheck())) {
				eam.setAuthAttNocopy(getAuthNotFlag(form.getOprType(),
						form.getAuthAttNocopy()));
			}
		}
		if (docSet.contains("authAttDownloads")) {
			setAuthPropertyValue(eam.getAuthAttDownloads(),
					form.getAuthAttDownloadIds(), form.getOprType(),
					form.getAuthAttDownloadCheck(),
					getAddFlag(eam.getAuthAttNodownload(),
							eam.getAuthAttDownloads()),
					eam.getDocCreator(), true);

			// checkbox勾选时，按更新模式设置“禁止下载附件”选项
			if ("true".equals(form.getAuthAttDownloadCheck())) {
				eam.setAuthAttNodownload(getAuthNotFlag(form.getOprType(),
						form.getAuthAttNodownload()));
			}
		}
		if (docSet.contains("authAttPrints")) {
			setAuthPropertyValue(eam.getAuthAttPrints(),
					form.getAuthAttPrintIds(), form.getOprType(),
					form.getAuthAttPrintCheck(),
					getAddFlag(eam.getAuthAttNoprint(),
							eam.getAuthAttPrints()),
					eam.getDocCreator(), true);

			// checkbox勾选时，按更新模式设置“禁止打印附件”选项
			if ("true".equals(form.getAuthAttPrintCheck())) {
				eam.setAuthAttNoprint(getAuthNotFlag(form.getOprType(),
						form.getAuthAttNoprint()));
			}
		}
	}

	/**
	 * Readers append only when the form's reader note flag is "2" or the document already has
	 * readers; editors always append.
	 */
	private void setDocAuthPropertyValue(BaseAuthModel eam,
			CChangeDocRightForm form, Set docSet) throws Exception {
		if (docSet.contains("authReaders")) {
			setAuthPropertyValue(eam.getAuthReaders(),
					form.getAuthReaderIds(), form.getOprType(),
					form.getAuthReaderCheck(),
					getAddFlag(form.getAuthReaderNoteFlag(),
							eam.getAuthReaders()),
					eam.getDocCreator(), false);
		}
		if (docSet.contains("authEditors")) {
			setAuthPropertyValue(eam.getAuthEditors(),
					form.getAuthEditorIds(), form.getOprType(),
					form.getAuthEditorCheck(), true, eam.getDocCreator(),
					false);
		}
	}

	/**
	 * Maps the operation code and form value to a no-flag: "1" gives false, "3" gives true only
	 * for the value "true", and "2" or any other code gives false. E.g. ("3", null) gives false,
	 * ("2", "true") gives false.
	 */
	private Boolean getAuthNotFlag(String opr, String value)
			throws Exception {

		// 追加模式下，取消标记
		if ("1".equals(opr)) {
			return new Boolean(false);
		} else if ("3".equals(opr)) { // 设置模式下，按表单值设置标记
			if ("true".equals(value)) {
				return new Boolean(true);
			}
			return new Boolean(false);
		}
		return new Boolean(false);
	}

	/**
	 * Called by the container for injection; add, reset and delete depend on this field.
	 */
	public void setSysOrgCoreService(
			ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	/**
	 * Returns true when the flag is true or the list is not empty. E.g. (null, [A]) gives true,
	 * (false, []) gives false, which makes append mode skip that list.
	 */
	private boolean getAddFlag(Boolean notFlag, List<?> elements) {
		boolean isAdd = false;
		if (notFlag != null && notFlag) {
			isAdd = true;
		} else if (!elements.isEmpty()) {
			isAdd = true;
		}
		return isAdd;
	}

	/**
	 * String variant: true when the flag equals "2" or the list is not empty, e.g. ("1", []) gives
	 * false and ("2", []) gives true.
	 */
	private boolean getAddFlag(String notFlag, List<?> elements) {
		boolean isAdd = false;
		if ("2".equals(notFlag)) {
			isAdd = true;
		} else if (!elements.isEmpty()) {
			isAdd = true;
		}
		return isAdd;
	}

	/**
	 * 设置权限信息
	 * 
	 * @param values
	 *            权限域信息
	 * @param orgIds
	 *            Ids
	 * @param opr
	 *            更新模式
	 * @param check
	 *            是否使用此权限属性
	 * @param isAdd
	 *            是否为增加操作
	 * @param emptyForAll
	 *            删除操作后为空时是否补上创建人
	 * @throws Exception
	 */
	private void setAuthPropertyValue(List values, String orgIds, String opr,
			String check, boolean isAdd, SysOrgElement docCreator,
			boolean emptyForAll) throws Exception {
		// Any check value other than "true", including null, leaves the list untouched whatever
		// the operation code.
		if (!"true".equals(check)) // 不勾选权限项，忽略设置和推送
		{
			return;
		}
		if ("1".equals(opr)) // 追加模式
		{
			// Only append mode looks at isAdd; set and delete modes ignore it.
			if (!isAdd) // 如果isAdd为false，不进行添加操作
			{
				return;
			}
			add(values, orgIds);
		} else if ("3".equals(opr)) { // 设置模式
			// Operation codes other than "1", "2" and "3" fall through and change nothing.
			reset(values, orgIds);
		} else if ("2".equals(opr)) { // 删除模式
			delete(values, orgIds, docCreator, emptyForAll);
		}
	}

	/**
	 * Appends the org elements found for the ids, skipping any already present by equals, e.g.
	 * values [A] with ids "A;B" becomes [A, B].
	 */
	private void add(List values, String orgIds) throws Exception {
		List elements = sysOrgCoreService
				.findByPrimaryKeys(orgIds.split("\\s*[;,]\\s*"));
		for (int i = 0; i < elements.size(); i++) {
			if (!values.contains(elements.get(i))) {
				values.add(elements.get(i));
			}
		}
	}

	/**
	 * Replaces the list contents; null or empty ids leave the list empty.
	 */
	private void reset(List values, String orgIds) throws Exception {
		// The list is cleared in place, so the entity that owns it sees the new contents when it
		// is updated.
		values.clear();
		if (StringUtil.isNotNull(orgIds)) {
			List elements = sysOrgCoreService
					.findByPrimaryKeys(orgIds.split("\\s*[;,]\\s*"));
			values.addAll(elements);
		}
	}

	/**
	 * Removes the org elements found for the ids, e.g. [A, B] with ids "A" becomes [B]; [A] with
	 * ids "A" becomes [creator] when emptyForAll is true and [] otherwise.
	 */
	private void delete(List values, String orgIds,
			SysOrgElement docCreator, boolean emptyForAll) throws Exception {
		// An already empty list is left as it is, so the creator is added only when this call
		// removes the last entry.
		if (values.isEmpty()) {
			return;
		}
		List elements = sysOrgCoreService
				.findByPrimaryKeys(orgIds.split("\\s*[;,]\\s*"));
		for (int i = 0; i < elements.size(); i++) {
			if (values.contains(elements.get(i))) {
				values.remove(elements.get(i));
			}
		}
		// 删空后补上创建人
		if (values.isEmpty() && emptyForAll) {
			// Only the attachment lists pass emptyForAll true; reader, editor and category lists
			// can end up empty.
			values.add(docCreator);
		}
	}

}
