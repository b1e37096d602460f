/*
 * Turns one model plus its agenda field configuration into one or more maps of schedule values,
 * one map per detail-table row when a key field reads from a detail table. hasNext and getNext are
 * used as a pair. hasNext recomputes the length through getLength, which scans the notifier,
 * begin-time and end-time scripts with fromSubTable and records the first matching sub-table name
 * in shared state. getNext evaluates each configured script through
 * SysAgendaUtil.formulaParserFieldValue and picks the element at the current index when the result
 * is a list or array. It then stores the values under keys prefixed with the model class name and
 * advances the index.
 */
package com.selnotix.kmss.sys.agenda.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.agenda.interfaces.ISysAgendaMainModel;
import com.selnotix.kmss.sys.agenda.model.SysAgendaMain;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日程标题,开始时间,结束时间,参与人，地点的自定义对程序员是透明的，对用户是公开的。<br>
 * 在实现这一套设计中，需要用到迭代器，利用迭代器取值。<br>
 * 取出一组数据。其中设计到公式定义器的调用也封装在里面，可以使开发人员与具体实现分离
 */
public class FormulaFieldValueIterator {

	/**
	 * 迭代长度，迭代索引，明细表名，当前模型，系统日程配置
	 */
	private int length = 0;

	/**
	 * Zero-based row position shared by all getters: a list or array result is read at this
	 * position, and getNext increments it after building each map.
	 */
	private int index = 0;

	/**
	 * Name of the first detail table that fromSubTable matched; it is set once and never
	 * overwritten, and getLength sizes the iteration by this table's rows while
	 * getOrgListByFormula reads its rows.
	 */
	private String subTableName = null;

	private ISysAgendaMainModel model;

	private SysAgendaMain sysAgendaMain;

	public FormulaFieldValueIterator() {

	}

	/**
	 * Index and length start at zero; the real length is only known once hasNext calls getLength.
	 */
	public FormulaFieldValueIterator(ISysAgendaMainModel model, SysAgendaMain sysAgendaMain) {
		this.model = model;
		this.sysAgendaMain = sysAgendaMain;
		this.index = 0;
		this.length = 0;
	}

	/**
	 * 是否有下一个日程对象
	 * 
	 * @return true:有，false无
	 */
	public boolean hasNext() throws Exception {
		// Subject, begin time and notifier scripts are required; end time, location and condition
		// may be blank.
		if (StringUtil.isNull(sysAgendaMain.getFdSubjectFieldId())
				|| StringUtil.isNull(sysAgendaMain.getFdBeginTimeFieldId())
				|| StringUtil.isNull(sysAgendaMain.getFdNotifierIdFieldId()))
			return false;
		// getLength is recomputed on each call, and as a side effect it also fills subTableName.
		if (this.getIndex() < this.getLength()) {
			return true;
		}
		return false;
	}

	/**
	 * 得到一个文档的日程各个字段数据
	 * 
	 * @return日程各字段数据
	 * @throws Exception
	 */
	public Map<String, Object> getNext() throws Exception {

		Map<String, Object> fieldValueMap = new HashMap<String, Object>();

		/*
		 * 日程标题
		 */
		String docSubject = getString(model, sysAgendaMain.getFdSubjectFieldId());
		/*
		 * 开始时间
		 */
		Date eventStartTime = getDate(model, sysAgendaMain.getFdBeginTimeFieldId());
		/*
		 * 结束时间
		 */
		Date eventFinishTime = getDate(model, sysAgendaMain.getFdEndTimeFieldId());
		/*
		 * 参与人
		 */
		List<SysOrgElement> notifierPersion = new ArrayList<>();
		// The select type "org" means the field holds semicolon-separated org ids; any other value
		// treats it as a formula script.
		if ("org".equals(sysAgendaMain.getFdNotifierSelectType())) {
			notifierPersion = getOrgListByOrg(model, sysAgendaMain.getFdNotifierIdFieldId());
		} else {
			notifierPersion = getOrgListByFormula(model, sysAgendaMain.getFdNotifierIdFieldId());
		}
		/*
		 * 地点
		 */
		String evenLocation = getString(model, sysAgendaMain.getFdLocateFieldId());

		/*
		 * 条件
		 */
		// A null row value counts as met, as an absent condition does in getBoolean.
		Boolean eventCondition = !Boolean.FALSE.equals(getBoolean(model, sysAgendaMain.getFdConditionFieldId()));

		/*
		 * 把经过公式解析的值取出放到fieldValueMap中供application调用
		 */
		String fdModelName = ModelUtil.getModelClassName(model);
		// Keys carry the model class name as prefix, e.g. class name com.x.Doc gives
		// com.x.Doc_FdSubjectFieldName, so consumers must build the same keys.
		fieldValueMap.put(fdModelName + "_FdSubjectFieldName", docSubject);
		fieldValueMap.put(fdModelName + "_FdBeginTimeFieldName", eventStartTime);
		fieldValueMap.put(fdModelName + "_FdEndTimeFieldName", eventFinishTime);
		fieldValueMap.put(fdModelName + "_FdNotifierIdFieldName", notifierPersion);
		fieldValueMap.put(fdModelName + "_FdLocateFieldName", evenLocation);
		fieldValueMap.put(fdModelName + "_FdCondtionFieldName", eventCondition);
		// Advancing last means every getter above read the same row; the next call moves to the
		// following row.
		this.index++;
		return fieldValueMap;
	}

	/**
	 * 取string类型的值
	 *
	 * @param model
	 * @param script
	 * @return
	 * @throws Exception
	 */
	private String getString(Object model, String script) throws Exception {
		Object parserFieldValue = SysAgendaUtil.formulaParserFieldValue(model, script);
		if (parserFieldValue == null) {
			return null;
		}
		// For a list result, e.g. one value per detail row, the element at the current index is
		// taken and turned into text.
		if (parserFieldValue instanceof List) {
			List list = (List) parserFieldValue;
			return list.get(getIndex()) + "";
		}
		// Array results are read as String arrays at the current index.
		if (parserFieldValue.getClass().isArray()) {
			String strs[] = (String[]) parserFieldValue;
			return strs[getIndex()];
		}
		if (parserFieldValue instanceof String) {
			return parserFieldValue + "";
		}
		return parserFieldValue.toString();
	}

	/**
	 * 参与人自定义选择 获取人员列表
	 *
	 * @param model
	 * @param fdIds
	 * @return
	 * @throws Exception
	 */
	private List<SysOrgElement> getOrgListByOrg(Object model, String fdIds) throws Exception {
		List<SysOrgElement> persons = new ArrayList<>();
		// Blank id text yields an empty list without calling the org service.
		if (StringUtil.isNotNull(fdIds)) {
			ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
			// Ids are separated by semicolons, e.g. "a;b" looks up two elements.
			String[] ids = fdIds.split(";");
			persons = sysOrgCoreService.findByPrimaryKeys(ids);
		} else {
			return persons;
		}
		return persons;
	}

	/**
	 * 参与人公式选择 获取人员列表
	 * 
	 * @param model
	 * @param script
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<SysOrgElement> getOrgListByFormula(Object model, String script) throws Exception {
		List<SysOrgElement> persons = null;
		// A script naming a detail-table field is not evaluated by the parser; the ids are read
		// from the current row directly.
		if (this.fromSubTable(model, script)) {
			// Example: "$detail.attendees$" loses its dollar signs to give "detail.attendees", and
			// the part after the first dot, "attendees", is the column name.
			String innerFieldName = script.replace("$", "").split("\\.")[1];
			IExtendDataModel extendDataModel = (IExtendDataModel) this.model;
			List subTable = (List) extendDataModel.getExtendDataModelInfo().getModelData().get(subTableName);
			// Each row is a map from column name to value; an org column holds a map whose "id"
			// entry lists semicolon-separated ids.
			HashMap<String, Object> currentRow = (HashMap<String, Object>) subTable.get(getIndex());
			HashMap innerField = (HashMap) currentRow.get(innerFieldName);
			String ids = (String) innerField.get("id");
			ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
			persons = sysOrgCoreService.findByPrimaryKeys(ids.split(";"));
		} else {
			Object obj = SysAgendaUtil.formulaParserFieldValue(model, script);
			// Outside a detail table the parser result is used as is: a list is taken as the
			// person list, a single element is wrapped in a new list, and null gives an empty
			// list.
			if (obj instanceof List) { // list
				persons = (List) obj;
			} else { // element
				persons = new ArrayList<>();
				if (obj != null) {
					persons.add((SysOrgElement) obj);
				}
			}
		}
		return persons;
	}

	/**
	 * 取date类型的值
	 *
	 * @param model
	 * @param script
	 * @return
	 * @throws Exception
	 */
	private Date getDate(Object model, String script) throws Exception {
		Object parserFieldValue = SysAgendaUtil.formulaParserFieldValue(model, script);
		if (parserFieldValue == null) {
			return null;
		}
		// Same row selection as getString, with elements cast to Date.
		if (parserFieldValue instanceof List) {
			List list = (List) parserFieldValue;
			return (Date) list.get(getIndex());
		}
		if (parserFieldValue.getClass().isArray()) {
			Date dates[] = (Date[]) parserFieldValue;
			return dates[getIndex()];
		}
		return (Date) parserFieldValue;
	}
	
	/**
	 * 取boolean类型的值
	 *
	 * @param model
	 * @param script
	 * @return
	 * @throws Exception
	 */
	private Boolean getBoolean(Object model, String script) throws Exception {
		Object parserFieldValue = SysAgendaUtil.formulaParserFieldValue(model, script);
		// A missing condition script or a null result counts as met, so the schedule is not
		// filtered out.
		if (parserFieldValue == null) {
			return true;
		}
		if (parserFieldValue instanceof List) {
			List list = (List) parserFieldValue;
			return (Boolean) list.get(getIndex());
		}
		if (parserFieldValue.getClass().isArray()) {
			Boolean r[] = (Boolean[]) parserFieldValue;
			return r[getIndex()];
		}
		return (Boolean) parserFieldValue;
	}

	/**
	 * 判断script中是否有字段是扩展字段（明细表中的字段）。<br>
	 * 如果有说明scrip不能直接通过parserFieldValue方法取值。需要该用其他方法.
	 * 
	 * @param model
	 * @param script
	 * @return
	 * @throws Exception
	 */
	private boolean fromSubTable(Object model, String script) throws Exception {
		if (script == null) {
			return false;
		}
		ISysMetadataParser sysMetadataParser = (ISysMetadataParser) SpringBeanUtil.getBean("sysMetadataParser");
		SysDictModel sysDictModel = sysMetadataParser.getDictModel((IBaseModel) model);
		List<String> fieldNames = new ArrayList<String>();
		// Matches each $...$ token, e.g. "$detail.start$ + $days$" gives "$detail.start$" and
		// "$days$"; only tokens containing a dot are then checked.
		Pattern pattern = Pattern.compile("\\$[^\\$]+\\$");
		Matcher matcher = pattern.matcher(script);
		while (matcher.find()) {
			fieldNames.add(matcher.group(0));
		}
		if (!fieldNames.isEmpty()) {
			for (String fieldName : fieldNames) {
				String[] innerFieldNames = fieldName.replace("$", "").split("\\.");
				if (innerFieldNames.length > 1) { // 找到一个明细表中的字段
					String subTableName = innerFieldNames[0];
					// Only a dictionary property that is a sub-table property whose name equals
					// the part before the dot counts as a match.
					for (Object propertyObj : sysDictModel.getPropertyList()) {
						SysDictCommonProperty property = (SysDictCommonProperty) propertyObj;
						if (propertyObj instanceof SysDictExtendSubTableProperty) {
							if (property.getName().equals(subTableName)) {
								if (this.subTableName == null) {
									this.subTableName = subTableName;
								}
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * 迭代长度
	 * 
	 * @return
	 * @throws Exception
	 */
	private int getLength() throws Exception {
		boolean notifierFromSubTable = fromSubTable(model, sysAgendaMain.getFdNotifierIdFieldId());
		boolean beginTimeFromSubTable = fromSubTable(model, sysAgendaMain.getFdBeginTimeFieldId());
		boolean endTimeFromSubTable = fromSubTable(model, sysAgendaMain.getFdEndTimeFieldId());
		// If any of the three scripts reads a detail table, one map is produced per row, e.g. a
		// begin time "$detail.start$" on a table with 3 rows gives length 3; otherwise a single
		// map is produced.
		if (notifierFromSubTable || beginTimeFromSubTable || endTimeFromSubTable) {
			// 迭代长度为明细表的行数
			if (subTableName != null) {
				IExtendDataModel extendDataModel = (IExtendDataModel) model;
				Object subTable = extendDataModel.getExtendDataModelInfo().getModelData().get(subTableName);
				length = ((List<?>) subTable).size();
			} else {
				length = 1;
			}
		} else {
			length = 1;
		}
		return length;
	}

	private int getIndex() {
		return index;
	}

}
