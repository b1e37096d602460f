/*
 * Gathers knowledge document data for a type and a start and end time from every registered sync
 * service and returns it as one JSON array over GET. getKnowledgeDocInfo checks the token and asks
 * each service in the knowledge-sync plugin map for matching records. It concatenates the
 * non-empty results and then passes each object through formatAttDownloadUrl before returning.
 */
package com.selnotix.kmss.kms.common.hiezbase.restservice;

import com.selnotix.kmss.kms.common.hiezbase.bean.RsBaseResponse;
import com.selnotix.kmss.kms.common.hiezbase.constants.PluginConstant;
import com.selnotix.kmss.kms.common.hiezbase.exception.HiezBizException;
import com.selnotix.kmss.kms.common.hiezbase.restservice.base.HiezBaseController;
import com.selnotix.kmss.kms.common.hiezbase.service.IKmsHiezKnowledgeSyncService;
import com.selnotix.kmss.kms.common.hiezbase.utils.PluginUtil;
import com.selnotix.kmss.web.annotation.RestApi;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value="/api/kms-common-hiezbase/kmsHiezKnowledgeController")
@RestApi(docUrl="/kms/common/hiezbase/restservice/hiez_knowledge_syn.jsp",name="kmsHiezKnowledgeController",resourceKey = "kms-common-hiezbase:rest.kmsHiezKnowledgeController")
public class KmsHiezKnowledgeController extends HiezBaseController {

	/**
	 * 获取知识文档信息
	 */
	@ResponseBody
	@RequestMapping(value = "/getKnowledgeDocInfo", method = RequestMethod.GET)
	public RsBaseResponse getKnowledgeDocInfo(
			@RequestParam("startDateTime") String startDateTime,
			@RequestParam("endDateTime") String endDateTime,
			@RequestParam("type") String type,
			HttpServletRequest request) {
		try {
            // token验证
			validatorToken(request);

			Map<String, IKmsHiezKnowledgeSyncService> moduelMap = (Map)PluginUtil.get(PluginConstant.PLUGIN_KNOWLEDGE_SYNC);

			// With no sync services registered the response is ok with a null payload rather than
			// an empty array.
			if(MapUtils.isEmpty(moduelMap)) {
                return RsBaseResponse.ok(null);
            }
            Collection<IKmsHiezKnowledgeSyncService> syncServices = moduelMap.values();

			JSONArray result = new JSONArray();
            // Results are appended in the map's value iteration order, so item order across
            // services follows that map.
            for (IKmsHiezKnowledgeSyncService syncService: syncServices) {
                JSONArray item = syncService.getBySync(type, startDateTime, endDateTime);
                if (CollectionUtils.isEmpty(item)) {
                    continue;
                }
                result.addAll(item);
            }
            // Elements are taken as JSONObject, so each item a service returns must be a JSON
            // object for this loop to get through.
            Iterator<JSONObject> it = result.iterator();
            while (it.hasNext()) {
                formatAttDownloadUrl(it.next());
            }
			return RsBaseResponse.ok(result);
		} catch (HiezBizException e) {
			// Only HiezBizException has its message returned; every other exception is logged with
			// its stack trace and answered with a generic error.
			logger.warn(e.getMessage());
			return RsBaseResponse.error(e.getMessage());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return RsBaseResponse.error();
		}
	}
}
