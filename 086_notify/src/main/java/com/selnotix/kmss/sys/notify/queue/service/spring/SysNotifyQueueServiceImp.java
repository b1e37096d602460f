/*
 * Finds a pending "send" queue entry that matches a given entry. It filters by model id, model
 * name and, when one is given, key, then compares parameter1, parameter2 and flag in the JSON
 * payloads, returning the first match or null.
 */
package com.selnotix.kmss.sys.notify.queue.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueue;
import com.selnotix.kmss.sys.notify.queue.service.ISysNotifyQueueService;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 消息队列
 */
public class SysNotifyQueueServiceImp extends BaseServiceImp implements ISysNotifyQueueService {
	private static final Log logger = LogFactory
			.getLog(SysNotifyQueueServiceImp.class);
    /**
     * 查找与传入队列参数相符的发送队列
     */
	@Override
    public SysNotifyQueue findTodoNotSend(SysNotifyQueue sysNotifyQueue) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        StringBuffer sb = new StringBuffer();

        // Model id and name are always part of the filter; when the key is null, entries with any
        // key are returned.
        sb.append("sysNotifyQueue.fdModelId = :fdModelId");
        hqlInfo.setParameter("fdModelId", sysNotifyQueue.getFdModelId());

        sb.append(" and sysNotifyQueue.fdModelName = :fdModelName");
        hqlInfo.setParameter("fdModelName", sysNotifyQueue.getFdModelName());

        if (StringUtil.isNotNull(sysNotifyQueue.getFdKey())) {
            sb.append(" and sysNotifyQueue.fdKey = :fdKey");
            hqlInfo.setParameter("fdKey", sysNotifyQueue.getFdKey());
        }
        sb.append(" and sysNotifyQueue.fdType = 'send'");
        hqlInfo.setWhereBlock(sb.toString());
        List list = findList(hqlInfo);
        // With no candidates, the incoming JSON is never parsed.
        if (list.isEmpty()) {
            return null;
        }
        // Each matching entry is compared in turn; the first one that agrees is returned.
        JSONObject removeJson = JSONObject.fromObject(sysNotifyQueue.getFdJson());
        for (Object item : list) {
            SysNotifyQueue sendQueue = (SysNotifyQueue) item;

            JSONObject sendJson = JSONObject.fromObject(sendQueue.getFdJson());
            if (logger.isDebugEnabled()) {
                logger.debug("removeJson::" + sysNotifyQueue.getFdJson());
                logger.debug("sendQueue::" + sendQueue.getFdJson());
            }
            // getString and getInt throw if either payload lacks one of these keys, so a single
            // malformed candidate aborts the whole search. Entries match only when both parameters
            // are equal strings and the flags are equal integers.
            if (removeJson.getString("parameter1").equals(sendJson.getString("parameter1"))
                    && removeJson.getString("parameter2").equals(sendJson.getString("parameter2"))
                    && removeJson.getInt("flag") == sendJson.getInt("flag")) {
                return sendQueue;
            }
        }
        return null;

    }
}
