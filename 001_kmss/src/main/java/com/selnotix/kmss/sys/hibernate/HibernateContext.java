/*
 * Static holder for the Hibernate objects shared at runtime: metadata wrapper, database adapter,
 * dialect, properties, extra data source and table-migration map. Setters replace the values and
 * getters return them as stored; none of this is synchronized. Every reference except the map is
 * null until it is set. HibernateHelper, KmssSQLInterceptor and the IDataBaseAdapter metadata
 * default read the dialect and properties from here, so these must be set before those run.
 */
package com.selnotix.kmss.sys.hibernate;

import com.selnotix.kmss.sys.hibernate.dialect.KmssDialect;
import com.selnotix.kmss.sys.hibernate.spi.MetadataWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

public class HibernateContext {

    private static MetadataWrapper metadataWrapper;

    private static IDataBaseAdapter dataBaseAdapter;

    private static KmssDialect kmssDialect;

    private static Properties properties;

    /**
     * Starts as an empty map rather than null; the getter returns this same instance, so changes
     * made by callers are seen by every other caller.
     */
    private static Map<String, String> migrateTableMap = new HashMap<String, String>();

    /**
     * Public and mutable, and null until assigned.
     */
    public static String HBM2DDL_AUTO = null;

    public static boolean SECOND_ATTEMPT_TO_START = false;

    private static DataSource extraDataSource;

    public static IDataBaseAdapter getDataBaseAdapter() {
        return dataBaseAdapter;
    }

    public static void setDataBaseAdapter(IDataBaseAdapter dataBaseAdapter) {
        HibernateContext.dataBaseAdapter = dataBaseAdapter;
    }

    public static KmssDialect getKmssDialect() {
        return kmssDialect;
    }

    public static void setKmssDialect(KmssDialect kmssDialect) {
        HibernateContext.kmssDialect = kmssDialect;
    }

    public static Properties getProperties() {
        return properties;
    }

    public static void setProperties(Properties properties) {
        HibernateContext.properties = properties;
    }

    public static MetadataWrapper getMetadataWrapper() {
        return metadataWrapper;
    }

    public static void setMetadataWrapper(MetadataWrapper metadataWrapper) {
        HibernateContext.metadataWrapper = metadataWrapper;
    }

    public static Map<String, String> getMigrateTableMap() {
        return migrateTableMap;
    }

    public static void setMigrateTableMap(Map<String, String> migrateTableMap) {
        HibernateContext.migrateTableMap = migrateTableMap;
    }

    public static DataSource getExtraDataSource() {
        return extraDataSource;
    }

    public static void setExtraDataSource(DataSource extraDataSource) {
        HibernateContext.extraDataSource = extraDataSource;
    }

}
