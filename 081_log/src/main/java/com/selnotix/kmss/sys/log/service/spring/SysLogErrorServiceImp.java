/*
 * Saves error log records, either by passing the error text to UserOperHelper when the configured
 * store pattern is set to something other than the database value, or by persisting the record
 * through the base service. Database saves are capped per period. cofingCount is read once when
 * the instance is built, and it limits how many records add may store before todayTimeInMilli
 * moves forward by a day. Once the cap is passed, later calls return null without saving.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.log.dao.ISysLogErrorDao;
import com.selnotix.kmss.sys.log.forms.SysLogEmptyUserOperForm;
import com.selnotix.kmss.sys.log.forms.SysLogUserOperForm;
import com.selnotix.kmss.sys.log.model.SysLogError;
import com.selnotix.kmss.sys.log.service.ISysLogErrorService;
import com.selnotix.kmss.sys.log.util.LogConstant;
import com.selnotix.kmss.sys.log.util.UserAgentUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysLogErrorServiceImp extends BaseServiceImp implements
        ISysLogErrorService {

    private static Log logger = LogFactory
            .getLog(SysLogErrorServiceImp.class);

    /**
     * Read once at construction. When StringUtil.isNotNull rejects it, no cap is applied.
     * Otherwise it must parse as an int, or Integer.parseInt throws on every database save.
     */
    String cofingCount = ResourceUtil
            .getKmssConfigString("kmss.logRecodeCount");

    /**
     * Shared by every caller of add. It is read and changed together with todayTimeInMilli under
     * the instance lock.
     */
    private AtomicInteger logCount = new AtomicInteger();

    /**
     * Start of the current counting period, in whatever units DateUtil.getDateNumber returns. Only
     * add replaces it.
     */
    private long todayTimeInMilli = DateUtil.getDateNumber(new Date());

    @Override
	public void backup() throws Exception  {
		ISysLogErrorDao dao = (ISysLogErrorDao) this.getBaseDao();
		dao.backup();
	}

	@Override
    public void deleteBack() throws Exception {
		ISysLogErrorDao dao = (ISysLogErrorDao) this.getBaseDao();
		dao.deleteBack();
	}

    @Override
	public String add(IBaseModel modelObj) throws Exception {
        SysLogError logerror = (SysLogError) modelObj;
        // A non-blank pattern other than the DB value sends the error to the operation log instead
        // of the table. A blank pattern falls through to the database path.
        String logStoreType = ResourceUtil.getKmssConfigString(
                "kmss.oper.log.store.pattern");
        // 不记录下来
        if (StringUtils.isNotBlank(logStoreType)
                && !LogConstant.LogStorePattern.DB.getVal()
                        .equals(logStoreType)) {
            SysLogUserOperForm oper = UserOperHelper
                    .getOper();
            UserOperHelper.setOperSuccess(false);
            // An empty form means there is no operation record for this request yet, so one is
            // built from the current request and user, given the message and saved here. Otherwise
            // only the message is added to the existing form.
            if (oper instanceof SysLogEmptyUserOperForm) {
                UserOperHelper.errorInfo(Plugin.currentRequest(),
                        UserUtil.getUser());
                UserOperHelper.logErrorMessage(logerror.getFdErrorInfo());
                UserOperHelper.saveLog();
            } else {
                UserOperHelper.logErrorMessage(logerror.getFdErrorInfo());
            }
            // An empty string is returned instead of an id because no row was written.
            return "";
        }

        // 日志是否保存,如果日志信息大于配置大小,说明监控已开启
        long nowDate = DateUtil.getDateNumber(new Date());
        if (StringUtil.isNotNull(cofingCount)) {
            // 1.日期变更,重新计算日志总条数
            // 2.总条数大于系统配置信息，则不进行日志存储，直到日期变更
            int logRecodeCount = Integer.parseInt(cofingCount);
            int currentCount;
            // The period check, reset and increment must happen as one step. Otherwise two threads
            // crossing the period boundary could both reset, or count against the old period.
            synchronized (this) {
                if (nowDate - todayTimeInMilli >= 1000 * 60 * 60 * 24) {
                    todayTimeInMilli = nowDate;
                    logCount.set(0);
                }
                currentCount = logCount.incrementAndGet();
            }
            logger.debug(todayTimeInMilli + "错误日志总条数：" + logCount + ","
                    + "实时日期：" + nowDate + "全局日期："
                    + todayTimeInMilli);
            // With cofingCount "100", the 100th call in a period gets currentCount 100 and is
            // saved, while the 101st gets 101 and returns null.
            if (currentCount > logRecodeCount) {
                logger.debug("超过错误日志配置记录条数" + logRecodeCount + ",不存db.");
                return null;
            }

        }
        // Browser and operating system are filled only for records that are actually stored.
        logerror.setFdBrowser(UserAgentUtil.getBrowser());
        logerror.setFdEquipment(
                UserAgentUtil.getOperatingSystem());
        return super.add(modelObj);

    }

}
