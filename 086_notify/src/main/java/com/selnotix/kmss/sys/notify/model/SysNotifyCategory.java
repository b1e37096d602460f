/*
 * Persistent model for a notify category, built on the creator data of its base class. It adds a
 * number, a name, model names, an order, the last modifier and modify time, a category type and a
 * list of organization elements. getToFormPropertyMap tells form conversion how these fields land
 * on SysNotifyCategoryForm properties. That map is built once and shared by all instances.
 */
package com.selnotix.kmss.sys.notify.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.notify.forms.SysNotifyCategoryForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SysNotifyCategory extends BaseCreateInfoModel
{

    private String fdNo;

    private String fdName;

    public void setFdNo(String fdNo)
    {
        this.fdNo = fdNo;
    }

    public String getFdNo()
    {
        return fdNo;
    }

    public void setFdName(String fdName)
    {
        this.fdName = fdName;
    }

    public String getFdName()
    {
        return fdName;
    }

    private String fdModelNames;
    
    public void setFdModelNames(String fdModelNames)
    {
		this.fdModelNames = fdModelNames;
	}
    
    /**
     * 如model.key1;model.key2
     */
    public String getFdModelNames()
    {
		return fdModelNames;
	}
    
    private Long fdOrder;
    
    public void setFdOrder(Long fdOrder)
    {
        this.fdOrder = fdOrder;
    }
    
    public Long getFdOrder()
    {
        return this.fdOrder;
    }

    protected SysOrgElement fdModify = null;

    public SysOrgElement getFdModify()
    {
        return fdModify;
    }

    public void setFdModify(SysOrgElement fdModify)
    {
        this.fdModify = fdModify;
    }

    private Date fdModifyTime = null;

    public Date getFdModifyTime()
    {
        return fdModifyTime;
    }

    public void setFdModifyTime(Date fdModifyTime)
    {
        this.fdModifyTime = fdModifyTime;
    }
  
    /**
     * Public and initialised to 0, but the setter or direct access can still make it null.
     * getFdCateType hides this by answering 0 for null.
     */
    public Integer fdCateType = 0;
    
    /**
     * @return 分类类型：0 系统分类，1自定义分类
     */
    public Integer getFdCateType()
    {
        if(fdCateType==null)
            return 0;
        return fdCateType;
    }

    public void setFdCateType(Integer fdCateType)
    {
        this.fdCateType = fdCateType;
    }
    
    /**
     * Starts as an empty list, so callers can add to it without a null check. The setter can
     * replace it, including with null.
     */
    private List<SysOrgElement> fdOrgOrDepts = new ArrayList<SysOrgElement>();
    
    public List<SysOrgElement> getFdOrgOrDepts()
    {
        return fdOrgOrDepts;
    }

    public void setFdOrgOrDepts(List<SysOrgElement> fdOrgOrDepts)
    {
        this.fdOrgOrDepts = fdOrgOrDepts;
    }

    public Class<?> getFormClass()
    {
        return SysNotifyCategoryForm.class;
    }

    /**
     * Shared by every instance and built lazily by getToFormPropertyMap. It is volatile, so a
     * thread that reads a non-null reference also sees every entry put before the assignment.
     */
    private static volatile ModelToFormPropertyMap modelToFormPropertyMap = null;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap()
    {
        if (modelToFormPropertyMap == null)
        {
            // The map is filled in a local variable and published only at the end, so the static
            // field never points at a half-filled map. If two threads make the first call
            // together, each builds its own map and the later assignment stays.
            ModelToFormPropertyMap map = new ModelToFormPropertyMap();
            map.putAll(super.getToFormPropertyMap());

            map.put("docCreator.fdId",
                    "fdCreatorId");
            map.put("docCreator.fdName",
                    "fdCreatorName");
            map.put("docCreateTime",
                    new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
            
            map.put("fdModify.fdId",
                    "fdModifyId");
            map.put("fdModify.fdName",
                    "fdModifyName");
            map.put("fdModifyTime",
                    new ModelConvertor_Common("fdModifyTime").setDateTimeType("datetime"));
            
            map.put(
                    "fdOrgOrDepts",
                    new ModelConvertor_ModelListToString(
                            "fdOrgOrDeptIds:fdOrgOrDeptNames",
                            "fdId:fdName"));
            modelToFormPropertyMap = map;
        }

        return modelToFormPropertyMap;
    }
}
