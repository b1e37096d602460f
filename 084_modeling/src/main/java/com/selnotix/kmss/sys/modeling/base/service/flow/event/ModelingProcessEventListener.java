/*
 * Stamps the process end time on a modeling document when a flow-finish event arrives. As a raw
 * Spring ApplicationListener it is handed every application event and ignores all the others.
 */
package com.selnotix.kmss.sys.modeling.base.service.flow.event;

import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 流程事件监听实现
 *
 */
public class ModelingProcessEventListener implements ApplicationListener {

    private static final Logger logger = LoggerFactory.getLogger(ModelingProcessEventListener.class);

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        if(event == null){
            return;
        }
        Object obj = event.getSource();

        // Both checks are needed. The event must be a flow finish and its source a
        // ModelingAppModelMain, or the cast below would fail. The value set is the current server
        // time.
        if(event instanceof Event_SysFlowFinish && obj instanceof ModelingAppModelMain){
            ModelingAppModelMain modelingAppModelMain = (ModelingAppModelMain) obj;
            //处理结束时间
            modelingAppModelMain.setFdProcessEndTime(new Date());
        }
    }
}
