/*
 * Holds one tag entry's values as strings and integers, together with fields that carry ids and
 * names for merging, moving, removing aliases and resetting the main tag. reset restores defaults,
 * with status "1", both quote counts "0" and the two flags 0, and nulls the remaining fields
 * before the parent's reset runs. getModelClass pairs the form with SysTagTags.
 * getToModelPropertyMap returns a map shared by the whole class and built once: the parent's
 * entries plus one entry that ties fdCategoryId to the fdCategorys list and the SysTagCategory
 * type.
 */
package com.selnotix.kmss.sys.tag.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.tag.model.SysTagCategory;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SysTagTagsForm extends ExtendForm {

        /**
         * Starts as an empty list rather than null. The property map below names this field as the
         * target of the fdCategoryId entry.
         */
        protected List<SysTagCategoryForm> fdCategorys = new ArrayList<SysTagCategoryForm>();

        public List<SysTagCategoryForm> getFdCategorys() {
            return fdCategorys;
        }

        /**
         * Stores the caller's list itself, not a copy, so later changes the caller makes to that
         * list show up in this form. A null argument is accepted and replaces the empty default.
         */
        public void setFdCategorys(
                List<SysTagCategoryForm> fdCategorys) {
            this.fdCategorys = fdCategorys;
        }

        /**
	     * 是否分类
	     */
	    private Integer fdIsCategory = 0;


	    /**
	     * Integer rather than int, so the property can hold null if the setter receives null. The
	     * declaration and reset both set it to 0.
	     */
	    public Integer getFdIsCategory() {
		return fdIsCategory;
	    }

	
	    public void setFdIsCategory(Integer fdIsCategory) {
		this.fdIsCategory = fdIsCategory;
	    }
	
	    /**
	     * 重点标记
	     */
	    private Integer fdIsSpecial = 0;
	
	
	    /**
	     * Uses the same Integer type and 0 default as fdIsCategory. reset puts it back to 0.
	     */
	    public Integer getFdIsSpecial() {
		return fdIsSpecial;
	    }

	
	    public void setFdIsSpecial(Integer fdIsSpecial) {
		this.fdIsSpecial = fdIsSpecial;
	    }
	
	    /**
	     * 词条名称
	     */
	    private String fdName = null;
	
	
	    public String getFdName() {
		return fdName;
	    }

	
	    public void setFdName(String fdName) {
		this.fdName = fdName;
	    }
	
	    /**
	     * 所属分类
	     */
	    private String fdCategoryId = null;
	
	
	    public String getFdCategoryId() {
		return fdCategoryId;
	    }

	
	    public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	    }
	
	    /**
	     * 主词条标记
	     */
	    private String fdMainTagId = null;
	
	
	    public String getFdMainTagId() {
		return fdMainTagId;
	    }

	
	    public void setFdMainTagId(String fdMainTagId) {
		this.fdMainTagId = fdMainTagId;
	    }
	
	    /**
	     * 词条状态
	     */
	    private String fdStatus = null;
	
	
	    /**
	     * reset sets this to "1", not null, so a freshly reset form reports status "1" even though
	     * the declaration starts at null.
	     */
	    public String getFdStatus() {
		return fdStatus;
	    }

	
	    public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	    }
	
	    /**
	     * 引用次数
	     */
	    private String fdQuoteTimes = null;
	
	
	    /**
	     * Counts are held as text. The declaration starts at null but reset sets this field and
	     * fdCountQuoteTimes to "0", so the value seen depends on whether reset has run.
	     */
	    public String getFdQuoteTimes() {
		return fdQuoteTimes;
	    }

	
	    public void setFdQuoteTimes(String fdQuoteTimes) {
		this.fdQuoteTimes = fdQuoteTimes;
	    }
	
	    /**
	     * 创建人
	     */
	    private String docCreatorId = null;
	
	
	    /**
	     * Creator id, name and creation time are separate strings. reset nulls all three.
	     */
	    public String getDocCreatorId() {
		return docCreatorId;
	    }

	
	    public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	    }
	
	    /**
	     * 创建时间
	     */
	    private String docCreateTime = null;
	
	
	    public String getDocCreateTime() {
		return docCreateTime;
	    }

	    
	    public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	    }
	
		
		/**
		 * Display text kept beside fdCategoryId. reset clears both fields together.
		 */
		private String fdCategoryName = null;
		
	    public String getFdCategoryName() {
		return fdCategoryName;
	    }
	
	    public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	    }
		
	
		private String docCreatorName = null;
		
		public String getDocCreatorName() {
		return docCreatorName;
		}
		
		public void setDocCreatorName(String docCreatorName) {
			this.docCreatorName = docCreatorName;
		}
	
	    private String fdCategoryManagerName = null;
	
		public String getFdCategoryManagerName() {
	    	return fdCategoryManagerName;
	    }
	
	    public void setFdCategoryManagerName(String fdCategoryManagerName) {
	    	this.fdCategoryManagerName = fdCategoryManagerName;
	    }
	    
	    /**
	     * 别名标记
	     */
	    private String fdAliasIds = null;
	    
		/**
		 * Alias ids and alias names are two separate strings, and nothing in this form checks that
		 * they match.
		 */
		public String getFdAliasIds() {
	    	return fdAliasIds;
		}
	
		public void setFdAliasIds(String fdAliasIds) {
	    	this.fdAliasIds = fdAliasIds;
		}
	    
	    /**
	     * 总引用次数
	     */
	    private String fdCountQuoteTimes = null;
	    
		public String getFdCountQuoteTimes() {
	    	return fdCountQuoteTimes;
		}
	
		public void setFdCountQuoteTimes(String fdCountQuoteTimes) {
	    	this.fdCountQuoteTimes = fdCountQuoteTimes;
		}
	    
	    /**
	     * 别名名称
	     */
	    private String fdAliasNames = null;
	    
		public String getFdAliasNames() {
	    	return fdAliasNames;
		}
	
		public void setFdAliasNames(String fdAliasNames) {
	    	this.fdAliasNames = fdAliasNames;
		}
	    
	    /**
	     * 别名目标分类ID
	     */
	    private String fdMergerTargetId = null;
	    
		/**
		 * Merge target id and name, like the merged tag ids and names below, are independent
		 * strings that reset nulls.
		 */
		public String getFdMergerTargetId() {
	    	return fdMergerTargetId;
		}
	
		public void setFdMergerTargetId(String fdMergerTargetId) {
	    	this.fdMergerTargetId = fdMergerTargetId;
		}
	    
		/**
	     * 别名目标分类名称
	     */
	    private String fdMergerTargetName = null;
	    
		public String getFdMergerTargetName() {
	    	return fdMergerTargetName;
		}
	
		public void setFdMergerTargetName(String fdMergerTargetName) {
	    	this.fdMergerTargetName = fdMergerTargetName;
		}
	    
		/**
	     * 别名词条ID
	     */
	    private String fdMergerTagIds = null;
	    
		public String getFdMergerTagIds() {
	    	return fdMergerTagIds;
		}
	
		public void setFdMergerTagIds(String fdMergerTagIds) {
	    	this.fdMergerTagIds = fdMergerTagIds;
		}
	    
		/**
	     * 别名词条名称
	     */
	    private String fdMergerTagNames = null;
	    
		public String getFdMergerTagNames() {
	    	return fdMergerTagNames;
		}
	
		public void setFdMergerTagNames(String fdMergerTagNames) {
	    	this.fdMergerTagNames = fdMergerTagNames;
		}
	    
		/**
	     * 移动副本词条ID
	     */
	    private String fdMoveTagIds = null;
	    
		/**
		 * The move fields pair the tag ids with a single target id. Both are null after reset.
		 */
		public String getFdMoveTagIds() {
	    	return fdMoveTagIds;
		}
	
		public void setFdMoveTagIds(String fdMoveTagIds) {
	    	this.fdMoveTagIds = fdMoveTagIds;
		}
	    
		/**
	     * 移动目标分类ID
	     */
	    private String fdMoveTargetId = null;
	    
		public String getFdMoveTargetId() {
	    	return fdMoveTargetId;
		}
	
		public void setFdMoveTargetId(String fdMoveTargetId) {
	    	this.fdMoveTargetId = fdMoveTargetId;
		}
	    
	    /**
	     * 移除主词条
	     */
		private String fdRemoveMainId = null;
		
		/**
		 * The remove and reset fields that follow each hold a single string and default to null
		 * after reset.
		 */
		public String getFdRemoveMainId() {
			return fdRemoveMainId;
		}
		
		public void setFdRemoveMainId(String fdRemoveMainId) {
			this.fdRemoveMainId = fdRemoveMainId;
		}
	    
	    /**
	     * 移除别名词条
	     */
		private String fdRemoveAliasIds = null;
		
		public String getFdRemoveAliasIds() {
			return fdRemoveAliasIds;
		}
		
		public void setFdRemoveAliasIds(String fdRemoveAliasIds) {
			this.fdRemoveAliasIds = fdRemoveAliasIds;
		}
	    
	    /**
	     * 重设主词条后的ID
	     */
		private String fdResetMainId = null;
		
		public String getFdResetMainId() {
			return fdResetMainId;
		}
		
		public void setFdResetMainId(String fdResetMainId) {
			this.fdResetMainId = fdResetMainId;
		}
	    
	    /**
	     * 重设增删改的别名
	     */
		private String fdResetAliasId = null;
		
		public String getFdResetAliasId() {
			return fdResetAliasId;
		}
		
		public void setFdResetAliasId(String fdResetAliasId) {
			this.fdResetAliasId = fdResetAliasId;
		}
	    
		/**
	     * 是否为私有词条
	     */
	    private String fdIsPrivate = null;
		
		/**
		 * Held as a String, unlike fdIsCategory and fdIsSpecial, which are Integers. reset sets it
		 * to null rather than to a default value.
		 */
		public String getFdIsPrivate() {
			return fdIsPrivate;
		}

		public void setFdIsPrivate(String fdIsPrivate) {
			this.fdIsPrivate = fdIsPrivate;
		}

		/**
		 * Gives status, both quote counts and the two flags fixed defaults and sets every other
		 * field declared here except fdCategorys to null. super.reset runs last, after these
		 * fields are set.
		 */
		@Override
		public void reset(ActionMapping mapping, HttpServletRequest request) {
			this.fdName = null;
			this.fdCategoryId = null;
			this.fdCategoryName = null;
			this.fdMainTagId = null;
			this.fdStatus = "1";
			this.fdQuoteTimes = "0";
			this.fdCountQuoteTimes = "0";
			this.fdIsCategory = 0;
			this.fdIsSpecial = 0;
			this.docCreatorId = null;
			this.docCreatorName = null;
			this.docCreateTime = null;
			this.fdAliasNames = null;
			this.fdAliasIds = null;
			this.fdCategoryManagerName = null;
			this.fdMergerTagNames = null;
			this.fdMergerTagIds = null;
			this.fdMergerTargetName = null;
			this.fdMergerTargetId = null;
			this.fdMoveTagIds = null;
			this.fdMoveTargetId = null;
			this.fdRemoveMainId = null;
			this.fdRemoveAliasIds = null;
			this.fdIsPrivate = null;
			this.fdResetAliasId = null;
			this.fdResetMainId = null;
			super.reset(mapping, request);
		}

		/**
		 * Names SysTagTags as the model type paired with this form.
		 */
		public Class getModelClass() {
			return SysTagTags.class;
		}

		/**
		 * Static, so every instance of this form shares one map. volatile makes a map assigned by
		 * one thread visible to the others.
		 */
		private static volatile FormToModelPropertyMap toModelPropertyMap = null;

		@Override
		public FormToModelPropertyMap getToModelPropertyMap() {
			// The map is filled completely in a local variable and only then published, so no
			// reader sees a half-filled map. Two threads that pass the null check together may
			// each build one, and the later assignment replaces the earlier.
			if (toModelPropertyMap == null) {
				FormToModelPropertyMap map = new FormToModelPropertyMap();
				map.putAll(super.getToModelPropertyMap());
					// Put after putAll, so this is the last entry written under the fdCategoryId
					// key.
					map.put("fdCategoryId",
                            new FormConvertor_IDsToModelList("fdCategorys", SysTagCategory.class));
				toModelPropertyMap = map;
						}
						return toModelPropertyMap;
					}
}
