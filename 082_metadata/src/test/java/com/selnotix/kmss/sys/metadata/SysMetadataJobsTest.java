package com.selnotix.kmss.sys.metadata;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.selnotix.kmss.kms.expert.model.KmsExpertInfo;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.test.KmssServer;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** The extend data of a model, kept through its data dictionary file. */
public class SysMetadataJobsTest {

	/** A dictionary file that is cut short cannot be read: the data is then not saved as it is, unencrypted, but the save fails. */
	@Test
	public void unreadableDictionaryStopsTheSave() throws Exception {
		KmssServer.start();
		String path = "xform/exist/md" + System.nanoTime();
		File dict = new File(ConfigLocationsUtil.getWebContentPath() + "/" + path + ".xml");
		dict.getParentFile().mkdirs();
		FileUtils.write(dict, "<model", StandardCharsets.UTF_8);
		try {
			KmsExpertInfo expert = new KmsExpertInfo();
			expert.setExtendFilePath(path);
			expert.getExtendDataModelInfo().getModelData().put("fdSalary", "1000");
			try {
				expert.getExtendDataModelInfo().saveModelData();
				fail(expert.getExtendDataXML());
			} catch (RuntimeException e) {
				assertNull(expert.getExtendDataXML());
			}
		} finally {
			dict.delete();
		}
	}
}
