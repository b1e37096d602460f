/*
 * Evaluates formula scripts with BeanShell after rewriting their $name$ markers. A parser is built
 * through getInstance with context data, a variable provider and a model name, and the model name
 * selects the function providers via FormulaPlugin. Each parse scans the script: a marker directly
 * followed by "(" is replaced by the first provider's script for that function, with its prepare
 * script collected once. Any other marker is read from the variable provider and bound in that
 * call's interpreter. The rewritten script is checked for unicode escapes and blacklist entries,
 * then run with the context data exposed through a thread-local while it executes.
 */
package com.selnotix.kmss.sys.formula.parser;

import bsh.BshClassManager;
import bsh.Interpreter;
import bsh.NameSpace;
import bsh.TargetError;

import com.selnotix.kmss.sys.formula.exception.BlackException;
import com.selnotix.kmss.sys.formula.exception.EvalException;
import com.selnotix.kmss.sys.formula.exception.FuncNotFoundException;
import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.sys.formula.provider.ModelVarProvider;
import com.selnotix.kmss.sys.formula.provider.PropertiesFuncProvider;
import com.selnotix.kmss.sys.formula.provider.function.OtherFunction;
import com.selnotix.kmss.sys.metadata.exception.KmssUnExpectTypeException;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.profile.model.SysCommonSensitiveConfig;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 公式解析引擎
 * 
 * 
 */
public class FormulaParser {
	/**
	 * The model itself is the context data, variables are read through ModelVarProvider, and the
	 * model's class name chooses the functions.
	 */
	public static FormulaParser getInstance(Object model) {
		String modelName = ModelUtil.getModelClassName(model);
		return getInstance(model, new ModelVarProvider(), modelName);
	}

	public static FormulaParser getInstance(Object contextData, IForumlaVarProvider varGetter, String modelName) {
		// resetFuncProvider runs only after modelName is assigned, because it loads the function
		// list for that name.
		FormulaParser parser = new FormulaParser();
		parser.contextData = contextData;
		parser.varProvider = varGetter;
		parser.modelName = modelName;
		parser.resetFuncProvider();
		return parser;
	}

	/**
	 * Both marker ends are the same character, so each successive pair of $ signs encloses one
	 * name.
	 */
	private static final String SCRIPT_VARFLAG_LEFT = "$";
	private static final String SCRIPT_VARFLAG_RIGHT = "$";

	private static final Logger logger = LoggerFactory.getLogger(FormulaParser.class);

	/**
	 * Looked up from Spring on first use by getSysMetadataParser, then shared by all parsers.
	 */
	private static ISysMetadataParser sysMetadataParser;

	private static transient BshClassManager manger;

	/**
	 * Parent interpreter and class manager are created once with this class's loader.
	 * parseValueScript stacks each evaluation's interpreter on them with a fresh global namespace,
	 * so bindings set during one call go into a namespace of that call.
	 */
	private static transient Interpreter parent = new Interpreter();
	static {
		parent.setClassLoader(FormulaParser.class.getClassLoader());
		manger = BshClassManager.createClassManager(parent);
	}

	private List<IFormulaFuncProvider> funcProviderList = new ArrayList<IFormulaFuncProvider>();
	private IForumlaVarProvider varProvider = null;

	// 上下文数据：从外部传入
	private Object contextData;
	
	private String modelName;
	
	// 运行中的数据，执行结束后清理
	private static ThreadLocal<Object> runningData = new ThreadLocal<Object>();

	/**
	 * Lets functions reach the running evaluation's context data. The value is present only during
	 * eval on the calling thread, since it is set just before eval and removed in finally.
	 */
	public static Object getRunningData() {
		return runningData.get();
	}

	public Object getContextData() {
		return contextData;
	}

	/**
	 * Providers are consulted in list order, so the earliest one that knows a function name
	 * supplies its script.
	 */
	public void addPropertiesFunc(String funcName) {
		funcProviderList.add(new PropertiesFuncProvider(funcName));
	}

	/**
	 * Drops providers added through addPropertiesFunc and reloads only those registered for the
	 * current model name.
	 */
	public void resetFuncProvider() {
		funcProviderList.clear();
		List<String> funcList = FormulaPlugin.getFunctionList(modelName);
		for (String func : funcList) {
			this.addPropertiesFunc(func);
		}
	}

	/**
	 * 执行表达式
	 * 
	 * @param script
	 *            表达式
	 * @return 执行的结果
	 */
	public Object parseValueScript(String script) throws EvalException {

		// A script that StringUtil treats as empty returns null before any interpreter is built.
		if (StringUtil.isNull(script)) {
			return null;
		}

		// Reads from empty input in non-interactive mode, with a new namespace per call over the
		// shared class manager and parent.
		Interpreter interpreter = new Interpreter(new StringReader(""), System.out, System.err, false,
				new NameSpace(manger, "global"), parent, null);

		try {
			StringBuffer importPart = new StringBuffer();
			// Each script gets a wildcard import of the package holding OtherFunction, so function
			// scripts can use its classes unqualified.
			importPart.append("import ").append(OtherFunction.class.getPackage().getName()).append(".*;\r\n");

			StringBuffer preparePart = new StringBuffer();

			// 表达式处理后替换内容
			StringBuffer leftScript = new StringBuffer();
			// leftScript collects the rewritten text, while rightScript holds the part not yet
			// scanned.
			String rightScript = script.trim();

			// 提取结构：$ xxx $(,$ xxx $() 等，进行替换
			Map<String, FunctionScript> funcScriptMap = new HashMap<String, FunctionScript>();
			int index = rightScript.indexOf(SCRIPT_VARFLAG_LEFT);
			// Worked pass for "$a$+$max$(1,2)": the first pair gives varName "a" and leftScript
			// "$a$". The second pair is followed by "(", so the script for max is appended and
			// "(1,2)" stays in rightScript.
			while (index > -1) {
				int nxtIndex = rightScript.indexOf(SCRIPT_VARFLAG_RIGHT, index + 1);
				// An unmatched $ stops scanning, and it and everything after it are appended
				// unchanged.
				if (nxtIndex == -1) {
					break;
				}

				String varName = rightScript.substring(index + 1, nxtIndex);
				leftScript.append(rightScript.substring(0, index));
				rightScript = rightScript.substring(nxtIndex + 1);

				// Only a "(" immediately after the closing $ marks a function call, so a space
				// before it makes the name a variable.
				if ((rightScript.length() > 0) && (rightScript.charAt(0) == '(')) {
					// 表示为function方式
					FunctionScript funcScript = funcScriptMap.get(varName);
					if(funcScript == null) {
						for (int i = 0; i < funcProviderList.size(); i++) {
							funcScript = funcProviderList.get(i).getFunctionScript(varName);
							if (funcScript != null) {
								funcScriptMap.put(varName, funcScript);
								if (StringUtil.isNotNull(funcScript.getPrepareScript())) {
									preparePart.append(funcScript.getPrepareScript()).append("\r\n");
								}
								break;
							}
						}
					}
					if (funcScript == null) {
						// Thrown inside the try block, so the catch below rethrows it wrapped as
						// EvalException.
						throw new FuncNotFoundException(varName);
					} else {
						leftScript.append(funcScript.getFunctionScript());
					}
				} else {
					// 表示为变量
					leftScript.append(SCRIPT_VARFLAG_LEFT).append(varName).append(SCRIPT_VARFLAG_RIGHT);

					// 读取变量值
					if (varProvider == null) {
						// With no variable provider any variable fails, and this too leaves the
						// method as EvalException.
						throw new VarNotFoundException(varName);
					}
					// The marker text stays in the script and is bound as a variable named with
					// its dollar signs, e.g. $a$, holding the provider's value, which may be null.
					Object value = varProvider.getValue(contextData, varName);
					interpreter.set(SCRIPT_VARFLAG_LEFT + varName + SCRIPT_VARFLAG_RIGHT, value);
				}

				// The search restarts at the front of the shortened remainder.
				index = rightScript.indexOf(SCRIPT_VARFLAG_LEFT);

			}

			// Imports come first and prepare scripts next, so the prepare scripts run before the
			// rewritten expression.
			String m_script = importPart.toString() + preparePart.toString() + leftScript.toString() + rightScript;
						
			// Checks the original script text, not the rewritten one.
			Boolean isContainUnicode = isContainUnicode(script); 
			//反序列化转义校验
			if(isContainUnicode){
				logger.error("执行公式出错：" + script + "，公式中包含敏感词");
				throw new BlackException("sys-formula:error.containUnicode", "");
			}
			// Each blacklist entry is matched as a plain substring of the rewritten script,
			// including function and prepare scripts, and the first hit stops evaluation.
			SysCommonSensitiveConfig config = SysCommonSensitiveConfig.newInstance();
 			String blackList = config.getFormulaDeserializeBlacklist();
			if(StringUtil.isNotNull(blackList)) {
				String[] blackArray = blackList.split(";");
				for(int i = 0; i < blackArray.length; i++) {
					if(m_script.contains(blackArray[i])) {
						logger.error("执行公式出错：" + script + "，公式中包含黑名单配置中的敏感词：" + blackArray[i]);
						throw new BlackException(blackArray[i]);
					}
				}
			}

			if (logger.isDebugEnabled()) {
				logger.debug("执行公式：" + m_script);
			}
			// Set just before eval so that functions called from the script can read it through
			// getRunningData.
			runningData.set(contextData);
			return interpreter.eval(m_script);

		} catch (TargetError targetError) {
			logger.warn("执行公式出错：" + script, targetError);
			throw new EvalException(targetError.getTarget());
		} catch (Exception e) {
			logger.warn("执行公式出错：" + script, e);
			throw new EvalException(e);
		} finally {
			// Removed on every exit, so a reused thread never carries one evaluation's data into
			// the next.
			runningData.remove();
		}

	}
	
	
	/**
	 * Matches a backslash, the letter u and four word characters anywhere in the string. Word
	 * characters are letters, digits or underscore, so the four need not be hex digits.
	 */
	public static Boolean isContainUnicode(String unicodeStr){
		String deScript = unicodeStr;
	    String reg = "(\\\\u(\\w{4}))";
	    Pattern pattern = Pattern.compile(reg);
	    Matcher matcher = pattern.matcher(unicodeStr);
	    Boolean isContainUnicode = false;
	    if(matcher.find()){
	    	isContainUnicode = true;
	    }
	    return isContainUnicode;
	}

	/**
	 * 执行表达式，并根据类型标识符进行强制类型转换
	 * 
	 * @param script
	 *            表达式
	 * @param type
	 *            类型描述
	 * @return 执行的结果
	 */
	public Object parseValueScript(String script, String type) throws EvalException, KmssUnExpectTypeException {
		// Conversion runs only when a type is given and happens outside the evaluation's try
		// block, so its errors are not wrapped as EvalException.
		Object value = this.parseValueScript(script);
		if (StringUtil.isNotNull(type)) {
			value = getSysMetadataParser().formatValue(value, type);
		}
		return value;
	}

	/**
	 * 执行表达式(特殊方式处理)
	 * 
	 * @param script
	 *            表达式
	 * @return 执行的结果
	 */
	public Object parseValueScriptSpecial(String script) throws EvalException {

		if (StringUtil.isNull(script)) {
			return null;
		}

		// Unlike parseValueScript, this uses a standalone interpreter on the thread's context
		// class loader instead of the shared parent and class manager.
		Interpreter interpreter = new Interpreter();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			if (loader != null) {
				interpreter.setClassLoader(loader);
			}
			StringBuffer importPart = new StringBuffer();
			importPart.append("import ").append(OtherFunction.class.getPackage().getName()).append(".*;\r\n");

			StringBuffer preparePart = new StringBuffer();

			// 表达式处理后替换内容
			StringBuffer leftScript = new StringBuffer();
			String rightScript = script.trim();

			// 提取结构：$ xxx $(,$ xxx $() 等，进行替换
			Map<String, FunctionScript> funcScriptMap = new HashMap<String, FunctionScript>();
			int index = rightScript.indexOf(SCRIPT_VARFLAG_LEFT);
			while (index > -1) {
				int nxtIndex = rightScript.indexOf(SCRIPT_VARFLAG_RIGHT, index + 1);
				if (nxtIndex == -1) {
					break;
				}

				String varName = rightScript.substring(index + 1, nxtIndex);
				leftScript.append(rightScript.substring(0, index));
				rightScript = rightScript.substring(nxtIndex + 1);

				if ((rightScript.length() > 0) && (rightScript.charAt(0) == '(')) {
					// 表示为function方式
					FunctionScript funcScript = funcScriptMap.get(varName);
					if(funcScript == null) {
						for (int i = 0; i < funcProviderList.size(); i++) {
							funcScript = funcProviderList.get(i).getFunctionScript(varName);
							if (funcScript != null) {
								funcScriptMap.put(varName, funcScript);
								if (StringUtil.isNotNull(funcScript.getPrepareScript())) {
									preparePart.append(funcScript.getPrepareScript()).append("\r\n");
								}
								break;
							}
						}
					}
					if (funcScript == null) {
						throw new FuncNotFoundException(varName);
					} else {
						leftScript.append(funcScript.getFunctionScript());
					}
				} else {
					// 表示为变量
					// replace  需要有这个 替换脚本中特殊变量  xxx_xx_xx
					leftScript.append(SCRIPT_VARFLAG_LEFT).append(replace(varName)).append(SCRIPT_VARFLAG_RIGHT);

					// 读取变量值
					if (varProvider == null) {
						throw new VarNotFoundException(varName);
					}
					// The provider still receives the raw dotted name, while the script text and
					// the binding use the replace form. For example, $doc.fd-id$ is read as
					// doc.fd-id and bound as $doc_dot_fd_strike_id$.
					Object value = varProvider.getValue(contextData, varName);
					//replace 需要有这个 为自定义脚本提供 类似xxx_xx_xx的变量
					interpreter.set(SCRIPT_VARFLAG_LEFT +replace(varName) + SCRIPT_VARFLAG_RIGHT, value);
				}

				index = rightScript.indexOf(SCRIPT_VARFLAG_LEFT);

			}

			String m_script = importPart.toString() + preparePart.toString() + leftScript.toString() + rightScript;
			
			//反序列化转义校验
			if(isContainUnicode(script)){
				logger.error("执行公式出错：" + script + "，公式中包含敏感词");
				throw new BlackException("sys-formula:error.containUnicode", "");
			}
			// The blacklist here comes from the kmss.formual.blacklist configuration key rather
			// than the sensitive-config profile used by parseValueScript.
			String blackList = ResourceUtil.getKmssConfigString("kmss.formual.blacklist");
			
			if(StringUtil.isNotNull(blackList)) {
				String[] blackArray = blackList.split(";");
				for(int i = 0; i < blackArray.length; i++) {
					if(m_script.contains(blackArray[i])) {
						logger.error("执行公式出错：" + script + "，公式中包含黑名单配置中的名称：" + blackArray[i]);
						throw new BlackException(blackArray[i]);
					}
				}
			}
			
			if (logger.isDebugEnabled()) {
				logger.debug("执行公式：" + m_script);
			}
			runningData.set(contextData);
			return interpreter.eval(m_script);

		} catch (TargetError targetError) {
			logger.warn("执行公式出错：" + script, targetError);
			throw new EvalException(targetError.getTarget());
		} catch (Exception e) {
			logger.warn("执行公式出错：" + script, e);
			throw new EvalException(e);
		} finally {
			runningData.remove();
			// Detaches the thread's loader from the interpreter once evaluation ends, whatever the
			// outcome.
			if (loader != null) {
				interpreter.setClassLoader(null);
			}

		}

	}

	/**
	 * 执行表达式，并根据类型标识符进行强制类型转换(特殊方式处理)
	 * 
	 * @param script
	 *            表达式
	 * @param type
	 *            类型描述
	 * @return 执行的结果
	 */
	public Object parseValueScriptSpecial(String script, String type)
			throws EvalException, KmssUnExpectTypeException {
		// Same as the two-argument parseValueScript, with conversion errors likewise left outside
		// EvalException.
		Object value = this.parseValueScriptSpecial(script);
		if (StringUtil.isNotNull(type)) {
			value = getSysMetadataParser().formatValue(value, type);
		}
		return value;
	}

	private ISysMetadataParser getSysMetadataParser() {
		// Fetched from Spring on the first call and cached in the static field for every parser.
		if (sysMetadataParser == null) {
			sysMetadataParser = (ISysMetadataParser) SpringBeanUtil.getBean("sysMetadataParser");
		}
		return sysMetadataParser;
	}

	 /**
	  * Turns a variable path into a usable script identifier by spelling out dots, colons and
	  * hyphens. For example, "a.b:c-d" becomes "a_dot_b_colon_c_strike_d", while null or empty
	  * input is returned unchanged.
	  */
	 public static String replace(String str) {
		 if(StringUtil.isNotNull(str)){
			 //替换 .
		        str = str.replace(".", "_dot_");
		      //替换 :
		        str = str.replace(":", "_colon_");
		      //替换 -
		        str = str.replace("-", "_strike_");
		 	 }
	        return str;
	    }

}
