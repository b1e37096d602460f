/*
 * Looks up table metadata for a namespace, and retries with other identifier case handling when a
 * lookup finds nothing. The constructor reads the helper's quoted and unquoted case strategies by
 * reflection and keeps them. The Table lookup then rewrites the helper's unquoted strategy to
 * MIXED, then LOWER, then UPPER until a match appears, and writes the saved value back before
 * returning. The String lookup instead retries with the name upper-cased and then lower-cased.
 */
package com.selnotix.kmss.sys.hibernate.tool.schema.extract.spi;

import java.lang.reflect.Field;

import org.hibernate.engine.jdbc.env.internal.NormalizingIdentifierHelperImpl;
import org.hibernate.engine.jdbc.env.spi.IdentifierCaseStrategy;
import org.hibernate.engine.jdbc.env.spi.IdentifierHelper;
import org.hibernate.mapping.Table;
import org.hibernate.tool.schema.extract.spi.NameSpaceTablesInformation;
import org.hibernate.tool.schema.extract.spi.TableInformation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * 扩展hibernate getTableInformation，按不同大小写策略查找表信息
 */
public class KmssNameSpaceTablesInformation extends NameSpaceTablesInformation {
	private static final Logger log = LoggerFactory.getLogger(KmssNameSpaceTablesInformation.class);
    /**
     * Strategies read from the helper at construction and used to restore it after each Table
     * lookup. They stay null when the helper is not a NormalizingIdentifierHelperImpl or the
     * reflective read fails.
     */
    private IdentifierCaseStrategy unquotedCaseStrategy;
    private IdentifierCaseStrategy quotedCaseStrategy;
    private IdentifierHelper identifierHelper;

	public KmssNameSpaceTablesInformation(IdentifierHelper identifierHelper) {
		super(identifierHelper);
		if(null!=identifierHelper) {
			this.identifierHelper=identifierHelper;
		     
	        if(identifierHelper instanceof NormalizingIdentifierHelperImpl) {
	        	try {
		        	NormalizingIdentifierHelperImpl normalIdentifierHelper=(NormalizingIdentifierHelperImpl) identifierHelper;
		            // The strategies are private fields of the Hibernate helper, so they are found
		            // by name and made accessible before being read.
		            Field quotedCaseStrategyField=ReflectionUtils.findField(NormalizingIdentifierHelperImpl.class, "quotedCaseStrategy");
		            quotedCaseStrategyField.setAccessible(true);
		            this.quotedCaseStrategy = (IdentifierCaseStrategy) quotedCaseStrategyField.get(normalIdentifierHelper);
		            
		            Field unquotedCaseStrategyField=ReflectionUtils.findField(NormalizingIdentifierHelperImpl.class, "unquotedCaseStrategy");
		            unquotedCaseStrategyField.setAccessible(true);
		            this.unquotedCaseStrategy = (IdentifierCaseStrategy) unquotedCaseStrategyField.get(normalIdentifierHelper);
		            
		            log.info("数据库设置 quotedCaseStrategy = {}", this.quotedCaseStrategy);
		            log.info("数据库设置 unquotedCaseStrategy = {}", this.unquotedCaseStrategy);
	    		} catch (IllegalArgumentException e) {
	    			e.printStackTrace();
	    		} catch (IllegalAccessException e) {
	    			e.printStackTrace();
	    		} 
	        }
		}
	}
	
	/**
	 * The body is empty, so only the unquoted strategy is ever changed during fallback lookups.
	 */
	private void setQuotedCaseStrategyField(IdentifierCaseStrategy identifierCaseStrategy) {
		// 不修改quotedCaseStrategy
	}
	
	/**
	 * Writes into the shared helper object itself, so every lookup through that helper uses the
	 * new strategy until it is restored.
	 */
	private void setUnquotedCaseStrategyField(IdentifierCaseStrategy identifierCaseStrategy) {
        try {
            Field unquotedCaseStrategyField=ReflectionUtils.findField(NormalizingIdentifierHelperImpl.class, "unquotedCaseStrategy");
            unquotedCaseStrategyField.setAccessible(true);
            unquotedCaseStrategyField.set(identifierHelper, identifierCaseStrategy);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} 
	}

	@Override
	public TableInformation getTableInformation(Table table) {
		// The first attempt uses the helper as configured. Each fallback runs only while the
		// result is still null: if the first and MIXED attempts return null but LOWER finds the
		// table, UPPER is never tried.
		TableInformation tableInformation= super.getTableInformation(table);
		if(null==tableInformation){
			setQuotedCaseStrategyField(IdentifierCaseStrategy.MIXED);
			setUnquotedCaseStrategyField(IdentifierCaseStrategy.MIXED);
			
			tableInformation= super.getTableInformation(table);
		}
		
		if(null==tableInformation){
			setQuotedCaseStrategyField(IdentifierCaseStrategy.LOWER);
			setUnquotedCaseStrategyField(IdentifierCaseStrategy.LOWER);
			
			tableInformation= super.getTableInformation(table);
		}
		
		if(null==tableInformation){
			setQuotedCaseStrategyField(IdentifierCaseStrategy.UPPER);
			setUnquotedCaseStrategyField(IdentifierCaseStrategy.UPPER);
			
			tableInformation= super.getTableInformation(table);
		}
		
		// The restore runs whether or not a table was found, so later callers see the helper's
		// configured strategy again.
		setQuotedCaseStrategyField(this.quotedCaseStrategy);
		setUnquotedCaseStrategyField(this.unquotedCaseStrategy);
		return tableInformation;
	}

	@Override
	public TableInformation getTableInformation(String tableName) {
		// The exact name is tried first, then the upper-cased name, then the lower-cased name. For
		// example, "Sys_User" tries "Sys_User", then "SYS_USER", then "sys_user".
		TableInformation tableInformation=super.getTableInformation(tableName);
		if(null==tableInformation){
			tableInformation= super.getTableInformation(tableName.toUpperCase());
		}
		
		if(null==tableInformation){
			tableInformation= super.getTableInformation(tableName.toLowerCase());
		}
		return tableInformation;
	}
}
