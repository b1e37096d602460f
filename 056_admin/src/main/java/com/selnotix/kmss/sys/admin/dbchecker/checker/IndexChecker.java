/*
 * Compares the indexes declared in the Hibernate mapping of each physical table in the checked
 * module scope with the indexes read from the live database, and adds a CheckResult to the shared
 * context for each difference. For each table, check runs three passes in a fixed order. The first
 * reports configured indexes that have no database counterpart, as a warning with a create
 * statement. The second reports foreign keys with no covering index, as an error; it is skipped
 * under MySQL. The third suggests dropping database indexes that the mapping does not explain.
 * Tables without an explicit schema or catalog fall back to the configured defaults.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker;

import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExtFactory;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.ConfigurationWrapper;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.core.ISchemaChecker;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.admin.dbchecker.core.ResultRepair;
import com.selnotix.kmss.sys.admin.dbchecker.core.Suggest;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.IndexMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.TableMetadata;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.MySQLDialect;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.ForeignKey;
import org.hibernate.mapping.Index;
import org.hibernate.mapping.PrimaryKey;
import org.hibernate.mapping.Table;
import org.hibernate.mapping.UniqueKey;
import org.hibernate.internal.util.StringHelper;

/**
 * 
 * 检测索引信息
 */
public class IndexChecker implements ISchemaChecker {
	private static final Log logger = LogFactory.getLog(IndexChecker.class);

	@Override
	public void check(ICheckerContext schemaContext) throws Exception {
		logger.info("开始检测索引信息...");
		long start = System.currentTimeMillis();
		ConfigurationWrapper configuration = schemaContext.getConfiguration();
		DatabaseMetadata databaseMetadata = schemaContext.getDatabaseMetadata();
		Dialect dialect = schemaContext.getDialect();
		// A missing extension only logs a warning and the check goes on; the null value is passed
		// to indexNotMatch, which hands it to the drop-statement builder.
		DialectExt dialectExt = DialectExtFactory.getDialectExt(dialect);
		if (dialectExt == null) {
			logger.warn(new StringBuilder("该工具不支持方言：[").append(dialect)
					.append("]")
					.toString());
		}
		// Both defaults are read once. They stand in for a table's own schema and catalog when
		// those are null, and are passed into every generated SQL statement.
		String defaultCatalog = configuration.getProperty("hibernate.default_catalog");
		String defaultSchema = configuration.getProperty("hibernate.default_schema");
		Iterator<?> tbIter = configuration.getCheckTables(
				schemaContext.getCheckModuleScope());
		while (tbIter.hasNext()) {
			Table table = (Table) tbIter.next();
			// Tables that Hibernate does not map to a real database table have nothing to compare,
			// so they are skipped.
			if (!table.isPhysicalTable()) {
				continue;
			}
			// This is null when the table is absent from the database, and each pass reacts to
			// that differently. columnIndexCheck still reports named indexes that no foreign key
			// covers. fkIndexCheck reports every foreign key. indexNotMatch does nothing.
			TableMetadata tableInfo = databaseMetadata.getTableMetadata(
					table.getName(), 
					table.getSchema() == null ? defaultSchema : table.getSchema(),
					table.getCatalog() == null ? defaultCatalog : table.getCatalog(), 
					table.isQuoted());
			// The module name is stamped on every result raised for this table.
			String fdModelName = configuration.getModuleNameByTableName(table.getName());
			// Collects the lower-cased generated names of the configured indexes, and the names of
			// database indexes found on the same columns. columnIndexCheck
			// must run before indexNotMatch, because indexNotMatch uses this set to skip database
			// indexes that the configuration already declares.
			Set<String> replaceIndex = new HashSet<String>();
			//字段是否缺少索引
			columnIndexCheck(schemaContext, configuration, dialect, defaultCatalog,
					defaultSchema, table, tableInfo, fdModelName, replaceIndex);
			//外键索引缺失检测
			fkIndexCheck(schemaContext, configuration, dialect, defaultCatalog,
					defaultSchema, table, tableInfo, fdModelName);
			//索引不一致
			indexNotMatch(schemaContext, configuration, dialectExt, dialect,
					defaultCatalog, defaultSchema, table, tableInfo,
					fdModelName, replaceIndex);
		}
		logger.info(new StringBuilder("检测索引信息完成。耗时：")
				.append(System.currentTimeMillis() - start).append("毫秒").toString());
	}

	/**
	 * 索引检查，检测索引字段在配置和库里都一致
	 */
	@SuppressWarnings("unchecked")
	private void columnIndexCheck(ICheckerContext schemaContext,
			ConfigurationWrapper configuration, Dialect dialect, 
			String defaultCatalog, String defaultSchema, Table table,
			TableMetadata tableInfo, String fdModuleName, 
			Set<String> replaceIndex) {
		boolean hasIndex = false;
		for (Iterator<?> idxIter = table.getIndexIterator(); idxIter.hasNext();) {
			// The flag is reset for each configured index, so a match found for one index never
			// carries over to the next.
			hasIndex = false;
			Index index = (Index) idxIter.next();
			List<Column> idxColList = new ArrayList<Column>();
			for (Iterator<?> idxColIter = index.getColumnIterator(); idxColIter.hasNext();) {
				idxColList.add((Column) idxColIter.next());
			}
			// Unnamed indexes are only logged. They are not added to replaceIndex, so a database
			// index on the same columns may later be reported by indexNotMatch.
			if (StringHelper.isEmpty(index.getName())) {
				logger.warn(new StringBuilder("表： [").append(table.getName())
						.append("]，字段 [").append(CheckerHelper.join(idxColList))
						.append("] 索引配置为空！").toString());
				continue;
			}
			String indexName = CheckerHelper.generateIndexName(table, index);
			// The name is lower-cased because indexNotMatch lower-cases database index names
			// before the lookup, which makes the comparison case-insensitive.
			replaceIndex.add(indexName.toLowerCase());
			//如果库中存在该表
			if (tableInfo != null) {
				// A database index carrying the generated name counts as present, and nothing more
				// is checked for it.
				IndexMetadata meta = tableInfo.getIndexMetadata(indexName);
				if (meta != null) {
					continue;
				}
				// If no index matches by name, the first database index with the same column set
				// counts as present. Its name is recorded so the third pass does not flag it as
				// unexplained.
				for (Iterator<IndexMetadata> idxMetaIter = tableInfo.getIndexMetadata(); idxMetaIter.hasNext();) {
					IndexMetadata indexMetadata = idxMetaIter.next();
					if (CheckerHelper.isSameColumn(Arrays.asList(indexMetadata.getColumns()), idxColList)) {
						logger.debug(new StringBuilder("表: [").append(table.getName())
								.append("]，字段：[").append(CheckerHelper.join(Arrays.asList(indexMetadata.getColumns())))
								.append("] 已经存在其他相同字段的索引：[")
								.append(indexMetadata.getName())
								.append("]")
								.toString());
						replaceIndex.add(indexMetadata.getName().toLowerCase());
						hasIndex = true;
						break;
					}
				}
				if (hasIndex) {
					continue;
				}
			}
			// Reached when no database index covers the columns or the table is absent. A mapped
			// foreign key on exactly these columns is then treated as already supplying an index,
			// and no warning is raised.
			for (Iterator<?> fkIter = table.getForeignKeyIterator(); fkIter.hasNext();) {
				ForeignKey foreignKey = (ForeignKey) fkIter.next();
				List<?> fkColList = foreignKey.getColumns();
				if (!CheckerHelper.isSameColumn(fkColList, idxColList)) {
					continue;
				}
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("表: [").append(table.getName())
							.append("]，字段：[").append(CheckerHelper.join(fkColList))
							.append("] 可能已经存在外键索引")
							.toString());
				}
				hasIndex = true;
				break;
			}
			if (!hasIndex) {
				logger.info(new StringBuilder("表： [").append(table.getName()).append("]，")
						.append(" 字段：[").append(CheckerHelper.join(idxColList)).append("] 没有建索引，索引名 [")
						.append(index.getName()).append("] 创建时被替换成 [")
						.append(indexName).append("]")
						.toString());
				// This renames the mapped Index object in place, so the create statement below
				// uses the generated name. Later users of the same Table object also see the new
				// name.
				index.setName(indexName);
				CheckResult checkResult = new CheckResult();
				checkResult.setFdModuleName(fdModuleName);
				checkResult.setFdLevelType(LevelType.WARN);
				checkResult.setFdTable(table.getName());
				checkResult.setFdResult(ResourceUtil.getString(
						"sysAdminDbchecker.indexNotExist", "sys-admin", null, 
						CheckerHelper.join(idxColList)));
				ResultRepair resultRepair = new ResultRepair();
				// The repair statement is stored under the parameter key "sql", built with the
				// same mapping and default catalog and schema.
				resultRepair.setParameter("sql", index.sqlCreateString(dialect,
						configuration.getMapping(), defaultCatalog, defaultSchema));
				checkResult.setResultRepair(resultRepair);
				schemaContext.addCheckResult(checkResult);
			}
		}
	}

	/**
	 * 外键索引缺失检测
	 */
	@SuppressWarnings("unchecked")
	private void fkIndexCheck(ICheckerContext schemaContext,
			ConfigurationWrapper configuration, Dialect dialect,
			String defaultCatalog, String defaultSchema, Table table,
			TableMetadata tableInfo, String fdModuleName) {
		//MySQL不做外键索引检测
		if (dialect instanceof MySQLDialect) {
			return;
		}
		Iterator<?> fkIter = table.getForeignKeyIterator();
		boolean hasFkIdx = false;
		// The database indexes are copied into a list once because the metadata iterator can be
		// walked only once, while every foreign key must scan them again.
		List<IndexMetadata> indexMetadataList = new ArrayList<IndexMetadata>();
		if (tableInfo != null) {
			for (Iterator<IndexMetadata> idxIter = tableInfo.getIndexMetadata(); idxIter.hasNext();) {
				indexMetadataList.add(idxIter.next());
			}
		}
		while (fkIter.hasNext()) {
			hasFkIdx = false;
			ForeignKey foreignKey = (ForeignKey) fkIter.next();
			// The generated name is used only in the create statement, never for matching.
			// Matching is by column set alone.
			String fkIndexName = CheckerHelper.generateFkIndexName(foreignKey);
			List<?> columnList = foreignKey.getColumns();
			//检测外键索引是否已经存在
			for(IndexMetadata indexMetadata : indexMetadataList) {
				// Any database index with the same column set satisfies the foreign key, whatever
				// its name or uniqueness.
				if (!CheckerHelper.isSameColumn(Arrays.asList(indexMetadata.getColumns()), columnList)) {
					continue;
				}
				if (logger.isDebugEnabled()) {
					// tableInfo cannot be null here, because the list is only filled when
					// tableInfo is non-null.
					logger.debug(new StringBuilder("表： [")
							.append(tableInfo.getName()).append("]，")
							.append(" 字段： [").append(CheckerHelper.join(columnList)).append("]，")
							.append("外键 [").append(foreignKey.getName()).append("]，")
							.append("已经存在外键索引 [")
							.append(indexMetadata.getName()).append("]")
							.toString());
				}
				hasFkIdx = true;
				break;
			}
			if (hasFkIdx) {
				continue;
			}
			logger.info(new StringBuilder("表： [").append(table.getName()).append("]，")
					.append(" 字段：[").append(CheckerHelper.join(columnList)).append("] 没有建外键索引")
					.toString());
			CheckResult checkResult = new CheckResult();
			checkResult.setFdModuleName(fdModuleName);
			// A missing foreign-key index is reported at ERROR level, higher than the WARN used
			// for missing configured indexes.
			checkResult.setFdLevelType(LevelType.ERROR);
			checkResult.setFdTable(table.getName());
			checkResult.setFdResult(ResourceUtil.getString(
					"sysAdminDbchecker.fkIndexNotExist", "sys-admin", null, 
					CheckerHelper.join(columnList).toLowerCase()));
			ResultRepair resultRepair = new ResultRepair();
			// The statement is a non-unique index (the false argument) over the foreign key's
			// columns, in their mapped order.
			String sql = Index.buildSqlCreateIndexString(dialect, 
					fkIndexName, table, foreignKey.getColumnIterator(), false, 
					defaultCatalog, defaultSchema);
			resultRepair.setParameter("sql", sql);
			checkResult.setResultRepair(resultRepair);
			schemaContext.addCheckResult(checkResult);
		}
	}

	/**
	 * 数据字典中索引与实际工程索引不一致
	 */
	@SuppressWarnings("unchecked")
	private void indexNotMatch(ICheckerContext schemaContext,
			ConfigurationWrapper configuration, DialectExt dialectExt, 
			Dialect dialect, String defaultCatalog, String defaultSchema,
			Table table, TableMetadata tableInfo, String fdModuleName,
			Set<String> replaceIndex) {
		if (tableInfo == null) {
			return;
		}
		String tableName = tableInfo.getName();
		// A new result object is created for each reported index, so this variable only holds the
		// latest one.
		CheckResult checkResult = null;
		for (Iterator<IndexMetadata> indexMetadatas = tableInfo.getIndexMetadata(); indexMetadatas.hasNext();) {
			IndexMetadata indexMetadata = indexMetadatas.next();
			String indexName = indexMetadata.getName().toLowerCase();
			//若索引是唯一约束，跳过
			if(indexMetadata.isUnique()){
				continue;
			}
			//如果该索引之前检验过
			if (replaceIndex.contains(indexName)) {
				continue;
			}
			ColumnMetadata[] columnMetadatas = indexMetadata.getColumns();
			//检测主键是否与当前部分一致，如果一致，跳过
			boolean isk = false;
			PrimaryKey pk = table.getPrimaryKey();
			if(pk!=null){
				List<?> columnList = pk.getColumns();
				// An index whose columns equal the mapped primary key is taken to back the key.
				if(CheckerHelper.isSameColumn(Arrays.asList(columnMetadatas), columnList)){
					isk = true;
				}
			}
			if(isk){
				continue;
			}
			
			//检测外键是否与当前部分一致，如果一致，跳过
			for (Iterator<?> fkIter = table.getForeignKeyIterator(); fkIter.hasNext();) {
				ForeignKey foreignKey = (ForeignKey) fkIter.next();
				// Only foreign keys that reference a primary key can excuse an index.
				if(!foreignKey.isReferenceToPrimaryKey()){
					continue;
				}
				String fkName = foreignKey.getName();
				// A matching name is only logged. The index is excused solely by the column
				// comparison below.
				if(fkName.equalsIgnoreCase(indexName)){
					if(logger.isInfoEnabled()){
						logger.info("发现表"+tableName+"的外键"+fkName+"上的索引名与外键名一致");
					}
				}
				List<?> columnList = foreignKey.getColumns();
				if(CheckerHelper.isSameColumn(Arrays.asList(columnMetadatas), columnList)){
					isk = true;
					break;
				}
			}
			if(isk){
				continue;
			}
			
			//检测唯一约束是否与当前部分一致，如果一致，跳过
			for (Iterator<?> ukSubIter = table.getUniqueKeyIterator(); ukSubIter.hasNext();) {
				UniqueKey uniqueKey = (UniqueKey) ukSubIter.next();
				// Unique keys are matched by name only, ignoring case, and never by columns.
				if(uniqueKey.getName().equalsIgnoreCase(indexMetadata.getName())){
					isk = true;
					break;
				}
			}
			if(isk){
				continue;
			}
			
			String columnsStr = CheckerHelper.join(Arrays.asList(columnMetadatas));
			// When this returns null, the columns are not found in the mapping, and the index is
			// logged at debug and not reported.
			Column[] columns = CheckerHelper.getColumn(table, columnMetadatas);
			if(columns==null){
				if(logger.isDebugEnabled()){
					logger.debug("表：" +" ["+table.getName()+ "]"+ " 在配置中没有找到联合字段" 
							+" ["+columnsStr+"]");
				}
				continue;
			}
			// A single-column index is excused when the mapping marks that column as unique.
			if(columns!=null&&columns.length == 1){
				for (Iterator<?> columnIter = table.getColumnIterator(); columnIter.hasNext();) {
					Column column = (Column) columnIter.next();
					//单字段约束，跳过
					if(column.isUnique()&&column.getName().equalsIgnoreCase(columns[0].getName())){
						isk = true;
						break;
					}
				}
				if(isk){
					continue;
				}
			}
			if (logger.isInfoEnabled()) {
				logger.info(new StringBuilder("表： [").append(table.getName()).append("]，")
						.append(" 字段：[").append(columnsStr).append("] 在配置没有索引，实际有建索引")
						.toString());
			}
			checkResult = new CheckResult();
			checkResult.setFdModuleName(fdModuleName);
			// The result is only a suggestion. No "sql" parameter is set; the drop statement
			// appears only inside the suggestion text, with HTML line breaks, and is left for a
			// DBA to decide.
			checkResult.setFdLevelType(LevelType.SUGGEST);
			checkResult.setFdTable(table.getName());
			checkResult.setFdResult(ResourceUtil.getString(
					"sysAdminDbchecker.indexNotMatch",
					"sys-admin", null, columnsStr));
			ResultRepair resultRepair = new ResultRepair();
			// The table and index names come from the database metadata, not from the mapping.
			String sql = DialectExt.buildSqlDropIndex(dialectExt, dialect,
					indexMetadata.getTableName(), indexMetadata.getName(),
					defaultCatalog, defaultSchema, table.isQuoted());
			resultRepair.setFdSuggest(new Suggest(ResourceUtil.getString(
					"sys.admin.suggest", "sys-admin"), 
					new StringBuilder("删除索引可参考sql语句：<br /> ")
					.append(sql)
					.append("<br /><br />提示：需dba决策")
					.toString()));
			checkResult.setResultRepair(resultRepair);
			schemaContext.addCheckResult(checkResult);
		}
	}
}
