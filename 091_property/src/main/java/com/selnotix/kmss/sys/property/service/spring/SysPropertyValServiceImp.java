/*
 * Manages the values of property definitions attached to a template, and builds the paged views
 * used to edit them. Values are stored as SysPropertyVal rows keyed by a template id and a
 * property-define id. A SysPropertyReference links a property template to a define, so most
 * methods first load the reference to reach its define id. findValList reads the values in
 * fdOrder, findValString joins them, and updateVal reconciles them with edited text. The two page
 * builders list a template's references and fill in the joined values only where the define's
 * fd_options_source parameter is "sql". savePorpertys and the HSSF helpers serve spreadsheet
 * import.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyVal;
import com.selnotix.kmss.sys.property.model.SysPropertyValOnPage;
import com.selnotix.kmss.sys.property.service.ISysPropertyDefineService;
import com.selnotix.kmss.sys.property.service.ISysPropertyReferenceService;
import com.selnotix.kmss.sys.property.service.ISysPropertyTemplateService;
import com.selnotix.kmss.sys.property.service.ISysPropertyValService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.hibernate.FlushMode;

public class SysPropertyValServiceImp extends BaseServiceImp implements
		ISysPropertyValService {

	private ISysPropertyTemplateService sysPropertyTemplateService;

	private ISysPropertyReferenceService sysPropertyReferenceService;

	private ISysPropertyDefineService sysPropertyDefineService;

	public void setSysPropertyDefineService(
			ISysPropertyDefineService sysPropertyDefineService) {
		this.sysPropertyDefineService = sysPropertyDefineService;
	}

	public void setSysPropertyTemplateService(
			ISysPropertyTemplateService sysPropertyTemplateService) {
		this.sysPropertyTemplateService = sysPropertyTemplateService;
	}

	public void setSysPropertyReferenceService(
			ISysPropertyReferenceService sysPropertyReferenceService) {
		this.sysPropertyReferenceService = sysPropertyReferenceService;
	}

	/**
	 * Lists the references of the property template given by systemplateId and wraps each in a
	 * SysPropertyValOnPage; templateId is the key under which the shown values are stored. If
	 * systemplateId is empty or matches no template, propertyTemplateId stays empty and is used in
	 * the filter unchanged.
	 */
	public Page findPropertyListPage(HQLInfo hqlInfo, String templateId,
			String systemplateId) throws Exception {

		String propertyTemplateId = "";
		String propertyTemplateName = "";

		if (StringUtil.isNotNull(systemplateId)) {
			SysPropertyTemplate t = (SysPropertyTemplate) sysPropertyTemplateService
					.findByPrimaryKey(systemplateId);

			if (t != null) {

				propertyTemplateId = t.getFdId();
				propertyTemplateName = t.getFdName();
			}
		}

		// The caller's hqlInfo is reused for paging, but its model name, where block and order are
		// overwritten here.
		hqlInfo.setModelName(sysPropertyReferenceService.getModelName());
		hqlInfo.setWhereBlock("sysPropertyReference.fdTemplate.fdId='"
				+ propertyTemplateId + "'");
		hqlInfo.setOrderBy("sysPropertyReference.fdOrder asc");
		Page page = sysPropertyReferenceService.findPage(hqlInfo);
		List<SysPropertyValOnPage> list = new ArrayList<SysPropertyValOnPage>();

		for (int i = 0; i < page.getList().size(); i++) {
			SysPropertyReference r = (SysPropertyReference) page.getList()
					.get(i);
			SysPropertyValOnPage p = new SysPropertyValOnPage();
			p.setFdId(r.getFdId());
			p.setFdPropertyDefineId(r.getFdDefine().getFdId());
			p.setFdPropertyDefineName(r.getFdDisplayName());
			p.setFdTemplateId(propertyTemplateId);
			p.setFdTemplateName(propertyTemplateName);
			// Only defines whose options come from "sql" are editable and show their current
			// values joined with "; "; every other define gets an empty, read-only value.
			String sql = (String) r.getFdDefine().getFdParamMap()
					.get("fd_options_source");

			if (StringUtil.isNotNull(sql) && "sql".equals(sql)) {
				p.setFdEdit(true);
				p.setFdPropertyValue(findValString(templateId, r.getFdId(),
						"; "));

			} else {
				p.setFdEdit(false);
				p.setFdPropertyValue("");
			}
			list.add(p);
		}
		// The page's list of references is replaced by the view objects, so callers receive
		// SysPropertyValOnPage entries.
		page.setList(list);

		return page;
	}

	@Override
	public void setShowFlag(Page page) throws Exception {
		if (page.getList().size() > 0) {
			for (int i = 0; i < page.getList().size(); i++) {

				SysPropertyReference ref = (SysPropertyReference) page
						.getList().get(i);
				String sql = (String) ref.getFdDefine().getFdParamMap()
						.get("fd_options_source");

				if (StringUtil.isNotNull(sql) && "sql".equals(sql)) {
					ref.setFdDisplayInLine(true);
				}
			}
		}
	}

	@Override
	public List<SysPropertyVal> findValList(String templateId,
			String referenceId) throws Exception {
		List<SysPropertyVal> returnList = new ArrayList<SysPropertyVal>();

		if (StringUtil.isNotNull(templateId)
				&& StringUtil.isNotNull(referenceId)) {
			SysPropertyReference r = (SysPropertyReference) sysPropertyReferenceService
					.findByPrimaryKey(referenceId);
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo
					.setWhereBlock("sysPropertyVal.fdTemplateId= :tid and sysPropertyVal.fdPropertyDefineId= :did");
			hqlInfo.setParameter("tid", templateId);
			hqlInfo.setParameter("did", r.getFdDefine().getFdId());
			hqlInfo.setOrderBy("sysPropertyVal.fdOrder asc");
			returnList = findList(hqlInfo);
		}
		return returnList;
	}

	@Override
	public String findPropertyName(String referenceId) throws Exception {
		if (StringUtil.isNotNull(referenceId)) {

			SysPropertyReference r = (SysPropertyReference) sysPropertyReferenceService
					.findByPrimaryKey(referenceId);

			return r.getFdDisplayName();
		} else
			return "";
	}

	@Override
	public String findValString(String templateId, String referenceId,
			String splitStr) throws Exception {
		StringBuffer sb = new StringBuffer("");
		List<SysPropertyVal> list = findValList(templateId, referenceId);
		for (SysPropertyVal v : list) {
			sb.append(v.getFdPropertyValue()).append(splitStr);

		}
		return sb.toString();
	}

	@Override
	public Boolean updateVal(String templateId, String referenceId,
			String valStr) throws Exception {
		List<SysPropertyVal> commmonlist = new ArrayList<SysPropertyVal>(); // 公共list
		List<SysPropertyVal> deletelist = new ArrayList<SysPropertyVal>(); // 删除list

		if (StringUtil.isNotNull(templateId)
				&& StringUtil.isNotNull(referenceId)) {

			List<SysPropertyVal> list = findValList(templateId, referenceId);

			// Input that is empty after removing CR, LF and spaces deletes every stored value for
			// this template and define.
			if (StringUtil.isNull(valStr)
					|| StringUtil.isNull(valStr.replaceAll("[\r\n]", "")
							.replace(" ", ""))) {

				deleteList(list);

			} else {

				// Only the two-character CRLF sequence splits lines; text using bare LF stays one
				// line. Lines are matched to stored values by trimmed text: matched values are
				// kept, unmatched stored values are deleted, and unmatched non-blank lines become
				// new values. Example: stored A and B with input "B\r\nC" keeps B with order 0,
				// deletes A and adds C with order 1.
				String[] vlist = valStr.split("\r\n");
				for (int i = 0; i < vlist.length; i++) {
					if (StringUtil.isNotNull(vlist[i].trim())) {
						for (SysPropertyVal v : list) {
							if (vlist[i].trim().equals(
									v.getFdPropertyValue().trim())) {
								commmonlist.add(v);
							}
						}
					}
				}

				for (SysPropertyVal v : list) {
					boolean del = true;
					for (SysPropertyVal c : commmonlist) {
						if (c.getFdPropertyValue().trim().equals(
								v.getFdPropertyValue().trim())) {
							del = false;
						}
					}
					if (del) {
						deletelist.add(v);
					}
				}
				deleteList(deletelist);
				// j counts only lines that are kept or added, so blank lines leave no gaps in
				// fdOrder.
				int j = 0;
				for (int i = 0; i < vlist.length; i++) {
					boolean addObj = true;
					for (SysPropertyVal c : commmonlist) {
						if (vlist[i].trim().equals(c.getFdPropertyValue().trim())) {
							addObj = false;
							c.setFdOrder(j++);
							update(c);
							continue;
						}
					}
					if (addObj && StringUtil.isNotNull(vlist[i].trim())) {
						SysPropertyVal val = new SysPropertyVal();
						val.setFdOrder(j++);
						// The reference is loaded again for each new line to get the define id
						// stored on the new value.
						SysPropertyReference re = (SysPropertyReference) sysPropertyReferenceService
								.findByPrimaryKey(referenceId);
						val.setFdPropertyDefineId(re.getFdDefine().getFdId());
						val.setFdTemplateId(templateId);
						val.setFdPropertyValue(vlist[i]);
						add(val);
					}

				}

			}

		}
		return false;
	}

	/**
	 * Deletes each value one at a time through the base service.
	 */
	private void deleteList(List<SysPropertyVal> list) throws Exception {
		for (SysPropertyVal v : list) {
			delete(v);
		}
	}

	/**
	 * Imports the value text of one spreadsheet row. property names a define by fdName, value
	 * holds its values separated by the "、" character, and i is the zero-based row index, which
	 * every error reports one-based. Checks run in this order: template id present, define found,
	 * display type neither text nor tree, options source "sql". Any failed check throws
	 * KmssRuntimeException before a value is added.
	 */
	public void savePorpertys(String property, String value, String templateId,
			int i) throws Exception {

		// single quotes are doubled so the name stays inside the HQL string literal
		String whereBlock = " sysPropertyDefine.fdName = '"
				+ String.valueOf(property).replace("'", "''") + "'";
		SysPropertyDefine obj = (SysPropertyDefine) this.sysPropertyDefineService
				.findFirstOne(whereBlock, null);
		if (StringUtil.isNotNull(templateId)) {
			if (obj != null) {
				// Example: "A、 B" yields two values, "A" and "B" after trimming, with fdOrder 1
				// and 2.
				String[] propertyValue = value.split("[、]");
				String propertyId = obj.getFdId();
				String displayType = obj.getFdDisplayType();
				if ("text".equals(displayType) || "tree".equals(displayType)) {
					throw new KmssRuntimeException(new KmssMessage(
							"kms-assistant:propertyType.null", i + 1, property));
				}
				String sql = (String) obj.getFdParamMap().get(
						"fd_options_source");
				if ("sql".equals(sql)) {
					for (int j = 0; j < propertyValue.length; j++) {
						SysPropertyVal kpv = new SysPropertyVal();
						kpv.setFdTemplateId(templateId);
						kpv.setFdPropertyDefineId(propertyId);
						kpv.setFdOrder(j + 1);
						kpv.setFdPropertyValue(propertyValue[j].trim());
						// With FlushMode.AUTO, Hibernate may flush pending inserts before later
						// queries in the same session.
						getBaseDao().getHibernateSession().setFlushMode(
								FlushMode.AUTO);
						this.add(kpv);
					}
				} else {
					throw new KmssRuntimeException(new KmssMessage(
							"kms-assistant:propertyType.null", i + 1));
				}
			} else {
				throw new KmssRuntimeException(new KmssMessage(
						"kms-assistant:property.null", i + 1, property));

			}
		} else {
			throw new KmssRuntimeException(new KmssMessage(
					"kms-assistant:template.null", i + 1));

		}

	}

	/**
	 * Returns the text of string cells. Any other cell is read as a number: zero becomes an empty
	 * string, and other values use Double.toString, so 3 becomes "3.0". A null cell gives null.
	 */
	public String constrainHSSF(HSSFCell cell) {
		if (cell == null) {
			return null;
		}
		String stringVal = "";
		if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
			stringVal = cell.getStringCellValue();
		} else {
			BigDecimal zero = new BigDecimal(0.0);
			BigDecimal dValue = new BigDecimal(cell.getNumericCellValue());
			if (zero.compareTo(dValue) == 0) {
				stringVal = "";
			} else {
				stringVal = Double.toString(cell.getNumericCellValue()).trim();
			}
		}
		return stringVal;
	}

	/**
	 * Reports whether any of the first cellLength cells of the row holds a value that
	 * constrainHSSF reads as non-empty.
	 */
	private Boolean isValid(HSSFRow row, int cellLength) {

		for (int i = 0; i < cellLength; i++) {

			HSSFCell cell = row.getCell(i);

			if (cell != null && StringUtil.isNotNull(constrainHSSF(cell))) {

				return true;
			}

		}

		return false;
	}

	@Override
	public Page findPropertyList(HQLInfo hqlInfo, String modelName,
			String templateId) throws Exception {
		String propertyTemplateId = "";
		String propertyTemplateName = "";
		if (StringUtil.isNotNull(templateId) && StringUtil.isNotNull(modelName)) {
			// The model's table name serves as the HQL alias in the select and where blocks.
			String tableName = ModelUtil.getModelTableName(modelName);
			SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
			IBaseService service = (IBaseService) SpringBeanUtil
					.getBean(dict.getServiceBean());
			HQLInfo hql = new HQLInfo();
			hql.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
					SysAuthConstant.AreaCheck.YES);
			hql.setSelectBlock(tableName + ".sysPropertyTemplate.fdId");
			hql.setWhereBlock(tableName + ".fdId=:templateId");
			hql.setParameter("templateId", templateId);
			List<?> list = service.findValue(hql);
			if (list.size() == 1) {
				String tid = (String) list.get(0);
				SysPropertyTemplate t = (SysPropertyTemplate) sysPropertyTemplateService
						.findByPrimaryKey(tid);

				if (t != null) {
					propertyTemplateId = t.getFdId();
					propertyTemplateName = t.getFdName();
				}
			} else {
				return null;
			}
		}

		hqlInfo.setModelName(sysPropertyReferenceService.getModelName());
		hqlInfo.setWhereBlock("sysPropertyReference.fdTemplate.fdId='"
				+ propertyTemplateId + "'");
		hqlInfo.setOrderBy("sysPropertyReference.fdOrder asc");
		Page page = sysPropertyReferenceService.findPage(hqlInfo);
		List<SysPropertyValOnPage> list = new ArrayList<SysPropertyValOnPage>();

		for (int i = 0; i < page.getList().size(); i++) {
			SysPropertyReference r = (SysPropertyReference) page.getList()
					.get(i);
			SysPropertyValOnPage p = new SysPropertyValOnPage();
			p.setFdId(r.getFdId());
			p.setFdPropertyDefineId(r.getFdDefine().getFdId());
			p.setFdPropertyDefineName(r.getFdDisplayName());
			p.setFdTemplateId(propertyTemplateId);
			p.setFdTemplateName(propertyTemplateName);
			String sql = (String) r.getFdDefine().getFdParamMap()
					.get("fd_options_source");

			if (StringUtil.isNotNull(sql) && "sql".equals(sql)) {
				p.setFdEdit(true);
				// Values are read with the record id templateId, not the property template id, so
				// each record keeps its own values for the template's defines.
				p.setFdPropertyValue(findValString(templateId, r.getFdId(),
						"; "));

			} else {
				p.setFdEdit(false);
				p.setFdPropertyValue("");
			}
			list.add(p);
		}
		page.setList(list);

		return page;
	}
}
