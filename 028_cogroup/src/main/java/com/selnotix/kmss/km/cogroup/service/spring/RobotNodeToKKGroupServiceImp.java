/*
 * Runs as a workflow robot node that asks the KK server to create a business group chat for the
 * current document. It reads the node's JSON config, evaluates the formula entries against the
 * document, checks the required values, and assembles the request JSON. It then posts the request
 * through createBizGroup. getFormulaLoginName turns formula results into login names. Any
 * exception is logged and swallowed, so a failure never stops the workflow.
 */
package com.selnotix.kmss.km.cogroup.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.asset.util.RobotUtil;
import com.selnotix.kmss.km.cogroup.util.CogroupUtil;
import com.selnotix.kmss.km.cogroup.util.HttpRequest;
import com.selnotix.kmss.km.cogroup.util.PluginUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.support.AbstractRobotNodeServiceImp;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class RobotNodeToKKGroupServiceImp extends AbstractRobotNodeServiceImp {
	
	private static Logger logger = Logger.getLogger(RobotNodeToKKGroupServiceImp.class);
	
	@Override
	public void execute(TaskExecutionContext context) {
		JSONObject param = new JSONObject();
		JSONObject desc = new JSONObject();
		
		try {
			IBaseModel baseModel = context.getMainModel();
			
			List<String> userList = new ArrayList<String>();
			String moduleName = null;
			String moduleNameEn = null;
			String groupName = null;
			String creater = null;
			
			// The config must parse as JSON with a "coparams" array; if it does not, fromObject or
			// getJSONArray throws and the catch below only logs it.
			String params = getConfigContent(context);
			FormulaParser formulaParser = FormulaParser.getInstance(baseModel);
			// The robot formula functions must be registered before any parseValueScript call in
			// the loop.
			formulaParser.addPropertiesFunc(RobotUtil.getFormulaFuncName());
			JSONObject json = JSONObject.fromObject(params);
			JSONArray array = json.getJSONArray("coparams");
			
			// Each entry's meaning comes from its position, not a key, so config order matters.
			// Entries past index 4 are ignored, and an absent entry leaves its variable at its
			// initial value.
			for (int i = 0; i < array.size(); i++) {
				JSONObject obj = (JSONObject) array.get(i);
				String idField = (String) obj.get("idField");
				
				switch (i) {
				case 0:
					// A missing nameField gives the text "null" from String.valueOf, not a null
					// reference.
					moduleName = String.valueOf(obj.get("nameField"));
					break;
				case 1:
					groupName = String.valueOf(formulaParser.parseValueScript(idField, null));
					break;
				case 2:
					List<String> createrList = getFormulaLoginName(formulaParser, idField);
					
					// Falls back to the current user's login name when the formula yields no
					// person.
					if(createrList != null && createrList.size() > 0){
						creater = createrList.get(0);
					} else { 
						creater = UserUtil.getUser().getFdLoginName();
					}
					break;
				case 3:
					userList = getFormulaLoginName(formulaParser, idField);
					break;
				case 4:
					String nameField = String.valueOf(obj.get("nameField"));
					// The English name defaults to the index-0 module name, so it relies on entry
					// 0 having been read first.
					moduleNameEn = StringUtil.isNull(nameField) ? moduleName : nameField;
					break;
				default:
					break;
				}
			}
			
			//流程相关
			String modelName = context.getProcessInstance().getFdModelName();// 业务文档类全名
			// Joined with "_" like the bizId below, so node id N3 gives N3_robot.
			String bizType = StringUtil.linkString(context.getNodeDefinition().getId(), "_", "robot");//自定义唯一key值，用于标识某种类型数据

			//当前业务文档相关
			SysDictModel sysDictModel = SysDataDict.getInstance().getModel(modelName);
			
			String fdId = baseModel.getFdId();//用于构造业务ID
			String url = ModelUtil.getModelUrl(baseModel);//url
			// The data dictionary names the document's title property, and the next line reads
			// that property's value from the document.
			String fdName = sysDictModel.getDisplayProperty();
			String docValue = ModelUtil.getModelPropertyString(baseModel, fdName, null, null);//当前业务文档标题值
			String descUser = CogroupUtil.getModelDocCreatorProperyValue(baseModel, "docCreator", null);// 当前业务文档创建人
			String docCreateTime = CogroupUtil.getModelDocCreateTimeProperyValue(baseModel, "docCreateTime", Locale.CHINESE);
			// -1 marks a missing creation time; it is turned into an empty "time" value below.
			long descTime = StringUtil.isNotNull(docCreateTime) ? DateUtil.convertStringToDate(docCreateTime, DateUtil.PATTERN_DATETIME).getTime() : -1;

			//校验参数
			if (StringUtil.isNull(moduleName)) {
				// The checks throw into the catch below, so a failed check means no request is
				// sent and the workflow still proceeds.
				throw new Exception("模块名称不能为空！");
			}
			
			if (StringUtil.isNull(url)) {
				throw new Exception("业务URL不能为空！");
			}
			
			if (StringUtil.isNull(docValue)) {
				throw new Exception("文档标题不能为空！");
			}
			
			if (userList == null || userList.size() <= 0) {
				throw new Exception("群聊参与者不能为空！");
			}
			
			//模块相关
			String simpleModel = CogroupUtil.getModelSimpleClassName(modelName, fdId);
			
			param.put("bizType", bizType);//业务类型
			param.put("bizTypeName", moduleName);//业务类型名称
			param.put("bizTypeNameEn", moduleNameEn);//业务类型名称的英文名称
			param.put("bizId", StringUtil.linkString(simpleModel, "_", fdId));//业务ID：模型简称_文档id
			param.put("bizUrl", StringUtil.formatUrl(url));//消息跳转url
			param.put("groupName", groupName);
			
			//消息描述
			desc.put("title", docValue);
			desc.put("user",  descUser);
			desc.put("time", descTime < 0 ? "" : DateUtil.convertDateToString(new Date(descTime), "yyyyMMddHHmmss"));
			
			// desc is sent as a JSON string inside param, not as a nested object.
			param.put("desc", desc.toString());
			param.put("creater", creater);
			param.put("users", userList.toArray(new String[0]));
			
			logger.info("请求参数：" + param);
			
			//调用kk接口生成业务群
			createBizGroup(param.toString());
		} catch (Exception e) {
	        // The error is only reported, not rethrown.
	        e.printStackTrace();
			logger.error(e);
		}
	}
	
	private void createBizGroup(String param) throws Exception {
		// The server address comes from the KK plugin's config service, looked up by model name
		// through PluginUtil.
		String kk5ServerUrl = PluginUtil.getConfig("com.selnotix.kmss.third.im.kk").getValuebyKey("innerDomain");
		
		 if (StringUtil.isNull(kk5ServerUrl)) {
			 throw new Exception("kk内网地址为空，请先配置kk一体化！");
		 }
		 
		 // The endpoint path is appended directly, so innerDomain must end with "/". The response
		 // is not read.
		 HttpRequest.sendPost(kk5ServerUrl + "serverj/group/createBizGroup.ajax", param, null);
	}
	
	/**
	 * 获取公式定义中符合公式语法的统一认证号
	 * 
	 * @param formulaParser
	 * @param nameField
	 * @return
	 */
	private List<String> getFormulaLoginName(FormulaParser formulaParser, String nameField) {
		// 返回账号
		List<String> loginNameList = new ArrayList<String>();
		// 解析公式
		Object value = formulaParser.parseValueScript(nameField, null);
		// A null result, or one that is neither a List nor a SysOrgPerson, gives an empty list,
		// which the caller treats as no users.
		if (value != null) {
			// Items in a list that are not persons are skipped, and duplicate login names are
			// added only once.
			if (value instanceof List) {
				List list = (List) value;
				for (int j = 0; j < list.size(); j++) {
					Object obj_temp = list.get(j);
					if (obj_temp instanceof SysOrgPerson) {
						SysOrgPerson person = (SysOrgPerson) obj_temp;
						if (person != null) {
							if (!loginNameList.contains(person.getFdLoginName())) {
								String loginName = person.getFdLoginName();
								loginNameList.add(loginName);
							}
						}
					}

				}
			} else if (value instanceof SysOrgPerson) {
				SysOrgPerson person = (SysOrgPerson) value;
				loginNameList.add(person.getFdLoginName());
			}
		}
		// Never returns null, so callers only need to check size.
		return loginNameList;
	}
}
