/*
 * Runs a scheduled cleanup that hard-deletes recycle-bin objects whose deletion time is older than
 * a configured number of days. clearRecycle reads SoftDeleteConfig and stops when the recycle bin
 * is off or the day count is below 1. Otherwise it starts a shared thread pool sized 15. For each
 * model class of each enabled module, deleteByModelName resolves the model's service bean from the
 * data dictionary, queries the soft-deleted rows older than the cutoff and submits one DeleteTask
 * per row to the pool. The pool is shut down once every module has been queued.
 */
package com.selnotix.kmss.sys.recycle.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.recycle.model.SoftDeleteConfig;
import com.selnotix.kmss.sys.recycle.plugin.SoftDeletePlugin;
import com.selnotix.kmss.sys.recycle.plugin.SoftDeletePluginData;
import com.selnotix.kmss.sys.recycle.util.ThreadClearRecyclePoolUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate5.SessionFactoryUtils;
import org.springframework.orm.hibernate5.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class ClearRecycleQuartz {
	
	private static final Log logger = LogFactory.getLog(ClearRecycleQuartz.class);
	
	/**
	 * 清除指定模块下所有已经在回收站中超过天数的对象
	 * 
	 */
	public void clearRecycle() throws Exception {			
		SoftDeleteConfig delConfig = new SoftDeleteConfig();
		// 是否开启回收站功能
		if (!"true".equals(delConfig.getSoftDeleteConfigEnable())) {
			if(logger.isDebugEnabled()){
				logger.debug("\u56de\u6536\u7ad9\u529f\u80fd\u5173\u95ed\uff0c\u4e0d\u8fdb\u884c\u6e05\u7406\u56de\u6536\u7ad9\u7684\u64cd\u4f5c\u3002");
			}
			return ;
		}
		// 回收站清理的天数
		String s_clearRecycleByDay = delConfig.getClearRecycleByDay();
		// A value that yields an int below 1, such as "0", ends the run on the next line, before
		// the pool is started.
		int clearRecycleByDay = StringUtil.getIntFromString(s_clearRecycleByDay, 0);
		if (clearRecycleByDay < 1) {
			return ;
		}
	    ThreadClearRecyclePoolUtil threadClearRecyclePoolUtil = ThreadClearRecyclePoolUtil.getInstance();
	    threadClearRecyclePoolUtil.setTHREAD_POOL_SIZE(15);
        threadClearRecyclePoolUtil.start();
		Map<String, List<SoftDeletePluginData>> moduleMap = SoftDeletePlugin.getModuleMap();
		String enableModules = delConfig.getSoftDeleteConfigEnableModules();
		if (moduleMap != null && StringUtil.isNotNull(enableModules)) {
			// Spaces around each ';' are trimmed here, so "A ; B" yields "A" and "B"; empty pieces
			// are skipped.
			for (String model : enableModules.split("\\s*[;]\\s*")) {
				if (StringUtil.isNotNull(model)) {
					List<SoftDeletePluginData> list = moduleMap.get(model);
					if (list != null) {
						for (SoftDeletePluginData data : list) {
							String modelName = data.getModelClassName();
							if (StringUtil.isNotNull(modelName)) {
								deleteByModelName(modelName, clearRecycleByDay, threadClearRecyclePoolUtil);
							}
						}
					}
				}
			}
		}
		// Called after every model has been queued, so no task is submitted after shutdown.
		threadClearRecyclePoolUtil.shutdown();
	}
	
    /**
     * Returns true when a session is already bound to the thread for this factory. Otherwise it
     * opens one with manual flushing, binds it and returns false, and that flag is what
     * closeHibernateSessionFromThread expects.
     */
    private boolean bindHibernateSessionToThread(SessionFactory sessionFactory)
    {
        if(TransactionSynchronizationManager.hasResource(sessionFactory))
        {
            return true;
        } else
        {
            Session session = sessionFactory.openSession();
            session.setFlushMode(FlushMode.MANUAL);
            SessionHolder sessionHolder = new SessionHolder(session);
            TransactionSynchronizationManager.bindResource(sessionFactory, sessionHolder);
            return false;
        }
    }

    /**
     * Unbinds and closes the session only when the flag is false, meaning this class opened it; a
     * session bound elsewhere is left alone.
     */
    private void closeHibernateSessionFromThread(boolean exsitSession, Object sessionFactory)
    {
        if(!exsitSession)
        {
            SessionHolder sessionHolder = (SessionHolder)TransactionSynchronizationManager.unbindResource(sessionFactory);
            SessionFactoryUtils.closeSession(sessionHolder.getSession());
        }
    }
	
	/**
	 * Hard-deletes one object on a pool thread through the model's own service; exceptions are
	 * printed and swallowed, so the other tasks keep running.
	 */
	private class DeleteTask implements Runnable{
        private IBaseService serveice;
        private IBaseModel model;
        public DeleteTask(IBaseService serveice,IBaseModel model){
            this.serveice = serveice;
            this.model = model;
        }
        public void run() {
            try {
                logger.info("\u7ebf\u7a0b\u540d\u79f0\uff1a"+Thread.currentThread().getName());
                serveice.deleteHard(model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	private void deleteByModelName(String modelName, int clearRecycleByDay,ThreadClearRecyclePoolUtil threadClearRecyclePoolUtil) throws Exception {
		// Models without a data dictionary entry, or without a resolvable serviceBean, are skipped
		// with a warning instead of failing the run.
		SysDictModel modelDict = SysDataDict.getInstance().getModel(modelName);
		if (modelDict == null) {
			logger.warn("\u4e3b\u6587\u6863\u3010"+modelName+"\u3011\u6ca1\u6709\u914d\u7f6e\u6570\u636e\u5b57\u5178\uff0c\u4e0d\u8fdb\u884c\u56de\u6536\u7ad9\u6e05\u7406\uff01");
			return;
		} else {
			String serviceBean = modelDict.getServiceBean();
			if (StringUtil.isNotNull(serviceBean)) {
				IBaseService serveice = null;
				try {
					// A lookup error is logged and leaves serveice null, which the check below
					// turns into a skip.
					serveice = (IBaseService) SpringBeanUtil.getBean(serviceBean);
				} catch (Exception e) {
					logger.error(e);
				}
				if (serveice == null) {
					logger.warn("\u4e3b\u6587\u6863\u3010"+modelName+"\u3011\u914d\u7f6e\u7684\u6570\u636e\u5b57\u5178\u4e2d\uff0c\u201cserviceBean\u201d\u5c5e\u6027\u914d\u7f6e\u4e0d\u6b63\u786e\uff0c\u4e0d\u80fd\u5728spring\u4e2d\u83b7\u53d6\u5230\u5b9e\u4f8b\uff0c\u4e0d\u8fdb\u884c\u56de\u6536\u7ad9\u6e05\u7406\uff01");
					return;
				}
				// The cutoff is now minus the day count. For example, 30 days at a run on the 31st
				// gives a cutoff on the 1st at the same time of day.
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, -clearRecycleByDay);
				HQLInfo hqlInfo = new HQLInfo();
				// Selects rows of this model with delete flag 1 whose docDeleteTime is strictly
				// before the cutoff.
				hqlInfo.setDocDeleteFlag(1);
				hqlInfo.setModelName(modelName);
				hqlInfo.setWhereBlock("docDeleteTime < :deleteTime");
				hqlInfo.setParameter("deleteTime", cal.getTime());
				List<IBaseModel> models = serveice.findList(hqlInfo);
				if (models != null && !models.isEmpty()) {
				    for (IBaseModel model : models) {
				        // Each object gets its own task, and all the tasks share the same service
				        // instance.
				        DeleteTask deleteTask = new DeleteTask(serveice, model);
				        threadClearRecyclePoolUtil.submit(deleteTask);
                    }
				}
			} else {
				logger.warn("\u4e3b\u6587\u6863\u3010"+modelName+"\u3011\u914d\u7f6e\u7684\u6570\u636e\u5b57\u5178\u4e2d\uff0c\u672a\u914d\u7f6e\u201cserviceBean\u201d\u5c5e\u6027\uff0c\u4e0d\u8fdb\u884c\u56de\u6536\u7ad9\u6e05\u7406\uff01");
				return;
			}
		}
	}

}
