/*
 * Builds an Excel workbook whose header rows come from OrgImportExportUtil's field groups and
 * whose data rows follow the same group and field order, so an exported file has the import
 * layout. exportWorkBook first builds the empty template with buildWorkBook, turns the chosen ids
 * into hierarchy prefixes, queries available elements under them with find, and fills each sheet
 * from its third row with writeRows, which asks value for every cell. checkPassword and checkDept
 * stand alone and touch no workbook.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysOrgConstant;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.IKmssPasswordEncoder;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.profile.forms.OrgExportForm;
import com.selnotix.kmss.sys.profile.service.ISysOrgExportService;
import com.selnotix.kmss.sys.profile.util.OrgImportExportUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 组织架构导出：工作簿与导入模板同样排列（第一页机构部门、第二页人员；第一行分组、第二行字段，数据从第三行起），
 * 导出的文件可按导入读回。
 */
public class SysOrgExportServiceImp implements ISysOrgExportService {

	/**
	 * Both services are set through the setters below and must be in place before any method other
	 * than isValidate or buildWorkBook is called.
	 */
	private ISysOrgElementService sysOrgElementService;

	private IKmssPasswordEncoder passwordEncoder;

	public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	public void setPasswordEncoder(IKmssPasswordEncoder passwordEncoder) {
		this.passwordEncoder = passwordEncoder;
	}

	/** 当前用户的登录密码 */
	@Override
	public boolean checkPassword(String password) throws Exception {
		SysOrgPerson user = UserUtil.getUser();
		// False when there is no current user, no password was given or the user has no stored
		// hash; otherwise the encoder compares the plain text with the stored hash.
		return user != null && password != null && user.getFdPassword() != null
				&& passwordEncoder.matches(password, user.getFdPassword());
	}

	/** 选择的机构、部门中不存在的：返回提示，全部存在时返回null */
	@Override
	public String checkDept(String deptName) throws Exception {
		if (StringUtil.isNull(deptName)) {
			return null;
		}
		StringBuffer missing = new StringBuffer();
		// Splits on ';' or ',' together with any whitespace around them, so "a; b,,c" gives "a",
		// "b", "" and "c"; the empty piece is skipped below.
		for (String id : deptName.split("\\s*[;,]\\s*")) {
			if (StringUtil.isNull(id)) {
				continue;
			}
			SysOrgElement elem = (SysOrgElement) sysOrgElementService.findByPrimaryKey(id, null, true);
			// An id counts as missing when nothing is found, when it has no org type, or when its
			// type is above SysOrgConstant.ORG_TYPE_DEPT.
			if (elem == null || elem.getFdOrgType() == null || elem.getFdOrgType() > SysOrgConstant.ORG_TYPE_DEPT) {
				missing.append(missing.length() > 0 ? ";" : "").append(id);
			}
		}
		// The missing ids are joined with ';' and passed as the argument of the localized message.
		return missing.length() == 0 ? null
				: ResourceUtil.getString("sys.profile.orgExport.deptNotExist", "sys-profile", null, missing.toString());
	}

	@Override
	public HSSFWorkbook exportWorkBook(OrgExportForm form) throws Exception {
		HSSFWorkbook workbook = buildWorkBook();
		List<String> hierarchies = new ArrayList<String>();
		// Ids that load are turned into hierarchy ids; if none is given or none loads, the list
		// stays empty and find adds no hierarchy filter, so every available element is written.
		if (StringUtil.isNotNull(form.getExportIds())) {
			for (String id : form.getExportIds().split("\\s*[;,]\\s*")) {
				SysOrgElement elem = (SysOrgElement) sysOrgElementService.findByPrimaryKey(id, null, true);
				if (elem != null) {
					hierarchies.add(elem.getFdHierarchyId());
				}
			}
		}
		int sheet = 0;
		// With a single sheet (persons only) the person rows go into sheet 0; with two,
		// departments fill sheet 0 and persons sheet 1.
		if (workbook.getNumberOfSheets() > 1) {
			writeRows(workbook.getSheetAt(sheet++), OrgImportExportUtil.IMPORT_TYPE_DEPT,
					find(hierarchies, "sysOrgElement.fdOrgType in (1,2)"));
		}
		writeRows(workbook.getSheetAt(sheet), OrgImportExportUtil.IMPORT_TYPE_PERSON,
				find(hierarchies, "sysOrgElement.fdOrgType = 8"));
		return workbook;
	}

	/** 导入模板：只有表头 */
	@Override
	public HSSFWorkbook buildWorkBook() throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		String[] groups = OrgImportExportUtil.fieldGroup();
		// 三员管理的系统管理员没有上下级字段，只导人员
		boolean personOnly = !Arrays.asList(groups).contains("job");
		int[] types = personOnly ? new int[] { OrgImportExportUtil.IMPORT_TYPE_PERSON }
				: new int[] { OrgImportExportUtil.IMPORT_TYPE_DEPT, OrgImportExportUtil.IMPORT_TYPE_PERSON };
		for (int type : types) {
			String prefix = type == OrgImportExportUtil.IMPORT_TYPE_DEPT ? "sys.profile.template.dept" : "sys.profile.template.person";
			HSSFSheet sheet = workbook.createSheet(ResourceUtil.getString(prefix, "sys-profile"));
			HSSFRow groupRow = sheet.createRow(0), fieldRow = sheet.createRow(1);
			Map<String, String[]> fields = OrgImportExportUtil.getTemplateFields(type);
			int cell = 0;
			// The group name is written at the first column of its fields, and cell advances only
			// per field, so groups and fields share one column count.
			for (String group : groups) {
				if (fields.get(group) == null) {
					continue;
				}
				groupRow.createCell(cell).setCellValue(group);
				for (String field : fields.get(group)) {
					String label = ResourceUtil.getString(prefix + "." + field, "sys-profile");
					// When the resource text is empty the raw field key is used as the label.
					fieldRow.createCell(cell++).setCellValue(StringUtil.isNull(label) ? field : label);
				}
			}
		}
		return workbook;
	}

	@Override
	public Boolean isValidate() {
		return Boolean.TRUE;
	}

	private List<?> find(List<String> hierarchies, String typeBlock) throws Exception {
		HQLInfo hql = new HQLInfo();
		StringBuffer where = new StringBuffer(typeBlock).append(" and sysOrgElement.fdIsAvailable = 1");
		// For two prefixes this appends " and (sysOrgElement.fdHierarchyId like :h0 or
		// sysOrgElement.fdHierarchyId like :h1)" with h0 and h1 bound to each prefix plus "%", so
		// an element and everything below it match.
		for (int i = 0; i < hierarchies.size(); i++) {
			where.append(i == 0 ? " and (" : " or ").append("sysOrgElement.fdHierarchyId like :h").append(i);
			hql.setParameter("h" + i, hierarchies.get(i) + "%");
		}
		if (!hierarchies.isEmpty()) {
			where.append(")");
		}
		hql.setWhereBlock(where.toString());
		// Sorting by hierarchy id first puts each element before the descendants whose ids start
		// with its own, then by fdOrder.
		hql.setOrderBy("sysOrgElement.fdHierarchyId, sysOrgElement.fdOrder");
		return sysOrgElementService.findList(hql);
	}

	private void writeRows(HSSFSheet sheet, int type, List<?> elements) throws Exception {
		Map<String, String[]> fields = OrgImportExportUtil.getTemplateFields(type);
		String[] groups = OrgImportExportUtil.fieldGroup();
		// Rows 0 and 1 hold the group and field headers from buildWorkBook.
		int rowNum = 2;
		for (Object element : elements) {
			SysOrgElement elem = (SysOrgElement) element;
			HSSFRow row = sheet.createRow(rowNum++);
			String path = path(elem);
			int cell = 0;
			// Must walk groups and fields in the same order and with the same skip as
			// buildWorkBook, or values land under the wrong headers.
			for (String group : groups) {
				if (fields.get(group) == null) {
					continue;
				}
				for (String field : fields.get(group)) {
					row.createCell(cell++).setCellValue(value(elem, group, field, path));
				}
			}
		}
	}

	private String value(SysOrgElement elem, String group, String field, String path) throws Exception {
		boolean org = Integer.valueOf(SysOrgConstant.ORG_TYPE_ORG).equals(elem.getFdOrgType());
		// For path "HQ/Sales/East": an organisation row gets the whole path here and "" as
		// department; a department row gets "HQ" here and "Sales/East" below. A department path
		// without '/', such as "Sales", gives "" here and "Sales" below.
		if ("fdOrgName".equals(field)) {
			// 机构一行：部门名称为空；部门一行：机构为全路径的第一段
			return org || path.indexOf('/') < 0 ? (org ? path : "") : path.substring(0, path.indexOf('/'));
		}
		if ("fdDeptName".equals(field)) {
			return org ? "" : path.substring(path.indexOf('/') + 1);
		}
		if ("fdPassword".equals(field)) {
			// 密码不导出
			return "";
		}
		// Fields of the "lang" group are read as the mapped property dynamicMap keyed by "fdName"
		// plus the field, without the readability check other fields get.
		String property = "lang".equals(group) ? "dynamicMap(fdName" + field + ")" : field;
		if (!"lang".equals(group) && !PropertyUtils.isReadable(elem, field)) {
			return "";
		}
		Object value = PropertyUtils.getProperty(elem, property);
		if ("fdParent".equals(field) && value != null) {
			// A parent is written as its full path, not its name, so the import can find it again.
			return path((SysOrgElement) value);
		}
		return text(value);
	}

	/** 全路径：上级名称/名称 */
	private static String path(SysOrgElement elem) {
		return StringUtil.linkString(elem.getFdParentsNameOri("/"), "/", elem.getFdNameOri());
	}

	/**
	 * Collections become their items' texts joined by ';', dates use DateUtil.PATTERN_DATE, beans
	 * with a readable fdName give that name, and anything else its toString.
	 */
	private String text(Object value) throws Exception {
		if (value == null) {
			return "";
		}
		if (value instanceof Collection) {
			StringBuffer names = new StringBuffer();
			for (Object item : (Collection<?>) value) {
				names.append(names.length() > 0 ? ";" : "").append(text(item));
			}
			return names.toString();
		}
		if (value instanceof Date) {
			return DateUtil.convertDateToString((Date) value, DateUtil.PATTERN_DATE);
		}
		if (PropertyUtils.isReadable(value, "fdName")) {
			return text(PropertyUtils.getProperty(value, "fdName"));
		}
		return value.toString();
	}
}
