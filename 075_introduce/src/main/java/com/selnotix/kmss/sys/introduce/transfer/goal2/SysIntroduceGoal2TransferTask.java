/*
 * Copies rows from the old sys_introduce_goal table into sys_introduce_goal2 in pages of 100, each
 * page in its own new transaction. When the old table has an fd_id column, rows are copied one by
 * one by fd_id together with fd_ower_add. Otherwise distinct (sys_introduce_id,
 * sys_introduce_goal_id) pairs are inserted with a generated fd_id and fd_ower_add false.
 * check2Trans skips keys already present in sys_introduce_goal2, so a rerun does not insert them
 * twice. A failing page is rolled back and ends the run with an error result, while pages
 * committed before it stay.
 */
package com.selnotix.kmss.sys.introduce.transfer.goal2;

import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.introduce.service.ISysIntroduceMainService;
import com.selnotix.kmss.util.DbUtils;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

public class SysIntroduceGoal2TransferTask implements ISysAdminTransferTask{
	protected static final Logger logger = LoggerFactory.getLogger(SysIntroduceGoal2TransferTask.class);
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		try {
			// The service is fetched by bean name only to reach its DAO's Hibernate session.
			ISysIntroduceMainService ser = (ISysIntroduceMainService) SpringBeanUtil.getBean("sysIntroduceMainService");
			if(!DbUtils.isExitTable("sys_introduce_goal")) {
				return SysAdminTransferResult.OK;
			}
			String sql = "select count(*) from sys_introduce_goal ";
			Session session = ser.getBaseDao().getHibernateSession();
			NativeQuery query = session.createNativeQuery(sql);
			Number sizeNum = (Number) query.uniqueResult();
			// A missing or zero count means there is nothing to copy, which is still a success.
			if (sizeNum == null) {
				return SysAdminTransferResult.OK;
			}
			int tranDataSize = sizeNum.intValue(); // 总数据量
			if(tranDataSize <1) {
				return SysAdminTransferResult.OK;
			}
			//通过fd_id来判断同步的唯一,如果没有就用introid+goalId来判断
			boolean newFlag = DbUtils.isExitTableInfo("sys_introduce_goal", "fd_id");
			//没有fd_id时按 sys_introduce_id + sys_introduce_goal_id 分组去重
			String sql_group="select sys_introduce_id, sys_introduce_goal_id from sys_introduce_goal  GROUP BY sys_introduce_id, sys_introduce_goal_id  ORDER BY sys_introduce_id, sys_introduce_goal_id ";
			// The select's column order fixes how objs is read later: with fd_id, objs[0] is
			// fd_id; without it, objs[0] and objs[1] are the introduce id and the goal id.
			if(newFlag) {
				sql_group = "select fd_id, fd_ower_add, sys_introduce_id, sys_introduce_goal_id from sys_introduce_goal  ORDER BY fd_id";
			}
			int tranSize = 100; // 每次转移的数据量
			// 分批转移
			int pages = tranDataSize / tranSize + 1; // 需要分批的总批次
			for (int i = 0; i < pages; i++) {
				TransactionStatus status = null;
				try {
					// A separate transaction per page makes each page durable on its own commit.
					status = TransactionUtils.beginNewTransaction();
					Session session2 = ser.getBaseDao().getHibernateSession();
					query = session2.createNativeQuery(sql_group);
					// Offset i*100, for example 200 for i=2. The ORDER BY in both selects keeps
					// pages stable between batches.
					query.setFirstResult(i * tranSize);// 分页中每页的第i页开始
					query.setMaxResults(tranSize);// 每页数据量
					List<Object[]> list = query.list();
					// An empty page means the data is exhausted. The transaction opened for it is
					// rolled back and the loop stops.
					if (list == null || list.isEmpty()) {
						TransactionUtils.rollback(status);
						break;
					}
					for (Object[] objs : list) {
						// 同步前 校验 在2表里是否存在， 保持幂等性
						if(check2Trans(objs,newFlag,session2)) {
							addGoal2(objs, newFlag, session2);
						}
					}
					// The commit covers every insert of this page at once.
					TransactionUtils.commit(status);
		        } catch (Exception e) {
		            TransactionUtils.rollback(status);
		            logger.error("SysIntroduceGoal2TransferTask error", e);
		            // The rethrow reaches the outer catch, which stops any further pages.
		            throw e;
		        }
			}
			return SysAdminTransferResult.OK;
		}catch(Exception e) {
			logger.error("SysIntroduceGoal2TransferTask error", e);
	        // Errors are returned as an error result rather than propagated to the caller.
	        return new SysAdminTransferResult(ISysAdminTransferConstant.TASK_RESULT_ERROR, "SysIntroduceGoal2TransferTask error!", e);
		}
		

		
	}
	/**
	 * Returns true only when the row's key is present, non-blank, and has no matching row in
	 * sys_introduce_goal2. A null count is treated as no match.
	 */
	private boolean check2Trans(Object[] objs, boolean newFlag, Session session) {
		if(objs==null) {
			return false;
		}
		if(newFlag) {
			if(objs[0] == null) {
				return false;
			}
			String fdId = objs[0].toString();
			if(StringUtils.isBlank(fdId)) {
				return false;
			}
			String hql = "select count(*) from sys_introduce_goal2 where fd_id = :fdId";
			Query query = session.createNativeQuery(hql);
			query.setParameter("fdId", fdId);
			Number sizeNum = (Number) query.uniqueResult();
			if (sizeNum == null) {
				return true;
			}
			int size = sizeNum.intValue();
			if(size == 0) {
				return true;
			}else {
				return false;
			}
		}else {
			// In grouped mode the pair of ids is the only key, so both must be present.
			if(objs[0]==null || objs[1]==null) {
				return false;
			}
			String sysIntroduceId = objs[0].toString();
			String sysIntroduceGoalId = objs[1].toString();
			if(StringUtils.isBlank(sysIntroduceId) || StringUtils.isBlank(sysIntroduceGoalId) ) {
				return false;
			}
			String hql = "select count(*) from sys_introduce_goal2 where sys_introduce_id = :sysIntroduceId and sys_introduce_goal_id = :sysIntroduceGoalId";
			Query query = session.createNativeQuery(hql);
			query.setParameter("sysIntroduceId", sysIntroduceId);
			query.setParameter("sysIntroduceGoalId", sysIntroduceGoalId);
			Number sizeNum = (Number) query.uniqueResult();
			if (sizeNum == null) {
				return true;
			}
			int size = sizeNum.intValue();
			if(size == 0) {
				return true;
			}else {
				return false;
			}
		}
	}
	/**
	 * With fd_id, the insert copies the row straight from the old table by fd_id, carrying
	 * fd_ower_add over. Otherwise the values are bound from objs.
	 */
	private void addGoal2(Object[] objs, boolean newFlag, Session session) {
		if(objs==null) {
			return;
		}
		if(newFlag) {
			String fdId = objs[0].toString();
			String sql = "insert into sys_introduce_goal2 (fd_id, fd_ower_add, sys_introduce_id,sys_introduce_goal_id)  select fd_id, fd_ower_add, sys_introduce_id, sys_introduce_goal_id from sys_introduce_goal a1 where  a1.fd_id = :fdId ";
			NativeQuery nativeQuery = session.createNativeQuery(sql);
			nativeQuery.setParameter("fdId", fdId);
			// Declares sys_introduce_goal2 as the only table this native update touches, so
			// Hibernate limits its flush and cache invalidation to it.
			nativeQuery.addSynchronizedQuerySpace("sys_introduce_goal2");
			nativeQuery.executeUpdate();
		}else {
			// Each legacy pair gets a fresh identifier, because the old table has none to carry
			// over.
			String fdId = fdId = IDGenerator.generateID();// 旧表无fd_id，新生成
			// Legacy rows have no fd_ower_add column, so it is stored as false.
			boolean fdOwerAdd = false;
			String sysIntroduceId = objs[0].toString();
			String sysIntroduceGoalId = objs[1].toString();
			String sql = "insert into sys_introduce_goal2 (fd_id, fd_ower_add, sys_introduce_id,sys_introduce_goal_id)  values (:fdId, :fdOwerAdd, :sysIntroduceId, :sysIntroduceGoalId) ";
			NativeQuery nativeQuery = session.createNativeQuery(sql);
			nativeQuery.setParameter("fdId", fdId);
			nativeQuery.setParameter("fdOwerAdd", fdOwerAdd);
			nativeQuery.setParameter("sysIntroduceId", sysIntroduceId);
			nativeQuery.setParameter("sysIntroduceGoalId", sysIntroduceGoalId);
			nativeQuery.addSynchronizedQuerySpace("sys_introduce_goal2");
			nativeQuery.executeUpdate();
		}
	}
}
