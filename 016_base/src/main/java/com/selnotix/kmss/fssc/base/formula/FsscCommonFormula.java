/*
 * Static helpers called from formulas to pull values out of a document's detail rows and out of
 * the formula parser's running data. getDetailPropertyList reads one property from each row, and
 * its fdType argument picks a filter or calculation; getMoneyIsMax0List turns that result into
 * positive-value flags. Other helpers sum a row property, report the row class, resolve accounting
 * projects, test status values, and gather budget or standard status entries from extended model
 * data. The input-tax service bean is fetched lazily and cached in a static field, and it also
 * serves the project lookups.
 */
package com.selnotix.kmss.fssc.base.formula;

import com.selnotix.kmss.fssc.base.model.FsscBaseAccountsCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseExpenseItem;
import com.selnotix.kmss.fssc.base.model.FsscBaseInputTax;
import com.selnotix.kmss.fssc.base.model.FsscBaseProject;
import com.selnotix.kmss.fssc.base.service.IFsscBaseInputTaxService;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 公共参数
 *
 */
public class FsscCommonFormula {

	/**
	 * Cached on first use; it is used for input-tax lookups and, through findByPrimaryKey, for
	 * loading projects.
	 */
	private static IFsscBaseInputTaxService fsscBaseInputTaxService;

	/**
	 * 根据属性名，获取明细集合中每条明细对应的属性值集合
	 * @param obj 明细集合
	 * @param propertyName 获取的属性名
	 * @param fdType 明细集合类型
	 * @return
	 * @throws Exception
	 */
	public static List getDetailPropertyList(Object obj, String propertyName,String fdType) throws Exception{
		List list = new ArrayList();
		// A null object or blank property name gives an empty list, and so does any object that is
		// not a List.
		if(obj!=null && !StringUtil.isNull(propertyName)){
			if(obj instanceof List) {
				List objs = (List) obj;
				// fdType branches are tested in order and the first match wins. "invoice" must
				// match exactly, while every later branch only needs its key to appear somewhere
				// in fdType.
				if(StringUtil.isNotNull(fdType) && "invoice".equals(fdType)) {
				    for(int i = 0; i< objs.size();i++) {
	                    // Only rows whose fdIsVat is true are kept, so this list can be shorter
	                    // than the rows and loses their positions.
	                    if((Boolean) PropertyUtils.getProperty(objs.get(i),"fdIsVat")) {
                            list.add(PropertyUtils.getProperty(objs.get(i), propertyName));
                        }
                    }
                    return list;
				}else if(StringUtil.isNotNull(fdType) && fdType.indexOf("inputTaxMoney") >-1) {
					for(int i = 0; i< objs.size();i++) {
						// Positions are kept aligned with the rows: a row without a positive
						// fdInputTaxMoney adds a null placeholder.
						Object fdInputTaxMoneyObj = PropertyUtils.getProperty(objs.get(i),"fdInputTaxMoney");
						if(fdInputTaxMoneyObj!=null && (Double)fdInputTaxMoneyObj>0) {
							list.add(PropertyUtils.getProperty(objs.get(i), propertyName));
						}else {
							list.add(null);
						}
					}
					return list;
				}else if(StringUtil.isNotNull(fdType) && fdType.indexOf("detailInputTaxMoney") >-1) {
					for(int i = 0; i< objs.size();i++) {
						// Gives the detail money net of provision and input tax, where a missing
						// or non-positive provision or tax counts as 0. For money 100, provision
						// 10 and tax 6, the values passed on are 90 and 6, rounded to 2 places.
						Double fdDetailMoney =  (Double)PropertyUtils.getProperty(objs.get(i), propertyName);
						Double fdProvisionMoney = 0.0;
						Double fdInputTaxMoney = 0.0;
						Object fdProvisionMoneyObj = PropertyUtils.getProperty(objs.get(i), "fdProvisionMoney");
						if(fdProvisionMoneyObj!=null && (Double)fdProvisionMoneyObj>0) {
							fdProvisionMoney = (Double)fdProvisionMoneyObj;
						}
						Object fdInputTaxMoneyObj = PropertyUtils.getProperty(objs.get(i), "fdInputTaxMoney");
						if(fdInputTaxMoneyObj!=null && (Double)fdInputTaxMoneyObj>0) {
							fdInputTaxMoney = (Double)fdInputTaxMoneyObj;
						}
						list.add(FsscNumberUtil.getSubtraction((fdDetailMoney-fdProvisionMoney), (double)fdInputTaxMoney,2));
					}
					return list;
				}else if(StringUtil.isNotNull(fdType) && fdType.indexOf("accountInputTaxMoney") >-1) {
					for(int i = 0; i< objs.size();i++) {
						Object fdInputTaxMoneyObj = PropertyUtils.getProperty(objs.get(i), "fdInputTaxMoney");
						if(fdInputTaxMoneyObj!=null && (Double)fdInputTaxMoneyObj>0) {
							FsscBaseAccountsCom fsscBaseAccountsCom = null;
							// The property named by propertyName must hold the expense item. The
							// account of the first input-tax entry found for that item is used,
							// and the result is null when the value is not an expense item or no
							// entry exists.
							Object fsscBaseExpenseItemObj = PropertyUtils.getProperty(objs.get(i),propertyName);
							if(fsscBaseExpenseItemObj instanceof FsscBaseExpenseItem) {
								FsscBaseExpenseItem fsscBaseExpenseItem = (FsscBaseExpenseItem) PropertyUtils.getProperty(objs.get(i), propertyName);
								List<FsscBaseInputTax> fsscBaseInputTaxList = getFsscBaseInputTaxService().findByFdItem(fsscBaseExpenseItem);
								if(!ArrayUtil.isEmpty(fsscBaseInputTaxList)) {
									fsscBaseAccountsCom = fsscBaseInputTaxList.get(0).getFdAccount();
								}
							}
							list.add(fsscBaseAccountsCom);
						}else {
							list.add(null);
						}
					}
					return list;
				}else if(StringUtil.isNotNull(fdType) && fdType.indexOf("expenseBalance:") >-1) {
					for(int i = 0; i< objs.size();i++) {
						// Removes the prefix to get the wanted type, then compares it with the
						// row's fdType as text. "expenseBalance:1" keeps rows whose fdType prints
						// as "1", and a null fdType compares as "null".
						String type = fdType.replaceAll("expenseBalance:", "");
						Object tempFdType =  PropertyUtils.getProperty(objs.get(i), "fdType");
						if(type.equals(tempFdType + "")) {
							list.add(PropertyUtils.getProperty(objs.get(i), propertyName));
						}
					}
					return list;
				}else if(StringUtil.isNotNull(fdType) && fdType.indexOf("amortizeDate:") >-1) {
					for(int i = 0; i< objs.size();i++) {
						// The suffix is the day of the month. Each row's value, which should be a
						// year-month string, is joined to it with "-" and parsed as yyyy-MM-dd.
						String day = fdType.replaceAll("amortizeDate:", "");
						Object tempObj = PropertyUtils.getProperty(objs.get(i), propertyName);
						list.add(DateUtil.convertStringToDate(tempObj + "-"+  day, "yyyy-MM-dd"));
					}
					return list;
				}else if(StringUtil.isNotNull(fdType) && fdType.indexOf("exchangeRate:") >-1) {
					for(int i = 0; i< objs.size();i++) {
						// The suffix names a row property that holds a currency object. Each entry
						// becomes the row value, "-", and that currency's fdId.
						String currency = fdType.replaceAll("exchangeRate:", "");
						Object tempObj = PropertyUtils.getProperty(objs.get(i), propertyName);
						Object currencyObj = PropertyUtils.getProperty(objs.get(i), currency);
						Object currencyId = PropertyUtils.getProperty(currencyObj, "fdId");
						list.add(tempObj + "-" + currencyId);
					}
					return list;
				}else if(StringUtil.isNotNull(fdType) && fdType.indexOf("totalMoney") >-1) {
					// Without a suffix fdType stays "totalMoney", and the equals check below keeps
					// the rate at 1. With "totalMoney:fdRate", each amount is multiplied by that
					// row property before the sum. The result is a one-element list.
					String fdRate = fdType.replaceAll("totalMoney:", "");
					double totleMoney = 0.0;
					for(int i = 0; i< objs.size();i++) {
						double rate = 1.0;
						if(!"totalMoney".equals(fdType) && StringUtil.isNotNull(fdRate)) {
							rate = (Double) PropertyUtils.getProperty(objs.get(i), fdRate);
						}
						double money = FsscNumberUtil.getMultiplication((Double) PropertyUtils.getProperty(objs.get(i), propertyName), rate, 2);
						totleMoney = FsscNumberUtil.getAddition(totleMoney, money, 2);
					}
					list.add(totleMoney);
					return list;
				}else if(StringUtil.isNotNull(fdType) && fdType.indexOf("standardMoney") >-1) {
					// Same rate rule as totalMoney, but gives one rounded product per row instead
					// of a single sum.
					String fdRate = fdType.replaceAll("standardMoney:", "");
					for(int i = 0; i< objs.size();i++) {
						double rate = 1.0;
						if(!"standardMoney".equals(fdType) && StringUtil.isNotNull(fdRate)) {
							rate = (Double) PropertyUtils.getProperty(objs.get(i), fdRate);
						}
						list.add(FsscNumberUtil.getMultiplication((Double) PropertyUtils.getProperty(objs.get(i), propertyName), rate, 2));
					}
					return list;
				}else {
					// Null rows are skipped, so the list can be shorter than the input.
					for(int i = 0; i< objs.size();i++) {
						if(objs.get(i)!=null){
							list.add(PropertyUtils.getProperty(objs.get(i), propertyName));
						}
					}
					return list;
				}
			}
		}
		return list;
	}
	/**
	 * Maps each value from getDetailPropertyList to true when it is above 0 and to false when it
	 * is null. The values must be Doubles, and an empty result gives an empty list.
	 */
	public static List<Boolean> getMoneyIsMax0List(Object obj, String propertyName,String fdType) throws Exception{
		List<Boolean> list = new ArrayList<Boolean>();
		List<Double> fdTaxMoneyList = getDetailPropertyList(obj,propertyName,fdType);
		if(!ArrayUtil.isEmpty(fdTaxMoneyList)){
			for(int i=0;i<fdTaxMoneyList.size();i++){
				list.add(fdTaxMoneyList.get(i)==null ? false : fdTaxMoneyList.get(i)>0);
			}
			return list;
		}
		return list;
	}

	/**
	 * 根据属性名，判断明细集合中对应属性值累加的和是否大于0
	 * @param obj
	 * @param propertyName
	 * @param fdType 明细集合类型
	 * @return
	 * @throws Exception
	 */
	public static Boolean getDetailPropertySumMoney(Object obj, String propertyName,String fdType) throws Exception{
		// Input that is not a List sums nothing and so returns false. Otherwise each row's
		// property is added with 2-place rounding before the result is compared with 0.
		Double sumMoney = 0.0;
		if(obj instanceof List) {
			List list = (List) obj;
			for(int i = 0; i< list.size();i++) {
				Double fdMoney = (Double) PropertyUtils.getProperty(list.get(i), propertyName);
				sumMoney = FsscNumberUtil.getAddition(fdMoney,sumMoney,2);
			}
		}
		return sumMoney>0;
	}

	/**
	 * Gives the class name of the first element, or an empty string for an empty list or an input
	 * that is not a List.
	 */
	public static String getDetailPropertyModelName(Object obj) throws Exception {
		String modelName = "";
		if(obj instanceof List) {
			if(((List) obj).size()>0) {
				modelName = ((List)obj).get(0).getClass().getName();
			}
		}
		return modelName;
	}

	/**
	 * 核算项目获取取值
	 * data:FsscBaseProject :维度项目
	 */
	public static List<FsscBaseProject> getAccountingProject(Object data) throws Exception{
		// Null data returns a list holding one null, not an empty list.
		List<FsscBaseProject> fdBaseProjectList = new ArrayList<FsscBaseProject>();
		if(data == null) {
			fdBaseProjectList.add(null);
		}else {
    		 if(data instanceof List) {
    			 List dataList = (List) data;
    			 for(int i =0;i< dataList.size();i++) {
    				 if(dataList.get(i)!=null) {
    					 FsscBaseProject project = (FsscBaseProject) dataList.get(i);
    					 // A project of type "3" is kept as it is. Any other project is replaced
    					 // by the project whose id is the second segment of fdHierarchyId when
    					 // split on "x", so a value shaped "x<a>x<b>x" uses <a>.
    					 if("3".equals(project.getFdType())){
    				         fdBaseProjectList.add(project);
    				     }else{
    				         String fdHierarchyId = project.getFdHierarchyId();
    	                     if(StringUtil.isNotNull(fdHierarchyId)) {
    	                         String id = fdHierarchyId.split("x")[1];
    	                         FsscBaseProject pro = (FsscBaseProject) getFsscBaseInputTaxService().findByPrimaryKey(id, FsscBaseProject.class, true);
    	                         if(pro!=null) {
    	                             // The loaded project is added only if its type is "2" or "3",
    	                             // and otherwise a null placeholder is added. A blank
    	                             // hierarchy id or a missing project adds nothing, so the
    	                             // output can have fewer entries than the input.
    	                             if("2".equals(pro.getFdType())||"3".equals(pro.getFdType())) {
    	                                 fdBaseProjectList.add(pro);
    	                             }else {
    	                                 fdBaseProjectList.add(null);
    	                             }
    	                         }

    	                     }
    				     }
    				 }else {
    					 fdBaseProjectList.add(null);
    				 }
    			 }
    		 }else if (data instanceof FsscBaseProject) {
    			 FsscBaseProject project = (FsscBaseProject) data;
    			 if("3".equals(project.getFdType())){
    				 fdBaseProjectList.add(project);
    			 }else{
    				 String fdHierarchyId = project.getFdHierarchyId();
            		 if(StringUtil.isNotNull(fdHierarchyId)) {
            			 String id = fdHierarchyId.split("x")[1];
            			 FsscBaseProject pro = (FsscBaseProject) getFsscBaseInputTaxService().findByPrimaryKey(id, FsscBaseProject.class, true);
            			 if(pro!=null) {
            				 if("2".equals(pro.getFdType())||"3".equals(pro.getFdType())) {
            					 fdBaseProjectList.add(pro);
            				 }else {
            					 fdBaseProjectList.add(null);
            				 }
            			 }

            		 }
			     }
    		 }
    	}
		return fdBaseProjectList;
	}

	/**
	 * Looks up "fsscBaseInputTaxService" on the first call only.
	 */
	public static IFsscBaseInputTaxService getFsscBaseInputTaxService() {
		if (fsscBaseInputTaxService == null) {
			fsscBaseInputTaxService = (IFsscBaseInputTaxService) SpringBeanUtil.getBean("fsscBaseInputTaxService");
		}
		return fsscBaseInputTaxService;
	}

    /**
     * 判断是否存在超标状态
     */
    public static Boolean isOverrun(Object obj) throws Exception {
        // A single value is cast to String and a list is taken as Strings. The method returns true
        // as soon as any entry equals "2", and null input leaves one null entry, which gives
        // false.
        List<String> status = new ArrayList<String>();
        if(!(obj instanceof List)) {
            status.add((String) obj);
        }else {
            status.addAll((List<String>) obj);
        }
        for(String stat : status) {
            if("2".equals(stat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 冲借款全部冲完
     */
    public static Boolean isOffsetAll() throws Exception {
        // Reads fdAccountsList from the running form data. A missing list counts as fully offset.
        Object contextData = FormulaParser.getRunningData();
        List<Object> details = (List<Object>) PropertyUtils.getProperty(contextData, "fdAccountsList");
        Double money = 0.0;
        if(details == null) {
            return true;
        }
        for(Object obj:details) {
            try {
                // A row whose fdMoney cannot be read or added throws, and the catch leaves it out
                // of the total.
                money = FsscNumberUtil.getAddition(money, (Double) PropertyUtils.getProperty(obj, "fdMoney"));
            }catch(Exception e) {
                // 金额无法读取的明细不计入合计
            }
        }
        // The result is true only when the summed fdMoney of the rows equals 0.
        return FsscNumberUtil.isEqual(money,0.0);
    }
    /**
     * 获取指定类型的所有费用预算超支标记
     * @param detail
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
	public static List getFeeBudgetStatus(List detail) throws Exception {
        // With null detail, the keys of the running document's extended model data are scanned.
        // Otherwise each detail element must be a Map. Values of keys ending in "_budget_status"
        // are collected in the map's iteration order.
        List<String> rtn = new ArrayList<String>();
        if(detail == null) {
            IExtendDataModel contextData = (IExtendDataModel) FormulaParser.getRunningData();
            Map<String,Object> data = contextData.getExtendDataModelInfo().getModelData();
            Iterator<String> it = data.keySet().iterator();
            while(it.hasNext()) {
                String key = it.next();
                if(key.endsWith("_budget_status")) {
                    rtn.add((String) data.get(key));
                }
            }
            return rtn;
        }
        for(Object d:detail) {
            Map<String,Object> data = (Map<String,Object>) d;
            Iterator<String> it = data.keySet().iterator();
            while(it.hasNext()) {
                String key = it.next();
                if(key.endsWith("_budget_status")) {
                    rtn.add((String) data.get(key));
                }
            }
        }
        return rtn;
    }

    /**
     * 获取指定类型的所有费用标准超支标记
     * @param detail
     * @return
     * @throws Exception
     */
	@SuppressWarnings("unchecked")
	public static List getFeeStandardStatus(List detail) throws Exception {
	    // Mirrors getFeeBudgetStatus but collects values whose keys end in "_standard_status",
	    // from the running data when detail is null or from each detail Map otherwise.
	    List<String> rtn = new ArrayList<String>();
        if(detail == null) {
            IExtendDataModel contextData = (IExtendDataModel) FormulaParser.getRunningData();
            Map<String,Object> data = contextData.getExtendDataModelInfo().getModelData();
            Iterator<String> it = data.keySet().iterator();
            while(it.hasNext()) {
                String key = it.next();
                if(key.endsWith("_standard_status")) {
                    rtn.add((String) data.get(key));
                }
            }
            return rtn;
        }
        for(Object d:detail) {
            Map<String,Object> data = (Map<String,Object>) d;
            Iterator<String> it = data.keySet().iterator();
            while(it.hasNext()) {
                String key = it.next();
                if(key.endsWith("_standard_status")) {
                    rtn.add((String) data.get(key));
                }
            }
        }
        return rtn;
    }

}
