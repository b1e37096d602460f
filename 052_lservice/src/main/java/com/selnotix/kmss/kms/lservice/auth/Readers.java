/*
 * Represents one layer in a chain of authorisation steps. Root, removal flag and hierarchy id are
 * resolved by walking up through parent, so only the top node needs root and isRemove set.
 */
package com.selnotix.kmss.kms.lservice.auth;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.BaseTreeConstant;
import com.selnotix.kmss.kms.lservice.model.ICustomerMain;

/**
 * 每层使用者（包括最上层）只有一个，
 * 不同父层的各层的可见者通过各自的链回溯
 */
public class Readers implements BaseTreeConstant{
	
	private Readers parent;
	
	private String fdHierarchyId;
	
	private IBaseModel main;
	
	private ICustomerMain root;
	
	private Boolean isRemove;
	
	/**
	 * Whenever a parent exists, the node's own root is overwritten with the parent's.
	 */
	public ICustomerMain getRoot(){
		if(parent!=null){
			root = parent.getRoot();
		}
		return root;
	}
	
	public void setRoot(ICustomerMain root){
		this.root = root;
	}
	
	public IBaseModel getMain(){
		return main;
	}
	public void setMain(IBaseModel main){
		this.main = main;
	}
	public Readers getParent(){
		return parent;
	}
	public void setParent(Readers parent){
		this.parent = parent;
	}
	
    public void setFdHierarchyId(String fdHierarchyId) {
        this.fdHierarchyId = fdHierarchyId;
    }
    
	/**
	 * Recomputed on every call, so any value given to the setter is replaced. Example: top main
	 * "A" gives "xAx", and a child whose main is "B" gives "xAxBx". Every node in the chain needs
	 * main set.
	 */
	public String getFdHierarchyId() {
		if(parent==null){
			fdHierarchyId = "x"+main.getFdId()+"x";
		}else{
			fdHierarchyId = parent.getFdHierarchyId()+main.getFdId()+"x";
		}
		return fdHierarchyId;
	}

	/**
	 * A child always takes the parent's flag, so the top node's value governs the whole chain.
	 */
	public Boolean getIsRemove() {
		if(parent!=null){
			isRemove = parent.getIsRemove();
		}
		return isRemove;
	}

	public void setIsRemove(Boolean isRemove) {
		this.isRemove = isRemove;
	}

}
