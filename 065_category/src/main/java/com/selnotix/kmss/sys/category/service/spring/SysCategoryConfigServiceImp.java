/*
 * Stores and reads category configuration entries: add and findByKey pass straight through to the
 * configuration DAO taken from the base service, while findByModuleKey queries entries by key and
 * returns the matching entry's value.
 */
package com.selnotix.kmss.sys.category.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.category.dao.ISysCategoryConfigDao;
import com.selnotix.kmss.sys.category.model.SysCategoryConfig;
import com.selnotix.kmss.sys.category.service.ISysCategoryConfigService;

import java.util.List;
import java.util.Map;

public class SysCategoryConfigServiceImp extends BaseServiceImp implements
        ISysCategoryConfigService {
    @Override
    public void add(Map fieldValues) throws Exception {
        ((ISysCategoryConfigDao) getBaseDao()).add(fieldValues);
    }

    @Override
    public Map findByKey() throws Exception {
        return ((ISysCategoryConfigDao) getBaseDao()).findByKey();
    }

    @Override
    public String findByModuleKey(String fdKey) throws Exception {
        String rtn = "";
        HQLInfo info = new HQLInfo();
        info.setWhereBlock("sysCategoryConfig.fdKey = :fdKey");
        info.setParameter("fdKey", fdKey);
        List list = findValue(info);
        // If several entries match, only the first returned row counts. If none match, the result
        // is the empty string, not null.
        if (list.size() > 0) {
            SysCategoryConfig sysCategoryConfig = (SysCategoryConfig) list.get(0);
            rtn = sysCategoryConfig.getFdValue();
        }
        return rtn;
    }

}
