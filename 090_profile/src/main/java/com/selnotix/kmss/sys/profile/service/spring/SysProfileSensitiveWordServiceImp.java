package com.selnotix.kmss.sys.profile.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.profile.model.SysProfileSensitiveWord;
import com.selnotix.kmss.sys.profile.service.ISysProfileSensitiveWordService;

/**
 * The one sensitive-word library of the system: the first stored record, made (empty) on first use.
 */
public class SysProfileSensitiveWordServiceImp extends BaseServiceImp implements ISysProfileSensitiveWordService {

	@Override
	public SysProfileSensitiveWord findOne() throws Exception {
		SysProfileSensitiveWord word = (SysProfileSensitiveWord) findFirstOne(new HQLInfo());
		if (word == null) {
			word = new SysProfileSensitiveWord();
			add(word);
		}
		return word;
	}
}
