/*
 * Applies a batch of sort-order edits, sent as a JSON array, to records of the model that the data
 * dictionary names. It looks up that model's service bean and processes only entries whose new
 * value differs from the old one. If the bean implements ISysProfileUpdateOrder, it writes through
 * that bean; otherwise it loads the record, sets the given property and updates it through
 * IBaseService. The returned count covers only records actually updated, and each update may be
 * logged as an fdOrder change from the old value to the new one.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.profile.service.ISysProfileOrderService;
import com.selnotix.kmss.sys.profile.service.ISysProfileUpdateOrder;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;

public class SysProfileOrderServiceImp implements ISysProfileOrderService {

	@Override
	public int updateOrderNum(String modelName, String property, String orders)
			throws Exception {
		SysDictModel dictModel = SysDataDict.getInstance()
				.getModel(modelName);
		String beanName = dictModel.getServiceBean();
		// Each array element is expected to carry id, orderNum and orderNumOld as strings.
		JSONArray datas = JSONArray.fromObject(orders);
		int count = 0;
		if (StringUtil.isNotNull(beanName)) {
			Object obj = SpringBeanUtil.getBean(beanName);
			if (obj != null) {
				for (int i = 0; i < datas.size(); i++) {
					JSONObject d = datas.getJSONObject(i);
					String id = d.getString("id");
					String orderNum = d.getString("orderNum");
					String orderNumOld = d.getString("orderNumOld");
					// 数字字符串类型判断，若未输入值，则用于清空原有值
					if (orderNum.matches("^[+-]?\\d+$")
							|| StringUtil.isNull(orderNum)) {
						// 未有改变，则不更新
						if (!orderNum.equals(orderNumOld)) {
							// Only signed integer strings or empty values reach this point, and
							// only when they differ from orderNumOld. An empty one becomes null so
							// that the stored order is cleared. A value such as "abc" is skipped
							// without being counted.
							if (StringUtil.isNull(orderNum)) {
								orderNum = null;
							}
							// The bean's own update method is preferred; on that path the property
							// argument is not used.
							if (obj instanceof ISysProfileUpdateOrder) {
								ISysProfileUpdateOrder updateOrder = (ISysProfileUpdateOrder) obj;
								updateOrder.updateOrder(id, orderNum);
								count++;
								// 修改排序日志
								if (UserOperHelper
										.allowLogOper("updateOrderNum")) {
									UserOperContentHelper
											.putUpdate(
													id)
											.putSimple("fdOrder", orderNumOld,
													orderNum);
								}
							} else if (obj instanceof IBaseService) {
								IBaseService baseService = (IBaseService) obj;
								IBaseModel baseModel = baseService
										.findByPrimaryKey(id);
								// An id that finds no record is skipped and not counted.
								if (baseModel != null) {
									// A null orderNum stays null; otherwise
									// StringUtil.getIntFromString turns it into an Integer, so
									// "12" becomes 12.
									Integer _orderNum = null;
									if(orderNum != null){
										_orderNum = StringUtil.getIntFromString(orderNum, 0);
									}
									// An Integer cannot be set into a Long-typed property by
									// reflection, so for a Long property the value is widened
									// first; null is set as is for either type.
									Class prop = PropertyUtils.getPropertyType(baseModel, property);
									if(_orderNum != null && "java.lang.Long".equals(prop.getName())){
										Long value = Long.valueOf(_orderNum);
										PropertyUtils.setProperty(baseModel, property, value);
									}else{
										PropertyUtils.setProperty(baseModel, property, _orderNum);
									}
									baseService.update(baseModel);
									count++;
									// 修改排序日志
									if (UserOperHelper
											.allowLogOper("updateOrderNum", null)) {
										UserOperContentHelper
												.putUpdate(
														baseModel)
												.putSimple("fdOrder", orderNumOld,
														orderNum);
									}
								}
							}
						}
					}
				}
			}
		}
		return count;
	}

}
