/*
 * Names the Elasticsearch index for a notify log entry. getIndexByData recovers the entry's
 * creation time from its fdId through IDGenerator, then asks ElasticUtil for the index that the
 * NOTIFY log type's rule gives for that time. It returns null when there is no entry or no usable
 * ID.
 */
package com.selnotix.kmss.sys.log.dao.hibernate;

import com.selnotix.kmss.sys.log.common.dao.impl.DocBaseDaoImpl;
import com.selnotix.kmss.sys.log.dao.ISysLogNotifyDao;
import com.selnotix.kmss.sys.log.model.SysLogNotify;
import com.selnotix.kmss.sys.log.util.LogConstant;
import com.selnotix.kmss.sys.log.util.elastic.ElasticUtil;
import com.selnotix.kmss.util.IDGenerator;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * @Title:SysLogNotifyDaoImp
 */
public class SysLogNotifyDaoImp extends DocBaseDaoImpl<SysLogNotify> implements ISysLogNotifyDao {

    @Override
    public String getIndexByData(SysLogNotify obj) {
        String index = null;
        // A null entry, or a null, empty or whitespace fdId, skips the lookup and returns null.
        if (obj != null && StringUtils.isNotBlank(obj.getFdId())) {
            Date date = IDGenerator.getIDCreateTime(obj.getFdId());
            index = ElasticUtil.getIndexByRule(LogConstant.LogType.NOTIFY, date);
        }
        return index;
    }
}
