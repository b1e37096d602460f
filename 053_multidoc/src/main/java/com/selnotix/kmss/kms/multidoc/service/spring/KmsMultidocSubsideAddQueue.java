/*
 * Extends the convert-queue add step so that, after a queue entry is added, a callback is
 * registered against a transaction-commit event. When that callback fires and the entry's
 * converter key equals the requested converter key, an empty SimpleMessage is sent to the
 * dispatcher named sysFileConvertDispatcher. The multicaster arrives through setEventMulticaster,
 * which must be called before afterAdd runs because the field is used without a check.
 */
package com.selnotix.kmss.kms.multidoc.service.spring;

import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionCommit;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.cluster.interfaces.DispatcherCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.SimpleMessage;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;
import com.selnotix.kmss.sys.filestore.queue.dto.ConvertParameter;
import com.selnotix.kmss.sys.filestore.queue.service.impl.AbstractConvertAddQueue;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;

public class KmsMultidocSubsideAddQueue extends AbstractConvertAddQueue implements IEventMulticasterAware {

    private static final Logger log = LoggerFactory.getLogger(KmsMultidocSubsideAddQueue.class);

    private IEventMulticaster eventMulticaster;
    @Override
    protected SysFileConvertQueue afterAdd(final SysFileConvertQueue queue,
            SysAttMain sysAttMain, final ConvertParameter convertParams, Map<String, Object> extParams) {
        // queue and convertParams are final so the anonymous callback can capture them, and the
        // dispatch happens only when the event fires, not here.
        eventMulticaster.attatchEvent(new EventOfTransactionCommit(""), new IEventCallBack() {
            @Override
            public void execute(ApplicationEvent event) throws Throwable {
                if (queue.getFdConverterKey().equals(convertParams.getConverterKey())) {
                    DispatcherCenter dc = DispatcherCenter.getInstance();
                    try {
                        dc.sendToDispatcher(new SimpleMessage(),
                                "sysFileConvertDispatcher");
                    } catch (Exception e) {
                        // A failed send is only logged and not rethrown, so the callback itself
                        // completes normally.
                        log.error("激活转换任务失败", e);
                    }
                }
            }
        });
        // The queue is returned unchanged; only the deferred callback is added.
        return queue;
    }

    @Override
    public void setEventMulticaster(IEventMulticaster iEventMulticaster) {
        this.eventMulticaster = iEventMulticaster;
    }
}
