/*
 * Handles app status callbacks and lookups. A request must pass the URL signature check and carry
 * an appCode. The app record with that code is then created or updated with its enabled flag. The
 * reply uses errcode 400 for an invalid signature or a missing appCode, and 0 on success.
 * getStateByAppCode reads the stored flag back.
 */
package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.third.ywork.model.YworkAppModel;
import com.selnotix.kmss.third.ywork.service.IYworkAppService;
import com.selnotix.kmss.third.ywork.service.IYworkContentTypeProcessService;
import com.selnotix.kmss.third.ywork.util.SecretUtils;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import net.sf.json.JSONObject;

/*
 *悦享服务接口
 */
public class YworkAppServiceImp extends BaseServiceImp implements IYworkAppService {

	@Override
	public JSONObject saveOrUpdate(RequestContext request) throws Exception {
		JSONObject json = new JSONObject();

		// The signature is checked before the body is read, so an unsigned request never reaches
		// the JSON parser.
		if (!SecretUtils.validateSignature(request)) {
			json.put("errcode", 400);
			json.put("errmsg", "url签名无效");
			return json;
		}
		// enable is parsed with Boolean.valueOf, so "TRUE" gives true while "yes" or a missing key
		// gives false; it is read before appCode is checked.
		JSONObject body = getBodyContent(request);
		//获取是否启用
		boolean enable = body.has("enable") ? Boolean.valueOf(body.getString("enable")).booleanValue() : false;
		if (!body.has("appCode")) {
			json.put("errcode", 400);
			json.put("errmsg", "appCode不能为空");
			return json;
		}

		//更新应用状态
		String appCode = body.getString("appCode");

		// An unknown appCode gets a new model carrying only the code, and the same update call
		// below is made for new and existing models.
		YworkAppModel appModel = findAppModel(appCode);
		if (appModel == null) {
			appModel = new YworkAppModel();
			appModel.setAppcode(appCode);
		}

		appModel.setFdEnable(enable);
		getBaseDao().update(appModel);
		json.put("errcode", 0);
		return json;
	}

	/**
	 * The JSON body parser is the bean named yworkJsonContentTypeService, looked up on every call.
	 */
	private JSONObject getBodyContent(RequestContext requestContext) throws Exception {
		IYworkContentTypeProcessService processService = (IYworkContentTypeProcessService) SpringBeanUtil
				.getBean("yworkJsonContentTypeService");
		return processService.process(requestContext);
	}


	@Override
	public boolean getStateByAppCode(String appcode) throws Exception{
		// An unknown appcode reports false, the same as a disabled app.
		YworkAppModel appModel = findAppModel(appcode);
		if(appModel != null){
			return appModel.getFdEnable();
		}
		return false;
	}

	@Override
	public YworkAppModel findAppModel(String appcode) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();

		// The where block uses the yworkAppModel alias with a bound parameter; no ordering is set,
		// so if several rows share a code the one returned is whichever the query lists first.
		hqlInfo.setWhereBlock("yworkAppModel.appcode =:appcode");
		hqlInfo.setParameter("appcode",appcode);
		//查询
		List<YworkAppModel> models = findList(hqlInfo);
		if(models.size()>0){
			return models.get(0);
		}
		return null;
	}
}
