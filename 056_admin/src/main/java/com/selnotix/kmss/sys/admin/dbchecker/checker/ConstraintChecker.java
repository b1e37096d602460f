/*
 * Compares the constraints in the Hibernate mapping with those read from database metadata, for
 * each physical table in the context's module scope, and adds a CheckResult to the context for
 * each mismatch. For every table, check runs four passes in a fixed order: configured foreign keys
 * missing from the database, database foreign keys missing from the configuration, configured
 * unique columns or keys missing from the database, and database unique indexes missing from the
 * configuration. Each pass gets the same table metadata, the same module name and the same default
 * catalog and schema. The metadata is null when the table does not exist in the database. A result
 * carries a localized message built from three parameters (the columns, the configured state and
 * the actual state), a level and, where possible, a ResultRepair holding SQL under the "sql"
 * parameter.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker;

import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExt;
import com.selnotix.kmss.sys.admin.dbchecker.checker.dialect.DialectExtFactory;
import com.selnotix.kmss.sys.admin.dbchecker.core.CheckResult;
import com.selnotix.kmss.sys.admin.dbchecker.core.ConfigurationWrapper;
import com.selnotix.kmss.sys.admin.dbchecker.core.ICheckerContext;
import com.selnotix.kmss.sys.admin.dbchecker.core.ISchemaChecker;
import com.selnotix.kmss.sys.admin.dbchecker.core.LevelType;
import com.selnotix.kmss.sys.admin.dbchecker.core.NullResultRepairStrategy;
import com.selnotix.kmss.sys.admin.dbchecker.core.ResultRepair;
import com.selnotix.kmss.sys.admin.dbchecker.core.Suggest;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ColumnMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.DatabaseMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.ForeignKeyMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.IndexMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.PrimaryKeyMetadata;
import com.selnotix.kmss.sys.admin.dbchecker.metadata.TableMetadata;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.cfg.Environment;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.MySQLDialect;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.ForeignKey;
import org.hibernate.mapping.PrimaryKey;
import org.hibernate.mapping.Table;
import org.hibernate.mapping.UniqueKey;

/**
 * 检测约束：外键约束与唯一约束
 * 
 */
public class ConstraintChecker implements ISchemaChecker{

	private static final Log logger =
            LogFactory.getLog(ConstraintChecker.class);

	/**
	 * Entry point. It resolves the shared inputs once and then runs the four passes per table, so
	 * all results for one table are added together before the next table starts.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void check(ICheckerContext schemaContext) throws Exception {
		logger.info("开始检测约束信息...");
		long start = System.currentTimeMillis();
		ConfigurationWrapper configuration = schemaContext.getConfiguration();
		DatabaseMetadata databaseMetadata = schemaContext.getDatabaseMetadata();
		Dialect dialect = schemaContext.getDialect();
		// These defaults replace a null schema or catalog on a table. They are used both for the
		// metadata lookup and for qualifying names in the generated repair SQL.
		String defaultCatalog = configuration.getProperty(Environment.DEFAULT_CATALOG);
        String defaultSchema = configuration.getProperty(Environment.DEFAULT_SCHEMA);
        // May be null. The run still continues: only the builtin-index filter in
        // columnUkNotMatchCheck1 checks for null, and the drop-SQL builders receive the value
        // unchanged.
        DialectExt dialectExt = DialectExtFactory.getDialectExt(dialect);
        if (dialectExt == null) {
        	logger.warn("该工具不支持方言：[" + dialect + "] 的字段类型、字段长度或精度的检测");
		}
        Iterator<Table> tbIter = configuration.getCheckTables(schemaContext.getCheckModuleScope());
        while (tbIter.hasNext()) {
			Table table = tbIter.next();
			// Hibernate reports subselect and abstract union tables as non-physical, so they have
			// no real constraints to compare.
			if (!table.isPhysicalTable()) {
				continue;
			}
			// A null result means the table was not found. Each pass branches on that null rather
			// than this loop skipping the table.
			TableMetadata tableInfo = databaseMetadata.getTableMetadata(table.getName(),
					table.getSchema() == null ? defaultSchema : table.getSchema(),
					table.getCatalog() == null ? defaultCatalog : table.getCatalog(), table.isQuoted());
			String fdModelName = configuration.getModuleNameByTableName(table.getName());

			// 表结构中，被添加了外键约束，但元数据中未检测到已存在
			columnFkNotMatchCheck0(schemaContext, configuration, dialectExt, dialect, defaultCatalog, defaultSchema, table,
					tableInfo, fdModelName);
			// 在元数据中已存在外键，但配置信息中并不存在该外键
			columnFkNotMatchCheck1(schemaContext, configuration, dialect, defaultCatalog, defaultSchema, table, tableInfo,
					fdModelName);

			// 表约束中，字段存在唯一约束或唯一性索引，但元数据中未检测到
			columnUkNotMatchCheck0(schemaContext, configuration, dialect, defaultCatalog, defaultSchema, table, tableInfo,
					fdModelName);

			// 在元数据中已存在唯一性索引或唯一键，但配置信息中并不存在该索引或联合主键
			columnUkNotMatchCheck1(schemaContext, configuration, dialectExt, dialect, defaultCatalog, defaultSchema, table,
					tableInfo, fdModelName);
		}
        logger.info("检测约束信息完成。耗时：" + (System.currentTimeMillis() - start) + "毫秒");
	}

	/**
	 * <pre>
	 * 配置中存在外键，实际环境中不存在
	 * </pre>
	 */
	private void columnFkNotMatchCheck0(ICheckerContext schemaContext, ConfigurationWrapper configuration,
			DialectExt dialectExt, Dialect dialect, String defaultCatalog, String defaultSchema, Table table,
			TableMetadata tableInfo, String fdModelName) {

		// A configured key is reported only if it is physical, is not found by name, and no
		// database key covers the same columns.
		Iterator<?> fkIter = table.getForeignKeyIterator();
		while (fkIter.hasNext()) {
			ForeignKey fk = (ForeignKey) fkIter.next();
			if (fk.isPhysicalConstraint()) {
				boolean create = false;
				// 外键在元数据中不存在才需要检测，否则不需要检测
				if (tableInfo != null) {
					if (tableInfo.getForeignKeyMetadata(fk.getName()) == null) {
						// On MySQL a missing foreign key name is also accepted if an index with
						// that name exists. So a key whose name appears only as an index counts as
						// present.
						if (dialect instanceof MySQLDialect) {
							// mysql需额外判断
							if(tableInfo.getIndexMetadata(fk.getName()) == null) {
								create = true;
							}
						} else {
							create = true;
						}
					}
				} else {
					// If the table is missing, every configured physical key counts as absent.
					create = true;
				}
				// A second, name-independent test. Example: configured FK_A on fd_x, and the
				// database has FK_B on fd_x. Then create may be true, but the column match hits
				// here and the key is skipped.
				if(tableInfo != null){
					// 外键在元数据中不存在才需要检测，否则不需要检测
					boolean hasFk = false;
					Iterator<ForeignKeyMetadata> fkmdIter = tableInfo.getForeignKeyMetadata();
					while (fkmdIter.hasNext()){
						ForeignKeyMetadata foreignKeyMetadata = fkmdIter.next();
						if(CheckerHelper.isSameColumn(fk.getColumns(), Arrays.asList(foreignKeyMetadata.getColumns()))){
							hasFk = true;
							break;
						}
					}
					if(hasFk){
						continue;
					}
				}

				if (create) {
					logger.info("表： [" + table.getName() + "]，字段 ["
							+ CheckerHelper.join(fk.getColumns()) + "] 外键约束不匹配，配置为：存在外键，实际为：不存在外键");
					CheckResult checkResult = new CheckResult();
					checkResult.setFdModuleName(fdModelName);
					// SUGGEST is the level when only the key is missing. It is raised to ERROR
					// below when the whole table is missing.
					checkResult.setFdLevelType(LevelType.SUGGEST);
					checkResult.setFdTable(table.getName());
					// The order is columns, configured state ("exists"), actual state ("does not
					// exist"). columnFkNotMatchCheck1 swaps the last two.
					Object[] params = new String[] { CheckerHelper.join(fk.getColumns()),
							ResourceUtil.getString("sys-admin:sysAdminDbchecker.foreignKeyMatch.exist"), ResourceUtil.getString("sys-admin:sysAdminDbchecker.foreignKeyMatch.notExist") };
					checkResult.setFdResult(ResourceUtil.getString("sysAdminDbchecker.foreignKeyMatch",
							"sys-admin", null, params));

					// The repair is Hibernate's own create statement for this key, qualified with
					// the default catalog and schema.
					String createForeignKeySql = fk.sqlCreateString(dialect, configuration.getMapping(),
							defaultCatalog, defaultSchema);

					ResultRepair resultRepairNew = new ResultRepair();
					resultRepairNew.setParameter("sql", createForeignKeySql);
					checkResult.setResultRepair(resultRepairNew);
					
					// For a missing table the level becomes ERROR, and the repair is replaced by
					// one built the same way.
					if(tableInfo == null){
						checkResult.setFdLevelType(LevelType.ERROR);
						
						ResultRepair resultRepair = new ResultRepair();
						String sql = fk.sqlCreateString(dialect, configuration.getMapping(),
								defaultCatalog, defaultSchema);
						resultRepair.setParameter("sql", sql);

						checkResult.setResultRepair(resultRepair);
					}
					schemaContext.addCheckResult(checkResult);
				}
			}
		}
	}

	/**
	 * <pre>
	 *  实际环境下存在，而配置中并不存在必须记录问题，由管理员自行处理
	 * </pre>
	 */
	private void columnFkNotMatchCheck1(ICheckerContext schemaContext, ConfigurationWrapper configuration, Dialect dialect,
			String defaultCatalog, String defaultSchema, Table table, TableMetadata tableInfo, String fdModelName) {

		if (tableInfo == null) {
            // 表在环境中不存在
            return;
        }
		// find is reset for each database key, so a match on one key does not carry over to the
		// next.
		boolean find = false;
		Iterator<ForeignKeyMetadata> fkmIter = tableInfo.getForeignKeyMetadata();
		while (fkmIter.hasNext()) {
			find = false;
			ForeignKeyMetadata foreignKeyMetadata = fkmIter.next();
			List<ColumnMetadata> columnsInfo = Arrays.asList(foreignKeyMetadata.getColumns());
			Iterator<?> fkIter = table.getForeignKeyIterator();
			while (fkIter.hasNext()) {
				ForeignKey foreignKey = (ForeignKey) fkIter.next();
				// The first test is the name, compared ignoring case, and only against physical
				// configured keys.
				if (foreignKey.isPhysicalConstraint()
						&& (foreignKey.getName()).equalsIgnoreCase(foreignKeyMetadata.getName())) {
					find = true;
					break;
				}
				// A configured key with no columns cannot match by columns, so it is skipped after
				// the name test.
				List<?> columns = foreignKey.getColumns();
				if (columns == null || columns.isEmpty()) {
					continue;
				}
				if (foreignKey.isPhysicalConstraint()) {
					// The column comparison ignores order. A database key on (b, a) matches a
					// configured key on (a, b) even when the names differ.
					find = CheckerHelper
							.isSameColumnWithoutOrder(columns, columnsInfo);
					if (find) {
						logger.debug("表: [" + table.getName() + "]，外键：["
								+ CheckerHelper.join(columns)
								+ "] 已经存在其他相同字段的外键：[" + foreignKeyMetadata.getName() + "]");
						break;
					}
				}
			}
			// No configured key matched by name or columns. This is always reported as ERROR, and
			// the repair drops the database key.
			if (!find) {
				String columnsStr = CheckerHelper.join(columnsInfo);
				logger.info("表： [" + table.getName() + "]，字段 ["
						+ columnsStr + "] 外键约束不匹配，配置为：不存在外键，实际为：存在外键");
				CheckResult checkResult = new CheckResult();
				checkResult.setFdModuleName(fdModelName);
				checkResult.setFdLevelType(LevelType.ERROR);
				checkResult.setFdTable(table.getName());
				Object[] params = new String[] { columnsStr,
						ResourceUtil.getString("sys-admin:sysAdminDbchecker.foreignKeyMatch.notExist"), ResourceUtil.getString("sys-admin:sysAdminDbchecker.foreignKeyMatch.exist") };

				checkResult.setFdResult(ResourceUtil.getString("sysAdminDbchecker.foreignKeyMatch",
						"sys-admin", null, params));

				// 修复方案为删除配置中不存在的外键
				ResultRepair resultRepair = new ResultRepair();
				// The drop text comes from the dialect and is placed between the qualified table
				// name and the database key's name. It relies on the dialect string carrying its
				// own surrounding spaces.
				String sql = "alter table "
						+ table.getQualifiedName(dialect, defaultCatalog, defaultSchema) + 
						dialect.getDropForeignKeyString() + foreignKeyMetadata.getName();
				resultRepair.setParameter("sql", sql);

				checkResult.setResultRepair(resultRepair);
				schemaContext.addCheckResult(checkResult);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void columnUkNotMatchCheck0(ICheckerContext schemaContext, ConfigurationWrapper configuration, Dialect dialect,
			String defaultCatalog, String defaultSchema, Table table, TableMetadata tableInfo, String fdModelName) {
		// Single unique columns are checked first, then composite unique keys. Both report
		// configured uniqueness that the database lacks.
		Iterator<Column>	columns = table.getColumnIterator();
		// 1. 字段
		while (columns.hasNext()) {
			Column column = columns.next();
			uniqueCheck(schemaContext, dialect, table, tableInfo, column, fdModelName);
		}

		// 2. 联合索引、联合唯一约束
		Iterator<?> ukIter = table.getUniqueKeyIterator();
		while (ukIter.hasNext()) {
			UniqueKey uniqueKey = (UniqueKey) ukIter.next();
			uniqueKeyCheck(schemaContext, configuration, dialect, defaultCatalog, defaultSchema, table, tableInfo, fdModelName, uniqueKey);
		}
		
	}

	private void uniqueCheck(ICheckerContext schemaContext, Dialect dialect, Table table, TableMetadata tableInfo,
			Column column, String fdModelName) {
		// 只检测按方言会生成唯一约束的字段
		boolean hasUk = false;
		// A nullable unique column is checked only when the dialect's supportsNotNullUnique is
		// true. This matches the condition Hibernate uses when it emits a column unique
		// constraint.
		boolean useUniqueConstraint = column.isUnique()
				&& (!column.isNullable() || dialect.supportsNotNullUnique());
		if (useUniqueConstraint) {
			if (tableInfo != null) {
                // Only a unique index with exactly one column satisfies the column. Example:
                // fd_code is unique, but the database has only a unique index on (fd_code,
                // fd_org). That index is skipped, so the column is reported.
                Iterator<IndexMetadata> idxIter = tableInfo.getIndexMetadata();
                while (idxIter.hasNext()) {
                    IndexMetadata indexMetadata = idxIter.next();
                    if (!indexMetadata.isUnique()) {
                        continue;
                    }
                    ColumnMetadata[] columnMetadatas = indexMetadata.getColumns();
                    int ml = columnMetadatas.length;
                    if (ml != 1) {
                        continue;
                    }
                    ColumnMetadata columnMetadata = columnMetadatas[0];
                    // 以指定的字符串比较此字符串，忽略大小写。
                    if (columnMetadata.getName().equalsIgnoreCase(column.getName())) {
                        hasUk = true;
                        break;
                    }

                }
                if (hasUk) {
                    return;
                }
            }

            // The column is wrapped in a list only to reuse CheckerHelper.join for the message.
            List<Column> colList = new ArrayList<Column>();
            colList.add(column);

            if (logger.isInfoEnabled()) {
                logger.info("表： [" + table.getName() + "]，字段 ["
                        + CheckerHelper.join(colList) + "] 唯一约束不匹配，配置为：唯一，实际为：不唯一");
            }
            CheckResult checkResult = new CheckResult();
            checkResult.setFdModuleName(fdModelName);
            // Reported as INFO with no repair, even when the table is missing.
            checkResult.setFdLevelType(LevelType.INFO);
            checkResult.setFdTable(table.getName());
            Object[] params = new String[] { CheckerHelper.join(colList),
                    ResourceUtil.getString("sys-admin:sysAdminDbchecker.unique.true"),
                    ResourceUtil.getString("sys-admin:sysAdminDbchecker.unique.false") };

            checkResult.setFdResult(ResourceUtil.getString(
                    "sysAdminDbchecker.uniqueKeyNotMatch", "sys-admin", null,
                    params));
            schemaContext.addCheckResult(checkResult);
        }
	}

	/**
	 * Handles one configured composite unique key. An existing unique index satisfies it either by
	 * name or by columns.
	 */
	private void uniqueKeyCheck(ICheckerContext schemaContext, ConfigurationWrapper configuration, Dialect dialect,
			String defaultCatalog, String defaultSchema, Table table, TableMetadata tableInfo,
			String fdModelName, UniqueKey uniqueKey) {
		// 如配置有联合唯一性约束
		// 1. 数据库不存在该唯一性索引；记录问题
		// 2. 数据库存在该唯一性索引，但与配置信息不一致；忽略
		if (tableInfo != null && tableInfo.getIndexMetadata(uniqueKey.getName()) != null
				&& tableInfo.getIndexMetadata(uniqueKey.getName()).isUnique()) {
			// A unique index with the key's name is enough. Any difference in its columns is
			// ignored.
			return;
		} else {
			// Without a name match, any unique index whose columns pass CheckerHelper.isSameColumn
			// against the key also satisfies it.
			if (tableInfo != null) {
                Iterator<IndexMetadata> idxIter = tableInfo.getIndexMetadata();
                while (idxIter.hasNext()) {
                    IndexMetadata indexMetadata = idxIter.next();
                    if (!indexMetadata.isUnique()) {
                        continue;
                    }
                    ColumnMetadata[] columnMetadatas = indexMetadata.getColumns();
                    boolean result = CheckerHelper.isSameColumn(Arrays.asList(columnMetadatas), uniqueKey.getColumns());
                    if (result) {
                        return;
                    }
                }
            }
			
			logger.info("表： [" + table.getName() + "]，字段 ["
					+ CheckerHelper.join(uniqueKey.getColumns()) + "] 唯一约束不匹配，配置为：唯一，实际为：不唯一");
			CheckResult checkResult = new CheckResult();
			checkResult.setFdModuleName(fdModelName);
			// Stays INFO without a repair when the table exists. It becomes ERROR with Hibernate's
			// create SQL only when the table is missing.
			checkResult.setFdLevelType(LevelType.INFO);
			checkResult.setFdTable(table.getName());
			Object[] params = new String[] { CheckerHelper.join(uniqueKey.getColumns()),
					ResourceUtil.getString("sys-admin:sysAdminDbchecker.unique.true"), ResourceUtil.getString("sys-admin:sysAdminDbchecker.unique.false") };


			checkResult.setFdResult(ResourceUtil.getString(
					"sysAdminDbchecker.uniqueKeyNotMatch", "sys-admin", null,
					params));
			if(tableInfo == null){
				checkResult.setFdLevelType(LevelType.ERROR);
				
				ResultRepair resultRepair = new ResultRepair();
				String sql = uniqueKey.sqlCreateString(dialect, configuration.getMapping(),
						defaultCatalog, defaultSchema);
				resultRepair.setParameter("sql", sql);

				checkResult.setResultRepair(resultRepair);
			}
			schemaContext.addCheckResult(checkResult);
		}
	}

	/**
	 * 1. 在数据库中存在唯一性索引约束，而在配置信息中不存在唯一性索引约束；删除
	 * 
	 * 2. 数据库中唯一性索引与配置信息不一致，且不能使用ddl修复方式；必须告知管理员，由管理员做决定，提供删除方式；方便管理员删除；
	 */
	private void columnUkNotMatchCheck1(ICheckerContext schemaContext, ConfigurationWrapper configuration,
			DialectExt dialectExt, Dialect dialect, String defaultCatalog, String defaultSchema, Table table,
			TableMetadata tableInfo, String fdModelName) {
		// Without metadata there are no database indexes to compare.
		if (tableInfo == null) {
            // 表在环境中不存在
            return;
        }
		boolean hasK = false;
		Iterator<?> idxIter = tableInfo.getIndexMetadata();
		while (idxIter.hasNext()) {
			// hasK is reset for each index, because the single-column and unique-key searches
			// below both set it.
			hasK = false;
			IndexMetadata indexMetadata = (IndexMetadata) idxIter.next();
			if (!indexMetadata.isUnique()) {
				continue;
			}
			ColumnMetadata[] columnMetadatas = indexMetadata.getColumns();
			// 数据库自动生成的内置索引，过滤
			if (dialectExt != null && dialectExt.isBuiltinIndex(indexMetadata)) {
				continue;
			}
			
			// 主键不做判断
			PrimaryKey primaryKey = table.getPrimaryKey();
			if (primaryKey != null) {
				List<?> columnList = primaryKey.getColumns();
				if (CheckerHelper.isSameColumn(Arrays.asList(columnMetadatas), columnList)) {
					continue;
				}
			}
			
			// 数据库中的主键不做判断
			PrimaryKeyMetadata primaryKey2 = tableInfo.getPrimaryKey();
			if (primaryKey2 != null) {
				List<ColumnMetadata> columnsInfo = Arrays.asList(tableInfo.getPrimaryKey().getColumns());
				if (CheckerHelper.isSameColumnWithoutOrder(Arrays.asList(columnMetadatas), columnsInfo)) {
					continue;
				}
			}

			// 配置为唯一的单个字段不作判断
			if (columnMetadatas.length == 1) {
				Iterator<?> colIter = table.getColumnIterator();
				while (colIter.hasNext()) {
					Column column = (Column) colIter.next();
					if (column.isUnique()
							&& column.getName().equalsIgnoreCase(columnMetadatas[0].getName())) {
						hasK = true;
						break;
					}
				}
				if (hasK) {
					continue;
				}
			}

			// Configured unique keys match by name (ignoring case) or by columns. Either one marks
			// the index as expected.
			Iterator<?> ukSubIter = table.getUniqueKeyIterator();
			while (ukSubIter.hasNext()) {
				UniqueKey uniqueKey = (UniqueKey) ukSubIter.next();
				if (uniqueKey.getName().equalsIgnoreCase(indexMetadata.getName())) {
					hasK = true;
					break;
				}
				if (CheckerHelper.isSameColumn(Arrays.asList(columnMetadatas),
						uniqueKey.getColumns())) {
					hasK = true;
					break;
				}
			}
			// The remaining unique indexes are reported as ERROR, with the configured state "not
			// unique" and the actual state "unique".
			if (!hasK) {
				String columnsStr = CheckerHelper.join(Arrays.asList(columnMetadatas));
				logger.info("表： [" + table.getName() + "]，字段 ["
						+ columnsStr + "] 唯一约束不匹配，配置为：不唯一，实际为：唯一");
				CheckResult checkResult = new CheckResult();
				checkResult.setFdModuleName(fdModelName);
				checkResult.setFdLevelType(LevelType.ERROR);
				checkResult.setFdTable(table.getName());
				Object[] params = new String[] { columnsStr, ResourceUtil.getString("sys-admin:sysAdminDbchecker.unique.false"),
						ResourceUtil.getString("sys-admin:sysAdminDbchecker.unique.true") };

				checkResult.setFdResult(ResourceUtil.getString(
						"sysAdminDbchecker.uniqueKeyNotMatch", "sys-admin", null,
						params));

				// 修复建议两种：自动修复，手动修复
				ResultRepair resultRepair = new ResultRepair();
				String sql = "";

				// Maps the index columns back to configured Columns. When this returns null, the
				// loop moves on and nothing is added to the context for this index.
				Column[] columns = CheckerHelper.getColumn(table, columnMetadatas);
				if (columns == null) {
					logger.debug("表： [" + table.getName()
							+ "] 在配置中没有找到联合字段 [" + columnsStr + "]");
					continue;
				}

				// For dialects that put unique constraints in create or alter table, isGenerated
				// decides whether Hibernate would have produced a constraint. If not, sql stays
				// null and a manual suggestion is given.
				if (dialect.supportsUniqueConstraintInCreateAlterTable()) {
					if (isGenerated(dialect, Arrays.asList(columns).iterator())) {
						// On MySQL the index is always dropped as an index, even when the metadata
						// marks it as a unique key constraint.
						if (indexMetadata.isUniqueKeyConstraint() && !(dialect instanceof MySQLDialect)) {
							sql = DialectExt.buildSqlDropConstraint(dialectExt, dialect,
									defaultCatalog, defaultSchema, indexMetadata.getTableName(),
									indexMetadata.getName(), table.isQuoted());
						} else {
							sql = DialectExt.buildSqlDropIndex(dialectExt, dialect,
									indexMetadata.getTableName(), indexMetadata.getName(),
	                                defaultCatalog, defaultSchema, table.isQuoted());
						}
					} else {
						sql = null;
					}
				} else {
					// 说明是索引
					if (!indexMetadata.isUniqueKeyConstraint()) {
						sql = DialectExt.buildSqlDropIndex(dialectExt, dialect,
								indexMetadata.getTableName(), indexMetadata.getName(),
                                defaultCatalog, defaultSchema, table.isQuoted());
					} else {
						sql = DialectExt.buildSqlDropConstraint(dialectExt, dialect,
								defaultCatalog, defaultSchema, indexMetadata.getTableName(),
								indexMetadata.getName(), table.isQuoted());
					}
				}
				// When there is no usable SQL, the repair carries only a suggestion that a DBA
				// must decide, and uses NullResultRepairStrategy as its strategy.
				if (StringUtil.isNotNull(sql)) {
					resultRepair.setParameter("sql", sql);
				} else {
					resultRepair.setFdSuggest(new Suggest(
							ResourceUtil.getString("sys-admin:sysAdminDbchecker.mustRepair"),
							"提示：需dba决策"));
		            resultRepair.setFdResultRepairStrategy(NullResultRepairStrategy.class);
				}

				checkResult.setResultRepair(resultRepair);
				schemaContext.addCheckResult(checkResult);
			}
		}
	}

	/*
	 * 构建sql建议语句时，需要判断该唯一性索引是否存在问题，如果不存在问题，则无需修复，从而过滤
	 */
	private boolean isGenerated(Dialect dialect, Iterator<?> iter) {
		// If the dialect supports nullable unique columns, every column set counts as generated.
		if (dialect.supportsNotNullUnique()) {
            // 支持非空唯一约束，认为都产生了唯一约束
            return true;
        }
		//不支持非空唯一约束的，存在可为空的字段则不产生唯一约束
       while (iter.hasNext()) {
            // Otherwise one nullable column is enough to return false. Example: (a not null, b
            // nullable) gives false, which leads to the manual suggestion.
            if (((Column) iter.next()).isNullable()) {
                return false;
            }
        }
		
		return true;
	}
	

}
