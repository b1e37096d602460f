/*
 * Groups the status and type codes used by log backup, cleaning and recovery, each as an enum that
 * pairs a display name with a stored code. The three progress enums share the codes 0, 1 and 2 for
 * NOTYET, DOING and DONE. The detail enums describe a single run's type, outcome and source. Only
 * detailType uses strings for its codes rather than integers.
 */
package com.selnotix.kmss.sys.log.util;

import com.selnotix.kmss.util.ResourceUtil;

public class LogBakConstant {


    public enum backupStatus {

        /**
         * Each display name is read from its resource key once, when the enum is first
         * initialized, so getName keeps returning that first value.
         */
        NOTYET(ResourceUtil.getString("sys-log:enums.backup_backupStatus.0"), 0),
        DOING(ResourceUtil.getString("sys-log:enums.backup_backupStatus.1"), 1),
        DONE(ResourceUtil.getString("sys-log:enums.backup_backupStatus.2"), 2);


        private String name;
        /**
         * val holds the numeric code, separate from the label; because it is a boxed Integer, it
         * should be compared with equals rather than ==.
         */
        private Integer val;

        backupStatus(String key, Integer val) {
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

    public enum cleanStatus {

        NOTYET(ResourceUtil.getString("sys-log:enums.backup_cleanStatus.0"), 0),
        DOING(ResourceUtil.getString("sys-log:enums.backup_cleanStatus.1"), 1),
        DONE(ResourceUtil.getString("sys-log:enums.backup_cleanStatus.2"), 2);


        private String name;
        private Integer val;

        cleanStatus(String key, Integer val) {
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

    public enum recoveryStatus {

        NOTYET(ResourceUtil.getString("sys-log:enums.backup_recoveryStatus.0"), 0),
        DOING(ResourceUtil.getString("sys-log:enums.backup_recoveryStatus.1"), 1),
        DONE(ResourceUtil.getString("sys-log:enums.backup_recoveryStatus.2"), 2);

        private String name;
        private Integer val;

        recoveryStatus(String key, Integer val) {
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

    /**
     * Unlike the other enums, the code here is a lowercase word such as "backup" rather than a
     * number.
     */
    public enum detailType {
        //备份 清理 恢复
        BACKUP(ResourceUtil.getString("sys-log:enums.backup_detail_type.backup"), "backup"),
        CLEAN(ResourceUtil.getString("sys-log:enums.backup_detail_type.clean"), "clean"),
        RECOVERY(ResourceUtil.getString("sys-log:enums.backup_detail_type.recovery"), "recovery");
        private String name;
        private String val;

        detailType(String key, String val) {
            this.name = key;
            this.val = val;
        }

        public String getName() {
            return name;
        }

        public String getVal() {
            return val;
        }


    }

    public enum detailStatus {
        //进行中 成功 失败 
        DOING(ResourceUtil.getString("sys-log:enums.backup_detail_status.0"), 0),
        SUCCESS(ResourceUtil.getString("sys-log:enums.backup_detail_status.1"), 1),
        FAIL(ResourceUtil.getString("sys-log:enums.backup_detail_status.2"), 2);
        private String name;
        private Integer val;

        detailStatus(String key, Integer val) {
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

    public enum detailSource {
        //自动 手动
        AUTOMATIC(ResourceUtil.getString("sys-log:enums.backup_detail_source.0"), 0),
        MANUAL(ResourceUtil.getString("sys-log:enums.backup_detail_source.1"), 1);
        private String name;
        private Integer val;

        detailSource(String key, Integer val) {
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


}
