/*
 * Extracts indexable text from an SWF stream and hands it to the configured SWF fields. getContent
 * runs an SWFReader whose TagParser feeds an ExtractText collector. It then joins the plain text,
 * any ActionScript text and every URL, with a dashed separator line before each extra part.
 * getPopulatedLksFields walks the SWF field configuration and fills each field whose get attribute
 * is content with that text. isConfigured only reports whether that configuration exists.
 */
package com.selnotix.kmss.sys.ftsearch.index.swf;

import com.anotherbigidea.flash.readers.SWFReader;
import com.anotherbigidea.flash.readers.TagParser;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.selnotix.kmss.sys.ftsearch.index.Indexer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SWF文件分词处理
 * 
 */
public class SWFIndexer extends Indexer {
	private static final Log logger = LogFactory.getLog(SWFIndexer.class);
	public int getType() {
		return 1;
	}

	public boolean isConfigured() {
		boolean configured = false;

		if (getLksConfig().getSwfFields() != null) {
			configured = true;
			return true;
		}
		return configured;
	}

	public Collection getConfigurationFields() {
		return getLksConfig().getSwfFields();
	}

	/**
	 * Any exception while reading is logged, and the text gathered up to that point is returned. A
	 * failed parse therefore yields a partial or empty string, never null.
	 */
	public String getContent() {
		StringBuffer sb = new StringBuffer();
        InputStream ins = null;
        SWFReader reader = null;
        try{
            ins = getStreamToIndex();
    		ExtractText extract = new ExtractText();
    		TagParser tparser = new TagParser (extract);
    		reader = new SWFReader(tparser, ins);
    		reader.readFile();
    		sb.append (extract.getText());
            // Append any ActionScript text
            String atext = extract.getActionText();
            if (atext != null && atext.length () > 0)
            sb.append(new StringBuilder ("\n--------\n")
              .append (atext).toString());
            String[] links = extract.getUrls();
            for (int i = 0; i < links.length; i++)
                sb.append(new StringBuilder ("\n--------\n")
                    .append (links [i]).toString());

        }catch (Exception ex){
        	logger.error(ex);
        }finally {
        	try{
        		if(ins != null)
        			ins.close();
        	}catch(Exception ey) {
			}
        	try{
        		if(reader != null)
        			reader = null;
        	}catch(Exception ey) {
			}
        }
        return sb.toString();

	}

	/**
	 * Expects getSwfFields() to be non-null, as isConfigured reports. LksField entries whose get
	 * is not content are left out, and entries of any other type pass through unchanged.
	 * getContent runs again for each matching field.
	 */
	public Collection getPopulatedLksFields() {
		Collection coll = new ArrayList();
		LksField lf = null;
		Object o;
		Iterator it = getLksConfig().getSwfFields().iterator();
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
