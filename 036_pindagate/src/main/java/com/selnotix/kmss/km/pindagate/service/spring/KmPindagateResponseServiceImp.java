/*
 * Handles survey responses: it normalises each submitted answer item and stores it, and when a
 * response has status "30" it updates the survey's person lists, removes the user's to-dos,
 * records per-question statistic source rows and bumps the survey's fdLastStatNum. The stored rows
 * are later aggregated into one KmPindagateStatistic per survey, as JSON text of per-question
 * results and scores, either on demand or from a scheduled job for surveys with status "31". The
 * same survey model and statistic record feed a paged detail view (JSON rows, an HTML header and
 * an average row) and Excel exports that can be split into several files. Every per-question
 * behaviour goes through an IKmPindagateQuestionStatistic handler chosen by question type and
 * cached in a static map shared by all instances. A separate JDBC connection streams answer rows
 * for the export, while the statistic handlers write through the Hibernate session's connection.
 */
package com.selnotix.kmss.km.pindagate.service.spring;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.constant.SysDocConstant;
import com.selnotix.kmss.km.pindagate.dao.IKmPindagateResponseDao;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestionRes;
import com.selnotix.kmss.km.pindagate.model.KmPindagateResponse;
import com.selnotix.kmss.km.pindagate.model.KmPindagateStatistic;
import com.selnotix.kmss.km.pindagate.questiontype.formfilled.FormFilledHelper;
import com.selnotix.kmss.km.pindagate.questiontype.matrixfilled.MatrixFilledHelper;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainService;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionService;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionStatistic;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateResponseService;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateStatisticService;
import com.selnotix.kmss.km.pindagate.util.ConfigFacade;
import com.selnotix.kmss.km.pindagate.util.ExportExcelGeneralUtil;
import com.selnotix.kmss.km.pindagate.util.ExportExcelUtil;
import com.selnotix.kmss.km.pindagate.util.KmPindagateUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.hibernate.Query;
import org.springframework.jdbc.support.JdbcUtils;
import com.selnotix.kmss.util.ClassUtils;
import org.springframework.util.CollectionUtils;
import org.hibernate.engine.spi.SessionImplementor;

/**
 * Inherits basic persistence from BaseServiceImp and reaches the response DAO by casting
 * getBaseDao() to IKmPindagateResponseDao. It also implements SysDocConstant, whose constants are
 * not referenced by name here; status codes appear as literals.
 */
public class KmPindagateResponseServiceImp extends BaseServiceImp implements IKmPindagateResponseService, SysDocConstant {

    private static final Log logger = LogFactory.getLog(KmPindagateResponseServiceImp.class);

    /**
     * One handler instance per question type, shared across every thread and every service
     * instance. Access goes only through getStatisticByQuestionType, which synchronizes on this
     * map, because HashMap itself is not thread-safe.
     */
    private static Map<String, IKmPindagateQuestionStatistic> classNameMap = new HashMap<String, IKmPindagateQuestionStatistic>();

    /**
     * Collaborators are injected through these setters. The two fields initialised to null stay
     * null, and any method that uses them fails, until the container calls the setter.
     */
    private ISysNotifyMainCoreService sysNotifyMainCoreService = null;

    public void setSysNotifyMainCoreService(ISysNotifyMainCoreService sysNotifyMainCoreService) {
        this.sysNotifyMainCoreService = sysNotifyMainCoreService;
    }

    private IKmPindagateQuestionService kmPindagateQuestionService;

    public void setKmPindagateQuestionService(IKmPindagateQuestionService kmPindagateQuestionService) {
        this.kmPindagateQuestionService = kmPindagateQuestionService;
    }

    private IKmPindagateMainService kmPindagateMainService;

    public void setKmPindagateMainService(IKmPindagateMainService kmPindagateMainService) {
        this.kmPindagateMainService = kmPindagateMainService;
    }

    private IKmPindagateStatisticService kmPindagateStatisticService;

    public void setKmPindagateStatisticService(IKmPindagateStatisticService kmPindagateStatisticService) {
        this.kmPindagateStatisticService = kmPindagateStatisticService;
    }

    private ISysOrgPersonService sysOrgPersonService = null;

    public void setSysOrgPersonService(ISysOrgPersonService sysOrgPersonService) {
        this.sysOrgPersonService = sysOrgPersonService;
    }

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // The cast means only KmPindagateResponse models are accepted. Any other IBaseModel throws
        // ClassCastException before anything is stored.
        KmPindagateResponse kmPindagateResponse = (KmPindagateResponse) modelObj;
        // Flags are derived again from the answer data on every save, so values sent by the client
        // are overwritten. fdIsOther becomes true whenever fdAnswer contains the substring "other"
        // anywhere: "opt1;other" gives true, and a null answer gives false.
        for (KmPindagateQuestionRes res : kmPindagateResponse.getFdItems()) {
            if (res.getFdAnswer() != null && res.getFdAnswer().indexOf("other") >= 0) {
                res.setFdIsOther(true);
            } else {
                res.setFdIsOther(false);
            }
            if (StringUtil.isNotNull(res.getFdSelectReason())) {
                res.setFdIsSelectReason(true);
            } else {
                res.setFdIsSelectReason(false);
            }
        }
        // Persists first. If super.add throws, none of the person-list, to-do or statistic steps
        // below run.
        String rtnVal = super.add(kmPindagateResponse);
        // Only status "30" triggers the follow-up work. A response saved with any other status is
        // stored and nothing else changes.
        if ("30".equals(kmPindagateResponse.getDocStatus())) {
            // The current user is taken off the survey's person list. For surveys of type "code"
            // the user is then added back through addPersion. equals is called on the type, so a
            // main reaching this line needs a non-null fdPindagateType.
            kmPindagateMainService.removePersion(kmPindagateResponse.getFdQuetionair(), UserUtil.getUser().getFdId());
            if (kmPindagateResponse.getFdQuetionair().getFdPindagateType().equals("code")) {
                kmPindagateMainService.addPersion(kmPindagateResponse.getFdQuetionair(), UserUtil.getUser().getFdId());
            }
            // Two to-do entries are cleared for the current user, keyed by the start and the
            // absent notification titles.
            this.sysNotifyMainCoreService.getTodoProvider().removePerson(kmPindagateResponse.getFdQuetionair(), "kmPindagate.notify.titleStart", UserUtil.getUser());
            this.sysNotifyMainCoreService.getTodoProvider().removePerson(kmPindagateResponse.getFdQuetionair(), "kmPindagate.notify.titleAbsent", UserUtil.getUser());
            // Source rows are written before the counter is raised, and both use the same
            // Hibernate session. fdLastStatNum therefore counts the responses whose rows have been
            // recorded.
            saveStatisticSourceData(kmPindagateResponse);
            updateLastStatSum(kmPindagateResponse);
        }

        return rtnVal;
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        // Applies the same flag normalisation as add, so an edited answer gets the same derived
        // flags as a new one.
        KmPindagateResponse kmPindagateResponse = (KmPindagateResponse) modelObj;
        for (KmPindagateQuestionRes res : kmPindagateResponse.getFdItems()) {
            if (res.getFdAnswer() != null && res.getFdAnswer().indexOf("other") >= 0) {
                res.setFdIsOther(true);
            } else {
                res.setFdIsOther(false);
            }
            if (StringUtil.isNotNull(res.getFdSelectReason())) {
                res.setFdIsSelectReason(true);
            } else {
                res.setFdIsSelectReason(false);
            }
        }
        super.update(kmPindagateResponse);
        // Compared with add, a status "30" update clears only the start to-do, does not call
        // addPersion and does not increment fdLastStatNum. A resubmitted response is therefore not
        // counted twice.
        if ("30".equals(kmPindagateResponse.getDocStatus())) {
            kmPindagateMainService.removePersion(kmPindagateResponse.getFdQuetionair(), UserUtil.getUser().getFdId());
            this.sysNotifyMainCoreService.getTodoProvider().removePerson(kmPindagateResponse.getFdQuetionair(), "kmPindagate.notify.titleStart", UserUtil.getUser());
            // Old source rows for this response are deleted before the new ones are written.
            // Reversing the order, or dropping the delete, would leave both sets in the
            // statistics.
            deleteLastStatisticSourceData(kmPindagateResponse);
            saveStatisticSourceData(kmPindagateResponse);
        }
    }

    private void saveStatisticSourceData(KmPindagateResponse kmPindagateResponse) throws Exception {
        // Each answer item costs one question lookup. Items whose question is gone or has an empty
        // type are skipped silently, so they add nothing to the statistics.
        List<KmPindagateQuestionRes> kpqrList = kmPindagateResponse.getFdItems();
        for (KmPindagateQuestionRes res : kpqrList) {
            KmPindagateQuestion question = (KmPindagateQuestion) kmPindagateQuestionService.findByPrimaryKey(res.getFdQuestionId());
            if (question != null && !StringUtil.isNull(question.getFdType())) {
                IKmPindagateQuestionStatistic statistic = getStatisticByQuestionType(question.getFdType());
                // The handler receives the raw JDBC connection of the current Hibernate session,
                // so its writes share the service's connection and transaction instead of opening
                // a new one.
                statistic.saveStatisticSourceData(res, question, ((SessionImplementor) getBaseDao().getHibernateSession()).connection());
            }
        }
    }

    private void deleteLastStatisticSourceData(KmPindagateResponse kmPindagateResponse) throws Exception {
        // A bulk HQL delete that bypasses the session cache. Source entities already loaded in
        // this session are not evicted by it.
        String hql = "delete KmPindagateStatisticSources where " + " fdResponseId = :" + "fdResponseId";
        Query query = getBaseDao().getHibernateSession().createQuery(hql);
        query.setParameter("fdResponseId", kmPindagateResponse.getFdId());
        query.executeUpdate();
    }

    private void updateLastStatSum(KmPindagateResponse kmPindagateResponse) throws Exception {
        // The named parameter is called fdResponseId but is bound to the questionnaire id. The
        // increment runs inside the UPDATE in the database, so a value of 4 becomes 5 without a
        // read-modify-write. A KmPindagateMain already loaded in memory keeps its old value.
        String hql = "update KmPindagateMain set fdLastStatNum= fdLastStatNum+1 where " + " fdId =:" + "fdResponseId";
        Query query = getBaseDao().getHibernateSession().createQuery(hql);
        query.setParameter("fdResponseId", kmPindagateResponse.getFdQuetionair().getFdId());
        query.executeUpdate();
    }

    private IKmPindagateQuestionStatistic getStatisticByQuestionType(String fdType) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // The whole lookup-and-create is locked, so two threads asking for a new type at the same
        // time still create only one instance. A failed lookup or instantiation throws and caches
        // nothing, so the next call tries again.
        synchronized (classNameMap) {
            IKmPindagateQuestionStatistic statistic = classNameMap.get(fdType);
            if (statistic == null) {
                // The handler class name comes from ConfigFacade under the "statistic-className"
                // entry for this type. It is created through its no-argument constructor, so every
                // handler class needs a public one.
                String statClassName = ConfigFacade.getUrl(fdType, "statistic-className");
                statistic = (IKmPindagateQuestionStatistic) ClassUtils.forName(statClassName).newInstance();
                classNameMap.put(fdType, statistic);
            }
            return statistic;
        }
    }

    @Override
    public KmPindagateStatistic updateStatisticResult(KmPindagateMain kmPindagateMain) throws Exception {
        // Two aggregate queries run once for the whole survey and feed every question below. A
        // question with no rows gets null from both maps, and its handler must accept null.
        Map<String, Map<String, Long>> actionStatMap = statisticResult(kmPindagateMain.getFdId());
        Map<String, Integer> participateNumberMap = statisticParticipateNumber(kmPindagateMain.getFdId());
        String statisticResult = "";
        List<Double> statisticsScore = null;
        JSONObject json = new JSONObject();
        JSONObject scores = new JSONObject();
        // Only questions with a type produce an entry in the result JSON. Split markers with an
        // empty type are left out entirely.
        List<KmPindagateQuestion> questionList = kmPindagateMain.getFdItems();
        for (KmPindagateQuestion question : questionList) {
            if (StringUtil.isNull(question.getFdType())) {
                continue;
            }
            IKmPindagateQuestionStatistic statistic = getStatisticByQuestionType(question.getFdType());
            statisticResult = statistic.statistics(question, actionStatMap.get(question.getFdId()), participateNumberMap.get(question.getFdId()));
            // Scores are computed only when the survey's stored counter is non-zero. If it is
            // zero, statisticsScore stays null for every question and the score JSON is saved as
            // "{}", which the average methods treat as "no scores".
            if (kmPindagateMain.getFdLastStatNum().longValue() != 0) {
                statisticsScore = statistic.statisticsScore(question, actionStatMap.get(question.getFdId()), participateNumberMap.get(question.getFdId()));
            }
            // For a survey with status "32", a question that already holds fdStatistic keeps that
            // stored text instead of the newly computed result.
            if (StringUtil.isNotNull(question.getFdStatistic()) && "32".equals(kmPindagateMain.getDocStatus())) {
                statisticResult = question.getFdStatistic();
            }
            json.put(question.getFdId(), statisticResult);
            if (statisticsScore != null) {
                scores.put(question.getFdId(), statisticsScore);
            }
        }
        // The statistic record shares its primary key with the survey, so one survey has at most
        // one statistic record. If none exists, one is created with the survey's id.
        KmPindagateStatistic kmPindagateStatistic = (KmPindagateStatistic) kmPindagateStatisticService.findByPrimaryKey(kmPindagateMain.getFdId(), null, true);
        if (kmPindagateStatistic == null) {
            kmPindagateStatistic = new KmPindagateStatistic();
            kmPindagateStatistic.setFdId(kmPindagateMain.getFdId());
        }
        kmPindagateStatistic.setFdStatistic(json.toString());
        Date now = new Date();
        kmPindagateStatistic.setFdLastStatTime(now);
        // The saved participant count is recounted from status "30" responses through
        // getParticipateNumber, not copied from the survey's fdLastStatNum.
        kmPindagateStatistic.setFdLastStatNum(getParticipateNumber(kmPindagateMain.getFdId()));
        // The URL is built from the same timestamp as fdLastStatTime, in the form
        // km/pindagate/km_pindagate_statistic_ui/html/yyyyMM/yyyyMMddHHmm_<surveyId>.html. Two
        // runs within the same minute give the same URL.
        String fdStatisticUrl = "km/pindagate/km_pindagate_statistic_ui/html/";
        fdStatisticUrl += (DateUtil.convertDateToString(now, "yyyyMM") + "/");
        fdStatisticUrl += (DateUtil.convertDateToString(now, "yyyyMMddHHmm") + "_" + kmPindagateMain.getFdId() + ".html");
        kmPindagateStatistic.setFdStatisticScore(scores.toString());
        kmPindagateStatistic.setFdStatisticUrl(fdStatisticUrl);
        kmPindagateStatisticService.update(kmPindagateStatistic);
        return kmPindagateStatistic;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Long>> statisticResult(String fdActionId) throws Exception {
        long beginTime = System.currentTimeMillis();
        // Each DAO row is [questionId, optionKey, count], with the count as a Long. A null or
        // empty result returns an empty map at once, and timing is then not logged.
        List<Object[]> resultList = ((IKmPindagateResponseDao) getBaseDao()).statisticResultByActionId(fdActionId);
        if (CollectionUtils.isEmpty(resultList)) {
            return new HashMap<String, Map<String, Long>>();
        }
        long endTime = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        // The elapsed milliseconds are placed into a Calendar so that its minute, second and
        // millisecond fields can be read out for the debug message.
        c.setTimeInMillis(endTime - beginTime);
        if (logger.isDebugEnabled()) {
            logger.debug("统计调查结果耗时: " + c.get(Calendar.MINUTE) + "分 " + c.get(Calendar.SECOND) + "秒 " + c.get(Calendar.MILLISECOND) + " 微秒");
        }
        Map<String, Map<String, Long>> actionStatMap = new HashMap<String, Map<String, Long>>();
        // Rows are grouped by question. For example [q1,a,3], [q1,b,2], [q2,x,1] gives
        // {q1:{a:3,b:2}, q2:{x:1}}. A repeated question and key pair overwrites the earlier count.
        for (Object[] obj : resultList) {
            String fdQuestionId = (String) obj[0];
            Map<String, Long> questionStatMap = actionStatMap.get(fdQuestionId);
            if (questionStatMap == null) {
                questionStatMap = new HashMap<String, Long>();
            }
            questionStatMap.put((String) obj[1], (Long) obj[2]);
            actionStatMap.put(fdQuestionId, questionStatMap);
        }
        return actionStatMap;
    }

    private Map<String, Integer> statisticParticipateNumber(String fdActionId) throws Exception {
        // Each row is [questionId, count]. The count is parsed through toString, so any numeric
        // type the DAO returns whose text is a plain integer is accepted. A repeated question id
        // keeps the last count.
        List<Object[]> resultList = ((IKmPindagateResponseDao) getBaseDao()).statisticParticipateNumber(fdActionId);
        Map<String, Integer> resultMap = new HashMap<String, Integer>();
        for (Object[] obj : resultList) {
            resultMap.put((String) obj[0], Integer.parseInt((obj[1].toString())));
        }
        return resultMap;
    }


    @Override
    public Page findResultsDetailPage(HQLInfo hqlInfo, String fdMainId) throws Exception {
        // The page is loaded with the caller's HQL, then only its list is swapped for JSON rows.
        // Paging fields set by findPage stay as returned.
        Page rtnPage = this.findPage(hqlInfo);
        List<JSONObject> resultsDetailList = getResultsDetailList(rtnPage.getList(), fdMainId);
        rtnPage.setList(resultsDetailList);
        return rtnPage;
    }

    private List<JSONObject> getResultsDetailList(List<KmPindagateResponse> responseList, String fdMainId) throws Exception {
        List<JSONObject> rtnList = new ArrayList<JSONObject>();
        // The survey is loaded once and its question list is shared by every response on the page.
        // Operation logging records the survey and then each displayed value, but only when
        // allowLogOper permits it.
        KmPindagateMain kmPindagateMain = (KmPindagateMain) kmPindagateMainService.findByPrimaryKey(fdMainId);
        if (UserOperHelper.allowLogOper("findResultsDetailPage", getModelName())) {
            UserOperContentHelper.putFind(kmPindagateMain);
        }
        List<KmPindagateQuestion> fdQuestionItems = kmPindagateMain.getFdItems();
        for (KmPindagateResponse kpr : responseList) {
            JSONObject json = new JSONObject();
            json.put("name", kpr.getDocCreator().getFdName());
            if (UserOperHelper.allowLogOper("findResultsDetailPage", getModelName())) {
                UserOperContentHelper.putFind("姓名", kpr.getDocCreator().getFdName(), getModelName());
            }
            // The number and department are filled only when the creator has a parent element and
            // the person lookup succeeds. If the lookup returns null, the keys "no" and "dept" are
            // absent rather than empty.
            if (kpr.getDocCreator().getFdParent() != null) {
                SysOrgPerson sysOrgPerson = (SysOrgPerson) sysOrgPersonService.findByPrimaryKey(kpr.getDocCreator().getFdId());
                if (sysOrgPerson != null) {
                    json.put("no", sysOrgPerson.getFdNo());
                    json.put("dept", sysOrgPerson.getFdParentsName());
                    if (UserOperHelper.allowLogOper("findResultsDetailPage", getModelName())) {
                        UserOperContentHelper.putFind("部门", sysOrgPerson.getFdParentsName(), getModelName());
                    }
                }
            } else {
                json.put("no", "");
                json.put("dept", "");
            }
            json.put("time", DateUtil.convertDateToString(kpr.getFdCreateTime(), ResourceUtil.getString("date.format.time.sec")));
            if (UserOperHelper.allowLogOper("findResultsDetailPage", getModelName())) {
                UserOperContentHelper.putFind("提交时间", json.getString("time"), getModelName());
            }
            List<KmPindagateQuestionRes> fdItems = kpr.getFdItems();
            JSONArray items = new JSONArray();
            int index = 0;
            boolean hasReason = false;
            int len = fdItems.size();
            // The position i is compared to the number of questions, even though matching is done
            // by id. With 5 answer items and 4 questions, only items 0 to 3 are considered,
            // whatever their ids.
            for (int i = 0; i < len; i++) {
                if (i < fdQuestionItems.size()) {
                    KmPindagateQuestion kpq = getQuestionItemByFdId(fdItems.get(i), fdQuestionItems);
                    if (kpq != null) {
                        String fdType = kpq.getFdType();
                        if (StringUtil.isNull(fdType)) { //题目类型为空则不取数据
                            continue;
                        }
                        // Split questions take colspan 0. The others ask their type's handler how
                        // many columns the answer occupies.
                        int colspan;
                        if (kpq.getFdSplit()) {
                            colspan = 0;
                        } else {
                            IKmPindagateQuestionStatistic statistic = getStatisticByQuestionType(kpq.getFdType());
                            colspan = statistic.getColspan(kpq);
                        }
                        KmPindagateQuestionRes questionRes = fdItems.get(i);
                        String answerTxt = questionRes.getFdAnswerTxt();
                        String fdAnswer = questionRes.getFdAnswer();
                        if (StringUtil.isNull(answerTxt)) {
                            answerTxt = "";
                        } else {
                            // Non-empty answer text is passed through
                            // KmPindagateUtil.orderReString together with the raw fdAnswer before
                            // it is shown.
                            answerTxt = KmPindagateUtil.orderReString(answerTxt, fdAnswer);
                        }
                        // The index counts only emitted items. Answers without a matching question
                        // or with an empty type do not use up a number, so "index" can differ from
                        // the question's position in the survey.
                        index++;
                        JSONObject obj = new JSONObject();
                        obj.put("index", index);
                        String answerText = "";
                        // For matrixfilled answers, each part keeps only the text after its first
                        // colon, and the parts are joined with CRLF. The parts "r1:5" and "r2:3"
                        // become "5\r\n3\r\n"; a part without a colon adds an empty line.
                        if (fdType.equals("matrixfilled") && StringUtil.isNotNull(answerTxt)) {
                            // 分割字符串
                            String[] split = MatrixFilledHelper.getAnswers(answerTxt);
                            for (String value : split) {
                                int idx = value.indexOf(":");
                                String answerTextValue = "";
                                if (idx > -1) {
                                    answerTextValue = value.substring(idx + 1); // 答案
                                }
                                answerText += (answerTextValue + "\r\n");
                            }
                            answerTxt = answerText;
                        }
                        if (StringUtil.isNotNull(questionRes.getFdOther())) { //其他选项处理
                            // The free "other" text is appended in full-width parentheses, so it
                            // ends up inside the same answer cell.
                            answerTxt += ("（" + questionRes.getFdOther() + "）");
                        }
                        if (StringUtil.isNotNull(questionRes.getFdSelectReason())) { //原因处理
                            // The reason label is read from the question definition JSON under
                            // "selectReasonText" and placed in a separate "reason" key. Unlike the
                            // Excel export, it is not appended to the answers, and hasReason tells
                            // the caller to show a reason column.
                            JSONObject object = JSONObject.parseObject(kpq.getFdQuestionDef());
                            String selectReasonText = object.getString("selectReasonText");
                            obj.put("reason", selectReasonText + ": " + questionRes.getFdSelectReason());
                            hasReason = true;
                        }
                        // The logged text is the answer before any formfilled replacement, so the
                        // log records the raw form answer rather than the table markup.
                        if (UserOperHelper.allowLogOper("findResultsDetailPage", getModelName()) && StringUtil.isNotNull(answerTxt)) {
                            UserOperContentHelper.putFind("第" + index + "题", answerTxt, getModelName());
                        }
                        if (fdType.equals("formfilled")) {
                            // For formfilled questions the whole answer is replaced by the table
                            // value that the question service builds from the stored answer item.
                            String createTableValue = kmPindagateQuestionService.createTableValue(kpq.getFdId(), questionRes);
                            answerTxt = createTableValue;
                        }
                        // The final text becomes the cell list through
                        // KmPindagateUtil.converterString2List, which receives the question's
                        // colspan.
                        List<String> answers = KmPindagateUtil.converterString2List(answerTxt, null, colspan);
                        obj.put("answers", answers);
                        items.add(obj);
                    }
                }
            }
            json.put("hasReason", hasReason);
            json.put("items", items);
            rtnList.add(json);
        }
        return rtnList;

    }

    /**
     * A linear search by question id that returns null when nothing matches. equals is called on
     * the answer's question id, so that id must be non-null.
     */
    private KmPindagateQuestion getQuestionItemByFdId(KmPindagateQuestionRes questionRes, List<KmPindagateQuestion> questionItems) {
        for (KmPindagateQuestion questionItem : questionItems) {
            if (questionRes.getFdQuestionId().equals(questionItem.getFdId())) {
                return questionItem;
            }
        }
        return null;
    }

    @Override
    public Map<String, Object> findResultsDetailTitleHtml(String fdMainId) throws Exception {
        // Returns two entries: "html", which holds one or two table rows of header cells, and
        // "cellNum". cellNum starts at 5 and rises by one for each question that is not split;
        // three such questions give 8.
        Map<String, Object> result = new HashMap<String, Object>();
        Integer cellNum = 5;
        StringBuffer sb = new StringBuffer();
        sb.append("<tr bgcolor=\"#E0F3FE\" height=\"30\">");
        sb.append("<td rowspan=\"1\" align=\"center\">");
        sb.append(ResourceUtil.getString("kmPindagateResponse.resultsDetail.fdPersonName", "km-pindagate"));
        sb.append("</td>");
        sb.append("<td rowspan=\"1\" align=\"center\">");
        sb.append(ResourceUtil.getString("kmPindagateResponse.resultsDetail.fdNo", "km-pindagate"));
        sb.append("</td>");
        sb.append("<td rowspan=\"1\" align=\"center\">");
        sb.append(ResourceUtil.getString("kmPindagateResponse.resultsDetail.fdDeptName", "km-pindagate"));
        sb.append("</td>");
        sb.append("<td rowspan=\"1\" align=\"center\">");
        sb.append(ResourceUtil.getString("kmPindagateResponse.resultsDetail.docCreateTime", "km-pindagate"));
        sb.append("</td>");
        // rowspan becomes the largest row count any handler needs, so one two-row handler turns
        // the whole header into two rows.
        int rowspan = 1;
        int colspan = 1;
        KmPindagateMain kmPindagateMain = (KmPindagateMain) kmPindagateMainService.findByPrimaryKey(fdMainId);
        List<KmPindagateQuestion> fdItems = kmPindagateMain.getFdItems();
        List<String> questionNameList = new ArrayList<String>();
        int questionNum = 0;
        for (KmPindagateQuestion kpq : fdItems) {
            // Split questions get no header cell and no question number, so the numbers shown run
            // only over real questions.
            if (kpq.getFdSplit()) {
                continue;
            }
            IKmPindagateQuestionStatistic statistic = getStatisticByQuestionType(kpq.getFdType());
            rowspan = statistic.getRowspan() > rowspan ? statistic.getRowspan() : rowspan;
            colspan = statistic.getColspan(kpq);
             String style = "style=' min-width: 1200px'";
            String fdType = kpq.getFdType(); 
            cellNum++;
            sb.append("<td");
            // A single-column question whose handler does not use two rows gets a rowspan="1"
            // placeholder. Every other question spans colspan columns and leaves room for
            // sub-column names in the second row.
            if (colspan <= 1 && statistic.getRowspan() != 2) {
                sb.append(" rowspan=\"1\"");
            } else {
                sb.append(" colspan=\"" + colspan + "\" ");
            }
            // Formfilled headers get a minimum width of 300px for their table-like content.
            if (kpq.getFdType().equals("formfilled")) {
                sb.append(" align=\"center\" style=\" min-width: 300px\" > ");
            } else {
                sb.append(" align=\"center\">");
            }
            sb.append(ResourceUtil.getString("kmPindagateResponse.the", "km-pindagate"));
            questionNum++;
            sb.append(questionNum);
            sb.append(ResourceUtil.getString("kmPindagateResponse.question", "km-pindagate"));
            sb.append("</td>");
            // Sub-column names from all questions are collected in order and become the second
            // header row, one cell per name.
            List<String> list = statistic.getQuestionNameList(kpq);
            if (list != null && !list.isEmpty()) {
                questionNameList.addAll(list);
            }
        }
        sb.append("</tr>");
        if (questionNameList != null && !questionNameList.isEmpty()) {
            sb.append("<tr bgcolor=\"#E0F3FE\" height=\"30\">");
            for (String questionName : questionNameList) {
                sb.append("<td align=\"center\">");
                sb.append(questionName);
                sb.append("</td>");
            }
            sb.append("</tr>");
        }
        // The placeholder is replaced across the whole HTML, the four fixed cells included. With
        // rowspan 2, the fixed and single-column headers stretch over both rows while the second
        // row holds only the sub-column names.
        if (rowspan > 1) {
            result.put("html", sb.toString().replaceAll("rowspan=\"1\"", "rowspan=\"" + rowspan + "\""));
        } else {
            result.put("html", sb.toString());
        }
        result.put("cellNum", cellNum);
        return result;
    }

    @Override
    public List<String> findResultsDetailAverageHtml(String fdMainId) throws Exception {
        // Scores come from the saved statistic record, in the form {questionId:[s1,s2,...]}. "{}"
        // means no scores were computed and returns null instead of a list.
        KmPindagateStatistic kps = (KmPindagateStatistic) kmPindagateStatisticService.findByPrimaryKey(fdMainId);
        if ("{}".equals(kps.getFdStatisticScore())) {
            return null;
        }
        JSONObject jObject = JSONObject.parseObject(kps.getFdStatisticScore());
        List<String> averageDetail = new ArrayList<String>();
        // The label and three blanks line up with the four fixed columns: name, number, department
        // and time.
        averageDetail.add(ResourceUtil.getString("kmPindagateResponse.resultsDetail.Average", "km-pindagate"));
        averageDetail.add("");
        averageDetail.add("");
        averageDetail.add("");
        int colspan = 1;
        // Every value is rounded to one decimal place with DecimalFormat's default half-even mode,
        // so 4.67 is shown as "4.7".
        DecimalFormat df = new DecimalFormat("0.0");
        KmPindagateMain kmPindagateMain = (KmPindagateMain) kmPindagateMainService.findByPrimaryKey(fdMainId);
        List<KmPindagateQuestion> fdItems = kmPindagateMain.getFdItems();
        List<String> questionNameList = new ArrayList<String>();
        for (KmPindagateQuestion kpq : fdItems) {
            String scores = "";
            String score = "";
            if (kpq.getFdSplit()) {
                continue;
            }
            // Any type containing "matrix" is treated as several columns. The score array text has
            // its brackets removed and is split on commas, and value i goes into column i.
            // "[3.8,4.67]" with colspan 2 gives "3.8" and "4.7".
            if (kpq.getFdType().contains("matrix")) {
                IKmPindagateQuestionStatistic statistic = getStatisticByQuestionType(kpq.getFdType());
                colspan = statistic.getColspan(kpq);
                for (int i = 0; i < colspan; i++) {
                    if (jObject.containsKey(kpq.getFdId())) {
                        scores = jObject.getString(kpq.getFdId()).substring(1, jObject.getString(kpq.getFdId()).length() - 1);
                        averageDetail.add(df.format(Double.parseDouble(scores.split(",")[i])));
                    } else {
                        averageDetail.add("");
                    }
                }
            } else {
                // Other types expect exactly one value inside the brackets. The bracket-stripped
                // text is parsed as one double, so "[4.0]" becomes "4.0".
                if (jObject.containsKey(kpq.getFdId())) {
                    score = jObject.getString(kpq.getFdId()).substring(1, jObject.getString(kpq.getFdId()).length() - 1);
                    averageDetail.add(df.format(Double.parseDouble(score)));
                } else {
                    averageDetail.add("");
                }
            }
        }
        return averageDetail;
    }

    /**
     * 创建第一行和标题行
     */
    private void createTitleRow(Sheet sheet, Workbook workbook, List<KmPindagateQuestion> fdItems) throws Exception {
        // Row 0 holds the question headers and row 1 their sub-columns. The title style's fill
        // colour is set to index 31, and that style is used for both fixed and question headers.
        List<String> questionNameList = new ArrayList<String>();
        Row titlerow1 = sheet.createRow(0);
        Row titlerow2 = sheet.createRow(1);
        CellStyle titleCellStyle = ExportExcelGeneralUtil.getTitleCellStyle(workbook);
        titleCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        titleCellStyle.setFillForegroundColor((short) 31);
        ExportExcelGeneralUtil.buildCell(titlerow1, titleCellStyle, ResourceUtil.getString("kmPindagateResponse.resultsDetail.fdPersonName", "km-pindagate"), (short) 0);
        ExportExcelGeneralUtil.buildCell(titlerow1, titleCellStyle, ResourceUtil.getString("kmPindagateResponse.resultsDetail.fdNo", "km-pindagate"), (short) 1);
        ExportExcelGeneralUtil.buildCell(titlerow1, titleCellStyle, ResourceUtil.getString("kmPindagateResponse.resultsDetail.fdDeptName", "km-pindagate"), (short) 2);
        ExportExcelGeneralUtil.buildCell(titlerow1, titleCellStyle, ResourceUtil.getString("kmPindagateResponse.resultsDetail.docCreateTime", "km-pindagate"), (short) 3);
        // The four fixed columns are merged across rows 0 and 1. Only HSSF and XSSF sheets get
        // merges; any other Sheet implementation keeps two separate cells.
        for (int j = 0; j < 4; j++) {
            if (sheet instanceof HSSFSheet) {
                ((HSSFSheet) sheet).addMergedRegion(new CellRangeAddress(0, 1, (short) j, (short) j));
            } else if (sheet instanceof XSSFSheet) {
                ((XSSFSheet) sheet).addMergedRegion(new CellRangeAddress(0, 1, j, j));
            }
        }
        // columnNum always points at the last used column and is pre-incremented before each
        // question header, so the first question lands in column 4.
        int columnNum = 3;
        int questionNum = 0;
        for (KmPindagateQuestion kpq : fdItems) {
            if (kpq.getFdSplit()) {
                continue;
            }
            IKmPindagateQuestionStatistic statistic = getStatisticByQuestionType(kpq.getFdType());
            StringBuffer cellValue = new StringBuffer();
            cellValue.append(ResourceUtil.getString("kmPindagateResponse.the", "km-pindagate"));
            questionNum++;
            cellValue.append(questionNum);
            cellValue.append(ResourceUtil.getString("kmPindagateResponse.question", "km-pindagate"));
            String s = cellValue.toString();
            ExportExcelGeneralUtil.buildCell(titlerow1, titleCellStyle, s, (short) ++columnNum);

            List<String> list = statistic.getQuestionNameList(kpq);           
            //formfilled题目无表格，按选项列表合并题目下的列
            if(kpq.getFdType().equals("formfilled")){                
                list = statistic.getQuestionOptionsList(kpq);     
            }
            // With sub-columns, the title is merged over columnNum..columnNum+size-1 in row 0, and
            // the names advance columnNum. The decrement restores the "last used column" rule: 3
            // names starting at column 4 fill 4 to 6, columnNum ends at 6, and the next question
            // starts at 7.
            if (list != null && !list.isEmpty()) {
                int listSize = list.size() - 1;
                questionNameList.addAll(list);
                if (sheet instanceof HSSFSheet) {
                    ((HSSFSheet) sheet).addMergedRegion(new CellRangeAddress(0, 0, (short) (columnNum), (short) (columnNum + listSize)));
                } else if (sheet instanceof XSSFSheet) {
                    ((XSSFSheet) sheet).addMergedRegion(new CellRangeAddress(0, 0, (columnNum), columnNum + listSize));
                }
                CellStyle normalCellStyle = ExportExcelGeneralUtil.getNormalCellStyle(workbook);
                normalCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
                normalCellStyle.setFillForegroundColor((short) 31);
                for (String questionName : list) {
                    if(kpq.getFdType().equals("formfilled")){
                        ExportExcelGeneralUtil.buildCell(titlerow2, normalCellStyle, "", (short) columnNum++);
                    }else{
                        ExportExcelGeneralUtil.buildCell(titlerow2, normalCellStyle, questionName, (short) columnNum++);
                    }
                }
                columnNum--;
            } else {
                if (sheet instanceof HSSFSheet) {
                    ((HSSFSheet) sheet).addMergedRegion(new CellRangeAddress(0, 1, (short) (columnNum), (short) (columnNum)));
                } else if (sheet instanceof XSSFSheet) {
                    ((XSSFSheet) sheet).addMergedRegion(new CellRangeAddress(0, 1, columnNum, columnNum));
                }
            }
        }
    }

    private void createAverageRow(String fdMainId, int rowIndex, Workbook workbook, List<KmPindagateQuestion> fdItems) throws Exception {
        // Nothing is written when the stored scores are "{}". Otherwise the row goes to
        // rowIndex+2, after the two header rows and rowIndex data rows, on the first sheet.
        KmPindagateStatistic kps = (KmPindagateStatistic) kmPindagateStatisticService.findByPrimaryKey(fdMainId);
        if ("{}".equals(kps.getFdStatisticScore())) {
            return;
        }
        JSONObject jObject = JSONObject.parseObject(kps.getFdStatisticScore());
        Row averageRow = workbook.getSheetAt(0).createRow(rowIndex + 2);
        CellStyle titleCellStyle = ExportExcelGeneralUtil.getTitleCellStyle(workbook);
        titleCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        titleCellStyle.setFillForegroundColor((short) 31);
        ExportExcelGeneralUtil.buildCell(averageRow, titleCellStyle, ResourceUtil.getString("kmPindagateResponse.resultsDetail.Average", "km-pindagate"), (short) 0);
        ExportExcelGeneralUtil.buildCell(averageRow, titleCellStyle, "", (short) 1);
        ExportExcelGeneralUtil.buildCell(averageRow, titleCellStyle, "", (short) 2);
        ExportExcelGeneralUtil.buildCell(averageRow, titleCellStyle, "", (short) 3);
        // Columns are filled in the same order and with the same widths as createTitleRow, so
        // every score sits under its question header.
        int columnNum = 3;
        DecimalFormat df = new DecimalFormat("0.0");
        for (KmPindagateQuestion kpq : fdItems) {
            String scores = "";
            String score = "";
            if (kpq.getFdSplit()) { //跳过分隔符
                continue;
            }
            IKmPindagateQuestionStatistic statistic = getStatisticByQuestionType(kpq.getFdType());
            // Matrix types write colspan cells, with the i-th score of the stored array in column
            // i. If there is no score entry, they write colspan blanks so the following columns
            // stay aligned.
            if (kpq.getFdType().contains("matrix")) {
                int colspan = statistic.getColspan(kpq);
                for (int i = 0; i < colspan; i++) {
                    if (jObject.containsKey(kpq.getFdId())) {
                        scores = jObject.getString(kpq.getFdId()).substring(1, jObject.getString(kpq.getFdId()).length() - 1);
                        String s = df.format(Double.parseDouble(scores.split(",")[i]));
                        ExportExcelGeneralUtil.buildCell(averageRow, titleCellStyle, s, (short) ++columnNum);
                    } else {
                        ExportExcelGeneralUtil.buildCell(averageRow, titleCellStyle, "", (short) ++columnNum);
                    }
                }
                continue;
            }
            //formfilled题目只在第一列填分数，并合并各选项列
            if("formfilled".equals(kpq.getFdType())){
                int firstColNum = 0;
                int lastColNum = 0;
                List<String> optionList = statistic.getQuestionOptionsList(kpq);
                if(optionList != null && optionList.size() > 0){
                    for (int i = 0; i < optionList.size(); i++) {
                        if (jObject.containsKey(kpq.getFdId()) && i == 0) {
                            score = jObject.getString(kpq.getFdId()).substring(1, jObject.getString(kpq.getFdId()).length() - 1);
                            String s = df.format(Double.parseDouble(score));
                            ExportExcelGeneralUtil.buildCell(averageRow, titleCellStyle, s, (short) ++columnNum);
                        } else {
                            ExportExcelGeneralUtil.buildCell(averageRow, titleCellStyle, "", (short) ++columnNum);
                        }
                        if (i == 0) {
                            firstColNum = columnNum;
                        }
                    }
                    lastColNum = columnNum;
                    if (workbook.getSheetAt(0) instanceof HSSFSheet) {
                        ((HSSFSheet) workbook.getSheetAt(0)).addMergedRegion(new CellRangeAddress((short) (rowIndex + 2), (short) (rowIndex + 2), (short) (firstColNum), (short) (lastColNum)));
                    } else if (workbook.getSheetAt(0) instanceof XSSFSheet) {
                        ((XSSFSheet) workbook.getSheetAt(0)).addMergedRegion(new CellRangeAddress((rowIndex + 2), rowIndex + 2, firstColNum, lastColNum));
                    }
                }               
            }else{
                // Each remaining type writes one cell: its single rounded score, or a blank when
                // the question has no stored score.
                if (jObject.containsKey(kpq.getFdId())) {
                    score = jObject.getString(kpq.getFdId()).substring(1, jObject.getString(kpq.getFdId()).length() - 1);
                    String s = df.format(Double.parseDouble(score));
                    ExportExcelGeneralUtil.buildCell(averageRow, titleCellStyle, s, (short) ++columnNum);
                } else {
                    String s = "".toString();
                    ExportExcelGeneralUtil.buildCell(averageRow, titleCellStyle, s, (short) ++columnNum);
                }
            }
            
        }
    }

    @Override
    public HSSFWorkbook buildWorkBook(String fdId, Page page) throws Exception {
        // This overload always builds an .xls workbook with the two header rows from
        // createTitleRow. Each page entry must be a List<String> and is copied cell by cell into
        // row i+2, starting at column 0.
        KmPindagateMain kmPindagateMain = (KmPindagateMain) kmPindagateMainService.findByPrimaryKey(fdId);
        List<KmPindagateQuestion> fdItems = kmPindagateMain.getFdItems();
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();
        workbook.setSheetName(0, ResourceUtil.getString("kmPindagateQuestion.statistic.export", "km-pindagate"));
        createTitleRow(sheet, workbook, fdItems);
        HSSFCellStyle cellStyle = ExportExcelUtil.getNormalCellStyle(workbook);
        int len = page.getList().size();
        for (int i = 0; i < len; i++) {
            HSSFRow row = sheet.createRow(i + 2);
            List<String> dataList = (List<String>) page.getList().get(i);
            int len2 = dataList.size();
            for (int j = 0; j < len2; j++) {
                ExportExcelUtil.buildCell(row, cellStyle, dataList.get(j), (short) j);
            }
        }

        return workbook;
    }

    @Override
    public Long getParticipateNumber(String fdActionId) throws Exception {
        // Counts responses with status "30" for the survey. An empty result gives 0.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock("count(*)");
        hqlInfo.setWhereBlock("kmPindagateResponse.fdQuetionair.fdId = :fdActionId and kmPindagateResponse.docStatus='30'");
        hqlInfo.setParameter("fdActionId", fdActionId);
        List values = getBaseDao().findValue(hqlInfo);
        if (values != null && !values.isEmpty()) {
            return (Long) values.get(0);
        }
        return new Long(0L);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void updateStatisticsTiming(SysQuartzJobContext context) throws Exception {
        // Only surveys with status "31" are recomputed on a schedule. context may be null, in
        // which case the job runs with no progress output.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("kmPindagateMain.docStatus = :docStatus");
        hqlInfo.setParameter("docStatus", "31");
        List<KmPindagateMain> actionList = (List<KmPindagateMain>) kmPindagateMainService.findList(hqlInfo);
        if (context != null) {
            context.logMessage("一共有" + actionList.size() + "个调查活动需统计！");
        }
        for (KmPindagateMain kmPindagateMain : actionList) {
            // A null fdLastStatNum counts as 0, and a survey with 0 is skipped without any query.
            long participateNumber = kmPindagateMain.getFdLastStatNum() == null ? 0L : kmPindagateMain.getFdLastStatNum().longValue();
            if (participateNumber > 0) {
                // Failures are caught one survey at a time, so with three surveys where the second
                // throws, the first and third are still recomputed. With a null context the
                // exception leaves no trace at all.
                try {
                    if (context != null) {
                        context.logMessage("=================开始统计“" + kmPindagateMain.getDocSubject() + "”活动调查结果=================");
                    }
                    long beginTime = System.currentTimeMillis();
                    updateStatisticResult(kmPindagateMain);
                    long endTime = System.currentTimeMillis();
                    Calendar calendar = Calendar.getInstance();
                    // The elapsed milliseconds are read through Calendar fields, as in
                    // statisticResult.
                    calendar.setTimeInMillis(endTime - beginTime);
                    if (context != null) {
                        context.logMessage("统计成功!耗时：" + calendar.get(Calendar.MINUTE) + "分 " + calendar.get(Calendar.SECOND) + "秒 " + calendar.get(Calendar.MILLISECOND) + "微秒");
                    }

                } catch (Exception e) {
                    if (context != null) {
                        context.logMessage(kmPindagateMain.getDocSubject() + "活动统计失败！");
                        context.logError(e);
                    }
                }
            } else {
                if (context != null) {
                    context.logMessage("还没人参与调查，跳过统计!");
                }
            }

        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean checkCurrentUserIsCanResponse(KmPindagateMain kmPindagateMain, HttpServletRequest request) throws Exception {
        // Surveys of type "normal", or with an empty type, use the DAO's scope check for the
        // current user. Every other type is limited by quota instead: a counter of 10 against
        // fdParticipantNum 10 refuses the user.
        if ("normal".equals(kmPindagateMain.getFdPindagateType()) || StringUtil.isNull(kmPindagateMain.getFdPindagateType())) {
            boolean canResponse = ((IKmPindagateResponseDao) getBaseDao()).checkCurrentUserIsWithinTheScopeOfIndagate(kmPindagateMain.getFdId());
            if (!canResponse) {
                return false;
            }
        } else {
            if (kmPindagateMain.getFdLastStatNum() >= kmPindagateMain.getFdParticipantNum().intValue()) {
                return false;
            }
        }
        // When the survey allows several responses per person, the scope or quota check is the
        // only gate.
        if (kmPindagateMain.getFdPersonMulti()) {
            return true;
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("kmPindagateResponse.docCreator.fdId = :docCreatorId and kmPindagateResponse.fdQuetionair.fdId = :fdQuetionairId and kmPindagateResponse.docStatus='30'");
        hqlInfo.setParameter("docCreatorId", UserUtil.getUser().getFdId());
        hqlInfo.setParameter("fdQuetionairId", kmPindagateMain.getFdId());
        // Otherwise a status "30" response by the current user blocks another one. The first
        // result's creation time is formatted with the resource pattern and stored as the request
        // attribute "finishTime" for the page to show.
        List<KmPindagateResponse> responseList = (List<KmPindagateResponse>) getBaseDao().findList(hqlInfo);
        if (responseList != null && !responseList.isEmpty()) {
            Date fdCreateTime = responseList.get(0).getFdCreateTime();
            String pattern = ResourceUtil.getString("kmPindagateResponse.simpleDateFormat.pattern", "km-pindagate");
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            request.setAttribute("finishTime", sdf.format(fdCreateTime));
            return false;
        }
        return true;
    }

    @Override
    public Workbook exportExcelFiles(String fdMainId, String filePath, int maxRowSize) throws Exception {
        // Caches handler colspans by question id for this export only, so each question is loaded
        // at most once per call.
        Map<String, Integer> colspanMap = new HashMap<String, Integer>();
        Workbook workbook = buildWorkBook(fdMainId);
        workbook.getSheet(ResourceUtil.getString("kmPindagateQuestion.statistic.export", "km-pindagate"));
        // rowIndex counts the data rows written into the current workbook below its two header
        // rows, and fileIndex numbers the files written to filePath.
        int rowIndex = 0; // 表示当前行
        int fileIndex = 1; // 表示个数
        int cellIndex = 0;
        String fdFesponseId = "";
        // The export reads through its own pooled connection rather than the Hibernate session.
        // The finally block always closes it, while exceptions still propagate.
        DataSource dataSource = (DataSource) SpringBeanUtil.getBean("dataSource");
        Connection conn = dataSource.getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Row rowBy = null;
        try {
            // A placeholder row exists even before any result row arrives. Each new response
            // replaces it with its own row.
            Row row = workbook.getSheetAt(0).createRow(rowIndex + 2);
            CellStyle cellStyle = ExportExcelGeneralUtil.getNormalCellStyle(workbook);
            StringBuffer sql = new StringBuffer();
            sql.append(
                    "select response.fd_id,person.fd_name as fd_person_name,person.fd_id as fd_person_id,response.fd_create_time,res.fd_answertxt,res.fd_answer,res.fd_other,res.fd_selectReason,res.fd_order,res.fd_question_id,question.fd_question_def,question.fd_type ");
            sql.append("from km_pindagate_response response ");
            sql.append("left join sys_org_element person ");
            sql.append("on response.doc_responser_id = person.fd_id ");
            sql.append("right join km_pindagate_question_res res ");
            sql.append("on response.fd_id = res.fd_pindatate_response_id ");
            sql.append("left join km_pindagate_question question ");
            sql.append("on res.fd_question_id = question.fd_id ");
            sql.append("where response.fd_pindatate_id = ? and response.doc_status='30' ");
            // Ordering by response id keeps every answer row of one response together, which the
            // change detection on fd_id depends on.
            sql.append("order by response.fd_id,res.fd_order,response.fd_create_time ");
            ps = conn.prepareStatement(sql.toString());
            ps.setString(1, fdMainId);
            rs = ps.executeQuery();
            int questionMaxCol = kmPindagateQuestionService.getQuestionMaxCol(fdMainId); // 问卷表格最大列
            int questionsSubjectSize = kmPindagateQuestionService.getQuestionsSubjectSize(fdMainId); // 问卷table个数
            // neberBy holds the sheet row numbers of the current block of extra rows used for
            // formfilled tables.
            List<Integer> neberBy = new ArrayList<Integer>();
            int typeNumber = 0; // 记录宽表数据个数
            // isflag is reset to true for each response, so that response's first formfilled
            // question gets a fresh block of rows. typeNumber counts the formfilled questions
            // placed since the last block, and when it exceeds questionsSubjectSize a new block is
            // started.
            boolean isflag = true;
            while (rs.next()) {
                String fdType = rs.getString("fd_type");
                if (StringUtil.isNull(fdType)) { //题目类型为空则不取数据
                    continue;
                }
                // A new response id starts a new sheet row. Untyped rows are skipped before this
                // check, so they never start a row.
                if (!fdFesponseId.equals(rs.getString("fd_id"))) {
                    fdFesponseId = rs.getString("fd_id");
                    // 行数取模，单文件超过指定大小则导出文件
                    if (rowIndex % maxRowSize == 0 && rowIndex - 0 != 0) {
                        if (StringUtil.isNotNull(filePath)) { // filePath有则生成文件
                            outPutExcelFile(workbook, filePath, fileIndex++);
                        }
                        // The new workbook comes with its own header rows and styles. The style
                        // has to be rebuilt because a CellStyle belongs to the workbook that
                        // created it.
                        workbook = buildWorkBook(fdMainId);
                        rowIndex = 0;
                        cellStyle = ExportExcelGeneralUtil.getNormalCellStyle(workbook);
                    }
                    row = workbook.getSheetAt(0).createRow(rowIndex + 2);
                    // rowBy keeps the response's main row, because row is later pointed at
                    // formfilled block rows.
                    rowBy = row;
                    cellIndex = 0;
                    // 姓名
                    ExportExcelGeneralUtil.buildCell(row, cellStyle, rs.getString("fd_person_name"), (short) cellIndex++);
                    // 根据ID取得“员工编码”及“部门”
                    SysOrgPerson sysOrgPerson = (SysOrgPerson) sysOrgPersonService.findByPrimaryKey(rs.getString("fd_person_id"));
                    // 员工编码
                    ExportExcelGeneralUtil.buildCell(row, cellStyle, sysOrgPerson == null ? "" : sysOrgPerson.getFdNo(), (short) cellIndex++);
                    // 部门
                    ExportExcelGeneralUtil.buildCell(row, cellStyle, sysOrgPerson == null ? "" : sysOrgPerson.getFdParentsName(), (short) cellIndex++);
                    // 提交时间
                    Date createTime = new Date(rs.getTimestamp("fd_create_time").getTime());
                    ExportExcelGeneralUtil.buildCell(row, cellStyle, DateUtil.convertDateToString(createTime, ResourceUtil.getString("date.format.time.sec")), (short) cellIndex++);
                    // One main row has been used. Formfilled blocks add their own rows further
                    // down.
                    rowIndex++;
                    isflag = true;
                }
                IKmPindagateQuestionStatistic statistic = getStatisticByQuestionType(fdType);
                String fdQuestionId = rs.getString("fd_question_id");
                int colspan;
                // colspan is taken from the cache, or else from the handler for the loaded
                // question, and stored for later rows.
                if (colspanMap.get(fdQuestionId) != null) {
                    colspan = colspanMap.get(fdQuestionId);
                } else {
                    KmPindagateQuestion question = (KmPindagateQuestion) kmPindagateQuestionService.findByPrimaryKey(fdQuestionId);
                    colspan = statistic.getColspan(question);
                    colspanMap.put(fdQuestionId, colspan);
                }
                // JDBC column labels are matched case-insensitively, so "fd_answerTxt" reads the
                // fd_answertxt column.
                String fdAnswerTxt = rs.getString("fd_answerTxt");
                if (StringUtil.isNull(fdAnswerTxt)) {
                    fdAnswerTxt = "";
                } else {
                    String fdAnswer = rs.getString("fd_answer");
                    fdAnswerTxt = KmPindagateUtil.orderReString(fdAnswerTxt, fdAnswer);
                }
                if (StringUtil.isNotNull(rs.getString("fd_other"))) { //其他选项处理
                    fdAnswerTxt += ("（" + rs.getString("fd_other") + "）");
                }
                if (StringUtil.isNotNull(rs.getString("fd_selectReason"))) { //原因处理
                    JSONObject object = JSONObject.parseObject(rs.getString("fd_question_def"));
                    String selectReasonText = object.getString("selectReasonText");
                    // Unlike the detail page, the reason is appended to the answer text in
                    // full-width brackets, so it shares the answer's cells.
                    fdAnswerTxt += ("【" + selectReasonText + ": " + rs.getString("fd_selectReason") + "】");
                }
                // An empty answer fills its columns with blanks. For formfilled questions the
                // option count is added, so colspan 2 with 3 options writes 5 blanks. The cached
                // colspan is not changed.
                if (StringUtil.isNull(fdAnswerTxt)) {
                    // 处理formfilled 宽表数据
                    if (fdType.equals("formfilled")) {
                        String qestionDef = rs.getString("fd_question_def");
                        JSONObject jsonItemMap = JSONObject.parseObject(qestionDef);
                        JSONArray optionsJson = jsonItemMap.getJSONArray("options");
                        colspan += optionsJson.size();
                    }
                    for (int i = 0; i < colspan; i++) {
                        ExportExcelGeneralUtil.buildCell(row, cellStyle, "", (short) cellIndex++);
                    }
                    continue;
                }
                // By default each CRLF-separated part of the answer gets its own column.
                String[] strs = fdAnswerTxt.split("\r\n");
                // Remembers where this question's cells start in the main row, so the formfilled
                // block rows can write into the same columns.
                int cellIndexBy = cellIndex;
                if (fdType.equals("matrixfilled")) {
                    // 分割字符串
                    String[] split = MatrixFilledHelper.getAnswers(fdAnswerTxt);
                    // Matrixfilled parts keep only the text after their first colon, so the parts
                    // "r1:5" and "r2:3" become the cells "5" and "3". A part without a colon
                    // becomes an empty cell.
                    strs = new String[split.length];
                    for (int i = 0; i < split.length; i++) {
                        String temp = split[i];
                        int idx = temp.indexOf(":");
                        if (idx > -1) {
                            strs[i] = temp.substring(idx + 1);
                        } else {
                            strs[i] = "";
                        }
                    }
                }
                if (fdType.equals("formfilled")) {
                    typeNumber++;
                    strs = fdAnswerTxt.split(";");
                    String qestionDef = rs.getString("fd_question_def");
                    // The question definition is read with net.sf.json into a map of strings, then
                    // the "items" and "options" entries are parsed again as fastjson arrays.
                    net.sf.json.JSONObject jsonItemMap = net.sf.json.JSONObject.fromObject(qestionDef);
                    Map<String, String> map = new HashMap<String, String>();
                    Iterator<String> iterator = jsonItemMap.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        map.put(key, jsonItemMap.getString(key));
                    }
                    String items = map.get("items");
                    String options = map.get("options");
                    JSONArray itemsJson = JSONArray.parseArray(items);
                    String[] itemsArray = new String[itemsJson.size()];
                    if (StringUtil.isNotNull(items) && StringUtil.isNotNull(options)) {
                        JSONArray optionsJson = JSONArray.parseArray(options);
                        String[] optionsArray = new String[optionsJson.size()];
                        for (int i = 0; i < optionsJson.size(); i++) {
                            optionsArray[i] = optionsJson.get(i).toString();
                            JSONArray optionsJson1 = JSONArray.parseArray(optionsArray[i]);
                            if (i == 0) {
                                // The main row gets a fixed table label once, followed by every
                                // non-empty option value of every option array. This advances
                                // cellIndex for the following questions.
                                ExportExcelGeneralUtil.buildCell(rowBy, cellStyle, ResourceUtil.getString("kmPindagateQuestion.statistic.questionOptionTable", "km-pindagate"), (short) cellIndex++);
                            }
                            for (int j = 0; j < optionsJson1.size(); j++) {
                                String val = optionsJson1.get(j).toString();
                                if (StringUtil.isNotNull(val)) {
                                    ExportExcelGeneralUtil.buildCell(rowBy, cellStyle, val, (short) cellIndex++);
                                }
                            }
                        }
                        // A block of questionMaxCol rows is created below the current position,
                        // and rowIndex grows by the same amount so that the next response starts
                        // after the block.
                        if (typeNumber > questionsSubjectSize || isflag) {
                            neberBy = new ArrayList<Integer>();
                            int rowNuber = rowIndex + 2;
                            for (int i = 0; i < questionMaxCol; i++) {
                                neberBy.add(rowNuber + i);
                                workbook.getSheetAt(0).createRow(rowNuber + i);
                                rowIndex++;
                            }
                            typeNumber = 1;
                            isflag = false;
                        }
                        // Item e goes into block row e, so a question needs no more items than
                        // questionMaxCol. The item's first element is written as its label,
                        // followed by the answer parts that belong to it.
                        for (int e = 0; e < itemsJson.size(); e++) {
                            int cellIndexItems = cellIndexBy;
                            row = workbook.getSheetAt(0).getRow(neberBy.get(e));    
                            itemsArray[e] = itemsJson.get(e).toString();
                            JSONArray itemsJson1 = JSONArray.parseArray(itemsArray[e]);
                            int strNumber = 0;
                            String val = itemsJson1.get(0).toString();
                            if (StringUtil.isNotNull(val)) {
                                ExportExcelGeneralUtil.buildCell(row, cellStyle, val, (short) cellIndexItems);
                                cellIndexItems++;
                            }
                            String fdAnswer = rs.getString("fd_answertxt");
                            String[] splitValue = FormFilledHelper.getAnswers(fdAnswer);
                            // Each answer part is split at its first colon. The text before the
                            // colon is split on "_", and its second token is the item index. A
                            // part such as p_1:foo writes "foo" in the row of item 1, and a part
                            // without a colon or an index throws.
                            for (int c = 0; c < splitValue.length; c++) {
                                String content = splitValue[c];
                                int idx = content.indexOf(":");
                                String s1 = content.substring(0, idx);
                                String s2 = content.substring(idx + 1);
                                String[] split3 = s1.split("_");
                                strNumber = Integer.parseInt(split3[1]);
                                if (strNumber == e) {
                                    ExportExcelGeneralUtil.buildCell(row, cellStyle, s2, (short) cellIndexItems);
                                    cellIndexItems++;
                                }
                            }
                          strNumber++;
                        }
                    }

                } else {
                    // If there are more parts than columns, the whole text goes into one cell.
                    // Otherwise the parts are padded with blanks up to colspan: colspan 3 and
                    // "a\r\nb" gives "a", "b", "". colspan 1 and "a\r\nb" gives one cell holding
                    // "a\r\nb".
                    if (strs.length > colspan) {
                        ExportExcelGeneralUtil.buildCell(rowBy, cellStyle, fdAnswerTxt, (short) cellIndex++);
                    } else {
                        for (int i = 0; i < strs.length; i++) {
                            ExportExcelGeneralUtil.buildCell(rowBy, cellStyle, strs[i], (short) cellIndex++);
                        }
                        for (int i = strs.length; i < colspan; i++) {
                            ExportExcelGeneralUtil.buildCell(rowBy, cellStyle, "", (short) cellIndex++);
                        }
                    }
                }
            }
            KmPindagateMain kmPindagateMain = (KmPindagateMain) kmPindagateMainService.findByPrimaryKey(fdMainId);
            List<KmPindagateQuestion> fdItems = kmPindagateMain.getFdItems();
            // The average row goes only into the last workbook, just below its data. Files written
            // earlier during the split have no average row.
            createAverageRow(fdMainId, rowIndex, workbook, fdItems);
            if (StringUtil.isNotNull(filePath)) { // filePath有则生成文件
                // The last workbook is written with the current fileIndex, so one split produces
                // files (1) and (2). The workbook is also returned to the caller whether or not a
                // path was given.
                outPutExcelFile(workbook, filePath, fileIndex);
            }
        } catch (SQLException e) {
            // SQL errors are printed and rethrown. Other exceptions propagate unchanged, and the
            // finally block closes the JDBC resources either way.
            e.printStackTrace();
            throw e;
        } finally {
            JdbcUtils.closeResultSet(rs);
            JdbcUtils.closeStatement(ps);
            JdbcUtils.closeConnection(conn);
        }
        return workbook;
    }

    /**
     * 生成指定路径的excel文件
     */
    private void outPutExcelFile(Workbook workbook, String filePath, int fileIndex) throws Exception {
        // 后缀名
        String suffix = ".xls";
        // The extension follows the workbook type chosen in buildWorkBook(String): .xlsx for XSSF,
        // .xls otherwise.
        if (workbook instanceof XSSFWorkbook) {
            suffix = ".xlsx";
        }
        // The file name is the localised analysis title followed by the index in parentheses, for
        // example "(2).xlsx". A file with the same name in filePath is overwritten.
        String filename = ResourceUtil.getString("kmPindagateMain.toolControl.analysisResponses", "km-pindagate") + "(" + fileIndex + ")" + suffix;
        FileOutputStream file = new FileOutputStream(filePath + "/" + filename);
        try {
            // Write failures are logged and then thrown. The stream is always flushed and
            // closed.
            workbook.write(file);
        } catch (Exception e) {
            logger.error("导出调查结果出错！", e);
            throw e;
        } finally {
            file.flush();
            file.close();
        }
    }

    /**
     * The column count is estimated from the four fixed columns and the sub-column names of each
     * question, or one column for a question without them. Above 255 columns
     * the .xlsx format is used, since .xls sheets hold at most 256 columns.
     */
    private Workbook buildWorkBook(String fdId) throws Exception {
        KmPindagateMain kmPindagateMain = (KmPindagateMain) kmPindagateMainService.findByPrimaryKey(fdId);
        List<KmPindagateQuestion> fdItems = kmPindagateMain.getFdItems();
        // The count starts at 4 for the fixed columns, and each question that is not split adds
        // its sub-column count or 1. A survey adding 300 columns gives 304 and an .xlsx workbook.
        int columnNum = 4;
        for (KmPindagateQuestion kpq : fdItems) {
            if (kpq.getFdSplit()) {
                continue;
            }
            IKmPindagateQuestionStatistic statistic = getStatisticByQuestionType(kpq.getFdType());
            List<String> list = statistic.getQuestionNameList(kpq);
            if (list != null && !list.isEmpty()) {
                columnNum += list.size();
            } else {
                columnNum++;
            }
        }
        Workbook newWorkbook;
        if (columnNum > 255) {
            newWorkbook = new XSSFWorkbook();
        } else {
            newWorkbook = new HSSFWorkbook();
        }
        Sheet sheet = newWorkbook.createSheet();
        newWorkbook.setSheetName(0, ResourceUtil.getString("kmPindagateQuestion.statistic.export", "km-pindagate"));
        // The workbook returned already has the two header rows, so callers write data from row 2.
        createTitleRow(sheet, newWorkbook, fdItems);
        return newWorkbook;
    }

    @Override
    public String findResultsDetailAverageTotal(String fdMainId) throws Exception {
        KmPindagateStatistic kps = null;
        // Lookup errors are swallowed and treated like a missing record, both returning null.
        try {
            kps = (KmPindagateStatistic) kmPindagateStatisticService.findByPrimaryKey(fdMainId, KmPindagateStatistic.class, true);
        } catch (Exception e){
            
        }
        if (kps == null) {
            return null;
        }
        JSONObject jObject = JSONObject.parseObject(kps.getFdStatisticScore());
        // Every value in every question's score array is summed and shown with one decimal place:
        // {q1:[4,3.5], q2:[5]} gives "12.5". "{}" returns null. Each entry must be a JSON array,
        // otherwise the cast fails.
        if (!jObject.isEmpty()) {
            Double total = 0.0;
            Set<String> keySet = jObject.keySet();
            for (String key : keySet) {
                JSONArray scores = (JSONArray) jObject.get(key);
                for (Object as : scores) {
                    total += Double.parseDouble(as.toString());
                }
            }
            DecimalFormat df = new DecimalFormat("0.0");
            return df.format(total);
        }
        return null;
    }

    @Override
    public boolean checkRepeatSubmit(String pindageteId) throws Exception {
        KmPindagateMain model = (KmPindagateMain) this.kmPindagateMainService.findByPrimaryKey(pindageteId);
        // The check applies only when fdPersonMulti is false. Mains with it always return true
        // here.
        if (!model.getFdPersonMulti()) {
            // Uses the same status "30" query as checkCurrentUserIsCanResponse. Any existing
            // submission by the current user for this survey returns false, without setting any
            // request attribute.
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("kmPindagateResponse.docCreator.fdId = :docCreatorId and kmPindagateResponse.fdQuetionair.fdId = :fdQuetionairId and kmPindagateResponse.docStatus='30'");
            hqlInfo.setParameter("docCreatorId", UserUtil.getUser().getFdId());
            hqlInfo.setParameter("fdQuetionairId", pindageteId);
            List<KmPindagateResponse> responseList = (List<KmPindagateResponse>) getBaseDao().findList(hqlInfo);
            if (responseList != null && !responseList.isEmpty()) {
                return false;
            }
        }
        return true;
    }

}
