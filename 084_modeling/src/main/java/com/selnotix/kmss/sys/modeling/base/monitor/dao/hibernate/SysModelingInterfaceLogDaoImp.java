/*
 * Interface-log DAO that stamps timing fields as records are saved. add sets creation values
 * before delegating to BaseDaoImp, and update derives the consume time from the two timestamps.
 */
package com.selnotix.kmss.sys.modeling.base.monitor.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.monitor.dao.ISysModelingInterfaceLogDao;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingInterfaceLog;

import java.util.Date;

import org.hibernate.query.Query;

public class SysModelingInterfaceLogDaoImp extends BaseDaoImp implements ISysModelingInterfaceLogDao {
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        SysModelingInterfaceLog model = (SysModelingInterfaceLog) modelObj;
        // A log saved without a status is stored with status 0.
        if(model.getFdStatus() ==null){
            model.setFdStatus(0);
        }
        model.setDocCreateTime(new Date());
        // Stored as epoch milliseconds. update later subtracts this value from the end timespan.
        model.setFdCreateTimespan(System.currentTimeMillis());
        return super.add(modelObj);
    }
    @Override
    public void update(IBaseModel modelObj) throws Exception {
        SysModelingInterfaceLog model = (SysModelingInterfaceLog) modelObj;
        // Consume time is recomputed only when both timestamps are set. Otherwise the stored value
        // is left unchanged. For example, create 1000 and end 1250 give 250.
        if(model.getFdCreateTimespan() != null && model.getFdEndTimespan() !=null){
            long timespan = model.getFdEndTimespan() - model.getFdCreateTimespan();
            model.setFdConsumeTime(timespan);
        }
        super.update(modelObj);
    }

    @Override
    public Query createHbmQuery(HQLInfo hqlInfo) throws Exception {
        return super.createHbmQuery(hqlInfo);
    }
}
