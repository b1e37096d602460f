/*
 * Turns a stored user-operation log content map into a display map that readers can follow.
 * parseContent sends each top-level key down one of three paths: "param" goes to the parameter
 * formatter, non-empty lists go to the recursive parseValue/parseMap/parseList tree, and
 * everything else goes to parseMessage. The recursion shares one ParseOperContentContext that
 * holds the current model dictionary, the current field dictionary and a mechs flag; several
 * methods set these and later restore them, so the order of set, recurse and restore matters. Leaf
 * values go through formatValue and may be masked by hideValue, and every entry is written by
 * outputValue, which localizes its key.
 */
package com.selnotix.kmss.sys.log.util;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.config.SysLogConfig;
import com.selnotix.kmss.sys.log.model.SysLogUserOper;
import com.selnotix.kmss.sys.log.service.spring.SysLogUserOperBuilder;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 处理日志上下文的转换
 */
public class ParseOperContentUtil {
    /**
     * Used only to warn when an enum label lookup throws; the raw value is still shown in that
     * case.
     */
    private static final Log logger = LogFactory.getLog(ParseOperContentUtil.class);
	private static final String KEY_ATTACHMENT = "attachment";
	private static final String KEY_ATTACHMENTS = "attachments";
	private static final String KEY_SHOW_TYPE = "showType";
	private static final String KEY_SHOW_TYPE_ONETOMANY = "oneToMany";
	private static final String KEY_SHOW_TYPE_ARGUMENT = "argument";
	private static final String RESOURCE_SHOWPARAM = "showParam"; 
	/**
	 * Stands in for null or "" leaf values before masking, so an empty field can still become
	 * HIDE_VALUE.
	 */
	private static String NULL_VALUE = "";
	/**
	 * Fully replaces a hidden value that is not the model's display property.
	 */
	private static String HIDE_VALUE = "[隐藏]";
    /**
     * Key used in attachment summaries for names that contain no dot.
     */
    private static String UNKNOW_VALUE = "[未知类型]";
	/**
	 * Lazily built cache of internal parameter keys to localized labels; the LinkedHashMap keeps
	 * the insertion order below.
	 */
	private static Map<String, String> paramMapping;
	/**
	 * Synchronized so the map is built by one thread only. Labels are resolved once on the first
	 * call and then reused.
	 */
	public static synchronized Map<String, String> getParamMapping() {
		if (paramMapping == null) {
		    paramMapping = new LinkedHashMap<String, String>();
			paramMapping.put("_self_fdId", ResourceUtil.getString("model.fdId"));
			paramMapping.put("_self_fdKey", ResourceUtil.getString("message.keyword"));
			// The label is the main-model prefix text joined directly to the id label, with no
			// separator.
			paramMapping.put("_mainModel_fdId", 
					ResourceUtil.getString("sys-log:sysLogUserOper.view.content.param.mainModel") +
					ResourceUtil.getString("model.fdId"));
			paramMapping.put("_mainModel_modelName", 
					ResourceUtil.getString("sys-log:sysLogUserOper.view.content.param.mainModel") +
					ResourceUtil.getString("model.fdName"));
		}
		return paramMapping;
	}
	/**
	 * 处理操作日志内容的转换
	 * @param userOper
	 * @param logdebug
	 */
	public static void parseContent(SysLogUserOper userOper, String logdebug) {
	    // A null entry is left untouched and nothing else is looked up.
	    if(userOper == null) {
	    	return;
	    }
		String fdModelName = userOper.getFdModelName();
		// This model dictionary becomes the context's starting model; nested model structures swap
		// it in and out later.
		SysDictModel classDict = ParseObjUtil.getModelDict(fdModelName);
		String logType = getLogType(userOper, fdModelName);
		String showType = getShowType(logdebug);
		ParseOperContentContext ctx = new ParseOperContentContext(fdModelName, classDict, logType, showType);
	    // The context must hold the source map before parseContent(ctx) reads it; the result then
	    // overwrites the entry's content.
	    ctx.setSourceContent(userOper.getFdContent());
	    parseContent(ctx);
		userOper.setFdContent(ctx.getShowContent());
	}
	
	/**
	 * The debug view needs both the global DEBUG_MODE switch and a logdebug argument equal to
	 * "true"; otherwise the builder's tripartite setting decides.
	 */
	private static String getShowType(String logdebug) {
		if(SysLogConfig.DEBUG_MODE && String.valueOf(true).equals(logdebug)) {
			return ParseOperContentContext.SHOWTYPE_LOGDEBUG;
		} else if(SysLogUserOperBuilder.isTripartite()) {
			return ParseOperContentContext.SHOWTYPE_TRIPARTITE;
		} else {
			return ParseOperContentContext.SHOWTYPE_NONTRIPARTITE;
		}
	}

	/**
	 * Checks run in order and the first match wins, so a model that is both an org log and a role
	 * log is typed as org.
	 */
	private static String getLogType(SysLogUserOper userOper, String fdModelName) {
		if(SysLogUserOperBuilder.isOrgLog(fdModelName)) {
			return ParseOperContentContext.LOGTYPE_ORG;
		} else if(SysLogUserOperBuilder.isRoleLog(fdModelName)) {
			return ParseOperContentContext.LOGTYPE_ROLE;
		} else if(SysLogUserOperBuilder.isAudit(userOper)) {
			return ParseOperContentContext.LOGTYPE_AUDIT;
		} else {
			return ParseOperContentContext.LOGTYPE_GENERAL;
		}
	}
	
	/**
	 * 翻译用户操作记录
	 * @param ctx
	 * @return
	 */
	public static Map<String, Object> parseContent(ParseOperContentContext ctx) {
		// Output is written straight into the context's show map, and the same map is returned.
		Map<String, Object> source = ctx.getSourceContent();
		Map<String, Object> output = ctx.getShowContent();
		Set<String> keySet = source.keySet();
		for (String key : keySet) {
			Object value = source.get(key);
			if("param".equals(key)) {
                parseParam(key,value,ctx,output);
            } else {
				// Only non-empty lists get the full recursive treatment; empty lists, scalars and
				// maps go to parseMessage, which drops everything except maps and keeps only their
				// error and info.
				if (value instanceof List && !ArrayUtil.isEmpty((List<?>) value)) {
					parseValue(key, value, ctx, output);
				} else {
                    parseMessage(key,value,ctx,output);
                }
			}
		}
		return output;
	}


    /**
     * Non-map values produce no entry at all. A map always produces an entry under the key, even
     * when it has neither "error" nor "info" and the result is empty.
     */
    public static void parseMessage(String key,Object value,ParseOperContentContext ctx, Map<String, Object> output) {
        if(!(value instanceof Map)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        if (((Map<String, Object>) value).containsKey("error")) {
            Object errorObj = ((Map<String, Object>) value).get("error");
            if(errorObj != null) {
                String error = errorObj.toString();
                if (error != null) {
                    // In the tripartite view a multi-line error keeps only its first line, for
                    // example "Timeout\r\nat x" becomes "Timeout". A CRLF at index 0 fails the > 0
                    // test, so that error is kept whole.
                    if(ParseOperContentContext.SHOWTYPE_TRIPARTITE.equals(ctx.getShowType()) && error.indexOf("\r\n") > 0) {
                        error = error.substring(0,error.indexOf("\r\n"));
                    }
                    map.put("error", error);
                }
            }
        }
        if (((Map<String, Object>) value).containsKey("info")) {
            Object infoObj = ((Map<String, Object>) value).get("info");
            if(infoObj != null) {
                String info = infoObj.toString();
                if (info != null) {
                    map.put("info", info);
                }
            }
        }
        outputValue(key,map,ctx,output);
    }

    @SuppressWarnings("unchecked")
    private static void parseParam(String key,Object value,ParseOperContentContext ctx, Map<String, Object> output) {
        Map<String, Object> submap = new LinkedHashMap<>();
        Map<String, Object> showMap = formatShowParam((Map<String, Object>) value,ctx);
        submap.putAll(showMap);
        outputValue(key,submap,ctx,output);
    }

    /**
     * 将param属性中的常用参数值显示出来
     * @param paramMap
     * @param ctx
     */
    private static Map<String,Object> formatShowParam(Map<String, Object> paramMap, ParseOperContentContext ctx) {
        // 结果集
        Map<String, Object> showMap = new LinkedHashMap<>();
        if(paramMap  == null){
            return showMap;
        }
        // 非简化模式下显示全部参数
        if(!ctx.isHideInessential()) {
            showMap.putAll(paramMap);
            // 清理不需要显示的属性
            clearExtraParameter(showMap);
        }
        // 取固定的参数(映射)
        showMappingParam(paramMap,showMap);

        // 取参数集, 简约/全部 都添加需要显示字段
        showBaseParamWhite(paramMap,ctx,showMap);
        return showMap;
    }

    // 按_show_params中配置的白名单显示参数
    public static void showBaseParamWhite(Map<String, Object> paramMap, ParseOperContentContext ctx, Map<String, Object> showMap) {
        Object showParas = paramMap.get("_show_params");
        if(showParas == null) {
            return;
        }
        String[] paraArr = showParas.toString().split(";");
        if(paraArr == null || paraArr.length < 1 ) {
            return;
        }
        for(String para : paraArr) {
            // The null check is defensive only, because split never yields null elements.
            if(para != null && para.contains("@")) {
                showBaseParamWhiteMap(paramMap,showMap,para);
            } else {
                showBaseParamWhiteList(paramMap,ctx,showMap,para);
            }
        }
    }

    public static void showBaseParamWhiteMap(Map<String, Object> paramMap, Map<String, Object> showMap, String key) {
        String messageKey = null;
        String[] keyArr = key.split("@");
        if(keyArr != null && keyArr.length >= 1) {
            key = keyArr[0];
            if(keyArr.length >= 2 && StringUtil.isNotNull(keyArr[1])) {
                messageKey = ResourceUtil.getString(keyArr[1]);
            }
        }
        Object value = paramMap.get(key);
        if(value == null || value.toString().trim().length() < 1) {
            return;
        }
        if(StringUtil.isNull(messageKey)) {
            messageKey = key;
        }
        showMap.put(messageKey,value);
    }

    /**
     * Blank or missing values are skipped. The label comes from the model's module resources, with
     * a sys-log fallback and then the raw key.
     */
    public static void showBaseParamWhiteList(Map<String, Object> paramMap, ParseOperContentContext ctx, Map<String, Object> showMap, String key) {
        Object value = paramMap.get(key);
        if(value == null || value.toString().trim().length() < 1) {
            return;
        }
        String modelName = ctx.getLogModelName();
        String module = getModuleName(modelName);
        key = getDefaultShowParamKey(key,module);
        showMap.put(key,value);
    }

    /**
     * 固定参数映射替换
     * @param map
     * @param showMap
     */
    public static void showMappingParam(Map<String, Object> map, Map<String, Object> showMap) {
        // Each internal key that has a non-blank value is copied under its localized label; the
        // raw internal keys themselves are not removed here.
        Set<String> keySet = getParamMapping().keySet();
        for(String key : keySet) {
            if(map.containsKey(key)) {
                Object value = map.get(key);
                if(value !=null && value.toString().trim().length() > 0) {
                	String newKey = getParamMapping().get(key);
					showMap.put(newKey,value);
                }
            }
        }
    }

    /**
     * 获取基本显示参数对于的国际化值
     * @param key
     * @param module
     * @return
     */
    private static String getDefaultShowParamKey(String key, String module) {
        // Without a module (the model name lacks the expected markers) the raw key is the label.
        if(module == null) {
            return key;
        }
        // For module "km-signature" and key "docSubject" this looks up
        // "km-signature:showParam.docSubject", then "sys-log:showParam.docSubject".
        String message = ResourceUtil.getString(module+ ":" +RESOURCE_SHOWPARAM + "." + key);
        if(StringUtil.isNull(message)) {
            message = ResourceUtil.getString("sys-log:showParam." + key);
        }
        if(StringUtil.isNotNull(message)) {
            key = message;
        }
        return key;
    }
    /**
     * 截取模块名称从模块类名称
     * @param modelName
     * @return
     */
    private static String getModuleName(String modelName) {
        // Returns null when either marker is absent. The first occurrence of each marker is used.
        String module = null;
        if(modelName != null) {
            String beginfix = ".kmss.";
            int begin = modelName.indexOf(beginfix);
            int end = modelName.indexOf(".model.");
            if(begin != -1 && end != -1) {
                //"com.selnotix.kmss.km.signature.model.KmSignatureCronCopy;
                begin += beginfix.length();
                //km.signature
                module = modelName.substring(begin,end);
                //km-signature
                module = module.replace(".","-");
            }
        }
        return module;
    }
    /**
	 * 处理key对应的解析类型
	 * 
	 * @param key
	 * @param value
	 * @param ctx
	 * @param output
	 */
	private static void parseValue(String key, Object value, ParseOperContentContext ctx, Object output) {
		// A list element is parsed under its list's key. Scalars are formatted only when a key is
		// present.
		if (value instanceof List) {
			parseList(key, value, ctx, output);
		} else if (value instanceof Map) {
			parseMap(key, value, ctx, output);
		} else if(key != null) {
			formatValue(key, value, ctx, output);
		}
	}

	/**
	 * 简单的格式化数据
	 * 
	 * @param key
	 * @param value
	 * @param ctx
	 */
	private static void formatValue(String key, Object value, ParseOperContentContext ctx, Object output) {
		// 忽略modelName字段
		if ("modelName".equals(key)) {
			return;
		}
		// id字段直接输出
		if ("fdId".equals(key)) {
			outputValue(key, value, ctx, output);
			return;
		}
		SysDictCommonProperty dict = null;
		// displayname属性，表示当前类的属性（大部分），直接从ctx中获取dict
		if ("displayName".equals(key)) {
			dict = ctx.getFieldDict();
		} else {
			dict = getFieldDict(key, ctx);
			ctx.setFieldDict(dict);
		}
		// Pipeline for non-empty values: an enum label when the field has an enum type, otherwise
		// toString; then commonFormat; then masking.
		String newValue = "";
		if (value == null || "".equals(value)) {
			newValue = NULL_VALUE;
			newValue = hideValue(key, ctx, newValue);
		} else {
			if (dict != null) {
				String enumType = dict.getEnumType();
				if (StringUtil.isNotNull(enumType)) {
					newValue = parseEnum(value, enumType);
				} else {
					newValue = value.toString();
				}
			} else {
				newValue = value.toString();
			}
			// 公共格式转换
			newValue = commonFormat(newValue);
			// 隐藏数据值
			newValue = hideValue(key, ctx, newValue);
		}
		outputValue(key, newValue, ctx, output);
	}

	/**
	 * 隐藏特殊数据
	 * @param key
	 * @param ctx
	 * @param newValue
	 * @return
	 */
	private static String hideValue(String key, ParseOperContentContext ctx, String newValue) {
		// Masking applies only when the context asks for hidden values. Org-related fields, fields
		// of org models, and DateTime fields are always shown.
		if (ctx != null && ctx.isHideValue()) {
			SysDictModel modelDict = ctx.getModelDict();
			SysDictCommonProperty fieldDict = ctx.getFieldDict();
			// 组织架构相关数据不隐藏
			if(fieldDict != null && SysLogUserOperBuilder.isOrgLog(fieldDict.getType())
				|| ctx.getModelDict() != null && SysLogUserOperBuilder.isOrgLog(ctx.getModelDict().getModelName())) {
				return newValue;
			}
			// 时间属性不隐藏
			if(fieldDict != null && "DateTime".equals(fieldDict.getType())) {
				return newValue;
			}
			// 隐藏表示字段
			if("displayName".equals(key)) {  // 直接判断当前类的属性
				newValue = hideDisplayName(newValue);
			} else if(modelDict != null && key != null && key.equals(modelDict.getDisplayProperty())) {// 判断不同类属性
				newValue = hideDisplayName(newValue);
			} else {
				newValue = HIDE_VALUE;
			}
		}
		return newValue;
	}
	
	/**
	 * 保留前半部分字符，其余以*替换
	 * @param value
	 * @return
	 */
	public static String hideDisplayName(String value) {
		// Keeps the first floor(n/2) characters and stars the rest, for example "abcde" becomes
		// "ab***". Strings shorter than 2 are returned unchanged.
		if (!StringUtil.isNull(value) && value.length() >= 2) {
			String show = value.substring(0, value.length() / 2);
			String hideChar = "*";
			StringBuilder hide = new StringBuilder();
			for (int i = 0; i < value.length() - value.length() / 2; i++) {
				hide.append(hideChar);
			}
			value = show + hide.toString();
		}
		return value;
	}

	/**
	 * Uses the field dictionary's message text when it resolves to non-empty text; otherwise it
	 * returns the given value.
	 */
	private static String getResource(String value, SysDictCommonProperty dict) {
		if (dict == null)
			return value;
		String newValue = ResourceUtil.getString(dict.getMessageKey());
		if (StringUtil.isNull(newValue))
			return value;
		return newValue;
	}

	/**
	 * Falls back to the key itself when the resource text is empty.
	 */
	private static String getResource(String messageKey) {
		String newValue = ResourceUtil.getString(messageKey);
		if (StringUtil.isNull(newValue))
			return messageKey;
		return newValue;
	}

	/**
	 * Resolves the field against the context's current model, which changes while nested models
	 * are parsed.
	 */
	private static SysDictCommonProperty getFieldDict(String key, ParseOperContentContext ctx) {
		SysDictModel modelDict = ctx.getModelDict();
		return ParseObjUtil.getFieldDict(key, modelDict);
	}

	private static String commonFormat(Object value) {
		if (value == null) {
			return null;
		}
		// "true"/"false" become the common_yesno labels. If that lookup throws, the warning is
		// logged and the original string is returned.
		if ("true".equals(value) || "false".equals(value)) {
			try {
				return EnumerationTypeUtil.getColumnEnumsLabel("common_yesno", value.toString());
			} catch (Exception e) {
				logger.warn("获取枚举值失败：value="+value.toString(), e);
			}
		} else if (value.toString().indexOf("-") > 0 && value.toString().indexOf(":") > value.toString().indexOf("-")) {
			// 形如 module:key 的值按国际化资源转换
			value = getResource(value.toString());
		}
		return value.toString();
	}

	private static String parseEnum(Object value, String enumType) {
		// Returns "" for a missing type or value. Otherwise it returns the enum label, or the raw
		// string when the label is null or the lookup throws.
		if (StringUtil.isNull(enumType) || value == null) {
			return "";
		} else {
			try {
				String enumValue = EnumerationTypeUtil.getColumnEnumsLabel(enumType, value.toString());
				if (enumValue != null) {
					return enumValue;
				}
			} catch (Exception e) {
				logger.warn("获取枚举值失败：enum:"+enumType+" value:"+value.toString(),e);
			}
			return value.toString();
		}
	}

	@SuppressWarnings("unchecked")
	private static void parseMap(String key, Object value, ParseOperContentContext ctx, Object output) {
		// The empty submap is attached first and filled afterwards. For a map output, a
		// one-to-many result later put under the same key replaces it.
		Map<String, Object> submap = new HashMap<String, Object>();
		outputValue(key, submap, ctx, output);
		// 判断是否是OneToMany转换
		String oneToManyType = getOneToManyType(value);

		// 特殊处理mechs
		if ("mechs".equals(key)) {
			// The flag stays true only while the mechanism map is parsed, so nested "items" maps
			// keep the field dictionary they inherited.
			ctx.setMechsCurrently(true);
			parseMech(value, ctx, submap);
			ctx.setMechsCurrently(false);
		} else if ("fields".equals(key)) {
			mapToValue((Map<String, Object>) value, ctx, submap);
		} else {
			if (oneToManyType != null) {
				// OneToMany属性的转换
				parseOneToMany(output, key, value, ctx, oneToManyType);
			} else if (isNewOldStruct(value)) {
				// 新旧数据的转换
				parseNewOldStruct(value, ctx, submap);
			} else {
				// 是否为对象类模型
				if (isModelStruct((Map<String, Object>) value)) {
					parseModelStruct(key, value, ctx, submap);
				} else {
					if (ctx.isMechsCurrently() && "items".equals(key)) {
						mapToValue((Map<String, Object>) value, ctx, submap);
					} else {
						// A plain field map sets its own field dictionary, so a nested displayName
						// entry is resolved and masked against that field.
						ctx.setFieldDict(getFieldDict(key, ctx));
						mapToValue((Map<String, Object>) value, ctx, submap);
					}
				}
			}
		}
	}

	/**
	 * 处理新旧数据
	 * 
	 * @param value
	 * @param ctx
	 * @param submap
	 */
	@SuppressWarnings("unchecked")
	public static void parseNewOldStruct(Object value, ParseOperContentContext ctx, Map<String, Object> submap) {
		Object newObj = ((Map<String, Object>) value).get("new");
		parseValue("new", newObj, ctx, submap);
		Object oldObj = ((Map<String, Object>) value).get("old");
		parseValue("old", oldObj, ctx, submap);
	}

	@SuppressWarnings("rawtypes")
	private static boolean isNewOldStruct(Object value) {
		if (((Map) value).containsKey("new") || ((Map) value).containsKey("old")) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static void parseOneToMany(Object output, String key, Object value, ParseOperContentContext ctx,
			String oneToManyType) {
		ctx.setFieldDict(getFieldDict(key, ctx)); // 设置字段（一对多）信息
		if ("add".equals(oneToManyType)) {
			parseOneToManyAdd(output, key, value, ctx);
		} else if ("update".equals(oneToManyType)) {
			Object newObj = ((Map<String, Object>) value).get("new");
			Object oldObj = ((Map<String, Object>) value).get("old");
			parseOneToManyUpdate(output, key, ctx, newObj, oldObj);
		}
	}

	@SuppressWarnings("unchecked")
	private static void parseModelStruct(String key, Object value, ParseOperContentContext ctx,
			Map<String, Object> submap) {
		SysDictModel currentDict = ctx.getModelDict();
		setModelDict((Map<?, ?>) value, ctx);
		ctx.setFieldDict(getFieldDict(key, ctx));
		mapToValue((Map<String, Object>) value, ctx, submap);
		// 恢复到之前模型
		ctx.setModelDict(currentDict);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static boolean isModelStruct(Map map) {
		if (map.containsKey("modelName")) {
			return true;
		}
		return false;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void setModelDict(Map map, ParseOperContentContext ctx) {
		// 设置当前模型的信息
		Object modelName = map.get("modelName");
		if (modelName != null) {
			SysDictModel modelDict = ParseObjUtil.getModelDict(modelName);
			if (modelDict != null) {
				ctx.setModelDict(modelDict);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private static void mapToValue(Map<String, Object> map, ParseOperContentContext ctx, Map<String, Object> submap) {
		Set<String> keySet = map.keySet();
		for (String mkey : keySet) {
			Object obj = map.get(mkey);
			parseValue(mkey, obj, ctx, submap);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void parseMech(Object value, ParseOperContentContext ctx, Map submap) {
		Set<String> keySet = ((Map) value).keySet();
		SysDictModel currentDict = ctx.getModelDict();
		for (String mkey : keySet) {
			// 附件操作记录为摘要
			if (KEY_ATTACHMENT.equals(mkey)) {
				parseAttachment(mkey, ((Map<?, ?>) value).get(mkey), submap);
			} else {
				// 判断是否需要简化控制层
				if (!ctx.isHideInessential()) {
					Object mVal = ((Map) value).get(mkey);
					// Each mechanism value must be a Map. The model is not reset between entries,
					// so one without a resolvable modelName inherits the previous entry's model
					// until the restore after the loop.
					setModelDict((Map) mVal, ctx);
					parseValue(mkey, mVal, ctx, submap);
				}
			}
		}
		// 恢复到之前模型
		ctx.setModelDict(currentDict);
	}

	@SuppressWarnings("rawtypes")
	private static void parseList(String key, Object value, ParseOperContentContext ctx, Object output) {
		// The sublist is attached before it is filled, and each element is appended regardless of
		// key.
		List sublist = new ArrayList();
		outputValue(key, sublist, ctx, output);
		for (Object obj : (List<?>) value) {
			parseValue(key, obj, ctx, sublist);
		}
	}

	/**
	 * Output of null is ignored. For list outputs the computed key is unused and the value is
	 * simply appended.
	 */
	private static void outputValue(String key, Object value, ParseOperContentContext ctx, Object output) {
		if(output == null) {
			return;
		}
		String newKey = "";
		// id字段不做国际化转换
		if ("fdId".equals(key)) {
			newKey = key;
		} else {
			SysDictCommonProperty dict = getFieldDict(key, ctx);
			newKey = getResource(key, dict);
			// 调试模式下，显示key转换
			if (ParseOperContentContext.SHOWTYPE_LOGDEBUG.equals(ctx.getShowType())) {
				// 调试模式下，只有多语言支持
				if(newKey!= null && !newKey.equals(key)) {
					newKey = key + "@" + newKey;
				}
			}
		}
		if (output instanceof List) {
			@SuppressWarnings("unchecked")
			List<Object> coll = (List<Object>) output;
			coll.add(value);
		} else if (output instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> coll = (Map<String, Object>) output;
			coll.put(newKey, value);
		}
	}

	@SuppressWarnings("rawtypes")
	private static String getOneToManyType(Object value) {
		// add fdId属性是一个list，没有old,new
		// update 包含new， old属性， 并且new/old是一个map，该map的fdId属性是一个List
		if (value instanceof Map) {
			Map map = (Map) value;
			if (map.containsKey("fdId") && (map.get("fdId") instanceof List)) {
				return "add";
			} else {
				// 判断是否是update结构
				if (map.containsKey("new")) {
					Object obj = map.get("new");
					if (obj instanceof Map) {
						if (((Map<?, ?>) obj).get("fdId") instanceof List) {
							return "update";
						}
					}
				} else if (map.containsKey("old")) {
					Object obj = map.get("old");
					if (obj instanceof Map) {
						if (((Map<?, ?>) obj).get("fdId") instanceof List) {
							return "update";
						}
					}
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static void parseOneToManyAdd(Object output, String key, Object newObj, ParseOperContentContext ctx) {
		if (output == null || key == null || newObj == null) {
			return;
		}
		List<String> newFdIds = (List<String>) ((Map<String, Object>) newObj).get("fdId");
		List<String> newNames = (List<String>) ((Map<String, Object>) newObj).get("displayName");

		if (newFdIds == null) {
			newFdIds = new ArrayList<>();
		}
		if (newNames == null) {
			newNames = new ArrayList<>();
		}

		List<String> outputIds = new ArrayList<String>();
		List<String> outputNames = new ArrayList<String>();
		List<String> outputTypes = new ArrayList<String>();

		listAdd(newFdIds, newNames, newFdIds, outputIds, outputNames, outputTypes, "add", ctx);
		Map<String, Object> outputMap = new HashMap<>();
		outputMap.put("fdId", outputIds);
		outputMap.put("displayName", outputNames);
		outputMap.put(KEY_SHOW_TYPE_ARGUMENT, outputTypes);
		outputMap.put(KEY_SHOW_TYPE, KEY_SHOW_TYPE_ONETOMANY);
		outputValue(key, outputMap, ctx, output);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void parseOneToManyUpdate(Object output, String key, ParseOperContentContext ctx, Object newObj,
			Object oldObj) {
		if (output == null || key == null || ctx == null) {
			return;
		}
		// Missing sides become empty maps, so a structure with only one side still diffs against
		// nothing.
		if (newObj == null) {
			newObj = new HashMap<>();
		}
		if (oldObj == null) {
			oldObj = new HashMap<>();
		}
		if( !(newObj instanceof Map) && !(oldObj instanceof Map)) {
			return;
		}
		List<String> newFdIds = (List<String>) ((Map<String, Object>) newObj).get("fdId");
		List<String> oldFdIds = (List<String>) ((Map<String, Object>) oldObj).get("fdId");
		List<String> newNames = (List<String>) ((Map<String, Object>) newObj).get("displayName");
		List<String> oldNames = (List<String>) ((Map<String, Object>) oldObj).get("displayName");

		if (newFdIds == null) {
			newFdIds = new ArrayList<>();
		}
		if (oldFdIds == null) {
			oldFdIds = new ArrayList<>();
		}
		if (newNames == null) {
			newNames = new ArrayList<>();
		}
		if (oldNames == null) {
			oldNames = new ArrayList<>();
		}

		List<String> addList = contains(oldFdIds, newFdIds);
		List<String> delList = contains(newFdIds, oldFdIds);

		List<String> outputIds = new ArrayList<String>();
		List<String> outputNames = new ArrayList<String>();
		List<String> outputTypes = new ArrayList<String>();

		// 显示以新数据显示
		if (ArrayUtil.isEmpty(addList) && ArrayUtil.isEmpty(delList)) {
			parseValue(key, newObj, ctx, output);
			return;
		}
		listAdd(newFdIds, newNames, addList, outputIds, outputNames, outputTypes, "add", ctx);
		listAdd(oldFdIds, oldNames, delList, outputIds, outputNames, outputTypes, "delete", ctx);
		listAdd(oldFdIds, oldNames, oldFdIds, outputIds, outputNames, outputTypes, null, ctx);
		Map<String, Object> outputMap = new HashMap<>();
		outputMap.put("fdId", outputIds);
		outputMap.put("displayName", outputNames);
		outputMap.put(KEY_SHOW_TYPE_ARGUMENT, outputTypes);
		outputMap.put(KEY_SHOW_TYPE, KEY_SHOW_TYPE_ONETOMANY);
		outputValue(key, outputMap, ctx, output);
	}

	/**
	 * Ids already present in toIds are skipped, so the first call to list an id decides its type.
	 * Names are treated as resource keys and then masked with a null key.
	 */
	private static void listAdd(List<String> newFdIds, List<String> newNames, List<String> fromList, List<String> toIds,
			List<String> toNames, List<String> toTypes, String authtype, ParseOperContentContext ctx) {
		if (!ArrayUtil.isEmpty(fromList)) {
			for (String id : fromList) {
				String name = null;
				if (!toIds.contains(id)) {
					int index = newFdIds.indexOf(id);
					// The index-based name lookup is trusted only when the id and name lists line
					// up in size; otherwise the name stays null.
					if(index != -1 && newFdIds.size() == newNames.size()) {
						name = newNames.get(index);
					}
					toIds.add(id);
					String newName = ResourceUtil.getString(name);
					if (StringUtil.isNotNull(newName)) {
						name = newName;
					}
					// 是否隐藏displayName值
					name = hideValue(null, ctx, name);
		            toNames.add(name);
					toTypes.add(authtype);
				}
			}
		}
	}

	/**
	 * 将newFdIds中不包含的oldFdIds元素过滤出来
	 * 
	 * @param newFdIds
	 * @param oldFdIds
	 * @return
	 */
	private static List<String> contains(List<String> newFdIds, List<String> oldFdIds) {
		List<String> list = new ArrayList<String>();
		for (String id : oldFdIds) {
			if (!newFdIds.contains(id)) {
				list.add(id);
			}
		}
		return list;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void parseAttachment(String mkey, Object value, Map submap) {
		Map<String, Object> attachment = (Map<String, Object>) value;
		if (attachment != null) {
			Map<String, Object> fields = (Map<String, Object>) attachment.get("fields");
			if (fields != null) {
				Map<String, Object> attachements = (Map<String, Object>) fields.get(KEY_ATTACHMENTS);
				if (attachements != null) {
					List delete = (List) attachements.get("delete");
					List update = (List) attachements.get("update");
					Map<String,Integer> upAtt = formatAttachments(update);
					Map<String,Integer> delAtt = formatAttachments(delete);
					Map<String, Object> showMap = new HashMap<String, Object>();
					if (upAtt != null && upAtt.size() > 0) {
						showMap.put("update", upAtt);
					}
					if (delete != null && delete.size() > 0) {
						showMap.put("delete", delAtt);
					}
					submap.put(KEY_ATTACHMENT, showMap);
				}
			}
		}
	}

	/**
	 * Counts names per extension including the dot, and case matters. For example "x.pdf", "y.pdf"
	 * and "z" give {".pdf":2, UNKNOW_VALUE:1}. Entries without a displayName are skipped.
	 */
	private static Map<String, Integer> formatAttachments(List list) {
		Map<String,Integer> result = new HashMap<String,Integer>();
		if(ArrayUtil.isEmpty(list)) {
			return result;
		}
		for(Object listv : list) {
			Map map = (Map) listv;
			Object displayName = map.get("displayName");
			if(displayName != null) {
				String key = null;
				int pos = displayName.toString().lastIndexOf(".");
				if(pos == -1) {
					key = UNKNOW_VALUE;
				} else {
					key = displayName.toString().substring(pos, displayName.toString().length());
				}
				if(result.containsKey(key)) {
					Integer count = result.get(key);
					result.put(key, ++count);
				} else {
					result.put(key,1);
				}
			}
		}
		return result;
	}

	/**
	 * 清理操作的额外参数：_self,_mainModel,show_params
	 * @param params
	 */
	public static void clearExtraParameter(Map<String, Object> params) {
		if(params == null || params.size() < 1) {
			return;
		}
		Set<String> keySet = getParamMapping().keySet();
		for(String key : keySet) {
			if(params.containsKey(key)) {
				params.remove(key);
			}
		}
		params.remove("_show_params");
	}

	/**
	 * Copies request parameters into the internal keys: purely alphabetic names containing
	 * "modelId" or "modelName" (in any case) supply the main-model values, while fdId and fdKey
	 * supply the _self_ values.
	 */
	public static void saveExtraParameter(Map<String, String[]> parameterMap,
			Map<String, Object> param) {
		String modelIdKey = null;
		String modelNameKey = null;
		Set<String> keySet = parameterMap.keySet();
		for(String key : keySet) {
			if(containsLetters(key, "modelId")) {  // 根据特征缩小范围
				// The first matching name wins unless an exact fdModelId/mainModelId (or the
				// modelName equivalents) appears later and overrides it.
				if(modelIdKey == null) {
					modelIdKey = key;
				} else if(key.equals("fdModelId") || key.equals("mainModelId")) {
					modelIdKey = key;
				}
			} else if(containsLetters(key, "modelName")) {
				if(modelNameKey == null) {
					modelNameKey = key;
				} else if(key.equals("fdModelName") || key.equals("mainModelName")) {
					modelNameKey = key;
				}
			} else if("fdId".equals(key)) {
				putParameter(param,parameterMap.get(key),"_self_fdId");
			} else if("fdKey".equals(key)) {
				putParameter(param,parameterMap.get(key),"_self_fdKey");
			}
		}
		// 映射modelId, modelName参数到_mainModel-name
		if(modelIdKey != null) {
			// Nothing is stored when no name matched or all of the matched values are empty.
			putParameter(param,parameterMap.get(modelIdKey),"_mainModel_fdId");
		}
		if(modelNameKey != null) {
			putParameter(param,parameterMap.get(modelNameKey),"_mainModel_modelName");
		}
	}

	/**
	 * 特殊参数putParamter
	 * @param param
	 * @param vals
	 * @param key
	 */
	private static void putParameter(Map<String, Object> param, String[] vals, String key) {
		// Stores only the first non-empty value and ignores the rest; if every value is empty the
		// key is not set.
		if(vals == null || vals.length < 1) {
			return;
		}
		for(String val : vals) {
			if(!StringUtil.isNull(val)) {
				param.put(key, val);
				return;
			}
		}
	}
	/**
	 * 判断字符串中是否包含特定的模式
	 * @param key
	 * @param matchKey
	 * @return
	 */
	private static boolean containsLetters(String key, String matchKey) {
		// The name must consist of ASCII letters only, so "fdModelId" matches "modelId" but
		// "fd_modelId" does not.
		boolean isMatch = Pattern.matches("[a-zA-Z]*",key);
		if(isMatch && key.toLowerCase().contains(matchKey.toLowerCase())) {
			return true;
		}
		return false;
	}


}
