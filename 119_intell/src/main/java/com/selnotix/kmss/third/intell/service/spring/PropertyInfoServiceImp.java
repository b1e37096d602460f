/*
 * Builds the list of option-style properties that every given key has in common, as JSON. For each
 * non-blank key, the private getPropertyInfo resolves a model class and a template id from the
 * key, loads that template through the model's service bean and returns its property references.
 * The public method intersects these lists by define id with getSameProperty. The surviving
 * checkbox, radio and select properties that have options are then written out with their display
 * name, structure name and option pairs.
 */
package com.selnotix.kmss.third.intell.service.spring;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.third.intell.service.IPropertyInfoService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

/**
 * 获取所有可用的属性集
 *
 */
public class PropertyInfoServiceImp implements IPropertyInfoService {


    private final static Log logger = LogFactory.getLog(PropertyInfoServiceImp.class);


    @Override
    public JSONArray getPropertyInfo(String[] keyList) throws Exception {
        JSONArray jsonArray = new JSONArray();
        List<SysPropertyReference> propertyDefines = new ArrayList<>();
        for(String key : keyList) {
            logger.debug("获取单个属性，关键字=:" + key);
            if(StringUtil.isNotNull(key)) {
                List<SysPropertyReference> tempPropertyDefine = getPropertyInfo(key);
                // Only the first non-blank key fills the list directly; after that the list is
                // narrowed. An empty result stops the loop, since no later key could add anything
                // back, so if the first key yields nothing the result is empty.
                if(propertyDefines.isEmpty()) {
                    propertyDefines.addAll(tempPropertyDefine);
                } else {
                    propertyDefines = getSameProperty(propertyDefines, tempPropertyDefine);
                }
                if(propertyDefines.isEmpty()) {
                    break;
                }
            }
        }

        logger.debug("获取到" + propertyDefines.size() + "个可用的关键字属性");
        for(SysPropertyReference reference : propertyDefines) {
            SysPropertyDefine propertyDefine = reference.getFdDefine();
            // Other display types are skipped, as are choice types whose fd_options parameter is
            // empty.
            if("checkbox".equals(propertyDefine.getFdDisplayType())
                    || "radio".equals(propertyDefine.getFdDisplayType())
                    || "select".equals(propertyDefine.getFdDisplayType())) {
                String params = SysPropertyUtil.getParamString(propertyDefine, "fd_options");
                if(StringUtil.isNotNull(params)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", reference.getFdDisplayName());
                    jsonObject.put("id", propertyDefine.getFdStructureName());

                    JSONArray values = new JSONArray();
                    Map<String, String> paramValues = SysPropertyUtil.getOptionMap(params);
                    for(Iterator<String> itor = paramValues.keySet().iterator();itor.hasNext();) {
                        JSONObject value = new JSONObject();
                        String key = itor.next();

                        // The pair is written swapped: key gets the option map's value and value
                        // gets its key.
                        value.put("key", paramValues.get(key));
                        value.put("value", key);
                        values.add(value);
                    }

                    jsonObject.put("values", values);
                    jsonArray.add(jsonObject);
                }

            }

        }

        return jsonArray;
    }

    /**
     * Keeps, in the order of the first list, each reference whose define id appears anywhere in
     * the second list. Duplicates in the first list are kept, and the check is a nested scan over
     * both lists.
     */
    private List<SysPropertyReference> getSameProperty(List<SysPropertyReference> propertyDefines,
                                                       List<SysPropertyReference> tempPropertyDefine) {
        List<SysPropertyReference> rReferences = new ArrayList<>();
        for(SysPropertyReference reference : propertyDefines) {
            for(SysPropertyReference tempReference : tempPropertyDefine) {
                if(reference.getFdDefine().getFdId().equals(tempReference.getFdDefine().getFdId())) {
                    rReferences.add(reference);
                    break;
                }
            }
        }
        return rReferences;
    }

    /**
     * 根据key获取可用的属性集
     * @param key
     * @return
     */
    private List<SysPropertyReference> getPropertyInfo(String key) throws Exception {
        List<SysPropertyReference> propertyDefines = new ArrayList<>();
        // The model class is the text before the first underscore; a key with no underscore, or
        // with one at index 0, gives an empty list.
        int idx = key.indexOf("_");
        if(idx > 0) {
            String modelName = key.substring(0, idx);//类的全路径
            SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
            if(dictModel != null) {
                SysDictModelProperty categoryProperty = null;
                for(SysDictCommonProperty commonProperty : dictModel.getPropertyList()) {
                    if(commonProperty instanceof SysDictModelProperty) {
                        SysDictModelProperty property = (SysDictModelProperty)commonProperty;
                        // Each property type is instantiated by reflection to test it, so a type
                        // without a usable no-argument constructor makes this throw; the first
                        // template type found wins.
                        if(ClassUtils.forName(property.getType()).newInstance() instanceof ISysPropertyTemplate) {
                            categoryProperty = property;
                            break;
                        }
                    }
                }
                if(categoryProperty != null) {
                    // String.split drops trailing empty strings, so the id is the last x-separated
                    // segment: a.B_xabcx splits into a.B_ and abc, giving abc. An x inside the id
                    // would cut it short.
                    String[] ids = key.split("x");
                    if(ids.length > 1) {
                        String id = ids[ids.length - 1];
                        SysDictModel categoryModel = SysDataDict.getInstance().getModel(categoryProperty.getType());
                        IBaseService baseService = (IBaseService)SpringBeanUtil.getBean(categoryModel.getServiceBean());
                        // A null service bean leaves the list empty; the loaded template's own
                        // template object supplies the references.
                        if(baseService != null) {
                            ISysPropertyTemplate propertyTemplate = (ISysPropertyTemplate)baseService.findByPrimaryKey(id);
                            if(propertyTemplate.getSysPropertyTemplate() != null) {
                                propertyDefines.addAll(propertyTemplate.getSysPropertyTemplate().getFdReferences());
                            }
                        }

                    }
                }
            }
        }

        return propertyDefines;
    }

    /**
     * Standalone check of the same split used to pull the id from a key; it prints the last
     * segment.
     */
    public static void main(String[] args) {
        String key = "com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge_x165acc23cb1f4e6313aea5848fcabf81x";
        String[] ids = key.split("x");
        if(ids.length > 1) {
            String id = ids[ids.length - 1];
            System.out.println("==" + id);
        }
    }


}
