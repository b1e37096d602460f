/*
 * Turns a budget scheme's dimension list into the columns of a detail table. Dimension definitions
 * are read once from an XML resource on the classpath; getRowProperties picks the scheme's
 * dimensions and maps them to detail property names, and getSchemeList and getAdjustSchemeList
 * pass those names, plain or with Borrow/Lend prefixes, to buildList. buildList renders each name
 * as an escaped title, an HTML cell holding one row's values, a blank template cell, or the bare
 * name.
 */
package com.selnotix.kmss.fssc.budget.util;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetScheme;
import com.selnotix.kmss.fssc.budget.forms.FsscBudgetAdjustDetailForm;
import com.selnotix.kmss.fssc.budget.forms.FsscBudgetDetailForm;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 预算方案的维度（fssc-budget-dimension.xml）及按维度生成的明细表格列：
 * title 为各列标题，contentline 为某一明细行的单元格（method 为 view 时只显示名称），
 * datumline 为新增行的模板单元格（行号为 !{index}），dimension 为维度在明细上的属性名。
 */
public class FsscBudgetParseXmlUtil {

	private static final String CONFIG = "/com/selnotix/kmss/fssc/budget/util/fssc-budget-dimension.xml";

	/** 维度编号 -> {property, model, header} */
	private static Map<String, String[]> dimensions;

	/**
	 * 维度定义（按配置文件中的顺序）
	 */
	public static synchronized Map<String, String[]> getDimensions() throws Exception {
		// Lazy load under the class lock: concurrent first callers wait and then reuse the same
		// map. LinkedHashMap keeps file order, which later decides column order.
		if (dimensions == null) {
			Map<String, String[]> map = new LinkedHashMap<String, String[]>();
			InputStream in = FsscBudgetParseXmlUtil.class.getResourceAsStream(CONFIG);
			try {
				Document doc = new SAXReader().read(in);
				for (Object o : doc.getRootElement().elements("dimension")) {
					Element e = (Element) o;
					map.put(e.attributeValue("code"), new String[] { e.attributeValue("property"),
							e.attributeValue("model"), e.attributeValue("header") });
				}
			} finally {
				in.close();
			}
			// Assigned only after the whole file has parsed, so a read failure leaves the cache
			// null and the next call tries again.
			dimensions = map;
		}
		return dimensions;
	}

	/**
	 * 预算方案中作为明细列的维度属性（去重，按配置顺序）
	 */
	public static List<String> getRowProperties(String fdSchemeId) throws Exception {
		List<String> rtn = new ArrayList<String>();
		if (StringUtil.isNull(fdSchemeId)) {
			return rtn;
		}
		IBaseService service = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
		FsscBaseBudgetScheme scheme = (FsscBaseBudgetScheme) service.findByPrimaryKey(fdSchemeId,
				FsscBaseBudgetScheme.class, true);
		if (scheme == null || StringUtil.isNull(scheme.getFdDimension())) {
			return rtn;
		}
		List<String> codes = Arrays.asList(scheme.getFdDimension().split(";"));
		for (Map.Entry<String, String[]> entry : getDimensions().entrySet()) {
			String[] dim = entry.getValue();
			// A dimension becomes a column when its code is in the scheme's list, its header
			// attribute is not "true", and its property is not taken yet. Order follows the XML
			// file, not the scheme string: with codes A then B in the file and fdDimension "B;A",
			// A's property comes first; two codes sharing one property yield one column.
			if (codes.contains(entry.getKey()) && !"true".equals(dim[2]) && !rtn.contains(dim[0])) {
				rtn.add(dim[0]);
			}
		}
		return rtn;
	}

	/**
	 * 预算编制明细的表格列
	 */
	public static List<String> getSchemeList(String type, String fdSchemeId, FsscBudgetDetailForm detailForm,
			String method, String tdIndex, String fdCompanyId) throws Exception {
		return buildList(type, getRowProperties(fdSchemeId), "fdDetailList_Form", detailForm, method, tdIndex,
				fdCompanyId);
	}

	/**
	 * 预算调整明细的表格列：调整类型 1（调剂）有调入（Borrow）和调出（Lend）两组维度，2（追加）只有调入，3（调减）只有调出
	 */
	public static List<String> getAdjustSchemeList(String type, String fdSchemeId,
			FsscBudgetAdjustDetailForm detailForm, String method, String tdIndex, String adjustType)
			throws Exception {
		List<String> properties = new ArrayList<String>();
		List<String> rowProperties = getRowProperties(fdSchemeId);
		// Any type other than 3, including null or unknown values, gets the Borrow set; only 1 and
		// 3 get the Lend set, and Borrow columns come first. For rowProperties [fdCostCenter,
		// fdProject] and type 1 the result is fdBorrowCostCenter, fdBorrowProject,
		// fdLendCostCenter, fdLendProject; type 2 gives the first two only.
		if (!"3".equals(adjustType)) {
			for (String property : rowProperties) {
				properties.add(property.replaceFirst("^fd", "fdBorrow"));
			}
		}
		if ("1".equals(adjustType) || "3".equals(adjustType)) {
			for (String property : rowProperties) {
				properties.add(property.replaceFirst("^fd", "fdLend"));
			}
		}
		return buildList(type, properties, "fdDetailList_Form", detailForm, method, tdIndex, null);
	}

	/**
	 * 按类型生成：dimension 为属性名本身，其余为 HTML 单元格
	 */
	public static List<String> buildList(String type, List<String> properties, String listName, Object detailForm,
			String method, String tdIndex, String fdCompanyId) throws Exception {
		List<String> rtn = new ArrayList<String>();
		for (String property : properties) {
			// An unrecognized type adds nothing, so the caller gets an empty list.
			if ("dimension".equals(type)) {
				rtn.add(property);
			} else if ("title".equals(type)) {
				rtn.add(StringEscapeUtils.escapeHtml4(getTitle(property)));
			} else if ("contentline".equals(type)) {
				String id = getFormValue(detailForm, property + "Id");
				String name = getFormValue(detailForm, property + "Name");
				// Input names are listName[tdIndex].property plus Id or Name, e.g.
				// fdDetailList_Form[2].fdCostCenterId, matching the form properties read just
				// above, so a submitted row lands in the same fields. Only method view renders
				// plain text.
				rtn.add(buildCell(listName + "[" + tdIndex + "]." + property, id, name, "view".equals(method),
						fdCompanyId));
			} else if ("datumline".equals(type)) {
				// The literal !{index} stays in the name for the page to replace when a row is
				// added; template cells are always empty and editable.
				rtn.add(buildCell(listName + "[!{index}]." + property, "", "", false, fdCompanyId));
			}
		}
		return rtn;
	}

	private static String getFormValue(Object form, String property) throws Exception {
		if (form == null || !PropertyUtils.isReadable(form, property)) {
			return "";
		}
		// The property must be a String; any other type fails the cast.
		return StringUtil.getString((String) PropertyUtils.getProperty(form, property));
	}

	private static String getTitle(String property) {
		// Adjust columns share the base resource key: fdBorrowCostCenter looks up
		// fsscBudgetData.fdCostCenter and gets the borrow label in front. When the lookup yields
		// nothing, the raw property name becomes the title.
		String base = property.replaceFirst("^fd(Borrow|Lend)", "fd");
		String title = ResourceUtil.getString("fsscBudgetData." + base, "fssc-budget");
		if (!base.equals(property)) {
			String side = ResourceUtil.getString("fsscBudgetAdjustDetail."
					+ (property.startsWith("fdBorrow") ? "borrow" : "lend"), "fssc-budget");
			title = StringUtil.getString(side) + StringUtil.getString(title);
		}
		return StringUtil.isNull(title) ? property : title;
	}

	private static String buildCell(String prefix, String id, String name, boolean view, String fdCompanyId) {
		StringBuilder td = new StringBuilder("<td>");
		if (view) {
			td.append(StringEscapeUtils.escapeHtml4(name));
		} else {
			td.append("<input type=\"hidden\" name=\"").append(prefix).append("Id\" value=\"")
					.append(StringEscapeUtils.escapeHtml4(id)).append("\"/>");
			td.append("<input type=\"text\" class=\"inputsgl\" readonly=\"readonly\" name=\"").append(prefix)
					.append("Name\" value=\"").append(StringEscapeUtils.escapeHtml4(name)).append("\"");
			if (StringUtil.isNotNull(fdCompanyId)) {
				td.append(" data-company=\"").append(StringEscapeUtils.escapeHtml4(fdCompanyId)).append("\"");
			}
			td.append("/>");
		}
		return td.append("</td>").toString();
	}
}
