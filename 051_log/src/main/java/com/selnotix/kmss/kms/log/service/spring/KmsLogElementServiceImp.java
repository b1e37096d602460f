/*
 * Builds the person-to-log link rows (KmsLogElement) for business logs. Each row carries a person,
 * that person's hierarchy id, a role code, an order and the log time. For each log id the existing
 * rows are deleted first and then rebuilt, so a rerun replaces rows rather than adding to them.
 * The log ids come from the monthly app-log tables (operator and author), praise records (payer
 * and receiver), integral cost details and integral change records. Team lookups are cached per
 * run in a personTeamMap and noTeamSet that are passed down the call chain. Team rows are only
 * attached when the data dictionary has the KmsIntegralTeam model.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.handle.IKmsLogHandle;
import com.selnotix.kmss.kms.log.handle.KmsLogHandleFactory;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.kms.log.model.KmsLogElement;
import com.selnotix.kmss.kms.log.model.KmsLogElementTeam;
import com.selnotix.kmss.kms.log.part.KmsLogPartition;
import com.selnotix.kmss.kms.log.service.IKmsLogElementService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.praise.model.SysPraiseInfo;
import com.selnotix.kmss.sys.praise.service.ISysPraiseInfoService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.SQLQuery;

/**
 * 业务日志人员关系
 *
 */
public class KmsLogElementServiceImp extends ExtendDataServiceImp implements
        IKmsLogElementService {

    /**
     * Role codes stored in fdLogInfo: 0 operator, 1 author, 2 praise payer, 3 receiver of praise
     * or integral.
     */
    private static final int TYPE_OPERATOR = 0;

    private static final int TYPE_AUTHOR = 1;

    private static final int TYPE_PAY = 2;

    private static final int TYPE_RECEIVE = 3;

    private Log logger = LogFactory.getLog(KmsLogElementServiceImp.class);

    private ISysPraiseInfoService sysPraiseInfoService;

    /**
     * Looked up by bean name on the first call and kept in the field for later calls.
     */
    private ISysPraiseInfoService getPraiseInfoService() {
        if (sysPraiseInfoService == null) {
            sysPraiseInfoService = (ISysPraiseInfoService) SpringBeanUtil
                    .getBean("sysPraiseInfoService");
        }
        return sysPraiseInfoService;
    }

    /**
     * Set through its setter; addTeamInfoByMonth uses it to pick a handle for each app-log row,
     * and that handle derives the author.
     */
    private KmsLogHandleFactory kmsLogHandleFactory = null;

    public void setKmsLogHandleFactory(
            KmsLogHandleFactory kmsLogHandleFactory) {
        this.kmsLogHandleFactory = kmsLogHandleFactory;
    }

    /**
     * Set through its setter; used to expand department ids from integral changes into person ids.
     */
    private ISysOrgCoreService sysOrgCoreService = null;

    public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
        this.sysOrgCoreService = sysOrgCoreService;
    }

    /**
     * Fresh caches are made for each call, so team lookups are not shared between separate logs.
     * Operator and author may each be a comma-separated id list.
     */
    @Override
    public void addKmsLogElement(String fdLogId, String fdOperator,
            String fdAuthor, Date fdLogTime) throws Exception {
        // 先删除历史日志人员关系，防止重复执行
        deleteKmsLogByLogId(fdLogId);
        Map<String, List<Object>> personTeamMap = new HashMap<String, List<Object>>();
        Set<String> noTeamSet = new HashSet<String>();
        // 记录操作人
        addKmsLogElementByID(fdLogId, fdOperator, TYPE_OPERATOR, fdLogTime,
                personTeamMap, noTeamSet);
        // 记录作者
        addKmsLogElementByID(fdLogId, fdAuthor, TYPE_AUTHOR, fdLogTime,
                personTeamMap, noTeamSet);
    }

    /**
     * Loads the rows for the log id and removes them one at a time through this service's delete.
     */
    private void deleteKmsLogByLogId(String fdLogId) throws Exception {
        String hql = "FROM KmsLogElement WHERE fdLogId = :fdLogId ";
        Query query = this.getBaseDao().getHibernateSession()
                .createQuery(hql);
        query.setParameter("fdLogId", fdLogId);
        List KmsLogElementList = query.list();
        if (KmsLogElementList == null)
            return;
        for (Object object : KmsLogElementList) {
            this.delete((KmsLogElement) object);
        }
    }

    /**
     * StringUtils.split drops empty tokens, so "a,,b" gives ["a","b"] with orders 0 and 1. An id
     * that finds no element is skipped by the callee, but i still advances, so later ids keep
     * their position in the list.
     */
    private void addKmsLogElementByID(String fdLogId, String fdOrgIdStr,
            int fdLogInfo, Date fdLogTime,
            Map<String, List<Object>> personTeamMap, Set<String> noTeamSet)
            throws Exception {
        if (StringUtils.isBlank(fdOrgIdStr)) {
            return;
        }
        String[] fdOrgIds = StringUtils.split(fdOrgIdStr, ",");
        int i = 0;
        for (String fdOrgId : fdOrgIds) {
            SysOrgElement fdElement = (SysOrgElement) this
                    .findByPrimaryKey(fdOrgId,
                            SysOrgElement.class.getName(), true);
            addKmsLogElementByElement(fdLogId, fdElement, fdLogInfo,
                    fdLogTime, personTeamMap, noTeamSet, i);
            i++;
        }
    }

    private void addKmsLogElementByElement(String fdLogId,
            SysOrgElement fdElement, int fdLogInfo, Date fdLogTime,
            Map<String, List<Object>> personTeamMap, Set<String> noTeamSet,
            int index) throws Exception {
        // Null elements and blank log ids produce no row and no error.
        if (fdElement == null) {
            return;
        }
        if (StringUtils.isBlank(fdLogId)) {
            return;
        }

        // A null time is only logged; the row is still saved with a null fdLogTime.
        if (fdLogTime == null) {
            logger.error("fdLogTime is null");
            logger.error("fdLogId: " + fdLogId + ", fdLogInfo: "
                    + fdLogInfo);
        }

        String fdHierarchyId = "";
        try {
            KmsLogElement logElement = new KmsLogElement();
            fdHierarchyId = fdElement.getFdHierarchyId();
            // A blank or "0" hierarchy is replaced by the element's own id wrapped in x, e.g. id
            // "p1" becomes "xp1x", so the stored hierarchy is never blank.
            if (StringUtils.isBlank(fdHierarchyId)
                    || StringUtils.equalsIgnoreCase("0", fdHierarchyId)) {
                fdHierarchyId = "x" + fdElement.getFdId() + "x";

            }
            logElement.setFdHierarchyId(fdHierarchyId);// 组织人员层级
            logElement.setFdPersonId(fdElement.getFdId()); // 组织人员ID
            logElement.setFdLogId(fdLogId); // 业务日志ID
            logElement.setFdLogInfo(fdLogInfo);
            logElement.setFdOrder(index);
            logElement.setFdLogTime(fdLogTime);

            // 归属团队信息
            queryTeamInfo(fdElement, logElement, personTeamMap, noTeamSet);

            this.add(logElement);
        } catch (Exception e) {
            logger.error(e);
            logger.error("fdLogId: " + fdLogId + ", fdHierarchyId: "
                    + fdHierarchyId + ", fdLogInfo: " + fdLogInfo);
            throw e;
        }
    }

    /**
     * Attaches the teams of the person's whole org chain to the unsaved element. A person is
     * queried at most once per run: empty results go into noTeamSet and found lists into
     * personTeamMap.
     */
    @SuppressWarnings("unchecked")
    private void queryTeamInfo(SysOrgElement fdElement,
            KmsLogElement fdLogElement, Map<String, List<Object>> personTeamMap,
            Set<String> noTeamSet) {
        SysDictModel model = SysDataDict.getInstance()
                .getModel("com.selnotix.kmss.kms.integral.model.KmsIntegralTeam");
        if (model == null) {
            return;
        }
        String personId = fdElement.getFdId();
        if (noTeamSet.contains(personId)) {
            return;
        }
        List teamInfos = personTeamMap.get(personId);
        if (teamInfos == null) {
            // 查询归属团队
            String hid = fdElement.getFdHierarchyId();
            if (StringUtils.isBlank(hid)
                    || StringUtils.equalsIgnoreCase("0", hid)) {
                hid = "x" + fdElement.getFdId() + "x";
            }
            // Splitting on x gives every org id in the chain, e.g. "xd1xp1x" gives ["d1","p1"].
            // The person then gets any team that lists either id.
            String[] fdElementIds = StringUtils.split(hid, "x");
            // 查询层级中各组织所属的团队
            String sql = " SELECT DISTINCT fd_team_id FROM kms_integral_team_person "
                    + " WHERE fd_person_id IN (:fdElementIds)";
            SQLQuery query = this.getBaseDao().getHibernateSession()
                    .createSQLQuery(sql);
            query.setParameterList("fdElementIds", fdElementIds);
            teamInfos = query.list();
        }
        // An empty or null result is remembered, so the same person is skipped without a query for
        // the rest of the run.
        if (teamInfos == null || teamInfos.isEmpty()) {
            noTeamSet.add(personId);
            return;
        }

        personTeamMap.put(personId, teamInfos);

        // One team row is made per distinct team id, each pointing back to the element. The list
        // is set before the caller runs this.add.
        List<KmsLogElementTeam> teamList = new ArrayList<KmsLogElementTeam>();
        for (Object object : teamInfos) {
            String fdTeamId = this.obj2Str(object);
            KmsLogElementTeam team = new KmsLogElementTeam();
            team.setFdLogElement(fdLogElement);
            team.setFdTeamId(fdTeamId);
            teamList.add(team);
        }
        fdLogElement.setFdTeamList(teamList);

    }

    /**
     * Does nothing unless the KmsIntegralTeam model exists. The three passes share one cache, so
     * each person's teams are queried at most once overall.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void addKmsIntegralElement(Date startTime, Date endTime)
            throws Exception {
        SysDictModel model = SysDataDict.getInstance()
                .getModel("com.selnotix.kmss.kms.integral.model.KmsIntegralTeam");
        if (model == null) {
            return;
        }

        Map<String, List<Object>> personTeamMap = new HashMap<String, List<Object>>();
        Set<String> noTeamSet = new HashSet<String>();
        addPraiseInfoElement(startTime, endTime, personTeamMap, noTeamSet);
        addCostInfoElement(startTime, endTime, personTeamMap, noTeamSet);
        addIntegralAlterElement(startTime, endTime, null, personTeamMap,
                noTeamSet);
    }

    /**
     * Covers praise records created in [startTime, endTime) with fdType 2 and fdRich > 0. The
     * praise id serves as the log id, and the payer and receiver each get order 0.
     */
    @SuppressWarnings("unchecked")
    private void addPraiseInfoElement(Date startTime, Date endTime,
            Map<String, List<Object>> personTeamMap, Set<String> noTeamSet)
            throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        String whereBlock = " sysPraiseInfo.docCreateTime >= :startTime and sysPraiseInfo.docCreateTime < :endTime "
                + "and sysPraiseInfo.fdType = :fdType and sysPraiseInfo.fdRich > 0";
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setParameter("startTime", startTime);
        hqlInfo.setParameter("endTime", endTime);
        hqlInfo.setParameter("fdType", 2);
        List<SysPraiseInfo> list = getPraiseInfoService().findValue(hqlInfo);
        if (list == null || list.isEmpty()) {
            return;
        }
        for (SysPraiseInfo sysPraiseInfo : list) {
            String fdLogId = sysPraiseInfo.getFdId();
            // Clearing first lets a window be processed again without duplicating rows.
            deleteKmsLogByLogId(fdLogId);
            // 获取当前点赞信息 - 赞赏人与被赞赏人
            addKmsLogElementByElement(fdLogId,
                    sysPraiseInfo.getFdPraisePerson(), TYPE_PAY,
                    sysPraiseInfo.getDocCreateTime(), personTeamMap,
                    noTeamSet, 0);

            addKmsLogElementByElement(fdLogId,
                    sysPraiseInfo.getFdTargetPerson(), TYPE_RECEIVE,
                    sysPraiseInfo.getDocCreateTime(), personTeamMap,
                    noTeamSet, 0);
        }
    }

    /**
     * The bean is only checked for presence; the query runs on this service's own session.
     */
    @SuppressWarnings("unchecked")
    private void addCostInfoElement(Date startTime, Date endTime,
            Map<String, List<Object>> personTeamMap, Set<String> noTeamSet)
            throws Exception {
        IBaseService service = (IBaseService) SpringBeanUtil
                .getBean("kmsIntegralCostDetailService");
        if (service == null) {
            logger.error("kmsIntegralCostDetailService is null");
            return;
        }
        String hql = " FROM KmsIntegralCostDetail"
                + " WHERE docCreateTime >= :startTime AND docCreateTime < :endTime";
        Query query = this.getBaseDao().getHibernateSession()
                .createQuery(hql);
        query.setTimestamp("startTime", startTime);
        query.setTimestamp("endTime", endTime);
        List<IBaseModel> costList = query.list();
        if (costList == null || costList.isEmpty()) {
            return;
        }
        // fdOrgIdStr is reset on every row but fdLogTime is not, so a row with a null
        // docCreateTime gets the previous row's time.
        String fdOrgIdStr = null;
        Date fdLogTime = null;
        for (IBaseModel model : costList) {
            String fdLogId = String.valueOf(PropertyUtils.getProperty(model,
                    "fdId"));
            Object obj = PropertyUtils.getProperty(model, "fdPerson");
            fdOrgIdStr = null;
            if (obj != null) {
                // With no person, fdOrgIdStr stays null, and after the delete below the log id is
                // left with no rows at all.
                fdOrgIdStr = ((IBaseModel) obj).getFdId();
            }
            obj = PropertyUtils.getProperty(model, "docCreateTime");
            if (obj != null) {
                fdLogTime = (Date) obj;
            }
            deleteKmsLogByLogId(fdLogId);
            addKmsLogElementByID(fdLogId, fdOrgIdStr, TYPE_OPERATOR, fdLogTime,
                    personTeamMap, noTeamSet);
        }
    }

    /**
     * Step 1 rebuilds operator and author rows for every monthly table in the window whether or
     * not the team model exists. The later steps need that model.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void addTeamInfo(Date startTime, Date endTime) throws Exception {
        // 1、第一步：更新日志关系
        List<String> yearMonthList = KmsLogPartition.getYearMonthList(startTime,
                endTime, true);
        for (String ymInfo : yearMonthList) {
            // 更新操作人与作者的日志关系
            addTeamInfoByMonth(startTime, endTime, ymInfo);
        }
        SysDictModel model = SysDataDict.getInstance()
                .getModel("com.selnotix.kmss.kms.integral.model.KmsIntegralTeam");
        if (model == null) {
            return;
        }
        Map<String, List<Object>> personTeamMap = new HashMap<String, List<Object>>();
        Set<String> noTeamSet = new HashSet<String>();
        // 2、第二步：更新点赞人与被点赞人的团队信息
        addPraiseInfoElement(startTime, endTime, personTeamMap,
                noTeamSet);

        // 更新积分消费记录人员的团队信息
        addCostInfoElement(startTime, endTime, personTeamMap,
                noTeamSet);

        // 3、更新部门的积分团队信息;更新个人变更的信息
        addIntegralAlterElement(startTime, endTime, null, personTeamMap,
                noTeamSet);

    }

    /**
     * startTime and fdCalcCfgTime must be non-null. The window starts no earlier than the config
     * time, e.g. start Jan 1 with config Jan 15 runs from Jan 15. Only changes whose
     * fd_add_team_flag is still null are picked up.
     */
    @Override
    public void addIntegralAlterElementForCalc(Date startTime, Date endTime,
            Date fdCalcCfgTime) throws Exception {
        if (startTime.getTime() < fdCalcCfgTime.getTime()) {
            startTime = fdCalcCfgTime;
        }
        String sql = "SELECT fd_id, fd_status, fd_create_time FROM kms_integral_alter "
                + " WHERE fd_create_time >= :startTime "
                + " AND fd_create_time < :endTime "
                + " AND fd_add_team_flag IS NULL ";
        Map<String, List<Object>> personTeamMap = new HashMap<String, List<Object>>();
        Set<String> noTeamSet = new HashSet<String>();
        addIntegralAlterElement(startTime, endTime, sql, personTeamMap,
                noTeamSet);
    }

    /**
     * With no SQL given, every change in [startTime, endTime) is reprocessed whatever its flag.
     * Each selected row is id, status and create time, in that order, since the loop reads them by
     * index.
     */
    @SuppressWarnings("unchecked")
    private void addIntegralAlterElement(Date startTime, Date endTime,
            String sql, Map<String, List<Object>> personTeamMap,
            Set<String> noTeamSet) throws Exception {

        if (StringUtils.isBlank(sql)) {
            sql = "SELECT fd_id, fd_status, fd_create_time FROM kms_integral_alter "
                    + " WHERE fd_create_time >= :startTime "
                    + " AND fd_create_time < :endTime";
        }

        SQLQuery query = this.getBaseDao().getHibernateSession()
                .createSQLQuery(sql);
        query.setParameter("startTime", startTime);
        query.setParameter("endTime", endTime);
        List alterList = query.list();
        if (alterList == null || alterList.isEmpty()) {
            return;
        }
        for (Object object : alterList) {
            Object[] obj = (Object[]) object;
            String fdLogId = this.obj2Str(obj[0]);
            String fdStatus = this.obj2Str(obj[1]);
            Date fdCreateTime = (Date) obj[2];
            deleteKmsLogByLogId(fdLogId);
            // Status "true" or "1" means a personal integral, whose receivers are read from the
            // other-detail table. Any other status, including null, is treated as a department
            // change.
            if ("true".equals(fdStatus)
                    || "1".equals(fdStatus)) {
                // 一般积分
                sql = "SELECT fd_person_id FROM kms_integral_other_detail WHERE fd_source_id = :fdLogId ";
                query = this.getBaseDao().getHibernateSession()
                        .createSQLQuery(sql);
                query.setParameter("fdLogId", fdLogId);
                List alterDetail = query.list();
                if (alterDetail == null || alterDetail.isEmpty()) {
                    // When there are no detail rows, the old link rows are already deleted and
                    // none are added.
                    continue;
                }
                for (Object adObj : alterDetail) {
                    String fdPersonId = this.obj2Str(adObj);
                    // Each call handles a single id, so every receiver of a change gets order 0.
                    addKmsLogElementByID(fdLogId, fdPersonId, TYPE_RECEIVE,
                            fdCreateTime, personTeamMap, noTeamSet);
                }
            } else {
                // 部门积分变动
                sql = "SELECT fd_dept_id from kms_integral_alter_dept WHERE fd_alter_id = :fdLogId";
                query = this.getBaseDao().getHibernateSession()
                        .createSQLQuery(sql);
                query.setParameter("fdLogId", fdLogId);
                List alterDetail = query.list();
                if (alterDetail == null || alterDetail.isEmpty()) {
                    continue;
                }
                List<String> personIds = sysOrgCoreService
                        .expandToPersonIds(alterDetail);
                for (String pid : personIds) {
                    addKmsLogElementByID(fdLogId, pid, TYPE_RECEIVE,
                            fdCreateTime, personTeamMap, noTeamSet);
                }
            }
        }
        // 更新kms_integral_alter表的fd_add_team_flag字段为1
        sql = "UPDATE kms_integral_alter SET fd_add_team_flag = '1' "
                + " WHERE fd_create_time >= :startTime "
                + " AND fd_create_time < :endTime";
        query = this.getBaseDao().getHibernateSession().createSQLQuery(sql);
        query.setParameter("startTime", startTime);
        query.setParameter("endTime", endTime);
        query.executeUpdate();
    }

    /**
     * Reads one monthly partition, whose table name is kms_log_app_mon_ plus ymInfo, and builds a
     * transient KmsLogApp so the factory can choose a handle. When no handle exists, the log's
     * link rows are removed instead of rebuilt.
     */
    @SuppressWarnings("unchecked")
    private void addTeamInfoByMonth(Date startTime, Date endTime,
            String ymInfo) throws Exception {
        String sql = new StringBuilder(
                "SELECT fd_id,fd_operator,fd_target_id,model_name,fd_oprate_method,fd_create_time FROM kms_log_app_mon_")
                        .append(ymInfo)
                        .append(" WHERE fd_create_time >= :startTime and fd_create_time < :endTime ")
                        .toString();
        SQLQuery query = this.getBaseDao().getHibernateSession()
                .createSQLQuery(sql);
        query.setTimestamp("startTime", startTime);
        query.setTimestamp("endTime", endTime);
        List<Object[]> rtnList = query.list();
        KmsLogApp kmsLogApp = null;
        Date fdCreateTime = null;
        for (Object[] obj : rtnList) {
            kmsLogApp = new KmsLogApp();

            String fdLogId = this.obj2Str(obj[0]);
            kmsLogApp.setFdId(fdLogId);
            String fdOperator = this.obj2Str(obj[1]);
            kmsLogApp.setFdOperator(fdOperator);
            kmsLogApp.setFdTargetId(this.obj2Str(obj[2]));
            kmsLogApp.setModelName(this.obj2Str(obj[3]));
            kmsLogApp.setFdOprateMethod(this.obj2Str(obj[4]));
            if (obj[5] != null) {
                // fdCreateTime persists across rows, so a null create time reuses the previous
                // row's value.
                fdCreateTime = (Date) obj[5];
            }

            IKmsLogHandle kmsLogHandle = kmsLogHandleFactory
                    .getLogHandle(kmsLogApp);

            if (kmsLogHandle != null) {
                String fdAuthor = kmsLogHandle.queryFdAuthorByLog(kmsLogApp);
                this.addKmsLogElement(fdLogId, fdOperator, fdAuthor,
                        fdCreateTime);
            } else {
                deleteKmsLogByLogId(kmsLogApp.getFdId());
            }
        }
    }

    /**
     * Returns null for null input. A toString failure is logged and also gives null instead of
     * failing the caller.
     */
    private String obj2Str(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return obj.toString();
        } catch (Exception e) {
            logger.error(e);
            return null;
        }
    }

}
