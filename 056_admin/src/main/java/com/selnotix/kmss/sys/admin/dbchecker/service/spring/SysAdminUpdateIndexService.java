/*
 * A Spring bean that, once its properties are set, starts the index task in the background unless
 * SysAdminIndexConfig records that it already ran. It starts the task only when hbm2ddl.auto is
 * update or create and kmss.update.index is not false; that property defaults to true when absent.
 * The task runs on one named thread, so application startup does not wait for index creation.
 */
package com.selnotix.kmss.sys.admin.dbchecker.service.spring;

import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.config.loader.KmssHibernateLocalSessionFactoryBean;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.thread.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.internal.util.config.ConfigurationHelper;
import org.springframework.beans.factory.InitializingBean;

public class SysAdminUpdateIndexService implements InitializingBean {

	// 配置属性，可控制是否需要自动更新索引
    public static final String KMSS_UPDATE_INDEX = "kmss.update.index";

    protected ISysAppConfigService sysAppConfigService;

    public void setSysAppConfigService(ISysAppConfigService sysAppConfigService) {
        this.sysAppConfigService = sysAppConfigService;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        SysAdminIndexConfig sysAdminIndexConfig = new SysAdminIndexConfig();
        if(!sysAdminIndexConfig.getHasIndex()) {
            updateDatabaseSchemaIndex();
        }
    }

    private void updateDatabaseSchemaIndex() {
        KmssHibernateLocalSessionFactoryBean sessionFactory = (KmssHibernateLocalSessionFactoryBean) SpringBeanUtil
                .getBean("&sessionFactory");
        Configuration configuration = sessionFactory.getConfiguration();
        String hbm2ddl = configuration.getProperty(Environment.HBM2DDL_AUTO);
        boolean updateIndex = ConfigurationHelper.getBoolean(KMSS_UPDATE_INDEX,
                configuration.getProperties(), true);
        if (updateIndex && ("update".equals(hbm2ddl) || "create".equals(hbm2ddl))) {
            ExecutorService executor = Executors
                    .newSingleThreadExecutor(
                            new NamedThreadFactory("ekp_update_index_thread"));
            executor.execute(new SysAdminIndexTask(sessionFactory
                            .getHibernateSessionFactory(), configuration));
            // shutdown lets the submitted task finish and accepts no new ones, so the thread ends
            // once the task completes.
            executor.shutdown();
        }
    }
    
}
