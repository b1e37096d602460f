/*
 * Serves two POST queries about knowledge behaviour for a token-checked caller. getStatByUser
 * validates a person id and a stat type. It then reads that person's most recent read-log rows,
 * limited to the model names registered under the modules plugin key, and returns them as one
 * typed list of model id and model name pairs. getStatDetail takes model name and id pairs and
 * asks the sync service registered for each model name for that record's JSON, then passes each
 * result through formatAttDownloadUrl. Both methods share the same three-level handling that turns
 * exceptions into RsBaseResponse errors.
 */
package com.selnotix.kmss.kms.common.hiezbase.restservice;

import com.alibaba.fastjson.JSONArray;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.hiezbase.bean.HiezModuleBean;
import com.selnotix.kmss.kms.common.hiezbase.bean.RsBaseResponse;
import com.selnotix.kmss.kms.common.hiezbase.constants.PluginConstant;
import com.selnotix.kmss.kms.common.hiezbase.exception.HiezBizException;
import com.selnotix.kmss.kms.common.hiezbase.exception.HiezReqException;
import com.selnotix.kmss.kms.common.hiezbase.restservice.base.HiezBaseController;
import com.selnotix.kmss.kms.common.hiezbase.restservice.bean.StatBean;
import com.selnotix.kmss.kms.common.hiezbase.restservice.bean.getStatDetailBean;
import com.selnotix.kmss.kms.common.hiezbase.restservice.po.GetStatByUserPo;
import com.selnotix.kmss.kms.common.hiezbase.restservice.po.getStatDetailPo;
import com.selnotix.kmss.kms.common.hiezbase.restservice.vo.GetStatByUserStatResp;
import com.selnotix.kmss.kms.common.hiezbase.service.IKmsHiezKnowledgeSyncService;
import com.selnotix.kmss.kms.common.hiezbase.utils.PluginUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.readlog.service.ISysReadLogService;
import com.selnotix.kmss.web.annotation.RestApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 知识行为数据
 */
@Controller
@RequestMapping(value = "/api/third-hiez/kmsHiezKnowledgeBehaviorController", method = { RequestMethod.POST })
@RestApi(docUrl = "/kms/common/hiezbase/restservice/hiez_knowledge_behavior.jsp", name = "kmsHiezKnowledgeBehaviorController", resourceKey = "kms-common-hiezbase:rest.kmsHiezKnowledgeController")
public class KmsHiezKnowledgeBehaviorController extends HiezBaseController {

    // Read-log service queried by getStatByUser; supplied through setSysReadLogService.
    private ISysReadLogService sysReadLogService;

    // Person service used in getStatByUser to confirm the requested user exists.
    private ISysOrgPersonService sysOrgPersonService;


    @ResponseBody
    @RequestMapping("/getStatByUser")
    public RsBaseResponse getStatByUser(@RequestBody GetStatByUserPo param, HttpServletRequest request) {

        try {
            // token验证
            validatorToken(request);


            // 用户
            if (StringUtils.isBlank(param.getFdId())) {
                throw new HiezBizException("错误: 用户fdId必填!");
            } else {
                // The person is loaded only to reject unknown ids; the loaded object is not used
                // afterwards.
                SysOrgPerson user = (SysOrgPerson) sysOrgPersonService.findByPrimaryKey(param.getFdId() , SysOrgPerson.class , true);
                if (user == null) {
                    throw new HiezBizException("错误: 用户不存在, fdId: " + param.getFdId());
                }
            }

            // 查询类型
            if (CollectionUtils.isEmpty(param.getStatTypes())) {
                throw new HiezBizException("错误: 查询类型不能为空 " + param.getFdId());
            }

            // 当前仅支持view
            String type = param.getStatTypes().get(0);
            // Only the first entry of statTypes is checked and used; further entries are ignored,
            // and anything other than "view" is rejected.
            if (!"view".equals(type)) {
                throw new HiezBizException("错误: 不支持查询类型: " + type );
            }


            List<String> modelNames = new ArrayList<>();
            // Keys of the modules plugin map are the model names allowed in the query; with no
            // modules registered the request fails instead of querying.
            Map<String, HiezModuleBean> map = (Map) PluginUtil.get(PluginConstant.PLUGIN_MODULES);
            if (MapUtils.isEmpty(map)) {
                throw new HiezBizException("错误: 没有模块提供该服务，请联系我们客户了解详情!");
            }
            modelNames.addAll(map.keySet());
            HQLInfo hqlInfo = new HQLInfo();

            hqlInfo.setSelectBlock("sysReadLog.fdModelId, sysReadLog.fdModelName");
            // readType = 0 and fdIsNewVersion = true narrow the rows further; the two selected
            // columns make each row an Object[] of model id then model name.
            hqlInfo.setWhereBlock("sysReadLog.readType = 0 and sysReadLog.fdReader.fdId = :fdReader " +
                    "and sysReadLog.fdIsNewVersion = :fdIsNewVersion and sysReadLog.fdModelName in (:modelNames)");
            hqlInfo.setParameter("fdReader" , param.getFdId());
            hqlInfo.setParameter("fdIsNewVersion" , true);
            hqlInfo.setParameter("modelNames" , modelNames);
            // Newest reads come first and only page 1 is fetched, so the result is the latest
            // rowSize reads; for example an omitted rowSize gives the 10 most recent.
            hqlInfo.setOrderBy("sysReadLog.fdReadTime desc");
            hqlInfo.setPageNo(1);
            hqlInfo.setRowSize(param.getRowSize() == null ? 10 : param.getRowSize());

            List<Object[]> listRead = sysReadLogService.findPage(hqlInfo).getList();
            if (CollectionUtils.isEmpty(listRead)) {
                // An empty read list returns an empty array, not a list holding one stat entry
                // with no stats.
                return RsBaseResponse.ok(new JSONArray());
            }
            // 构建信息
            List<GetStatByUserStatResp> vo = new ArrayList<>();

            // All rows go into one entry tagged with the requested type, so on this path the
            // returned list has exactly one element.
            GetStatByUserStatResp bean = new GetStatByUserStatResp(type , new ArrayList<>());
            for (Object[] logs : listRead) {
                // Rows that are not two columns wide or have a blank id or name are skipped rather
                // than failing the request.
                if (logs == null || logs.length != 2
                        || StringUtils.isBlank(logs[0].toString())
                        || StringUtils.isBlank(logs[1].toString())
                ) {
                    continue;
                }
                bean.getStats().add(new StatBean(logs[0].toString() , logs[1].toString()));
            }

            vo.add(bean);

            return RsBaseResponse.ok(vo);
        } catch (HiezBizException e) {
            logger.warn(e.getMessage());
            return RsBaseResponse.error(e.getMessage());
        } catch (HiezReqException e) {
            logger.warn(e.getDetailErrorMessage(), e);
            return RsBaseResponse.error(e.getMessage());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return RsBaseResponse.error();
        }
    }



    @ResponseBody
    @RequestMapping("/getStatDetail")
    public RsBaseResponse getStatDetail(@RequestBody getStatDetailPo po, HttpServletRequest request) {

        try {
            // token验证
            validatorToken(request);
            // A null body or an empty reqInfos list is rejected before any plugin lookup.
            if (po == null || CollectionUtils.isEmpty(po.getReqInfos())) {
                throw new HiezBizException("错误: 缺少请求详细信息");
            }

            List<JSONObject> result = new ArrayList<>();
            Map<String, IKmsHiezKnowledgeSyncService> map = (Map) PluginUtil.get(PluginConstant.PLUGIN_KNOWLEDGE_SYNC);
            List<getStatDetailBean> reqInfos = po.getReqInfos();
            for (getStatDetailBean req: reqInfos) {
                // Each request's model name selects its sync service; an unknown name throws and
                // ends the whole request, so no partial result is returned even if earlier items
                // were found.
                IKmsHiezKnowledgeSyncService hiezKnowledgeSyncService = map.get(req.getFdModelName());
                if (hiezKnowledgeSyncService == null) {
                    throw new HiezBizException("错误:改模非法或不支持获取, fdModelName: " + req.getFdModelName());
                }
                JSONObject item = hiezKnowledgeSyncService.getByFdId(req.getFdId());
                // A model with no record for the id yields null, which is skipped so the result
                // only holds found items.
                if (item == null) {
                    continue;
                }
                result.add(item);
            }

            // Each collected item goes through formatAttDownloadUrl after the lookup loop ends;
            // the items themselves, not any return value, are what is sent back.
            for (JSONObject item: result) {
                formatAttDownloadUrl(item);
            }

            return RsBaseResponse.ok(result);
        } catch (HiezBizException e) {
            logger.warn(e.getMessage());
            return RsBaseResponse.error(e.getMessage());
        } catch (HiezReqException e) {
            logger.warn(e.getDetailErrorMessage(), e);
            return RsBaseResponse.error(e.getMessage());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return RsBaseResponse.error();
        }
    }


    public ISysReadLogService getSysReadLogService() {
        return sysReadLogService;
    }

    // Supplies the read-log service; getStatByUser cannot run its query until this has been set.
    public void setSysReadLogService(ISysReadLogService sysReadLogService) {
        this.sysReadLogService = sysReadLogService;
    }

    public ISysOrgPersonService getSysOrgPersonService() {
        return sysOrgPersonService;
    }

    // Supplies the person service used for the user existence check in getStatByUser.
    public void setSysOrgPersonService(ISysOrgPersonService sysOrgPersonService) {
        this.sysOrgPersonService = sysOrgPersonService;
    }
}
