/*
 * Manages token definition records and the scheduled job that retires issued tokens. Saving a
 * definition stamps the alter time and user. Adding registers a job before the insert, updating
 * saves it again, and deleting removes it. Each job is keyed by the record id and points at this
 * service's doTimerJob. When the job runs, it pages through token info records still flagged "0"
 * using the token info service, and flags "1" each one that is past its end time or visit limit.
 * Collaborating services are looked up from Spring on first use and kept in fields.
 */
package com.selnotix.kmss.sys.authentication.token.server.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.token.server.model.SysTokenConfig;
import com.selnotix.kmss.sys.authentication.token.server.model.SysTokenInfo;
import com.selnotix.kmss.sys.authentication.token.server.service.ISysTokenConfigService;
import com.selnotix.kmss.sys.authentication.token.server.service.ISysTokenInfoService;
import com.selnotix.kmss.sys.authentication.token.server.util.SysTokenUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.Date;
import java.util.List;

/**
 * 业务操作方法 Token定义表
 */
public class SysTokenConfigServiceImp extends ExtendDataServiceImp
        implements ISysTokenConfigService {

    /** 计划任务服务 **/
    private ISysQuartzCoreService sysQuartzCoreService;
    /** Token表信息服务 **/
    private ISysTokenInfoService sysTokenInfoService;
    /** 消息推送服务 **/
    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    /** 获取计划任务业务 **/
    public ISysQuartzCoreService getSysQuartzCoreService() {
        // The service is fetched from the Spring context by bean name on the first call and stored
        // in the field, so later calls reuse the same instance.
        if (sysQuartzCoreService == null) {
            sysQuartzCoreService = (ISysQuartzCoreService) SpringBeanUtil
                    .getBean("sysQuartzCoreService");
        }
        return sysQuartzCoreService;
    }

    /** 获取Token表服务 **/
    public ISysTokenInfoService getSysTokenInfoService() {
        // Same lazy lookup; doTimerJob reads and updates token info records through this service.
        if (sysTokenInfoService == null) {
            sysTokenInfoService = (ISysTokenInfoService) SpringBeanUtil
                    .getBean("sysTokenInfoService");
        }
        return sysTokenInfoService;
    }

    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
            ConvertorContext convertorContext) throws Exception {
        // The parent copies the form into the model first, so the alter time and user set below
        // replace any values the form carried.
        model = super.convertBizFormToModel(form, model, convertorContext);
        if (model instanceof SysTokenConfig) {
            SysTokenConfig sysTokenConfig = (SysTokenConfig) model;
            // 新增或修改的时间
            sysTokenConfig.setDocAlterTime(new Date());
            sysTokenConfig.setDocAlteror(UserUtil.getUser());
        }
        return model;
    }

    public IBaseModel initBizModelSetting(RequestContext requestContext)
            throws Exception {

        SysTokenConfig sysTokenConfig = new SysTokenConfig();
        // Defaults for a new definition: MD5 hashing, a fresh random UUID as salt, a limit of
        // 10000 visits, and a daily job schedule.
        sysTokenConfig.setDocAlterTime(new Date());

        // 加密算法
        sysTokenConfig.setFdAlgorithm("MD5");
        // 加盐（URL）
        sysTokenConfig.setFdSalt(java.util.UUID.randomUUID().toString());
        // 最大访问次数
        sysTokenConfig.setFdMaxVisitCount(Long.valueOf("10000"));
        // In Quartz cron syntax this fires at 00:00:00 every day.
        String cron = "0 0 0 1/1 * ?";

        sysTokenConfig.setFdCron(String.valueOf(cron));
        // 最近修改人
        sysTokenConfig.setDocAlteror(UserUtil.getUser());

        // Called after the defaults are set, so any field it fills from the request takes the
        // place of the default.
        SysTokenUtil.initModelFromRequest(sysTokenConfig, requestContext);
        return sysTokenConfig;
    }

    public void initCoreServiceFormSetting(IExtendForm form,
            IBaseModel modelObj, RequestContext request) throws Exception {
        SysTokenConfig sysTokenConfig = (SysTokenConfig) modelObj;
    }

    /** 获取消推推送服务 **/
    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        if (sysNotifyMainCoreService == null) {
            sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
                    .getBean("sysNotifyMainCoreService");
        }
        return sysNotifyMainCoreService;
    }

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        // The job is removed under the record id, which is the same key registeredTimerJob and
        // updateTimerJob give it.
        super.delete(modelObj);
        // 删除token定义的定时任务
        getSysQuartzCoreService().delete(modelObj, modelObj.getFdId());
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        // With a blank cron, updateTimerJob returns early and the scheduler is not touched.
        super.update(modelObj);
        // 更新token定义的定时任务
        updateTimerJob(modelObj);
    }

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        // 注册token定义的定时任务
        registeredTimerJob(modelObj);
        // registeredTimerJob runs first; if it throws, the exception propagates and the record is
        // never inserted.
        return super.add(modelObj);
    }

    @Override
    public void doTimerJob(SysQuartzJobContext jobContext) throws Exception {
        // 确定总数
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("sysTokenInfo.fdInvalidation =:fdInvalidation");
        hqlInfo.setParameter("fdInvalidation", "0");
        // This first query only needs the total, so one row per page is enough.
        hqlInfo.setRowSize(1);
        hqlInfo.setPageNo(1);
        // 查询总体条数
        Page page = getSysTokenInfoService().findPage(hqlInfo);
        int total = page.getTotal();
        // Pages hold 20 rows, read last page first: a total of 45 reads pages 3, 2 and 1, and a
        // total of 0 reads none.
        int rowSize = 20;
        int pages = (total + rowSize - 1) / rowSize;
        hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("sysTokenInfo.fdInvalidation =:fdInvalidation");
        hqlInfo.setParameter("fdInvalidation", "0");
        hqlInfo.setRowSize(rowSize);
        SysTokenInfo sysTokenInfo = null;
        // The loop starts at the last page. Flagging a row removes it from this filter, which
        // shifts only the rows after it, so each earlier page number still covers the rows it held
        // when the total was counted.
        for (int pageNo = pages; pageNo > 0; pageNo--) {
            hqlInfo.setPageNo(pageNo);
            // A page can come back empty if rows changed since the count; that case is handled
            // below.
            List list = getSysTokenInfoService().findList(hqlInfo);
            // Skips a page that comes back empty and goes on with the earlier pages.
            if (list.isEmpty()) {
                continue;
            }
            for (int i = 0; i < list.size(); i++) {
                sysTokenInfo = (SysTokenInfo) list.get(i);
                // Each expired or used-up token is flagged "1" and saved on its own, one update
                // per row.
                if (verifyTokenInvalidation(sysTokenInfo)) {
                    sysTokenInfo.setFdInvalidation("1");
                    getSysTokenInfoService().update(sysTokenInfo);
                }
            }
        }
    }

    // 校验是否失效（超过有效期或达到最大访问次数）
    private boolean verifyTokenInvalidation(SysTokenInfo sysTokenInfo)
            throws Exception {
        // The token counts as expired once the current time is after its end period. A null end
        // period skips this test.
        if (sysTokenInfo.getFdVisitEndPeriod() != null) {
            Date nowDate = new Date();
            if (nowDate.after(sysTokenInfo.getFdVisitEndPeriod())) {
                return true;
            }
        }
        // The token is used up when its count reaches the limit. For example, a count of 10 with a
        // maximum of 10 returns true. If either value is null, this test is skipped.
        if (sysTokenInfo.getFdVisitMaxCount() != null
                && sysTokenInfo.getFdVisitCount() != null
                && sysTokenInfo.getFdVisitCount()
                        >= sysTokenInfo.getFdVisitMaxCount()) {
            return true;
        }
        return false;
    }

    /**
     * 更新token定义的定时任务
     */
    private void updateTimerJob(IBaseModel modelObj) throws Exception {
        SysTokenConfig tokenConfig = (SysTokenConfig) modelObj;
        // A blank cron means no schedule is saved.
        if (StringUtil.isNull(tokenConfig.getFdCron())) {
            return;
        }
        String cron = tokenConfig.getFdCron();
        SysQuartzModelContext quartzContext = new SysQuartzModelContext();
        quartzContext.setQuartzCronExpression(cron);
        // The scheduler will call doTimerJob on the bean named sysTokenConfigService, which is the
        // name SysTokenInfoServiceImp uses to look up this service. The record id serves as both
        // key and parameter.
        quartzContext.setQuartzJobMethod("doTimerJob");
        quartzContext.setQuartzJobService("sysTokenConfigService");
        quartzContext.setQuartzKey(modelObj.getFdId());
        quartzContext.setQuartzParameter(modelObj.getFdId());
        quartzContext.setQuartzSubject("【Token机制】定时检查token任务");
        getSysQuartzCoreService().saveScheduler(quartzContext, tokenConfig);
    }

    /**
     * 注册token定义的定时任务
     */
    private void registeredTimerJob(IBaseModel modelObj) throws Exception {
        SysTokenConfig tokenConfig = (SysTokenConfig) modelObj;
        if (StringUtil.isNull(tokenConfig.getFdCron())) {
            return;
        }
        String cron = tokenConfig.getFdCron();
        SysQuartzModelContext quartzContext = new SysQuartzModelContext();
        quartzContext.setQuartzCronExpression(cron);
        quartzContext.setQuartzJobMethod("doTimerJob");
        quartzContext.setQuartzJobService("sysTokenConfigService");
        quartzContext.setQuartzKey(modelObj.getFdId());
        quartzContext.setQuartzParameter(modelObj.getFdId());
        quartzContext.setQuartzSubject("【Token机制】定时检查token任务");
        // The context is built exactly as in updateTimerJob; the only difference is that new
        // records use addScheduler instead of saveScheduler.
        getSysQuartzCoreService().addScheduler(quartzContext, tokenConfig);
    }
}
