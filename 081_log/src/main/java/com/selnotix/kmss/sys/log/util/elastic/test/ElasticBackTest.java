/*
 * Command-line entry points that drive SysLogBackUpServiceImp by hand, each building its own
 * service instance and printing what comes back. mainB starts a backup for one year and month,
 * then passes the string returned in the tuple's second slot to monitorBackSnap as the repository
 * name to poll. mainR does the same for recovery through monitorRecoverySnap. mainClearSnap
 * creates snapshot repositories, lists every snapshot and then clears expired ones. main prints
 * the months that have data for one year.
 */
package com.selnotix.kmss.sys.log.util.elastic.test;

import com.selnotix.kmss.sys.log.service.spring.SysLogBackUpServiceImp;
import com.selnotix.kmss.sys.log.util.F;
import com.selnotix.kmss.sys.log.util.elastic.DocIndexManager;
import com.selnotix.kmss.sys.log.util.elastic.ElasticUtil;

import java.util.List;

import org.apache.log4j.Logger;

public class ElasticBackTest {

    /**
     * 备份数据
     * @throws InterruptedException
     */
    public static void mainB(String[] args) throws InterruptedException {
        int year = 2017;
        int month = 1;

        SysLogBackUpServiceImp sysLogBackUpService = new SysLogBackUpServiceImp();
        F.Tuple<Boolean, String> rs = sysLogBackUpService.backIndexData(year, month);
        System.out.println("备份数据成功：" + rs._1 + " msg:" + rs._2);
        String rep = rs._2;
        int count = 1;
        // count starts at 1 and is pre-incremented before the test, so the body runs 9999 times,
        // roughly 9999 seconds with the one-second sleep; the reported status is printed but never
        // ends the loop early.
        do {
            F.T3<Boolean, Double, String> r = sysLogBackUpService.monitorBackSnap(rep);
            System.out.println("备份状态：" + r._1 + ":" + r._2);
            Thread.sleep(1000);
        } while (++count != 10000);
    }

    /**
     * 清理老的快照
     * @param args
     */
    public static void mainClearSnap(String[] args) {
        for (int i = 1; i <= 10; i++) {
            // The name changes only with i, which goes through ElasticUtil.fillFormat into both
            // date-like segments; the printed result is whatever createSnapshortRep returns.
            String catalog = "syslog_oper2018" + ElasticUtil.fillFormat(i) + "_2018" + ElasticUtil.fillFormat(i)
                    + "271417";
            System.out.println(DocIndexManager.createSnapshortRep(catalog));
        }

        List<String> snapList = DocIndexManager.getAllSnapShot();
        for (String v : snapList) {
            System.out.println(v);
        }
        SysLogBackUpServiceImp sysLogBackUpServiceImp = new SysLogBackUpServiceImp();
        // Runs only after the listing above, so the printout shows the snapshots as they were
        // before expired ones are cleared.
        sysLogBackUpServiceImp.clearExpireSnapShot();

    }

    static Logger logger = Logger.getLogger(ElasticBackTest.class);

    /**
     * 恢复数据
     * @param args
     * @throws InterruptedException
     */
    public static void mainR(String[] args) throws InterruptedException {
        String rep = "syslog_oper201701_201810071531";
        SysLogBackUpServiceImp sysLogBackUpService = new SysLogBackUpServiceImp();
        F.Tuple<Boolean, String> rs = sysLogBackUpService.recoverIndexData(rep);
        System.out.println(rs._1 + ":" + rs._2);
        int count = 1;
        // Unlike mainB there is no sleep here, so monitorRecoverySnap is called 9999 times back to
        // back, and each status goes to the error-level log.
        do {
            F.T3<Boolean, Double, String> r = sysLogBackUpService.monitorRecoverySnap(rep);
            logger.error("恢复状态：" + r._1 + r._2);
        } while (++count != 10000);
    }

    public static void main(String[] args) {
        SysLogBackUpServiceImp sysLogBackUpService = new SysLogBackUpServiceImp();
        int year = 2018;
        List<Integer> months = sysLogBackUpService.getExistMonth(year);
        for (Integer month : months) {
            System.out.println("month：" + month);
        }

    }
}
