/*
 * Fills the auth_area_id column of each given table, and the matching rows of the category table,
 * by running generated UPDATE statements through the supplied JdbcTemplate. execute reads the
 * table set and the area list from params and caches the category table and its creator column.
 * Then, for each non-empty table, it assigns areas by the creator's organisation hierarchy, then
 * gives rows whose creator is null a fallback area, then gives the last listed area to whatever is
 * still unset. Unless SysAuthAreaTransferInfo.isTransferNotNull is set, each table's column is
 * cleared first. Every assignment touches only rows whose auth_area_id is still null, so earlier
 * steps take precedence over later ones.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.sys.authorization.model.SysAuthAreaInfo;
import com.selnotix.kmss.sys.authorization.model.SysAuthAreaTransferInfo;
import com.selnotix.kmss.sys.authorization.model.TableInfo;
import com.selnotix.kmss.sys.authorization.service.ISQLExecutor;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.hibernate.spi.HibernateWrapper;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class AreaUpdateSQLExecutor implements ISQLExecutor {

	private static final Logger logger = LoggerFactory
			.getLogger(AreaUpdateSQLExecutor.class)
	;
	/**
	 * Table and creator column of the category model, set by getCategoryInfo at the start of
	 * execute and read by every updateCategory overload.
	 */
	private String cateTableName;
	private String cateCreatorFieldName;

	/**
	 * Expects params[0] to be a Set of TableInfo and params[1] a List of SysAuthAreaInfo;
	 * Assert.notEmpty throws IllegalArgumentException when params is null or has no elements. A
	 * null or empty area list means a single area: every unset row gets
	 * SysAuthAreaTransferInfo.areaId.
	 */
	@Override
	public void execute(JdbcTemplate jdbcTemplate, Object[] params) throws Exception {
		Assert.notEmpty(params, "参数不能为空");
		Set<TableInfo> tableInfoSet = (Set<TableInfo>) params[0];
		List<SysAuthAreaInfo> areaInfoList = (List<SysAuthAreaInfo>) params[1];
		String updateTableSql = null;
		boolean isCategory = false;

		// 分类详细信息
		getCategoryInfo();

		// The category fields are filled once before this loop, because the category updates
		// inside it read them.
		for (TableInfo tableInfo : tableInfoSet) {
			String tableName = tableInfo.getTableName();
			/* 判断是否是分类 */
			isCategory = isCategory(tableInfo.getModelName());
			// When the flag is false, existing values are wiped so the whole table is reassigned;
			// when true, rows that already carry an area keep it, since every later UPDATE matches
			// only a null auth_area_id.
			if (!SysAuthAreaTransferInfo.isTransferNotNull) {
				/* 清除 auth_area_id 数据 */
				updateTableSql = getRemoveAreaSQL(tableName);
				jdbcTemplate.update(updateTableSql);
			}
			/* 获取表中数据量 */
			int count = getTableCount(jdbcTemplate, tableName);

			// Empty tables are skipped, though their column may already have been cleared above.
			if (count > 0) {
				// 集团情况  不需要判断 fdOrgHierarchyIds
				if (CollectionUtils.isEmpty(areaInfoList)) {
					updateTableSql = getUpdateTableSQL(tableName, SysAuthAreaTransferInfo.areaId);
					jdbcTemplate.update(updateTableSql);

					if (isCategory) {
						// 更新分类
						updateCategory(jdbcTemplate, tableInfo.getModelName(), SysAuthAreaTransferInfo.areaId);
					}

					continue;
				}

				String areaId = SysAuthAreaTransferInfo.areaId;
				// Assigning areas by hierarchy needs a creator column; models with neither
				// docCreator nor fdCreator only get the warning below.
				String creatorFieldName = getCreatorFiledName(tableInfo.getModelName());
				if (StringUtils.hasText(creatorFieldName)) {
					// List order sets priority: a row whose creator falls under the hierarchies of
					// two areas is taken by the earlier one, because the later UPDATE no longer
					// sees it as null. An area with no hierarchy ids yields an empty string, and
					// no statement runs.
					for (SysAuthAreaInfo areaInfo : areaInfoList) {
						updateTableSql = getUpdateTableSQL(tableName, creatorFieldName, areaInfo);
						int cnt = StringUtils.hasText(updateTableSql) ? jdbcTemplate.update(updateTableSql) : 0;
						if (cnt > 0) {
							logger.debug(updateTableSql);
						}

						if (isCategory) {
							// 更新分类
							updateCategory(jdbcTemplate, tableInfo.getModelName(), areaInfo);
						}
					}

					// 处理创建者没有组织信息的数据
					if (StringUtil.isNotNull(areaId)) {
						// Rows with no creator cannot be matched by hierarchy, so they receive
						// SysAuthAreaTransferInfo.areaId.
						updateTableSql = getUpdateTableSQL4Creator(tableName, creatorFieldName, areaId);
						jdbcTemplate.update(updateTableSql);

						if (isCategory) {
							// 更新分类
							updateCategory(jdbcTemplate, tableInfo.getModelName(), cateCreatorFieldName, areaId);
						}
					}

					// 处理顶级领域的其他数据
					if (areaInfoList.size() > 0) {
						// The last list element is treated as the top area and catches every row
						// still unset, including rows whose creator lies outside all listed
						// hierarchies.
						SysAuthAreaInfo topAreaInfo = areaInfoList.get(areaInfoList.size() - 1);
						updateTableSql = getTopAreaUpdateSQL(tableName, creatorFieldName, topAreaInfo);
						jdbcTemplate.update(updateTableSql);

						if (isCategory) {
							// 更新分类
							updateCategory(jdbcTemplate, tableInfo.getModelName(), topAreaInfo.getAreaId());
						}
					}
				} else {
					logger.warn("ModelName: {}，未找到创建者属性【docCreator 或 fdCreator】，无法做集团分级数据迁移，已忽略。", tableInfo.getModelName());
				}
			}

		}

	}

	/**
	 * Returns 0 without querying when tableName is blank.
	 */
	private int getTableCount(JdbcTemplate jdbcTemplate, String tableName) {
		int count = 0;
		if (StringUtils.hasText(tableName)) {
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("SELECT count(*) FROM ").append(tableName);
			count = HibernateWrapper.queryForInt(jdbcTemplate, sqlBuilder.toString());
		}

		return count;
	}

	/**
	 * Builds an UPDATE limited to rows whose creator id is found in sys_org_element under any of
	 * the area's hierarchy prefixes, or an empty string when the area has none. For prefixes p1
	 * and p2, the loop yields " or fd_hierarchy_id like 'p1%' or fd_hierarchy_id like 'p2%'", and
	 * substring(3) drops the leading " or" so the clause reads "WHERE fd_hierarchy_id like 'p1%'
	 * or ...".
	 */
	private String getUpdateTableSQL(String tableName, String creatorFieldName, SysAuthAreaInfo areaInfo) {
		StringBuilder sqlBuilder = new StringBuilder();
		Set<String> orgHierarchyIds = areaInfo.getOrgHierarchyIds();
		if (!CollectionUtils.isEmpty(orgHierarchyIds)) {
			sqlBuilder.append("UPDATE ").append(tableName)
					.append(" SET auth_area_id='").append(areaInfo.getAreaId()).append("'")
					.append(" WHERE auth_area_id is null and ").append(creatorFieldName).append(" is not null and ")
					.append(creatorFieldName).append(" in (SELECT fd_id FROM sys_org_element WHERE");

			StringBuilder whereBlockBuilder =  new StringBuilder();
			for (String orgHierarchyId : orgHierarchyIds) {
				whereBlockBuilder.append(" or fd_hierarchy_id like '").append(orgHierarchyId).append("%'");
			}

			sqlBuilder.append(whereBlockBuilder.substring(3)).append(")");
		}
		return sqlBuilder.toString();
	}

	/**
	 * Fallback for the top area: no creator filter, only rows still lacking an area.
	 */
	private String getTopAreaUpdateSQL(String tableName, String creatorFieldName, SysAuthAreaInfo topAreaInfo) {
		StringBuilder sqlBuilder = new StringBuilder();

		sqlBuilder.append("UPDATE ").append(tableName)
				.append(" SET auth_area_id='")
				.append(topAreaInfo.getAreaId())
				.append("'")
				.append(" WHERE auth_area_id is null");

		return sqlBuilder.toString();
	}

	/**
	 * Used when no area list is given: assigns one area to every unset row.
	 */
	private String getUpdateTableSQL(String tableName, String areaId) {
		StringBuilder sqlBuilder = new StringBuilder();

		sqlBuilder.append("UPDATE ").append(tableName)
				.append(" SET auth_area_id='")
				.append(areaId).append("'")
				.append(" where auth_area_id is null");
		return sqlBuilder.toString();
	}

	private String getUpdateTableSQL4Creator(String tableName, String creatorFieldName, String areaId) {
		StringBuilder sqlBuilder = new StringBuilder();

		sqlBuilder.append("UPDATE ").append(tableName)
				.append(" SET auth_area_id='")
				.append(areaId).append("'")
				.append(" where auth_area_id is null and ").append(creatorFieldName).append(" is null");

		return sqlBuilder.toString();
	}

	/**
	 * Clears the column on every row, since there is no WHERE clause.
	 */
	private String getRemoveAreaSQL(String tableName) {
		StringBuilder sqlBuilder = new StringBuilder();

		sqlBuilder.append("UPDATE ").append(tableName)
				.append(" SET auth_area_id = null");

		return sqlBuilder.toString();
	}

	/**
	 * Returns the column of docCreator if the model defines it, else the column of fdCreator, else
	 * null.
	 */
	private String getCreatorFiledName(String modelName) {
		String[] MODEL_FIELD_NAME = {"docCreator", "fdCreator"};

		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(modelName);
		for (int i = 0; i < MODEL_FIELD_NAME.length; i++) {
			Map<String, SysDictCommonProperty> propertyMap = sysDictModel.getPropertyMap();
			SysDictCommonProperty property = propertyMap.get(MODEL_FIELD_NAME[i]);
			if (property != null) {
				return property.getColumn();
			}
		}

		return null;
	}

	// ============================= 集团是否更新分类相关处理 ==================================
	private boolean isCategory(String modelName) {
		// A model counts as categorised when SysConfigs has a category manager registered under
		// its name.
		if (SysConfigs.getInstance().getCategoryMngs().get(modelName) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the creator column and the table of the category model; must run before any
	 * updateCategory call, because all of them read both fields.
	 */
	private void getCategoryInfo() {
		String modelName = "com.selnotix.kmss.sys.category.model.SysCategoryMain";

		this.cateCreatorFieldName = getCreatorFiledName(modelName);

		this.cateTableName = SysDataDict.getInstance().getModel(modelName).getTable();
	}

	/**
	 * 更新分类的集团
	 * @param jdbcTemplate 数据源
	 * @param modelName 文档类名
	 * @param areaId 集团Id
	 * @return
	 */
	private int updateCategory(JdbcTemplate jdbcTemplate, String modelName, String areaId) {
		// Limits the update to category rows whose fd_model_name equals the document model, so
		// categories of other models are untouched.
		String sql = new StringBuilder()
				.append("UPDATE ").append(this.cateTableName)
				.append(" SET auth_area_id='").append(areaId).append("'")
				.append(" WHERE auth_area_id is null")
				.append(" AND fd_model_name = '").append(modelName).append("'")
				.toString();

		return jdbcTemplate.update(sql);
	}

	/**
	 * Category counterpart of the hierarchy-based table update, matching on the category's own
	 * creator column; returns 0 without running a statement when the area has no hierarchy ids.
	 */
	private int updateCategory(JdbcTemplate jdbcTemplate, String modelName, SysAuthAreaInfo areaInfo) {
		StringBuilder sqlBuilder = new StringBuilder();
		Set<String> orgHierarchyIds = areaInfo.getOrgHierarchyIds();
		if (!CollectionUtils.isEmpty(orgHierarchyIds)) {
			sqlBuilder.append("UPDATE ").append(this.cateTableName)
					.append(" SET auth_area_id='").append(areaInfo.getAreaId()).append("'")
					.append(" WHERE auth_area_id is null and ").append(this.cateCreatorFieldName).append(" is not null and fd_model_name = '").append(modelName).append("' and ")
					.append(this.cateCreatorFieldName).append(" in (SELECT fd_id FROM sys_org_element WHERE");

			StringBuilder whereBlockBuilder =  new StringBuilder();
			for (String orgHierarchyId : orgHierarchyIds) {
				whereBlockBuilder.append(" or fd_hierarchy_id like '").append(orgHierarchyId).append("%'");
			}
			sqlBuilder.append(whereBlockBuilder.substring(3)).append(")");
		}

		int count = sqlBuilder.length() > 0 ? jdbcTemplate.update(sqlBuilder.toString()) : 0;
		if (count > 0) {
			logger.debug(sqlBuilder.toString());
		}
		return count;
	}

	/**
	 * 更新分类的集团
	 * @param jdbcTemplate 数据源
	 * @param creatorFieldName 分类中文档的"创建者"数据库字段名称
	 * @param areaId 集团Id
	 * @return
	 */
	private int updateCategory(JdbcTemplate jdbcTemplate, String modelName, String creatorFieldName, String areaId) {
		// Gives categories without a creator the fallback area, mirroring
		// getUpdateTableSQL4Creator for the category table.
		String sql = new StringBuilder()
				.append("UPDATE ").append(this.cateTableName)
				.append(" SET auth_area_id='").append(areaId).append("'")
				.append(" WHERE auth_area_id is null ")
				.append("AND ").append(creatorFieldName).append(" is null")
				.append(" AND fd_model_name = '").append(modelName).append("'")
				.toString();

		return jdbcTemplate.update(sql);
	}

}
