/*
 * Makes the people returned by the attention service for the current user and document into
 * followers of the process instance whenever a handler operation event fires. handleEvent gathers
 * the people and the process data into a FollowParam. With at most fifty people it follows them
 * inline; with more it hands a FollowThread to the follow thread pool manager. On either path the
 * background auth service runs doFollow as each person in turn, so doFollow reads that person from
 * UserUtil. The pooled path commits its work in batches of ten.
 */
package com.selnotix.kmss.sys.lbpmservice.event.follow;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.events.HandlerOperationExecutionEvent;
import com.selnotix.kmss.sys.lbpmext.attention.service.ILbpmExtAttentionService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmFollow;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.ILbpmFollowService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

public class LbpmFollowListener implements IEventListener {

    private static final Logger logger = LoggerFactory.getLogger(LbpmFollowListener.class);

    private IBaseDao baseDao;

    public void setBaseDao(IBaseDao baseDao) {
        this.baseDao = baseDao;
    }

    private ILbpmFollowService lbpmFollowService;

    private IBackgroundAuthService backgroundAuthService;//后台用户切换服务

    private ILbpmExtAttentionService lbpmExtAttentionService;

    /**
     * Threshold checked against the raw attention list, duplicates included, so 60 entries holding
     * 45 distinct people still go to the thread pool.
     */
    private static final int ATTENTION_SIZE = 50;

    /**
     * The three service getters look up their bean by name on first call and cache it in the
     * field. baseDao is injected through its setter instead, and only doRun uses it.
     */
    protected ILbpmFollowService getLbpmFollowService() {
        if(lbpmFollowService == null) {
            lbpmFollowService = (ILbpmFollowService) SpringBeanUtil
                    .getBean("lbpmFollowService");
        }
        return lbpmFollowService;
    }

    public IBackgroundAuthService getBackgroundAuthService(){
        if(backgroundAuthService==null){
            backgroundAuthService=(IBackgroundAuthService)SpringBeanUtil.getBean("backgroundAuthService");
        }
        return backgroundAuthService;
    }

    public ILbpmExtAttentionService getLbpmExtAttentionService() {
        if (lbpmExtAttentionService == null) {
            lbpmExtAttentionService = (ILbpmExtAttentionService) SpringBeanUtil.getBean("lbpmExtAttentionService");
        }
        return lbpmExtAttentionService;
    }

    public void handleEvent(EventExecutionContext context, String parameter)
            throws Exception {
        if (!(context.getEvent() instanceof HandlerOperationExecutionEvent)) {
            return;
        }

        // The set drops duplicate ids, so each person is switched to and checked at most once.
        List<String> attentioners = this.getLbpmExtAttentionService().getAttentionPersons(UserUtil.getUser(), context.getMainModel());
        Set<String> elementIds = new HashSet<>(attentioners);

        if (ArrayUtil.isEmpty(elementIds)) {
            return;
        }
        // Process id, model class name and view URL are computed once here, on the event thread,
        // and shared by every per-person follow.
        String processId = context.getProcessInstance().getFdId();
        String modelName = ModelUtil.getModelClassName(context.getMainModel());
        String modelViewUrl = ModelUtil.getModelUrl(context.getMainModel(), modelName);

        FollowParam param = new FollowParam(processId, modelName, modelViewUrl, elementIds);
        if (attentioners.size() <= ATTENTION_SIZE) {
            preFollow(param);
        } else {
            // 获取线程池管理器，并启动线程池。
            LbpmFollowThreadPoolManager threadPool = LbpmFollowThreadPoolManager.getInstance();
            // The task is submitted between start and shutdown on the manager returned by
            // getInstance.
            threadPool.start();
            // 新建任务
            FollowThread thread = new FollowThread(param);
            // 在线程池中添加任务
            threadPool.submit(thread);
            // 关闭线程池
            threadPool.shutdown();
        }
    }

    /**
     * Runs in the caller's transaction. A failure for one person is printed and the loop moves on
     * to the next person.
     */
    private void preFollow (final FollowParam followParam) {
        Set<String> elementIds = followParam.getElementIds();
        for(String elementId : elementIds) {
            try {
                //后台以指定身份切换执行查询方法
                getBackgroundAuthService().switchUserById(elementId, new Runner() {
                    @Override
                    public Object run(Object parameter) throws Exception {
                        doFollow((FollowParam)parameter);
                        return null;
                    }
                },followParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run inside switchUserById: the element id comes from the current user, which is the
     * switched-to person and not the approver.
     */
    private void doFollow(FollowParam param) throws Exception {
        String processId = param.getProcessId();
        String modelName = param.getModelName();
        String modelViewUrl = param.getModelViewUrl();
        String elementId = UserUtil.getUser().getFdId();
        boolean isFollowed = getLbpmFollowService().isWatcherOfCurrentProcess(processId, elementId);
        // A follow record of type ATTENTION is written only when the person is not yet a watcher
        // and passes the authentication check on the document's view URL. Running it a second time
        // therefore adds no duplicate.
        if (!isFollowed && UserUtil.checkAuthentication(modelViewUrl, null)) {
            getLbpmFollowService().recordFollowInfo(processId, elementId, modelName, LbpmFollow.FollowType.ATTENTION.getCore());
        }
    }

    /**
     * Opens a new transaction lazily for each batch and commits after every tenth person or after
     * the last one. With 25 people, commits happen after the 10th, 20th and 25th.
     */
    private void doRun (FollowParam followParam) {
        final int batch = 10;
        int count = 0;
        TransactionStatus status = null;
        Iterator<String> elementIds = followParam.getElementIds().iterator();
        while (elementIds.hasNext()) {
            String elementId = elementIds.next();
            count++;
            if (status == null) {
                status = TransactionUtils.beginNewTransaction();
            }
            try {
                //后台以指定身份切换执行查询方法
                getBackgroundAuthService().switchUserById(elementId, new Runner() {
                    @Override
                    public Object run(Object parameter) throws Exception {
                        doFollow((FollowParam)parameter);
                        return null;
                    }
                },followParam);
                if(count < batch && elementIds.hasNext()){
                    continue;
                }
                // Flushing and clearing the Hibernate session before each commit keeps the session
                // from growing across batches.
                baseDao.flushHibernateSession();
                baseDao.clearHibernateSession();
                TransactionUtils.getTransactionManager().commit(status);
                status = null;
                count = 0;
            } catch (Exception e) {
                // A failure rolls back the whole open batch, which also discards follows already
                // made for earlier people in it. The next person then starts a fresh transaction
                // with the count reset.
                if (status != null) {
                    TransactionUtils.getTransactionManager().rollback(status);
                    status = null;
                    count = 0;
                }
                logger.error("自动跟踪出错，流程ID:" + followParam.getProcessId(), e);
            }
        }
        // Rolls back any transaction still open once the loop has ended.
        if (status != null) {
            TransactionUtils.getTransactionManager().rollback(status);
            logger.error("自动跟踪出错");
        }
    }

    /**
     * Used as a task for the thread pool; run only delegates to doRun on the pool's thread.
     */
    private class FollowThread extends Thread {
        private FollowParam param;

        public FollowThread(FollowParam param) {
            this.param = param;
        }

        @Override
        public void run () {
            logger.debug("lbpm_follow_thread restat start...");
            doRun(param);
            logger.debug("lbpm_follow_thread restat finish...");
        }
    }

    /**
     * Holds the values computed in handleEvent. elementIds is the same set built there, stored
     * without copying.
     */
    private class FollowParam {
        private String processId;

        private String modelName;

        private String modelViewUrl;

        private Set<String> elementIds;

        public FollowParam(String processId, String modelName,
                           String modelViewUrl, Set<String> elementIds) {
            super();
            this.processId = processId;
            this.modelName = modelName;
            this.modelViewUrl = modelViewUrl;
            this.elementIds = elementIds;
        }

        public String getProcessId() {
            return processId;
        }

        public String getModelName() {
            return modelName;
        }

        public String getModelViewUrl() {
            return modelViewUrl;
        }

        public Set<String> getElementIds() {
            return elementIds;
        }
    }

}
