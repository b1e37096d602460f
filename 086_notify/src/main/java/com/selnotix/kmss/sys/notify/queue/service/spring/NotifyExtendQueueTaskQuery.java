/*
 * Supports paging through the extend queue. It takes a page size from the monitor's maximum
 * capacity and drops any id the shared NotifyExtendQueueLimitCondition already marks as running.
 */
package com.selnotix.kmss.sys.notify.queue.service.spring;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotifyExtendQueueTaskQuery {

	private NotifyExtendQueueLimitCondition extendLimitCondition;

	public NotifyExtendQueueTaskQuery(NotifyExtendQueueLimitCondition limitCondition) {
		this.extendLimitCondition = limitCondition;
	}

	/**
	 * 根据最大可接受的任务数获取每页查询数
	 */
	public int pageSize(int queueCapacity) {
		// Clamped to the range 15 to 500. A max of 8 gives 15, 120 stays 120 and 1200 gives 500. A
		// monitor failure reports 0, which becomes 15.
		int maxSize = this.extendLimitCondition.getMaxCanAcceptSize(queueCapacity);
		// 不少于15条，不多于500条
		if (maxSize < 15) {
			return 15;
		} else if (maxSize > 500) {
			return 500;
		} else {
			return maxSize;
		}
	}

	/**
	 *  过滤（不在可执行的ID都被过滤掉）
	 */
	public List<String> filter(List<String> list) {
		// Null input is returned as is. Otherwise a new list is built and the argument is left
		// unchanged.
		if (list != null) {
			List<String> tmp = new ArrayList<String>();
			Iterator<String> iter = list.iterator();
			while (iter.hasNext()) {
				String id = iter.next();
				if (this.extendLimitCondition.canExecute(id)) {
					tmp.add(id);
				}
			}

			return tmp;
		}

		return list;
	}
}
