/*
 * Records login events and reads them back for account locking and reporting. The two
 * saveLoginInfo overloads fill a SysLogLogin from the caller's identity and the current request.
 * They default the verification to SSO, derive the user agent and URL, and hand the record to add,
 * logging any failure instead of throwing it. loadLoginErrorTimes and updateLoginLog both query
 * this log by operator id, newest first. listCustomStatistics builds an HQL query over
 * SysOrgPerson that is joined to or excludes SysLogOnline rows by the type request parameter, then
 * fills in name and department per row; exportCustomStatistics runs it unpaged and writes the rows
 * to an HSSF workbook.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authentication.user.LoginConfig;
import com.selnotix.kmss.sys.log.dao.ISysLogLoginDao;
import com.selnotix.kmss.sys.log.forms.SysLogLoginForm;
import com.selnotix.kmss.sys.log.model.SysLogLogin;
import com.selnotix.kmss.sys.log.model.SysLogOnline;
import com.selnotix.kmss.sys.log.service.ISysLogLoginService;
import com.selnotix.kmss.sys.log.service.ISysLogOnlineService;
import com.selnotix.kmss.sys.log.util.LocationUtil;
import com.selnotix.kmss.sys.log.util.UserAgentUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrganizationConfig;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * The base DAO must be an ISysLogLoginDao, because backup and deleteBack cast it to that type and
 * would throw ClassCastException otherwise.
 */
public class SysLogLoginServiceImp extends BaseServiceImp implements
		ISysLogLoginService {
	private static final Log logger = LogFactory
			.getLog(SysLogLoginServiceImp.class);

	/**
	 * 备份数据
	 *
	 * @throws Exception
	 */
	@Override
	public void backup() throws Exception {
		((ISysLogLoginDao) getBaseDao()).backup();
	}

	/**
	 * 删除备份数据
	 *
	 * @throws Exception
	 */
	@Override
	public void deleteBack() throws Exception {
		((ISysLogLoginDao) getBaseDao()).deleteBack();
	}

	private ISysOrgElementService sysOrgElementService;

	public ISysOrgElementService getSysOrgElementService() {
		return sysOrgElementService;
	}

	public void setSysOrgElementService(
			ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	/**
	 * Builds a login record from an org element: its id and name become the operator id and name,
	 * and the given verification string is stored. A null verification is later replaced with SSO
	 * by setVerification. Location is derived from the stored IP, while browser and OS come from
	 * UserAgentUtil without the request being passed in. Any exception, including one from a null
	 * element or request, is logged here and does not reach the caller, so a logging failure does
	 * not abort the login.
	 */
	@Override
	public void saveLoginInfo(String idAddrss, SysOrgElement sysOrgElement,
			String verification, int type, HttpServletRequest request) {
		try {
			SysLogLogin sysLogLogin = new SysLogLogin();
			sysLogLogin.setFdCreateTime(new Date());
			sysLogLogin.setFdOperatorId(sysOrgElement.getFdId());
			sysLogLogin.setFdOperator(sysOrgElement.getFdName());
			sysLogLogin.setFdIp(idAddrss);
			sysLogLogin.setFdVerification(verification);
			sysLogLogin.setFdType(type);
			sysLogLogin.setFdLocation(LocationUtil.getLocation(sysLogLogin
					.getFdIp()));
			sysLogLogin.setFdBrowser(UserAgentUtil.getBrowser());
			sysLogLogin.setFdEquipment(UserAgentUtil.getOperatingSystem());
			// Must run before setOtherInfo, which picks the URL source by comparing the
			// verification to LOCAL; a null verification becomes SSO here and so takes the
			// full-request-URL branch.
			setVerification(sysLogLogin);
			setOtherInfo(sysLogLogin, request);
			this.add(sysLogLogin);
		} catch (Exception ex) {
			logger.error("登陆日志记录错误!", ex);
		}
	}

	/**
	 * Same steps as the overload above, except that operator id, name and verification are read
	 * from the KMSSUser.
	 */
	@Override
	public void saveLoginInfo(String idAddrss, KMSSUser kmssUser, int type,
			HttpServletRequest request) {
		try {
			SysLogLogin sysLogLogin = new SysLogLogin();
			sysLogLogin.setFdCreateTime(new Date());
			sysLogLogin.setFdOperatorId(kmssUser.getUserId());
			sysLogLogin.setFdOperator(kmssUser.getUserName());
			sysLogLogin.setFdIp(idAddrss);
			sysLogLogin.setFdVerification(kmssUser.getFdVerification());
			sysLogLogin.setFdType(type);
			sysLogLogin.setFdLocation(LocationUtil.getLocation(sysLogLogin
					.getFdIp()));
			sysLogLogin.setFdBrowser(UserAgentUtil.getBrowser());
			sysLogLogin.setFdEquipment(UserAgentUtil.getOperatingSystem());
			setVerification(sysLogLogin);
			setOtherInfo(sysLogLogin, request);
			this.add(sysLogLogin);
		} catch (Exception ex) {
			logger.error("登陆日志记录错误!", ex);
		}
	}

	/**
	 * Source of the online rows read by getLoginInfo; set through the setter below.
	 */
	private ISysLogOnlineService sysLogOnlineService;

	public void setSysLogOnlineService(
			ISysLogOnlineService sysLogOnlineService) {
		this.sysLogOnlineService = sysLogOnlineService;
	}

	/**
	 * Lists online records as forms. No where block is set on hqlInfo, and for each row the person
	 * id and name, login IP, login time formatted with PATTERN_DATETIME and login count (as text)
	 * are copied.
	 */
	@Override
	public List<SysLogLoginForm> getLoginInfo() throws Exception {
		List<SysLogLoginForm> rtnList = new ArrayList<SysLogLoginForm>();

		HQLInfo hqlInfo = new HQLInfo();
		List<SysLogOnline> results = sysLogOnlineService.findList(hqlInfo);
		for (int i = 0; i < results.size(); i++) {
			SysLogOnline sysLogOnline = results.get(i);
			SysLogLoginForm sysLogLoginForm = new SysLogLoginForm();
			sysLogLoginForm.setFdId(sysLogOnline.getFdId());
			sysLogLoginForm.setFdOperatorId(sysLogOnline.getFdPerson()
					.getFdId());
			sysLogLoginForm.setFdOperator(sysLogOnline.getFdPerson().getFdName());// 姓名
			sysLogLoginForm.setFdIp(sysLogOnline.getFdLoginIp()); // IP
			sysLogLoginForm.setFdCreateTime(DateUtil.convertDateToString(
					sysLogOnline.getFdLoginTime(), DateUtil.PATTERN_DATETIME));
			sysLogLoginForm
					.setFdLoginCount(String.valueOf(sysLogOnline.getFdLoginNum()));
			rtnList.add(sysLogLoginForm);
		}
		return rtnList;

	}

	/**
	 * Fills in SSO only when no verification was given; any non-null value is kept as is.
	 */
	private void setVerification(SysLogLogin sysLogLogin) {
		if (sysLogLogin.getFdVerification() == null) {
			sysLogLogin.setFdVerification("SSO");
		}
	}

	/**
	 * Retypes the person's latest record whose type is 3 or 4. Rows are sorted by fdCreateTime
	 * descending with a row size of 1, and that single row gets loginType and is updated. If the
	 * person has no such record, nothing changes.
	 */
	@Override
	public void updateLoginLog(SysOrgPerson person, int loginType)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("fdOperatorId = :fdOperatorId and fdType in (3, 4)");
		hqlInfo.setParameter("fdOperatorId", person.getFdId());
		hqlInfo.setOrderBy("fdCreateTime desc");
		hqlInfo.setRowSize(1);

		List<SysLogLogin> list = this.findList(hqlInfo);
		if (list != null && !list.isEmpty()) {
			SysLogLogin loginLog = list.get(0);
			loginLog.setFdType(loginType);
			this.update(loginLog);
		}
	}

	/**
	 * The person's failed logins (type 0) in a row, newest first, within the larger of the check
	 * and lock windows; any other record ends the run.
	 */
	@Override
	public int loadLoginErrorTimes(String personId) throws Exception {
		// The window is the larger of the two configured minute values, converted to milliseconds.
		// For example, check 10 and lock 30 give 30 * 60 * 1000 = 1,800,000 ms, so only records
		// from the last 30 minutes are read. The 60L makes the multiplication run in long
		// arithmetic.
		long checkTime = Math.max(LoginConfig.getLOCK_CHECK_MINU(), LoginConfig.getLOCK_MINU()) * 60L * 1000;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("sysLogLogin.fdType");
		hqlInfo.setWhereBlock("sysLogLogin.fdOperatorId=:personId and sysLogLogin.fdCreateTime>:checkDate");
		hqlInfo.setParameter("personId", personId);
		hqlInfo.setParameter("checkDate", new Date(System.currentTimeMillis() - checkTime));
		// Sorted by fdId descending, so the loop below walks records in id order rather than by
		// fdCreateTime.
		hqlInfo.setOrderBy("sysLogLogin.fdId desc");
		List<?> result = findValue(hqlInfo);
		int count = 0;
		for (Object value : result) {
			// Stops at the first null or non-zero type. For example, types [0, 0, 1, 0] give 2,
			// because the later 0 lies behind a different record; an empty result gives 0.
			if (value == null || ((Number) value).intValue() != 0) {
				break;
			}
			count++;
		}
		return count;
	}

	/**
	 * Stores the request's user-agent header and a URL. For LOCAL verification the URL is the
	 * j_redirectto parameter (null if absent); otherwise it is the full request URL. A null
	 * request throws here, and saveLoginInfo catches it.
	 */
	private void setOtherInfo(SysLogLogin sysLogLogin,
			HttpServletRequest request) {
		// 设置userAgent
		sysLogLogin.setFdUserAgent(request.getHeader("user-agent"));
		// 设置url
		if ("LOCAL".equals(sysLogLogin.getFdVerification())) {
			sysLogLogin.setFdUrl(request
					.getParameter("j_redirectto"));
		} else {
			// 其他验证方式
			sysLogLogin.setFdUrl(getFullRequestUrl(request));
		}
	}

	/**
	 * 获取完整请求地址(包括协议、主机、端口、context和path).
	 */
	private String getFullRequestUrl(HttpServletRequest request) {
		return new StringBuilder().append(request.getScheme()).append("://")
				.append(request.getServerName()).append(":")
				.append(request.getServerPort()).append(request.getContextPath())
				.append(getRequestUrl(request)).toString();
	}

	/**
	 * Uses the servlet path when it is not null, and otherwise the request URI with the context
	 * path stripped. Path info and "?query" are appended only when non-null. For example, servlet
	 * path /a.do with no path info and query x=1 gives /a.do?x=1.
	 */
	private String getRequestUrl(HttpServletRequest request) {
		String pathInfo = request.getPathInfo();
		String queryString = request.getQueryString();
		String uri = request.getServletPath();
		if (uri == null) {
			uri = request.getRequestURI();
			uri = uri.substring(request.getContextPath().length());
		}
		return new StringBuilder().append(uri).append(
				(pathInfo == null) ? "" : pathInfo).append(
				(queryString == null) ? "" : new StringBuffer().append("?")
						.append(queryString)).toString();
	}

	/**
	 * Builds a paged per-person statistic from the request parameters type, day and loginName. A
	 * missing or non-numeric day becomes -1, meaning no date limit. Type 1 lists people with no
	 * SysLogOnline row since the cutoff, or with none at all when there is no limit. Type 2 joins
	 * SysLogOnline, adds login count and time, and sorts by count descending.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Page listCustomStatistics(HQLInfo hqlInfo,
			HttpServletRequest request) throws Exception {
		String type = request.getParameter("type");
		// 登录天数。未登录日志查询登录天使用。
		int day = StringUtil.getIntFromString(request.getParameter("day"), -1);
		String loginName = request.getParameter("loginName");

		// Makes SysOrgPerson the query root, so the HQL below uses the alias sysOrgPerson.
		hqlInfo.setModelName("com.selnotix.kmss.sys.organization.model.SysOrgPerson");

		StringBuilder whereBlock = new StringBuilder();
		// Leaves out the built-in accounts and keeps only people whose fdIsAvailable is not 0.
		whereBlock
				.append("sysOrgPerson.fdLoginName not in ('admin', 'everyone', 'anonymous')"); // NOSONAR
		whereBlock.append(" and sysOrgPerson.fdIsAvailable != 0 ");// 系统用户且在组织架构中有效

		if (StringUtil.isNotNull(loginName)) {
			whereBlock.append(" and sysOrgPerson.fdLoginName like :loginName");
			// Bound as a parameter with % on both sides, so the text matches anywhere in the login
			// name.
			hqlInfo.setParameter("loginName", "%" + loginName + "%");
		}

		StringBuilder selectBlock = new StringBuilder();
		// Each result row is a map keyed fdId, loginName, name and fdHierarchyId; type 2 adds
		// loginNum and loginTime, and the closing parenthesis is appended after the branches.
		selectBlock
				.append("new map(sysOrgPerson.fdId as fdId, sysOrgPerson.fdLoginName as loginName,"
						+ " sysOrgPerson.fdName as name, sysOrgPerson.fdHierarchyId as fdHierarchyId");
		if ("1".equals(type)) {
			if (day != -1) {
				whereBlock
						.append(" and sysOrgPerson.fdId not in ( select distinct sysLogOnline.fdPerson.fdId from com.selnotix.kmss.sys.log.model.SysLogOnline as sysLogOnline")
						.append(" where sysLogOnline.fdLoginTime >= :loginTime ) ");
				// getDate(7) is now minus 7 days at the current time of day, so people who logged
				// in within the last 7 days are excluded.
				hqlInfo.setParameter("loginTime", getDate(day));
			} else {
				whereBlock
						.append(" and sysOrgPerson.fdId not in ( select distinct sysLogOnline.fdPerson.fdId from com.selnotix.kmss.sys.log.model.SysLogOnline as sysLogOnline ")
						.append(" ) ");
			}
			hqlInfo.setWhereBlock(whereBlock.toString());
		} else if ("2".equals(type)) {
			selectBlock
					.append(", sysLogOnline.fdLoginNum as loginNum, sysLogOnline.fdLoginTime as loginTime");
			hqlInfo.setOrderBy("sysLogOnline.fdLoginNum desc");
			// The leading comma adds SysLogOnline to the from clause as a theta join, and the
			// where condition below links it to the person, so people without an online row drop
			// out.
			hqlInfo.setJoinBlock(", com.selnotix.kmss.sys.log.model.SysLogOnline sysLogOnline");
			whereBlock.append(" and sysOrgPerson.fdId = sysLogOnline.fdPerson.fdId");

			if (day != -1) {
				whereBlock.append(" and sysLogOnline.fdLoginTime >= :loginTime");
				hqlInfo.setParameter("loginTime", getDate(day));
			}
			hqlInfo.setWhereBlock(whereBlock.toString());
		}

		selectBlock.append(")");
		hqlInfo.setSelectBlock(selectBlock.toString());

		Page page = findPage(hqlInfo);
		List<Map<String, Object>> list = page.getList();
		// Post-processes each row. name is replaced by the loaded person's name when that is not
		// null or empty, deptName is derived from fdParentsName, and a loginTime Date is formatted
		// with the date.format.datetime resource pattern.
		for (Map<String, Object> map : list) {
			String personId = (String) map.get("fdId");
			SysOrgPerson person = (SysOrgPerson) findByPrimaryKey(personId,
					SysOrgPerson.class, true);
			String _name = person.getFdName();
			if (StringUtil.isNotNull(_name)) {
				map.put("name", _name);
			}

			String fdHierarchyId = (String) map.get("fdHierarchyId");
			// 获取部门名称
			String fdParentsName = person.getFdParentsName();
			String deptNamePath = "";
			if (fdParentsName != null) {
				// Splits parent names on underscores, so A_B_C gives [A, B, C], which
				// generateDeptNamePath then trims by the display setting; a null fdParentsName
				// leaves deptName empty.
				String orgNames[] = fdParentsName.split("_");
				List<String> deptNameList = new ArrayList<String>();
				for (String orgName : orgNames) {
					deptNameList.add(orgName);
				}
				deptNamePath = this.generateDeptNamePath(deptNameList);
			}
			map.put("deptName", deptNamePath);

			if (map.containsKey("loginTime")) {
				Date loginTime = (Date) map.get("loginTime");
				map.put("loginTime", DateUtil.convertDateToString(loginTime,
						ResourceUtil.getString("date.format.datetime")));
			}
		}
		return page;
	}

	@SuppressWarnings("unchecked")
    private String getDeptNamePath(String fdHierarchyId) throws Exception {
		String deptNamePath = "";
		if (fdHierarchyId == null)
			return deptNamePath;
		if (fdHierarchyId.trim().equals(""))
			return deptNamePath;
		String[] orgFdIds = fdHierarchyId.substring(1).split("x"); // x开头

		if (orgFdIds.length > 1) {
			// 最后一个是人员的id，不需要。(所以，部门层级会少一层。)
			StringBuilder fdIdWhereStr = new StringBuilder();
			for (int i = 0; i < orgFdIds.length - 1; i++) {
				fdIdWhereStr.append(",'").append(orgFdIds[i]).append("'");
			}
			fdIdWhereStr.deleteCharAt(0);
			StringBuilder whereBlock = new StringBuilder();
			whereBlock.append("fdId in (").append(fdIdWhereStr)
					.append(") and fdIsAvailable = 1");
			String orderBy = "fdCreateTime";
			// 这里是按id查的，不用权限。
			List<SysOrgElement> orgList = sysOrgElementService.findList(
					whereBlock.toString(), orderBy);
			List<String> deptNameList = new ArrayList<String>();
			for (SysOrgElement org : orgList) {
				deptNameList.add(org.getFdName());
			}
			deptNamePath = this.generateDeptNamePath(deptNameList);

		}
		return deptNamePath;
	}

	/**
	 * Formats department names as the org display setting asks. Setting 1 joins all names with
	 * underscores; 2 and any other unlisted value keep only the last name. Setting 3 keeps the
	 * last x names, where x is the length setting: all of them if there are fewer, none if x is 0.
	 * For example, [A, B, C] gives A_B_C, C, or B_C for x = 2. A null or empty list gives "".
	 */
	private String generateDeptNamePath(List<String> deptNameList)
            throws Exception {
		String deptNamePath = "";
		// 没有部门
		if (deptNameList == null || deptNameList.size() <= 0)
			return deptNamePath;
		SysOrganizationConfig config = new SysOrganizationConfig();
		switch (config.getKmssOrgDeptLevelDisplay()) {
		case 1:
			// 完整部门层级
			StringBuilder deptNameBuilder = new StringBuilder();
			for (String deptName : deptNameList) {
				deptNameBuilder.append("_").append(deptName);
			}
			// The list is non-empty here, so there is always a leading underscore to remove.
			deptNameBuilder.deleteCharAt(0);
			deptNamePath = deptNameBuilder.toString();
			break;
		case 2:
			// 部门层级：显示末级部门
			int lastIndex = deptNameList.size() - 1;
			deptNamePath = deptNameList.get(lastIndex);
			break;
		case 3:
			// 部门层级：显示末x级部门,x从另外一个配置项取。
			deptNameBuilder = new StringBuilder();
			int xLevelNum = config.getKmssOrgDeptLevelDisplayLength();
			int listSize = deptNameList.size();
			if (xLevelNum == 0) {
				// 配置项为0时不显示部门。
				deptNamePath = "";
				break;
			} else if (listSize > xLevelNum) {
				// For example, 5 names and x = 3 give fromIndex 2, which keeps the names at
				// indexes 2 to 4.
				int fromIndex = listSize - xLevelNum;
				for (int i = fromIndex; i < listSize; i++) {
					deptNameBuilder.append("_").append(deptNameList.get(i));
				}
				deptNameBuilder.deleteCharAt(0);
				deptNamePath = deptNameBuilder.toString();
			} else {
				// 已有部门层级小于配置项，直接显示全部层级。
				for (String deptName : deptNameList) {
					deptNameBuilder.append("_").append(deptName);
				}
				deptNameBuilder.deleteCharAt(0);
				deptNamePath = deptNameBuilder.toString();
			}
			break;
		default:
			// 默认显示末级部门
			lastIndex = deptNameList.size() - 1;
			deptNamePath = deptNameList.get(lastIndex);
		}
		return deptNamePath;
	}

	/**
	 * Runs listCustomStatistics with page 0 and Integer.MAX_VALUE rows, so the whole result lands
	 * in one sheet. It then writes a header row and one row per map. Type 1 gets three header
	 * columns (person, login name, department); any other type gets five, adding login count and
	 * last login time.
	 */
	@Override
	public HSSFWorkbook exportCustomStatistics(HttpServletRequest request)
            throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(0);
		hqlInfo.setRowSize(Integer.MAX_VALUE);
		Page page = listCustomStatistics(hqlInfo, request);
		HSSFWorkbook workBook = new HSSFWorkbook();
		HSSFSheet sheet = workBook.createSheet();
		sheet.setDefaultColumnWidth(20);
		HSSFRow row = sheet.createRow(0);
		HSSFCellStyle titleCellStyle = getTitleCellStyle(workBook);
		String type = request.getParameter("type");
		HSSFCell cell;
		if ("1".equals(type)) {
			cell = row.createCell(0);
			cell.setCellStyle(titleCellStyle);
			cell.setCellValue(new HSSFRichTextString(ResourceUtil.getString("sys-log:sysLogOnline.fdPerson")));

			cell = row.createCell(1);
			cell.setCellStyle(titleCellStyle);
			cell.setCellValue(new HSSFRichTextString(ResourceUtil.getString("sys-organization:sysOrgPerson.fdLoginName")));

			cell = row.createCell(2);
			cell.setCellStyle(titleCellStyle);
			cell.setCellValue(new HSSFRichTextString(ResourceUtil.getString("sys-log:sysLogOnline.fdDept")));
		} else {
			cell = row.createCell(0);
			cell.setCellStyle(titleCellStyle);
			cell.setCellValue(new HSSFRichTextString(ResourceUtil.getString("sys-log:sysLogOnline.fdPerson")));

			cell = row.createCell(1);
			cell.setCellStyle(titleCellStyle);
			cell.setCellValue(new HSSFRichTextString(ResourceUtil.getString("sys-organization:sysOrgPerson.fdLoginName")));

			cell = row.createCell(2);
			cell.setCellStyle(titleCellStyle);
			cell.setCellValue(new HSSFRichTextString(ResourceUtil.getString("sys-log:sysLogOnline.fdDept")));

			cell = row.createCell(3);
			cell.setCellStyle(titleCellStyle);
			cell.setCellValue(new HSSFRichTextString(ResourceUtil.getString("sys-log:sysLogOnline.fdLoginNum")));

			cell = row.createCell(4);
			cell.setCellStyle(titleCellStyle);
			cell.setCellValue(new HSSFRichTextString(ResourceUtil.getString("sys-log:sysLogOnline.lastLoginTime")));
		}

		HSSFCellStyle normalCellStyle = getNormalCellStyle(workBook);
		List<Map<String, Object>> dataList = page.getList();
		for (int i = 0; i < dataList.size(); i++) {
			Map<String, Object> map = dataList.get(i);
			// Data rows start at index 1, under the header row. Cells 3 and 4 are created only
			// when the map has loginNum or loginTime, so type 1 rows, whose select has neither,
			// leave them empty.
			row = sheet.createRow(i + 1);

			cell = row.createCell(0);
			cell.setCellStyle(normalCellStyle);
			Object name = map.get("name");
			cell.setCellValue(new HSSFRichTextString(this
					.convertToString(name)));

			cell = row.createCell(1);
			cell.setCellStyle(normalCellStyle);
			Object loginName = map.get("loginName");
			cell.setCellValue(new HSSFRichTextString(this
					.convertToString(loginName)));

			cell = row.createCell(2);
			cell.setCellStyle(normalCellStyle);
			Object deptName = map.get("deptName");
			cell.setCellValue(new HSSFRichTextString(this
					.convertToString(deptName)));

			if (map.containsKey("loginNum")) {
				cell = row.createCell(3);
				cell.setCellStyle(normalCellStyle);
				Object loginNum = map.get("loginNum");
				cell.setCellValue(new HSSFRichTextString(this
						.convertToString(loginNum)));
			}

			if (map.containsKey("loginTime")) {
				cell = row.createCell(4);
				cell.setCellStyle(normalCellStyle);
				Object loginTime = map.get("loginTime");
				cell.setCellValue(new HSSFRichTextString(this
						.convertToString(loginTime)));
			}
		}

		return workBook;
	}

	/**
	 * Writes null values as empty cell text instead of the string "null".
	 */
	private String convertToString(Object obj) {
		return (obj != null) ? obj.toString() : "";
	}

	@SuppressWarnings("unchecked")
	private List findPersonIdByLog(int day) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.sys.log.model.SysLogOnline");
		hqlInfo.setSelectBlock("sysLogOnline.fdPerson.fdId");
		if (day != -1) {
			hqlInfo.setWhereBlock("sysLogOnline.fdLoginTime >= :loginTime");
			hqlInfo.setParameter("loginTime", getDate(day));
		}

		return this.findValue(hqlInfo);
	}

	/**
	 * Now minus the given number of days, keeping the current time of day; Calendar carries the
	 * change across month and year boundaries.
	 */
	private Date getDate(int day) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -day);
		return cal.getTime();
	}

	@SuppressWarnings("unchecked")
	private static String buildLogicNotIN(String item, List valueList) {
		final int max = 1000;

		int n = (valueList.size() - 1) / max;

		StringBuffer rtnStr = new StringBuffer();

		for (int i = 0; i <= n; i++) {
			int size = (i == n) ? valueList.size() : (i + 1) * max;

			if (i > 0) {
				rtnStr.append(" and ");
			}
			rtnStr.append(item).append(" not in (");

			StringBuffer tmpBuf = new StringBuffer();
			for (int j = i * max; j < size; j++) {
				String tmpStr = valueList.get(j).toString();
				tmpStr = tmpStr.replaceAll("'", "''");

				tmpBuf.append(",'").append(tmpStr).append("'");
			}
			String tmpStr = tmpBuf.substring(1);

			rtnStr.append(tmpStr);
			rtnStr.append(")");
		}
		if (n > 0) {
			return "(" + rtnStr.toString() + ")";
		} else {
			return rtnStr.toString();
		}
	}

	/**
	 * 标题单元格样式
	 *
	 * @param workbook
	 */
	public HSSFCellStyle getTitleCellStyle(HSSFWorkbook workbook) {
		// Each call creates a new style and font in the workbook, so exportCustomStatistics calls
		// this once and reuses the result for every header cell.
		HSSFCellStyle titleCellStyle = workbook.createCellStyle();
		HSSFFont titleFont = workbook.createFont();
		titleFont.setFontHeightInPoints((short) 11);// 字体大小
		titleFont.setBoldweight((short) 700);// 粗体显示
		titleFont.setItalic(new Boolean(true));// 斜体
		titleCellStyle.setFont(titleFont);
		titleCellStyle.setAlignment((short) 2);// 文本水平居中对齐
		titleCellStyle.setVerticalAlignment((short) 1);// 文本垂直居中
		titleCellStyle.setFillPattern((short) 1);// 设置背景颜色填充样式
		titleCellStyle.setFillForegroundColor((short) 31); // 设置背景颜色
		return titleCellStyle;
	}

	/**
	 * 普通单元格样式
	 *
	 * @param workbook
	 */
	public HSSFCellStyle getNormalCellStyle(HSSFWorkbook workbook) {
		HSSFCellStyle titleCellStyle = workbook.createCellStyle();
		HSSFFont titleFont = workbook.createFont();
		titleFont.setFontHeightInPoints((short) 11);// 字体大小
		titleCellStyle.setFont(titleFont);
		titleCellStyle.setAlignment((short) 1);// 文本水平左对齐
		titleCellStyle.setVerticalAlignment((short) 0);// 文本垂直顶端对齐
		return titleCellStyle;
	}
}
