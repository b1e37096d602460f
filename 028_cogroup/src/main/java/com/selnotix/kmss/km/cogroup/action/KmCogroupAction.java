/*
 * Serves JSON to the browser for a group chat tied to a business document, writing each reply
 * straight to the response and returning null. getCreateGroupInfo loads a document by model name
 * and id and sends its title, URL, creator, creation time and current workflow handlers as a
 * group-creation payload. getGroupInfoByBiz and getGroupRecord post a JSON body to serverj
 * endpoints under the configured inner domain, each signed by getHeadParam, and relay the remote
 * result code with a group id and state or a page URL. Failures show up as an errorMsg field where
 * one is set, not as an HTTP status.
 */
package com.selnotix.kmss.km.cogroup.action;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.cogroup.constant.KKContants;
import com.selnotix.kmss.km.cogroup.interfaces.ICogroupConfigService;
import com.selnotix.kmss.km.cogroup.util.AES;
import com.selnotix.kmss.km.cogroup.util.CogroupUtil;
import com.selnotix.kmss.km.cogroup.util.HttpRequest;
import com.selnotix.kmss.km.cogroup.util.PluginUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessCurrentInfoService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmCogroupAction extends ExtendAction {
	private static final Log logger = LogFactory.getLog(KmCogroupAction.class);

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	/**
	 * Every lookup runs before the emptiness checks on messageKey, url and docValue, so a lookup
	 * that throws is caught the same way. Any caught exception has its message written back as
	 * errorMsg.
	 */
	public String getCreateGroupInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			JSONObject map = new JSONObject();
			String fdId = request.getParameter("fdId");
			String modelName = request.getParameter("modelName");
			if (StringUtil.isNull(fdId) || StringUtil.isNull(modelName)) {
				throw new Exception("请求参数不能为空!");
			}
			SysDictModel sysDictModel = SysDataDict.getInstance().getModel(modelName);
			IBaseService baseService = (IBaseService) SpringBeanUtil
					.getBean(sysDictModel.getServiceBean());
			IBaseModel baseModel = baseService.findByPrimaryKey(fdId);
			String messageKey = ResourceUtil.getString(sysDictModel.getMessageKey());
			String url = ModelUtil.getModelUrl(baseModel);
			// The model's display property name comes from the data dictionary, and that
			// property's value on the loaded document is used as the group title.
			String fdName = SysDataDict.getInstance().getModel(modelName).getDisplayProperty();
			String docValue = ModelUtil.getModelPropertyString(baseModel, fdName, null, null);
			String descUser = CogroupUtil.getModelDocCreatorProperyValue(baseModel, "docCreator", null);
			String docCreateTime = CogroupUtil.getModelDocCreateTimeProperyValue(baseModel, "docCreateTime",
					Locale.CHINESE);
			List<String> userList = ((ILbpmProcessCurrentInfoService) SpringBeanUtil
					.getBean("lbpmProcessCurrentInfoService"))
					.getAllHandlersLoginNames(fdId);
			if (StringUtil.isNull(messageKey)) {
				throw new Exception("模块名称不能为空！");
			}
			if (StringUtil.isNull(url)) {
				throw new Exception("业务URL不能为空！");
			}
			if (StringUtil.isNull(docValue)) {
				throw new Exception("文档标题不能为空！");
			}
			String simpleModel = getModelSimpleClassName(baseModel);
			// The id sent out is built from the model's simple class name, "_" and fdId.
			map.put("fdId", StringUtil.linkString(simpleModel, "_", fdId));
			map.put("url", StringUtil.formatUrl(url));
			map.put("bizTypeName", "流程沟通");
			map.put("groupName", docValue);
			map.put("descUser", descUser);
			map.put("descTime", docCreateTime);
			// docCreateTime is parsed again with DateUtil.PATTERN_DATETIME and reformatted as
			// yyyyMMddHHmmss. It must therefore be in the form that pattern expects.
			map.put("descTimePC", DateUtil.convertDateToString(
					DateUtil.convertStringToDate(docCreateTime, DateUtil.PATTERN_DATETIME),
					"yyyyMMddHHmmss"));
			// A null handler list throws NullPointerException here, which lands in the catch
			// below.
			map.put("userList", userList.toArray(new String[] {}));
			if (UserOperHelper.allowLogOper("getCreateGroupInfo", null)) {
				UserOperHelper.logMessage(map.toString());
				UserOperHelper.setOperSuccess(true);
			}
			logger.info(map.toString());
			// The encoding is set before getWriter is first called, because a servlet writer keeps
			// the encoding it was created with.
			response.setCharacterEncoding("UTF-8");
			response.getWriter().append(map.toString());
			response.getWriter().flush();
			response.getWriter().close();
		} catch (Exception e) {
			logger.info("-------------------创建群聊失败-----------------------");
			e.printStackTrace();
			// The error reply has only errorMsg. If writing it fails too, the IOException is just
			// logged.
			try {
				JSONObject err = new JSONObject();
				err.put("errorMsg", e.getMessage());
				response.setCharacterEncoding("UTF-8");
				response.getWriter().append(err.toString());
				response.getWriter().flush();
				response.getWriter().close();
			} catch (IOException ioe) {
				logger.error("创建群聊失败，写入响应出错", ioe);
			}
		}
		return null;
	}

	/**
	 * Cuts the simple class name at its first '$', so a generated subclass name such as "Foo$1"
	 * yields "Foo". A name without '$' is returned unchanged.
	 */
	private static String getModelSimpleClassName(Object mainModel) {
		String rtnVal = mainModel.getClass().getSimpleName();
		int i = rtnVal.indexOf('$');
		if (i > -1) {
			rtnVal = rtnVal.substring(0, i);
		}
		return rtnVal;
	}

	/**
	 * The response is always written after the try block. It holds result with groupID and
	 * groupState when the remote code is "0", and the remote errorMsg otherwise. It is "{}" if the
	 * remote call returned nothing, or errorMsg alone when validation failed.
	 */
	public String getGroupInfoByBiz(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		logger.info("-------------------调用kk serverj接口获取群id-----------------------");
		JSONObject res = new JSONObject();
		try {
			JSONObject param = new JSONObject();
			String bizType = request.getParameter("bizType");
			String bizId = request.getParameter("bizId");
			if (StringUtil.isNull(bizType) || StringUtil.isNull(bizId)) {
				res.put("errorMsg", "参数不能为空");
				throw new Exception("参数不能为空：bizType=" + bizType + ",bizId=" + bizId);
			}
			ICogroupConfigService configService = PluginUtil
					.getConfig("com.selnotix.kmss.third.im.kk");
			String kk5ServerUrl = configService.getValuebyKey(KKContants.KK_INNER_DOMAIN);
			if (StringUtil.isNull(kk5ServerUrl)) {
				res.put("errorMsg", "kk内网地址为空，请先配置kk一体化！");
				throw new Exception ("kk内网地址为空，请先配置kk一体化！");
			}
			param.put("bizType", bizType);
			param.put("bizId", bizId);
			// The endpoint constant has no leading slash, so the configured inner domain needs a
			// trailing separator for the URL to join.
			String result = HttpRequest.sendPost(kk5ServerUrl + KKContants.KK_SERVERJ_GET_GROUP_INFOBYBIZ,
					param.toString(), getHeadParam(configService));
			if (StringUtil.isNotNull(result)) {
				JSONObject json = JSONObject.fromObject(result);
				// A reply without a "result" field throws NullPointerException here. The catch
				// then leaves res without errorMsg.
				String resultCode = json.get("result").toString();
				res.put("result", resultCode);
				if ("0".equals(resultCode)) {
					JSONObject groupInfo = JSONObject.fromObject(json.get("groupInfo"));
					res.put("groupID", groupInfo.get("groupID").toString());
					res.put("groupState", groupInfo.get("groupState").toString());
				} else {
					res.put("errorMsg", json.get("errorMsg").toString());
				}
			}
		} catch (Exception e) {
			logger.info("-------------------获取群id失败-----------------------");
			e.printStackTrace();
		}
		// Runs after the catch, so the reply is logged on the success path and the failure path
		// alike.
		if (UserOperHelper.allowLogOper("getGroupInfoByBiz", null)) {
			UserOperHelper.logMessage(res.toString());
			UserOperHelper.setOperSuccess(true);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(res.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	/**
	 * Reads the request parameter groupID but sends it to the remote endpoint under the key
	 * "groupId". Its response rules follow getGroupInfoByBiz, with pageUrl in place of the group
	 * fields.
	 */
	public String getGroupRecord(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		logger.info("-------------------调用kk serverj接口获取群消息记录url-----------------------");
		JSONObject res = new JSONObject();
		try {
			JSONObject param = new JSONObject();
			String groupID = request.getParameter("groupID");
			if (StringUtil.isNull(groupID)) {
				res.put("errorMsg", "群id不能为空");
				throw new Exception("参数不能为空：groupID=" + groupID);
			}
			ICogroupConfigService configService = PluginUtil
					.getConfig("com.selnotix.kmss.third.im.kk");
			String kk5ServerUrl = configService.getValuebyKey(KKContants.KK_INNER_DOMAIN);
			if (StringUtil.isNull(kk5ServerUrl)) {
				res.put("errorMsg", "kk内网地址为空，请先配置kk一体化！");
				throw new Exception ("kk内网地址为空，请先配置kk一体化！");
			}
			param.put("groupId", groupID);
			String result = HttpRequest.sendPost(kk5ServerUrl + KKContants.KK_SERVERJ_GET_GROUP_MESSAGE,
					param.toString(), getHeadParam(configService));
			if (StringUtil.isNotNull(result)) {
				JSONObject json = JSONObject.fromObject(result);
				String resultCode = json.get("result").toString();
				res.put("result", resultCode);
				if ("0".equals(resultCode)) {
					res.put("pageUrl", json.get("pageUrl").toString());
				} else {
					res.put("errorMsg", json.get("errorMsg").toString());
				}
			}
		} catch (Exception e) {
			logger.info("-------------------获取群id失败-----------------------");
			e.printStackTrace();
		}
		if (UserOperHelper.allowLogOper("getGroupRecord", null)) {
			UserOperHelper.logMessage(res.toString());
			UserOperHelper.setOperSuccess(true);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().append(res.toString());
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	/**
	 * Builds two headers. push-id carries the configured auth id. push-sign carries the AES
	 * encryption of "id|currentMillis" under the configured auth key; for id "a1" at 1700000000000
	 * ms the plaintext is "a1|1700000000000". The sign depends on the clock, so it is rebuilt on
	 * every call.
	 */
	private Map<String, String> getHeadParam(ICogroupConfigService configService) {
		Map<String, String> headParam = new HashMap<String, String>();
		String serverjAuthId = configService.getValuebyKey(KKContants.KK_SERVERJ_AUTHID);
		String sererrjAuthKey = configService.getValuebyKey(KKContants.KK_SERERRJ_AUTHKEY);
		String retStrFormatNowDate = String.valueOf(System.currentTimeMillis());
		String serverjAuthSign = AES.encrypt2str(serverjAuthId + "|" + retStrFormatNowDate, sererrjAuthKey);
		headParam.put("push-id", serverjAuthId);
		headParam.put("push-sign", serverjAuthSign);
		return headParam;
	}
}
