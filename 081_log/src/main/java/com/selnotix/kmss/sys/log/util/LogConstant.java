/*
 * Holds the log module's shared constants: a version string, the separator and its escaped form,
 * and enums that pair a label with a code for storage pattern, request state, outcome, audit
 * state, log type and system log type. Three of these enums offer getByVal, a linear scan over
 * values() that returns null for a null or unknown code. LogType also carries the model name tied
 * to each type.
 */
package com.selnotix.kmss.sys.log.util;

public class LogConstant {

    public static final String VERSION = "2";

    /**
     * 分隔符
     */
    public static final String SPILT_CHAR = "#";

    /**
     * %23 is the percent-encoding of the "#" separator.
     */
    public static final String SPILT_CHAR_ESCAPE = "%23";


    public enum LogStorePattern {

        LOCAL_FILE("本地文件存储", "LocalFile"),
        MQ("MQ队列存储", "MQ"),
        DB("数据库存储", "DB");

        private String name;
        private String val;

        LogStorePattern(String key, String val) {
            this.name = key;
            this.val = val;
        }

        public String getName() {
            return name;
        }

        public String getVal() {
            return val;
        }

        /**
         * Matches val exactly and case-sensitively, so "db" returns null while "DB" returns DB.
         */
        public static LogStorePattern getByVal(String val) {
            if (val != null) {
                for (LogStorePattern t : LogStorePattern.values()) {
                    if (t.getVal().equals(val)) {
                        return t;
                    }
                }
            }
            return null;
        }
    }

    /**
     * SysLogOperThreadLocal stores these codes per thread; it sets 0, 1 and 3 and checks for 1 and
     * 3, so LOGGED (2) makes both of its checks false.
     */
    public enum LogRequestStatus {


        NO_NEED_LOG("NO_NEED_LOG", 0),
        NEED_LOG("NEED_LOG", 1),
        LOGGED("LOGGED", 2),
        SAVED("SAVED", 3);

        private String name;
        private Integer val;

        LogRequestStatus(String key, Integer val) {
            this.name = key;
            this.val = val;
        }

        public String getName() {
            return name;
        }

        public Integer getVal() {
            return val;
        }


    }

    public enum LogSuccess {

        FAIL("FAIL", 0),
        SUCCESS("SUCCESS", 1),
        NON_PRIVILEGED("NON_PRIVILEGED", 2);

        private String name;
        private Integer val;

        LogSuccess(String key, Integer val) {
            this.name = key;
            this.val = val;
        }

        public String getName() {
            return name;
        }

        public Integer getVal() {
            return val;
        }


    }

    public enum LogStatus {

        WAIT_AUDITED("待审计", 0),
        AUDITED("已审计", 1),
        NO_NEED_AUDITED("不需审计", 2);

        private String name;
        private Integer val;

        LogStatus(String key, Integer val) {
            this.name = key;
            this.val = val;
        }

        public String getName() {
            return name;
        }

        public Integer getVal() {
            return val;
        }


    }

    public enum LogType {

        /**
         * The third argument is the model name, for example "syslog_system" for SYSTEM, which is
         * read through getModelName.
         */
        USER_OPER("用户操作日志", 0, "syslog_useroper"),
        SYSTEM("系统日志", 1, "syslog_system"),
        NOTIFY("通知日志", 2, "syslog_notify");


        private String name;
        private String modelName;
        private int val;

        LogType(String key, int val, String modelName) {
            this.name = key;
            this.val = val;
            this.modelName = modelName;
        }

        public String getName() {
            return name;
        }

        public int getVal() {
            return val;
        }

        public String getModelName() {
            return modelName;
        }

        /**
         * Enum constants are shared across the whole JVM, so a value set here changes the model
         * name for every caller of that type.
         */
        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        /**
         * The Integer argument is unboxed for ==, so getByVal(1) yields SYSTEM, while getByVal(7)
         * or null yields null.
         */
        public static LogType getByVal(Integer val) {
            if (val != null) {
                for (LogType t : LogType.values()) {
                    if (t.getVal() == val) {
                        return t;
                    }
                }
            }
            return null;
        }

    }

    public enum LogSystemType {

        JOB("定时任务", 0),
        WEBSERVICE("webservice", 1),
        RESTSERVICE("restservice", 2);

        private String name;
        private int val;

        LogSystemType(String key, int val) {
            this.name = key;
            this.val = val;
        }

        public String getName() {
            return name;
        }

        public int getVal() {
            return val;
        }

        /**
         * Uses the same scan as LogType.getByVal: 2 gives RESTSERVICE, and any code outside 0 to 2
         * gives null.
         */
        public static LogSystemType getByVal(Integer val) {
            if (val != null) {
                for (LogSystemType t : LogSystemType.values()) {
                    if (t.getVal() == val) {
                        return t;
                    }
                }
            }
            return null;
        }

    }

}
