/*
 * Imports organisations, departments and people from an uploaded Excel workbook into the
 * organisation model, and reports each rejected row as a localized message. importData opens the
 * workbook and checks each sheet's header width with checkFile. It then runs importOrgDept before
 * importPerson, so person rows can name departments created by earlier rows. Leader or
 * administrator names that cannot be resolved during the department pass are parked in deptCache
 * and applied by updateDeptCache after both passes. Each row is validated field by field into an
 * error buffer and saved only when that buffer stays empty. importState, totalCount and
 * currentCount are instance fields that the getters expose as progress while an import runs.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.ICheckUniqueBean;
import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserAddOper;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgDefaultConfig;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgOrg;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrganizationStaffingLevel;
import com.selnotix.kmss.sys.organization.service.IKmssPasswordEncoder;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.organization.service.ISysOrganizationStaffingLevelService;
import com.selnotix.kmss.sys.organization.util.PasswordUtil;
import com.selnotix.kmss.sys.profile.forms.OrgImportForm;
import com.selnotix.kmss.sys.profile.service.ISysOrgImportService;
import com.selnotix.kmss.sys.profile.util.OrgImportExportUtil;
import com.selnotix.kmss.sys.transport.service.spring.ImportUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Implements SysOrgConstant so the ORG_TYPE_* codes can be used unqualified throughout.
 */
public class SysOrgImportServiceImp implements ISysOrgImportService, SysOrgConstant {

	/**
	 * 导入组织或部门时未能解析的对人员或岗位的引用，全部导入完毕后再更新
	 */
	private Map<String, Map<String, String>> deptCache;

	/**
	 * Set to -1 at the start of importData and to 1 only after a complete run; early returns and
	 * thrown exceptions leave it at -1.
	 */
	private int importState;

	/**
	 * Number of data rows expected across the sheets; -1 before counting and again after
	 * completion.
	 */
	private int totalCount;

	/**
	 * Rows processed so far, shared by both passes, so the person pass continues numbering after
	 * the department rows; it starts at -1, so the first row brings it to 0.
	 */
	private int currentCount;

	private ISysOrgCoreService sysOrgCoreService;

	private ISysOrgPersonService sysOrgPersonService;

	private ISysOrgElementService sysOrgElementService;

	private ISysOrganizationStaffingLevelService sysOrganizationStaffingLevelService;

	private IKmssPasswordEncoder passwordEncoder;

	/**
	 * Each service getter resolves its bean by name on first use and keeps it in the field.
	 * updateDeptCache reads sysOrgElementService directly, so it relies on an earlier getter call
	 * made during the department pass.
	 */
	public ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	public ISysOrgPersonService getSysOrgPersonService() {
		if (sysOrgPersonService == null) {
			sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil
					.getBean("sysOrgPersonService");
		}
		return sysOrgPersonService;
	}

	public ISysOrgElementService getSysOrgElementService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
					.getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}

	public ISysOrganizationStaffingLevelService getSysOrganizationStaffingLevelService() {
		if (sysOrganizationStaffingLevelService == null) {
			sysOrganizationStaffingLevelService = (ISysOrganizationStaffingLevelService) SpringBeanUtil
					.getBean("sysOrganizationStaffingLevelService");
		}
		return sysOrganizationStaffingLevelService;
	}

	public IKmssPasswordEncoder getKmssPasswordEncoder() {
		if (passwordEncoder == null) {
			passwordEncoder = (IKmssPasswordEncoder) SpringBeanUtil
					.getBean("passwordEncoder");
		}
		return passwordEncoder;
	}

	@Override
    public KmssMessages importData(OrgImportForm importForm)
			throws Exception {
		// Only the exact string "on" enables replacing; any other value, null included, makes
		// existing login names or paths count as duplicates instead of being updated.
		boolean isReplaceName = "on".equals(importForm.getIsReplaceName());
		// 消息集
		KmssMessages messages = new KmssMessages();

		Workbook wb = null;
		Sheet deptSheet = null;
		Sheet personSheet = null;
		// Progress is reset before the workbook is opened, so the getters report no counts from an
		// earlier run.
		importState = -1;
		totalCount = -1;
		currentCount = -1;

		InputStream input = null;
		// 工作薄
		try {
			input = importForm.getFile().getInputStream();
			wb = WorkbookFactory.create(input);
			// A tripartite sysadmin supplies a one-sheet workbook holding only people; any other
			// user supplies departments on sheet 0 and people on sheet 1. A missing second sheet
			// throws from POI and is reported as error2.
			if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN && TripartiteAdminUtil.isSysadmin()) {
				personSheet = wb.getSheetAt(0);
			} else {
				deptSheet = wb.getSheetAt(0);
				personSheet = wb.getSheetAt(1);
			}
			
		} catch (OfficeXmlFileException ofxe) {
			// Handled apart from the generic catch below, so this format failure gets its own
			// message (error1) rather than error2.
			KmssMessage message = new KmssMessage(ResourceUtil.getString(
					"sys.profile.orgImport.error1", "sys-profile"));
			messages.addError(message);
		} catch (Exception e) {
			KmssMessage message = new KmssMessage(ResourceUtil.getString(
					"sys.profile.orgImport.error2", "sys-profile"));
			messages.addError(message);
		} finally {
			if (input != null) {
				input.close();
			}
		}
		// 工作薄读取失败时已记录错误信息
		if (personSheet == null) {
			return messages;
		}

		int deptRowNum = 0;
		int personRowNum = 0;
		if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN && TripartiteAdminUtil.isSysadmin()) {
			// getLastRowNum is zero-based and rows 0 and 1 come before the data, so a value below
			// 2 means the sheet has no data row.
			personRowNum = personSheet.getLastRowNum();
			if (personRowNum < 2) {
				KmssMessage message = new KmssMessage(ResourceUtil.getString(
						"sys.profile.orgImport.empty", "sys-profile"));
				messages.addError(message);
				return messages;
			}
			if (!checkFile(personSheet, 2)) {
				messages.addError(new KmssMessage(ResourceUtil
						.getString("sys.profile.orgImport.error3",
								"sys-profile")));
				return messages;
			}
		} else {
			deptRowNum = deptSheet.getLastRowNum();
			personRowNum = personSheet.getLastRowNum();
			// In the two-sheet case the import goes ahead if either sheet has data, but both
			// header rows must still match their templates.
			if (deptRowNum < 2 && personRowNum < 2) {
				KmssMessage message = new KmssMessage(ResourceUtil.getString(
						"sys.profile.orgImport.empty", "sys-profile"));
				messages.addError(message);
				return messages;
			}
			if (!checkFile(deptSheet, 1) || !checkFile(personSheet, 2)) {
				messages.addError(new KmssMessage(ResourceUtil
						.getString("sys.profile.orgImport.error3",
								"sys-profile")));
				return messages;
			}
		}

		// Each sheet contributes lastRowNum - 1 rows; for example, a department sheet ending at
		// index 11 holds data rows 2..11, which is 10 rows.
		totalCount = (deptRowNum - 1) + (personRowNum - 1);
		// A fresh cache is created for each import: importOrgDept fills it and updateDeptCache
		// drains it.
		deptCache = new HashMap<String, Map<String, String>>();
		if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN && TripartiteAdminUtil.isSysadmin()) {
			importPerson(personSheet, messages, isReplaceName);
		} else {
			// Departments go first so fdParent in person rows can resolve departments created from
			// this same workbook. Each pass inserts its summary at message index 0, so the person
			// summary ends up ahead of the department summary.
			importOrgDept(deptSheet, messages, isReplaceName);
			importPerson(personSheet, messages, isReplaceName); // 将人员的导入后置
		}
		// Deferred references are applied only when some were cached; the cache field is then
		// cleared.
		if (!deptCache.isEmpty()) {
			updateDeptCache(messages);// 更新组织或部门上未能更新的对人员或岗位的引用
			deptCache = null;
		}
		importState = 1;
		totalCount = -1;
		currentCount = -1;
		return messages;
	}

	// 更新组织或部门上未能更新的对人员或岗位的引用
	@SuppressWarnings("unchecked")
	private void updateDeptCache(KmssMessages messages) throws Exception {
		Map<String, String> fieldMap = null;
		String rowIndex = null;
		String deptId = null;
		SysOrgElement element = null;
		StringBuffer errorMsg = null;
		boolean hasError = false;
		// Remembered so that a heading can later be inserted just before the first error this
		// method adds.
		int messageCount = messages.getMessages().size();

		for (String key : deptCache.keySet()) {
			errorMsg = new StringBuffer();
			// Keys are built by importOrgDept as "spreadsheetRow:elementId"; for example, "7:abc"
			// gives row 7 and id abc.
			rowIndex = key.split(":")[0];
			deptId = key.split(":")[1];
			element = (SysOrgElement) sysOrgElementService
					.findByPrimaryKey(deptId);
			// A cached row whose element cannot be loaded by id is skipped without a message; this
			// happens, for example, when its save threw after the entry was cached.
			if (element == null) {
				continue;
			}
			fieldMap = deptCache.get(key);
			for (String field : fieldMap.keySet()) {
				String fieldLabel = ResourceUtil
						.getString("sys-profile:sys.profile.template.dept."
								+ field);
				String value = fieldMap.get(field);
				// A leader can be a post or a person. The name is not path-qualified, and the
				// first match by fdOrder wins.
				if ("hbmThisLeader".equals(field) || "hbmSuperLeader".equals(field)) {
					List<SysOrgElement> leader = findSysOrgElementByName(value, SysOrgConstant.ORG_TYPE_POST, SysOrgConstant.ORG_TYPE_PERSON);
					if (leader.isEmpty()) {
						addNotExistMsg(errorMsg, fieldLabel, value);
					} else {
						PropertyUtils.setProperty(element, field, leader.get(0));
					}
				} else if ("authElementAdmins".equals(field)) {
					List<SysOrgElement> adminList = new ArrayList<SysOrgElement>();
					// Administrators are separated by ';'. Every match for each name is added, and
					// names with no match are collected into a comma list. For example, "a;b;c"
					// with b missing sets the admins found for a and c and reports "b".
					String[] adminNames = value.split(";");
					StringBuffer error = new StringBuffer();
					for (String adminName : adminNames) {
						List<SysOrgElement> admin = findSysOrgElementByName(adminName, SysOrgConstant.ORG_TYPE_POST, SysOrgConstant.ORG_TYPE_PERSON);
						if (admin.isEmpty()) {
							error.append(",").append(adminName);
						} else {
							adminList.addAll(admin);
						}
					}
					// An empty result leaves the element's current administrators as they were.
					if (!adminList.isEmpty()) {
						PropertyUtils.setProperty(element, field, adminList);
					}
					if (error.length() > 0) {
						error.deleteCharAt(0);
						addNotExistMsg(errorMsg, fieldLabel, error.toString());
					}
				}
			}
			// Each failing department row produces one message framed by the row prefix (error14)
			// and the suffix (error15).
			if (errorMsg.length() > 0) {
				hasError = true;
				errorMsg.insert(0, ResourceUtil
						.getString("sys.profile.orgImport.error14",
								"sys-profile", null, rowIndex));
				errorMsg.append(ResourceUtil
						.getString("sys-profile:sys.profile.orgImport.error15"));
				messages.addError(new KmssMessage(errorMsg.toString()));
			}
			// The element is saved even when some names stayed unresolved, so the references that
			// did resolve are kept.
			sysOrgElementService.update(element);
		}
		// When at least one row failed, a single heading is inserted ahead of this method's row
		// errors.
		if (hasError) {
			messages.getMessages()
					.add(
							messageCount,
							new KmssMessage(
									ResourceUtil
											.getString("sys-profile:sys.profile.template.dept.deptCache.err")));
		}
	}

	// 导入人员
	@SuppressWarnings({ "unchecked", "deprecation" })
	private KmssMessages importPerson(Sheet sheet, KmssMessages messages, boolean isReplaceName)
			throws Exception {
		// Template type 2 is the person layout. checkFile uses the same field list, so cell
		// positions here line up with the header width it already verified.
		Map<String, String[]> templateTitle = OrgImportExportUtil
				.getTemplateFields(2);
		// 9999999 is the fallback used when no license value is read and is treated as no limit,
		// which skips counting the people already stored.
		int licenseOrgPerson = StringUtil.getIntFromString(LicenseUtil
				.get("license-org-person"), 9999999);// 最大的人数
		int personCount = 0;
		if (licenseOrgPerson != 9999999) {
			personCount = getSysOrgCoreService().getAllCount(ORG_TYPE_PERSON);// 当前系统的总人数
		}
		int importCount = 0;
		int ignoreCount = 0;
		int addCount = 0;
		// 超过license人数提示信息
		KmssMessage msg = null;
		// The label lets a duplicate login name skip the rest of the row from inside the nested
		// group and field loops.
		rowLoop:
		for (int i = 2; i <= sheet.getLastRowNum(); i++) {
			// Counted before the null-row check, so blank rows also advance progress.
			currentCount ++;// 当前导入数
			Row row = sheet.getRow(i);
			if (row != null) {
				StringBuffer errorMsg = new StringBuffer();
				SysOrgPerson person = new SysOrgPerson();
				boolean isUpdate = false;
				List<SysOrgElement> posts = null;
				int cellIndex = 0;// 记录单元格所在位置
				// propertyValueCache holds new values in column order, and oldPropertyValueCache
				// holds the values they replace. Both feed the operation log when logging is
				// allowed.
				Map<String, Object> propertyValueCache = new LinkedHashMap<>();
				Map<String, Object> oldPropertyValueCache = new LinkedHashMap<>();
				// cellIndex keeps counting across groups, so sheet columns must follow the group
				// order of fieldGroup and, within each group, the template's field order.
				for(String groupName : OrgImportExportUtil.fieldGroup()) {
					String[] fields = templateTitle.get(groupName);
					if (fields == null) {
						continue;
					}
					for (String field : fields) {
						Object value =ImportUtil.getCellValue(row.getCell((short)cellIndex++));
						String strValue = (String) value;
						// Empty cells become null, so they are neither validated nor written,
						// except in the base group, where they are reported as required.
						if (StringUtil.isNull(strValue)) {
							value = null;
						}
						String fieldLabel = ResourceUtil.getString(
								"sys-profile:sys.profile.template.person."
										+ field);

						if("base".equals(groupName)) {
							// 公共属性
							if (StringUtil.isNull(strValue)) {
								addRequiredMsg(errorMsg, fieldLabel);
							} else {
								// A login name matching an available person is a duplicate unless
								// replacing is on. With replacing, a tripartite sysadmin skips the
								// row as ignored; any other user switches to updating the stored
								// person.
								if ("fdLoginName".equals(field)) {
									// 验证登录名是否重复
									SysOrgPerson existingPerson = getSysOrgPersonByLoginName(strValue);
									if (existingPerson != null) {
										if (!isReplaceName){
											addRepeatMsg(errorMsg, fieldLabel,
													strValue);//"登录名已经存在！"
										} else if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN && TripartiteAdminUtil.isSysadmin()) {
											// 三员管理系统管理员不修改人员数据
											ignoreCount ++;
											continue rowLoop;
										} else {
											person = existingPerson;
											// The stored dynamicMap is recorded as the old value
											// before language columns can change it.
											oldPropertyValueCache.put("dynamicMap", person.getDynamicMap());
											isUpdate = true;
										}
									}
								}
								// fdSex accepts 男, m or male for M and 女, f or female for F, the
								// letters case-insensitively. Any other text leaves the field
								// unset and raises no error.
								if ("fdSex".equals(field)) {
									if ("男".equals(strValue)
											|| "m".equalsIgnoreCase(strValue)
											|| "male".equalsIgnoreCase(strValue)) {
										value = "M";
									} else if ("女".equals(strValue)
											|| "f".equalsIgnoreCase(strValue)
											|| "female".equalsIgnoreCase(strValue)) {
										value = "F";
									} else {
										value = null;
									}
								}
							}
						} else if (value != null){
							// Language columns fill dynamicMap under "fdName" plus the field
							// suffix; for example, field "EN" writes key "fdNameEN". The value is
							// then cleared so the generic setter below does not also run.
							if ("lang".equals(groupName)) {
								// 国际化
								PropertyUtils.setProperty(person,
										"dynamicMap(fdName" + field + ")",
										value);
								propertyValueCache.put("dynamicMap", person.getDynamicMap());
								value = null;
							} else if ("fdParent".equals(field)) {
								// The parent is looked up by its full slash path among
								// organisations and departments, and the current user must be
								// allowed to add a person under it. A failed check reports the row
								// and leaves fdParent unset.
								value = getSysOrgElementByName(strValue, ORG_TYPE_ORG, ORG_TYPE_DEPT);
								if (value == null) {
									addNotExistMsg(errorMsg, fieldLabel,
											strValue);
								} else {
									String url = "/sys/organization/sys_org_person/sysOrgPerson.do?method=add&parent="
											+ ((SysOrgElement) value).getFdId();
									if (!UserUtil.checkAuthentication(url,
											null)) {
										//没有权限
										addNotAuthMsg(errorMsg, fieldLabel, strValue);
										value = null;
									}
								}
							} else if ("fdStaffingLevel".equals(field)) {
								value = getSysOrganizationStaffingLevelByName(strValue);
								if (value == null) {
									addNotExistMsg(errorMsg, fieldLabel,
											strValue);//职务级别不存在
								}
							} else if ("fdPosts".equals(field)) {
								// Part-time posts are ';'-separated names matched as posts by name
								// only. Posts that are found are still assigned, while missing
								// ones are reported, which rejects the row.
								posts = new ArrayList<SysOrgElement>();
								// 兼职岗位
								String[] postNames = strValue.split(";");
								StringBuffer error = new StringBuffer();
								for (String postName : postNames) {
									SysOrgElement post = getSysOrgElementByName(postName, ORG_TYPE_POST);
									if (post != null) {
										posts.add(post);
									} else {
										error.append(",").append(postName);
									}
								}
								value = posts;
								if (error.length() > 0) {// 岗位不存在
									error.deleteCharAt(0);
									addNotExistMsg(errorMsg, fieldLabel, error
											.toString());
								}
							} else {
								String pattern = null;
								String patternErrorMsg = null;
								// Mobile uniqueness is asked of the person service's checkUnique,
								// passing this person's fdId along with the number. A duplicate is
								// reported and skips the format check.
								if ("fdMobileNo".equals(field)) {
									RequestContext requestInfo = new RequestContext();
									requestInfo.setParameter("fdId", person.getFdId());
									requestInfo.setParameter("mobileNo", strValue);
									String mobileCheck = ((ICheckUniqueBean)getSysOrgPersonService()).checkUnique(requestInfo);
									if(StringUtil.isNotNull(mobileCheck)) {
										// 手机号重复
										addRepeatMsg(errorMsg, fieldLabel, strValue);
									} else
									if (strValue.startsWith("+")) {
										// A number starting with +86 needs exactly 11 digits after
										// the code, with an optional dash, e.g. +86-13800000000.
										if (strValue.startsWith("+86")) {
											pattern = "^(\\+86)-?(\\d{11})$";
										} else {
											// Other international numbers take a 1–5 digit code,
											// optionally bracketed, then an optional dash and 6–11
											// digits.
											pattern = "^((\\+?\\d{1,5})|(\\(\\+?\\d{1,5}\\)))?-?(\\d{6,11})$";
										}
									} else {
										// A number without a leading + must be exactly 11 digits.
										pattern = "^(\\d{11})$";
									}
								}
								// fdOrder must be digits only, and a mismatch uses its own message
								// (error9) instead of the generic format message.
								if ("fdOrder".equals(field)) {
									pattern = "^\\d+$";
									patternErrorMsg = ResourceUtil
											.getString("sys-profile:sys.profile.orgImport.error9");
								}
								if ("fdEmail".equals(field)) {
									pattern = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
								}
								// Hire dates must read yyyy-MM-dd with a year from 1900 to 2099.
								if ("fdHiredate".equals(field)) {
									pattern = "((19|20)[0-9]{2})-(0[1-9]|1[012])-(0[1-9]|[12][0-9]|3[01])";
								}
								// A mismatch reports the value and clears it. A match converts
								// fdOrder to an Integer and fdHiredate to a date through DateUtil,
								// while email and mobile values stay as text.
								if (pattern != null) { //格式检验
									Pattern regex = Pattern.compile(pattern);
									if (!regex.matcher(strValue).matches()) {
										addPatternMsg(errorMsg, fieldLabel,
												strValue, patternErrorMsg);
										value = null;
									} else if ("fdOrder".equals(field)) {
										value = Integer.valueOf(strValue);
									} else if ("fdHiredate".equals(field)) {
										value = DateUtil.convertStringToDate((String) value,
												"datetime", null);
									}
								}
							}
						}
						// Each accepted value is recorded next to the property's previous value
						// before being set, so an update log shows both old and new values.
						if (value != null) {
							oldPropertyValueCache.put(field, PropertyUtils.getProperty(person, field));
							propertyValueCache.put(field, value);
							PropertyUtils.setProperty(person, field, value);
						}
					}
				}
				
				// Any error rejects the whole row. The message is prefixed with the person sheet
				// label and the 1-based row number, i + 1.
				if (StringUtil.isNotNull(errorMsg.toString())) {
					errorMsg.insert(0, ResourceUtil
							.getString("sys-profile:sys.profile.template.person")
							+ ResourceUtil.getString(
									"sys.profile.orgImport.error14",
									"sys-profile", null, (i + 1)));
					errorMsg.append(ResourceUtil.getString(
							"sys.profile.orgImport.error15", "sys-profile"));
					messages.addError(new KmssMessage(errorMsg.toString()));
				} else {
					try {
						// Passwords are processed only after the row has passed validation, just
						// before saving.
						personHandle(person);
						if (isUpdate) {
							// When a tripartite sysadmin would be updating, even a valid row is
							// skipped and counted as ignored. This continue also bypasses
							// importCount and the periodic flush.
							if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN && TripartiteAdminUtil.isSysadmin()) {
								// 三员管理系统管理员不修改人员数据
								ignoreCount ++;
								continue;
							} else {
								if (UserOperHelper.allowLogOper("importData", null)) {
									IUserUpdateOper updateOper = UserOperContentHelper.putUpdate(person);
									Set<Map.Entry<String, Object>> entrySet = propertyValueCache.entrySet();
									for (Map.Entry<String, Object> entry : entrySet) {
										String fieldName = entry.getKey();
										Object oldValue = oldPropertyValueCache.get(fieldName);
										Object newValue = propertyValueCache.get(fieldName);
										updateOper.putSimple(fieldName, oldValue, newValue);
									}
								}
								getSysOrgPersonService().update(person);
							}
						} else {
							// A new person with no order takes the configured default order, when
							// one is set.
							SysOrgDefaultConfig sysOrgDefaultConfig = new SysOrgDefaultConfig();
							Integer order = sysOrgDefaultConfig.getOrgPersonDefaultOrder();
							if (person.getFdOrder() == null && order != null) {
								person.setFdOrder(order);
							}
							// Outside tripartite debug mode, a security administrator cannot add
							// people, so those rows are ignored; people added by a sysadmin start
							// deactivated.
							if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN
									&& !TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN_DEBUG) {
								// 三员管理，安全保密管理员不能添加人员
								if (TripartiteAdminUtil.isSecurity()) {
									ignoreCount ++;
									continue;
								}
								if (TripartiteAdminUtil.isSysadmin()) {
									person.setFdIsActivated(false);
								}
							}
							if (UserOperHelper.allowLogOper("importData", null)) {
								IUserAddOper addOper = UserOperContentHelper.putAdd(person);
								Set<Map.Entry<String, Object>> entrySet = propertyValueCache.entrySet();
								for (Map.Entry<String, Object> entry : entrySet) {
									String fieldName = entry.getKey();
									Object newValue = propertyValueCache.get(fieldName);
									addOper.putSimple(fieldName, newValue);
								}
							}
							getSysOrgPersonService().add(person);
							// Checked after each add, before addCount is incremented. With a limit
							// of 100 and 98 stored, it first holds on the fourth added person (2 <
							// 3), and that message replaces the success summary.
							if(licenseOrgPerson - personCount < addCount) {
								msg = new KmssMessage(ResourceUtil.getString(
										"sys.profile.orgImport.error8",
										"sys-profile", null, addCount));
							}
							addCount++;
						}
						importCount++;
					} catch (Exception e) {
						// A save failure becomes a row message carrying the exception text. It is
						// appended directly to the list rather than through addError, and later
						// rows continue.
						String error = ResourceUtil
								.getString("sys-profile:sys.profile.template.person")
								+ ResourceUtil.getString(
										"sys.profile.orgImport.error14",
										"sys-profile", null, (i + 1))
								+ e.getMessage();
						messages.getMessages().add(new KmssMessage(error));
					}
				}
				// 每处理200条刷新一次session
				if(currentCount % 200 == 0){
					// Because currentCount starts at -1, the first processed row already triggers
					// a flush, and every 200th row after it does too.
					getSysOrgElementService().getBaseDao().flushHibernateSession();
				}
			} else {
				// A missing row object is reported with error3 and the argument i - 1; for
				// example, index 2, the first data row, is reported as 1.
				messages.addError(new KmssMessage(ResourceUtil.getString(
						"sys.profile.orgImport.error3", "sys-profile", null,
						i - 1)));
			}
		}
		// When set, the license message takes the place of the success summary. Otherwise the
		// summary reports importCount and, if any, the ignored count.
		if (msg == null) {
			String messageKey = ResourceUtil
			.getString("sys-profile:sys.profile.template.person")
			+ ResourceUtil.getString(
					"sys.profile.orgImport.success",
					"sys-profile", null, importCount) + (ignoreCount > 0 ? ResourceUtil.getString(
							"sys.profile.orgImport.ignore",
							"sys-profile", null, ignoreCount) : "");
			msg = new KmssMessage(messageKey);			
		}
		// Inserted at index 0 so the person summary leads the list; its key is also written to the
		// operation log.
		messages.getMessages().add(0, msg);
		UserOperHelper.logMessage(msg.getMessageKey());
		return messages;
	}

	// 导入部门
	@SuppressWarnings("unchecked")
	private KmssMessages importOrgDept(Sheet sheet, KmssMessages messages,
			boolean isReplaceName)
			throws Exception {
		
		// Template type 1 is the department layout, whose field count checkFile already matched
		// against header row 1.
		Map<String, String[]> templateTitle = OrgImportExportUtil
				.getTemplateFields(1);
		int importCount = 0;
		for (int i = 2; i <= sheet.getLastRowNum(); i++) {
			currentCount ++;// 当前导入数
			Row row = sheet.getRow(i);
			if (row != null) {
				StringBuffer errorMsg = new StringBuffer();
				Object target = null;
				SysOrgElement element = null;
				boolean isUpdate = false;
				int cellIndex = 0;// 记录单元格所在位置
				String fullName = null;
				Map<String, String> updateField = new HashMap<String, String>(); // 组织或部门中未能更新的对人员或岗位的引用：key=属性名，value=用户输入的值
				
				// The target type is chosen from the row's shape before any field is read. An
				// existing element found later replaces it when replacing is on.
				boolean isImportOrg = isImportOrg(row);
				if (isImportOrg) {
					target = new SysOrgOrg();
				} else {
					target = new SysOrgDept();
				}
				for(String groupName : OrgImportExportUtil.fieldGroup()) {
					String[] fields = templateTitle.get(groupName);
					if (fields == null) {
						continue;
					}
					for (String field : fields) {
						Object value = ImportUtil
								.getCellValue(row.getCell((short)cellIndex++));
						String strValue = (String) value;
						String fieldLabel = ResourceUtil.getString(
								"sys-profile:sys.profile.template.dept." + field);// 属性显示值

						if (StringUtil.isNull(strValue)) {
							value = null;
						}
						// Base columns are joined with "/" by StringUtil.linkString into a path,
						// and their values are never set on the target directly.
						if("base".equals(groupName)) {
							// 公共属性
							fullName = StringUtil.linkString(fullName, "/",
									strValue);// 当前的全路径
							SysOrgElement parent = null;
							// fdDeptName is the column at which the path is complete; an empty
							// path at that point is the required-name error.
							if (StringUtil.isNull(fullName) && "fdDeptName".equals(field)) {
								errorMsg.append(ResourceUtil
										.getString("sys-profile:sys.profile.orgImport.error13"));// 组织部门名称为必填项
							} else if("fdDeptName".equals(field)) {
								String[] nameParts = fullName.split("/");
								// A new element takes the last segment as its name and, for a
								// multi-segment path, the element at the preceding path as its
								// parent; for example, "Head/Sales" names "Sales" under "Head". A
								// missing parent rejects the row.
								SysOrgElement existingElem = getSysOrgElementByName(fullName, ORG_TYPE_ORG, ORG_TYPE_DEPT);
								if(existingElem == null) {
									((SysOrgElement) target).setFdName(nameParts[nameParts.length - 1]);
									if(nameParts.length > 1) {
										parent = getParent(nameParts);
										if(parent!=null) {
											((SysOrgElement) target).setFdParent(parent);
										} else {
											// 部门不存在
											addNotExistMsg(errorMsg, fieldLabel,
													fullName);
										}
									}
								} else {
									// With replacing on, the stored element becomes the target.
									// Its parent path is only checked for existence here and is
									// not reassigned.
									if (!isReplaceName) {
										addRepeatMsg(errorMsg, fieldLabel,
												fullName);
									} else {
										target = existingElem;
										isUpdate = true;
										if(nameParts.length > 1 || ((SysOrgElement) target).getFdParent()!= null) {
											parent = getParent(nameParts);
											if(parent==null) {
												// 新的上级部门或机构不存在
												addNotExistMsg(errorMsg, fieldLabel,
														fullName);
											}
										}
									}
								}
							}
							value = null;
						} else if (StringUtil.isNotNull(strValue)) {
							if ("lang".equals(groupName)) {
								// 国际化
								PropertyUtils.setProperty(target,
										"dynamicMap(fdName" + field + ")",
										value);
								value = null;
							} else if ("hbmThisLeader".equals(field)
									|| "hbmSuperLeader".equals(field)) {
								// An unresolved leader is deferred to updateDeptCache instead of
								// failing the row. A resolved leader is set only if no error has
								// been recorded earlier in this row.
								value = null;
								List<SysOrgElement> leader = findSysOrgElementByName(strValue, SysOrgConstant.ORG_TYPE_POST, SysOrgConstant.ORG_TYPE_PERSON);// 人员和岗位都有可能是上级或负责人，但导入时查不到只能放到缓存中先保存起来
								if (leader.isEmpty()) {
									updateField.put(field, strValue);
								} else {
									if (StringUtil.isNull(errorMsg.toString())) {
										value = leader.get(0);
									}
								}
							} else if ("authElementAdmins".equals(field)) {
								// Administrators are set now only if every name resolves. If any
								// name is missing, the whole text is deferred and retried by
								// updateDeptCache.
								List<SysOrgElement> adminList = new ArrayList<SysOrgElement>();
								String[] adminNames = strValue.split(";"); // 维护者是以分号分隔的多值
								boolean isExist = true;
								for (String adminName : adminNames) {//有一个创建管理员失败也不行
									List<SysOrgElement> admin = findSysOrgElementByName(adminName, SysOrgConstant.ORG_TYPE_POST, SysOrgConstant.ORG_TYPE_PERSON);
									if (admin.isEmpty()) {
										isExist =false;
									} else {
										adminList.addAll(admin);
									}
								}
								if (isExist) {
									value = adminList;
								} else {
									value = null;
									updateField.put(field, strValue);
								}
							} else {
								String pattern = null;
								String patternErrorMsg = null;
								// Only fdOrder and fdOrgEmail are format-checked here; other
								// columns in this branch are set exactly as read.
								if ("fdOrder".equals(field)) {
									pattern = "^\\d+$";
									patternErrorMsg = ResourceUtil
											.getString("sys-profile:sys.profile.orgImport.error9");
								}
								if ("fdOrgEmail".equals(field)) {
									pattern = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
								}
								if (pattern != null) {
									// 格式检验
									Pattern regex = Pattern.compile(pattern);
									if (!regex.matcher(strValue).matches()) {
										addPatternMsg(errorMsg, fieldLabel,
												strValue, patternErrorMsg);
										value = null;
									} else if ("fdOrder".equals(field)) {
										value = Integer.valueOf(strValue);
									}
								}
							}
						}
						if (value != null) {
							PropertyUtils.setProperty(target, field, value);
						}
					}
				}
				// 管理员是否有添加组织或部门的权限
				String url = null;
				// The permission URL combines the org or dept add action, chosen by row shape,
				// with the parent id, which is empty for a top-level element. The check also runs
				// for updates.
				String parentId = "";
				if(((SysOrgElement) target).getFdParent() != null) {
					parentId = ((SysOrgElement) target).getFdParent().getFdId();
				}
				if (isImportOrg) {
					url = "/sys/organization/sys_org_org/sysOrgOrg.do?method=add&parent="
							+ parentId;
				} else {
					url = "/sys/organization/sys_org_dept/sysOrgDept.do?method=add&parent="
							+ parentId;
				}
				if (!UserUtil.checkAuthentication(url, null)) {
					addNotAuthMsg(errorMsg, ResourceUtil
						.getString("sys-profile:sys.profile.template.dept.deptOrgName"), fullName);
				}
				// Any error rejects the row, with the department sheet label and the 1-based row
				// number as prefix.
				if (StringUtil.isNotNull(errorMsg.toString())) {
					errorMsg.insert(0, ResourceUtil
							.getString("sys-profile:sys.profile.template.dept")
							+ ResourceUtil.getString(
									"sys.profile.orgImport.error14",
									"sys-profile", null, (i + 1)));
					errorMsg.append(ResourceUtil.getString(
							"sys.profile.orgImport.error15", "sys-profile"));
					messages.addError(new KmssMessage(errorMsg.toString()));
				} else {
					try {
						// Deferred references are cached under the row number and the target's id
						// before saving, so updateDeptCache can reload the element after the
						// person pass has run.
						if (!updateField.isEmpty()) {
							deptCache.put((i + 1) + ":" + ((SysOrgElement) target).getFdId(),
									updateField);
						}
						if (isUpdate) {
							getSysOrgElementService().update(
									(IBaseModel) target);
						} else {
							SysOrgDefaultConfig sysOrgDefaultConfig = new SysOrgDefaultConfig();
							Integer order = null;
							// The default order depends on the element type. Only organisations
							// and departments reach this point, though post and group defaults are
							// also mapped.
							if (ORG_TYPE_DEPT == ((SysOrgElement) target).getFdOrgType().intValue()) {
								order = sysOrgDefaultConfig.getOrgDeptDefaultOrder();
							} else if (ORG_TYPE_ORG == ((SysOrgElement) target).getFdOrgType().intValue()) {
								order = sysOrgDefaultConfig.getOrgOrgDefaultOrder();
							} else if (ORG_TYPE_POST == ((SysOrgElement) target).getFdOrgType().intValue()) {
								order = sysOrgDefaultConfig.getOrgPostDefaultOrder();
							} else if (ORG_TYPE_GROUP == ((SysOrgElement) target).getFdOrgType().intValue()) {
								order = sysOrgDefaultConfig.getOrgGroupDefaultOrder();
							}
							if (((SysOrgElement) target).getFdOrder() == null && order != null) {
								((SysOrgElement) target).setFdOrder(order);
							}
							getSysOrgElementService().add(
									(IBaseModel) target);
						}
						importCount++;
					} catch (Exception e) {
						// A save failure becomes a row message carrying the exception text, and
						// the loop moves on to the next row.
						String error = ResourceUtil
								.getString("sys-profile:sys.profile.template.dept")
								+ ResourceUtil.getString(
										"sys.profile.orgImport.error14",
										"sys-profile", null, (i + 1))
								+ e.getMessage();
						messages.getMessages().add(new KmssMessage(error));
					}
				}
				// 每处理200条刷新一次session
				if(currentCount % 200 == 0){
					// As in the person pass, the shared counter decides when the Hibernate session
					// is flushed.
					getSysOrgElementService().getBaseDao().flushHibernateSession();
				}
			} else {
				messages.addError(new KmssMessage(ResourceUtil.getString(
						"sys.profile.orgImport.error3", "sys-profile", null,
						i - 1)));
			}
		}
		// The department summary goes to index 0 and is later pushed down by the person summary.
		messages.getMessages().add(
				0,
				new KmssMessage(ResourceUtil
						.getString("sys-profile:sys.profile.template.dept")
						+ ResourceUtil.getString(
								"sys.profile.orgImport.success", "sys-profile",
								null, importCount)));
		return messages;
	}

	// 验证导入模板格式是否正确
	private boolean checkFile(Sheet sheet, int type) {
		// A sheet matches its template when header row 1 has exactly as many cells as the template
		// has fields across all groups. getLastCellNum is one past the last cell index, so it
		// equals the column count. A missing header row fails the check.
		Map<String, String[]> templateTitle = OrgImportExportUtil
				.getTemplateFields(type);
		int secondCount = 0;// 第二行的列数
		for(String groupName : OrgImportExportUtil.fieldGroup()) {
			String[] fields = templateTitle.get(groupName);
			if(fields != null) {
				secondCount += fields.length;
			}
		}
		boolean isCheck = true;
		if (isCheck) {
			// 验证第二行的列数是否正确
			Row row = sheet.getRow(1);
			if (row == null ) {
				return false;
			}
			if (secondCount != row.getLastCellNum()) {
				isCheck = false;
			}
		}
		return isCheck;
	}

	// 获取上级或机构部门
	private SysOrgElement getParent(String[] deptNames) throws Exception {
		StringBuffer buf = new StringBuffer(); 
		// Joins every segment but the last; for example, ["Head","Sales","East"] gives
		// "Head/Sales", which is then resolved among organisations and departments.
		for (int m = 0; m < deptNames.length - 1; m++) {
			buf.append(deptNames[m]).append("/");
		}
		if (buf.length() > 0) {
			buf.deleteCharAt(buf.length() - 1);
		}
		return getSysOrgElementByName(buf.toString(), ORG_TYPE_ORG, ORG_TYPE_DEPT);
	}

	// 判断导入的是部门还是组织
	private boolean isImportOrg(Row row) throws Exception {
		boolean isImportOrg = false;
		// A row whose only cell is a non-empty first column, or which has more cells but an empty
		// second column, is treated as an organisation. Every other row, empty ones included, is
		// treated as a department.
		int colCount = row.getLastCellNum();
		if (colCount == 1 && 
				StringUtil.isNotNull(ImportUtil.getCellValue(row.getCell((short)0)))) {
			// 有且只有组织名称一列
			isImportOrg = true;
		} else if (colCount > 1 && StringUtil.isNull(ImportUtil
				.getCellValue(row.getCell((short)1)))) {
			// 有部门名称字段且没有组织名称
			isImportOrg = true;
		}
		return isImportOrg;
	}

	// 对人员做必要的加密处理
	private void personHandle(SysOrgPerson person) throws Exception {
		// The plain password read from the sheet goes through PasswordUtil.desEncrypt as the
		// initial password before fdPassword is overwritten with its encoded form, so these two
		// calls must stay in this order.
		person.setFdInitPassword(PasswordUtil.desEncrypt(person.getFdPassword()));
		person.setFdPassword(getKmssPasswordEncoder().encodePassword(person.getFdPassword()));
	}

	// 根据登陆名获取人员
	@SuppressWarnings("unchecked")
	private SysOrgPerson getSysOrgPersonByLoginName(String name)
			throws Exception {
		SysOrgPerson person = null;
		HQLInfo hqlInfo = new HQLInfo();
		// Only available people are matched, so a login name held only by an unavailable person is
		// not treated as a duplicate.
		hqlInfo.setWhereBlock("sysOrgPerson.fdLoginName = :fdLoginName and sysOrgPerson.fdIsAvailable = 1");
		hqlInfo.setParameter("fdLoginName", name);
		List<SysOrgPerson> list = getSysOrgPersonService().findValue(hqlInfo);
		if (!list.isEmpty()) {
			person = list.get(0);
		}
		return person;
	}

	// 根据名称获取职务级别
	@Override
	@SuppressWarnings("unchecked")
	public SysOrganizationStaffingLevel getSysOrganizationStaffingLevelByName(
			String name) throws Exception {
		SysOrganizationStaffingLevel sysOrganizationStaffingLevel = null;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo
				.setWhereBlock("sysOrganizationStaffingLevel.fdName = :fdName");
		hqlInfo.setParameter("fdName", name);
		// When several levels share a name, the one with the lowest fdLevel is returned; null is
		// returned when none matches.
		hqlInfo.setOrderBy("sysOrganizationStaffingLevel.fdLevel");
		hqlInfo.setRowSize(1);
		List<SysOrganizationStaffingLevel> list = getSysOrganizationStaffingLevelService()
				.findValue(hqlInfo);
		if (!list.isEmpty()) {
			sysOrganizationStaffingLevel = list.get(0);
		}
		return sysOrganizationStaffingLevel;
	}

	// 根据名称获取机构、部门或岗位
	@Override
    public SysOrgElement getSysOrgElementByName(String parentNames,
			int... type) throws Exception {
		// Only the last path segment is queried. For posts, the first match by fdOrder is returned
		// regardless of path; for other types, a candidate must have exactly the given slash path,
		// rebuilt from its parents' names and its own name.
		String[] deptNames = parentNames.split("/");
		String name = deptNames[deptNames.length - 1];
		List<SysOrgElement> list = findSysOrgElementByName(name, type);
		if (!list.isEmpty()) {
			if (type[0] == ORG_TYPE_POST) {
				return list.get(0);
			}
			for (SysOrgElement elem : list) {
				String parentsName = StringUtil.linkString(elem.getFdParentsNameOri("/"), "/",                              
						elem.getFdNameOri());
				if(parentNames.equals(parentsName)) {
					return elem;
				}
			}
		}
		return null;
	}

	private List<SysOrgElement> findSysOrgElementByName(String name, int... type)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		StringBuffer sql = new StringBuffer();
		// The name is bound as a parameter, while type codes are appended as integer literals: one
		// type uses "=", several use "in (a,b)". Results are ordered by fdOrder, which decides
		// which match callers treat as first.
		sql.append("sysOrgElement.fdName =:fdName and sysOrgElement.fdIsAvailable = 1");
		if (type.length > 1) {
			sql.append(" and sysOrgElement.fdOrgType in (");
			for (int typeValue : type) {
				sql.append(typeValue).append(",");
			}
			sql.deleteCharAt(sql.length() - 1);
			sql.append(")");
		} else {
			sql.append(" and sysOrgElement.fdOrgType = ").append(type[0]);
		}
		hqlInfo.setWhereBlock(sql.toString());
		hqlInfo.setParameter("fdName", name);
		hqlInfo.setOrderBy("sysOrgElement.fdOrder");
		return getSysOrgElementService().findList(hqlInfo);
	}

	// 处理错误信息，必填项为空
	private void addRequiredMsg(StringBuffer errorMsg, String field) {
		// The required message carries only the field label, since there is no value to show.
		errorMsg.append(field).append(
				ResourceUtil.getString("sys-profile:sys.profile.orgImport.error5"));
	}

	// 处理错误信息，该值重复
	private void addRepeatMsg(StringBuffer errorMsg, String field,
			String value) {
		// The user's text is HTML-escaped and placed in brackets after the label; the not-exist,
		// no-permission and format helpers below use the same framing, and all append to the row's
		// shared buffer.
		errorMsg.append(field).append("[").append(StringEscapeUtils.escapeHtml(value)).append("]")
				.append(ResourceUtil.getString("sys-profile:sys.profile.orgImport.error6"));
	}

	// 处理错误信息，该值所对应的部门、岗位等不存在
	private void addNotExistMsg(StringBuffer errorMsg, String field,
	        String value) {
		errorMsg.append(field).append("[").append(StringEscapeUtils.escapeHtml(value)).append("]")
				.append(ResourceUtil.getString("sys-profile:sys.profile.orgImport.error7"));
	}

	// 处理错误信息，没有添加该值的权限
	private void addNotAuthMsg(StringBuffer errorMsg, String field, String value) {
		errorMsg.append(field).append("[").append(StringEscapeUtils.escapeHtml(value)).append("]")
				.append(ResourceUtil.getString("sys-profile:sys.profile.orgImport.error12"));
		
	}

	// 处理错误信息，类型不匹配
	private void addPatternMsg(StringBuffer errorMsg, String field,
			String value, String patternErrorMsg) {
		// A reason supplied by the caller, as for fdOrder, replaces the generic format message
		// error10.
		errorMsg.append(field)
				.append("[").append(StringEscapeUtils.escapeHtml(value)).append("]")
				.append(
						patternErrorMsg == null ? ResourceUtil
								.getString("sys-profile:sys.profile.orgImport.error10")
								: patternErrorMsg);
	}

	/**
	 * The three getters expose the progress fields; totalCount and currentCount return to -1 once
	 * importData completes.
	 */
	public int getImportState() {
		return importState;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getCurrentCount() {
		return currentCount;
	}
}
