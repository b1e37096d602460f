/*
 * Generates synthetic user-operation log records. initData builds a SysLogUserOperForm from fixed
 * request fields plus values picked at random from the static pick lists. main converts the forms
 * to models with UserOperDataConverter and bulk-inserts them through the DAO on a pool thread.
 * mainFile writes forms through LocalLogWriter, while mainD and main1 delete indexes whose names
 * come from ElasticUtil's naming rules. The static arrays are only read, by every call to
 * initData.
 */
package com.selnotix.kmss.sys.log.util.elastic.test;

import com.selnotix.kmss.sys.log.dao.ISysLogUserOperDao;
import com.selnotix.kmss.sys.log.dao.hibernate.SysLogUserOperDaoImp;
import com.selnotix.kmss.sys.log.forms.SysLogUserOperForm;
import com.selnotix.kmss.sys.log.model.SysLogUserOper;
import com.selnotix.kmss.sys.log.msg.LocalLogWriter;
import com.selnotix.kmss.sys.log.msg.UserOperDataConverter;
import com.selnotix.kmss.sys.log.util.LogConstant;
import com.selnotix.kmss.sys.log.util.elastic.DocIndexManager;
import com.selnotix.kmss.sys.log.util.elastic.ElasticUtil;
import com.selnotix.kmss.util.IDGenerator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TestLog {

    public static void mainFile(String[] args) {
        LocalLogWriter localLogWriter = new LocalLogWriter();
        for (int i = 0; i < 100; i++) {
            // Passing null makes initData stamp each form with the current time.
            localLogWriter.writer(initData(i, null));
        }
    }


    static Integer[] userGrade = {
            1,
            2,
            3,
            4
    };

    static String[] eventType = {
            "登录",
            "登出",
            "查看",
            "观看",
            "查询",
            "待阅",
            "待办",
            "保存",
            "提交"
    };

    static String[] modelD = {
            "每日提醒",
            "事宜",
            "门户公告",
            "证书管理",
            "映射",
            "门户配置",
            "获奖人员",
            "学习试题",
            "作业明细",
            "课程",
            "学习记录",
            "个人",
            "考试明细",
            "待办事宜",
            "课件"
    };

    /**
     * Index 0 keeps the default 0, so the array holds 0, 1 and 2, and a random pick returns each
     * of them with equal chance.
     */
    static int[] eventResult = new int[3];
    static {
        eventResult[1] = 1;
        eventResult[2] = 2;
    }

    /**
     * Built the same way as eventResult, giving 0, 1 or 2 for fdSuccess.
     */
    static int[] eventStatus = new int[3];
    static {
        eventStatus[1] = 1;
        eventStatus[2] = 2;
    }

    /**
     * Fixed pool threads are non-daemon, so main shuts the pool down after submitting its task and
     * the JVM can exit once that task ends.
     */
    static ExecutorService executors = Executors.newFixedThreadPool(10);

    public static void main(String[] args) {
        int subYear = 0;
        int month = 8;
        Calendar calendar = Calendar.getInstance();
        // With subYear at 0 the calendar stays in the current year.
        calendar.add(Calendar.YEAR,-subYear);
        ISysLogUserOperDao sysLogDao = new SysLogUserOperDaoImp();
        // One task is submitted; the calendar and sysLogDao captured here would be shared by every
        // task if the count were raised.
        for (int i = 0; i < 1; ++i) {
            executors.execute(new Runnable() {
                @Override
                public void run() {
                    // Calendar months are zero-based, so 8 selects September. The calendar is
                    // never advanced afterwards, so every record in the run gets the same
                    // timestamp.
                    calendar.set(Calendar.MONTH,8);
                    List<SysLogUserOper> list = new ArrayList<>();
                    SysLogUserOper sysLogUserOper = null;
                    // 1000 batches of 1000 records give one million inserts per task; clearing the
                    // list after each addBatch keeps each batch at 1000.
                    for (int batch = 0; batch < 1000; ++batch) {
                        for (int i = 0; i < 1000; ++i) {
                            sysLogUserOper = UserOperDataConverter.fromToModel(initData(i, calendar.getTime()));
                            list.add(sysLogUserOper);
                        }
                        System.out.println(sysLogDao.addBatch(list));
                        list.clear();
                    }

                }
            });
        }
        executors.shutdown();
    }

    public static void mainD(String[] args) {
        int year = 2017;
        int month = 1;
        // Appending "*" turns the year/month prefix into a wildcard pattern, so deleteIndex
        // receives every index name that starts with it.
        String indexP = ElasticUtil.getIndexPre(LogConstant.LogType.USER_OPER,year,month) + "*";
        System.out.println("delete：" + DocIndexManager.deleteIndex(indexP).getIsSucceeded());
        indexP = ElasticUtil.getIndexPre(LogConstant.LogType.SYSTEM,year,month) + "*";
        System.out.println("delete：" + DocIndexManager.deleteIndex(indexP).getIsSucceeded());
        System.out.println("delete：" + DocIndexManager.deleteIndex("msg-2018081").getIsSucceeded());
    }

    public static void main1(String[] args) {
        // The index name is derived from today's date by the USER_OPER rule, so only the current
        // period's index is targeted.
        String index = ElasticUtil.getIndexByRule(LogConstant.LogType.USER_OPER,new Date());
        System.out.println(DocIndexManager.deleteIndex(index));
    }


    public static SysLogUserOperForm initData(int i,Date date) {
        if (date == null) {
            date = new Date();
        }
        SysLogUserOperForm form = new SysLogUserOperForm();
        form.setFdId(IDGenerator.generateID(date));
        form.setFdCreateTime(date);
        form.setFdEquipment("window" + i);
        form.setFdIp("203.0.113.168");
        form.setFdUrl("https://www.baidu.com/s?ie=utf-8&f=3&rsv_bp=0&rsv_idx=1&tn=baidu&wd=%E8%AE%A1%E7%AE%97%E5%99%A8%E5%9C%A8%E7%BA%BF%E8%AE%A1%E7%AE%97&rsv_pq=816169ca00000d67&rsv_t=1190QleQyb5DYRNoLWUJSIEyaYZSmBGthOql77dl2FM608UD%2BbqEog7FtSE&rqlang=cn&rsv_enter=1&rsv_sug3=5&rsv_sug1=5&rsv_sug7=101&rsv_sug2=0&prefixsug=%25E8%25AE%25A1%25E7%25AE%2597&rsp=1&inputT=3112&rsv_sug4=3814");
        form.setFdMethod("POST");
        form.setFdModelName("com.selnotix.kmss.sys.log.forms.UserOperLogForm");
        form.setFdOperator("系统管理员");
        // Operator id is the date's millisecond value joined to i with a dash, for example 1000
        // and 7 give "1000-7". Records sharing a date repeat these ids across batches.
        form.setFdOperatorId(date.getTime() + "-" + i);
        // Each pick creates a new Random, and nextInt(length) gives an index from 0 to length
        // minus 1, so every array element can be chosen.
        form.setFdUserGrade(userGrade[new Random().nextInt(userGrade.length)]);
        form.setFdEventType(eventType[new Random().nextInt(eventType.length)]);
        form.setFdUserAgent("1111");
        form.setFdModelDesc(modelD[new Random().nextInt(modelD.length)]);
        form.setFdStatus(eventResult[new Random().nextInt(eventResult.length)]);
        form.setFdSuccess(eventStatus[new Random().nextInt(eventStatus.length)]);
        return form;

    }
}
