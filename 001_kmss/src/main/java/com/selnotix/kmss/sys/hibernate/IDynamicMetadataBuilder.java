package com.selnotix.kmss.sys.hibernate;

import java.io.InputStream;
import java.util.List;

import org.hibernate.boot.MetadataSources;

public interface IDynamicMetadataBuilder {
    /**
     * 保存DDL文件路径
     *
     * @param fileName
     * @param lines
     * @param isReplace
     * @return
     */
    default String saveDDLFile(String fileName, List<String> lines, boolean isReplace) {
        // The default writes nothing and just returns the given name.
        return fileName;
    }

    /**
     * 外键关系SQL
     *
     * @return
     */
    default String getFKNotifySql() {
        // Returning null means there is no foreign key relation SQL.
        return null;
    }

    /**
     * 是否重度
     *
     * @return
     */
    default boolean getEditionNational() {
        return false;
    }

    /**
     * 扩展元数据文件
     *
     * @param fileName
     * @return
     */
    InputStream additionalMetadata(String fileName);

    /**
     * 扩展元数据
     *
     * @param metadataSources
     * @param fileName
     */
    void additionalMetadata(MetadataSources metadataSources, String fileName);

    /**
     * 扩展元数据异常
     *
     * @param fileName
     * @param in
     * @return
     */
    InputStream additionalMetadataException(String fileName, InputStream in);

}
