/*
 * Keeps per-key progress text for Excel file-store jobs in one KmssCache held by a lazily created
 * singleton. The doing, complete and failure methods put a state word and "::" in front of the
 * message, and every write goes through update, which adds the key prefix. getProgressInfo splits
 * a stored value back into type and message, while get returns the raw string. Cache errors are
 * logged and swallowed, so a failed read yields null.
 */
package com.selnotix.kmss.kms.common.filestore;

import com.selnotix.kmss.sys.cache.KmssCache;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Excel进度缓存
 */
public class FileStoreExcelProgressCache {

	/**
	 * volatile lets the double-checked lock in getInstance publish a fully built instance to other
	 * threads.
	 */
	private static volatile FileStoreExcelProgressCache instance;
	private Logger logger = LoggerFactory.getLogger(FileStoreExcelProgressCache.class);

	public static String CACHE_KEY_PREFIX = "kms.common.filestore.cache:";
	public static String PROGRESS_DOING = "doing";
	public static String PROGRESS_COMPLETE = "complete";
	public static String PROGRESS_FAILURE = "failure";
	public static String PROGRESS_SPLIT_SYMBOL = "::";
	
	/**
	 * Must stay above excelResultCache: instance fields initialise in textual order, so placed
	 * below it these would still be null when the cache is built.
	 */
	private Long timeToLiveSeconds = 24 * 60 * 60L;
	private Long timeToIdleSeconds = 60 * 60L;
	// KmssCache, 默认缓存时间：空闲时间周期1h，存活时间周期1d
	private KmssCache excelResultCache = new KmssCache(FileStoreExcelProgressCache.class, 1000, true,  // 缓存个数1000个, 是否缓存到硬盘：true
			timeToLiveSeconds, timeToIdleSeconds);
	
	private FileStoreExcelProgressCache(){
	}
	
	public static FileStoreExcelProgressCache getInstance() {
		if (instance == null) {
			synchronized (FileStoreExcelProgressCache.class) {
				// The second null check inside the lock stops two threads that both saw null from
				// each creating an instance.
				if (instance == null) {
					instance = new FileStoreExcelProgressCache();
				}
			}
		}
		return instance;
	}

	/**
     * 正在处理中
     */
	public void doing(String key, String progressStr) {
		// Example: doing("job1", "40%") stores "doing::40%" under the key
		// "kms.common.filestore.cache:job1".
		progressStr = PROGRESS_DOING + PROGRESS_SPLIT_SYMBOL + progressStr;
		update(key, progressStr);
	}

	/**
     * 完成处理
     */
	public void complete(String key, String progressStr) {
		progressStr = PROGRESS_COMPLETE + PROGRESS_SPLIT_SYMBOL + progressStr;
		update(key, progressStr);
	}

	/**
     * 处理失败
     */
	public void failure(String key, String progressStr) {
		progressStr = PROGRESS_FAILURE + PROGRESS_SPLIT_SYMBOL + progressStr;
		update(key, progressStr);
	}

	/**
	 * 获取ProcessInfo
	 * @param key
	 * @return
	 */
	public ProcessInfo getProgressInfo(String key) {
		// Returns null when the value is missing or blank, when it does not split into exactly two
		// parts, or when the cache read throws.
		ProcessInfo progress = null;
		key = CACHE_KEY_PREFIX + key;
		try {
			String progressStr = (String) excelResultCache.get(key);
			if(StringUtils.isNotBlank(progressStr)) {
				// split treats "::" as a regex and drops trailing empty parts, so "doing::" yields
				// one part and "failure::a::b" three, both leaving the result null.
				String[] progressMsgs = progressStr.split(PROGRESS_SPLIT_SYMBOL);
				if(progressMsgs.length == 2) { // 进度信息，由type及msg组成，以::分隔
					progress = new ProcessInfo();
					progress.setType(progressMsgs[0]);
					progress.setMsg(progressMsgs[1]);
				}
			}
		} catch(Exception e) {
			logger.error("获取Excel进度处理缓存失败:key:{}", key);
		}

		return progress;
	}
	
	/**
	 * 更新进度
	 * @param key
	 * @param progressStr
	 */
	public void update(String key, String progressStr) {
		// Stores progressStr as given; a value written here without a "state::" head is not parsed
		// by getProgressInfo.
		try {
			excelResultCache.put(CACHE_KEY_PREFIX + key, progressStr);
		} catch(Exception e) {
			logger.error("设置Excel进度处理缓存失败：key:{},value:{}", key, progressStr);
		}
	}
	
	/**
	 * 获取缓存值
	 * @param key
	 * @return
	 */
	public String get(String key) {
		// The returned value still carries its state prefix, e.g. "complete::done" rather than
		// "done".
		key = CACHE_KEY_PREFIX + key;
		String progressStr = null;
		try {
			progressStr = (String) excelResultCache.get(key);
		} catch(Exception e) {
			logger.error("获取Excel进度处理缓存失败:key:{}", key);
		}

		return progressStr;
	}

	/**
	 * Exposes the raw cache, so entries read or written through it skip the key prefix and the
	 * state format.
	 */
	public KmssCache getExcelResultCache() {
		return excelResultCache;
	}
	
	public static class ProcessInfo {
	    
        private String type;
	    private String msg;
	    
        public String getType() {
            return type;
        }
        
        public void setType(String type) {
            this.type = type;
        }
        
        public String getMsg() {
            return msg;
        }
        
        public void setMsg(String msg) {
            this.msg = msg;
        }
	    
        /**
         * 判断处模型类型是否为完成
         */
        public boolean isComplete() {
        	return FileStoreExcelProgressCache.PROGRESS_COMPLETE.endsWith(type);
        }

        /**
         * 判断处模型类型是否为失败
         */
        public boolean isFailure() {
        	return FileStoreExcelProgressCache.PROGRESS_FAILURE.endsWith(type);
        }

        /**
         * 判断处模型类型是否为处理中
         */
        public boolean isDoing() {
        	return FileStoreExcelProgressCache.PROGRESS_DOING.endsWith(type);
        }
    }
}
