/*
 * Runs Hibernate schema migration with bookkeeping around the standard steps. doMigration prepares
 * the generation targets and calls performMigration, which handles auxiliary objects, then calls
 * the protected performTablesMigration once per namespace, creates missing sequences, and only
 * after every namespace adds foreign keys. The protected performTablesMigration hashes each mapped
 * table's DDL with MD5 and compares it with the digests saved by the previous run. It then
 * delegates to the private overload, which creates, alters and indexes tables against a
 * KmssDatabaseInformationImpl. Statements issued through this class's applySqlString collect
 * failures in a static list, which doMigration writes to an errors file at the end.
 */
package com.selnotix.kmss.sys.hibernate.tool.schema.internal;

import com.selnotix.kmss.common.AppContext;
import com.selnotix.kmss.sys.hibernate.HibernateContext;
import com.selnotix.kmss.sys.hibernate.IDataBaseAdapter;
import com.selnotix.kmss.sys.hibernate.IDynamicMetadataBuilder;
import com.selnotix.kmss.sys.hibernate.tool.schema.extract.internal.KmssDatabaseInformationImpl;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.apache.commons.io.FileUtils;
import org.hibernate.boot.Metadata;
import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.relational.AuxiliaryDatabaseObject;
import org.hibernate.boot.model.relational.Database;
import org.hibernate.boot.model.relational.Namespace;
import org.hibernate.boot.model.relational.Sequence;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.jdbc.env.spi.IdentifierHelper;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;
import org.hibernate.engine.jdbc.internal.FormatStyle;
import org.hibernate.engine.jdbc.internal.Formatter;
import org.hibernate.internal.util.StringHelper;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.ForeignKey;
import org.hibernate.mapping.Index;
import org.hibernate.mapping.ManyToOne;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.Selectable;
import org.hibernate.mapping.SimpleValue;
import org.hibernate.mapping.Table;
import org.hibernate.mapping.UniqueKey;
import org.hibernate.mapping.Value;
import org.hibernate.resource.transaction.spi.DdlTransactionIsolator;
import org.hibernate.tool.schema.extract.spi.ColumnInformation;
import org.hibernate.tool.schema.extract.spi.DatabaseInformation;
import org.hibernate.tool.schema.extract.spi.ForeignKeyInformation;
import org.hibernate.tool.schema.extract.spi.IndexInformation;
import org.hibernate.tool.schema.extract.spi.NameSpaceTablesInformation;
import org.hibernate.tool.schema.extract.spi.SequenceInformation;
import org.hibernate.tool.schema.extract.spi.TableInformation;
import org.hibernate.tool.schema.internal.GroupedSchemaMigratorImpl;
import org.hibernate.tool.schema.internal.Helper;
import org.hibernate.tool.schema.internal.HibernateSchemaManagementTool;
import org.hibernate.tool.schema.internal.exec.GenerationTarget;
import org.hibernate.tool.schema.internal.exec.JdbcContext;
import org.hibernate.tool.schema.spi.CommandAcceptanceException;
import org.hibernate.tool.schema.spi.ExecutionOptions;
import org.hibernate.tool.schema.spi.Exporter;
import org.hibernate.tool.schema.spi.SchemaFilter;
import org.hibernate.tool.schema.spi.TargetDescriptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.DigestUtils;

/**
 * 自动迁移数据库表
 */
public class KmssGroupedSchemaMigratorImpl extends GroupedSchemaMigratorImpl {

	private static final Logger log = LoggerFactory
			.getLogger(KmssGroupedSchemaMigratorImpl.class);

	/**
	 * File names passed to the dynamic metadata builder's saveDDLFile: the per-table DDL log, the
	 * failed statements, the foreign-key DDL, and the tableName=digest lines compared between
	 * runs.
	 */
	private static final String ddlFileName = "tables_ddl.txt";

	private static final String errorFileName = "errors_ddl.txt";

	private static final String foreignKeyName = "foreignkey_ddl.txt";

	private static final String ddlFileNameMd5 = "tables_ddl_md5.txt";

	/**
	 * 执行失败的SQL语句
	 */
	private static List<String> sqlErrorList = new ArrayList<String>();

	/**
	 * 索引检查重复处理
	 */
	private static Map<String, String> indexMap = new HashMap<String, String>();

	/**
	 * 动态元数据处理接口实现类
	 */
	private IDynamicMetadataBuilder dynamicMetadataBuilder = null;

	public KmssGroupedSchemaMigratorImpl(HibernateSchemaManagementTool tool,
			SchemaFilter schemaFilter) {
		super(tool, schemaFilter);
	}

	/**
	 * 创建/更新表,然后创建索引和唯一索引
	 * 
	 * @return NameSpaceTablesInformation
	 */
	@SuppressWarnings("deprecation")
	private NameSpaceTablesInformation performTablesMigration(Metadata metadata,
			DatabaseInformation existingDatabase, ExecutionOptions options,
			Dialect dialect, Formatter formatter,
			Set<String> exportIdentifiers, boolean tryToCreateCatalogs,
			boolean tryToCreateSchemas, Set<Identifier> exportedCatalogs,
			Namespace namespace, GenerationTarget[] targets, Object flag) {

		// Works in two passes over the namespace's tables. The first pass creates tables that are
		// missing from existingDatabase and alters existing physical ones. The second adds indexes
		// and unique keys, so no index is issued before every table of the namespace has had its
		// create or alter statements. The returned information holds only tables that already
		// existed, and performMigration later uses it for foreign keys. The trailing extra
		// parameter only gives this overload a signature distinct from the protected one, which
		// passes null.
		NameSpaceTablesInformation tablesInformation = new NameSpaceTablesInformation(
				metadata.getDatabase().getJdbcEnvironment()
						.getIdentifierHelper());

		// A namespace rejected by the schema filter gets the empty information object back without
		// any DDL being issued.
		if (schemaFilter.includeNamespace(namespace)) {

			// Runs before any table DDL, so schema or catalog creation, when the two try flags
			// allow it, comes before the tables placed in them.
			createSchemaAndCatalog(existingDatabase, options, dialect,
					formatter, tryToCreateCatalogs, tryToCreateSchemas,
					exportedCatalogs, namespace, targets);

			// start and end bracket only the create/alter pass; the index pass is not included in
			// the logged time.
			long start = System.currentTimeMillis();
			log.info("\u6b63\u5728\u68c0\u67e5\u6570\u636e\u5e93\u8868\u4fe1\u606f.");
			// One metadata read for the whole namespace; each mapped table is then looked up in
			// this snapshot instead of being queried separately.
			NameSpaceTablesInformation tables = existingDatabase
					.getTablesInformation(namespace);
			log.info("\u6570\u636e\u5e93\u8868 -> \u6570\u91cf:" + namespace.getTables().size());

			int createNumber = 0;
			int updateNumber = 0;

			// Both passes touch only tables that pass the schema filter and are physical in the
			// mapping.
			for (Table table : namespace.getTables()) {
				if (schemaFilter.includeTable(table)
						&& table.isPhysicalTable()) {

					checkExportIdentifier(table, exportIdentifiers);

					TableInformation tableInformation = tables
							.getTableInformation(table);

					// No matching table in the database means the table is new. It is created in
					// full and is not added to tablesInformation.
					if (tableInformation == null) {
						// 创建新表
						createNumber++;
						log.debug("\u6b63\u5728\u521b\u5efa\u8868:" + table.getName());
						createTable(table, dialect, metadata, formatter,
								options, targets);
					} else if (tableInformation != null
							&& tableInformation.isPhysicalTable()) {
						// Only existing physical tables are recorded in the result and altered; an
						// existing entry that is not a physical table gets no DDL at all.
						updateNumber++;
						log.debug("\u6b63\u5728\u66f4\u65b0\u8868:" + table.getName());
						tablesInformation.addTableInformation(tableInformation);
						// 更新表结构
						migrateTable(table, tableInformation, dialect,
								metadata, formatter, options, targets);
					}
				}

			}
			log.info("\u521b\u5efa\u8868 -> \u6570\u91cf:" + createNumber);
			log.info("\u66f4\u65b0\u8868 -> \u6570\u91cf:" + updateNumber);

			long end = System.currentTimeMillis();
			log.info("\u5b8c\u6210\u6570\u636e\u5e93\u8868\u4fe1\u606f,\u65f6\u95f4:" + (end - start) + "\u6beb\u79d2");
			log.info("\u6b63\u5728\u68c0\u67e5\u6570\u636e\u5e93\u7d22\u5f15/\u552f\u4e00\u7d22\u5f15\u4fe1\u606f.");

			for (Table table : namespace.getTables()) {
				if (schemaFilter.includeTable(table)
						&& table.isPhysicalTable()) {

					// Looked up in the result built above, not in the database snapshot. Tables
					// created in the first pass therefore get null here, and all their indexes are
					// treated as missing. The condition admits both null and physical entries,
					// which covers every table reaching this point.
					TableInformation tableInformation = tablesInformation
							.getTableInformation(table);

					if (tableInformation == null
							|| (tableInformation != null && tableInformation
									.isPhysicalTable())) {
						// 创建索引
						applyIndexes(table, tableInformation, dialect,
								metadata, formatter, options, targets);
						// 创建唯一索引
						applyUniqueKeys(table, tableInformation, dialect,
								metadata, formatter, options, targets);
					}
				}
			}
			log.info("\u5b8c\u6210\u68c0\u67e5\u6570\u636e\u5e93\u7d22\u5f15/\u552f\u4e00\u7d22\u5f15\u4fe1\u606f.");
		}
		return tablesInformation;
	}

	/**
	 * 按索引名称匹配索引
	 */
	private IndexInformation findMatchingIndex(Index index,
			TableInformation tableInformation) {
		// Exact lookup by the mapped index name. An index that exists in the database under
		// another name falls through to the column comparison in getIndex.
		return tableInformation
				.getIndex(Identifier.toIdentifier(index.getName()));
	}

	/**
	 * 按索引字段匹配索引
	 */
	private IndexInformation findMatchingIndexByColumn(Index index,
			TableInformation tableInformation) {
		// Delegates to getIndex, which matches on column names instead of the index name.
		return getIndex(tableInformation, index);
	}

	/**
	 * Searches the existing indexes for one with the same column count as the mapped index, whose
	 * columns match the mapped columns by case-insensitive name. The existing index's canonical
	 * column names are collected in indexMath until their count reaches the mapped span.
	 */
	private IndexInformation getIndex(TableInformation tableInformation,
			Index index) {
		Iterable<IndexInformation> it = tableInformation.getIndexes();
		IndexInformation existIndexInformation = null;
		try {
			Iterator<IndexInformation> iter = it.iterator();
			Map<String, Boolean> indexMath = new HashMap<String, Boolean>();
			int span = index.getColumnSpan(); // 索引使用的字段
			// Example: mapped index on (FD_A, FD_B), span 2. Candidate (fd_a, fd_c) matches FD_A,
			// so the map holds fd_a, that candidate is remembered, and the loop goes on. Candidate
			// (fd_a, fd_b) then matches both columns, so the map holds fd_a and fd_b. Its size of
			// 2 equals the span, the loop ends, and this second candidate is returned.
			while (iter.hasNext() && indexMath.size() != span) {
				IndexInformation indexInformation = iter.next();
				int columnSize = indexInformation.getIndexedColumns().size();
				// A candidate with a different column count is skipped, so an index covering extra
				// columns never counts as a match.
				if (columnSize == span) {
					Iterator<Column> columns = index.getColumnIterator();
					while (columns.hasNext()) {
						Column column = columns.next();
						// 这里有可能被装饰字段,会导致不匹配,有可能不重复创建索引
						String columnName = column.getName();
						List<ColumnInformation> columns2 = indexInformation
								.getIndexedColumns();
						for (ColumnInformation columnInformation : columns2) {
							String canonicalName = columnInformation
									.getColumnIdentifier().getCanonicalName();
							// Compared in lower case on both sides because metadata may report
							// names in a different case from the mapping.
							if (canonicalName.toLowerCase()
									.equals(columnName.toLowerCase())) {
								indexMath.put(canonicalName, Boolean.TRUE);
								// The remembered candidate is the last one that matched any single
								// column. The map is not reset between candidates.
								existIndexInformation = indexInformation;
								break;
							}
						}
					}
				}
			}
			if (1 < span) {
				log.debug("\u5b58\u5728\u590d\u5408\u7d22\u5f15:" + index.getName() + ",\u8868:"
						+ tableInformation.getName());
			}
			// An empty map means no column matched anywhere. existIndexInformation is only set
			// together with a put, so it is null here as well.
			if (indexMath.isEmpty()) {
				return existIndexInformation;
			} else if (indexMath.size() != span) {
				return null;
			}
			return existIndexInformation;
		} catch (Exception e) {
			log.error("\u5b9e\u73b0\u7d22\u5f15\u68c0\u67e5\u662f\u5426\u5b58\u5728", e);
		}
		return existIndexInformation;
	}

	/**
	 * 创建/更新表、序列,所有表处理完成后再处理外键
	 */
	@SuppressWarnings("unused")
	private void performMigration(Metadata metadata,
			DatabaseInformation existingDatabase, ExecutionOptions options,
			Dialect dialect, GenerationTarget... targets) {
		// Order of work: auxiliary object drops, then auxiliary objects not flagged
		// beforeTablesOnCreation, then tables, indexes and sequences per namespace, then foreign
		// keys for all namespaces, then auxiliary objects flagged beforeTablesOnCreation.
		// existingDatabase is used here only for sequence lookups; table comparison uses the
		// information built inside the protected performTablesMigration. Formatting follows the
		// configuration values; otherwise statements go out unformatted.
		final boolean format = Helper.interpretFormattingEnabled(options
				.getConfigurationValues());
		final Formatter formatter = format ? FormatStyle.DDL.getFormatter()
				: FormatStyle.NONE.getFormatter();

		// Shared by the tables and sequences of every namespace in this run; 50 is only the
		// initial capacity.
		final Set<String> exportIdentifiers = new HashSet<String>(50);

		final Database database = metadata.getDatabase();

		log.info("\u6b63\u5728\u68c0\u67e5 Auxiliary \u6570\u636e\u5e93\u5bf9\u8c61\u4fe1\u606f.");
		// Drops run quiet, so a failed drop is recorded in sqlErrorList but not passed to the
		// options' exception handler.
		for (AuxiliaryDatabaseObject auxiliaryDatabaseObject : database
				.getAuxiliaryDatabaseObjects()) {
			if (auxiliaryDatabaseObject.appliesToDialect(dialect)) {
				applySqlStrings(
						true,
						dialect.getAuxiliaryDatabaseObjectExporter()
								.getSqlDropStrings(auxiliaryDatabaseObject,
										metadata), formatter, options, targets);
			}
		}
		log.info("\u6b63\u5728\u68c0\u67e5  Auxiliary \u6570\u636e\u5e93\u5bf9\u8c61\u4fe1\u606f\u5b8c\u6210.");

		log.info("\u6b63\u5728\u68c0\u67e5 Create before-table Auxiliary \u6570\u636e\u5e93\u5bf9\u8c61\u4fe1\u606f.");
		for (AuxiliaryDatabaseObject auxiliaryDatabaseObject : database
				.getAuxiliaryDatabaseObjects()) {
			// Objects flagged beforeTablesOnCreation are deferred to the final loop, after foreign
			// keys. All others are created here, before any table.
			if (auxiliaryDatabaseObject.beforeTablesOnCreation()) {
				continue; // processed after the foreign keys
			}

			if (auxiliaryDatabaseObject.appliesToDialect(dialect)) {
				applySqlStrings(true,
						auxiliaryDatabaseObject.sqlCreateStrings(dialect),
						formatter, options, targets);
			}
		}
		log.info("\u6b63\u5728\u68c0\u67e5 Create before-table Auxiliary \u6570\u636e\u5e93\u5bf9\u8c61\u4fe1\u606f\u5b8c\u6210.");

		// Each flag stays false unless the options ask to manage namespaces and the dialect can
		// create that kind of namespace.
		boolean tryToCreateCatalogs = false;
		boolean tryToCreateSchemas = false;

		if (options.shouldManageNamespaces()) {
			if (dialect.canCreateSchema()) {
				tryToCreateSchemas = true;
			}
			if (dialect.canCreateCatalog()) {
				tryToCreateCatalogs = true;
			}
		}

		log.info("\u6b63\u5728\u68c0\u67e5\u5e8f\u5217\u4fe1\u606f.");
		// 保存每个NAME_SPACE(数据库)的表信息,跟外键关联.
		Map<Namespace, NameSpaceTablesInformation> tablesInformation = new HashMap<Namespace, NameSpaceTablesInformation>();
		final Set<Identifier> exportedCatalogs = new HashSet<Identifier>();
		// The map stores whatever the protected overload returns, which is null for a namespace
		// whose metadata read hit an SQLException.
		for (Namespace namespace : database.getNamespaces()) {
			// 创建表和创建索引
			NameSpaceTablesInformation nameSpaceTablesInformation = performTablesMigration(
					metadata, existingDatabase, options, dialect, formatter,
					exportIdentifiers, tryToCreateCatalogs, tryToCreateSchemas,
					exportedCatalogs, namespace, targets);
			// 保存每个NAME_SPACE(数据库)的表信息,跟外键关联.
			tablesInformation.put(namespace, nameSpaceTablesInformation);

			if (schemaFilter.includeNamespace(namespace)) {
				// Only sequences absent from existingDatabase get create statements, run
				// non-quiet; existing sequences are never altered.
				for (Sequence sequence : namespace.getSequences()) {
					checkExportIdentifier(sequence, exportIdentifiers);
					SequenceInformation sequenceInformation = existingDatabase
							.getSequenceInformation(sequence.getName());
					if (sequenceInformation == null) {
						applySqlStrings(
								false,
								dialect.getSequenceExporter().getSqlCreateStrings(
										sequence, metadata), formatter, options,
								targets);
					}
				}
			}
		}
		log.info("\u68c0\u67e5\u5e8f\u5217\u4fe1\u606f\u5b8c\u6210.");

		/**
		 * 所有表创建完成后再处理外键
		 */
		long start = System.currentTimeMillis();
		log.info("\u6b63\u5728\u68c0\u67e5\u8868\u5916\u952e.");
		// Starts only after every namespace's tables were handled above, so each referenced table
		// has had its create statement issued before any key pointing at it.
		for (Namespace namespace : database.getNamespaces()) {
			if (schemaFilter.includeNamespace(namespace)) {
				log.info("\u6b63\u5728\u68c0\u67e5" + namespace.getTables().size() + "\u5f20\u8868\u5916\u952e.");
				NameSpaceTablesInformation nameSpaceTablesInformation = tablesInformation
						.get(namespace);
				for (Table table : namespace.getTables()) {
					if (schemaFilter.includeTable(table)) {
						// A table created during this run has no entry here, so tableInformation
						// is null and applyForeignKeys creates all of its keys without checking.
						TableInformation tableInformation = nameSpaceTablesInformation
								.getTableInformation(table);
						if (tableInformation == null
								|| (tableInformation != null && tableInformation
										.isPhysicalTable())) {
							// 创建/更新表外键
							applyForeignKeys(table, tableInformation, dialect,
									metadata, formatter, options, targets);
						}
					}
				}
			}
		}

		long end = System.currentTimeMillis();
		log.info("\u68c0\u67e5\u8868\u5916\u952e\u5b8c\u6210,\u65f6\u95f4:" + (end - start) + "\u6beb\u79d2");

		// Counterpart of the earlier loop: only objects flagged beforeTablesOnCreation are created
		// here, after tables and foreign keys.
		for (AuxiliaryDatabaseObject auxiliaryDatabaseObject : database
				.getAuxiliaryDatabaseObjects()) {
			if (!auxiliaryDatabaseObject.beforeTablesOnCreation()) {
				continue; // we already processed those
			}

			if (auxiliaryDatabaseObject.appliesToDialect(dialect)) {
				applySqlStrings(true,
						auxiliaryDatabaseObject.sqlCreateStrings(dialect),
						formatter, options, targets);
			}
		}
	}

	/**
	 * 外键检查
	 * 
	 * @return foreignKeyFound
	 */
	private boolean checkForExistingForeignKey(ForeignKey foreignKey,
			TableInformation tableInformation) {
		// Detects a foreign key that exists under a different name. It compares the mapped key's
		// first column and referenced table name against every column mapping of every existing
		// foreign key. A key without a name, or a table not yet in the database, is reported as
		// absent.
		if (foreignKey.getName() == null || tableInformation == null) {
			return false;
		}
		// Only column 0 is compared, so for a composite key a match on its first column is enough.
		final String referencingColumn = foreignKey.getColumn(0).getName();
		final String referencedTable = foreignKey.getReferencedTable()
				.getName();
		final Predicate<ForeignKeyInformation.ColumnReferenceMapping> mappingPredicate = m -> {
			final String existingReferencingColumn = m
					.getReferencingColumnMetadata().getColumnIdentifier()
					.getText();
			final String existingReferencedTable = m
					.getReferencedColumnMetadata()
					.getContainingTableInformation().getName().getTableName()
					.getCanonicalName();

			// Plain equals, so the mapped names must match the metadata text exactly, including
			// case.
			return referencingColumn.equals(existingReferencingColumn)
					&& referencedTable.equals(existingReferencedTable);
		};
		final Stream<ForeignKeyInformation> keyStream = StreamSupport
				.stream(tableInformation.getForeignKeys().spliterator(), false);
		final Stream<ForeignKeyInformation.ColumnReferenceMapping> mappingStream = keyStream
				.flatMap(k -> StreamSupport.stream(k.getColumnReferenceMappings().spliterator(),
						false));
		final boolean found = mappingStream.anyMatch(mappingPredicate);
		if (found) {
			return true;
		}
		// Fallback by name, the same lookup applyForeignKeys performs before calling this method.
		return tableInformation.getForeignKey(Identifier.toIdentifier(foreignKey.getName()))
					!= null;
	}

	/**
	 * 检查非空字段是否设置了默认值,如果没有设置默认值，可能会引起字段创建不成功
	 */
	@SuppressWarnings("unchecked")
	private void checkFieldIsNotEmpty(Metadata metadata) {
		// Walks the declared properties of every entity binding and only logs, at debug level,
		// each column of a non-nullable, non-version simple value that has no default value. It
		// issues no DDL and changes no mapping. Many-to-one properties are skipped before the
		// nullability check.
		Collection<PersistentClass> entityBindings = metadata
				.getEntityBindings();
		Iterator<PersistentClass> entityBindingsIterator = entityBindings
				.iterator();
		while (entityBindingsIterator.hasNext()) {
			PersistentClass persistent = entityBindingsIterator.next();
			Iterator<Property> iterator = persistent
					.getDeclaredPropertyIterator();
			while (iterator.hasNext()) {
				Object proObject = iterator.next();
				if (proObject instanceof Property) {
					Property property = (Property) proObject;
					Value value = property.getValue();
					if (value instanceof ManyToOne) {
						// 外键不做判断
						continue;
					}
					if (value instanceof SimpleValue) {
						SimpleValue simpleValue = (SimpleValue) value;
						// Nullable and version columns are never reported, whatever their default.
						if (simpleValue.isNullable() || simpleValue.isVersion()) {
							continue;
						}
						Iterator<Selectable> cIterator = simpleValue
								.getColumnIterator();
						while (cIterator.hasNext()) {
							Selectable selectable = cIterator.next();
							if (selectable instanceof Column) {
								Column column = (Column) selectable;
								if (null == column.getDefaultValue()) {
									// 如果有非空字段没有设置默认值则提示
									log.debug("\u68c0\u67e5\u5230\u975e\u7a7a\u5b57\u6bb5\u6ca1\u8bbe\u7f6e\u9ed8\u8ba4\u503c:"
											+ persistent.getEntityName() + "."
											+ property.getName()
											+ ",\u53ef\u80fd\u4f1a\u5f15\u8d77\u5b57\u6bb5\u521b\u5efa\u4e0d\u6210\u529f!\u5fc5\u987b\u5728*.hbm.xml\u6587\u4ef6\u6dfb\u52a0\u9ed8\u8ba4\u503c.");
								}
							}
						}
					}
				} else {
					System.out.println("");
				}
			}
		}
	}

	/**
	 * 执行单条SQL,执行失败的语句记录到sqlErrorList
	 * {@link #applySqlStrings(boolean,String[], Formatter, ExecutionOptions,GenerationTarget...)}
	 */
	private static void applySqlString(boolean quiet, String sqlString,
			Formatter formatter, ExecutionOptions options,
			GenerationTarget... targets) {
		// Null or empty statements are skipped. The formatted text is sent to each target in turn,
		// and a CommandAcceptanceException from one target does not stop the others. The
		// unformatted text plus a semicolon is appended to the static sqlErrorList once per
		// failing target, so a statement failing on two targets appears twice. quiet only decides
		// whether the exception also reaches the options' exception handler.
		if (!StringHelper.isEmpty(sqlString)) {
			final String sqlStringFormatted = formatter.format(sqlString);

			for (GenerationTarget target : targets) {
				try {
					target.accept(sqlStringFormatted);
				} catch (CommandAcceptanceException e) {
					sqlErrorList.add(sqlString + ";");
					if (!quiet) {
						options.getExceptionHandler().handleException(e);
					}
				}
			}
		}
	}

	/**
	 * Iterator form, used for the alter statements in migrateTable; a null iterator is a no-op.
	 */
	private static void applySqlStrings(boolean quiet,
			Iterator<String> sqlStrings, Formatter formatter,
			ExecutionOptions options, GenerationTarget... targets) {
		if (sqlStrings != null) {
			while (sqlStrings.hasNext()) {
				final String sqlString = sqlStrings.next();
				applySqlString(quiet, sqlString, formatter, options, targets);
			}
		}
	}

	/**
	 * 创建表
	 */
	@SuppressWarnings("unused")
	@Override
	protected void createTable(Table table, Dialect dialect,
			Metadata metadata, Formatter formatter, ExecutionOptions options,
			GenerationTarget... targets) {
		// Create statements run non-quiet, so a failure is both recorded in sqlErrorList and
		// passed to the exception handler.
		applySqlStrings(
				false,
				dialect.getTableExporter().getSqlCreateStrings(table, metadata),
				formatter, options, targets);
	}

	/**
	 * 更新表结构
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void migrateTable(Table table, TableInformation tableInformation,
			Dialect dialect, Metadata metadata, Formatter formatter,
			ExecutionOptions options, GenerationTarget... targets) {
		// The alter statements are qualified with the catalog and schema of the default namespace,
		// whichever namespace the table belongs to. Hibernate's sqlAlterStrings derives them from
		// the mapped columns that tableInformation does not contain.
		final Database database = metadata.getDatabase();

		applySqlStrings(
				false,
				table.sqlAlterStrings(dialect, metadata, tableInformation,
						database.getDefaultNamespace().getPhysicalName()
								.getCatalog(), database.getDefaultNamespace()
								.getPhysicalName().getSchema()), formatter,
				options, targets);
	}

	/**
	 * 核心用于创建外键
	 */
	@Override
	protected void applyForeignKeys(Table table,
			TableInformation tableInformation, Dialect dialect,
			Metadata metadata, Formatter formatter, ExecutionOptions options,
			GenerationTarget... targets) {
		// Nothing is done for a dialect without ALTER TABLE support, because keys are added here
		// as separate statements.
		if (dialect.hasAlterTable()) {
			@SuppressWarnings("unchecked")
			final Exporter<ForeignKey> exporter = dialect.getForeignKeyExporter();

			final Iterator<ForeignKey> fkItr = table.getForeignKeyIterator();
			while (fkItr.hasNext()) {
				final ForeignKey foreignKey = fkItr.next();
				// Keys that are not physical constraints, or whose creation is disabled, are
				// neither checked nor created.
				if (foreignKey.isPhysicalConstraint()
						&& foreignKey.isCreationEnabled()) {
					boolean existingForeignKeyFound = false;

					// With a null tableInformation, for a table created in this run,
					// existingForeignKeyFound stays false and the key is created without checks.
					// Otherwise the name lookup comes first, then the column/referenced-table
					// comparison.
					if (tableInformation != null) {
						/**
						 * 按外键名称检查
						 */
						log.debug("\u6b63\u5728\u68c0\u67e5\u8868\u5916\u952e\uff1a"
								+ table.getName()
								+ "."
								+ foreignKey.getColumnIterator().next()
										.getName());
						if (tableInformation.getForeignKey(Identifier
								.toIdentifier(foreignKey.getName())) != null) {
							existingForeignKeyFound = true;
						} else {
							/**
							 * 用于解决外键存在,但是名字不存在的处理
							 */
							existingForeignKeyFound = checkForExistingForeignKey(
									foreignKey, tableInformation);
						}
					}
					// Non-quiet: a failed key creation is recorded in sqlErrorList and reaches the
					// exception handler.
					if (!existingForeignKeyFound) {
						log.debug("\u6b63\u5728\u521b\u5efa\u8868:"
								+ table.getName()
								+ "."
								+ foreignKey.getColumnIterator().next()
										.getName() + "\u5916\u952e:"
								+ foreignKey.getName());
						applySqlStrings(
								false,
								exporter.getSqlCreateStrings(foreignKey,
										metadata), formatter, options, targets);
					}
				}
			}
		}
	}

	/**
	 * 核心用于创建/更新索引
	 */
	@SuppressWarnings("unused")
	@Override
	protected void applyIndexes(Table table, TableInformation tableInformation,
			Dialect dialect, Metadata metadata, Formatter formatter,
			ExecutionOptions options, GenerationTarget... targets) {
		// Only indexes with a non-empty name are handled. Each is looked up by name and then by
		// columns. Its name is then checked against the static indexMap, from which nothing in
		// this class removes entries, so any later index with the same name, even on another table
		// or in a later call, is skipped before creation. An index is created only when no
		// existing match was found.
		@SuppressWarnings("unchecked")
		final Exporter<Index> exporter = dialect.getIndexExporter();

		final Iterator<Index> indexItr = table.getIndexIterator();
		while (indexItr.hasNext()) {
			final Index index = indexItr.next();
			if (!StringHelper.isEmpty(index.getName())) {
				IndexInformation existingIndex = null;
				if (tableInformation != null) {
					/**
					 * 按索引名称检查
					 */
					log.debug("\u68c0\u67e5\u7d22\u5f15:"
							+ index.getName()
							+ ",\u8868:"
							+ table.getName()
							+ "."
							+ index.getColumnIterator().next()
									.getName());
					existingIndex = findMatchingIndex(index, tableInformation);
					if (null == existingIndex) {
						/**
						 * 按索引字段检查
						 */
						existingIndex = findMatchingIndexByColumn(index,
								tableInformation);
					}
					options.getExceptionHandler();
				}
				if (indexMap.containsKey(index.getName())) {
					log.debug("\u5b58\u5728\u540c\u540d\u7d22\u5f15:"
							+ index.getName()
							+ ",\u8868:"
							+ table.getName()
							+ "."
							+ index.getColumnIterator().next()
									.getName() + ",\u4f1a\u5bfc\u81f4\u7d22\u5f15\u521b\u5efa\u4e0d\u6210\u529f!");
					continue;
				}
				// The name is registered whether or not the index already exists in the database.
				indexMap.put(index.getName(), index.getName());
				if (existingIndex == null) {
					log.debug("\u6b63\u5728\u521b\u5efa\u7d22\u5f15:"
							+ index.getName()
							+ ",\u8868:"
							+ table.getName()
							+ "."
							+ index.getColumnIterator().next()
									.getName());
					// Non-quiet creation: a failure is recorded and passed to the exception
					// handler.
					applySqlStrings(
							false,
							exporter.getSqlCreateStrings(index, metadata),
							formatter, options, targets);
				}
			}
		}
	}

	/**
	 * Array form for exporter and auxiliary-object output; a null array is a no-op.
	 */
	protected static void applySqlStrings(boolean quiet, String[] sqlStrings,
			Formatter formatter, ExecutionOptions options,
			GenerationTarget... targets) {
		if (sqlStrings != null) {
			for (String sqlString : sqlStrings) {
				applySqlString(quiet, sqlString, formatter, options, targets);
			}
		}
	}

	/**
	 * Detects changes before the real migration. It builds one string per mapped table from the
	 * DDL Hibernate would emit, hashes it, and compares the digest with the previous run's. New or
	 * changed tables go into HibernateContext's migrate-table map and to the database adapter's
	 * foreign-key handling, and the DDL files are rewritten when any table changed. It then builds
	 * a KmssDatabaseInformationImpl for this namespace and returns the private overload's result,
	 * or null after an SQLException.
	 */
	protected NameSpaceTablesInformation performTablesMigration(
			Metadata metadata, DatabaseInformation existingDatabase,
			ExecutionOptions options, Dialect dialect, Formatter formatter,
			Set<String> exportIdentifiers, boolean tryToCreateCatalogs,
			boolean tryToCreateSchemas, Set<Identifier> exportedCatalogs,
			Namespace namespace, GenerationTarget[] targets) {
		// 加载动态元数据处理实现
		ServiceLoader<IDynamicMetadataBuilder> metadataLoaders = ServiceLoader
				.load(IDynamicMetadataBuilder.class);
		Iterator<IDynamicMetadataBuilder> iterator = metadataLoaders.iterator();
		// Only the first provider found is used. If none is found, the field keeps any earlier
		// value; the saveDDLFile calls below need it set.
		if (iterator.hasNext()) {
			IDynamicMetadataBuilder builder = iterator.next();
			this.dynamicMetadataBuilder = builder;
		}
		// 检查非空字段默认值配置
		checkFieldIsNotEmpty(metadata);

		Map<String, String> migrateTableMap = HibernateContext
				.getMigrateTableMap();
		// Cleared on each call, so after several namespaces the map reflects only the one
		// processed last.
		migrateTableMap.clear();
		IDataBaseAdapter dataBaseAdapter = HibernateContext
				.getDataBaseAdapter();
		// allTableMap receives the previous run's digests by table name; foreignKeyTableMap
		// collects the mapping of each new or changed table for the adapter.
		Map<String, String> allTableMap = new HashMap<String, String>();
		Map<String, Table> foreignKeyTableMap = new HashMap<String, Table>();
		List<String> allTableMd5List = new ArrayList<String>();
		List<String> allTableList = new ArrayList<String>();
		List<String> foreignKeyList = new ArrayList<String>();

		// The string returned by saveDDLFile with null content and false is used as the file's
		// path.
		File ddlFileNameMd5File = new File(
				this.dynamicMetadataBuilder.saveDDLFile(ddlFileNameMd5, null,
						false));
		File ddlFileNameFile = new File(this.dynamicMetadataBuilder.saveDDLFile(
				ddlFileName, null, false));
		File foreignKeyNameFile = new File(
				this.dynamicMetadataBuilder.saveDDLFile(foreignKeyName, null,
						false));

		try {
			// 初始化时只删除DDL文件,不清空数据库表索引信息
			if (AppContext.isInit) {
				// With AppContext.isInit set, all three files are removed. No stored digests are
				// then read below, so every table counts as changed.
				if (ddlFileNameMd5File.exists()) {
					FileUtils.forceDelete(ddlFileNameMd5File);
				}
				if (ddlFileNameFile.exists()) {
					FileUtils.forceDelete(ddlFileNameFile);
				}
				if (foreignKeyNameFile.exists()) {
					FileUtils.forceDelete(foreignKeyNameFile);
				}
			}
			// Each line must have the form tableName=digest: the text before the first '=' is the
			// key and the next part is the digest.
			if (ddlFileNameMd5File.exists()) {
				allTableMd5List = FileUtils.readLines(ddlFileNameMd5File);
				for (String tableMd5 : allTableMd5List) {
					String[] values = tableMd5.split("=");
					allTableMap.put(values[0], values[1]);
				}
				// Emptied so the same list can collect this run's lines.
				allTableMd5List.clear();
			}
		} catch (IOException e) {
			// A read or delete failure is only printed. The run continues with whatever digests
			// were loaded before it, and any table without a digest is marked as changed.
			e.printStackTrace();
		}
		log.info("Hibernate *.hbm.xml \u914d\u7f6e\u8868\u6570\u91cf\uff1a["
				+ namespace.getTables().size() + "].");
		// Tables whose name starts with ekp_ get no digest, no DDL file line and no change mark.
		for (Table table : namespace.getTables()) {
			/**
			 * 跳过以ekp_开头的表
			 */
			if (!table.getName().startsWith("ekp_")) {
				// 获取字符串MD5
				// 记录每个表创建的SQL是否一直和上次相同
				StringBuilder addMd5ScriptString = new StringBuilder();
				// 日志记录所有表Script
				StringBuilder logScriptString = new StringBuilder();
				// The digest input is the create-table DDL, then named indexes, unique keys, every
				// sequence of the namespace, and physical creatable foreign keys, each statement
				// followed by ';'. Any change in that text changes the digest.
				String createTabels[] = dialect.getTableExporter()
						.getSqlCreateStrings(table, metadata);
				if (null != createTabels) {
					for (String sqlString : createTabels) {
						addMd5ScriptString.append(sqlString);
						addMd5ScriptString.append(";");
						logScriptString.append(sqlString);
						logScriptString.append(";");
						logScriptString.append(System
								.getProperty("line.separator"));
					}
				}
				// 获取所有字段创建索引DDL
				@SuppressWarnings("unchecked")
				final Iterator<Index> indexItr = table.getIndexIterator();
				while (indexItr.hasNext()) {
					final Index index = indexItr.next();
					if (!StringHelper.isEmpty(index.getName())) {
						String indesx[] = dialect.getIndexExporter()
								.getSqlCreateStrings(index, metadata);
						if (null != indesx) {
							for (String sqlString : indesx) {
								addMd5ScriptString.append(sqlString);
								addMd5ScriptString.append(";");
								logScriptString.append(sqlString);
								logScriptString.append(";");
								logScriptString.append(System
										.getProperty("line.separator"));
							}
						}
					}
				}
				// 获取所有字段创建唯一索引DDL
				@SuppressWarnings("unused")
				Iterator ukItr = table.getUniqueKeyIterator();
				// Unlike indexes, unique keys are included whether or not they have a name.
				while (ukItr.hasNext()) {
					UniqueKey uniqueKey = (UniqueKey) ukItr.next();
					String uniqueKeys[] = dialect.getUniqueKeyExporter()
							.getSqlCreateStrings(uniqueKey, metadata);
					if (null != uniqueKeys) {
						for (String sqlString : uniqueKeys) {
							addMd5ScriptString.append(sqlString);
							addMd5ScriptString.append(";");
							logScriptString.append(sqlString);
							logScriptString.append(";");
							logScriptString.append(System
									.getProperty("line.separator"));
						}
					}
				}
				// 获取所有字段创建序列DDL
				for (Sequence sequence : namespace.getSequences()) {
					// Sequences belong to the namespace, not the table, so the same sequence DDL
					// is added for every table. A changed sequence therefore marks every non-ekp_
					// table as changed.
					String sequences[] = dialect.getSequenceExporter()
							.getSqlCreateStrings(sequence, metadata);
					if (null != sequences) {
						for (String sqlString : sequences) {
							addMd5ScriptString.append(sqlString);
							addMd5ScriptString.append(";");
							logScriptString.append(sqlString);
							logScriptString.append(";");
							logScriptString.append(System
									.getProperty("line.separator"));
						}
					}
				}
				// 获取所有字段创建外键DDL
				final Iterator<ForeignKey> fkItr = table
						.getForeignKeyIterator();
				while (fkItr.hasNext()) {
					final ForeignKey foreignKey = fkItr.next();
					// Foreign-key DDL goes into the digest and the separate foreign-key list, but
					// not into the per-table log text.
					if (foreignKey.isPhysicalConstraint()
							&& foreignKey.isCreationEnabled()) {
						String foreignKeys[] = dialect.getForeignKeyExporter()
								.getSqlCreateStrings(foreignKey, metadata);
						if (null != foreignKeys) {
							for (String sqlString : foreignKeys) {
								addMd5ScriptString.append(sqlString);
								addMd5ScriptString.append(";");
								foreignKeyList
										.add(sqlString
												+ ";"
												+ System.getProperty("line.separator"));
							}
						}
					}
				}
				String sql = addMd5ScriptString.toString();
				// String.getBytes() uses the platform default charset, so DDL containing non-ASCII
				// text can hash differently under different defaults.
				String md5Value = DigestUtils.md5DigestAsHex(sql.getBytes());
				// Example: stored SYS_A=abc with new digest def, so SYS_A is marked. No stored
				// line for SYS_B, so it is marked as new. SYS_C with an equal digest is not
				// marked, but its line is still written to the lists below.
				String oldValue = allTableMap.get(table.getName());
				// MD5与上次不同或表为新增时记录为需要迁移的表
				if (null != oldValue) {
					if (!md5Value.equals(oldValue)) {
						migrateTableMap.put(table.getName(), md5Value);
						foreignKeyTableMap.put(table.getName(), table);
					}
				} else {
					migrateTableMap.put(table.getName(), md5Value);
					foreignKeyTableMap.put(table.getName(), table);
				}
				// Every processed table is listed, changed or not, so a rewritten digest file
				// stays complete for the next comparison.
				allTableMd5List.add(table.getName() + "=" + md5Value);
				allTableList.add(logScriptString.toString());

				addMd5ScriptString = null;
				logScriptString = null;
			}
		}
		// The files are rewritten only when at least one table changed; otherwise the files from
		// the previous run are kept as they are.
		if (migrateTableMap.size() > 0) {
			log.info(" *.hbm.xml \u53d1\u751f\u53d8\u66f4\u5b58\u5728\u6570\u91cf : ["
					+ migrateTableMap.size() + "]");
			// Setting isInit here means the KmssDatabaseInformationImpl built below receives true
			// whenever any table changed.
			AppContext.isInit = true;
			// 保存表DDL、外键DDL以及MD5到本地文件
			this.dynamicMetadataBuilder.saveDDLFile(ddlFileName, allTableList,
					true);
			this.dynamicMetadataBuilder.saveDDLFile(foreignKeyName,
					foreignKeyList, true);
			this.dynamicMetadataBuilder.saveDDLFile(ddlFileNameMd5,
					allTableMd5List, true);
		} else {
			log.info(" *.hbm.xml \u53d1\u751f\u53d8\u66f4\u5b58\u5728\u6570\u91cf: [0]");
		}
		allTableMap.clear();
		allTableMap = null;
		allTableMd5List.clear();
		allTableMd5List = null;
		foreignKeyList.clear();
		foreignKeyList = null;
		// 获取数据库默认名称
		JdbcEnvironment jdbcEnvironment = metadata.getDatabase()
				.getJdbcEnvironment();
		IdentifierHelper identifierHelper = jdbcEnvironment
				.getIdentifierHelper();
		// databaseName stays null if neither catalog nor schema is supported and known. When both
		// are, the schema from the second check overrides the catalog.
		String databaseName = null;
		if (jdbcEnvironment.getNameQualifierSupport().supportsCatalogs()
				&& jdbcEnvironment.getCurrentCatalog() != null) {
			databaseName = identifierHelper.toMetaDataObjectName(jdbcEnvironment
					.getCurrentCatalog());
		}
		if (jdbcEnvironment.getNameQualifierSupport().supportsSchemas()
				&& jdbcEnvironment.getCurrentSchema() != null) {
			databaseName = identifierHelper.toMetaDataObjectName(jdbcEnvironment
					.getCurrentSchema());
		}
		// The adapter receives only the new or changed tables, the default database name and this
		// SQL text.
		String fkNotifySql = this.dynamicMetadataBuilder.getFKNotifySql();
		// 处理发生变更的表的外键关系
		dataBaseAdapter.buildForeignKeyRelation(foreignKeyTableMap,
				databaseName, fkNotifySql);
		foreignKeyTableMap.clear();
		foreignKeyTableMap = null;
		try {
			/**
			 * JdbcContext 数据库上下文 DdlTransactionIsolator 当前事务隔离
			 */
			JdbcContext jdbcContext = tool.resolveJdbcContext(options
					.getConfigurationValues());
			// A second JDBC context and transaction isolator, apart from those opened in
			// doMigration, back the metadata read for this namespace.
			DdlTransactionIsolator ddlTransactionIsolator = tool
					.getDdlTransactionIsolator(jdbcContext);

			// Reads table, index, key and column metadata for this namespace only, with the isInit
			// value as it stands after the digest comparison.
			DatabaseInformation databaseInformation = null;
			/**
			 * 查询数据库表信息,databaseInformation
			 * 用于核对表信息差异(表{索引/唯一索引/外键}/字段/约束)
			 */
			databaseInformation = new KmssDatabaseInformationImpl(
					tool.getServiceRegistry(),
					metadata.getDatabase().getJdbcEnvironment(),
					ddlTransactionIsolator, metadata.getDatabase()
							.getDefaultNamespace().getName(), namespace,
					AppContext.isInit);
			// 循环检查,如果表/索引/外键/序列 创建存在问题 则添加到sqlErrorList
			return performTablesMigration(
					metadata, databaseInformation, options, dialect, formatter,
					exportIdentifiers, tryToCreateCatalogs, tryToCreateSchemas,
					exportedCatalogs, namespace, targets, null);
		} catch (SQLException e) {
			// On SQLException the stack trace is printed and null is returned to performMigration.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns at once when no target types are requested. Otherwise it opens the JDBC context and
	 * transaction isolator, reads database information, obtains generation targets through
	 * reflection, prepares them, and runs performMigration. It then releases targets, database
	 * information and isolator, each release in its own finally, before handling the errors file.
	 */
	public void doMigration(Metadata metadata, ExecutionOptions options,
			TargetDescriptor targetDescriptor) {
		if (targetDescriptor.getTargetTypes().isEmpty()) {
			return;
		}

		JdbcContext jdbcContext = tool.resolveJdbcContext(options
				.getConfigurationValues());

		final DdlTransactionIsolator ddlTransactionIsolator = tool
				.getDdlTransactionIsolator(jdbcContext);

		try {
			final DatabaseInformation databaseInformation = Helper
					.buildDatabaseInformation(tool.getServiceRegistry(),
							ddlTransactionIsolator, metadata.getDatabase()
									.getDefaultNamespace().getName());

			try {
				// 通过反射调用 buildGenerationTargets
				Method buildGenerationTargets = HibernateSchemaManagementTool.class
						.getDeclaredMethod("buildGenerationTargets",
								TargetDescriptor.class,
								DdlTransactionIsolator.class, Map.class);
				// getDeclaredMethod throws if no method with exactly these parameter types exists;
				// setAccessible allows the call whatever the method's access level.
				buildGenerationTargets.setAccessible(true);
				final GenerationTarget[] targets = (GenerationTarget[]) buildGenerationTargets
						.invoke(tool, targetDescriptor, ddlTransactionIsolator,
								options.getConfigurationValues());

				// Every target is prepared before any statement is sent to it.
				for (GenerationTarget target : targets) {
					target.prepare();
				}

				try {
					performMigration(metadata, databaseInformation, options,
							jdbcContext.getDialect(), targets);
				} finally {
					// Runs even if the migration threw. A failure releasing one target is logged,
					// and the remaining targets are still released.
					for (GenerationTarget target : targets) {
						try {
							target.release();
						} catch (Exception e) {
							log.debug("Problem releasing GenerationTarget [%s] : %s",
									target, e.getMessage());
						}
					}
				}
			} catch (Exception e) {
				// Reflection failures and any exception escaping performMigration land here. They
				// are logged and not rethrown, so the errors-file step below still runs.
				log.error("Problem : invoke HibernateSchemaManagementTool.buildGenerationTargets"
						+ e.getMessage());
			} finally {
				try {
					// Cleanup failures are logged at debug level only.
					databaseInformation.cleanup();
				} catch (Exception e) {
					log.debug("Problem releasing DatabaseInformation : "
							+ e.getMessage());
				}
			}

		} finally {
			// Released last, after targets and database information.
			ddlTransactionIsolator.release();
		}
		// 如果启动后在创建过程中存在错误则导出错误DDL语句,方便维护人员二次更正
		if (!sqlErrorList.isEmpty()) {
			// Writes every statement recorded by applySqlString during the run, then empties the
			// static list so the next run starts empty. Uses the dynamicMetadataBuilder set in the
			// protected performTablesMigration.
			this.dynamicMetadataBuilder.saveDDLFile(errorFileName,
					sqlErrorList, true);
			sqlErrorList.clear();
		} else {
			// With no failures, an errors file left by an earlier run is deleted; a delete failure
			// is only logged.
			File errorFile = new File(
					this.dynamicMetadataBuilder.saveDDLFile(errorFileName, null,
							false));
			try {
				if (errorFile.exists()) {
					FileUtils.forceDelete(errorFile);
				}
			} catch (IOException e) {
				log.debug("delete error sql:" + errorFile);
			}
		}
	}
}
