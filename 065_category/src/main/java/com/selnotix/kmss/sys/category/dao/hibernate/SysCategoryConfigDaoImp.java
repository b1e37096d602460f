/*
 * Stores the configuration as one SysCategoryConfig row per key. add clears the table and writes
 * one row for each map entry. findByKey reads every row back into a HashMap.
 */
package com.selnotix.kmss.sys.category.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.sys.category.dao.ISysCategoryConfigDao;
import com.selnotix.kmss.sys.category.model.SysCategoryConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SysCategoryConfigDaoImp extends BaseCoreInnerDaoImp implements
        ISysCategoryConfigDao {

    @Override
	public void add(Map fieldValues) throws Exception {
        // Clearing first means keys missing from the new map disappear; an empty map leaves the
        // table empty.
        String hql = "delete from SysCategoryConfig";
        getHibernateSession().createQuery(hql).executeUpdate();
        String key = null;
        for (Iterator it = fieldValues.keySet().iterator(); it.hasNext();) {
            key = (String) it.next();
            // Keys and values must be Strings, or the cast throws ClassCastException.
            String value = (String) fieldValues.get(key);
            SysCategoryConfig sysCategoryConfig = new SysCategoryConfig();
            sysCategoryConfig.setFdKey(key);
            sysCategoryConfig.setFdValue(value);
            add(sysCategoryConfig);
        }

    }

    @Override
	public Map findByKey() throws Exception {
        String hql = "from SysCategoryConfig";
        List appConfigs = this.getHibernateTemplate().find(hql);
        Map map = new HashMap();
        try {
            for (Iterator it = appConfigs.iterator(); it.hasNext();) {
                SysCategoryConfig sysCategoryConfig = (SysCategoryConfig) it
                        .next();
                // If two rows share a key, the later one in the result wins.
                map.put(sysCategoryConfig.getFdKey(), sysCategoryConfig.getFdValue());
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

}
