/*
 * Indexes PowerPoint files. getContent reads the text from the stream through OfficeUtil, and
 * getPopulatedLksFields walks the configured PPT fields, filling each field marked content with
 * that text. The indexer counts as configured whenever getPPTFields is non-null.
 */
package com.selnotix.kmss.sys.ftsearch.index.powerpoint;

import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.index.Indexer;
import com.selnotix.kmss.sys.ftsearch.util.OfficeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PPTIndexer extends Indexer {
    private static final Log logger = LogFactory.getLog(PPTIndexer.class);

    public int getType() {
        return 1;
    }

    public boolean isConfigured() {
        boolean configured = false;
        // Only a null list means unconfigured; an empty list still counts as configured.
        if (getLksConfig().getPPTFields() != null) {
            configured = true;
        }

        return configured;
    }

    public Collection getConfigurationFields() {
        return getLksConfig().getPPTFields();
    }

	@Override
	public String getContent() {
		String strText = "";
		try {
			strText = OfficeUtil.readOfficeText(getStreamToIndex());
		} catch (Throwable e) {
	        // Any Throwable, Errors included, is logged with the link, file name and key, and the
	        // empty string is returned rather than null.
	        String strMsg = "linkUrl:"+getLinkStr()+"=====FileName:"+getFileName()+"====docKey:"+getDocKey();
			logger.error(strMsg+"==="+e.getMessage(),e);
		}
		return strText;
	}

	@Override
	public Collection getPopulatedLksFields() {
        Collection coll = new ArrayList();
        // An LksField whose get is null or is not content is left out, while entries that are not
        // LksField are passed through unchanged.
        Iterator it = getLksConfig().getPPTFields().iterator();
        while (it.hasNext()) {
            Object field = it.next();
            if (field instanceof LksField) {
                LksField lf = (LksField) field;
                // 获取内容需要配置get为content
                if (lf.getGet() != null) {
                    if (lf.getGet().equalsIgnoreCase("content")) {
                        String strContent = getContent();
                        // setValue changes the LksField object held in the config collection, so
                        // the returned field is that same instance with its value replaced.
                        lf.setValue(strContent);
                        coll.add(lf);
                    }
                }
            } else
                coll.add(field);
        }

        return coll;
	}

}
