/*
 * Holds one read log record: the document subject, URL, model id and name, and the category
 * hierarchy id. It also stores who read the document and when, the search word used and the hit
 * position. All fields are set and read through plain accessors with no validation. The form link
 * comes from getFormClass plus a shared, lazily built property map.
 */
package com.selnotix.kmss.sys.ftsearch.expand.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchReadLogForm;

import java.util.Date;

@SuppressWarnings("serial")
public class SysFtsearchReadLog extends BaseModel {
		
	
		protected String fdDocSubject;
		
		protected String fdUrl;
		
		protected String fdModelId;
		
		protected String fdModelName;
		
		
		public String getFdDocSubject() {
			return this.fdDocSubject;
		}
		
		public void setFdDocSubject(String fdDocSubject) {
			this.fdDocSubject = fdDocSubject;
		}
		
		public String getFdUrl() {
			return this.fdUrl;
		}
		
		public void setFdUrl(String fdUrl) {
			this.fdUrl = fdUrl;
		}
		
		public String getFdModelId() {
			return this.fdModelId;
		}
		
		public void setFdModelId(String fdModelId) {
			this.fdModelId = fdModelId;
		}
		
		public String getFdModelName() {
			return this.fdModelName;
		}
		
		public void setFdModelName(String fdModelName) {
			this.fdModelName = fdModelName;
		}
		
		
	    /**
	     * Set to null explicitly, which matches the default, so an unset hierarchy id reads as
	     * null.
	     */
	    protected String fdCategoryHierarchyId = null;
	
		protected String fdReaderId;
		
		protected String fdReaderName;
		
		protected Date fdReadTime;
		
		protected String fdSearchWord;
		
		/**
		 * Boxed Integer, so a missing hit position stays null instead of reading 0.
		 */
		protected Integer fdHitPosition;
		
		public String getFdCategoryHierarchyId() {
			return this.fdCategoryHierarchyId;
		}
		
		public void setFdCategoryHierarchyId(String fdCategoryHierarchyId) {
			this.fdCategoryHierarchyId = fdCategoryHierarchyId;
		}
		
		public String getFdReaderId() {
			return this.fdReaderId;
		}
		
		public void setFdReaderId(String fdReaderId) {
			this.fdReaderId = fdReaderId;
		}
		
		public String getFdReaderName() {
			return this.fdReaderName;
		}
		
		public void setFdReaderName(String fdReaderName) {
			this.fdReaderName = fdReaderName;
		}
		
		public Date getFdReadTime() {
			return this.fdReadTime;
		}
		
		/**
		 * Stores the caller's Date object itself, so later changes to that object show up in this
		 * record.
		 */
		public void setFdReadTime(Date fdReadTime) {
			this.fdReadTime = fdReadTime;
		}
		
		public String getFdSearchWord() {
			return this.fdSearchWord;
		}
		
		public void setFdSearchWord(String fdSearchWord) {
			this.fdSearchWord = fdSearchWord;
		}
		
		public Integer getFdHitPosition() {
			return this.fdHitPosition;
		}
		
		public void setFdHitPosition(Integer fdHitPosition) {
			this.fdHitPosition = fdHitPosition;
		}
		
		
	public Class getFormClass() {
		return SysFtsearchReadLogForm.class;
	}
	
	/**
	 * Per-class cache: the first getToFormPropertyMap call creates it and copies in the parent
	 * entries, and later calls reuse it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();			
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
		
}
