/*
 * Migrates old relation records into sys_relation_static_new. Each row of sys_relation_static
 * holds a text blob of links; the blob is split into single "name|url" links, and each usable link
 * becomes one new row. The source document's id, model name and subject are looked up through the
 * entry's relation main record. run(context) wraps the work in a new transaction and turns any
 * exception into an error result. run() reads the old rows over the Hibernate session's JDBC
 * connection, inserting and committing in batches of about 200, then passes the collected source
 * and related ids to updateRelatedType, which sets fd_related_type to 1 on matching rows.
 */
package com.selnotix.kmss.sys.relation.transfer;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.relation.dao.ISysRelationOverViewDao;
import com.selnotix.kmss.sys.relation.service.ISysRelationMainService;
import com.selnotix.kmss.sys.relation.service.ISysRelationOverViewService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.transaction.TransactionStatus;

/**
 * 将sys_relation_static的数据重新设计后，迁移到sys_relation_static_new表中。
 * 
 */
public class RelationTransferTask implements ISysAdminTransferTask {

	private static Log logger = LogFactory.getLog(RelationTransferTask.class);

	/**
	 * Opens a fresh transaction, runs the migration and commits. On any exception it rolls back
	 * the transaction if one was opened, logs the error and returns an error result carrying the
	 * exception instead of throwing. An empty old table also ends with OK, since run() then simply
	 * returns.
	 */
	@Override
	public SysAdminTransferResult run(
			SysAdminTransferContext sysAdminTransferContext) {
		TransactionStatus ts = null;
		try {
			ts = TransactionUtils.beginNewTransaction();
			run();
			TransactionUtils.commit(ts);
		} catch (Exception e) {
			if (ts != null) {
				TransactionUtils.rollback(ts);
			}
			logger.error("关联机制迁移报错", e);
			return new SysAdminTransferResult(
					ISysAdminTransferConstant.TASK_RESULT_ERROR, "迁移数据失败！", e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("完成关联机制迁移操作");
		}
		return SysAdminTransferResult.OK;
	}
	/**
	 * 迁移操作
	 * 
	 * @throws Exception
	 */
	public void run() throws Exception {
		Connection conn = null;
		PreparedStatement pst_selectOld = null;
		PreparedStatement pst_insertNew = null;
		ResultSet rs_selectOld = null;

		// 直接使用jdbc原始连接进行更新
		try {

			// Module configuration of the platform, read once and passed to getModelNameByUrl for
			// every link to find the related document's model name.
			ISysRelationMainService relaMainService = (ISysRelationMainService) SpringBeanUtil
					.getBean("sysRelationMainService");
			JSONArray allModelInfos = relaMainService.listAllModelInfos();

			IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
			Session session = baseDao.getHibernateSession();
			// The inserts go over the JDBC connection of the current Hibernate session rather than
			// through the ORM.
			conn = ((org.hibernate.engine.spi.SessionImplementor) session).connection();
			// With autocommit off, rows reach the table only at an explicit commit after each
			// batch.
			conn.setAutoCommit(false);

			String selectOldSQL = "select fd_id, fd_other_url_clob from sys_relation_static";
			// fd_related_type is the literal 0 for every inserted row; updateRelatedType later
			// sets it to 1 for the rows it matches.
			String insertNewSQL = "insert into sys_relation_static_new(fd_Id,fd_source_id,fd_source_model_name,fd_source_doc_subject,fd_related_id,fd_related_model_name,fd_related_url,fd_related_name,fd_related_type,fd_entry_id) "
					+ "values(?,?,?,?,?,?,?,?,0,?)";

			// The result set must be scrollable, because the row count is taken by jumping to the
			// last row and then rewinding.
			pst_selectOld = conn.prepareStatement(selectOldSQL,
					ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);
			pst_insertNew = conn.prepareStatement(insertNewSQL,
					ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_READ_ONLY);

			// 从sys_relation_static中读取出links数据迁移到sys_relation_static_new表中
			rs_selectOld = pst_selectOld.executeQuery();

			int taskIndex = 0;//当前批次中待插入的条数
			int max = 200;//每批插入的条数

			// 首先判断有没有数据
			rs_selectOld.last();
			// getRow on the last row gives the row count; with no rows there is no current row and
			// getRow returns 0, so the else branch returns without inserting.
			int rowCount = rs_selectOld.getRow();
			// Rewinds so that the first next() in the loop lands on the first row again.
			rs_selectOld.beforeFirst();
			List<String> fdRelatedIds;
			List<String> fdSourceIds;
			if (rowCount > 0) { // 如果有数据，则执行后续操作
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder(
							"sys_relation_static旧数据数量为").append(rowCount)
							.toString());
				}

				// Built once before the loop: it maps entry id to [model id, model name] of the
				// source document.
				Map<String, List<String>> modelMap = listModelMap();

				// The two lists grow together, one pair per inserted link whose source id and
				// related id are both non-empty, so position i in each belongs to the same link.
				fdRelatedIds = new ArrayList<String>(); // 用来放所有产生的relateId,用于更新relatedType类型
				fdSourceIds = new ArrayList<String>();// 用来放所有源文档的id,用于与相关文档id配套
				String fdEntryId;
				String otherUrlClob;
				String[] otherUrl;
				String[] otherUrlArray;
				if (logger.isDebugEnabled()) {
					logger.debug("开始循环往sys_relation_static_new插入关联机制数据");;
				}
				while (rs_selectOld.next()) {

					// 需要创建的表中的字段：
					// fdId: 直接随机给，且不能重复
					// fdSourceId:源文档的id
					// fdSourceModelName: 源文档的模块名
					// fdSourceDocSubject: 源文档的名字
					// fdRelatedId: 相关文档id
					// fdRelatedModelName: 相关文档name
					// fdRelatedUrl: 相关文档的链接
					// fdRelatedName: 相关文档的显示名称
					// fdRelatedType: 相关文档的来源(1:双向关联，0:单向关联)，默认为0，随后在updateRelatedType中更新
					// fdEntryId: 对应到sys_relation_entry的fdId

					fdEntryId = rs_selectOld.getString(1); // 对应到sys_relation_entry的fdId
					// Rows with an empty entry id or empty link text insert nothing but still
					// reach the batch check at the end of the loop body.
					otherUrlClob = rs_selectOld.getString(2); // sys_relation_static
																// 中的非主要链接信息
					if (StringUtil.isNotNull(fdEntryId)
							&& StringUtil.isNotNull(otherUrlClob)) {

						// 利用<br>或者\r\n来将每条链接从超大栏位中分割出来
						otherUrl = otherUrlClob.split("<br>");
						// Example: "A|/x/y.do?fdId=1<br>B|/z/w.do?fdId=2" splits into two links.
						// Text without <br> gives a single piece, so it is split again on CR LF;
						// if that finds none either, the whole text is treated as one link.
						if (otherUrl.length <= 1) {
							otherUrl = otherUrlClob.split("\r\n");
						}

						otherUrlArray = otherUrl;
						for (String subUrl : otherUrlArray) {
							if (StringUtil.isNotNull(subUrl)) {
								// 以|来分割得到Name和url
								String[] nameUrl = subUrl.split("\\|");
								String fdRelatedName;
								String fdRelatedUrl;
								// Only the first two pieces are used: "Name|url|extra" gives name
								// "Name" and url "url". A piece without a "|" is skipped.
								if (nameUrl.length >= 2) {
									fdRelatedName = nameUrl[0];
									fdRelatedUrl = nameUrl[1];

									// Links whose url has no "?" are skipped entirely. The related
									// id is parsed only from the query string after the first "?".
									String relatedId;
									if (StringUtil.isNotNull(fdRelatedUrl)
											&& fdRelatedUrl.indexOf("?") > -1) { // 保证此条链接是可以进入老版的链接
										// 从url中获取fdId，如果没有则以""返回
										relatedId = StringUtil.getParameter(
												fdRelatedUrl.substring(fdRelatedUrl
														.indexOf("?") + 1),
												"fdId");
										if (StringUtil.isNull(relatedId)) {
											relatedId = "";
										}

										// Empty string when no configured module matches the url.
										String fdRelatedModelName = getModelNameByUrl(
												fdRelatedUrl, allModelInfos);

										String sourceModelId = ""; // 中间变量用来存放sourceModelId
										String sourceModelName = ""; // 中间变量用来存放sourceModelName
										String sourceDocSubject = ""; // 中间变量用来存放sourceDocSubject
										// When the entry id is missing from modelMap, or its list
										// has fewer than two items, the source id, model name and
										// subject stay empty and the row is still inserted.
										List<String> sourceModel = modelMap
												.get(fdEntryId);
										if (sourceModel != null
												&& sourceModel.size() > 1) {
											sourceModelId = sourceModel.get(0);
											sourceModelName = sourceModel.get(1);
											// An exception while loading the source document by
											// primary key propagates and aborts the whole
											// migration.
											sourceDocSubject = getEvalDocSubject(
													sourceModelName,
													sourceModelId);

											if (StringUtil
													.isNull(sourceModelId)) {
												sourceModelId = "";
											}
											if (StringUtil
													.isNull(sourceModelName)) {
												sourceModelName = "";
											}
											if (StringUtil
													.isNull(sourceDocSubject)) {
												sourceDocSubject = "";
											}
										}

										// 防止数据库报错，可以判断其长度是否大于数据库中的字段长度
										if (relatedId.length() > 36) {
											// Over-long values are blanked, not cut: a
											// 40-character id or a 201-character name becomes "".
											// The document subject and the url are passed on at
											// any length.
											relatedId = "";
										}
										if (sourceModelId.length() > 36) {
											sourceModelId = "";
										}
										if (StringUtil.isNull(fdEntryId)
												|| fdEntryId.length() > 36) {
											fdEntryId = "";
										}
										if (StringUtil.isNull(fdRelatedName)
												|| fdRelatedName.length() > 200) {
											fdRelatedName = "";
										}
										if (StringUtil
												.isNull(fdRelatedModelName)
												|| fdRelatedModelName.length() > 200) {
											fdRelatedModelName = "";
										}

										// 随机生成fdId
										String staticFdId = IDGenerator
												.generateID();
										// fdId|fdSourceId|fdSourceModelName|fdSourceDocSubject|fdRelatedId|fdRelatedModelName|fdRelatedUrl|fdRelatedName|fdEntryId;
										// 数据的导入
										pst_insertNew.clearParameters();

										// Each row gets a freshly generated id. Parameters 1 to 9
										// follow the column order of insertNewSQL.
										pst_insertNew.setObject(1, staticFdId);
										pst_insertNew.setObject(2, sourceModelId);
										pst_insertNew.setObject(3,
												sourceModelName);
										pst_insertNew.setObject(4,
												sourceDocSubject);
										pst_insertNew.setObject(5, relatedId);
										pst_insertNew.setObject(6,
												fdRelatedModelName);
										pst_insertNew.setObject(7,
												fdRelatedUrl);
										pst_insertNew.setObject(8,
												fdRelatedName);
										pst_insertNew.setObject(9, fdEntryId);
										pst_insertNew.addBatch();

										// taskIndex counts links, not old rows, and is checked
										// only after a whole old row is processed, so one row with
										// many links can push a batch above 200.
										taskIndex++;

										// Rows with a blank source or related id are inserted but
										// are never passed on for the type update.
										if (StringUtil.isNotNull(sourceModelId)
												&& StringUtil
														.isNotNull(relatedId)) {
											fdRelatedIds.add(relatedId);
											fdSourceIds.add(sourceModelId);
										}
									}

								}
							}
						}

					}
	
					// 每执行到一定数量的关联机制进行一次提交并清理缓存，防止内存溢出
					if (taskIndex >= max) {
						// Sends the batch, commits it on the raw connection and flushes the
						// session. Rows committed here survive a later failure, because the catch
						// below can only roll back the current batch.
						pst_insertNew.executeBatch();
						conn.commit();
						session.flush();

						if (logger.isDebugEnabled()) {
							logger.debug(
									new StringBuilder(
											"正在往sys_relation_static_new插入")
											.append(taskIndex)
											.append("条关联机制数据")
											.toString());
						}
						taskIndex = 0;
					}
					
				}
				
				// Sends the links left over after the last full batch. Example: 450 old rows with
				// one link each send 200, then 200, then the remaining 50 here.
				if (taskIndex > 0){
					pst_insertNew.executeBatch();
					conn.commit();
					session.flush();
					
					if (logger.isDebugEnabled()) {
						logger.debug(
								new StringBuilder(
										"正在往sys_relation_static_new插入")
										.append(taskIndex)
										.append("条关联机制数据")
										.toString());
					}
				}
				
				if (logger.isDebugEnabled()) {
					logger.debug("完成关联机制sys_relation_static_new插入数据操作");
				}
				
			} else { // 旧数据为空，无需继续迁移
				// Returning inside try still runs the finally block, so the result set, statements
				// and connection are closed.
				return;
			}

			// 判断双向关联的数据，双向关联的数据的relatedType为1，单向关联的字段数据的relatedType为0。
			if (fdSourceIds.size() > 0 && fdRelatedIds.size() > 0) {
				// Skipped when no link had both ids; every inserted row then keeps type 0.
				updateRelatedType(fdSourceIds, fdRelatedIds);
			}
		} catch (Exception e) {
			// Rolls back only the work since the last commit, then rethrows the original
			// exception. A failure of the rollback itself is thrown instead.
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					// 尝试回滚异常
					throw e1;
				}
			}
			throw e;
		} finally {
			// 非可回收链接直接关闭
			JdbcUtils.closeResultSet(rs_selectOld);
			JdbcUtils.closeStatement(pst_selectOld);
			JdbcUtils.closeStatement(pst_insertNew);
			// Spring's JdbcUtils ignores null arguments, so this cleanup also works when setup
			// failed before a resource was created.
			JdbcUtils.closeConnection(conn);
		}

	}

	/**
	 * 将那些双向关联的数据的relatedType设置为1
	 * 
	 * @param fdSourceIds
	 * @param fdRelatedIds
	 * @throws Exception
	 */
	private void updateRelatedType(List<String> fdSourceIds,
			List<String> fdRelatedIds) throws Exception {

		// 将List去重,提高查询效率
		List<String> sourceIds = new ArrayList<String>();
		// Keeps first-seen order, e.g. [a, b, a] becomes [a, b]. The two lists are deduplicated
		// separately, so the source/related pairing does not carry past this point.
		for (String fdSourceId : fdSourceIds) {
			if (sourceIds.contains(fdSourceId)) {
				continue;
			}
			sourceIds.add(fdSourceId);
		}
		List<String> relaIds = new ArrayList<String>();
		for (String fdRelatedId : fdRelatedIds) {
			if (relaIds.contains(fdRelatedId)) {
				continue;
			}
			relaIds.add(fdRelatedId);
		}

		// 由于在sys_relation_static_new插入的时候relatedType默认值为0，因此在此更新时，要将双向关联数据的relatedType更新为1。
		HQLInfo hqlInfo = new HQLInfo();
		String sourceWhere = "";
		String relatedWhere = "";
		String whereBlock = "";
		if (sourceIds.size() > 0) {
			sourceWhere = HQLUtil.buildLogicIN(
					"sysRelationStaticNew.fdSourceId", sourceIds);
			whereBlock = new StringBuilder("(").append(sourceWhere).append(")")
					.toString();
		}
		if (relaIds.size() > 0) {
			relatedWhere = HQLUtil.buildLogicIN(
					"sysRelationStaticNew.fdRelatedId", relaIds);
			if (StringUtil.isNotNull(whereBlock)) {
				whereBlock += " and (" + relatedWhere + ")";
			} else {
				whereBlock = new StringBuilder("(").append(relatedWhere)
						.append(")").toString();
			}

		}
		hqlInfo.setWhereBlock(whereBlock);

		// Two columns are selected, so each result item is read as an Object[] of [source id,
		// related id].
		hqlInfo.setSelectBlock("sysRelationStaticNew.fdSourceId,"
				+ "sysRelationStaticNew.fdRelatedId");

		ISysRelationOverViewService sysRelationOverViewService = (ISysRelationOverViewService) SpringBeanUtil
				.getBean("sysRelationOverViewService");
		Map<String, List<String>> rtnMap = new HashMap<String, List<String>>();
		try {
			@SuppressWarnings("unchecked")
			List<Object> rtn = sysRelationOverViewService.findValue(hqlInfo);

			for (int i = 0; i < rtn.size(); i++) {
				Object[] arr = (Object[]) rtn.get(i);
				// Result items without two values are skipped.
				if (arr == null || arr.length <= 1) {
					continue;
				}
				// Keyed by source id. When a source has several rows, every related id read is
				// kept.
				List<String> relatedOfSource = rtnMap.get((String) arr[0]);
				if (relatedOfSource == null) {
					relatedOfSource = new ArrayList<String>();
					rtnMap.put((String) arr[0], relatedOfSource);
				}
				relatedOfSource.add((String) arr[1]);
			}

		} catch (Exception e) {
			throw e;
		}

		// 查询新表中的所有数据,并开始逐个判断它们的relatedType是否需要更新
		ISysRelationOverViewDao baseDao = (ISysRelationOverViewDao) sysRelationOverViewService
				.getBaseDao();
		Session session = baseDao.getHibernateSession();

		Connection conn = null;
		PreparedStatement pst_update = null;
		try {

			// 把所有sys_relation_static_new表里面的relatedId都查出来，便于后续更新relatedType
			String sql = "select fdRelatedId from com.selnotix.kmss.sys.relation.model.SysRelationStaticNew SysRelationStaticNew ";
			// Reads fdRelatedId for every row of the new table, not only the rows matched above,
			// with one entry per row. A related id found in several rows repeats its updates once
			// per occurrence.
			List<String> fdRelatedIdList = (List<String>) baseDao
					.getHibernateSession().createQuery(sql).list();

			// Parameter 2 is compared with fd_related_id and parameter 3 with fd_source_id.
			String updateSQL = "update sys_relation_static_new set sys_relation_static_new.fd_related_type = ? where sys_relation_static_new.fd_related_id = ? and sys_relation_static_new.fd_source_id = ?";

			conn = ((org.hibernate.engine.spi.SessionImplementor) session).connection();
			conn.setAutoCommit(false);

			pst_update = conn.prepareStatement(updateSQL);

			int taskIndex = 0;//当前批次中待更新的条数
			int max = 200;//每批更新的条数
			
			// This check runs after the connection and statement are opened; the finally block
			// still closes them.
			if (ArrayUtil.isEmpty(fdRelatedIdList)) {
				return;
			}
			
			if (logger.isDebugEnabled()) {
				logger.debug("开始循环更新双向关联");
			}
			
			if (logger.isDebugEnabled()) {
				logger.debug(
						new StringBuilder(
								"更新sys_relation_static_new数据数量为").append(fdRelatedIdList.size())
						.toString());
			}

			// For each related id R, rtnMap.get(R) gives the related ids of rows whose source is
			// R, and each such S updates the row with source R and related S. Example: rows A→B
			// and B→A give rtnMap {A:[B], B:[A]}, so both rows are set to 1. A lone row A→C finds
			// no entry for C and stays 0.
			for (String fdRelatedId : fdRelatedIdList) { 
				List<String> sourceIdList = rtnMap.get(fdRelatedId);
				if (sourceIdList == null) {
					continue;
				}
				for (String sourceId : sourceIdList) {
				if (StringUtil.isNotNull(sourceId)) {
					
					pst_update.clearParameters();

					pst_update.setObject(1, 1);
					pst_update.setObject(2, sourceId);
					pst_update.setObject(3, fdRelatedId);
					pst_update.addBatch();
					
					//每执行到一定数量的关联机制进行一次提交并清理缓存，防止内存溢出
					if (++taskIndex == max){
						pst_update.executeBatch();
						conn.commit();
						session.flush();
						
						if (logger.isDebugEnabled()) {
							logger.debug(
									new StringBuilder(
											"正在往sys_relation_static_new更新")
											.append(taskIndex).append("条关联机制数据")
											.toString());
						}
						
						taskIndex = 0;
						
					}

				}
				}
			}
			
			// Sends the remaining updates that did not fill a batch of 200.
			if (taskIndex > 0){
				pst_update.executeBatch();
				conn.commit();
				session.flush();
				
				if (logger.isDebugEnabled()) {
					logger.debug(
							new StringBuilder(
									"正在往sys_relation_static_new更新")
									.append(taskIndex).append("条关联机制数据")
									.toString());
				}
			}
			
			if (logger.isDebugEnabled()) {
				logger.debug("完成关联机制sys_relation_static_new更新数据操作");
			}

		} catch (Exception e) {

			// Inserts from run() and update batches already committed stay in place; only the
			// current batch is undone before the exception is rethrown.
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					// 尝试回滚异常
					throw e1;
				}
			}
			throw e;
		} finally {
			// 非可回收链接直接关闭
			JdbcUtils.closeStatement(pst_update);
			JdbcUtils.closeConnection(conn);
		}
	}

	/**
	 * 获取entryId匹配的源文档的modelId和modelName,然后放入map中返回
	 * 
	 * @return 返回key值为entryId,value为List<String>类型的Map
	 * @throws Exception
	 */
	private Map<String, List<String>> listModelMap() throws Exception {
		IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");

		// The native query joins each relation entry to its main record through fd_mainid. Its
		// columns come back as entry id, model name, model id.
		String sql = "select real_entry.fd_id,rela_main.fd_model_name,rela_main.fd_model_id"
				+ " from sys_relation_main rela_main,(select fd_mainid,fd_id "
				+ "from sys_relation_entry) real_entry "
				+ "where  rela_main.fd_id = real_entry.fd_mainid";

		@SuppressWarnings("unchecked")
		List<Object[]> sourceModelInfo = (List<Object[]>) baseDao
				.getHibernateSession().createSQLQuery(sql).list();

		// An entry id that appears in more than one result row keeps only the last row read.
		Map<String, List<String>> map = new HashMap<String, List<String>>();

		Object[] staticObj;
		String entryId;
		String sourceModelName;
		String sourceModelId;
		if (logger.isDebugEnabled()) {
			logger.debug("获取entryId匹配的源文档的modelId和modelName");
		}
		for (int n = 0; n < sourceModelInfo.size(); n++) {
			staticObj = sourceModelInfo.get(n);

			entryId = (String) staticObj[0];
			sourceModelName = (String) staticObj[1];
			sourceModelId = (String) staticObj[2];
			// The list order is model id, then model name; run() reads them back as get(0) and
			// get(1).
			List<String> modelInfos = new ArrayList<String>();
			modelInfos.add(sourceModelId);
			modelInfos.add(sourceModelName);

			map.put(entryId, modelInfos);
		}
		return map;
	}

	/**
	 * 返回源文档名称
	 * 
	 * @param fdModelName
	 *            源文档的module名称
	 * @param fdModelId
	 *            源文档的id
	 * @return 源文档名称，如果没有，则返回空字符串
	 * @throws Exception
	 */
	private String getEvalDocSubject(String fdModelName, String fdModelId)
			throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("根据modelId和modelName列出文档名称");
		}
		// Returns "" when either argument is empty or the model name is not in the data
		// dictionary.
		String docSubject = "";
		if (StringUtil.isNotNull(fdModelName)
				&& StringUtil.isNotNull(fdModelId)) {
			// The dictionary entry supplies the service bean name, and that service loads the
			// document by primary key.
			SysDictModel docModel = SysDataDict.getInstance().getModel(
					fdModelName);
			if (docModel != null) {
				IBaseService baseService = (IBaseService) SpringBeanUtil
						.getBean(docModel.getServiceBean());
				IBaseModel baseModel = baseService
						.findByPrimaryKey(fdModelId);

				// 依次尝试docSubject和fdName属性作为文档名称
				try {
					// docSubject takes priority over fdName. When docSubject is readable but null,
					// the result stays "" and fdName is not tried.
					if (baseModel != null
							&& PropertyUtils.isReadable(baseModel,
									"docSubject")) {
						Object value = PropertyUtils.getProperty(baseModel,
								"docSubject");
						if (value != null) {
							docSubject = value.toString();
						}
					} else if (baseModel != null
							&& PropertyUtils.isReadable(baseModel, "fdName")) {
						Object value = PropertyUtils.getProperty(baseModel,
								"fdName");
						if (value != null) {
							docSubject = value.toString();
						}
					}
				} catch (Exception e) {
					// An error while reading the property is only logged, and the subject stays
					// "".
					logger.error(
							new StringBuilder(
									"数据迁移获取docSubject出错，模块名为:")
									.append(fdModelName).append(";fdModelId为：")
									.append(fdModelId).toString(), e);
				}
			}
		}
		return docSubject;
	}

	/**
	 * 返回相关文档的模块名称
	 * 
	 * @param url
	 *            相关文档的链接
	 * @param allModelInfos
	 *            平台所有模块的配置信息
	 * @return 相关文档的模块名称
	 * @throws Exception
	 */
	private String getModelNameByUrl(String url, JSONArray allModelInfos)
			throws Exception {
		// 通过url的尾部定位模块，然后找到对应的模块名称，即为fdRelatedModelName
		if (logger.isDebugEnabled()) {
			logger.debug("通过url获取模块名称");
		}
		// Returns "" when no module matches.
		String rtnModelName = "";
		JSONObject jObject;
		String modelUrl;
		String modelName;
		for (int j = 0; j < allModelInfos.size(); j++) {
			jObject = (JSONObject) allModelInfos.get(j);
			if (jObject != null) {
				modelUrl = (String) jObject.get("url");
				modelName = (String) jObject.get("modelName");
				if (StringUtil.isNotNull(modelUrl)) {
					// Example: module url "/a/b/c/d.do?method=view" is cut before ".do" and keeps
					// its last two segments, giving "c/d". The ".do" must not be at position 0.
					int doIndex = modelUrl.indexOf(".do");
					if (doIndex > 0) {
						String noDoUrl = modelUrl.substring(0, doIndex);
						if (StringUtil.isNotNull(noDoUrl)) {
							String[] urlArray = noDoUrl.split("/");
							// Module urls with fewer than two path segments are skipped.
							if (urlArray.length >= 2) {
								String cutUrl = new StringBuilder(
										urlArray[urlArray.length - 2])
										.append("/")
										.append(urlArray[urlArray.length - 1])
										.toString();
								// The first module in array order whose cut path appears anywhere
								// in the link wins. The match is a substring test, so "c/d" also
								// matches a link containing "c/de.do".
								if (url.indexOf(cutUrl) >= 0) {
									rtnModelName = modelName;
									break;
								}
							}
						}
					}
				}
			}
		}
		return rtnModelName;
	}

}
