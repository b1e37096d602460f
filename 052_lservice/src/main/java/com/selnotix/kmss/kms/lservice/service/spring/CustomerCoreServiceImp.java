/*
 * Keeps authorization data in step with customer documents. Deleting a customer first clears its
 * authorization at once. It then hands each producer map from
 * CustomerUtil.customer2producerExecuter to a callback that drops that producer's record of the
 * customer, and only after that deletes the model. Saves of non-workflow customers, updates and
 * workflow-finish events instead queue an authorization rebuild that runs on transaction commit.
 * Every entry point returns without acting for models that are not ICustomerMain.
 */
package com.selnotix.kmss.kms.lservice.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventAsyncCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionCommit;
import com.selnotix.kmss.kms.lservice.auth.Authorize;
import com.selnotix.kmss.kms.lservice.model.ICustomerMain;
import com.selnotix.kmss.kms.lservice.service.ICustomerCoreService;
import com.selnotix.kmss.kms.lservice.service.IProducerService;
import com.selnotix.kmss.kms.lservice.util.ConfigUtil;
import com.selnotix.kmss.kms.lservice.util.CustomerUtil;
import com.selnotix.kmss.kms.lservice.util.LserviceExecuter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class CustomerCoreServiceImp extends BaseCoreOuterServiceImp
        implements ICustomerCoreService, IEventMulticasterAware,
        ApplicationListener {
    private static Logger logger = LoggerFactory
            .getLogger(CustomerCoreServiceImp.class);

    public CustomerCoreServiceImp() {
    }

    private Authorize authorize;

    public void setAuthorize(Authorize authorize) {
        this.authorize = authorize;
    }

    /**
     * The authorization reset here runs immediately with true, unlike the reset with false that
     * saves and updates queue. The class name and id are captured as finals so the anonymous
     * callback can use them.
     */
    @Override
    public void delete(IBaseModel model) throws Exception {
        if (!(model instanceof ICustomerMain)) {
            return;
        }
        final String customerName = ModelUtil.getModelClassName(model);
        final String id = model.getFdId();
        authorize.reset(customerName, id, true);
        CustomerUtil.customer2producerExecuter(customerName,
                new LserviceExecuter() {

                    // Called per producer map: its "modelName" entry is resolved through the data
                    // dictionary to that producer's service bean, which deletes the rows held for
                    // this customer class and id.
                    public void execute(Map<String, String> producer)
                            throws Exception {
                        //先删除相应的消费者信息
                        String producerName = producer.get("modelName");
                        SysDictModel dict = SysDataDict.getInstance()
                                .getModel(producerName);
                        IProducerService producerService = (IProducerService) SpringBeanUtil
                                .getBean(dict
                                        .getServiceBean());
                        producerService.deleteProducer(customerName, id);
                    }
                });
        // The base delete runs only after the producer callbacks return, so an exception that
        // reaches this method leaves the customer in place.
        super.delete(model);
    }

    /**
     * Non-customer models return before super.save, so this service does not save them. Workflow
     * models skip the queued reset here because onApplicationEvent queues it when their flow
     * finishes.
     */
    protected void save(IBaseModel model) throws Exception {
        if (!(model instanceof ICustomerMain)) {
            return;
        }
        if (!(model instanceof ISysWfMainModel)) {
            reset(model);
        }
        super.save(model);
    }

    private void reset(final IBaseModel model) throws Exception {
        // With authorization disabled nothing is queued. Otherwise the callback is attached to a
        // transaction-commit event, so the reset runs then rather than inside this call, reading
        // the model's class name and id at that moment.
        if (ConfigUtil.authEnable()) {
            // 异步进行授权操作
            eventMulticaster.attatchEvent(new EventOfTransactionCommit(""),
                    new IEventAsyncCallBack() {
                        @Override
                        public void execute(ApplicationEvent mcEvent)
                                throws Throwable {
                            authorize
                                    .reset(ModelUtil.getModelClassName(model),
                                            model.getFdId(), false);
                        }
                    });
        }

    }

    /**
     * Only queues the authorization rebuild; the base-class update is not invoked from here.
     */
    public void update(IBaseModel model) throws Exception {
        if (!(model instanceof ICustomerMain)) {
            return;
        }
        reset(model);
    }

    /**
     * Injected through setEventMulticaster and used by reset whenever authorization is enabled.
     */
    private IEventMulticaster eventMulticaster;

    @Override
    public void setEventMulticaster(IEventMulticaster eventMulticaster) {
        this.eventMulticaster = eventMulticaster;
    }

    @Override
    public void onApplicationEvent(ApplicationEvent applicationEvent) {
        // Only an Event_SysFlowFinish whose source is a customer is acted on. Failures are logged
        // rather than thrown, so the code publishing the event does not see them.
        if (applicationEvent == null) {
            return;
        }
        Object obj = applicationEvent.getSource();
        if (!(obj instanceof ICustomerMain)) {
            return;
        }
        if (applicationEvent instanceof Event_SysFlowFinish) {
            try {
                IBaseModel model = (IBaseModel) obj;
                reset(model);
            } catch (Exception e) {
                logger.error("授权失败", e);
            }
        }
    }
}
