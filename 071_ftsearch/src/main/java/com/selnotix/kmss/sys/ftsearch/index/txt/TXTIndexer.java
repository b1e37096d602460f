/*
 * Reads a plain text stream, detects its character encoding and supplies the decoded text to the
 * configured TXT fields. getContent loads the whole stream into memory and lets the shared static
 * BytesEncodingDetect pick an index into its javaname table. It then decodes the bytes with that
 * charset. getPopulatedLksFields fills every LksField whose get attribute is content and passes
 * non-LksField entries through.
 */
package com.selnotix.kmss.sys.ftsearch.index.txt;

import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.index.Indexer;
import com.selnotix.kmss.sys.ftsearch.util.BytesEncodingDetect;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * TXT文件分词处理
 * 
 */
public class TXTIndexer extends Indexer {
	private static final Log logger = LogFactory.getLog(TXTIndexer.class);
	private static BytesEncodingDetect bytesEncodingDetect
		= new BytesEncodingDetect();
	public int getType() {
		return 1;
	}

	public boolean isConfigured() {
		boolean configured = false;

		if (getLksConfig().getTxtFields()!= null) {
			configured = true;
			return true;
		}
		return configured;
	}

	public Collection getConfigurationFields() {
		return getLksConfig().getTxtFields();
	}

	public String getContent() {
		StringBuffer sb = new StringBuffer();
        InputStream ins = null;

        try{
            ins = getStreamToIndex();
            // No stream means no content, so null is returned here, unlike the failure paths
            // below, which return an empty string.
            if(ins == null){
            	return null;
            }
            byte[] bytes = IOUtils.toByteArray(ins);
            //用其他字符编译方式，因为有些txt文件不是utf-8编码格式，中文会乱码
            Charset charset = null;
            int index = bytesEncodingDetect.detectEncoding(bytes);
            charset = Charset.forName(BytesEncodingDetect.javaname[index].toLowerCase());
            
            sb.append(new String(bytes, charset).trim());
            sb.append(" ");
        }catch (FileNotFoundException ex){
            logger.error(ex.getMessage());
        }catch (Throwable ex){
        	String message = "linkUrl:" + getLinkStr() + "=====FileName:"
        			+ getFileName() + "====docKey:" + getDocKey();
        	logger.error(message+"===" + ex.getMessage(), ex);
		} finally {
        	try {
        		if(ins != null)
        			ins.close();
        	} catch(Exception ey) {
			}
        }
        return sb.toString();

	}

	public Collection getPopulatedLksFields() {
		Collection coll = new ArrayList();
		LksField lf = null;
		Object o;
		// Expects getTxtFields() to be non-null, as isConfigured reports. LksFields with another
		// get value are dropped.
		Iterator it = getLksConfig().getTxtFields().iterator();
		while (it.hasNext()) {
			o = it.next();
			if (o instanceof LksField) {
				lf = (LksField) o;
				if ((lf.getGet() != null)&&(lf.getGet().equalsIgnoreCase("content"))) {
					String text = getContent();
					lf.setValue(text);
					coll.add(lf);
				}
			} else {
				coll.add(o);
			}
		}
		return coll;
	}
}
