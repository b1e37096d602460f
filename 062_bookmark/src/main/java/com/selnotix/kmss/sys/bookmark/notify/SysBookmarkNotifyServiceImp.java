/*
 * Sends bookmark notifications away from the caller's thread. notifyCollector starts the pool if
 * needed and queues a task for one bookmark. That task removes the earlier to-do entries for the
 * bookmark and then sends a new one to the given targets. The task looks up the to-do service by
 * bean name when it runs and uses the injected core notify service, which must be set before any
 * task runs. start and stop control the pool obtained from ThreadPoolManager.getInstance().
 */
package com.selnotix.kmss.sys.bookmark.notify;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkMain;
import com.selnotix.kmss.sys.follow.util.ThreadPoolManager;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysBookmarkNotifyServiceImp implements ISysBookmarkNotifyService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private ISysNotifyMainCoreService sysNotifyMainCoreService = null;

    public void setSysNotifyMainCoreService(
            ISysNotifyMainCoreService sysNotifyMainCoreService) {
        this.sysNotifyMainCoreService = sysNotifyMainCoreService;
    }

    private ThreadPoolManager executor = ThreadPoolManager.getInstance();

    @Override
    public void notifyCollector(BaseModel bookmark, List<SysOrgElement> targets) {
        String sendType = "todo";
        if(StringUtil.isNull(sendType)) {
			return;
		}
        // The pool is started here if needed, so a call made before start() still has a pool to
        // run on.
        if (!executor.isStarted()) {
            executor.start();
        }
        try {
            // The cast limits this method to SysBookmarkMain. Any other model throws
            // ClassCastException, which the catch below prints instead of passing it to the
            // caller.
            SysBookmarkMain model = (SysBookmarkMain) bookmark;
            executor.submit(new TaskRunnable(model, targets, sendType));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return "收藏消息发送线程";
    }

    public void start() {
        executor.start();
    }

    public void stop() {
        executor.shutdown();
    }
    
    /**
     * Holds one bookmark, its targets and the send type so that the whole notification runs later
     * on a pool thread.
     */
    private class TaskRunnable implements Runnable {
        SysBookmarkMain model;
        List<SysOrgElement> targets;
        String sendType;

        public TaskRunnable(SysBookmarkMain model,
                List<SysOrgElement> targets, String sendType) {
            this.model = model;
            this.targets = targets;
            this.sendType = sendType;
        }
        @Override
        public void run() {
            long start = System.currentTimeMillis();
            try {
                logger.warn("清空之前的待阅");
                ISysNotifyTodoService sysNotifyTodoService = (ISysNotifyTodoService) SpringBeanUtil.getBean("sysNotifyTodoService");
                // Earlier to-do entries for this bookmark are removed first so that the targets
                // see only the newest notification.
                sysNotifyTodoService.deleteCoreModels(model);
                NotifyReplace notifyReplace = new NotifyReplace();
                notifyReplace.addReplaceText("docSubject", model.getDocSubject());
                NotifyContext notifyContext = sysNotifyMainCoreService.getContext("sys-bookmark:sysBookmark.myCollectDoc");
                notifyContext.setSubject(
                        ResourceUtil.getString("sysBookmark.myCollectDoc.subject", "sys-bookmark"));
                notifyContext.setNotifyType(sendType);
                notifyContext.setFlag(2);
                // The link defaults to the bookmark's view page. A non-empty fdUrl that starts
                // with "/" replaces it, so "/km/doc.do" is used as given, while a full http
                // address is ignored.
                String fdLink = "/sys/bookmark/sys_bookmark_main/sysBookmarkMain.do?method=view&fdId=" + model.getFdId();
        		if(StringUtil.isNotNull(model.getFdUrl()) && model.getFdUrl().startsWith("/")){
        			fdLink = model.getFdUrl();
        		}
                notifyContext.setLink(fdLink);
                notifyContext.setNotifyTarget(targets);
                sysNotifyMainCoreService.sendNotify(model, notifyContext, notifyReplace);
                if (logger.isDebugEnabled()) {
                    // The elapsed time is worked out only when debug logging is on, and it covers
                    // the delete and the send together.
                    long time = System.currentTimeMillis() - start;
                    logger.debug("收藏发送待办消耗时间(ms)：" + time);
                }
            } catch (Throwable e) {
                // Any failure, including errors, is printed and not rethrown, so nothing reaches
                // the code that queued the task.
                e.printStackTrace();
            }
        }
    }
}
