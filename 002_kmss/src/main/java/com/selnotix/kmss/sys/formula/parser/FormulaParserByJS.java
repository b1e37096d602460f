/*
 * Evaluates formula strings as JavaScript through a javax.script engine looked up by the
 * text/javascript MIME type. parseValueScript scans the text for $name$ tokens. Plain tokens are
 * resolved through the variable provider against the context data. Tokens followed by "(args)" are
 * run either as static methods named by a function provider or as "bean.method" calls on Spring
 * beans. Each result is bound into the engine's global scope under an identifier-safe name, the
 * rewritten script is checked against the sensitive-word and blacklist rules, and it is then
 * evaluated while the context data sits in a thread-local. The formatValue overloads then convert
 * a result, or a reflective call argument, to a named or declared target type.
 */
package com.selnotix.kmss.sys.formula.parser;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.sys.formula.exception.BlackException;
import com.selnotix.kmss.sys.formula.exception.EvalException;
import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.sys.formula.provider.ModelVarProvider;
import com.selnotix.kmss.sys.formula.provider.PropertiesFuncProvider;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectTypeException;
import com.selnotix.kmss.sys.profile.model.SysCommonSensitiveConfig;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.script.Compilable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import oracle.sql.TIMESTAMP;

import org.apache.commons.beanutils.ConvertUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

public class FormulaParserByJS extends FormulaParser {

	/**
	 * Opening and closing delimiters are the same character, so the scan pairs each "$" with the
	 * next one.
	 */
	private static final String SCRIPT_VARFLAG_LEFT = "$";

	private static final String SCRIPT_VARFLAG_RIGHT = "$";

	private static final char SCRIPT_FUNFLAG_LEFT = '(';

	private static final char SCRIPT_FUNFLAG_RIGHT = ')';

	/**
	 * handerParam looks for this "$(" sequence to reject a function call nested inside another
	 * call's arguments.
	 */
	private static final String SCRIPT_FUNFLAG ="$" +SCRIPT_FUNFLAG_LEFT;

	private static final Logger logger = LoggerFactory.getLogger(FormulaParserByJS.class);

	/**
	 * Key used by resetFuncProvider to load the function list; getModelName leaves it null for
	 * null and net.sf.json JSONObject models.
	 */
	private String modelName;

	/**
	 * Models that are JSON objects or arrays from either net.sf.json or fastjson get a
	 * JSONForumlaProvider; anything else, including null, gets a ModelVarProvider.
	 */
	public static FormulaParserByJS getInstance(Object model) {
		String modelName = getModelName(model);
		if (model != null && (model instanceof  JSONObject || model instanceof JSONArray)) {
			return getInstance(model,new JSONForumlaProvider(), modelName);
		}
		if (model != null && (model instanceof  com.alibaba.fastjson.JSONObject || model instanceof com.alibaba.fastjson.JSONArray)) {
			return getInstance(model,new JSONForumlaProvider(), modelName);
		}
		return getInstance(model,new ModelVarProvider(), modelName);
	}

	public static FormulaParserByJS getInstance(Object contextData,
			IForumlaVarProvider varGetter, String modelName) {
		FormulaParserByJS parser=new FormulaParserByJS();
		parser.contextData=contextData;
		parser.varProvider=varGetter;
		parser.modelName = modelName;
		// Must follow the modelName assignment, because resetFuncProvider looks up the function
		// list by modelName.
		parser.resetFuncProvider();
		return parser;
	}
	/**
	 * Searched in order when a function token is met; the first provider that returns a
	 * FunctionScript wins.
	 */
	private List<IFormulaFuncProvider> funcProviderList=new ArrayList<IFormulaFuncProvider>();
	private IForumlaVarProvider varProvider = null;

	private Object contextData;

	/**
	 * Holds the context data only while engine.eval runs, so code called from the script can read
	 * it through getRunningData.
	 */
	private static ThreadLocal<Object> runningData = new ThreadLocal<Object>();

	// 当前线程正在执行公式时的上下文数据
	public static Object getRunningData() {
		// Returns null outside an evaluation, because parseValueScript removes the value in its
		// finally block.
		return FormulaParserByJS.runningData.get();
	}

	@Override
	public Object getContextData() {
		return this.contextData;
	}

	@Override
	public void addPropertiesFunc(String funcName) {
		// Appended after the providers loaded by resetFuncProvider, so it is searched after them;
		// a later resetFuncProvider call drops it.
		funcProviderList.add(new PropertiesFuncProvider(funcName));
	}

	/**
	 * 函数重新加载
	 */
	@Override
	public void resetFuncProvider() {
		// Clearing first keeps a reload from adding every function a second time.
		funcProviderList.clear();
		List<String> funcList = FormulaPlugin.getFunctionListAll(modelName);
		for (String func : funcList) {
			addPropertiesFunc(func);
		}
	}


	public boolean validateScriptByCompoile(String script) throws EvalException {
		// An "importPackage(" match throws a KmssRuntimeException here instead of returning false.
		validateScript(script);
		ScriptEngineManager factory = new ScriptEngineManager();
		ScriptEngine engine = factory.getEngineByMimeType("text/javascript");
		Compilable compilable = (Compilable) engine;
		try {
			// Only compiles the raw text: $name$ tokens are not substituted and nothing is run. A
			// ScriptException means a syntax error and gives false.
			compilable.compile(script);
			return true;
		} catch (ScriptException e) {
			return false;
		}
	}

	@Override
	public Object parseValueScript(String script) {
		if(StringUtil.isNull(script)){
            return null;
        }
		// The eight-character "#static#" prefix is dropped, and the remaining text is parsed like
		// any other formula.
		if(script.startsWith("#static#")){
            script = script.substring(8);
        }
		validateScript(script);
		// A fresh engine is created on each call, so bindings made for one formula never reach
		// another.
		ScriptEngineManager factory = new ScriptEngineManager();
		ScriptEngine engine = factory.getEngineByMimeType("text/javascript");
		StringBuffer leftScript = new StringBuffer();
		try {
			String rightScript = script.trim();
			//缓存已查到的函数定义，避免重复查找
			Map<String,FunctionScript> funcScriptMap = new HashMap<String,FunctionScript>();
			ScriptContext context = engine.getContext();
			// Counter for function results, which are bound as $formular0$, $formular1$ and so on,
			// in the order they appear.
			int k=0;
			// Each pass moves the text before a token into leftScript and cuts rightScript after
			// it. For "$a.b$ + $f$(x)", pass one finds "a.b", appends "$a_dot_b$" and leaves " +
			// $f$(x)". Pass two finds "f" at index 3, its closing "$" at 5, and sees "(x)", so it
			// appends "$formular0$". The final script is "$a_dot_b$ + $formular0$".
			for (int index = rightScript.indexOf(SCRIPT_VARFLAG_LEFT); index > -1; index = rightScript
					.indexOf(SCRIPT_VARFLAG_LEFT)) {
				int nxtIndex = rightScript.indexOf(SCRIPT_VARFLAG_RIGHT,
						index + 1);

				// A "$" with no partner ends the scan, and the rest of the text is appended
				// unchanged at the end.
				if (nxtIndex == -1) {
					break;
				}
				String varName = rightScript.substring(index + 1, nxtIndex);
				leftScript.append(rightScript.substring(0, index));
				rightScript = rightScript.substring(nxtIndex + 1);
				Object obj = null;
				// A "(" right after the closing "$" marks a function call rather than a variable.
				if (rightScript.length()>0&&rightScript.charAt(0) == SCRIPT_FUNFLAG_LEFT) {
					FunctionScript funcScript = funcScriptMap.get(varName);
					// The first ")" ends the argument list, so argument text cannot hold
					// parentheses. With no ")", the substring call throws and the outer catch
					// wraps the error.
					int next = rightScript.indexOf(SCRIPT_FUNFLAG_RIGHT);
					String paramStr = rightScript.substring(1, next);
					//先取过来给类名和方法名使用
					String className = null;
					// The cache lives only for this call; it saves a second provider search when
					// the same function appears again in one formula.
					if(funcScript==null){
						for (int i = 0; i < this.funcProviderList.size(); i++) {
							funcScript = this.funcProviderList.get(i).getFunctionScript(varName);
							if (funcScript != null) {
								break;
							}
						}
					}
					if(funcScript!=null){
						// The function script is a class name followed by a method name; splitting
						// at the last dot turns "pkg.Util.sum" into class "pkg.Util" and method
						// "sum".
						String script1 = funcScript.getFunctionScript().trim();
						int lastIndex = script1.lastIndexOf('.');
						className = script1.substring(0,lastIndex);
						String methodName = script1.substring(lastIndex + 1);
						obj = execuStaticMethod(className,methodName,paramStr);
						funcScriptMap.put(varName,funcScript);
					}else{
						// No provider knows the name, so it is treated as "beanName.methodName"
						// and resolved in the Spring context.
						obj = execuInstanceMethod(varName,paramStr);
					}
					String funcVar ="formular"+k;
					k++;
					// "$" is a legal JavaScript identifier character, so "$formular0$" can be both
					// a binding name and a plain reference in the rewritten script.
					context.setAttribute(SCRIPT_VARFLAG_LEFT + funcVar
					+ SCRIPT_VARFLAG_LEFT, obj,
					ScriptContext.GLOBAL_SCOPE);
					leftScript.append(SCRIPT_VARFLAG_LEFT).append(funcVar).append(
					SCRIPT_VARFLAG_LEFT);
					rightScript = rightScript.substring(next + 1);
				} else {
					// replace turns ".", ":", "-" and "/" into word-like pieces so the name is a
					// valid identifier. The binding below uses the same mangled name, so reference
					// and value match.
					leftScript.append(SCRIPT_VARFLAG_LEFT).append(
							replace(varName)).append(
									SCRIPT_VARFLAG_LEFT);

					// This is thrown inside the try, so the caller gets it wrapped in a
					// KmssRuntimeException.
					if (varProvider == null) {
						throw new VarNotFoundException(varName);
					}
					// 变量名替换后放入脚本上下文，供javascript中引用
					Object value = varProvider.getValue(this.contextData,
							varName);
					context.setAttribute(SCRIPT_VARFLAG_LEFT + replace(varName)
					+ SCRIPT_VARFLAG_LEFT, value,
					ScriptContext.GLOBAL_SCOPE);
				}
			}
			String m_script = leftScript.append(rightScript)
			.toString();
			if (logger.isDebugEnabled()) {
				logger.debug("原始公式:" + script);
				logger.debug("执行公式:" + m_script);
			}
			// 1、判断是否包含敏感词
			Boolean isContainUnicode = isContainUnicode(script);
			if(isContainUnicode){
				logger.error("执行公式出错："+ script,"公式中包含敏感词");
				throw new BlackException("sys-formula:error.containUnicode", "");
			}
			// 2.判断是否包含黑名单中的敏感词
			SysCommonSensitiveConfig config = SysCommonSensitiveConfig.newInstance();
			String blackList = config.getFormulaDeserializeBlacklist();
			if(StringUtil.isNotNull(blackList)){
				String [] blackArray =  blackList.split(";");
				for (int i = 0; i < blackArray.length; i++) {
					if(m_script.contains(blackArray[i])){
						logger.error("执行公式出错："+ script,"公式中包含黑名单配置中的敏感词："+ blackArray[i]);
						throw new BlackException(blackArray[i]);
					}
				}
			}
			// Set only after every check has passed; the finally block removes it whether eval
			// succeeds or throws.
			FormulaParserByJS.runningData.set(this.contextData);
			return engine.eval(m_script);
		} catch (Exception e) {
			// Every failure, including blacklist and missing-variable errors, reaches the caller
			// as a KmssRuntimeException that carries the formula text.
			throw new KmssRuntimeException(new KmssMessage("执行公式" + script
					+ "出错："),e);
		}finally {
			FormulaParserByJS.runningData.remove();
		}
	}
	@Override
	public Object parseValueScript(String script,String type) throws EvalException, KmssUnExpectTypeException {
		// Evaluation failures are rethrown with the requested type in the message. Conversion runs
		// only when a type is given, and its errors surface as KmssUnExpectTypeException.
		Object value = null;
		try {
			value = parseValueScript(script);
			logger.debug("执行公式：" + script +"---"+ value);
			if (value != null) {
				logger.debug("", value.getClass());
			}
		}catch (Exception e) {
			String message="type="+type+","+e.getMessage();
			logger.error("数据:"+this.contextData+","+message, e);
			throw new KmssRuntimeException(new KmssMessage(message),e);
		}
		if (StringUtil.isNotNull(type)) {
			value = formatValue(value, type);
		}
		return value;
	}
	/**
	 * 处理参数
	 *
	 * @param paramStr
	 * @param method
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public Object[] handerParam(String paramStr, Method method) {
		// Returns null when the argument text is empty or the method is null, which Method.invoke
		// accepts for a method with no parameters.
		Object[] rtnObj = null;
		if (StringUtil.isNotNull(paramStr) && method != null) {
			if(paramStr.indexOf(SCRIPT_FUNFLAG)>=0){
				throw new KmssRuntimeException(new KmssMessage("参数中不能嵌套函数"));
			}
			Type[] types = method.getGenericParameterTypes();
			// Each comma-separated piece is evaluated as its own formula and converted to the
			// matching generic parameter type. For "$a$,2" against (String, Integer), "$a$" is
			// resolved and turned into a String, and "2" becomes Integer 2. The piece count must
			// equal the parameter count.
			String[] arr = paramStr.split(",");
			if (types != null && types.length == arr.length) {
				rtnObj = new Object[arr.length];
				for (int i = 0; i < arr.length; i++) {
					rtnObj[i] = formatValue(parseValueScript(arr[i]),
							types[i]);
				}
				return rtnObj;
			}
			throw new KmssRuntimeException(new KmssMessage("参数个数不匹配"));
		}
		return rtnObj;
	}

	/**
	 * 反射执行静态方法
	 *
	 * @param className
	 * @param methodName
	 * @param paramStr
	 * @return
	 */
	@SuppressWarnings({ "rawtypes" })
	public Object execuStaticMethod(String className,String methodName, String paramStr) {
		try {
			// The first public method with a matching name is used, inherited ones included;
			// overloads are not told apart. invoke with a null target requires that method to be
			// static.
			Class<?> testClass = ClassUtils.forName(className);
			Method method = null;
			Method[] methods = testClass.getMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methodName
						.equals(methods[i].getName())) {
					method = methods[i];
					break;
				}
			}
			if(method==null){
				throw new KmssRuntimeException(new KmssMessage("方法找不到"));
			}
			Object[] objArray = this.handerParam(paramStr,method);
			return method.invoke(null, objArray);
		} catch (Exception e) {
			// Any failure, including the method-not-found error thrown above, leaves here as this
			// same generic message.
			throw new KmssRuntimeException(new KmssMessage("执行函数异常"));
		}
	}

	/**
	 * 反射执行实例方法
	 *
	 * @param methodName
	 * @param paramStr
	 * @return
	 */
	public Object execuInstanceMethod(String methodName, String paramStr) {
		Object obj = null;
		String meName = null;
		if (StringUtil.isNotNull(methodName)) {
			// The name must split into exactly two non-blank parts, a bean name and a method name;
			// "a.b.c" or ".m" reaches one of the error throws below.
			String[] arr = methodName.split("\\.");
			if (arr.length == 2) {
				String beanName = arr[0].trim();
				meName = arr[1].trim();
				if (StringUtil.isNotNull(beanName)
						&& StringUtil.isNotNull(meName)) {
					obj = SpringBeanUtil.getBean(beanName);
					if (obj == null) {
						throw new KmssRuntimeException(new KmssMessage(
								"SpringBean不存在"));
					}
					Method[] methods = obj.getClass().getMethods();
					Method method = null;
					if (methods != null && methods.length > 0) {
						for (int i = 0; i < methods.length; i++) {
							if (meName.equals(methods[i].getName())) {
								method = methods[i];
								break;
							}
						}
					}
					if (method == null) {
						throw new KmssRuntimeException(new KmssMessage(
								"方法找不到"));
					}
					Object[] objArray = this.handerParam(paramStr,method);
					// Spring's ReflectionUtils rethrows reflective and checked exceptions as
					// unchecked ones, so callers only see runtime exceptions.
					return ReflectionUtils.invokeMethod(method,
							obj, objArray);
				}
				throw new KmssRuntimeException(new KmssMessage(
						"SpringBean公式有误!"));
			}
			throw new KmssRuntimeException(new KmssMessage(
					"SpringBean公式有误!"));
		}
		throw new KmssRuntimeException(new KmssMessage(
				"SpringBean公式有误!"));
	}


	public static void validateScript(String script) {
		//check可能是恶意脚本导致不可控
		if(StringUtil.isNotNull(script) && script.indexOf("importPackage(")>-1){
			throw new KmssRuntimeException(
					new KmssMessage("公式定义器非法"));
		}
	}

	public static String replace(String text) {
		// For example, "a.b-c/d" becomes "a_dot_b_strike_c_diagonal_d". Null and empty text are
		// returned unchanged.
		if (StringUtil.isNotNull(text)) {
			text = text.replace(".", "_dot_");
			text = text.replace(":", "_colon_");
			text = text.replace("-", "_strike_");
			text = text.replaceAll("/", "_diagonal_");
		}
		return text;
	}

	// 类型转换
	@SuppressWarnings({ "rawtypes" })
	public Object convert(Object obj, Class clazz) {
		// A value already of the target class is returned as is. Anything else goes through its
		// string form into commons-beanutils ConvertUtils, so Integer 5 becomes "5" and then Long
		// 5.
		if (obj == null || clazz == null) {
			return obj;
		}
		if (obj.getClass().equals(clazz)) {
			return obj;
		}
		if (obj instanceof String) {
			return ConvertUtils.convert(((String) obj), clazz);
		} else {
			return ConvertUtils.convert(String.valueOf(obj), clazz);
		}
	}

	public static Object formatValue(Object value, Type type)
			throws KmssUnExpectTypeException {
		String typeName = type.toString();
		try {
			if (value == null || type == null || value instanceof JSONNull) {
				return value;
			}
			// For List<X>, each non-null element is converted to X and written back into the same
			// list, so the caller's list changes.
			if (type instanceof ParameterizedType) {
				int index = typeName.indexOf('<');
				typeName = typeName.substring(0, index);
				if ("java.util.List".equals(typeName)) {
					if (value instanceof List) {
						ParameterizedType pt = (ParameterizedType) type;
						Type[] typetwos = pt.getActualTypeArguments();
						Type typeAcual = typetwos[0];
						List list = (List) value;

						for (int i = 0; i < list.size(); i++) {
							Object obj = list.get(i);
							if (obj != null && !(obj instanceof JSONNull)) {
								list.set(i, formatValue(obj, typeAcual));
							}
						}
						return list;
					} else {
						throw new KmssRuntimeException(new KmssMessage("参数必须是List"));
					}
				}
			} else {
				// Class.toString gives "class java.lang.String", which is cut to the simple name
				// "String"; a primitive's "int" has no dot and stays "int".
				typeName = typeName
						.substring(typeName.lastIndexOf('.') + 1);
			}
			if (value instanceof List && "List".equals(typeName)) {
				return value;
			}
			if (value instanceof JSONObject && "JSONObject".equals(typeName)) {
				return value;
			}
			if (value instanceof JSONArray && "JSONArray".equals(typeName)) {
				return value;
			}
			// A CLOB is read in full into a String before the type checks; a read failure makes
			// the result null.
			if (value instanceof Clob) {
				Clob m_value = (Clob) value;
				try {
					int length = (int) m_value.length();
					value = m_value.getSubString(1, length);
				} catch (Exception e) {
					return null;
				}
			}
			if ("Object".equalsIgnoreCase(typeName)) {
				return value;
			}
			if ("String".equalsIgnoreCase(typeName)
					|| "RTF".equalsIgnoreCase(typeName)) {
				return value.toString();
			}
			if ("Date".equalsIgnoreCase(typeName)
					|| "Time".equalsIgnoreCase(typeName)
					|| "DateTime".equalsIgnoreCase(typeName)) {
				if (value instanceof Date) {
					// Any Date, including a java.sql subclass, comes back as a new java.util.Date
					// with the same milliseconds.
					return new Date(((Date) value).getTime());
				} else if (value instanceof String) {
					try {
						// The lowercased type name ("date", "time" or "datetime") is handed to
						// DateUtil first. On failure, "/" or "-" in the text picks a month-first
						// or year-first pattern, for Date and DateTime only.
						return DateUtil.convertStringToDate((String) value,
								typeName.toLowerCase(), null);
					} catch (Exception ex) {
						if (((String) value).indexOf("/") >= 0) {
							if ("Date".equals(typeName)) {
								return DateUtil.convertStringToDate(
										(String) value, "MM/dd/yyyy");
							} else if ("DateTime".equalsIgnoreCase(typeName)) {
								return DateUtil.convertStringToDate(
										(String) value, "MM/dd/yyyy HH:mm");
							}
						} else if (((String) value).indexOf("-") >= 0) {
							if ("Date".equals(typeName)) {
								return DateUtil.convertStringToDate(
										(String) value, "yyyy-MM-dd");
							} else if ("DateTime".equalsIgnoreCase(typeName)) {
								return DateUtil.convertStringToDate(
										(String) value, "yyyy-MM-dd HH:mm");
							}
						}
					}
				}
				if (value instanceof Number) {
					// A number counts as milliseconds since the epoch; its string form must parse
					// as a long, so Long 1000 gives one second after the epoch.
					return new Date(new Long(value.toString())
							.longValue());
				}
				if (value instanceof TIMESTAMP) {
					return new Date(((TIMESTAMP) value).timestampValue()
							.getTime());
				}
			} else if ("Integer".equalsIgnoreCase(typeName)
					|| "int".equalsIgnoreCase(typeName)) {
				if (value instanceof Number) {
					return (((Number) value).intValue());
				} else if (value instanceof String) {
					// Strings are parsed as double and then truncated, so "3.9" becomes 3.
					return new Double(value.toString()).intValue();
				}
			} else if ("Long".equalsIgnoreCase(typeName)) {
				if (value instanceof Number) {
					return (((Number) value).longValue());
				} else if (value instanceof String) {
					return new Double(value.toString()).longValue();
				}
			} else if ("BigDecimal".equalsIgnoreCase(typeName)) {
				if (value instanceof BigDecimal) {
					return (value);
				} else if (value instanceof BigInteger) {
					return new BigDecimal((BigInteger) value);
				} else if (value instanceof Number) {
					// Infinity and NaN, which a JavaScript division by zero can yield, become
					// null. BigDecimal.valueOf uses the double's shortest string, so 0.1 stays
					// 0.1.
					double numberValue = ((Number) value).doubleValue();
					if (Double.isInfinite(numberValue)
							|| Double.isNaN(numberValue)) {
						return null;
					}
					return BigDecimal.valueOf(numberValue);
				} else if (value instanceof String) {
					return new BigDecimal((String) value);
				}
			} else if ("Double".equalsIgnoreCase(typeName)) {
				if (value instanceof Number) {
					double numberValue = ((Number) value).doubleValue();
					if (Double.isInfinite(numberValue)
							|| Double.isNaN(numberValue)) {
						return null;
					}
					return NumberUtil.correctDouble(numberValue);
				} else if (value instanceof String) {
					return NumberUtil.correctDouble(
							new Double(value.toString()).doubleValue());
				}
			} else if ("Boolean".equalsIgnoreCase(typeName)) {
				if (value instanceof Boolean) {
					return (Boolean.valueOf(((Boolean) value)
							.booleanValue()));
				}
				// Only the listed words count, with case ignored; any other text falls through to
				// the exception at the end.
				String m_value = value.toString();
				if ("true".equalsIgnoreCase(m_value)
						|| "t".equalsIgnoreCase(m_value)
						|| "yes".equalsIgnoreCase(m_value)
						|| "y".equalsIgnoreCase(m_value)
						|| "1".equalsIgnoreCase(m_value)) {
					return new Boolean(true);
				}
				if ("false".equalsIgnoreCase(m_value)
						|| "f".equalsIgnoreCase(m_value)
						|| "no".equalsIgnoreCase(m_value)
						|| "n".equalsIgnoreCase(m_value)
						|| "0".equalsIgnoreCase(m_value)) {
					return new Boolean(false);
				}
			}
		} catch (Exception e) {
			throw new KmssUnExpectTypeException(typeName, e);
		}
		// Reached when no branch returned a value, for example an unknown type name or a value
		// kind that the chosen type does not handle.
		throw new KmssUnExpectTypeException(typeName);
	}

	public static Object formatValue(Object value, String type) throws KmssUnExpectTypeException {
		try {
			if (value == null
					|| type == null || value instanceof JSONNull){
                return value;
            }
			// Checks run in a fixed order: MultiDimenArray, then Lists and Java arrays element by
			// element, then types ending in "[]", and only then scalar types.
			if ("MultiDimenArray".equals(type)) {
				if (value != null && value instanceof List){
					// Copies the list structure through handle instead of converting the elements.
					return handle((List) value);
				}else{
                    return value;
                }
			}
			// 支持list数组
			if (value instanceof List) {
				// Elements are replaced in place through the iterator, so the caller's list is
				// modified; null and JSONNull elements are left as they are.
				for (ListIterator it = ((List) value).listIterator(); it
						.hasNext();) {
					Object o = it.next();
					if (o != null && !(o instanceof JSONNull)) {
						it.set(formatValue(o, type));
					}
				}
				return value;
			}
			// 支持对数组进行增强处理
			if (isArray(value)) {
				// Primitive arrays are boxed into a new Object[] through reflection, so int[]{1,2}
				// with type "String" becomes Object[]{"1","2"}.
				Object[] arrayTemp = new Object[Array.getLength(value)];
				for (int i = 0; i < arrayTemp.length; i++) {
					Object o = Array.get(value, i);
					arrayTemp[i] = o != null && !(o instanceof JSONNull) ? formatValue(o, type) : o;
				}
				return arrayTemp;
			}
			//类型以[]结尾时按列表逐项转换
			boolean isArray = type.endsWith("[]");
			if(isArray) {
				String m_type = type.substring(0,type.length() - 2);
				 List rtnVal = null;
				if(value instanceof Object[]) {
					rtnVal = Arrays.asList(value);
				}else if (value instanceof List) {
					rtnVal = new ArrayList((Collection)value);
				}else {
					rtnVal = new ArrayList();
					rtnVal.add(value);
				}
				for(int i =0; i< rtnVal.size();++i){
					rtnVal.set(i,formatValue(rtnVal.get(i), m_type));
				}
				return rtnVal;
			}

			if (value instanceof Clob) {
				Clob m_value = (Clob) value;
				try {
					int length = (int) m_value.length();
					value = m_value.getSubString(1, length);
				} catch (Exception e) {
					return null;
				}
			}
			if ("Object".equalsIgnoreCase(type)) {
				return value;
			}
			if ("arrayString".equalsIgnoreCase(type)) {
				return value;
			}
			if ("String".equalsIgnoreCase(type)
					|| "RTF".equalsIgnoreCase(type)) {
				return value.toString();
			}
			// 去除首尾空格，空串视为null
			if (value instanceof String) {
				String m_value = ((String) value).trim();
				if ("".equals(m_value)) {
					return null;
				}
				value = m_value;
			}
			if ("Date".equalsIgnoreCase(type)
					|| "Time".equalsIgnoreCase(type)
					|| "DateTime".equalsIgnoreCase(type)) {
				if (value instanceof Date) {
					return new Date(((Date) value).getTime());
				} else if (value instanceof String) {
					try {
						return DateUtil.convertStringToDate((String) value, type.toLowerCase(),
								null);
					} catch (Exception ex) {
						if (((String) value).indexOf("/") >= 0) {
							if ("Date".equals(type)) {
								return DateUtil.convertStringToDate(
										(String) value, "MM/dd/yyyy");
							} else if ("DateTime".equalsIgnoreCase(type)) {
								return DateUtil.convertStringToDate(
										(String) value, "MM/dd/yyyy HH:mm");
							}
						} else if (((String) value).indexOf("-") >= 0) {
							if ("Date".equals(type)) {
								return DateUtil.convertStringToDate(
										(String) value, "yyyy-MM-dd");
							} else if ("DateTime".equalsIgnoreCase(type)) {
								return DateUtil.convertStringToDate(
										(String) value, "yyyy-MM-dd HH:mm");
							}
						}
					}
				}
				if (value instanceof Number) {
					return new Date(new Long(value.toString())
							.longValue());
				}
				if (value instanceof TIMESTAMP) {
					return new Date(((TIMESTAMP) value).timestampValue()
							.getTime());
				}
			} else if ("Integer".equalsIgnoreCase(type)
					|| "int".equalsIgnoreCase(type)) {
				if (value instanceof Number) {
					return (((Number) value).intValue());
				} else if (value instanceof String) {
					return new Double(value.toString()).intValue();
				}
			} else if ("Long".equalsIgnoreCase(type)) {
				if (value instanceof Number) {
					return (((Number) value).longValue());
				} else if (value instanceof String) {
					return new Double(value.toString()).longValue();
				}
			} else if ("BigDecimal".equalsIgnoreCase(type)) {
				if (value instanceof BigDecimal) {
					return (value);
				} else if (value instanceof BigInteger) {
					return new BigDecimal((BigInteger) value);
				} else if (value instanceof Number) {
					double numberValue = ((Number) value).doubleValue();
					if (Double.isInfinite(numberValue)
							|| Double.isNaN(numberValue)) {
						return null;
					}
					return BigDecimal.valueOf(numberValue);
				} else if (value instanceof String) {
					return new BigDecimal((String) value);
				}
			} else if ("Double".equalsIgnoreCase(type)) {
				if (value instanceof Number) {
					double numberValue = ((Number) value).doubleValue();
					if (Double.isInfinite(numberValue)
							|| Double.isNaN(numberValue)) {
						return null;
					}
					return NumberUtil.correctDouble(numberValue);
				} else if (value instanceof String) {
					return NumberUtil.correctDouble(
							new Double(value.toString()).doubleValue());
				}
			} else if ("Boolean".equalsIgnoreCase(type)) {
				if (value instanceof Boolean) {
					return (Boolean.valueOf(((Boolean) value)
							.booleanValue()));
				}
				String m_value = value.toString();
				if ("true".equalsIgnoreCase(m_value)
						|| "t".equalsIgnoreCase(m_value)
						|| "yes".equalsIgnoreCase(m_value)
						|| "y".equalsIgnoreCase(m_value)
						|| "1".equalsIgnoreCase(m_value)) {
					return new Boolean(true);
				}
				if ("false".equalsIgnoreCase(m_value)
						|| "f".equalsIgnoreCase(m_value)
						|| "no".equalsIgnoreCase(m_value)
						|| "n".equalsIgnoreCase(m_value)
						|| "0".equalsIgnoreCase(m_value)) {
					return new Boolean(false);
				}
			}
		} catch (Exception e) {
			throw new KmssUnExpectTypeException(type, e);
		}
		throw new KmssUnExpectTypeException(type);
	}

	public static String getModelName(Object mainModel) {
		// Null comes back for a null model and for a net.sf.json JSONObject; any other model's
		// class name comes from ModelUtil.
		if (mainModel == null) {
			return null;
		}
		if (mainModel instanceof JSONObject) {
			return null;
		}
		//返回模型类名
		return ModelUtil.getModelClassName(mainModel);
	}

	public static boolean isArray(Object array) {
		if (array == null) {
			return false;
		}
		// Object[] also matches arrays of any reference type, such as String[]; the other checks
		// cover each of the eight primitive array types.
		if (array instanceof Object[]) {
			return true;
		}
		if (array instanceof boolean[]) {
			return true;
		}
		if (array instanceof byte[]) {
			return true;
		}
		if (array instanceof char[]) {
			return true;
		}
		if (array instanceof double[]) {
			return true;
		}
		if (array instanceof float[]) {
			return true;
		}
		if (array instanceof int[]) {
			return true;
		}
		if (array instanceof long[]) {
			return true;
		}
		if (array instanceof short[]) {
			return true;
		}
		return false;
	}

	public static List handle(List list) {
		// Null or empty input gives null. Otherwise every nested List is copied recursively, and
		// other elements keep the same reference, so [[1,2],3] gives a new outer list holding a
		// new [1,2] and the same 3.
		if (list != null && list.size() > 0) {
			List returnList = new ArrayList(list.size());
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				if (obj != null && obj instanceof List) {
					returnList.add(i, handle((List) obj));
				} else {
					returnList.add(i, obj);
				}
			}

			return returnList;
		}
		return null;
	}
}
