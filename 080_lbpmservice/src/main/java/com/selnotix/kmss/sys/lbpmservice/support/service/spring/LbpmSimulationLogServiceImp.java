package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationLogService;
import com.sunbor.web.tag.Page;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads simulation logs. Every query here excludes rows whose fdDeleteFlag is true.
 */
public class LbpmSimulationLogServiceImp extends BaseServiceImp implements ILbpmSimulationLogService {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public void save(LbpmSimulationLog lbpmSimulationLog) throws Exception {
        this.add(lbpmSimulationLog);
    }

    @Override
    public void update(LbpmSimulationLog lbpmSimulationLog) throws Exception {
        this.add(lbpmSimulationLog);
    }

    @Override
    public List<LbpmSimulationLog> findLogByExampleIdAndPlanRecordId(String exampleId, String planRecordId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        StringBuffer sb = new StringBuffer();
        sb.append(" lbpmSimulationLog.fdExampleId=:fdExampleId ");
        sb.append(" and lbpmSimulationLog.fdPlanRecordId=:fdPlanRecordId ");
        sb.append(" and lbpmSimulationLog.fdDeleteFlag=:fdDeleteFlag ");
        hqlInfo.setWhereBlock(sb.toString());
        hqlInfo.setParameter("fdExampleId", exampleId);
        hqlInfo.setParameter("fdPlanRecordId", planRecordId);
        hqlInfo.setParameter("fdDeleteFlag", false);
        return this.findList(hqlInfo);
    }

    @Override
    public List<LbpmSimulationLog> findLogByExampleId(String exampleId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        StringBuffer sb = new StringBuffer();
        sb.append(" lbpmSimulationLog.fdExampleId=:fdExampleId ");
        sb.append(" and lbpmSimulationLog.fdDeleteFlag=:fdDeleteFlag ");
        hqlInfo.setWhereBlock(sb.toString());
        hqlInfo.setParameter("fdExampleId", exampleId);
        hqlInfo.setParameter("fdDeleteFlag", false);
        return this.findList(hqlInfo);
    }

    @Override
    public List<LbpmSimulationLog> findLogByPlanRecordId(String planRecordId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        StringBuffer sb = new StringBuffer();
        sb.append(" lbpmSimulationLog.fdPlanRecordId=:fdPlanRecordId ");
        sb.append(" and lbpmSimulationLog.fdDeleteFlag=:fdDeleteFlag ");
        hqlInfo.setWhereBlock(sb.toString());
        hqlInfo.setParameter("fdPlanRecordId", planRecordId);
        hqlInfo.setParameter("fdDeleteFlag", false);
        return this.findList(hqlInfo);
    }

    @Override
    public Page findByRecordId(HQLInfo hqlInfo, String recordId) {
        try {

            StringBuffer sb = new StringBuffer();
            sb.append(" lbpmSimulationLog.fdPlanRecordId=:fdPlanRecordId ");
            sb.append(" and lbpmSimulationLog.fdDeleteFlag=:fdDeleteFlag ");
            hqlInfo.setWhereBlock(sb.toString());
            hqlInfo.setParameter("fdPlanRecordId", recordId);
            hqlInfo.setParameter("fdDeleteFlag", false);
            return this.findPage(hqlInfo);
        } catch (Exception e) {
            logger.error("", e);
            return null;
        }
    }

    /**
     * Each key is written into the HQL as a property name of LbpmSimulationLog with an equality
     * test. There is no like matching here, unlike the example service.
     */
    private void setHqlParameter(StringBuffer sb, Map<String, Object> parameter) {
        Iterator<Map.Entry<String, Object>> iterator = parameter.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            sb.append(" and lbpmSimulationLog.")
                    .append(key)
                    .append("=:")
                    .append(key);
        }
    }

    /**
     * Binds every map entry under its key, matching the named parameters written by
     * setHqlParameter.
     */
    private void setParameter(HQLInfo hqlInfo, Map<String, Object> parameter) {
        Iterator<Map.Entry<String, Object>> iterator = parameter.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            hqlInfo.setParameter(key, value);
        }
    }


    @Override
    public Page findByRecordId(HQLInfo hqlInfo, String recordId, Map<String, Object> parameter) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(" lbpmSimulationLog.fdPlanRecordId=:fdPlanRecordId ");
            sb.append(" and lbpmSimulationLog.fdDeleteFlag=:fdDeleteFlag ");
            setHqlParameter(sb, parameter);
            hqlInfo.setWhereBlock(sb.toString());
            hqlInfo.setParameter("fdPlanRecordId", recordId);
            hqlInfo.setParameter("fdDeleteFlag", false);
            setParameter(hqlInfo, parameter);
            return this.findPage(hqlInfo);
        } catch (Exception e) {
            logger.error("", e);
            return null;
        }
    }


}
