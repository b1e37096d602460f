/*
 * Form relation handler backed by SysFormJdbcControlTreeInfo. Both public methods split the key at
 * its first '_', take the rest as the function ID and fetch that function's template XML. They
 * then either build the parameter template or run the query into the supplied params.
 * getParamsTemplate prints errors and returns null, while execute wraps them in RuntimeException.
 * isCache reads paged rows cached in sys_xform_jdbc_mapp_ctr_field for a conditions UUID over the
 * current Hibernate session's connection, and swaps them into the output fields.
 */
package com.selnotix.kmss.sys.xform.maindata.service.bean;

import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsField;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.SysFormRelation;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class SysFormJdbcControlRelation extends HibernateDaoSupport implements SysFormRelation {

	/**
	 * Injected tree-info bean; both public methods reach it through the getter.
	 */
	SysFormJdbcControlTreeInfo sysFormJdbcControlTreeInfo;

	public SysFormJdbcControlTreeInfo getSysFormJdbcControlTreeInfo() {
		return sysFormJdbcControlTreeInfo;
	}

	public void setSysFormJdbcControlTreeInfo(SysFormJdbcControlTreeInfo sysFormJdbcControlTreeInfo) {
		this.sysFormJdbcControlTreeInfo = sysFormJdbcControlTreeInfo;
	}

	@Override
	public RelationParamsTemplate getParamsTemplate(String key) {
		try {
			/*
			 * key规则：servicebean + '_' + cate ，
			 * 如：sysFormJdbcControlTreeInfo_0a1b2c3d4e55566677788866c7711e 
			 */
			// 不含'_'的key在此抛出异常
			key.substring(0, key.indexOf("_"));
			// Function ID is everything after the first '_', e.g. "sysFormJdbcControlTreeInfo_abc"
			// gives "abc". The prefix is not used to pick the bean.
			String funcId = key.substring(key.indexOf("_") + 1);
			String fdData = this.getSysFormJdbcControlTreeInfo().getTemplateXml(funcId);
			return this.getSysFormJdbcControlTreeInfo()
					.getParamsTemplate(funcId, fdData);
		} catch (Exception e) {
			// Any failure, including a key without '_', ends in a printed stack trace and a null
			// template.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 执行联查
	 */
	@Override
	public RelationParamsTemplate execute(String key, RelationParamsTemplate params) {
		try {
			// 不含'_'的key在此抛出异常
			key.substring(0, key.indexOf("_"));
			String funcId = key.substring(key.indexOf("_") + 1);
			String fdData = this.getSysFormJdbcControlTreeInfo().getTemplateXml(funcId);
			// Execution fills params in place, and the same object is returned.
			this.getSysFormJdbcControlTreeInfo().execute(fdData, params, funcId);
			return params;
		} catch (Exception e) {
			// Checked and unchecked failures alike surface as RuntimeException.
			throw new RuntimeException(e);
		}
	}
	/**
	 * 刷新缓存数据
	 * @param params
	 * @return
	 * @throws Exception
	 */
	private boolean isCache(RelationParamsTemplate params) throws Exception{
		boolean flag=false;
		String conditionsUuid = params.getConditionsUUID();
		// No conditions UUID means false, with output fields left untouched.
		if(StringUtil.isNull(conditionsUuid)){ return flag;}
		Connection conn = null;
		PreparedStatement psChecked = null;
		ResultSet rsChecked = null;
		PreparedStatement psSelect = null;
		ResultSet rsSelect = null;
		try{
			List<RelationParamsField> newFieldList = new ArrayList<RelationParamsField>();
			List<RelationParamsField> outFieldList = params.getOuts();
			//检测缓存的数据
			conn = ((org.hibernate.engine.spi.SessionImplementor) currentSession()).connection();
			// A row with row_index 1 marks that a cached result exists for this UUID.
			String checkedSql = new StringBuilder().append("select fd_id from sys_xform_jdbc_mapp_ctr_field ")
					.append("where conditions_uuid=?")
					.append(" and row_index=1").toString();
			psChecked = conn.prepareStatement(checkedSql);
			psChecked.setString(1, conditionsUuid);
			rsChecked = psChecked.executeQuery();
			if(rsChecked.next()){
				int currentPageNum = params.getPageSize();//当前第几页
				int pageNum = params.getPageNum();//每页显示多少条记录
				String sql = new StringBuilder("select uu_id, field_value, row_index from ")
						.append("sys_xform_jdbc_mapp_ctr_field where ")
						.append("conditions_uuid=? ").toString();
				// Despite the names, currentPageNum acts as the page number and pageNum as the
				// page size. For example, 3 and 10 select rows 21 to 30. A page value of 0 or less
				// skips the range and loads every cached row.
				if(currentPageNum>0){
					sql = new StringBuilder(sql).append(" and row_index>").append((currentPageNum-1)*pageNum)
							.append(" and row_index<=").append(currentPageNum*pageNum).toString();
				}
				psSelect = conn.prepareStatement(sql);
				psSelect.setString(1, conditionsUuid);
				rsSelect = psSelect.executeQuery();
				while (rsSelect.next()) {
					String uuId = rsSelect.getString(1);
					String fieldValue = rsSelect.getString(2);
					int rowIndex = rsSelect.getInt(3);
					//更新一份字段和字段的值
					for(RelationParamsField outField: outFieldList){
						// Each cached row is matched to the first output field with the same uuid;
						// rows with no match are dropped.
						if(uuId.equals(outField.getUuId())){
							// The clone keeps the field's other settings while ID, value and row
							// index come from the cache.
							RelationParamsField newField = (RelationParamsField)outField.clone();
							newField.setFieldId(uuId);
							newField.setFieldValue(fieldValue);
							newField.setRowIndex(rowIndex);
							newFieldList.add(newField);
							break;
						}
					}
				}
				flag=true;
			}
			//以缓存数据替换输出字段
			outFieldList.clear();
			if(newFieldList.size()>0){
				outFieldList.addAll(newFieldList);
			}
		}catch (Exception e) {
			logger.error(new StringBuilder("判断是否缓存发生错误：").append(e).toString());
			// The error is logged first, then rethrown wrapped.
			throw new Exception(e);
		} finally {
			// JdbcUtils closes quietly and tolerates nulls, so resources never opened are skipped.
			JdbcUtils.closeResultSet(rsChecked);
			JdbcUtils.closeStatement(psChecked);
			JdbcUtils.closeResultSet(rsSelect);
			JdbcUtils.closeStatement(psSelect);
			JdbcUtils.closeConnection(conn);
		}
		// True only when the row_index 1 marker existed, even if the requested page held no rows.
		return flag;
	}
}
