/*
 * Declares a storage call that takes one holder object. The holder carries a name, a file name, a
 * category id, a file stream, a creator person and a check-subject switch. It is a plain bean
 * whose fields are set and read through accessors with no checks, so a null stream or category
 * reaches the implementation unchanged.
 */
package com.selnotix.kmss.kms.common.interfaces;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.io.InputStream;

public interface IKmsIstorageBatchModuleService {

	public void storage(KmsIstorageModule storageModule) throws Exception;

	public class KmsIstorageModule {

		private String fdName;
		private String fdFileName;
		private String fdCategoryId;
		/**
		 * Only the reference is kept here; this class neither reads nor closes the stream.
		 */
		private InputStream fdFile;

		private SysOrgPerson docCreator;
		/**
		 * A primitive boolean, so it is false unless a caller sets it.
		 */
		private boolean checkSubject;

		public String getFdName() {
			return fdName;
		}

		public void setFdName(String fdName) {
			this.fdName = fdName;
		}

		public String getFdCategoryId() {
			return fdCategoryId;
		}

		public void setFdCategoryId(String fdCategoryId) {
			this.fdCategoryId = fdCategoryId;
		}

		public SysOrgPerson getDocCreator() {
			return docCreator;
		}

		public void setDocCreator(SysOrgPerson docCreator) {
			this.docCreator = docCreator;
		}

		public InputStream getFdFile() {
			return fdFile;
		}

		public void setFdFile(InputStream fdFile) {
			this.fdFile = fdFile;
		}

		public String getFdFileName() {
			return fdFileName;
		}

		public void setFdFileName(String fdFileName) {
			this.fdFileName = fdFileName;
		}

		public boolean getCheckSubject() {
			return checkSubject;
		}

		public void setCheckSubject(boolean checkSubject) {
			this.checkSubject = checkSubject;
		}
	}
}
