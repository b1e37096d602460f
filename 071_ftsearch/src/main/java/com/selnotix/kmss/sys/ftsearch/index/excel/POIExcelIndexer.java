/*
 * Indexes Excel documents by choosing a reader from the file name and size, then writing the
 * extracted text into the configured fields. getContent streams large .xlsx files through
 * LargeExcelReaderUtil and sends all other files to OfficeUtil. getPopulatedLksFields fills every
 * field whose get value is "content".
 */
package com.selnotix.kmss.sys.ftsearch.index.excel;

import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.index.Indexer;
import com.selnotix.kmss.sys.ftsearch.util.OfficeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 使用POI对excel内容进行读取
 */
public class POIExcelIndexer extends Indexer{
    private static final Log logger = LogFactory
    .getLog(POIExcelIndexer.class);
    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isConfigured() {
        boolean status = false;
        // An empty field list still counts as configured; only a null list does not.
        if (getLksConfig().getExcelFields() != null) {
            status = true;
        }
        return status;
    }

    @Override
    public Collection getConfigurationFields() {
        return getLksConfig().getExcelFields();
    }

    @Override
    public String getContent() {
        String document = "";
        try {
            // Converts the configured size from megabytes to bytes, so 5 becomes 5242880.
            float bigExcelSize = getBigExcelSize() * 1024.0F * 1024.0F;
            if(getFileName() != null &&
                    getFileName().toLowerCase().endsWith("xlsx") && getFileSize() > bigExcelSize) {
                document = LargeExcelReaderUtil.getContent(getStreamToIndex());
            } else {
                document = OfficeUtil.readOfficeText(getStreamToIndex());
            }
        } catch (Throwable e) {
            String message = "linkUrl:" + getLinkStr() + "=====FileName:" + getFileName() +
            "====docKey:" + getDocKey();
            logger.error(message+"===" + e.getMessage(), e);
        }
        return document;
    }

    @Override
    public Collection getPopulatedLksFields() {
        Collection newFields = new ArrayList();
        for (Iterator iterator = getLksConfig().getExcelFields()
                .iterator(); iterator.hasNext();) {
            Object obj = iterator.next();
            if (obj instanceof LksField) {
                LksField lksField = (LksField) obj;
                if (lksField.getGet() != null
                        && lksField.getGet().equalsIgnoreCase("content")) {
                    // Each matching field calls getContent again.
                    String document = getContent();
                    lksField.setValue(document);
                    newFields.add(lksField);
                }
            } else {
                // Entries that are not LksField pass through unchanged. An LksField whose get
                // value is not "content" is left out of the result.
                newFields.add(obj);
            }
        }
        return newFields;
    }
}
