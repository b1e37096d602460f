/*
 * Keeps the mall authorization record for a client id and the global mall enable flag in step, and
 * drives the scheduled token refresh. saveAuthorize stores the tokens, turns the flag on and
 * enables the refresh job. updateDisableMall turns the flag off, clears the access token and
 * disables the job. The job calls refreshAccessToken, which sends the stored refresh token and an
 * encrypted license expiry to the remote platform and writes back the new tokens, or disables
 * everything when the answer is errcode 99999. Every lookup goes through findClientAuthorize, so
 * each method works on the oldest record for the client.
 */
package com.selnotix.kmss.third.mall.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.service.ISysQuartzJobService;
import com.selnotix.kmss.third.mall.model.ThirdMallAuthorize;
import com.selnotix.kmss.third.mall.model.ThirdMallConfig;
import com.selnotix.kmss.third.mall.service.IThirdMallAuthorizeService;
import com.selnotix.kmss.third.mall.util.MallUtil;
import com.selnotix.kmss.util.HttpClientUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.CollectionUtils;

public class ThirdMallAuthorizeServiceImp extends BaseServiceImp
        implements IThirdMallAuthorizeService, InitializingBean {
    private static final Log logger = LogFactory
            .getLog(ThirdMallAuthorizeServiceImp.class);

    /**
     * Injected prefix; afterPropertiesSet copies its trimmed value into MallUtil.MALL_DOMMAIN, so
     * it must be set in the bean definition.
     */
    private String mallUrlPrefix;

    @Override
    public List findClientAuthorize(String fdClientId) throws Exception {
        if (StringUtil.isNull(fdClientId)) {
            return new ArrayList();
        }

        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("thirdMallAuthorize.fdClientId=:fdClientId");
        hqlInfo.setParameter("fdClientId", fdClientId);
        hqlInfo.setOrderBy("thirdMallAuthorize.docCreateTime asc");
        hqlInfo.setRowSize(1);
        // 不需要经过权限验证
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
                SysAuthConstant.AllCheck.NO);
        Page page = findPage(hqlInfo);
        return page.getList();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void refreshAccessToken(SysQuartzJobContext jobContext)
            throws Exception {
        // Without a customer id there is no client to refresh, so the job only logs and exits.
        String corpID = MallUtil.getCustomerId();
        if (StringUtil.isNull(corpID)) {
            jobContext.logMessage("license-customer-id为空，refreshAccessToken不执行");
            return;
        }
        ThirdMallConfig config = new ThirdMallConfig();
        List<ThirdMallAuthorize> list = null;
        ThirdMallAuthorize auth = null;
        // When no default enable flag is stored yet, it is seeded from the record's own fdEnable
        // and saved, so later runs skip this lookup.
        if (StringUtil.isNull(config.getDefaultMallEnable())) {
            // 保存启用标识
            list = findClientAuthorize(corpID);
            if (list.isEmpty()) {
                jobContext.logMessage("无法找到授权信息，refreshAccessToken不执行");
                return;
            }
            auth = list.get(0);
            config.setMallEnable(auth.getFdEnable());
            config.save();
        }
        // A disabled flag stops the job before any remote call, whether it was just seeded or was
        // set earlier by updateDisableMall or an errcode 99999 answer.
        if (ThirdMallConfig.MALL_FLAG_FLASE
                .equals(config.getMallEnable())) {
            jobContext.logMessage("云商城已经关闭授权，refreshAccessToken不执行");
            return;
        }
        // list is still null only when the seeding branch did not run, so the record is loaded
        // here; a missing record ends the run without a log entry.
        if (list == null) {
            list = findClientAuthorize(corpID);
            if (list.isEmpty()) {
                return;
            }
            auth = list.get(0);
        }
        JSONObject datas = new JSONObject();
        String type = LicenseUtil.get("license-type");
        // Official licenses send the fixed expiry 2099-12-31; every other type sends the
        // license-expire value.
        if ("Official".equalsIgnoreCase(type)) {// 正式类型
            datas.accumulate("expire", "2099-12-31");
            jobContext
                    .logMessage("许可类型为正式许可，refreshAccessToken执行");
        } else {// 其他暂时只视为体验许可
            String expire = LicenseUtil.get("license-expire");
            datas.accumulate("expire", expire);
            jobContext.logMessage("许可类型为试用许可，过期时间为："
                    + expire + "，refreshAccessToken执行");
        }
        // The expiry JSON, such as {"expire":"2099-12-31"}, is encrypted by MallUtil together with
        // the customer id and sent as checkParam.
        String params = MallUtil.encrypt(datas.toString(),
                corpID);

        //发起请求复用平台
        String clientUrl = MallUtil.getMallRefreshTokenUri();

        // Parameters are joined with '&', so the base refresh URI is expected to carry a query
        // part already.
        clientUrl += "&client_id=" + corpID + "&refresh_token="
                + auth.getFdRefreshToken() + "&checkParam="
                + params;
        jobContext.logMessage(
                "refreshAccessToken执行,client_id:" + corpID);
        GetMethod get = HttpClientUtil.createGetMethod(clientUrl);
        HttpClient httpClient = HttpClientUtil.createClient();
        httpClient.getHttpConnectionManager()
                .getParams().setConnectionTimeout(60 * 1000);// 链接超时1分钟
        httpClient.getHttpConnectionManager()
                .getParams().setSoTimeout(30 * 1000);// 请求超时30秒
        String result = HttpClientUtil.getDataByHttpClient(httpClient,
                get);
        jobContext.logMessage(
                "refreshAccessToken执行,请求复用平台刷新token，返回结果：" + result);
        JSONObject resultData = JSONObject.fromObject(result);
        // A missing errcode yields null, which is not 0, so it takes the failure path like any
        // non-zero code.
        Integer errCode = (Integer) resultData.get("errcode");
        if (!Integer.valueOf(0).equals(errCode)) {
            jobContext.logError("refreshAccessToken执行,云商城刷新token失败，errCode："
                    + errCode);
            // Only errcode 99999 counts as a revoked authorization. In that case both tokens are
            // emptied, the record is disabled and the global flag is saved as disabled, so later
            // runs stop at the flag check. Other codes leave everything unchanged for the next
            // run.
            if (Integer.valueOf(99999).equals(errCode)) {
                jobContext
                        .logError("refreshAccessToken执行,云商城服务授权中止，服务禁用！errCode:"
                                + errCode);
                auth.setFdEnable(ThirdMallConfig.MALL_FLAG_FLASE);
                auth.setFdAccessToken("");
                auth.setFdRefreshToken("");
                auth.setDocAlterTime(new Date());
                this.update(auth);
                config.setMallEnable(ThirdMallConfig.MALL_FLAG_FLASE);
                config.save();
            }
            return;
        }
        String access_token = (String) resultData.get("access_token");
        String refresh_token = (String) resultData.get("refresh_token");
        jobContext.logMessage("refreshAccessToken执行结束,云商城刷新token成功");
        // The record is written only when either token differs, so an unchanged answer causes no
        // update.
        if (!access_token.equals(auth.getFdAccessToken())
                || !refresh_token.equals(auth.getFdRefreshToken())) {
            auth.setFdAccessToken(access_token);
            auth.setFdRefreshToken(refresh_token);
            auth.setDocAlterTime(new Date());
            this.update(auth);
        }
    }

    public void setMallUrlPrefix(String mallUrlPrefix) {
        this.mallUrlPrefix = mallUrlPrefix;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        MallUtil.MALL_DOMMAIN = mallUrlPrefix.trim();
    }

    @Override
    public void saveAuthorize(String clientId, String fdBusKeys,
            String accessToken, String refreshToken) throws Exception {

        List<ThirdMallAuthorize> list = findClientAuthorize(clientId);
        ThirdMallAuthorize auth = null;
        boolean isAdd = false;
        if (!CollectionUtils.isEmpty(list)) {
            auth = list.get(0); // 一条记录
        } else {
            isAdd = true;
            auth = new ThirdMallAuthorize();
            auth.setFdClientId(clientId);
            auth.setDocCreateTime(new Date());
        }
        auth.setDocAlterTime(new Date());
        auth.setFdAccessToken(accessToken);
        auth.setFdRefreshToken(refreshToken);
        auth.setFdBusKeys(fdBusKeys);
        auth.setFdEnable(ThirdMallConfig.MALL_FLAG_TRUE);

        // 保存启用标识
        ThirdMallConfig config = new ThirdMallConfig();
        config.setMallEnable(ThirdMallConfig.MALL_FLAG_TRUE);
        config.save();

        if (isAdd) {
            add(auth);
        } else {
            update(auth);
        }

        // 启动刷新令牌token任务
        checkRefreshTokenTask(true);
    }

    /**
     * 设置刷新令牌系统任务的启用状态，启用时同时设置运行时间
     */
    private void checkRefreshTokenTask(boolean enabled)
            throws Exception {
        // Looks up the system job bound to this service's refreshAccessToken method. Only the
        // first match is changed, and with no match the call does nothing.
        ISysQuartzJobService sysQuartzJobService = (ISysQuartzJobService) SpringBeanUtil
                .getBean("sysQuartzJobService");
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(
                "fdJobService=:fdJobService and fdJobMethod= :fdJobMethod and fdIsSysJob=:fdIsSysJob");
        hqlInfo.setParameter("fdJobService", "thirdMallAuthorizeService");
        hqlInfo.setParameter("fdJobMethod", "refreshAccessToken");
        hqlInfo.setParameter("fdIsSysJob", true);

        List<SysQuartzJob> sysQuartzJobList = sysQuartzJobService
                .findList(hqlInfo);
        if (!CollectionUtils.isEmpty(sysQuartzJobList)) {
            SysQuartzJob sysQuartzJob = sysQuartzJobList.get(0);
            sysQuartzJob.setFdEnabled(enabled);
            // A new run time is set only when enabling, so disabling keeps the last scheduled
            // time.
            if (enabled) {
                sysQuartzJob.setFdRunTime(new Date());
            }
            sysQuartzJobService.update(sysQuartzJob);
        }
    }

    @Override
    public void updateDisableMall() throws Exception {

        String corpID = MallUtil.getCustomerId();
        List<ThirdMallAuthorize> list = findClientAuthorize(corpID);
        if (!CollectionUtils.isEmpty(list)) {
            ThirdMallAuthorize auth = list.get(0);
            auth.setFdEnable(ThirdMallConfig.MALL_FLAG_FLASE);
            auth.setFdAccessToken(null);
            this.update(auth);

            ThirdMallConfig config = new ThirdMallConfig();
            config.setMallEnable(ThirdMallConfig.MALL_FLAG_FLASE);
            config.save();

            // 停用刷新令牌任务
            checkRefreshTokenTask(false);
        }
    }

}
