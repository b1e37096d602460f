/*
 * Reads and deletes the rows of an advanced details table. Each row is its own record, scoped by
 * document id, form id and table control id. Every query starts from buildHQLInfo with that
 * three-part filter and is ordered by row order, then creation time. findRows fetches either one
 * leading page or the whole list, and toRows turns each record into a map of field values plus its
 * fdId.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.seniorDetailsTable.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.xform.base.service.controls.seniorDetailsTable.model.SysFormDetailsTableMain;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高级明细表数据的服务: 每行单独保存为一条 SysFormDetailsTableMain
 * <p>
 * 查询条件 map 的键: modelId 主文档ID, formId 表单ID, controlId 明细表控件ID,
 * maxSize 最多条数, rowSizeEnd 取到第几行
 */
public class SysFormDetailsTableMainServiceImp extends ExtendDataServiceImp {

	private static final String WHERE = "sysFormDetailsTableMain.fdModelId = :modelId"
			+ " and sysFormDetailsTableMain.fdFormId = :formId"
			+ " and sysFormDetailsTableMain.fdControlId = :controlId";

	private HQLInfo buildHQLInfo(Map<String, Object> map) {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(SysFormDetailsTableMain.class.getName());
		hqlInfo.setWhereBlock(WHERE);
		// A missing map key binds null, and an equality test against a null parameter matches no
		// rows, so all three keys must be present.
		hqlInfo.setParameter("modelId", map.get("modelId"));
		hqlInfo.setParameter("formId", map.get("formId"));
		hqlInfo.setParameter("controlId", map.get("controlId"));
		hqlInfo.setOrderBy("sysFormDetailsTableMain.fdOrder, sysFormDetailsTableMain.fdCreateTime");
		return hqlInfo;
	}

	/**
	 * 按行的顺序取前 rowSize 行的数据
	 */
	private List<Map<String, Object>> findRows(HQLInfo hqlInfo, Object rowSize)
			throws Exception {
		// Only a Number limits the result. For example, maxSize 20 fetches page 1 with 20 rows and
		// no count query, while null, a missing key or the String "20" takes the unbounded
		// findList branch.
		if (rowSize instanceof Number) {
			hqlInfo.setPageNo(1);
			hqlInfo.setRowSize(((Number) rowSize).intValue());
			hqlInfo.setGetCount(false);
			return toRows(findPage(hqlInfo).getList());
		}
		return toRows(findList(hqlInfo));
	}

	/**
	 * 每条记录转成该行的数据(字段ID为键), 并带上记录的 fdId
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> toRows(List<?> models) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Object obj : models) {
			SysFormDetailsTableMain main = (SysFormDetailsTableMain) obj;
			Object data = main.getExtendDataModelInfo().getModelData()
					.get(main.getFdControlId());
			HashMap<String, Object> row = new HashMap<String, Object>();
			// A row's values sit under its table control id as a list whose first element is a
			// map. Any other shape leaves the row holding only its fdId.
			if (data instanceof List && !((List<?>) data).isEmpty()
					&& ((List<?>) data).get(0) instanceof Map) {
				row.putAll((Map<String, Object>) ((List<?>) data).get(0));
			}
			// fdId is put after the field values, so it overrides any field stored under that key.
			row.put("fdId", main.getFdId());
			rows.add(row);
		}
		return rows;
	}

	public List<Map<String, Object>> findListByIds(Map<String, Object> map,
			String[] ids) throws Exception {
		// Returns early, so an empty list is never bound to the in clause.
		if (ids == null || ids.length == 0) {
			return new ArrayList<Map<String, Object>>();
		}
		HQLInfo hqlInfo = buildHQLInfo(map);
		// This replaces the where block set by buildHQLInfo, so it repeats WHERE in full before
		// adding the id filter; the three scope parameters stay bound.
		hqlInfo.setWhereBlock(WHERE + " and sysFormDetailsTableMain.fdId in (:ids)");
		hqlInfo.setParameter("ids", Arrays.asList(ids));
		return findRows(hqlInfo, null);
	}

	/**
	 * 从第一行取到第 rowSizeEnd 行
	 */
	public List<Map<String, Object>> findListByRow(Map<String, Object> map)
			throws Exception {
		return findRows(buildHQLInfo(map), map.get("rowSizeEnd"));
	}

	/**
	 * 取前 maxSize 行
	 */
	public List<Map<String, Object>> findAllList(Map<String, Object> map)
			throws Exception {
		return findRows(buildHQLInfo(map), map.get("maxSize"));
	}

	/**
	 * 删除明细表在该文档中的所有行
	 */
	public void deleteAll(String formId, String controlId, String modelId)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("modelId", modelId);
		map.put("formId", formId);
		map.put("controlId", controlId);
		// Loads every record in scope and deletes each one through delete, not with one bulk
		// statement.
		for (Object model : findList(buildHQLInfo(map))) {
			delete((SysFormDetailsTableMain) model);
		}
	}

	/**
	 * 已有该行时更新, 否则新增
	 */
	public void saveOrUpdate(IExtendForm form, RequestContext requestContext)
			throws Exception {
		// An id alone is not enough: an id with no stored record goes to add.
		if (StringUtil.isNotNull(form.getFdId())
				&& findByPrimaryKey(form.getFdId(), null, true) != null) {
			update(form, requestContext);
		} else {
			add(form, requestContext);
		}
	}
}
