/*
 * Creates the session factory as a KmssSessionFactoryProxy and decides whether to make a new proxy
 * or reuse the one already registered in Spring as the "sessionFactory" singleton. A new proxy is
 * made when no application context exists, when that singleton is missing, or when the
 * HibernateContext.SECOND_ATTEMPT_TO_START flag is set. Otherwise the registered proxy rebuilds
 * its inner session factory from this builder's metadata and options.
 */
package com.selnotix.kmss.sys.hibernate.spi;

import com.selnotix.kmss.sys.hibernate.HibernateContext;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.hibernate.SessionFactory;
import org.hibernate.boot.internal.SessionFactoryBuilderImpl;
import org.hibernate.boot.spi.BootstrapContext;
import org.hibernate.boot.spi.MetadataImplementor;
import org.springframework.context.ConfigurableApplicationContext;

public class KmssSessionFactoryBuilderImpl extends SessionFactoryBuilderImpl {

    /**
     * Kept here, alongside the copy held by the parent, because both build paths pass it to the
     * proxy.
     */
    private MetadataImplementor metadata;
    private BootstrapContext bootstrapContext;
    /**
     * Holds the proxy returned by the latest build, whether new or reused.
     */
    private KmssSessionFactoryProxy kmssSessionFactoryProxy;

    public KmssSessionFactoryBuilderImpl(MetadataImplementor metadata,
            BootstrapContext bootstrapContext) {
        super(metadata, bootstrapContext);
        this.metadata = metadata;
        this.bootstrapContext = bootstrapContext;
    }

    @Override
    public SessionFactory build() {
        // Validation runs first, so a mapping error throws before any proxy is created or rebuilt.
        metadata.validate();
        if (null == SpringBeanUtil.getApplicationContext()
                || !((ConfigurableApplicationContext) SpringBeanUtil.getApplicationContext())
                        .getBeanFactory().containsSingleton("sessionFactory")) {
            // Spring容器尚未初始化（或尚未建成sessionFactory）时，直接创建新的代理
            kmssSessionFactoryProxy = new KmssSessionFactoryProxy(bootstrapContext, metadata,
                    buildSessionFactoryOptions());
        } else {
            if (HibernateContext.SECOND_ATTEMPT_TO_START) {
                // Resets the flag, so only the first build after it is set creates a fresh proxy;
                // later builds reuse the registered one.
                HibernateContext.SECOND_ATTEMPT_TO_START = false;
                kmssSessionFactoryProxy = new KmssSessionFactoryProxy(bootstrapContext, metadata,
                        buildSessionFactoryOptions());
            } else {
                // 复用容器中已有的代理，仅重建其内部的SessionFactory
                kmssSessionFactoryProxy = (KmssSessionFactoryProxy) SpringBeanUtil
                        .getApplicationContext().getBean("sessionFactory");
                // The "sessionFactory" bean must be a KmssSessionFactoryProxy, or the cast above
                // fails. Callers that already hold that bean then see the rebuilt factory through
                // the same object.
                kmssSessionFactoryProxy.rebuildSessionFactory(bootstrapContext, metadata,
                        buildSessionFactoryOptions());
            }
        }
        // Every path returns a proxy, never the plain factory built by the parent class.
        return kmssSessionFactoryProxy;
    }
}
