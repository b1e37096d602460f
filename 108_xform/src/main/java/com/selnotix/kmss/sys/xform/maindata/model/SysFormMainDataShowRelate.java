/*
 * Describes one relate entry that belongs to a main-data display configuration: a link subject,
 * order, target model, where block, PC and three mobile display columns, relate type, foreign
 * field, view and relate pages, and audit data. compareTo sorts entries by fdOrder from low to
 * high. getUrl and getMobileUrl choose a link by fdRelatePageType: "data" builds a show URL that
 * carries this entry's fdId, "page" returns the configured PC or mobile page, and any other value,
 * including null, returns null. getToFormPropertyMap flattens the owning configuration's id into
 * sysFormMainDataShowId.
 */
package com.selnotix.kmss.sys.xform.maindata.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.xform.maindata.forms.SysFormMainDataShowRelateForm;

import java.util.Date;

/**
 * 主数据展示关联表 业务对象
 */
public class SysFormMainDataShowRelate extends BaseModel implements IDocSubjectModel, Comparable {
	private static final long serialVersionUID = 1407621731075002844L;

	/**
	 * 相关链接名称
	 */
	protected String docSubject;

	/**
	 * 显示顺序
	 */
    protected int fdOrder;	
                         	
    /**
     * 相关链接对应模型
     */
    protected String fdModelName;

    /**
     * where语句 
     */
    protected String fdWhereBlock;

    /**
     * 页面显示的字段
     */
    protected String fdShowColumn;
    
    /**
     * 关联方式
     */
    protected String fdRelateType;

	/**
     * 主数据字段
     */
    private String fdForeignField;
    
    /**
     * PC视图页面
     */
    protected String fdViewPage;
    
    public String getFdShowColumn() {
		return fdShowColumn;
	}

	public void setFdShowColumn(String fdShowColumn) {
		this.fdShowColumn = fdShowColumn;
	}

	public String getFdRelateType() {
		return fdRelateType;
	}

	public void setFdRelateType(String fdRelateType) {
		this.fdRelateType = fdRelateType;
	}

	public String getFdForeignField() {
		return fdForeignField;
	}

	public void setFdForeignField(String fdForeignField) {
		this.fdForeignField = fdForeignField;
	}

	public String getFdViewPage() {
		return fdViewPage;
	}

	public void setFdViewPage(String fdViewPage) {
		this.fdViewPage = fdViewPage;
	}

    /**
     * 创建人
     */
    protected SysOrgPerson docCreator;
    
    /**
     * getUrl returns this value when fdRelatePageType is "page"; it is null until it is set.
     */
    public String getFdRelatePage() {
		return fdRelatePage;
	}

	public void setFdRelatePage(String fdRelatePage) {
		this.fdRelatePage = fdRelatePage;
	}

	protected String fdRelatePage = null;

    /**
     * 创建时间
     */
    protected Date docCreateTime;
    
    /**
     * 修改人
     */
    private SysOrgPerson docAlteror;

    /**
     * 修改时间
     */
    private Date docAlterTime;
    
    public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
     * @return 创建时间
     */
    public Date getDocCreateTime() {
        return docCreateTime;
    }

    /**
     * @param createTime 创建时间
     */
    public void setDocCreateTime(Date createTime) {
        this.docCreateTime = createTime;
    }

    /**
     * @return 创建者
     */
    public SysOrgPerson getDocCreator() {
        return docCreator;
    }

    /**
     * @param creator 创建者
     */
    public void setDocCreator(SysOrgPerson creator) {
        this.docCreator = creator;
    }

    /**
     * @return 名称
     */
    @Override
    public String getDocSubject() {
        return docSubject;
    }

    /**
     * @param docSubject 名称
     */
    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    
    /**
     * @return fdOrder 显示顺序
     */
    public int getFdOrder() {
    	// fdOrder is a primitive int, so an entry whose order was never set has 0 and sorts
    	// together with entries that were given order 0.
    	return fdOrder;
    }

    /**
     * @param fdOrder 显示顺序 
     */
    public void setFdOrder(int fdOrder) {
    	this.fdOrder = fdOrder;
    }

    /**
     * @return 相关链接对应模型
     */
     public String getFdModelName() {
         return fdModelName;
     }

     /**
      * @param fdModelName 相关链接对应模型
      */
     public void setFdModelName(String fdModelName) {
     	this.fdModelName = fdModelName;
     }
     
     /**
      * @return where语句 
      */
     public String getFdWhereBlock() {
         return fdWhereBlock;
     }

     /**
      * @param fdWhereBlock where语句
      */
     public void setFdWhereBlock(String fdWhereBlock) {
     	this.fdWhereBlock = fdWhereBlock;
     }

   
    
    /**
     * model转换为form的属性映射
     * @return
     */
    private static ModelToFormPropertyMap toFormPropertyMap;
    /**
     * Like the owner's map, this map is built once and cached in a static field. It maps the
     * owner's fdId to sysFormMainDataShowId but has no entry for a list, so the owner is not
     * converted back into a form list from this side.
     */
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
            toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
     		toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
     		toFormPropertyMap.put("docAlterTime", new ModelConvertor_Common("docAlterTime").setDateTimeType("datetime"));
     		toFormPropertyMap.put("sysFormMainDataShow.fdId",  "sysFormMainDataShowId");
        }
        return toFormPropertyMap;
    }

    /**
     * Names the form class that receives the properties in the map above.
     */
    public Class getFormClass() {
    	return SysFormMainDataShowRelateForm.class;
    }
    
    /**
     * 所属主数据展示配置
     */
	protected SysFormMainDataShow sysFormMainDataShow;

	public SysFormMainDataShow getSysFormMainDataShow() {
		return sysFormMainDataShow;
	}

	public void setSysFormMainDataShow(SysFormMainDataShow sysFormMainDataShow) {
		this.sysFormMainDataShow = sysFormMainDataShow;
	}
	
	/**
	 * Casts the argument, so passing any other type throws ClassCastException and passing null
	 * throws NullPointerException. For example, this order 2 against other order 5 returns -1, and
	 * equal orders return 0. Because it compares instead of subtracting, the result is only -1, 0
	 * or 1 and cannot overflow.
	 */
	@Override
	public int compareTo(Object obj) {
		SysFormMainDataShowRelate showRelate = (SysFormMainDataShowRelate) obj;
		int fdOrder2 = showRelate
				.getFdOrder();
		int fdOrder = this.getFdOrder();
		if (fdOrder > fdOrder2) {
			return 1;
		}
		if (fdOrder < fdOrder2) {
			return -1;
		}
		return 0;
	}
	
	/**
	 * Selects the branch in getUrl and getMobileUrl. The match uses equals, so "Data" or "PAGE"
	 * fall through to null.
	 */
	protected String fdRelatePageType = null;

	public String getFdRelatePageType() {
		return fdRelatePageType;
	}

	public void setFdRelatePageType(String fdRelatePageType) {
		this.fdRelatePageType = fdRelatePageType;
	}
	
	private String fdViewPageMobile;

	public String getFdViewPageMobile() {
		return fdViewPageMobile;
	}

	public void setFdViewPageMobile(String fdViewPageMobile) {
		this.fdViewPageMobile = fdViewPageMobile;
	}
	
	//主数据移动端主题字段
	private String fdSubjectField;

	public String getFdSubjectField() {
		return this.fdSubjectField;
	}

	public void setFdSubjectField(String fdSubjectField) {
		this.fdSubjectField = fdSubjectField;
	}
	
	//主数据移动端展示字段1
	private String fdShowColumnMobile1;

	public String getFdShowColumnMobile1() {
		return this.fdShowColumnMobile1;
	}

	public void setFdShowColumnMobile1(String fdShowColumnMobile1) {
		this.fdShowColumnMobile1 = fdShowColumnMobile1;
	}
	
	//主数据移动端展示字段2
	private String fdShowColumnMobile2;

	public String getFdShowColumnMobile2() {
		return this.fdShowColumnMobile2;
	}

	public void setFdShowColumnMobile2(String fdShowColumnMobile2) {
		this.fdShowColumnMobile2 = fdShowColumnMobile2;
	}

	//主数据移动端展示字段3
	private String fdShowColumnMobile3;

	public String getFdShowColumnMobile3() {
		return this.fdShowColumnMobile3;
	}

	public void setFdShowColumnMobile3(String fdShowColumnMobile3) {
		this.fdShowColumnMobile3 = fdShowColumnMobile3;
	}
	
	/**
	 * getMobileUrl returns this value when fdRelatePageType is "page"; it is null until it is set.
	 */
	protected String fdRelatePageMobile = null;

	public String getFdRelatePageMobile() {
		return fdRelatePageMobile;
	}

	public void setFdRelatePageMobile(String fdRelatePageMobile) {
		this.fdRelatePageMobile = fdRelatePageMobile;
	}
	
	
	/**
	 * Calling equals on the constant "data" means a null type does not throw. For fdId "abc" the
	 * result is
	 * "sys/xform/maindata/main_data_show_relate/sysFormMainDataShowRelate.do?method=show%26fdId=abc".
	 * Here %26 is the percent-encoding of '&', so the extra parameter stays encoded in the
	 * returned text. A null fdId is appended as the text "null".
	 */
	public String getUrl() {
		if ("data"
				.equals(SysFormMainDataShowRelate.this.fdRelatePageType))
			return new StringBuilder(
					"sys/xform/maindata/main_data_show_relate/sysFormMainDataShowRelate.do?method=show")
					.append("%26fdId=").append(this.fdId).toString();
		// Returns the PC relate page as stored, which can be null.
		if ("page".equals(this.fdRelatePageType)) {
			return getFdRelatePage();
		}
		return null;
	}
	
	/**
	 * This follows the same rules as getUrl and also appends mainDataId. For "page" it returns
	 * fdRelatePageMobile. A null mainDataId is appended as the text "null".
	 */
	public String getMobileUrl(String mainDataId) {
		// The parameters are appended in this order, fdId then mainDataId. For fdId "abc" and
		// mainDataId "m1" the tail is "method=show%26fdId=abc%26mainDataId=m1".
		if ("data"
				.equals(SysFormMainDataShowRelate.this.fdRelatePageType))
			return new StringBuilder(
					"sys/xform/maindata/main_data_show_relate/sysFormMainDataShowRelate.do?method=show")
					.append("%26fdId=").append(this.fdId).append("%26mainDataId=").append(mainDataId).toString();
		if ("page".equals(this.fdRelatePageType)) {
			return getFdRelatePageMobile();
		}
		return null;
	}
	
	//关联主数据字段
	private String fdMainDataRelateField;

	public String getFdMainDataRelateField() {
		return this.fdMainDataRelateField;
	}

	public void setFdMainDataRelateField(String fdMainDataRelateField) {
		this.fdMainDataRelateField = fdMainDataRelateField;
	}
}
