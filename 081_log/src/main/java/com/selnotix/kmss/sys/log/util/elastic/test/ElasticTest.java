/*
 * Manual harness for an Elasticsearch log store reached over HTTP. Its entry points delete indexes
 * and templates, bulk-insert generated SysLogSystem and SysLogNotify records through the DAOs, and
 * post searches built with SearchSourceBuilders to "index/type/_search" URLs through
 * ElasticHttpUtil.respIsOk. Each response arrives as a JestResult; its JSON body is parsed with
 * fastjson, and the "took" time and the hit sources are read through ElasticUtil. Several methods
 * tally response times into maps keyed by took, and mainT uses this to compare a scored must
 * clause against a filter clause. No state is shared between the methods.
 */
package com.selnotix.kmss.sys.log.util.elastic.test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.log.dao.ISysLogNotifyDao;
import com.selnotix.kmss.sys.log.dao.ISysLogSystemDao;
import com.selnotix.kmss.sys.log.dao.hibernate.SysLogNotifyDaoImp;
import com.selnotix.kmss.sys.log.dao.hibernate.SysLogSystemDaoImp;
import com.selnotix.kmss.sys.log.model.SysLogNotify;
import com.selnotix.kmss.sys.log.model.SysLogSystem;
import com.selnotix.kmss.sys.log.scheduler.init.SysLogElasitTplManager;
import com.selnotix.kmss.sys.log.util.elastic.DocIndexManager;
import com.selnotix.kmss.sys.log.util.elastic.ElasticHttpUtil;
import com.selnotix.kmss.sys.log.util.elastic.ElasticQueryBuilders;
import com.selnotix.kmss.sys.log.util.elastic.ElasticUtil;
import com.selnotix.kmss.sys.log.util.elastic.JestResult;
import com.selnotix.kmss.sys.log.util.elastic.SearchSourceBuilders;
import com.selnotix.kmss.sys.log.util.http.HttpUtil;
import com.selnotix.kmss.util.IDGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ElasticTest {

    /**
     * 更新模板
     */
    public static void mainTpl(String[] args) {
        String filePath = "D:\\java\\workspace\\ekp\\WebContent\\WEB-INF\\KmssConfig\\sys\\log\\elastic_template\\syslog_notify_tpl_v1.tpl";
        // The template file is read from a fixed local path first; deleteTemplate then removes the
        // template by name, and its result is printed.
        SysLogElasitTplManager.readData(new File(filePath));

        System.out.println("deletetemplate:" + DocIndexManager.deleteTemplate("syslog_notify_tpl_v1"));

    }

    public static void mainD(String[] args) {
        // The measured time covers the whole deleteIndex call, HTTP round trip included, in
        // milliseconds.
        long begin = System.currentTimeMillis();
        System.out.println(DocIndexManager.deleteIndex("syslog_useroper_2018093"));
        System.out.println("time :" + (System.currentTimeMillis() - begin));
    }

    public static void mainDataSystem(String[] args) {
        // Both indexes are removed before any records are generated, and each call's result is
        // printed.
        System.out.println(DocIndexManager.deleteIndex("syslog_system_2018101"));
        System.out.println(DocIndexManager.deleteIndex("syslog_system_2018102"));

        SysLogSystem system = null;
        List<SysLogSystem> list = new ArrayList<>();
        ISysLogSystemDao dao = new SysLogSystemDaoImp();
        // 30 batches of 1000 give 30,000 records. The list is cleared after each addBatch, so
        // every call receives exactly the 1000 records of its own batch.
        for (int i = 0; i < 30; i++) {
            for (int j = 0; j < 1000; j++) {
                system = new SysLogSystem();
                // The id is the current millisecond count as text followed by a random number from
                // 0 to 999 with no padding, so ids differ in length.
                system.setFdId(String.valueOf(System.currentTimeMillis()) + new Random().nextInt(1000));
                system.setFdStartTime(new Date());
                system.setFdEndTime(new Date());
                system.setFdDesc("ddd" + i + j);
                system.setFdSubject("t" + i + j);
                system.setFdClientIp("203.0.113.1");
                system.setFdServiceIp("192.168.1.123");
                system.setFdServiceBean("com.org.ccc.eee.Test");
                system.setFdSuccess(0);
                system.setFdTaskDuration(23l);
                system.setFdType(1);

                list.add(system);
            }

            System.out.println(dao.addBatch(list));
            list.clear();
        }
    }

    public static void mainDataNotiy(String[] args) {
        System.out.println(DocIndexManager.deleteIndex("syslog_notify_2018101"));
        SysLogNotify sysLogNotify = null;
        List<SysLogNotify> list = new ArrayList<>();
        ISysLogNotifyDao dao = new SysLogNotifyDaoImp();
        // 10 batches of 100 give 1000 notify records, with ids taken from IDGenerator instead of
        // the clock.
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 100; j++) {
                sysLogNotify = new SysLogNotify();
                sysLogNotify.setFdId(IDGenerator.generateID());
                sysLogNotify.setFdCreateTime(new Date());
                sysLogNotify.setFdDesc("ddd" + i + j);
                sysLogNotify.setFdSubject("t" + i + j);
                sysLogNotify.setFdNotifyTargets("232332");
                sysLogNotify.setFdNotifyType("wewerewafasdfas");

                list.add(sysLogNotify);
            }
            System.out.println(dao.addBatch(list));
            list.clear();
        }
    }

    public static void mainTT(String[] args) {
        SearchSourceBuilders search = new SearchSourceBuilders();
        // Asks for a page of ten hits starting at position 1001, deep into the result set.
        search.from(1001).size(10);
        String url = "syslog_system_2016033/com.selnotix.kmss.sys.log.model.SysLogSystem/_search";
        JestResult jestResult = ElasticHttpUtil
            .respIsOk(HttpUtil.HttpOption.POST, url, search.build());
        // On failure nothing is printed and the method just ends.
        if (jestResult.getIsSucceeded()) {
            JSONArray array = ElasticUtil.getSourceList(JSONObject.parseObject(jestResult.getJsonString()));
            for (Object o : array) {
                System.out.println(o);
            }
            return;
        }
    }

    public static void main(String[] args) {
        SearchSourceBuilders search = new SearchSourceBuilders();
        search.from(1).size(100).sort("fdCreateTime", SearchSourceBuilders.SortOrder.DESC);
        // A match clause on a single character; which documents match depends on how the
        // fdEventType field is analysed in the index.
        search.must(ElasticQueryBuilders.match("fdEventType", "登"));
        search.sort("fdCreateTime", SearchSourceBuilders.SortOrder.DESC);
        long allT = 0;
        String url = "syslog_useroper_2018103/com.selnotix.kmss.sys.log.model.SysLogUserOper/_search";
        System.out.println(search.build().toString());
        Map<Integer, Integer> rsMap = new HashMap<>();
        // The loop runs once, so allT equals the single took value and rsMap ends up with one
        // entry.
        for (int i = 0; i < 1; i++) {
            JestResult jestResult = ElasticHttpUtil
                .respIsOk(HttpUtil.HttpOption.POST, url, search.build());
            // On failure the raw response body is printed so the error returned by the server can
            // be seen.
            if (!jestResult.getIsSucceeded()) {
                System.out.println(jestResult.getJsonString());
                return;
            } else {
                JSONObject json = JSONObject.parseObject(jestResult.getJsonString());
                // getInteger yields null when "took" is missing, and the += below would then throw
                // a NullPointerException.
                Integer took = json.getInteger("took");
                allT += took;
                System.out.println(took + " t:" + ElasticUtil.getTotal(json));
                int count = 0;
                // Tally step: read the current count for this took value, or 0 if absent, then
                // store it plus one; for example, two responses of 5 ms leave {5=2}.
                if (rsMap.containsKey(took)) {
                    count = rsMap.get(took);
                }
                rsMap.put(took, ++count);
                JSONArray array = ElasticUtil.getSourceList(json);
                // getSourceList may return null, so the hit loop is guarded.
                if (array != null) {
                    for (Object obj : array) {
                        System.out.println(obj);
                    }
                }
            }
        }
        System.out.println("all:" + allT);

    }

    public static void mainS(String[] args) {

        // These names, including the nested "fdRequest.fdUrl", are handed to includesSource to
        // restrict the _source fields returned for each hit.
        String[] fieldNames = { "fdId", "fdRequest.fdUrl", "fdModelName", "fdUserGrade", "fdStatus", "fdCreateTime", "fdEventType" };

        SearchSourceBuilders search = new SearchSourceBuilders();
        search.from(1).size(100).sort("fdCreateTime", SearchSourceBuilders.SortOrder.DESC).includesSource(fieldNames);
        // The pattern contains no * or ? characters, so the wildcard query only matches indexed
        // terms equal to "http".
        search.must(ElasticQueryBuilders.wildcard("fdRequest.fdUrl", "http"));
        long allT = 0;
        String url = "syslog_useroper_2018102/com.selnotix.kmss.sys.log.model.SysLogUserOper/_search";
        System.out.println(search.build().toString());
        Map<Integer, Integer> rsMap = new HashMap<>();
        for (int i = 0; i < 1; i++) {
            JestResult jestResult = ElasticHttpUtil
                .respIsOk(HttpUtil.HttpOption.POST, url, search.build());
            if (!jestResult.getIsSucceeded()) {
                System.out.println(jestResult.getJsonString());
                return;
            } else {
                JSONObject json = JSONObject.parseObject(jestResult.getJsonString());
                Integer took = json.getInteger("took");
                allT += took;
                System.out.println(took + " t:" + ElasticUtil.getTotal(json));
                int count = 0;
                if (rsMap.containsKey(took)) {
                    count = rsMap.get(took);
                }
                rsMap.put(took, ++count);
                JSONArray array = ElasticUtil.getSourceList(json);
                if (array != null) {
                    for (Object obj : array) {
                        System.out.println(obj);
                    }
                }
            }
        }
        System.out.println("all:" + allT);

    }

    public static void mainT(String[] args) {
        long begin = System.currentTimeMillis();
        String[] fieldNames = { "fdId", "fdIp", "fdUserGrade", "fdStatus", "fdCreateTime", "fdEventType" };

        Map<Integer, Integer> filterMap = new HashMap<>();
        Map<Integer, Integer> queryMap = new HashMap<>();

        // 200 rounds in all. A fresh builder each round keeps clauses from piling up. Rounds 0 to
        // 99 add fdUserGrade=1 as a scored must clause, and rounds 100 to 199 add fdUserGrade=2 as
        // a filter, so the two maps hold the took distributions of each kind.
        for (int i = 0; i < 200; i++) {
            SearchSourceBuilders search = new SearchSourceBuilders();
            search.from(1).size(10).sort("fdCreateTime", SearchSourceBuilders.SortOrder.DESC).includesSource(fieldNames);
            search.must(ElasticQueryBuilders.prefix("fdEventType", "新增用户基本信息"));

            if (i < 100) {
                search.must(ElasticQueryBuilders.term("fdUserGrade", 1));
            } else {
                search.filter(ElasticQueryBuilders.term("fdUserGrade", 2));
            }
            String url = "syslog_useroper_2018095/com.selnotix.kmss.sys.log.model.SysLogUserOper/_search";
            JestResult jestResult = ElasticHttpUtil
                .respIsOk(HttpUtil.HttpOption.POST, url, search.build());
            // The success flag is not checked here. getIntValue returns 0 when "took" is absent,
            // so failed requests are counted under key 0.
            JSONObject json = JSONObject.parseObject(jestResult.getJsonString());
            int key = json.getIntValue("took");
            if (i < 100) {
                int count = 0;
                if (queryMap.containsKey(key)) {
                    count = queryMap.get(key);
                }
                queryMap.put(key, ++count);
            } else {
                int count = 0;
                if (filterMap.containsKey(key)) {
                    count = filterMap.get(key);
                }
                filterMap.put(key, ++count);
            }
        }
        // Wall-clock time for all 200 requests, including building them and parsing the responses.
        System.out.println("time:" + (System.currentTimeMillis() - begin));
        System.out.println("----------------------queryMap-------------------------");
        // HashMap iteration order is unspecified, so the took values do not come out sorted.
        Iterator<Map.Entry<Integer, Integer>> qI = queryMap.entrySet().iterator();
        while (qI.hasNext()) {
            Map.Entry<Integer, Integer> e = qI.next();
            System.out.println(e.getKey() + ":" + e.getValue());
        }
        System.out.println("----------------------filterMap-------------------------");
        qI = filterMap.entrySet().iterator();
        while (qI.hasNext()) {
            Map.Entry<Integer, Integer> e = qI.next();
            System.out.println(e.getKey() + ":" + e.getValue());
        }
    }

    public static void mainAl(String[] args) {
        // Sends the text and the analyzer name to the _analyze endpoint and prints the tokens it
        // returns. This shows how the standard analyzer splits a URL, which decides what the match
        // and wildcard queries above can hit.
        String url = "_analyze";
        JSONObject obj = new JSONObject();
        obj.put("text", "http://logs.example:9400/ekp/sys/log/sys_log_user_oper/sysLogUserOper.do");
        obj.put("analyzer", "standard");
        JestResult jestResult = ElasticHttpUtil
            .respIsOk(HttpUtil.HttpOption.POST, url, obj.toJSONString());

        System.out.println(jestResult.getJsonString());
    }

}
