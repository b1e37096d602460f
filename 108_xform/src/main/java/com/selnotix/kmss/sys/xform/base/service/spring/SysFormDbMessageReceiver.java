/*
 * Applies form table cluster messages by type: a publish message triggers publishHbm, and a cancel
 * message triggers cancelHbm with its table name, form id and sub-table ids. A message with an
 * empty table id, or of any other type, is ignored.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDbTableService;
import com.selnotix.kmss.util.StringUtil;

public class SysFormDbMessageReceiver extends DefaultMessageReceiver {

    private ISysFormDbTableService sysFormDbTableService;

    /**
     * Both branches call this service, so it must be injected before messages arrive.
     */
    public void setSysFormDbTableService(
            ISysFormDbTableService sysFormDbTableService) {
        this.sysFormDbTableService = sysFormDbTableService;
    }

    public void receiveMessage(IMessage message) throws Exception {
        if (message instanceof SysFormDbPublishMessage) {
            SysFormDbPublishMessage msg = (SysFormDbPublishMessage) message;
            if (StringUtil.isNotNull(msg.getTableId())) {
                sysFormDbTableService.publishHbm(msg.getTableId());
            }
        } else if (message instanceof SysFormDbCancelMessage) {
            SysFormDbCancelMessage msg = (SysFormDbCancelMessage) message;
            if (StringUtil.isNotNull(msg.getTableId())) {
                sysFormDbTableService.cancelHbm(msg.getTableId(),
                        msg.getTableName(), msg.getFormId(),
                        msg.getSubTableIds());
            }
        }
    }

}
