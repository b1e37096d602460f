/*
 * Serves tag operations as POST endpoints under /api/sys-tag/sysTagRestService; the request method
 * is fixed for the whole class. The read endpoints pass their input to ISysTagDataMixService,
 * serialize each returned map to a JSON string and mark the result with status 2. addTags takes a
 * JSON array of tag records and converts each one through a SysTagMainForm into a SysTagMain. It
 * then resolves the creator by login name, saves the record and updates the tag names it holds.
 * The four services are injected through the setters and must be set before any endpoint runs.
 */
package com.selnotix.kmss.sys.tag.webservice;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.tag.forms.SysTagMainForm;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;
import com.selnotix.kmss.sys.tag.service.ISysTagDataMixService;
import com.selnotix.kmss.sys.tag.service.ISysTagMainService;
import com.selnotix.kmss.sys.tag.service.ISysTagTagsService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.annotation.RestApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RestApi(docUrl = "/sys/tag/restservice/SysTagRestServiceHelp.jsp", 
name = "sysTagWebService",
resourceKey = "sys-tag:sysTagRestService.title")
@RequestMapping(value = "/api/sys-tag/sysTagRestService", method = RequestMethod.POST)
public class SysTagWebServiceImp implements ISysTagWebService,SysTagWebServiceConstant{

	/**
	 * Source of the data for every read endpoint and for getTagListbyBeginTime.
	 */
	private ISysTagDataMixService sysTagLocalDataService;

	private ISysTagMainService sysTagMainService;

	private ISysTagTagsService sysTagTagsService;
	
	/**
	 * Used only by addTags to find the creator by login name.
	 */
	private ISysOrgPersonService sysOrgPersonService;

	public void setSysTagLocalDataService(ISysTagDataMixService sysTagLocalDataService) {
		this.sysTagLocalDataService = sysTagLocalDataService;
	}

	public void setSysTagMainService(ISysTagMainService sysTagMainService) {
		this.sysTagMainService = sysTagMainService;
	}
	
	public void setSysTagTagsService(ISysTagTagsService sysTagTagsService) {
		this.sysTagTagsService = sysTagTagsService;
	}	
	
	public void setSysOrgPersonService(ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}

	/**
	 * 获取标签
	 */
	@Override
	@ResponseBody
	@RequestMapping(value = "/getTags")
	public TagGetResult getTags(@RequestBody TagGetTagsContext context) throws Exception{

		TagGetResult result = new TagGetResult();
		// A missing body returns an empty list without setting a return state, so the state stays
		// at TagGetResult's default.
		if(context==null){
			result.setDatas(new ArrayList<String>());
			return result;
		}
		getTags(result,context);
		return result;
	}
	
	/**
	 * 查询分类
	 */
	@Override
	@ResponseBody
	@RequestMapping(value = "/getCategories")
	public TagGetResult getCategories(@RequestParam("type") String type)
			throws Exception {
		TagGetResult result = new TagGetResult();
		getCategories(result, type);
		return result;
	}
	
	/**
	 * 新增标签
	 */
	@Override
	@ResponseBody
	@RequestMapping(value = "/addTags")
	public TagResult addTags(@RequestBody TagAddContext context)
			throws Exception {
		TagResult result = new TagResult();
		String appName = context.getAppName();
		// Without appName the call returns status 1 and saves nothing.
		if(StringUtil.isNull(appName)){
			result.setReturnState(RETURN_CONSTANT_STATUS_FAIL);
			result.setMessage("缺少appname参数");
			return result;
		}
		String tags = context.getTags();
		// tags is JSON array text whose elements are tag record objects. getString fails on a
		// missing key, so fdId, docAlterTime, docStatus, docSubject, fdModelId and fdModelName are
		// required, while the fields read through get are optional.
		JSONArray ts = JSONArray.fromObject(tags);
		for (Object tag : ts) {
			SysTagMain model = new SysTagMain();
			JSONObject jTag = JSONObject.fromObject(tag);
			model.setFdId(jTag.getString("fdId"));
			SysTagMainForm form = new SysTagMainForm();
			form.setDocAlterTime(jTag.getString("docAlterTime"));
			Object createTime = jTag.get("docCreateTime");
			if (createTime != null) {
				form.setDocCreateTime(createTime.toString());
			}
			form.setDocStatus(jTag.getString("docStatus"));
			form.setDocSubject(jTag.getString("docSubject"));
			Object key  = jTag.get("fdKey");
			if (key != null) {
				form.setFdKey(key.toString());
			}
			form.setFdModelId(jTag.getString("fdModelId"));
			form.setFdModelName(jTag.getString("fdModelName"));
			Object tagName = jTag.get("fdTagNames");
			if (tagName != null) {
				form.setFdTagNames(tagName.toString());
			}
			Object url = jTag.get("fdUrl");
			if (url != null) {
				form.setFdUrl(url.toString());
			}
			form.setFdAppName(appName);
			Object condition  = jTag.get("fdQueryCondition");
			if (condition != null) {
				form.setFdQueryCondition(condition.toString());
			}
			// The conversion must come first: the creator lookup, update and relation list below
			// all work on the model it fills.
			sysTagMainService.convertFormToModel(form, model, new RequestContext());
			Object docCreatorName = jTag.get("docCreatorName");
			SysOrgPerson person = null;
			if(docCreatorName != null){
				HQLInfo info = new HQLInfo();
				// Both sides are lowercased, so the login match ignores case. The first match
				// wins, and no match leaves person null.
				info.setWhereBlock("lower(sysOrgPerson.fdLoginName)=:fdLoginName");
				info.setParameter("fdLoginName", docCreatorName.toString().toLowerCase());
				List<SysOrgPerson> rtnList = sysOrgPersonService.findList(info);
				if(rtnList.size()>0){
					person = rtnList.get(0);
					model.setDocCreator(person);
				}
			}
			sysTagMainService.update(model);
			List<SysTagMainRelation> sysTagMainRelations = model.getSysTagMainRelationList();
			// One tag name per relation, in list order, taken after update so they reflect the
			// saved model.
			String[] tagNames = new String[sysTagMainRelations.size()];
			for (int i = 0; i < sysTagMainRelations.size(); i++) {
				SysTagMainRelation sysTagMainRelation = sysTagMainRelations.get(i);
				tagNames[i] = sysTagMainRelation.getFdTagName();
			}
			// person may be null when no creator name was given or none matched.
			sysTagTagsService.updateTags(tagNames, person);
		}
		// An exception in any record propagates out of the loop, so success is set only after
		// every record went through.
		result.setReturnState(RETURN_CONSTANT_STATUS_SUCESS);
		return result;
	}
	
	private void getTags(TagGetResult result,TagGetTagsContext context) throws Exception{
		
		// loginname goes in as an attribute, while the other three values are request parameters.
		RequestContext requestInfo = new RequestContext();
		requestInfo.setParameter("fdCategoryId", context.getParamId());
		requestInfo.setParameter("key", context.getKey());
		requestInfo.setParameter("type", context.getType());
		requestInfo.setAttribute("loginname", context.getLoginName());
		List<Map<String, Object>> _datas = sysTagLocalDataService
				.getTags(requestInfo);
		List<String> datas = new ArrayList<String>();
		for(Map<String, Object> data : _datas){
			datas.add(JSONObject.fromObject(data).toString());
		}
		result.setDatas(datas);
		result.setReturnState(RETURN_CONSTANT_STATUS_SUCESS);
	}
	
	private void getCategories(TagGetResult result, String type)
			throws Exception {
		RequestContext requestInfo = new RequestContext();
		requestInfo.setParameter("type", type);
		List<Map<String, Object>> _datas = sysTagLocalDataService
				.getCategories(requestInfo);
		List<String> datas = new ArrayList<String>();
		for (Map<String, Object> data : _datas) {
			datas.add(JSONObject.fromObject(data).toString());
		}
		result.setDatas(datas);
		result.setReturnState(RETURN_CONSTANT_STATUS_SUCESS);
	}

	/**
	 * 获取具有分组功能的标签内容
	 */
	@Override
	@ResponseBody
	@RequestMapping(value = "/getGroups")
	public TagResult getGroups(@RequestParam("modelName") String modelName)
			throws Exception {
		TagResult result = new TagResult();
		// The group maps travel as a JSON array of JSON strings placed in the message text, not in
		// a data list.
		JSONArray datas = new JSONArray();
		List<Map<String, Object>> _datas = sysTagLocalDataService
				.getGroups(modelName);
		for (Map<String, Object> data : _datas) {
			datas.add(JSONObject.fromObject(data).toString());
		}
		result.setMessage(datas.toString());
		result.setReturnState(RETURN_CONSTANT_STATUS_SUCESS);
		return result;
	}

	/**
	 * 根据标签返回是否是特权的标签
	 */
	@Override
	@ResponseBody
	@RequestMapping(value = "/getIsSpecialByTags")
	public TagResult getIsSpecialByTags(@RequestBody List<String> tags)
			throws Exception {
		TagResult result = new TagResult();
		// Whatever the service returns is sent as its toString text in the message.
		result.setMessage(sysTagLocalDataService.getIsSpecialByTags(tags)
				.toString());
		result.setReturnState(RETURN_CONSTANT_STATUS_SUCESS);
		return result;
	}

	@Override
	@ResponseBody
	@RequestMapping(value = "/getTagListbyBeginTime")
	public TagDataResult getTagListbyBeginTime(@RequestBody Map<String,Object> args)
			throws Exception {
		TagDataResult result = new TagDataResult();
		// 缺少的参数按空处理，避免得到字符串"null"
		String timeStr = args.get("beginTime") == null ? null : String.valueOf(args.get("beginTime"));
		String pageStr = args.get("page") == null ? null : String.valueOf(args.get("page"));
		String pageSizeStr = args.get("pageSize") == null ? null : String.valueOf(args.get("pageSize"));
		// Checks run in order, and the first failure returns a fail model: beginTime present,
		// beginTime not in the future, page present and positive, then pageSize present and
		// positive.
		if(StringUtil.isNull(timeStr)){
			return result.getFailModel("操作失败! beginTime 必填");
		}
		Long nowTime = new Date().getTime();
		// beginTime is read as epoch milliseconds and compared with the current time; text that is
		// not a number throws instead of giving a fail model.
		Long timeL = Long.valueOf(timeStr);
		if(timeL > nowTime){
			return result.getFailModel("操作失败! beginTime 不能大于当前时间");
		}
		if(StringUtil.isNull(pageStr)){
			return result.getFailModel("操作失败! page 必填");
		}
		// A non-integer page or pageSize also throws from parseInt rather than failing softly.
		Integer page = Integer.parseInt(pageStr);
		if(page <= 0){
			return result.getFailModel("操作失败! page 必须大于0");
		}
		if(StringUtil.isNull(pageSizeStr)){
			return result.getFailModel("操作失败! pageSize 必填");
		}
		Integer pageSize = Integer.parseInt(pageSizeStr);
		if(pageSize<=0){
			return result.getFailModel("操作失败! pageSize 必须大于0");
		}
		// The service receives the original argument map, not the parsed page values.
		List<Map<String, Object>> datas = sysTagLocalDataService.getTagListbyBeginTime(args);
		result.setDatas(datas);
		// Code 2 matches the success status in SysTagWebServiceConstant.
		result.setCode(2);
		result.setMsg("操作成功");
		result.setSuccess(true);
		return result;
	}
}
