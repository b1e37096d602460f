/*
 * Names the Elasticsearch index for a system log entry. getIndexByData recovers the entry's
 * creation time from its fdId through IDGenerator, then asks ElasticUtil for the index that the
 * SYSTEM log type's rule gives for that time. It returns null when the entry or its ID is absent.
 */
package com.selnotix.kmss.sys.log.dao.hibernate;

import com.selnotix.kmss.sys.log.common.dao.impl.DocBaseDaoImpl;
import com.selnotix.kmss.sys.log.dao.ISysLogSystemDao;
import com.selnotix.kmss.sys.log.model.SysLogSystem;
import com.selnotix.kmss.sys.log.util.LogConstant;
import com.selnotix.kmss.sys.log.util.elastic.ElasticUtil;
import com.selnotix.kmss.util.IDGenerator;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * @Title:SysLogSystemDaoImp
 * @Description: 系统日志
 */
public class SysLogSystemDaoImp extends DocBaseDaoImpl<SysLogSystem> implements ISysLogSystemDao {

    @Override
    public String getIndexByData(SysLogSystem obj) {
        String index = null;
        // A null entry, or a blank fdId, leaves index as null and skips the lookup.
        if (obj != null && StringUtils.isNotBlank(obj.getFdId())) {
            Date date = IDGenerator.getIDCreateTime(obj.getFdId());
            index = ElasticUtil.getIndexByRule(LogConstant.LogType.SYSTEM, date);
        }
        return index;
    }
}
