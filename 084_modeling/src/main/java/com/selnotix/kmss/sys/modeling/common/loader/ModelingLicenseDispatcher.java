/*
 * Cluster dispatcher whose start hook runs the modeling license check through
 * ModelingLicenseCheckUtil.doCheck. Stop, message receipt and the Spring init and destroy
 * callbacks do nothing.
 */
package com.selnotix.kmss.sys.modeling.common.loader;

import com.selnotix.kmss.sys.cluster.interfaces.dispatcher.IDispatcher;
import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.modeling.common.util.ModelingLicenseCheckUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class ModelingLicenseDispatcher extends DefaultMessageReceiver implements IDispatcher,
        InitializingBean, DisposableBean {

    private static final Logger logger = LoggerFactory.getLogger(ModelingLicenseDispatcher.class);

    /**
     * Public key string for this dispatcher; nothing in this class reads it.
     */
    public static final String MODELING_DISPATCHER_KEY = "modelingLicenseDispatcher";

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void start() {
        // Runs on each start call, so a restart of the dispatcher repeats the check.
        ModelingLicenseCheckUtil.doCheck();
    }

    @Override
    public void stop() {
    }

    @Override
    public void receiveMessage(IMessage message) throws Exception {
    }

    @Override
    public void destroy() throws Exception {
    }

    @Override
    public void afterPropertiesSet() throws Exception {
    }
}
