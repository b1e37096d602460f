/*
 * Holds the shared per-process retry counts and the rules that decide whether an error counts as a
 * retryable deadlock. Callers raise a count with saveQueueProcessCount, test it against the limit
 * of 12 with checkDeadlockCount, and clear it with removeDeadlockCount; the map is static, public
 * and lives only in this JVM.
 */
package com.selnotix.kmss.sys.lbpm.deadlock.util;

import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueue;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程错误重试工具类
 *
 */
public class ProLbpmDeadlockUtil {
	
	private static final Logger logger = LoggerFactory.getLogger(ProLbpmDeadlockUtil.class);
	
	/**
	 * Keyed by process id; the value is how many deadlock errors have been recorded for that
	 * process.
	 */
	public static Map<String, Integer> proLbpmDeadlockMap=new ConcurrentHashMap<>();
	
	public static Integer PRO_LBPM_DEADLOCK_COUNT=12;
	
	/**
	 * Each entry is matched case-insensitively as a substring of the error text.
	 */
	public static String[] PRO_LBPM_DEADLOCK_ARR=new String[] {
			"org.hibernate.exception.GenericJDBCException",
			"Could not execute JDBC batch update",
			"could not execute update query"
			};

	/**
	 * 判断队列异常是否为可重试的死锁异常
	 * @param queue
	 * @param e
	 * @return 未超过重试次数且错误信息匹配死锁字符时为true
	 */
	public static boolean checkIsDeadlockException(LbpmQueue queue,Throwable e) {
		try {
			// toString includes the exception class name as well as its message, so a class name
			// in the list can match.
			String strMsg = e.toString();
			logger.warn(new StringBuilder().append("pro-deadlock开始比较死锁")
					.append(",队列ID:").append(queue.getFdId())
					.append(",流程ID:").append(queue.getFdProcessId())
					.append(",错误信息:").append(strMsg).toString());
			// Both must hold: e.g. a count of 3 with a message containing "could not execute
			// update query" gives true, while a count of 12 gives false whatever the message.
			if(ProLbpmDeadlockUtil.checkDeadlockCount(queue.getFdProcessId())
					&&ProLbpmDeadlockUtil.checkDeadlockString(strMsg)) {
				return true;
			}
			
		}catch(Exception ex) {
			logger.error("pro-deadlock比较死锁出错",ex);
		}
		logger.warn("pro-deadlock比较死锁结束:为false");
		return false;
	}
	

	/**
	 * 保存流程错误次数
	 * @param fdKey
	 */
	public static void saveQueueProcessCount(String fdKey) {
		try {
			// Only non-empty keys of exactly 32 characters are counted; others are ignored. The
			// first error stores 1, later ones add 1.
			if(StringUtil.isNotNull(fdKey)&&fdKey.length()==32) {
				if(ProLbpmDeadlockUtil.proLbpmDeadlockMap.get(fdKey)==null) {
					ProLbpmDeadlockUtil.proLbpmDeadlockMap.put(fdKey, 1);
				}else {
					ProLbpmDeadlockUtil.proLbpmDeadlockMap.put(fdKey, ProLbpmDeadlockUtil.proLbpmDeadlockMap.get(fdKey)+1);
				}
			}
		}catch(Exception e) {
			logger.error("pro-deadlock保存处理错误计数次数报错",e);
		}
	}

	/**
	 * 比较流程死锁累计次数
	 * @param fdKey
	 * @return 未达到重试上限时为true
	 */
	public static boolean checkDeadlockCount(String fdKey) {
		try {
			// A null or empty key gives false; an untracked key gives true, as does any count
			// below the limit.
			if(StringUtil.isNotNull(fdKey)&&(ProLbpmDeadlockUtil.proLbpmDeadlockMap.get(fdKey)==null
					||ProLbpmDeadlockUtil.proLbpmDeadlockMap.get(fdKey)<ProLbpmDeadlockUtil.PRO_LBPM_DEADLOCK_COUNT)) {
				return true;
			}
		}catch(Exception e) {
			logger.error("pro-deadlock比较处理小于重试的总数出错",e);
		}
		return false;
	}

	public static void removeDeadlockCount(String fdKey) {
		try {
			// A null key makes ConcurrentHashMap throw, which is caught and logged below.
			if(ProLbpmDeadlockUtil.proLbpmDeadlockMap.containsKey(fdKey)) {
				ProLbpmDeadlockUtil.proLbpmDeadlockMap.remove(fdKey);
				logger.warn(new StringBuilder().append("pro-deadlock清空死锁计数")
						.append(",fdKey:").append(fdKey)
						.toString());
			}
		}catch(Exception e) {
			logger.error("pro-deadlock清空死锁计数出错",e);
		}
	}

	/**
	 * 判断报错信息是否是并发错误信息
	 * @param errorInfo
	 * @return
	 */
	public static boolean checkDeadlockString(String errorInfo) {
		try {
			for(String deadlockString:ProLbpmDeadlockUtil.PRO_LBPM_DEADLOCK_ARR) {
				if(StringUtil.isNotNull(errorInfo)&&StringUtil.isNotNull(deadlockString)
						&&errorInfo.toLowerCase().indexOf(deadlockString.toLowerCase())>-1) {
					return true;
				}
			}
		}catch(Exception e) {
			logger.error("pro-deadlock比较内置的死锁字符和出错的字符出错",e);
		}
		return false;
	}
}
