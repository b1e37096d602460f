/*
 * Reacts to cluster custom field messages by scheduling a task two seconds later on one background
 * timer thread. The task first regenerates the custom attribute file. For messages without a model
 * name, it then rebuilds the Hibernate session factory inside a transaction and clears the cached
 * dynamic attribute configs, so each node picks up changed mappings.
 */
package com.selnotix.kmss.sys.property.custom.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.config.loader.KmssHibernateLocalSessionFactoryBean;
import com.selnotix.kmss.sys.property.custom.DynamicAttributeUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

/**
 * 接收集群消息,更新hibernate缓存。
 * 
 */
public class CustomFieldReceiver extends DefaultMessageReceiver {

    private Logger logger = LoggerFactory
            .getLogger(getClass());

	private static final String PATH = ConfigLocationsUtil
            .getWebContentPath();

	
    private static final String[] CONFIG_LOCATIONS = ConfigLocationsUtil
            .getConfigLocationArray(PATH, "hibernate.xml", "file:///" + PATH);

    

    /**
     * Daemon timer, so pending rebuilds do not keep the JVM alive; its single thread runs queued
     * tasks one after another.
     */
    private Timer timer = new Timer("rebuildSessionTask", true);

	public void receiveMessage(IMessage message) throws Exception {
        if (message instanceof CustomFieldMessage) {
            if (logger.isDebugEnabled()) {
                logger.debug("接收到集群消息，开始更新hibernate缓存。");
            }
            // purge only drops cancelled tasks from the queue; tasks already scheduled still run.
            timer.purge();
            TimerTask task = new RebuildSessionTask((CustomFieldMessage) message);
            timer.schedule(task, 2000);
        }
    }

    private class RebuildSessionTask extends TimerTask {
        private CustomFieldMessage msg;

        public RebuildSessionTask(CustomFieldMessage msg) {
            this.msg = msg;
        }

		@Override
		public void run() {
			try {
				// 重新生成自定义属性文件
				DynamicAttributeUtil.updateFile();
			} catch (Exception e) {
				logger.error("集群更新自定义设置失败！", e);
				return;
			}
			// A message naming a model needs only the regenerated file; only an empty model name,
			// as sent by updateMapping, leads on to the session factory rebuild.
			if(!StringUtils.isEmpty(msg.getModelName())){
				return;
			}
			TransactionStatus transactionStatus = TransactionUtils
					.beginTransaction();
			try {
				logger.info("重新生成Hibernate配置文件...");
				long s = System.currentTimeMillis();
				// The ampersand prefix asks Spring for the factory bean itself rather than the
				// session factory it produces, so rebuildSessionFactory can be called on it.
				KmssHibernateLocalSessionFactoryBean sessionFactory = (KmssHibernateLocalSessionFactoryBean) SpringBeanUtil
						.getBean("&sessionFactory");
				sessionFactory.rebuildSessionFactory();
				// Cleared so that configs read before the rebuild are not reused, and committed
				// only once both steps succeed.
				DynamicAttributeUtil.dynamicAttributeConfigs = null;//reset
				TransactionUtils.commit(transactionStatus);
				long e = System.currentTimeMillis();
				logger.info("重启Hibernate Seesion完成！用时："+(e-s)+"毫秒");
			} catch (Exception e) {
				logger.error("重启Hibernate Seesion失败！", e);
				TransactionUtils.rollback(transactionStatus);
			}
		}
    }
	
}
