package com.selnotix.kmss.sys.notify.transfer;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.springframework.jdbc.support.JdbcUtils;

public class SysNotifyTodoCateTransferTask
		implements ISysAdminTransferChecker, ISysAdminTransferTask {

	private final Log logger = LogFactory
			.getLog(SysNotifyTodoCateTransferTask.class);

	private IBaseDao baseDao = null;

	/**
	 * Looked up from the Spring context on first use and then cached in the field.
	 */
	private IBaseDao getBaseDao() {
		if (baseDao == null) {
			baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		}
		return baseDao;
	}

	private int getCount(List<?> rs) {
		if (rs != null && !rs.isEmpty()) {
			// Reads the single scalar of a count query through Number, so any numeric type works.
			// A null or empty result counts as 0.
			return ((Number) rs.get(0)).intValue();
		}
		return 0;
	}

	// 转义SQL字符串字面量中的单引号
	private String escapeSql(String value) {
		// Doubles single quotes so a name like O'Neil becomes O''Neil inside a quoted SQL literal.
		// Null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		Session session = getBaseDao().getHibernateSession();
		List<?> results = session
				.createSQLQuery("select count(*) from sys_notify_todo")
				.list();
		if (getCount(results) == 0) {
			return SysAdminTransferCheckResult.TASK_STATUS_DELETED;
		} else {
			results = session.createSQLQuery(
					"select count(fd_id) from sys_notify_todo  where "
							+ "(fd_cate_id is not null or fd_template_id is not null) "
							+ " and fd_app_name is null and fd_model_name is not null")
					.list();
			if (getCount(results) != 0) {
				return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
			}
		}
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		transferCateAndTemplateId();
		return SysAdminTransferResult.OK;
	}

	private void transferCateAndTemplateId() {
		Session session = getBaseDao().getHibernateSession();
		Date start = new Date();
		//获取需要迁移的待办数据
		String csql = "select count(distinct(fd_id)) from sys_notify_todo"
				+ "  where "
				+ " (fd_cate_id is  null or fd_template_id is  null)"
				+ " and fd_app_name is null"
				+ " and fd_model_name is not null";

		List<?> coutList = session.createSQLQuery(csql).list();

		Date end1 = new Date();
		logger.warn("获取待办需要迁移的分类或模版数据耗时： "
				+ (end1.getTime() - start.getTime()) / 1000 + "秒");
		logger.warn("待办需要迁移分类或模版的记录数为 " + getCount(coutList) + " 条");
		Connection conn = null;
		boolean autoCommit = true;
		try {
			boolean ret = true;
			// Pages are 1-based: offset is (page - 1) * 100, so page 3 reads rows 200 to 299.
			// count numbers the successfully updated chunks for the logs.
			int page = 1;
			int count = 1;
			int rowSize = 100;
			// Updates share the session's JDBC connection. Its auto-commit mode is saved here and
			// restored in the finally block.
			conn = ((org.hibernate.engine.spi.SessionImplementor) session).connection();
			autoCommit = conn.getAutoCommit();
			while (ret) {
				String sql = "select distinct(fd_id),fd_model_name,fd_model_id,fd_app_name from sys_notify_todo todo "
						+ " where "
						+ "(fd_cate_id is  null or fd_template_id is  null)"
						+ " and fd_app_name is null"
						+ " and fd_model_name is not null";
				List<?> nameAndIds = session.createSQLQuery(sql)
						.setFirstResult((page - 1) * rowSize)
						.setMaxResults(rowSize).list();
				List<String> sqlList = new ArrayList<String>();
				// Stays true unless some row on this page yields category data, which decides
				// whether the offset advances.
				boolean isNextPage = true;
				for (int i = 0; i < nameAndIds.size(); i++) {
					Object[] objs = (Object[]) nameAndIds.get(i);
					String fdId = (String) objs[0];
					String fdModelName = (String) objs[1];
					String fdModelId = (String) objs[2];
					String fdAppName = (String) objs[3];
					String creatorId = null;
					// Only models under the com.selnotix.kmss package are looked up; other model
					// names are skipped.
					if (StringUtil.isNotNull(fdModelName)
							&& fdModelName.indexOf("com.selnotix.kmss") == -1) {
						continue;
					}
					//获取分类和模版数据
					Map<String, String> map = getCateValues(session, fdModelName,
							fdModelId);
					// Null means the model has no usable flow definition or template, so the row
					// is left untouched.
					if (map != null) {
						String sql1 = "update sys_notify_todo set " + "fd_cate_name='"
								+ escapeSql(map.get("cateName")) + "'," + "fd_cate_id='"
								+ escapeSql(map.get("cateId")) + "'," + "fd_template_name='"
								+ escapeSql(map.get("templateName")) + "'," + "fd_template_id='"
								+ escapeSql(map.get("templateId")) + "'," + "fd_hierarchy_id='"
								+ escapeSql(map.get("hierarchyId")) + "'" + " where fd_id='"
								+ escapeSql(fdId) + "'";
						sqlList.add(sql1);
						isNextPage = false;
					}
				}
				// 执行sql
				if (!sqlList.isEmpty()) {
					// All updates of one page run in a single transaction. A failure rolls the
					// whole page back, logs it, and sets the offset to advance past those rows.
					Statement stat = conn.createStatement();
					try {
						conn.setAutoCommit(false);
						for (String sql1 : sqlList) {
							stat.execute(sql1);
						}
						conn.commit();
					} catch (Exception ex) {
						logger.error("第 " + (count) + " 块的更新失败", ex);
						conn.rollback();
						isNextPage = true;
					} finally {
						JdbcUtils.closeStatement(stat);
					}
				}
				// An empty page ends the loop after this pass. No update ran, so the page counter
				// just advances once more.
				if (nameAndIds.size() == 0) {
					ret = false;
				}
				// Updated rows no longer have null id columns, so they drop out of the filter. In
				// that case the same offset is read again instead of advancing. A page with no
				// updates, or whose update failed, moves on to the next offset.
				if (isNextPage) {
					page++;
				} else {
					logger.warn("已完成第 " + (count) + " 块的更新");
					count++;
				}

			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException(e);
		} finally {
			if (conn != null) {
				try {
					conn.setAutoCommit(autoCommit);
				} catch (Exception ex) {
					logger.error(ex.getMessage(), ex);
				}
			}
		}
		// Reached only when the loop finishes. Any exception above was rethrown as a
		// RuntimeException first.
		session.flush();
		session.clear();
		Date end2 = new Date();
		// end1 was taken after the count query, so this figure covers only the paging loop. The
		// next log line covers the whole run.
		logger.warn("更新待办创建者耗时： " + (end2.getTime() - end1.getTime()) / 1000
				+ "秒");
		Date end3 = new Date();
		logger.warn("更新待办创建者总耗时： " + (end3.getTime() - start.getTime()) / 1000
				+ "秒");
	}

	private Map<String, String> getCateValues(Session session, String modelName,
			String modeId) throws Exception {
		// The flow definition registered for the main model gives the template model name and the
		// property on the main model that holds the template. Without either, null tells the
		// caller to skip the row.
		SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance()
				.getFlowDefByMain(modelName);
		if (sysCfgFlowDef == null) {
			return null;
		}
		if (StringUtil.isNull(sysCfgFlowDef.getTemplateModelName())) {
			return null;
		}
		IBaseModel model = getBaseDao()
				.findByPrimaryKey(modeId, modelName, true);
		Object template = PropertyUtils.getProperty(model,
				sysCfgFlowDef.getTemplatePropertyName());
		// A simple category fills only the category keys (id, name, hierarchy id). The template
		// keys stay absent.
		if (template instanceof ISysSimpleCategoryModel) {
			ISysSimpleCategoryModel cm = (ISysSimpleCategoryModel) template;
			Map<String, String> map = new HashMap<>();
			map.put("cateId", cm.getFdId());
			map.put("cateName", cm.getFdName());
			map.put("hierarchyId", cm.getFdHierarchyId());
			// Evicting the main model keeps the session from holding every model read during the
			// run.
			session.evict(model);
			return map;
		} else if (template instanceof IBaseTemplateModel) {
			IBaseTemplateModel tm = (IBaseTemplateModel) template;
			Map<String, String> map = new HashMap<>();
			map.put("templateId", tm.getFdId());
			map.put("templateName", tm.getFdName());
			if (tm.getDocCategory() != null) {
				map.put("cateId", tm.getDocCategory().getFdId());
				map.put("cateName", tm.getDocCategory().getFdName());
				map.put("hierarchyId", tm.getDocCategory().getFdHierarchyId());
			}
			session.evict(model);
			return map;
		}
		// A template property of any other type still evicts the model and yields null.
		session.evict(model);

		return null;
	}
}
