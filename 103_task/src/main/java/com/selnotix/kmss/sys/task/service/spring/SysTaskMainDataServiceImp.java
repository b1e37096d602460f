/*
 * Exposes a POST endpoint that returns tasks whose planned completion lies after the start of the
 * current day. The list can be narrowed to tasks created after a caller-supplied beginTime. It
 * runs the where block through the task service and maps each task to a JSON item with times, a
 * status verb, a detail link and performer login names. Every call answers with a JSON object
 * carrying success; failures are caught and reported in msg rather than thrown.
 */
package com.selnotix.kmss.sys.task.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.annotation.RestApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/api/sys-task/main", method = RequestMethod.POST)
@RestApi(docUrl = "/sys/task/rest/kmTaskRestHelp.jsp", name = "sysTaskMainDataService", resourceKey = "sys-task:sysTaskMain.job.sync")
public class SysTaskMainDataServiceImp {
	private ISysTaskMainService sysTaskMainService;

	public void setSysTaskMainService(ISysTaskMainService sysTaskMainService) {
		this.sysTaskMainService = sysTaskMainService;
	}

	@ResponseBody
	@RequestMapping("/get")
	public JSONObject getTask(@RequestBody JSONObject paramData) {
		JSONObject result = new JSONObject();
		result.put("success", false);
		try {
			Date beginTime = null;

			// beginTime is optional; when the body is null or lacks it, only the
			// planned-completion filter applies.
			if (paramData != null && paramData.containsKey("beginTime")) {
				beginTime = DateUtil.convertStringToDate(paramData.getString("beginTime"));
			}

			HQLInfo info = new HQLInfo();
			StringBuffer sb = new StringBuffer();

			// The cutoff is 00:00:00 of the current day in the server's default zone, so a call at
			// 15:30 still matches a task due at 09:00 that morning.
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);

			if (beginTime == null) {
				sb.append("sysTaskMain.fdPlanCompleteDateTime>:beginTime");
				info.setParameter("beginTime", cal.getTime());
			} else {
				info.setParameter("publishTime", beginTime);
				sb.append(
						"sysTaskMain.docCreateTime>:publishTime and sysTaskMain.fdPlanCompleteDateTime>:beginTime");
				info.setParameter("beginTime", cal.getTime());
			}
			info.setWhereBlock(sb.toString());

			@SuppressWarnings("unchecked")
			List<SysTaskMain> retVal = (List<SysTaskMain>) sysTaskMainService.findList(info);
			JSONArray array = new JSONArray();
			for (int i = 0; i < retVal.size(); i++) {
				SysTaskMain sysTaskMain = retVal.get(i);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("workItemId", sysTaskMain.getFdId());
				jsonObject.put("workTitle", sysTaskMain.getDocSubject());
				// Times go out as epoch milliseconds, or null when the task has no such date.
				jsonObject.put("bgTime",
						sysTaskMain.getDocCreateTime() != null ? sysTaskMain.getDocCreateTime().getTime() : null);
				jsonObject.put("endTime", sysTaskMain.getFdPlanCompleteDateTime() != null
						? sysTaskMain.getFdPlanCompleteDateTime().getTime() : null);
				// Status "1" or "2" is sent as UPDATE; every other status, including null, is sent
				// as DELETE.
				if("1".equals(sysTaskMain.getFdStatus()) || "2".equals(sysTaskMain.getFdStatus()))
				{
					jsonObject.put("jobStatus","UPDATE");
				} else {
					jsonObject.put("jobStatus","DELETE");
				}

				jsonObject.put("detailUrl",
						StringUtil.formatUrl(ModelUtil.getModelUrl(sysTaskMain), true));
				List<String> fdLoginName = new ArrayList<String>();
				// Each performer is cast to SysOrgPerson to read its login name. A performer of
				// another type raises a ClassCastException, which the catch below turns into a
				// failed response.
				for (Object orgElement : sysTaskMain.getToSysOrgPerform()) {
					SysOrgPerson sysOrgPerson = (SysOrgPerson)orgElement;
					fdLoginName.add(sysOrgPerson.getFdLoginName());
				}
				jsonObject.put("loginNames",fdLoginName);
				array.add(jsonObject);
			}
			result.put("datas", array);
			result.put("success", true);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("msg", "处理过程中出错：" + e.getMessage());
		}
		return result;
	}
}
