/*
 * Manages participle records. makeFile broadcasts a message through the cluster MessageCenter.
 * copyDic imports a UTF-8 word file line by line into the participle table, under an optional
 * category. Each imported word is stamped with the current user, the current time and export state
 * 1, and exceptions raised during import are returned as error messages.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.doc.service.spring.SysDocBaseInfoServiceImp;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchParticiple;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchParticipleCategory;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchParticipleCategoryService;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchParticipleService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Date;

import org.springframework.transaction.TransactionStatus;

public class SysFtsearchParticipleServiceImp extends SysDocBaseInfoServiceImp
		implements ISysFtsearchParticipleService {
	/**
	 * Used by copyDic to look up the target category; it is set through its setter.
	 */
	private ISysFtsearchParticipleCategoryService sysFtsearchParticipleCategoryService;

	public void setSysFtsearchParticipleCategoryService(
			ISysFtsearchParticipleCategoryService sysFtsearchParticipleCategoryService) {
		this.sysFtsearchParticipleCategoryService = sysFtsearchParticipleCategoryService;
	}

	@Override
	public void makeFile() throws Exception {
		// The message has no fields, so receivers can act only on its type.
		MessageCenter.getInstance().sendToAll(new SysFtsearchParticipleMessage());
	}

	private IMessageReceiver sysFtsearchExportTxtService;

	public IMessageReceiver getSysFtsearchExportTxtService() {
		return sysFtsearchExportTxtService;
	}

	public void setSysFtsearchExportTxtService(
			IMessageReceiver sysFtsearchExportTxtService) {
		this.sysFtsearchExportTxtService = sysFtsearchExportTxtService;
	}

	@Override
	public KmssMessages copyDic(File file, String categoryId, boolean append) throws Exception {
		Long startTime = System.currentTimeMillis();
		KmssMessages messages = new KmssMessages();
		TransactionStatus tx = null;
		int count = 0;
		BufferedReader reader = null;
		try {
			SysFtsearchParticipleCategory category = null;
			// A blank categoryId leaves category null, so words are stored without a category.
			if (StringUtil.isNotNull(categoryId)) {
				category = (SysFtsearchParticipleCategory) sysFtsearchParticipleCategoryService
						.findByPrimaryKey(categoryId);
			}
			SysOrgPerson person = UserUtil.getUser();

			if (!append) {
				// The delete runs before the file is opened, so a file that then fails to read
				// leaves the table already emptied.
				String sql = "delete from sys_ftsearch_participle";
				this.getBaseDao().getHibernateSession()
						.createSQLQuery(sql).executeUpdate();
			}
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			reader = new BufferedReader(new InputStreamReader(bis,
					"UTF-8"));
			StringBuffer result = new StringBuffer();
			while (reader.ready()) {
				result.append((char) reader.read());
			}
			// Splitting on each single \n or \r turns a CRLF line end into an empty piece, which
			// the trim check below skips. Example: "a\r\nb" splits into a, an empty piece and b,
			// and adds two words.
			String[] keywords = result.toString().split("[\n\r]");
			for (int k = 0; k < keywords.length; k++) {
				if(keywords[k].trim().length() != 0){
					SysFtsearchParticiple sysFtsearchParticiple = new SysFtsearchParticiple();
					// The untrimmed line is stored, so leading or trailing spaces stay part of the
					// word.
					sysFtsearchParticiple.setFdParticiple(keywords[k]);
					sysFtsearchParticiple.setDocCategory(category);
					sysFtsearchParticiple.setFdCreatorId(person.getFdId());
					sysFtsearchParticiple.setDocCreatorName(person.getFdName());
					sysFtsearchParticiple.setDocCreateTime(new Date());
					sysFtsearchParticiple.setFdExportState(new Integer(1));
					this.add(sysFtsearchParticiple);
					count++;
				}
			}
			reader.close();
		} catch (Exception ex) {
			messages.addError(new KmssMessage(ex.getMessage()));
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		Long endTime = System.currentTimeMillis();
        // Elapsed time is in whole seconds, so an import that takes under one second reports 0.
        System.out.println("联想词同步完成！耗时:" + (endTime - startTime) / 1000 + "秒");
		return messages;
	}
}
