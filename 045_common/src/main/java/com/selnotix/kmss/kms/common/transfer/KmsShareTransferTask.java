/*
 * Migrates person-targeted shares into the goal table. It reads each kms_share_main row whose
 * share type is 'person' and whose goal_person_ids column is filled, splits that column on ';',
 * and inserts one kms_share_goal row per id, linked back to the share's fd_id. run is the task
 * entry point and turns any exception from the migration into an error result.
 * getTextTypeIsNullSQLPart supplies the database-specific non-empty test used in the select's
 * where clause.
 */
package com.selnotix.kmss.kms.common.transfer;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.admin.transfer.constant.ISysAdminTransferConstant;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmsShareTransferTask implements ISysAdminTransferTask {

    private static Logger logger = LoggerFactory.getLogger(KmsShareTransferTask.class);
    /**
     * Returns OK only when the whole migration finishes without throwing; any exception is
     * wrapped, with its cause attached, in an error result instead of propagating.
     */
    public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext){
        try {
            transferShareGoal();
        } catch (Exception e) {
            return new SysAdminTransferResult(ISysAdminTransferConstant.TASK_RESULT_ERROR, "迁移旧数据失败！",e);
        }
        return SysAdminTransferResult.OK;
    }

    private void transferShareGoal() throws Exception{
        String sql = new StringBuilder()
                .append("select kms_share_main.fd_id,kms_share_main.goal_person_ids")
                .append(" from kms_share_main")
                .append(" where kms_share_main.fd_share_type = 'person'")
                .append(" and (").append(getTextTypeIsNullSQLPart()).append(")")
                .toString();
        IBaseDao baseDao= (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
        Session session =baseDao.getHibernateSession();
        Query query=session.createNativeQuery(sql);
        // Each row is an Object array of [fd_id, goal_person_ids] in select order.
        List<Object[]> result = query.list();
        for (Object[] obj : result) {
            if (obj[0] != null && obj[1] != null) {
                String fdId = (String) obj[0];
                String goalPersonIds = (String) obj[1];

                if(StringUtil.isNotNull(fdId) && StringUtil.isNotNull(goalPersonIds)){
                    // A doubled or leading ';' yields an empty element that is inserted like any
                    // other id, while trailing empty elements are dropped by split.
                    String[] goalIdsArr = goalPersonIds.split(";");
                    for(String goalId:goalIdsArr) {
                        String goalSql = "insert into kms_share_goal(fd_id, fd_model_name, fd_model_id,fd_share_id) " +
                                "values(?, ?, ?, ?)";
                        NativeQuery nativeQuery=session.createNativeQuery(goalSql);
                        nativeQuery.setParameter(0, IDGenerator.generateID());
                        nativeQuery.setParameter(1, "com.selnotix.kmss.sys.organization.model.SysOrgElement");
                        nativeQuery.setParameter(2, goalId);
                        nativeQuery.setParameter(3,fdId);
                        // Declaring the touched table lets Hibernate limit flushing and cache
                        // invalidation for this native statement to kms_share_goal.
                        nativeQuery.addSynchronizedQuerySpace("kms_share_goal");
                        nativeQuery.executeUpdate();
                    }
                }
            }
        }

    }

    /**
     * Builds 'goal_person_ids is not null or <non-empty test>' and picks the test from the
     * configured hibernate.dialect. MySQL and DB2 compare against '', SQL Server checks
     * datalength, and Oracle checks the LOB length with dbms_lob.
     */
    public static String getTextTypeIsNullSQLPart() {
        String sentence = ("kms_share_main.goal_person_ids is not null or ");
        String sqlDialet = ResourceUtil
                .getKmssConfigString("hibernate.dialect");
        if (sqlDialet.contains("MySQL") || sqlDialet.contains("DB2")) {
            sentence += " kms_share_main.goal_person_ids !='' ";
        }

        if (sqlDialet.contains("SQLServer")) {
            sentence += " ISNULL(datalength (kms_share_main.goal_person_ids),0)>0 ";
        }

        if (sqlDialet.contains("Oracle")) {
            sentence += " dbms_lob.getlength(kms_share_main.goal_person_ids)>0 ";
        }

        return sentence;
    }

    }
