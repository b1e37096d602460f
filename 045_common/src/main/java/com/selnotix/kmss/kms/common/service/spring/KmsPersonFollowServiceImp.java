/*
 * Keeps the current user's follow configs in step with a submitted list and reports them back as
 * JSON. updateKmsFollow parses an array of entries, and for each one updateFollow compares the
 * stored configs of that type and model with the submitted ids: matched ones stay, unmatched
 * stored ones are deleted, and leftover submitted ids are added for the current user. getTagJson
 * and getCategoryJson join stored follow ids and names into comma-separated strings. All reads and
 * writes go through the injected follow config service.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.common.service.IKmsPersonFollowService;
import com.selnotix.kmss.kms.common.service.IRequestJSONP;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;
import com.selnotix.kmss.sys.follow.service.ISysFollowPersonConfigService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KmsPersonFollowServiceImp extends BaseServiceImp implements IKmsPersonFollowService,IRequestJSONP {

	Log logger = LogFactory.getLog(KmsPersonFollowServiceImp.class);
	
	/**
	 * Status value written on every newly added config.
	 */
	private final String ENABLED = "1";
	
	private ISysFollowPersonConfigService sysFollowPersonConfigService;

	public void setSysFollowPersonConfigService(
			ISysFollowPersonConfigService sysFollowPersonConfigService) {
		this.sysFollowPersonConfigService = sysFollowPersonConfigService;
	}

	@Override
	public JSON updateKmsFollow(RequestContext requestInfo) {
		String followType = requestInfo.getParameter("followType");
		String followConfig = requestInfo.getParameter("followConfig");
		boolean status = false;
		// followConfig must parse as a JSON array; null elements are skipped, and each other
		// element is cast to an object holding comma-separated fdFollowIds and fdFollowNames.
		JSONArray jsonArr = JSONArray.fromObject(followConfig);
		for(int i=0;i<jsonArr.size();i++){
			Object obj = jsonArr.get(i);
			if(!(obj instanceof JSONNull)){
				JSONObject jsonObj = (JSONObject)obj;
				String fdFollowIds = (String)jsonObj.get("fdFollowIds");
				String fdFollowNames = (String)jsonObj.get("fdFollowNames");
				String fdFollowModel = (String)jsonObj.get("fdFollowModel");
				// status is overwritten on each pass, so the result reports only the last non-null
				// entry; an empty array returns false.
				status = updateFollow(followType,fdFollowIds,fdFollowNames,fdFollowModel);
			}
		}
		JSONObject result = new JSONObject();
		result.put("status", status);
		return result;
	}
	
	/**
	 * 在赋值过程中进行修改
	 */
	
	private boolean updateFollow(String followType,String fdFollowIds,String fdFollowNames,
			String fdFollowModel){
		// Stored configs are read before anything changes, because the comparison below decides
		// what to delete and what to add.
		List<SysFollowPersonConfig> list = sysFollowPersonConfigService.getMyFollowConfig(followType,fdFollowModel);
		// Ids and names are paired by position: with ids "a,b" and a stored config for a, only b
		// is left to add, together with the second name.
		List<String> newConifgIds = ArrayUtil.convertArrayToList(fdFollowIds.split(","));
		List<String> newConifgNames = ArrayUtil.convertArrayToList(fdFollowNames.split(","));
		List<String> delIds = new ArrayList<String>();
		for(SysFollowPersonConfig config : list){
			// Removing the pair at the same index keeps the names lined up with the ids that
			// addFollowConfig receives.
			if(newConifgIds.contains(config.getFdFollowId())){
				int index = newConifgIds.indexOf(config.getFdFollowId());
				newConifgIds.remove(index);
				newConifgNames.remove(index);
			}else{
				delIds.add(config.getFdId());
			}
		}
		String[] configIds = new String[delIds.size()];
		delIds.toArray(configIds);
		try {
			// Deletion runs before adding; a failure in either is logged and returns false, and
			// the rule reload is then skipped.
			sysFollowPersonConfigService.deleteConifgByIds(configIds, false);
			addFollowConfig(followType,newConifgIds,newConifgNames,fdFollowModel);
		} catch (Exception e) {
			logger.error("kms订阅设置保存失败");
			e.printStackTrace();
			return false;
		}
		sysFollowPersonConfigService.reloadFollowRule();
		return true;
	}

	private void addFollowConfig(String followType,List<String> ids,List<String> names,String modelName) throws Exception {
		SysFollowPersonConfig followConfig = null;
		for(int i=0;i<ids.size();i++){
			// Ids rejected by StringUtil.isNull are skipped along with the name at the same index.
			if(!StringUtil.isNull(ids.get(i))){
				followConfig = new SysFollowPersonConfig();
				followConfig.setFdSubject(names.get(i));
				followConfig.setFdFollowId(ids.get(i));
				followConfig.setFdFollowName(names.get(i));
				followConfig.setDocCreateTime(new Date());
				// Each new config belongs to the user of the current request and starts enabled.
				followConfig.setFollower(UserUtil.getUser());
				followConfig.setFdModelName(modelName);
				followConfig.setFdStatus(ENABLED);
				followConfig.setFdType(followType);
				sysFollowPersonConfigService.add(followConfig, false);
			}
		}
	}

	@Override
	public List getMyFollowConfig(String type,String modelName) {
		return this.sysFollowPersonConfigService.getMyFollowConfig(type,modelName);
	}

	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		return null;
	}

	@Override
	public JSONObject getTagJson() {
		JSONObject result = new JSONObject();
		JSONArray jsArray = new JSONArray();
		// Tag follows are read with a null model and folded into one entry; e.g. follows a and b
		// give "a,b", while no follows give empty strings.
		List<SysFollowPersonConfig> list = getMyFollowConfig("tag",null);
		StringBuilder sFollowId = new StringBuilder();
		StringBuilder sFollowName = new StringBuilder();
		for(int i=0;i<list.size();i++){
			SysFollowPersonConfig config = list.get(i);
			sFollowId.append(config.getFdFollowId());
			sFollowName.append(config.getFdFollowName());
			// A comma goes only between items, never after the last, for both ids and names.
			if(i<list.size()-1){
				sFollowId.append(",");
				sFollowName.append(",");
			}
		}
		JSONObject jsonConfig = new JSONObject();
		jsonConfig.put("fdFollowId", sFollowId.toString());
		jsonConfig.put("fdFollowName", sFollowName.toString());
		jsArray.add(jsonConfig);
		result.put("data", jsArray);
		return result;
	}
	
	@Override
	public JSONObject getCategoryJson(List<String> modelList) {
		JSONObject result = new JSONObject();
		JSONArray jsArray = new JSONArray();
		// One entry per model, in list order, each also naming its model; an empty modelList gives
		// an empty data array.
		for(String modelName : modelList){
			List<SysFollowPersonConfig> list = getMyFollowConfig("category",modelName);
			StringBuilder sFollowId = new StringBuilder();
			StringBuilder sFollowName = new StringBuilder();
			for(int i=0;i<list.size();i++){
				SysFollowPersonConfig config = list.get(i);
				sFollowId.append(config.getFdFollowId());
				sFollowName.append(config.getFdFollowName());
				if(i<list.size()-1){
					sFollowId.append(",");
					sFollowName.append(",");
				}
			}
			JSONObject jsonConfig = new JSONObject();
			jsonConfig.put("fdFollowId", sFollowId.toString());
			jsonConfig.put("fdFollowName", sFollowName.toString());
			jsonConfig.put("fdModelName", modelName);
			jsArray.add(jsonConfig);
		}
		result.put("data", jsArray);
		return result;
	}
	
}
