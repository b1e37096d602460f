/*
 * Serves task list data as JSON. The task service builds a map holding a "datas" array and a
 * "page". For dataview=classic the array is returned as it is. Otherwise getListData turns the
 * page's tasks into a table with eight fixed columns and one row per task, and getStatusString
 * turns status codes into localized labels. The service comes in through the setter and must be
 * set before any request.
 */
package com.selnotix.kmss.sys.task.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.portal.cloud.dto.CellDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.ColumnDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.RowDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.TableDataVO;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.RestResponse;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 任务门户数据接口
 *
 */
@Controller
@RequestMapping(value = "/data/sys-task/sysTaskMainPortlet")
public class SysTaskMainPortletController {

	/**
	 * This field is filled only by the setter below; it has no fallback lookup.
	 */
	private ISysTaskMainService sysTaskMainService;

	public void setSysTaskMainService(ISysTaskMainService sysTaskMainService) {
		this.sysTaskMainService = sysTaskMainService;
	}

	/**
	 * 获取任务门户列表数据
	 */
	@RequestMapping(value = "/getDataList", produces = {"application/json;charset=UTF-8" })
	@ResponseBody
	public RestResponse<?> getDataList(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		RequestContext requestCtx = new RequestContext(request, true);
		// 数据
		Map<String, ?> rtnMap = null;
		try {
			rtnMap = sysTaskMainService.getDataList(requestCtx);
		} catch (Exception e) {
			e.printStackTrace();
			// A service failure is returned as an error response that carries the exception
			// message under error.httpStatus.500, instead of being thrown to the container.
			return RestResponse.error("error.httpStatus.500",
					e.getMessage());
		}
		// 列表
		JSONArray datas = (JSONArray) rtnMap.get("datas");
		Page page = (Page) rtnMap.get("page");
		String dataview = requestCtx.getParameter("dataview");
		// 经典数据类型
		if ("classic".equals(dataview)) {
			return RestResponse.ok(datas);
		}
		// 分组数据类型
		return RestResponse.ok(getListData(page, requestCtx));
	}

	/**
	 * Each cell's col repeats the property of one column defined above, which is how a value lines
	 * up with its header. Adding a column means adding both a column and a matching cell.
	 */
	private TableDataVO getListData(Page pageData, RequestContext request) throws Exception {
		TableDataVO table = new TableDataVO();
		List<RowDataVO> datas = new ArrayList<RowDataVO>();
		// 添加表头
		List<ColumnDataVO> columns = new ArrayList<ColumnDataVO>();
		ColumnDataVO col = null;
		col = new ColumnDataVO();
		col.setProperty("fdId");
		// The id column has no title and is rendered hidden; it only carries the task id in each
		// row.
		col.setRenderType("hidden");
		columns.add(col);

		col = new ColumnDataVO();
		col.setProperty("docSubject");
		col.setTitle(ResourceUtil.getString("sys-task:sysTaskMain.docSubject"));
		columns.add(col);

		col = new ColumnDataVO();
		col.setProperty("fdStatus");
		col.setTitle(ResourceUtil.getString("sys-task:sysTaskMain.fdStatus"));
		columns.add(col);

		col = new ColumnDataVO();
		col.setProperty("fdPastDue");
		col.setTitle(ResourceUtil.getString("sys-task:sysTaskMain.pastdue.yesno"));
		columns.add(col);

		col = new ColumnDataVO();
		col.setProperty("fdProgress");
		col.setTitle(ResourceUtil.getString("sys-task:sysTaskMain.fdProgress"));
		columns.add(col);

		col = new ColumnDataVO();
		col.setProperty("fdAppoint.fdName");
		col.setTitle(ResourceUtil.getString("sys-task:sysTaskFeedback.fdNotifyType.appoint"));
		columns.add(col);

		col = new ColumnDataVO();
		col.setProperty("toSysOrgPerform");
		col.setTitle(ResourceUtil.getString("sys-task:table.sysTaskMainPerform"));
		columns.add(col);

		col = new ColumnDataVO();
		col.setProperty("fdPlanCompleteDateTime");
		col.setTitle(ResourceUtil.getString("sys-task:sysTaskMain.fdPlanCompleteTime"));
		columns.add(col);

		List<SysTaskMain> tasks = (List<SysTaskMain>) pageData.getList();
		// A null or empty task list still yields a table with all column headers and an empty data
		// list.
		if (tasks != null && !tasks.isEmpty()) {
			RowDataVO rowData = null;
			List<CellDataVO> cells = null;
			CellDataVO cell = null;
			for (SysTaskMain task : tasks) {
				rowData = new RowDataVO();
				cells = new ArrayList<CellDataVO>();
				// 隐藏列ID
				cell = new CellDataVO();
				cell.setCol("fdId");
				cell.setValue(task.getFdId());
				cells.add(cell);
				// 任务标题
				cell = new CellDataVO();
				cell.setCol("docSubject");
				cell.setValue(task.getDocSubject());
				// The subject links to the task's view page; for a task id abc the href ends in
				// method=view&fdId=abc.
				cell.setHref(new StringBuilder(
						"/sys/task/sys_task_main/sysTaskMain.do?method=view&fdId=").append(task.getFdId())
						.toString());
				cells.add(cell);
				// 状态
				cell = new CellDataVO();
				cell.setCol("fdStatus");
				cell.setValue(getStatusString(task.getFdStatus()));
				cells.add(cell);
				// 是否逾期
				cell = new CellDataVO();
				cell.setCol("fdPastDue");
				// Only the exact string "1" shows the yes label; any other value, null included,
				// shows no.
				if ("1".equals(task.getFdPastDue())) {
					cell.setValue(ResourceUtil.getString("task.yesno.yes", "sys-task"));
				} else {
					cell.setValue(ResourceUtil.getString("task.yesno.no", "sys-task"));
				}
				cells.add(cell);
				// 进度
				cell = new CellDataVO();
				cell.setCol("fdProgress");
				// A progress of 40 becomes "40%"; when progress is empty the cell is added with no
				// value.
				if (StringUtil.isNotNull(task.getFdProgress())) {
					cell.setValue(new StringBuilder(String.valueOf(task.getFdProgress())).append("%")
							.toString());
				}
				cells.add(cell);
				// 委派人
				cell = new CellDataVO();
				cell.setCol("fdAppoint.fdName");
				cell.setValue(task.getFdAppoint().getFdName());
				cells.add(cell);
				// 执行人
				cell = new CellDataVO();
				cell.setCol("toSysOrgPerform");
				List<SysOrgElement> toSysOrgPerformList = task.getToSysOrgPerform();
				String[] strArr = ArrayUtil.joinProperty(toSysOrgPerformList, "fdName", ";");
				// Only the first element of the array returned by joinProperty becomes the cell
				// value.
				cell.setValue(strArr[0]);
				cells.add(cell);
				// 计划完成时间
				cell = new CellDataVO();
				cell.setCol("fdPlanCompleteDateTime");
				// The plan completion time is formatted with the datetime pattern in the request's
				// locale.
				cell.setValue(DateUtil.convertDateToString(task.getFdPlanCompleteDateTime(),
						"datetime", request.getLocale()));
				cells.add(cell);
				rowData.setCells(cells);
				datas.add(rowData);
			}
		}
		table.setColumns(columns);
		table.setData(datas);
		return table;
	}

	/**
	 * Codes "1" to "6" map in order to inactive, progress, complete, terminate, overrule and close
	 * labels from the sys-task bundle. A null, empty or unknown code returns null.
	 */
	private String getStatusString(String status) {
		if (StringUtil.isNotNull(status)) {
			if (status.equals("1")) {
				return ResourceUtil.getString("sysTaskMain.status.inactive", "sys-task");
			}
			if (status.equals("2")) {
				return ResourceUtil.getString("sysTaskMain.status.progress", "sys-task");
			}
			if (status.equals("3")) {
				return ResourceUtil.getString("sysTaskMain.status.complete", "sys-task");
			}
			if (status.equals("4")) {
				return ResourceUtil.getString("sysTaskMain.status.terminate", "sys-task");
			}
			if (status.equals("5")) {
				return ResourceUtil.getString("sysTaskMain.status.overrule", "sys-task");
			}
			if (status.equals("6")) {
				return ResourceUtil.getString("sysTaskMain.status.close", "sys-task");
			}
		}
		return null;
	}
}
