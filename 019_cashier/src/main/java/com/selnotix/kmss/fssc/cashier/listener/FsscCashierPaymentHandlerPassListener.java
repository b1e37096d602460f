/*
 * Runs when a workflow node passes and sets the main document's payment status to the code "30" in
 * two places. First it looks up the document's table in the data dictionary. If that table has an
 * fdPaymentStatus column, it writes "30" there with a native SQL update keyed by fd_id, and on
 * fssc_payment_main it also stamps fdPaymentTime with the current time. It then passes the same
 * id, class name and status to the common cashier payment service and throws if that call reports
 * failure.
 */
package com.selnotix.kmss.fssc.cashier.listener;

import com.selnotix.kmss.fssc.cashier.service.IFsscCashierPaymentService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonCashierPaymentService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.query.NativeQuery;

public class FsscCashierPaymentHandlerPassListener implements IEventListener {

    private IFsscCashierPaymentService fsscCashierPaymentService;
    @Override
    public void handleEvent(EventExecutionContext execution,
            String parameter) throws Exception {

        if (execution == null || execution.getMainModel() == null) {
            return;
        }
        String fdModelId = execution.getMainModel().getFdId();
        String fdModelName = ModelUtil.getModelClassName(execution.getMainModel());
        // Both values feed the dictionary lookup and the service call, so a document with no id or
        // class name stops the flow with an exception instead of being skipped.
        if (StringUtil.isNull(fdModelId) || StringUtil.isNull(fdModelName)) {
            throw new Exception("fdModelId or fdModelName is null by FsscCashierPaymentHandlerPassListener");
        }
        //更新出纳的单据状态
        SysDictModel dict = SysDataDict.getInstance().getModel(fdModelName);
        if (dict != null){
            Map<String, SysDictCommonProperty> map = dict.getPropertyMap();
            // A dictionary entry with no table or no fdPaymentStatus property skips the direct
            // update but still reaches the service call below.
            if (StringUtil.isNotNull(dict.getTable())
                    && map != null && map.containsKey("fdPaymentStatus")) {
                SysDictCommonProperty sysDictCommonProperty = map.get("fdPaymentStatus");
                StringBuffer sql = new StringBuffer();
                sql.append(" update ").append(dict.getTable());
                sql.append(" set ").append(sysDictCommonProperty.getColumn()).append(" = '30'");
                if ("fssc_payment_main".equals(dict.getTable()) && map.containsKey("fdPaymentTime")) {
                    sql.append(",").append(map.get("fdPaymentTime").getColumn()).append(" =:currentDate ");
                }
                sql.append(" where fd_id = :fdModelId ");
                NativeQuery commonQuery = fsscCashierPaymentService.getBaseDao().getHibernateSession()
                        .createNativeQuery(sql.toString());
                // This test must match the one that added :currentDate to the SQL, because the
                // parameter may only be bound when it appears in the statement.
                if ("fssc_payment_main".equals(dict.getTable()) && map.containsKey("fdPaymentTime")) {
                    commonQuery.setParameter("currentDate", new Date());
                }
                commonQuery.setParameter("fdModelId", fdModelId);
                // Naming the table as the query space lets Hibernate limit cache invalidation to
                // that table after the native update.
                commonQuery.addSynchronizedQuerySpace(dict.getTable());
                commonQuery.executeUpdate();
            }
        }
        IFsscCommonCashierPaymentService fsscCommonCashierPaymentService =(IFsscCommonCashierPaymentService) SpringBeanUtil.getBean(
                "fsscCommonCashierPaymentService");
        Map<String,Object> rtnMap = new HashMap<>();
        rtnMap.put("fdModelId",fdModelId);
        rtnMap.put("fdModelName",fdModelName);
        rtnMap.put("fdStatus","30");
        Map<String, String> tempMap = fsscCommonCashierPaymentService.updatePaymentStatus(rtnMap);
        // Only a result of "failure" counts as an error, and its message becomes the exception
        // text; any other result lets the event finish.
        if ("failure".equals(tempMap.get("result"))){
            throw new Exception(tempMap.get("message"));
        }

    }

    public void setFsscCashierPaymentService(
            IFsscCashierPaymentService fsscCashierPaymentService) {
        this.fsscCashierPaymentService = fsscCashierPaymentService;
    }
}
