/*
 * Records and sums loan execution ledger rows. Each row links a loan id and a person to a source
 * document (model name and id), with a type code, an amount and a multiplier. The add overloads
 * write rows, and the two delete methods remove them by source document or by loan. The query
 * methods run native SQL and return money maps keyed by short strings. Each aggregate first
 * fetches the ids of the latest transfer per loan (status other than '10'), then sums type '1',
 * type '2' and type '3' amounts plus a transfer-out total limited to those ids; getLoanInfo builds
 * on getLoanExecuteDetailControl.
 */
package com.selnotix.kmss.fssc.loan.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.fssc.loan.model.FsscLoanExecuteDetail;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.fssc.loan.model.FsscLoanTransfer;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanExecuteDetailService;
import com.selnotix.kmss.fssc.loan.service.IFsscLoanMainService;
import com.selnotix.kmss.fssc.loan.util.FsscLoanUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ledger service on top of ExtendDataServiceImp. It holds no state besides the lazily fetched loan
 * main service and a logger.
 */
public class FsscLoanExecuteDetailServiceImp extends ExtendDataServiceImp
        implements IFsscLoanExecuteDetailService {
    private static Logger logger = LoggerFactory
            .getLogger(FsscLoanExecuteDetailServiceImp.class);

    /**
     * Stays null until getFsscLoanMainService first runs, which fetches the bean from Spring and
     * caches it here.
     */
    private IFsscLoanMainService fsscLoanMainService;

    /**
     * Lets the parent copy form fields first, then refreshes the alter time only when the result
     * is an execute detail; any other model type comes back unchanged.
     */
    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
            ConvertorContext context) throws Exception {
        model = super.convertBizFormToModel(form, model, context);
        if (model instanceof FsscLoanExecuteDetail) {
            FsscLoanExecuteDetail fsscLoanExecuteDetail = (FsscLoanExecuteDetail) model;
            fsscLoanExecuteDetail.setDocAlterTime(new Date());
        }
        return model;
    }

    /**
     * Creates a fresh detail with create and alter times set to now, then lets FsscLoanUtil fill
     * the remaining fields from the request before it is returned.
     */
    public IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {
        FsscLoanExecuteDetail fsscLoanExecuteDetail = new FsscLoanExecuteDetail();
        fsscLoanExecuteDetail.setDocCreateTime(new Date());
        fsscLoanExecuteDetail.setDocAlterTime(new Date());
        FsscLoanUtil.initModelFromRequest(fsscLoanExecuteDetail,
                requestContext);
        return fsscLoanExecuteDetail;
    }

    /**
     * Left empty, so no extra form fields are prepared for this model.
     */
    public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
            RequestContext requestContext) throws Exception {
    }

    /**
     * Returns keys "1", "2", "3", "canUse" and "transfer", where canUse = sum1 - (sum2 + sum3).
     * Example: type 1 rows of 1000 (multiplier 1) and 200 (multiplier -1), one type 2 row of 100
     * and one type 3 row of 300 give sum1 = 800 and canUse = 800 - 400 = 400. With both ids blank,
     * no filter is added and every ledger row is summed.
     */
    @Override
    public Map<String, Double> getLoanExecuteDetailControl(String fdLoanMainId,
            String fdPersonId) throws Exception {
        Map<String, Double> map = new HashMap<>();
        // The inner select takes the newest create time per loan among transfers whose status is
        // not '10'. The right join maps it back to transfer ids, so two transfers with the same
        // newest time both appear.
        StringBuilder transferSql = new StringBuilder();
        transferSql.append(
                "select transfer.fd_id from fssc_loan_transfer transfer right join( ");
        transferSql.append(
                " select fd_loan_main_id,max(doc_create_time) doc_create_time from fssc_loan_transfer where doc_status<>'10' ");
        transferSql.append(
                " group by fd_loan_main_id) lastest on (lastest.doc_create_time=transfer.doc_create_time and transfer.fd_loan_main_id=lastest.fd_loan_main_id)");
        transferSql
                .append("where transfer.fd_loan_main_id=:fdLoanMainId");
        // String.valueOf turns a null loan id into the text "null", which matches no loan; the
        // list is then empty and the IN filter below is left out.
        List<String> lastestIdList = getBaseDao().getHibernateSession()
                .createNativeQuery(transferSql.toString())
                .setParameter("fdLoanMainId", String.valueOf(fdLoanMainId)).list();
        StringBuffer sql = new StringBuffer();
        sql.append(
                " select sum(case when detail.fd_type = '1' ");
        // The model-name filter sits inside the first CASE, so it narrows only the type '1' sum. A
        // loan id restricts it to loan main rows even when a person id is also given; a person id
        // alone also admits transfer rows.
        if (StringUtil.isNotNull(fdLoanMainId)) {
            sql.append(" and detail.fd_model_name = '"
                    + FsscLoanMain.class.getName() + "' ");
        } else if (StringUtil.isNotNull(fdPersonId)) {
            sql.append(" and (detail.fd_model_name = '"
                    + FsscLoanMain.class.getName() + "' or detail.fd_model_name = '"
                    + FsscLoanTransfer.class.getName() + "') ");
        }
        // Multiplying by the multiplier lets type '1' rows with multiplier -1 reduce the first
        // total instead of adding to it.
        sql.append(
                " then detail.fd_money*detail.fd_multiplier else 0 End) as fdMoneyOne, ");
        sql.append(
                " sum(case when detail.fd_type = '2' then detail.fd_money else 0 End) as fdMoneyTwo, ");
        sql.append(
                " sum(case when detail.fd_type = '3' then detail.fd_money else 0 End) as fdMoneyThree, ");
        // The fourth column adds up outgoing transfer rows (type '1', multiplier -1) as positive
        // amounts, limited to the latest transfer ids when any were found.
        sql.append(" sum(case when detail.fd_type = '1' and detail.fd_model_name = '"
                + FsscLoanTransfer.class.getName() + "' and detail.fd_multiplier = '-1'  ");
        if (!ArrayUtil.isEmpty(lastestIdList)) {
            sql.append(" and " + HQLUtil.buildLogicIN("detail.fd_model_id", lastestIdList) + "");
        }
        sql.append(" then detail.fd_money else 0 End) as fdMoneyFour");
        sql.append(" from fssc_loan_execute_detail  detail  ");
        // The constant true condition lets each optional filter below start with "and" whether or
        // not another filter came before it.
        sql.append(" where 1=1 ");
        if (StringUtil.isNotNull(fdLoanMainId)) {
            sql.append(
                    " and detail.fd_loan_id = :fdLoanMainId ");
        }
        if (StringUtil.isNotNull(fdPersonId)) {
            sql.append(
                    " and detail.fd_person_id = :fdPersonId ");
        }
        Query query = getBaseDao().getHibernateSession()
                .createNativeQuery(sql.toString());
        // These checks mirror the ones that appended the placeholders, so each parameter is bound
        // only when its name is actually in the SQL.
        if (StringUtil.isNotNull(fdLoanMainId)) {
            query.setParameter("fdLoanMainId", fdLoanMainId);
        }
        if (StringUtil.isNotNull(fdPersonId)) {
            query.setParameter("fdPersonId", fdPersonId);
        }
        List<Object[]> list = query.list();
        // An aggregate without GROUP BY returns one row of nulls when nothing matches, so the null
        // checks send that case to the zero map below.
        if (!list.isEmpty() && list.get(0) != null) {
            Object[] objs = list.get(0);
            if (objs != null && objs[0] != null && objs[1] != null
                    && objs[2] != null) {
                double fdMoney1 = FsscNumberUtil.doubleToUp(objs[0] + "");
                double fdMoney2 = FsscNumberUtil.doubleToUp(objs[1] + "");
                double fdMoney3 = FsscNumberUtil.doubleToUp(objs[2] + "");
                double fdMoney4 = FsscNumberUtil.doubleToUp(objs[3] + "");

                map.put("1", fdMoney1);
                map.put("2", fdMoney2);
                map.put("3", fdMoney3);
                // canUse is the type '1' total minus the combined type '2' and type '3' totals.
                map.put("canUse", FsscNumberUtil.getSubtraction(fdMoney1,
                        FsscNumberUtil.getAddition(fdMoney2, fdMoney3)));
                map.put("transfer", fdMoney4);
                return map;
            }
        }
        // Fallback when no row matched: every key, including "transfer", is reported as 0.0.
        map.put("1", 0.0);
        map.put("2", 0.0);
        map.put("3", 0.0);
        map.put("canUse", 0.0);
        map.put("transfer", 0.0);
        return map;
    }

    /**
     * Same five keys as getLoanExecuteDetailControl, summed over every loan built from the given
     * template rather than over a single loan. If the template has no loans, the zero map is
     * returned without running any SQL.
     */
    @Override
    public Map<String, Double> getLoanExecuteDetailControlByTemp(
            String fdTemplateId, String fdPersonId) throws Exception {
        Map<String, Double> map = new HashMap<>();
        HQLInfo hqlInfo = new HQLInfo();
        // Loads the full loan entities through the loan main service only to collect their ids for
        // the IN list below.
        hqlInfo.setWhereBlock("fsscLoanMain.docTemplate.fdId=:fdId");
        hqlInfo.setParameter("fdId", fdTemplateId);
        List<FsscLoanMain> loanMainList = getFsscLoanMainService()
                .findList(hqlInfo);
        List<String> idList = new ArrayList<>();
        for (FsscLoanMain main : loanMainList) {
            idList.add(main.getFdId());
        }

        if (!ArrayUtil.isEmpty(idList)) {
            // This transfer query has no loan filter, so it returns the latest transfer ids of
            // every loan. Only those whose ids appear in the ledger rows of the selected loans
            // affect the fourth sum.
            StringBuilder transferSql = new StringBuilder();
            transferSql.append(
                    "select transfer.fd_id from fssc_loan_transfer transfer right join( ");
            transferSql.append(
                    " select fd_loan_main_id,max(doc_create_time) doc_create_time from fssc_loan_transfer where doc_status<>'10' ");
            transferSql.append(
                    " group by fd_loan_main_id) lastest on (lastest.doc_create_time=transfer.doc_create_time and transfer.fd_loan_main_id=lastest.fd_loan_main_id)");
            List<String> lastestIdList = getBaseDao().getHibernateSession()
                    .createNativeQuery(transferSql.toString()).list();
            StringBuffer sql = new StringBuffer();
            sql.append(
                    " select sum(case when detail.fd_type = '1' ");
            // Without a person id, type '1' rows of any model name count toward the first sum.
            if (StringUtil.isNotNull(fdPersonId)) {
                sql.append(" and (detail.fd_model_name = '"
                        + FsscLoanMain.class.getName() + "' or detail.fd_model_name = '"
                        + FsscLoanTransfer.class.getName() + "') ");
            }
            sql.append(
                    " then detail.fd_money*detail.fd_multiplier else 0 End) as fdMoneyOne, ");
            sql.append(
                    " sum(case when detail.fd_type = '2' then detail.fd_money else 0 End) as fdMoneyTwo, ");
            sql.append(
                    " sum(case when detail.fd_type = '3' then detail.fd_money else 0 End) as fdMoneyThree, ");
            sql.append(
                    " sum(case when detail.fd_type = '1' and detail.fd_model_name = '"
                            + FsscLoanTransfer.class.getName()
                            + "' and detail.fd_multiplier = '-1'  ");
            if (!ArrayUtil.isEmpty(lastestIdList)) {
                sql.append(
                        " and " + HQLUtil.buildLogicIN("detail.fd_model_id", lastestIdList) + "");
            }
            sql.append(" then detail.fd_money else 0 End) as fdMoneyFour");
            sql.append(" from fssc_loan_execute_detail  detail  ");
            sql.append(" where 1=1 ");
            // Always true inside the outer check; the loan ids are written into the SQL text by
            // buildLogicIN rather than bound as a parameter.
            if (!ArrayUtil.isEmpty(idList)) {
                sql.append(
                        " and " + HQLUtil.buildLogicIN("detail.fd_loan_id", idList) + "");
            }
            if (StringUtil.isNotNull(fdPersonId)) {
                sql.append(
                        " and detail.fd_person_id = :fdPersonId ");
            }
            Query query = getBaseDao().getHibernateSession()
                    .createNativeQuery(sql.toString());
            if (StringUtil.isNotNull(fdPersonId)) {
                query.setParameter("fdPersonId", fdPersonId);
            }
            List<Object[]> list = query.list();
            if (!list.isEmpty() && list.get(0) != null) {
                Object[] objs = list.get(0);
                if (objs != null && objs[0] != null && objs[1] != null
                        && objs[2] != null) {
                    double fdMoney1 = FsscNumberUtil.doubleToUp(objs[0] + "");
                    double fdMoney2 = FsscNumberUtil.doubleToUp(objs[1] + "");
                    double fdMoney3 = FsscNumberUtil.doubleToUp(objs[2] + "");
                    double fdMoney4 = FsscNumberUtil.doubleToUp(objs[3] + "");
                    map.put("1", fdMoney1);
                    map.put("2", fdMoney2);
                    map.put("3", fdMoney3);
                    map.put("canUse", FsscNumberUtil.getSubtraction(fdMoney1,
                            FsscNumberUtil.getAddition(fdMoney2, fdMoney3)));
                    map.put("transfer", fdMoney4);

                    return map;
                }
            }
        }

        map.put("1", 0.0);
        map.put("2", 0.0);
        map.put("3", 0.0);
        map.put("canUse", 0.0);
        map.put("transfer", 0.0);
        return map;
    }

    /**
     * Builds one map per loan id, with keys fdLoanMoney, fdLoanMoney20, fdLoanMoney30,
     * fdLoanMoneyNot, fdLoanMoneyCanUse and fdLoanMoneyTransfer. An empty or null id list yields
     * an empty map, and loans that have no ledger rows are absent from the result.
     */
    @Override
    public Map<String, Map<String, Double>> getLoanExecuteDetailControlSearch(
            List<String> fdLoanMainIds) throws Exception {
        Map<String, Map<String, Double>> rteMap = new HashMap<>();
        if (ArrayUtil.isEmpty(fdLoanMainIds)) {
            return rteMap;
        }
        StringBuilder transferSql = new StringBuilder();
        transferSql.append(
                "select transfer.fd_id from fssc_loan_transfer transfer right join( ");
        transferSql.append(
                " select fd_loan_main_id,max(doc_create_time) doc_create_time from fssc_loan_transfer where doc_status<>'10' ");
        transferSql.append(
                " group by fd_loan_main_id) lastest on (lastest.doc_create_time=transfer.doc_create_time and transfer.fd_loan_main_id=lastest.fd_loan_main_id)");
        List<String> lastestIdList = getBaseDao().getHibernateSession()
                .createNativeQuery(transferSql.toString()).list();
        Map<String, Double> map = null;
        StringBuffer sql = new StringBuffer();
        // Column 0 is the loan id and columns 1 to 4 are the sums. Here type '1' counts only loan
        // main rows and ignores the multiplier.
        sql.append(
                " select detail.fd_loan_id,sum(case when detail.fd_type = '1' and detail.fd_model_name = 'com.selnotix.kmss.fssc.loan.model.FsscLoanMain' then detail.fd_money else 0 End) as fdMoneyOne, ");
        sql.append(
                " sum(case when detail.fd_type = '2' then detail.fd_money else 0 End) as fdMoneyTwo, ");
        sql.append(
                " sum(case when detail.fd_type = '3' then detail.fd_money else 0 End) as fdMoneyThree, ");
        sql.append(
                " sum(case when detail.fd_type = '1' and detail.fd_model_name = 'com.selnotix.kmss.fssc.loan.model.FsscLoanTransfer' and detail.fd_multiplier = '-1' ");
        if (!ArrayUtil.isEmpty(lastestIdList)) {
            sql.append(
                    " and " + HQLUtil.buildLogicIN("detail.fd_model_id", lastestIdList) + "");
        }
        sql.append("then detail.fd_money else 0 End) as fdMoneyFour ");
        sql.append(" from fssc_loan_execute_detail  detail  ");
        sql.append(" where 1=1 ");
        sql.append(" and "
                + HQLUtil.buildLogicIN(" detail.fd_loan_id ", fdLoanMainIds));
        // Grouping by loan gives one result row per loan that has ledger rows, so each loan gets
        // its own totals.
        sql.append(" group by detail.FD_LOAN_ID ");
        Query query = getBaseDao().getHibernateSession()
                .createNativeQuery(sql.toString());
        List<Object[]> list = query.list();
        if (!list.isEmpty() && list.get(0) != null) {
            for (Object[] objs : list) {
                // A row with any null column is skipped, which leaves that loan out of the
                // returned map.
                if (objs != null && objs[0] != null && objs[1] != null
                        && objs[2] != null && objs[3] != null
                        && objs[4] != null) {
                    String fdLoanMainId = objs[0] + "";
                    double fdMoney1 = FsscNumberUtil.doubleToUp(objs[1] + "");
                    double fdMoney2 = FsscNumberUtil.doubleToUp(objs[2] + "");
                    double fdMoney3 = FsscNumberUtil.doubleToUp(objs[3] + "");
                    double fdMoney4 = FsscNumberUtil.doubleToUp(objs[4] + "");
                    map = new HashMap<>();
                    map.put("fdLoanMoney", fdMoney1);
                    map.put("fdLoanMoney30", fdMoney3);
                    // Example: fdLoanMoney 1000, fdLoanMoney20 100 and fdLoanMoney30 300 give
                    // fdLoanMoneyNot 700 and fdLoanMoneyCanUse 600.
                    map.put("fdLoanMoneyNot",
                            FsscNumberUtil.getSubtraction(fdMoney1, fdMoney3));
                    map.put("fdLoanMoney20", fdMoney2);
                    map.put("fdLoanMoneyCanUse", FsscNumberUtil
                            .getSubtraction(fdMoney1, FsscNumberUtil.getAddition(fdMoney2, fdMoney3)));
                    map.put("fdLoanMoneyTransfer", fdMoney4);
                    rteMap.put(fdLoanMainId, map);
                }
            }

            return rteMap;
        }

        return rteMap;
    }

    /**
     * Totals for the current user, plus totalCount stored as a Double. totalCount counts undeleted
     * loans in status '20' or '30' where the user is an offsetter and also the loan person or the
     * charge person.
     */
    @Override
    public Map<String, Double> getLoanExecuteDetailPersonSum()
            throws Exception {
        StringBuilder transferSql = new StringBuilder();
        transferSql.append(
                "select transfer.fd_id from fssc_loan_transfer transfer right join( ");
        transferSql.append(
                " select fd_loan_main_id,max(doc_create_time) doc_create_time from fssc_loan_transfer where doc_status<>'10' ");
        transferSql.append(
                " group by fd_loan_main_id) lastest on (lastest.doc_create_time=transfer.doc_create_time and transfer.fd_loan_main_id=lastest.fd_loan_main_id)");
        List<String> lastestIdList = getBaseDao().getHibernateSession()
                .createSQLQuery(transferSql.toString()).list();
        Map<String, Double> map1 = null;
        String countSql = "";
        // The same user id feeds the offsetter match, which is written into the SQL text, and the
        // three bound parameters below.
        String userId = UserUtil.getKMSSUser().getUserId();
        countSql = " select count(*) from fssc_loan_main a, fssc_loan_main_offsetter b, sys_org_element c where a.fd_id=b.fd_source_id "
                + "and b.fd_target_id=c.fd_id and (a.doc_status IN ('20' , '30')) and a.doc_delete_flag=0 AND "
                + " c.fd_id='" + userId + "'";
        countSql += " AND (a.fd_loan_person_id= :fdLoanPersonId OR a.fd_loan_charge_person_id= :fdLoanChargePersonId  ) ";
        Query countQuery = getBaseDao().getHibernateSession()
                .createSQLQuery(countSql.toString());
        countQuery.setParameter("fdLoanPersonId", userId);
        countQuery.setParameter("fdLoanChargePersonId", userId);
        Object obj = countQuery.uniqueResult();
        // count(*) always returns exactly one row, so its text form parses to the integer count.
        int totalCount = Integer.parseInt(obj.toString());

        StringBuffer sql = new StringBuffer();
        sql.append(
                " select sum(case when detail.fd_type = '1' and detail.fd_model_name = 'com.selnotix.kmss.fssc.loan.model.FsscLoanMain' then detail.fd_money else 0 End) as fdMoneyOne, ");
        sql.append(
                " sum(case when detail.fd_type = '2' then detail.fd_money else 0 End) as fdMoneyTwo, ");
        sql.append(
                " sum(case when detail.fd_type = '3' then detail.fd_money else 0 End) as fdMoneyThree, ");
        sql.append(
                " sum(case when detail.fd_type = '1' and detail.fd_model_name = 'com.selnotix.kmss.fssc.loan.model.FsscLoanTransfer' and detail.fd_multiplier = '-1' ");
        if (!ArrayUtil.isEmpty(lastestIdList)) {
            sql.append(
                    " and " + HQLUtil.buildLogicIN("detail.fd_model_id", lastestIdList) + "");
        }
        sql.append("then detail.fd_money else 0 End) as fdMoneyFour ,");
        // The fifth column adds up incoming transfer rows (multiplier 1), limited to the latest
        // transfer ids when any were found, just like the outgoing fourth column.
        sql.append(
                " sum(case when detail.fd_type = '1' and detail.fd_model_name = 'com.selnotix.kmss.fssc.loan.model.FsscLoanTransfer' and detail.fd_multiplier = '1' ");
        if (!ArrayUtil.isEmpty(lastestIdList)) {
            sql.append(
                    " and " + HQLUtil.buildLogicIN("detail.fd_model_id", lastestIdList) + "");
        }
        sql.append("then detail.fd_money else 0 End) as fdMoneyFive ");
        sql.append(" from fssc_loan_execute_detail  detail    ");
        sql.append(" where 1=1 ");
        // Only rows booked to the current user are summed; a single result row comes back because
        // there is no GROUP BY.
        sql.append(" and (detail.fd_person_id = :fdPersonId )  ");
        Query query2 = getBaseDao().getHibernateSession()
                .createSQLQuery(sql.toString());
        query2.setParameter("fdPersonId", userId);
        map1 = new HashMap<>();
        List<Object[]> list = query2.list();
        if (!list.isEmpty() && list.get(0) != null) {
            for (Object[] objs : list) {
                double fdMoney1 = 0;
                double fdMoney2 = 0;
                double fdMoney3 = 0;
                double fdMoney4 = 0;
                double fdMoney5 = 0;
                // Each null sum defaults to 0, so a user with no ledger rows still gets every key
                // set to 0.0.
                if (objs[0] != null) {
                    fdMoney1 = FsscNumberUtil.doubleToUp(objs[0] + "");
                }
                if (objs[1] != null) {
                    fdMoney2 = FsscNumberUtil.doubleToUp(objs[1] + "");
                }
                if (objs[2] != null) {
                    fdMoney3 = FsscNumberUtil.doubleToUp(objs[2] + "");
                }
                if (objs[3] != null) {
                    fdMoney4 = FsscNumberUtil.doubleToUp(objs[3] + "");
                }
                if (objs[4] != null) {
                    fdMoney5 = FsscNumberUtil.doubleToUp(objs[4] + "");
                }
                // fdLoanMoney adjusts the loan main total for transfers: outgoing amounts are
                // subtracted and incoming ones added. Example: 1000 - 200 + 50 = 850. The other
                // derived keys still use the unadjusted first sum.
                map1.put("fdLoanMoney", FsscNumberUtil.getAddition(
                        FsscNumberUtil.getSubtraction(fdMoney1, fdMoney4),
                        fdMoney5));
                map1.put("fdLoanMoney30", fdMoney3);
                map1.put("fdLoanMoneyNot",
                        FsscNumberUtil.getSubtraction(fdMoney1, fdMoney3));
                map1.put("fdLoanMoney20", fdMoney2);
                map1.put("fdLoanMoneyCanUse", FsscNumberUtil.getSubtraction(fdMoney1,
                        FsscNumberUtil.getAddition(fdMoney2, fdMoney3)));
                map1.put("fdLoanMoneyTransfer", fdMoney4);
                map1.put("totalCount",
                        Double.valueOf(totalCount + ""));
            }

            return map1;
        }
        // Reached only when the result list is empty or its first row is null; in that case the
        // map holds totalCount alone.
        map1.put("totalCount", Double.valueOf(totalCount));
        return map1;

    }

    /**
     * Looks the loan up by primary key. It returns false and writes nothing when the loan is not
     * found; otherwise it passes the loan to the overload below.
     */
    @Override
    public Boolean add(String fdType, String fdPersonId, String fdLoanId,
            String fdModelId, String fdModelName, String fdModelNumber,
            String fdModelSubject, SysOrgPerson fdModelReceive, double fdMoney,
            double fdMultiplier) throws Exception {
        FsscLoanMain fsscLoanMain = (FsscLoanMain) getFsscLoanMainService()
                .findByPrimaryKey(fdLoanId);
        if (fsscLoanMain == null) {
            return false;
        }
        return add(fdType, fdPersonId, fsscLoanMain, fdModelId, fdModelName,
                fdModelNumber, fdModelSubject, fdModelReceive, fdMoney,
                fdMultiplier);
    }

    /**
     * The loan id, number and expected date are copied from fdLoanMain, which must not be null.
     * The method returns true once the inherited add call returns, and a failed save surfaces as
     * an exception.
     */
    @Override
    public Boolean add(String fdType, String fdPersonId,
            FsscLoanMain fdLoanMain, String fdModelId, String fdModelName,
            String fdModelNumber, String fdModelSubject,
            SysOrgPerson fdModelReceive, double fdMoney, double fdMultiplier)
            throws Exception {
        FsscLoanExecuteDetail fsscLoanExecuteDetail = new FsscLoanExecuteDetail();
        fsscLoanExecuteDetail.setFdMultiplier(fdMultiplier);
        fsscLoanExecuteDetail.setFdMoney(fdMoney);
        fsscLoanExecuteDetail.setFdPersonId(fdPersonId);
        fsscLoanExecuteDetail.setFdLoanId(fdLoanMain.getFdId());
        fsscLoanExecuteDetail.setFdLoanNumber(fdLoanMain.getDocNumber());
        fsscLoanExecuteDetail.setFdExpectedDate(fdLoanMain.getFdExpectedDate());
        fsscLoanExecuteDetail.setFdModelId(fdModelId);
        fsscLoanExecuteDetail.setFdModelName(fdModelName);
        fsscLoanExecuteDetail.setFdModelNumber(fdModelNumber);
        fsscLoanExecuteDetail.setFdModelSubject(fdModelSubject);
        fsscLoanExecuteDetail.setFdModelReceive(fdModelReceive);
        fsscLoanExecuteDetail.setFdType(fdType);
        add(fsscLoanExecuteDetail);
        logger.info("save FsscLoanExecuteDetail : add FsscLoanExecuteDetail success !");
        return true;
    }

    /**
     * A blank model id or model name returns 0 without touching the database. A blank fdType
     * deletes every type recorded for that source document.
     */
    @Override
    public int delete(String fdModelId, String fdModelName, String fdType)
            throws Exception {
        if (StringUtil.isNull(fdModelId) || StringUtil.isNull(fdModelName)) {
            return 0;
        }
        StringBuilder hql = new StringBuilder();
        hql.append(
                " delete from FsscLoanExecuteDetail fsscLoanExecuteDetail where ");
        hql.append(
                " fsscLoanExecuteDetail.fdModelId = :fdModelId and fsscLoanExecuteDetail.fdModelName = :fdModelName ");
        if (StringUtil.isNotNull(fdType)) {
            hql.append(" and fsscLoanExecuteDetail.fdType = :fdType ");
        }
        // The delete runs as a bulk HQL statement, and its result is the number of rows removed.
        Query query = getBaseDao().getHibernateSession()
                .createQuery(hql.toString()).setParameter("fdModelId", fdModelId)
                .setParameter("fdModelName", fdModelName);
        if (StringUtil.isNotNull(fdType)) {
            // fdType is bound as a String, matching the property's type.
            query.setParameter("fdType", fdType);
        }
        int count = query.executeUpdate();
        logger.info("delete FsscLoanExecuteDetail : delete row [" + count
                + "] , FsBaseExpenseDetail.fdModelId [" + fdModelId
                + "] , FsBaseExpenseDetail.fdModelName [" + fdModelName
                + "] , FsBaseExpenseDetail.fdType [" + fdType + "]");
        return count;
    }

    /**
     * Removes every ledger row of one loan, whatever its type or source document; a blank loan id
     * returns 0 without running the delete.
     */
    @Override
    public int deleteByLoanId(String fdLoanId) throws Exception {
        if (StringUtil.isNull(fdLoanId)) {
            return 0;
        }
        StringBuilder hql = new StringBuilder();
        hql.append(
                " delete from FsscLoanExecuteDetail fsscLoanExecuteDetail ");
        hql.append(" where fsscLoanExecuteDetail.fdLoanId = :fdLoanId ");
        Query query = getBaseDao().getHibernateSession()
                .createQuery(hql.toString())
                .setParameter("fdLoanId", fdLoanId);
        int count = query.executeUpdate();
        logger.info("delete FsscLoanExecuteDetail : delete row [" + count
                + "] , FsBaseExpenseDetail.fdLoanId [" + fdLoanId + "]");
        return count;
    }

    /**
     * 查询借款信息
     */
    @Override
    public JSONArray getLoanInfo(String fdPersonId, String fdLoanIds)
            throws Exception {
        // Returns null, not an empty array, when the person id is blank. Otherwise it covers loans
        // in status '30' that list the person among their offsetters, and runs one
        // getLoanExecuteDetailControl call per loan.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        if (StringUtil.isNull(fdPersonId)) {
            return null;
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fsscLoanMain.docStatus = '30' and fsscLoanMain.fdOffsetters.fdId = :fdPersonId ");
        hqlInfo.setParameter("fdPersonId", fdPersonId);
        List<FsscLoanMain> mainList = getFsscLoanMainService().findList(hqlInfo);
        for (FsscLoanMain main : mainList) {
            jsonObject = new JSONObject();
            jsonObject.put("fdLoanId", main.getFdId());
            // Each loan is expected to have a loan person, because its name is read here without a
            // null check.
            jsonObject.put("fdLoanPersonName", main.getFdLoanPerson().getFdName());
            jsonObject.put("fdNumber", main.getDocNumber());
            jsonObject.put("docSubject", main.getDocSubject());
            Map<String, Double> moneyMap = getLoanExecuteDetailControl(main.getFdId(), null);
            // A loan whose usable amount is zero or less is skipped unless its id occurs in
            // fdLoanIds. That test is a plain substring search on the text, so a comma-separated
            // list works.
            if ((StringUtil.isNull(fdLoanIds) || fdLoanIds.indexOf(main.getFdId()) == -1) && moneyMap.get("canUse") <= 0) {
                continue;
            }
            jsonObject.put("fdLoanMoney", moneyMap.get("1"));
            jsonObject.put("fdAlreadyUseLoanMoney", moneyMap.get("3"));
            // The offsettable amount and the left amount are both set to the same canUse value.
            jsonObject.put("fdCanOffsetMoney", moneyMap.get("canUse"));
            jsonObject.put("fdLeftMoney", moneyMap.get("canUse"));
            jsonArray.add(jsonObject);
        }
        return jsonArray;
    }

    /**
     * True when the loan has at least one type '2' ledger row; a blank loan id gives false. The
     * matching rows are loaded as a full list only to check that it is not empty.
     */
    @Override
    public boolean isExist20RepaymentData(String fdLoanId) throws Exception {
        if (StringUtil.isNull(fdLoanId)) {
            return false;
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(
                " fsscLoanExecuteDetail.fdType = :fdType and fsscLoanExecuteDetail.fdLoanId = :fdLoanId ");
        hqlInfo.setParameter("fdType", "2");
        hqlInfo.setParameter("fdLoanId", fdLoanId);
        return !ArrayUtil.isEmpty(findList(hqlInfo));
    }

    /**
     * Fetches the bean named "fsscLoanMainService" from Spring on first use and reuses the cached
     * instance on later calls.
     */
    public IFsscLoanMainService getFsscLoanMainService() {
        if (fsscLoanMainService == null) {
            fsscLoanMainService = (IFsscLoanMainService) SpringBeanUtil
                    .getBean("fsscLoanMainService");
        }
        return fsscLoanMainService;
    }
}
