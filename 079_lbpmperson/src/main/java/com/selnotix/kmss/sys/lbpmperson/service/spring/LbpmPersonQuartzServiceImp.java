/*
 * Rebuilds the template-cache table in two phases. First, one transaction deletes every cached
 * row. Then each configured flow definition's template model is scanned, and one cache entry is
 * added for each template that has a subject, passes the key check, and is either a template model
 * or a simple-category model. Inserts share a transaction that is opened lazily, committed every
 * ten added entries and at the end of each template list, and rolled back when a record fails. A
 * failed cleanup is only logged, so rebuilding still runs. Category names use the data
 * dictionary's display field, falling back to fdName and then docSubject.
 */
package com.selnotix.kmss.sys.lbpmperson.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpmperson.model.LbpmPersonTemplateCache;
import com.selnotix.kmss.sys.lbpmperson.service.ILbpmPersonQuartzService;
import com.selnotix.kmss.sys.lbpmperson.service.ILbpmPersonTemplateCacheService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.HibernateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

/**
 * 初始化常用模板缓存
 */
public class LbpmPersonQuartzServiceImp implements ILbpmPersonQuartzService {

	private static final Logger logger = LoggerFactory
			.getLogger(LbpmPersonQuartzServiceImp.class);
	/**
	 * Injected DAO whose Hibernate session is used for the bulk delete and for flushing and
	 * clearing between batches.
	 */
	private IBaseDao baseDao;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	@Override
	public void batchUpdateTemplateCache(SysQuartzJobContext jobContext)
			throws Exception {
		// 1、清理历史缓存
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		try {
			// A bulk HQL delete does not touch objects already held in the session, so the flush
			// and clear below drop any stale cache objects before the commit.
			String Hql = new StringBuilder("delete from ")
					.append(LbpmPersonTemplateCache.class.getName()).toString();

			baseDao.getHibernateSession().createQuery(Hql).executeUpdate();
			baseDao.flushHibernateSession();
			baseDao.clearHibernateSession();

			TransactionUtils.getTransactionManager().commit(status);

		} catch (Exception e) {
			if (status != null) {
				TransactionUtils.getTransactionManager().rollback(status);
			}
			// A cleanup failure is only logged; the rebuild below still runs.
			jobContext.logError("", e);
		}

		// 2、重新生成常用缓存
		// 记录任务执行开始时间
		long start = System.currentTimeMillis();
		// 记录循环次体
		int batch = 10;
		// 计数器
		int count = 0;
		// 本次已经插入总数量
		int totalCount = 0;
		// Null means no transaction is open. One is started lazily before the next record and set
		// back to null after every commit or rollback.
		status = null;

		ILbpmPersonTemplateCacheService cacheService = (ILbpmPersonTemplateCacheService) SpringBeanUtil
				.getBean("lbpmPersonTemplateCacheService");

		// Every flow definition is visited. Those without a template model name, or without a
		// data-dictionary entry for it, are skipped.
		List<SysCfgFlowDef> sysCfgFlowDefs = SysConfigs.getInstance()
				.getAllFlowDef();
		for (SysCfgFlowDef sysCfgFlowDef : sysCfgFlowDefs) {
			String templateModelName = sysCfgFlowDef.getTemplateModelName();
			if (StringUtil.isNotNull(templateModelName)) {
				HQLInfo hqlInfo = new HQLInfo();
				SysDictModel dict = SysDataDict.getInstance().getModel(
						templateModelName);
				if (dict == null) {
					continue;
				}
				IBaseService service = (IBaseService) SpringBeanUtil
						.getBean(dict.getServiceBean());
				// The HQLInfo is passed empty, with no where block, so no filter is applied to the
				// service's list.
				List<IBaseModel> templateList = service.findList(hqlInfo);
				if (!ArrayUtil.isEmpty(templateList)) {
					Iterator<IBaseModel> iterator = templateList.iterator();
					while (iterator.hasNext()) {
						IBaseModel baseModel = iterator.next();
						String fdModelId = baseModel.getFdId();

						if (status == null) {
							status = TransactionUtils.beginNewTransaction();
						}
						try {
							// Records that no longer exist are skipped but still reach the
							// batch-commit check below, so the last record of a list closes the
							// open transaction.
							if (service.getBaseDao().isExist(templateModelName,
									fdModelId)) {
								IBaseModel model = service.findByPrimaryKey(
										fdModelId, templateModelName, true);
								String docSubject = LbpmTemplateUtil
										.getDocSubject(model);
								// Templates without a subject produce no cache entry. The subject
								// becomes the fdName that the cache search matches against.
								if (StringUtil.isNotNull(docSubject)) {
									LbpmPersonTemplateCache templateCache = new LbpmPersonTemplateCache();
									templateCache
											.setFdId(IDGenerator.generateID());
									templateCache.setFdName(docSubject);
									templateCache
											.setFdModelId(model.getFdId());
									templateCache
											.setFdModelName(templateModelName);
									templateCache.setFdMainModelName(
											sysCfgFlowDef.getModelName());
									// Resolved per record. It is null when neither the
									// dictionary's display property, fdName nor docSubject is
									// mapped, and then the simple-category branch sets no category
									// name.
									String dispField = getTemplateDisplayName(
											templateModelName);
									String moduleName = "";
									if (dispField != null && PropertyUtils.isReadable(model,
											dispField)) {
										moduleName = (String) PropertyUtils
												.getProperty(model, dispField);
									}
									boolean isRun = true;
									// When a template carries a non-empty fdTempKey, only the flow
									// definition with the same key may cache it. For example, a
									// template with key B seen under flow definition A is skipped,
									// so a template model shared by several flow definitions is
									// cached only under its matching one.
									if (PropertyUtils.isReadable(model,
											"fdTempKey")) {
										String tempKey = (String) PropertyUtils
												.getProperty(model,
														"fdTempKey");
										if (StringUtil.isNotNull(tempKey)) {
											if (sysCfgFlowDef.getKey().equals(
													tempKey)) {
												templateCache.setFdMainModelName(
														sysCfgFlowDef
																.getModelName());
											} else {
												isRun = false;
											}
										}
									}
									if (isRun) {
										// Category-based templates take the category name from
										// their docCategory. Simple-category templates take it
										// from the parent node's display property.
										if (model instanceof IBaseTemplateModel) {
											IBaseTemplateModel baseTemplateModel = (IBaseTemplateModel) model;
											SysCategoryMain categoryMain = baseTemplateModel
													.getDocCategory();
											if (categoryMain != null) {
												String categoryName = categoryMain
														.getFdName();
												templateCache.setFdCateName(
														categoryName);
											}
										} else if (model instanceof ISysSimpleCategoryModel) {
											ISysSimpleCategoryModel baseTemplateModel = (ISysSimpleCategoryModel) model;
											if (baseTemplateModel != null) {
												IBaseTreeModel fdParent = baseTemplateModel
														.getFdParent();
												if (fdParent != null
														&& dispField != null
														&& PropertyUtils
																.isReadable(
																		fdParent,
																		dispField)) {
													Object cateTemplateObj = PropertyUtils
															.getProperty(
																	fdParent,
																	dispField);
													templateCache
															.setFdCateName(
																	cateTemplateObj
																			.toString());
												}
											}
										}

										// Only these two model kinds are cached and counted, and
										// any other type gets no entry. count drives batching,
										// while totalCount feeds the final log.
										if ((model instanceof IBaseTemplateModel)
												|| (model instanceof ISysSimpleCategoryModel)) {
											cacheService.add(templateCache);
											count++;
											totalCount++;
										}
									}
								}
							}
							// 满足批量更新条件则提交
							if (count >= batch || !iterator.hasNext()) {
								// Commits when ten entries have been added since the last commit
								// or the current list is exhausted; for example, 23 qualifying
								// templates give commits after the 10th, 20th and 23rd. Flush and
								// clear keep the session small between batches.
								baseDao.flushHibernateSession();
								baseDao.clearHibernateSession();
								TransactionUtils.getTransactionManager()
										.commit(status);
								status = null;
								count = 0;
							}
						} catch (Exception e) {
							// A failure rolls back every entry added since the last commit, up to
							// nine earlier ones. Processing then continues with the next record in
							// a fresh transaction.
							if (status != null) {
								TransactionUtils.getTransactionManager()
										.rollback(status);
								status = null;
								count = 0;
							}
							jobContext.logError("", e);
						}
					}
				}
			}
		}

		// The reported cost covers only the rebuild phase, since start is taken after the cleanup.
		if (logger.isInfoEnabled()) {
			logger.info(new StringBuilder("find template size = ")
					.append(totalCount).toString());
			logger.info(new StringBuilder("insert end! --- all insert cost=")
					.append(System.currentTimeMillis() - start)
					.append("ms, size=").append(totalCount).toString());
		}

	}

	/**
	 * Returns the first of three candidates that Hibernate can map to a column of the template
	 * class: the dictionary's display property, then fdName, then docSubject. Returns null when
	 * the dictionary has no entry or none of the three is mapped.
	 */
	private String getTemplateDisplayName(String templateName) {
		SysDictModel dict = SysDataDict.getInstance().getModel(templateName);
		if (dict == null) {
			return null;
		}
		String dispField = dict.getDisplayProperty();
		try {
			// The returned column name is ignored. The call serves only as an existence check, and
			// any exception is treated as an unmapped property.
			HibernateUtil.getColumnName(ClassUtils.forName(templateName),
					dispField);
		} catch (Exception e) {
			logger.warn(new StringBuilder("模板").append(templateName)
					.append("的显示名称").append(dispField).append("不存在")
					.toString());
			try {
				dispField = "fdName";
				HibernateUtil.getColumnName(ClassUtils.forName(templateName),
						dispField);
			} catch (Exception e2) {
				try {
					dispField = "docSubject";
					HibernateUtil.getColumnName(ClassUtils.forName(templateName),
							dispField);
				} catch (Exception e3) {
					logger.warn(
							new StringBuilder("模板的兼容name fdName，docSubject也不存在")
									.append(templateName).append("的显示名称")
									.append(dispField).append("不存在，忽略该模板")
									.toString());
					return null;
				}
			}
		}
		return dispField;
	}

}
