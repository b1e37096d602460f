/*
 * Indexes RAR archives by extracting each one with Junrar into a new temp directory, then building
 * a child indexer for every extracted file through IndexerFactory and joining the children's
 * content. The temp directory is deleted afterwards, whether or not extraction succeeded.
 * getPopulatedLksFields sets that joined text on configured fields whose get is content, drops the
 * other LksFields and keeps non-LksField entries.
 */
package com.selnotix.kmss.sys.ftsearch.index.rar;

import java.util.UUID;
import com.selnotix.kmss.sys.ftsearch.config.LksField;
import com.github.junrar.Junrar;
import com.selnotix.kmss.sys.ftsearch.index.Indexer;
import com.selnotix.kmss.sys.ftsearch.index.IndexerFactory;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RarIndexer extends Indexer {
	private static final Log logger = LogFactory
			.getLog(RarIndexer.class);
    public int getType() {
        return 1;
    }

    public boolean isConfigured() {
        boolean configured = false;
        if (getLksConfig().getRarFields() != null) {
            configured = true;
        }

        return configured;
    }

    public Collection getConfigurationFields() {
        return getLksConfig().getRarFields();
    }
    
	/**
	 * 获取压缩文件中所有的索引列表
	 * 
	 * @param file
	 * @param list
	 * @throws FileNotFoundException
	 */
	private void getIndexs(File file, List<Indexer> list)
			throws FileNotFoundException {
		// A plain file is indexed directly; a directory is scanned and its subdirectories are
		// recursed into, so nested folders become one flat list.
		if (file.isFile()) {
			try {
				// The content type is guessed from the file name alone, and a null indexer from
				// the factory just skips the file.
				Indexer indexer = IndexerFactory.getIndexer(
						new FileInputStream(file), FileMimeTypeUtil
						.getContentType(file.getName()), getLksConfig());
				if (indexer != null) {
					indexer.setFileName(file.getName());
					indexer.setFileSize(file.length());
					indexer.setBigExcelSize(this.getBigExcelSize());
					list.add(indexer);
				}
			} catch (Exception e) {
				logger.error("压缩文件访问出错docKey:" + this.getDocKey(), e);
			}
			return;
		}
		try {
			// If listFiles returns null the loop throws, and the outer catch logs it. Only this
			// directory is abandoned, because a recursive call catches its own errors and the
			// parent scan goes on.
			File[] filesToScan = file.listFiles();
			for (File eachFile : filesToScan) {
				if (eachFile.isFile()) {
					// 同一个压缩包中的文件索引，不要影响后面的处理
					try {
						Indexer indexer = IndexerFactory.getIndexer(
								new FileInputStream(eachFile),
								FileMimeTypeUtil.getContentType(eachFile
										.getName()), getLksConfig());
						if (indexer != null) {
							indexer.setFileName(eachFile.getName());
							indexer.setFileSize(eachFile.length());
							indexer.setBigExcelSize(this.getBigExcelSize());
							list.add(indexer);
						}
					} catch (Exception e) {
						logger.error("压缩文件访问出错docKey:" + this.getDocKey(), e);
					}
				} else {
					getIndexs(eachFile, list);
				}
			}
		} catch (Exception e) {
			logger.error("压缩文件访问出错docKey:" + this.getDocKey(), e);
		}
	}

	@Override
	public String getContent() {
		StringBuilder textBuf = new StringBuilder();
		// The random UUID suffix gives each extraction its own folder under the system temp
		// directory.
		File file = new File(FilenameUtils.concat(System
				.getProperty("java.io.tmpdir"), "sys_ftsearch_rar_"
				+ UUID.randomUUID().toString()));
		List<Indexer> list=null;
		try {
			file.mkdir();
			Junrar.extract(getStreamToIndex(),file);
			list = new ArrayList<Indexer>();
			getIndexs(file, list);
			for(int i=0;i<list.size();i++){
				Indexer indexer = list.get(i);
				indexer.setDocKey(getDocKey());
				indexer.setLinkStr(getLinkStr());
				// Texts are joined with no separator, in listFiles order, which is not guaranteed
				// to be sorted. A child returning null, as NoParseIndexer does, adds the four
				// characters "null".
				textBuf.append(indexer.getContent());
				// Closes the FileInputStream opened in getIndexs after the child has read it and
				// before finally removes the directory.
				if(indexer.getStreamToIndex()!=null)
					indexer.getStreamToIndex().close();
			}
		} catch (Exception e) {
			String strMsg = "linkUrl:"+getLinkStr()+"=====FileName:"+getFileName()+"====docKey:"+getDocKey();
			// On failure, any text gathered so far is still returned.
			logger.error(strMsg+"==="+e.getMessage(), e);
		} finally {
			// A false result from deleteDir and an exception are both only logged, so cleanup
			// problems never reach the caller.
			if (file.exists()) {
				try {
					if (!FileUtil.deleteDir(file)) {
						logger.error("清除临时文件失败:"
								+ file.getAbsolutePath()+"docKey:"+getDocKey());
					}else{
						logger.info("清除临时文件:"
								+ file.getAbsolutePath()+"docKey:"+getDocKey());
					}
				} catch (Exception e) {
					logger.error("清除临时文件出错:"
							+ file.getAbsolutePath()+"docKey:"+getDocKey(), e);
				}
			}
		}
		return textBuf.toString();
	}

	@Override
	public Collection getPopulatedLksFields() {
        Collection coll = new ArrayList();
        Iterator it = getLksConfig().getRarFields().iterator();
        while (it.hasNext()) {
            Object field = it.next();
            if (field instanceof LksField) {
                LksField lf = (LksField) field;
                // 获取内容需要配置get为content
                if (lf.getGet() != null) {
                    if (lf.getGet().equalsIgnoreCase("content")) {
                        // Each content field calls getContent again, which runs a full extraction
                        // every time.
                        String text = getContent();
                        lf.setValue(text);
                        coll.add(lf);
                    }
                }
            } else
                coll.add(field);
        }

        return coll;
	}

}
