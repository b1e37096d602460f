/*
 * Keeps LbpmAnalysisConfig records as a set that is replaced wholesale. Saving a batch first
 * clears the table with a bulk HQL delete and then adds each record through the base DAO, and
 * reading returns every stored record. Failures are logged and rethrown as RuntimeException. The
 * bulk delete passes its outcome out of the Hibernate callback as a status string.
 */
package com.selnotix.kmss.sys.lbpmmonitor.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmmonitor.service.ILbpmAnalysisConfigService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAnalysisConfig;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate5.HibernateCallback;

public class LbpmAnalysisConfigServiceImpl extends BaseServiceImp
        implements ILbpmAnalysisConfigService {
    protected final static Log logger = LogFactory
            .getLog(LbpmAnalysisConfigServiceImpl.class);

    @Override
    public void batchDeleteLbpmAnalysisConfig(
            List<LbpmAnalysisConfig> lbpmAnalysisConfigs) {
        // Removes every LbpmAnalysisConfig row in one HQL delete run inside a Hibernate callback,
        // without loading the entities first.
        String result = getBaseDao().getHibernateTemplate().execute(
                new HibernateCallback<String>() {
                    @Override
					public String doInHibernate(Session session)
                            throws HibernateException {
                        try {
                            Query query = session
                                    .createQuery(new StringBuilder(
                                            "delete from ").append(
                                                    LbpmAnalysisConfig.class
                                                            .getName())
                                            .append(" lbpmAnalysisConfig")
                                            .toString());
                            query.executeUpdate();
                        } catch (Exception e) {
                            logger.error(
                                    "batchDeleteLbpmAnalysisConfig error:" + e);
                            // The exception is swallowed inside the callback and reported as
                            // "fail", which the check below turns into a RuntimeException; the
                            // original cause survives only in the log.
                            return "fail";
                        }
                        return "success";
                    }
                });
        if ("fail".equals(result)) {
            throw new RuntimeException(
                    "batchDeleteLbpmAnalysisConfig excute error ");
        }
    }

    @Override
    public void batchSaveLbpmAnalysisConfig(
            List<LbpmAnalysisConfig> lbpmAnalysisConfigs) {

        // Clearing first makes the save a replace: after a successful call the table holds the
        // records in the list and nothing else.
        batchDeleteLbpmAnalysisConfig(lbpmAnalysisConfigs);

        // A null or empty list leaves the table empty, because the delete has already run.
        if (CollectionUtils.isNotEmpty(lbpmAnalysisConfigs)) {
            for (int i = 0; i < lbpmAnalysisConfigs.size(); i++) {
                try {
                    // The first failing add stops the loop, and this method does not undo the
                    // records added before it.
                    getBaseDao().add((IBaseModel) lbpmAnalysisConfigs.get(i));
                } catch (Exception e) {
                    logger.error("batchSaveLbpmAnalysisConfig error:" + e);
                    throw new RuntimeException(
                            "batchSaveLbpmAnalysisConfig excute error ");
                }
            }

        }

    }

    @Override
    public List<LbpmAnalysisConfig> queryLbpmAnalysisConfig() {
        try {
            HQLInfo hQLInfo = new HQLInfo();
            hQLInfo.setFromBlock(LbpmAnalysisConfig.class.getName());
            hQLInfo.setModelName(LbpmAnalysisConfig.class.getName());
            // No where block is set, so every stored record is returned.
            return getBaseDao().findList(hQLInfo);

        } catch (Exception e) {
            logger.error("batchSaveLbpmAnalysisConfig error:", e);
            throw new RuntimeException("queryLbpmAnalysisConfig excute error ");
        }
    }

}
