/*
 * Static facade over the PluginContext held by ExternalService. Every lookup fetches that context
 * afresh, so it must be set before any method here is called. Extension lookups pass straight
 * through, except the sub-module and global variants, which filter or merge results here.
 * Parameter reads first take the value attribute of the named child element. When the extension
 * point's rule declares that parameter, they then fill in its default, split it on semicolons and
 * convert each piece by the rule's kind. currentRequest simply forwards to RequestContextListener.
 */
package com.selnotix.kmss.framework.service.plugin;

import com.selnotix.kmss.framework.plugin.core.config.IConfigurationElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.plugin.core.context.PluginContext;
import com.selnotix.kmss.framework.plugin.loader.RequestContextListener;
import com.selnotix.kmss.framework.plugin.service.ExternalService;
import com.selnotix.kmss.framework.service.plugin.util.ConfigUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 方便快捷获取扩展项及扩展参数的值。
 * 如需获取当前request，可使用currentRequest方法（由RequestContextListener提供）。
 */
public abstract class Plugin {
	
	/**
	 * 获取某个扩展点的配置信息
	 * @param extensionPointId 扩展点id
	 * @return
	 */
    public static final IExtensionPoint getExtensionPoint(String extensionPointId) {
    	// Throws NullPointerException if ExternalService has no context yet, as does every method
    	// that goes through getPluginContext.
    	return getPluginContext().getExtensionPoint(extensionPointId);
    }
    
    /**
     * 根据模块名获取某个扩展的具体项
     * 
     * @param extensionPointId
     * @param model 模块
     * @param extensionName 扩展表的名称
     * @return
     */
    public static final IExtension getExtension(String extensionPointId, String model, String extensionName) {
        return getPluginContext().getExtension(extensionPointId, model, extensionName);
    }
    
	/**
	 * 获取某个扩展点下面的某个模块名的所有扩展项
	 * 
	 * @param extensionPointId
	 * @param model
	 * @return
	 */
    public static final IExtension[] getExtensions(String extensionPointId, String model) {
    	return getPluginContext().getExtensions(extensionPointId, model);
    }
	
	/**
	 * 获取某个扩展点下面的某个模块名的所有扩展项，如果扩展点或模块为空，或没有匹配的扩展，则返回空<br/>
     * 注意：根据参数决定是否获取本模块下的扩展，或子模块下有该扩展的
	 * 
	 * @param extensionPointId 扩展点名称
	 * @param model 模块的名称
	 * @param includeSubRange 是否查找子模块的扩展，此参数为true时，
	 * <pre>
	 * 如果例如：model=com.selnotix.kmss.sys.agenda，
	 * 则查找com.selnotix.kmss.sys.agenda，及其子类的模块的扩展，
	 * 包括com.selnotix.kmss.sys.agenda.ssss.sssssss等的等子模块的扩展</pre>
	 * @return
	 */
    public static final IExtension[] getExtensions(String extensionPointId, String model, boolean includeSubRange) {
    	// A null or empty model yields null before any lookup, even when includeSubRange is false.
    	if (StringUtil.isNull(model)) {
    		return null;
    	}
    	if (!includeSubRange) {
    		return getExtensions(extensionPointId, model);
    	}
    	// The sub-module search scans every extension of the point rather than asking the context
    	// for one model.
    	IExtensionPoint point = getExtensionPoint(extensionPointId);
    	if (point == null) {
    		return null;
    	}
    	List<IExtension> rtnExtensions = new ArrayList<IExtension>();
    	IExtension[] extensions = point.getExtensions();
    	// Matching is by prefix with a trailing dot: for model a.b, extensions of a.b and a.b.c
    	// are kept, but a.bc is not.
    	for (IExtension extension : extensions) {
			// The model itself and every dotted sub-module of it (model + ".") are included.
			if (extension.getModel().equals(model) || extension.getModel().startsWith(model + ".")) {
				rtnExtensions.add(extension);
			}
		}
    	// When nothing matches the result is null rather than an empty array, so callers must
    	// null-check.
    	if (rtnExtensions.size() == 0) {
    		return null;
    	}
    	return rtnExtensions.toArray(new IExtension[rtnExtensions.size()]);
    }

    /**
     * 获取某个扩展点下指定模块及扩展表名称的扩展项
     * 
     * @param extensionPointId 扩展点名称
     * @param model 模块
     * @param extensionName 扩展表名称
     * @return
     */
    public static final IExtension[] getExtensions(String extensionPointId, String model, String extensionName) {
        return getPluginContext().getExtensions(extensionPointId, model, extensionName);
    }
    
    /**
     * 获取某个扩展点、包括通用的所有扩展的项<br>
     * 注意：参数model为通配符时，等同于getExtensions方法
     * 
     * @param extensionPointId 扩展点的id
     * @param model 模块id
     * @param extensionName 扩展表的名称
     * @return
     */
    public static final IExtension[] getExtensionsIncludeGlobal(String extensionPointId, String model, 
    			String extensionName) {
    	// The wildcard model already is the global set, so merging it with itself would list the
    	// same entries twice.
    	if ("*".equals(model)) {
    		return getPluginContext().getExtensions(extensionPointId, model, extensionName);
    	}
    	List<IExtension> extensionsToUse = new ArrayList<IExtension>();
    	// Model-specific entries come first and global ones after, so a first-match search such as
    	// getExtension(extensions, ...) prefers the module's own entry; the result is never null,
    	// though it may be empty.
    	extensionsToUse.addAll(getExtensionsForModel(extensionPointId, model, extensionName));
    	extensionsToUse.addAll(getExtensionsForModel(extensionPointId, "*", extensionName));
    	return extensionsToUse.toArray(new IExtension[extensionsToUse.size()]);
    } 
    
    /**
     * 获取在多个扩展项列表中以指定参数对应指定值扩展项
     * @param extensions
     * @param paramName
     * @param paramValue
     * @return
     */
    public static final IExtension getExtension(IExtension[] extensions, 
    		String paramName, String paramValue) {
    	// A null paramValue never matches; otherwise the first extension whose string value equals
    	// it wins, and the extensions array must not be null.
    	if (paramValue != null) {
    		for (IExtension extension : extensions) {
    			if (paramValue.equals(getParamValueString(extension, paramName))) {
    				return extension;
    			}
    		}
    		return null;
    	}
    	return null;
    }
	
	/**
	 * 根据扩展项配置的参数获取参数的值
	 * @param extension 扩展项
	 * @param paramName 参数名
	 * @return
	 */
	public static final <T> T getParamValue(IExtension extension, String paramName) {
		// Looks up the extension's own point so that the rule for paramName can be found.
		IExtensionPoint point = getPluginContext().getExtensionPoint(extension.getExtensionPointId());
		return getParamValue(extension, paramName, point);
	}
	
    /**
     * 根据扩展项配置的参数获取参数的值
     * @param extension 扩展项
     * @param paramName 参数名
     * @return
     */
    public static final <T> Collection<T> getParamValues(IExtension extension, String paramName) {
        IExtensionPoint point = getPluginContext().getExtensionPoint(extension.getExtensionPointId());
        return getParamValues(extension, paramName, point);
    }
	
	/**
	 * 根据扩展项配置的参数获取参数的值<br/>
	 * 注意：如果参数设置为全路径的类名（kind=java），则系统会自动转换为java的实例；<br/>
	 * 如果系统配置的参数为spring的bean id（kind=spring ），则框架会根据spring id自动转换成的实例。
	 * @param extension 扩展项的配置
	 * @param paramName 参数的名称
	 * @param point 扩展项的配置
	 * @return
	 */
	public static final <T> T getParamValue(IExtension extension, String paramName, IExtensionPoint point) {
	    // Returns only the first value of a multi-valued parameter, or null when there is neither
	    // a value nor a default.
	    Collection<T> values = getParamValues(extension, paramName, point);
	    return values.isEmpty() ? null : values.iterator().next();
	}
	
    /**
     * 根据扩展项配置的参数获取参数的值<br/>
     * 注意：如果参数设置为全路径的类名（kind=java），则系统会自动转换为java的实例；<br/>
     * 如果系统配置的参数为spring的bean id（kind=spring ），则框架会根据spring id自动转换成的实例。<br/>
     * 参数配置为多值时，以分号(";")分隔
     * @param extension 扩展项的配置
     * @param paramName 参数的名称
     * @param point 扩展项的配置
     * @return
     */
    public static final <T> Collection<T> getParamValues(IExtension extension, String paramName, IExtensionPoint point) {
        Collection<T> result = new ArrayList<T>();
        String value = getParamValueString(extension, paramName);
        IConfigurationElement ruleElement = ConfigUtil.getRuleElement(extension, paramName, point);
        if (ruleElement != null) {
            // A missing value falls back to the rule's default for the extension's model; with
            // neither, the empty list is returned.
            if (value == null) {
                value = ConfigUtil.getDefaultValue(ruleElement, extension.getModel());
                if (value == null) {
                    return Collections.emptyList();
                }
            }
            // Splits on semicolons and trims the whitespace around them: "a ; b;c" gives a, b and
            // c, and String.split drops trailing empty pieces.
            String[] values = value.split("\\s*[;]\\s*");
            // Every piece is converted by the same kind; because the cast to T is unchecked, a
            // wrong T fails only at the caller.
            String kind = ruleElement.getAttribute("kind");
            for (String valueToUse : values) {
                result.add((T)getParamValue(valueToUse, kind));
            }
            return result;
        }
        // Without a rule for this parameter the raw string is returned unconverted and unsplit; a
        // missing value then yields a one-element list holding null, not an empty list.
        result.add((T)value);
        return result;
    }
	
	/**
	 * 将值根据kind实例化
	 * @param value
	 * @param kind
	 * @return
	 */
	private static final Object getParamValue(String value, String kind) {
	    // Kind java instantiates the named class, kind spring fetches the bean by that id, and any
	    // other or missing kind keeps the string.
	    if ("java".equals(kind)) {
            return getParamBean(value);
        } else if ("spring".equals(kind)) {
            return SpringBeanUtil.getBean(value);
        } else if ("boolean".equals(kind)) {
            // A blank boolean reads as false; otherwise Boolean.valueOf gives true only for true
            // in any letter case, so yes becomes false.
            if ("".equals(value.trim())) {
                return false;
            }
            return Boolean.valueOf(value);
        } else if ("int".equals(kind)) {
            // A non-numeric int value throws NumberFormatException out of getParamValues.
            return Integer.valueOf(value);
        }
        return value;
	}
	
	/**
	 * 获取扩展项配置参数的值
	 * @param extension 扩展配置
	 * @param paramName 参数名称
	 * @return
	 */
	public static final String getParamValueString(IExtension extension, String paramName) {
		IConfigurationElement element = ConfigUtil.getConfigurationElement(
													extension, 
													paramName);
		if (element != null) {
		    // The attribute is passed through ConfigUtil.getValue before it is returned; a
		    // parameter with no child element gives null.
		    return ConfigUtil.getValue(element.getAttribute(
		                    "value"));
		}
		return null;
	}
	
	/**
	 * 根据全路径名称生成bean，如果失败则返回空
	 * @param beanName 类的全路径
	 * @return
	 */
	private static final Object getParamBean(String beanName) {
		try {
			// Any failure, such as an unknown class or no accessible no-arg constructor, is caught
			// and yields null instead of an exception.
			return Class.forName(beanName).newInstance();
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 根据模块名查找扩展项配置信息，如果没有，则返回空列表
	 * @param extensionPointId 扩展点名称
	 * @param model 模块的名称
	 * @param extensionName 扩展表的名称
	 */
	private static final Collection<IExtension> getExtensionsForModel(
			String extensionPointId, String model, String extensionName) {
		IExtension[] extensions = getPluginContext().getExtensions(extensionPointId, 
				model, extensionName);
		// Turns a null lookup into an empty list so that getExtensionsIncludeGlobal can addAll
		// both halves.
		if (extensions == null) {
			return new ArrayList<IExtension>();
		}
		// Arrays.asList returns a fixed-size view; the only caller here copies from it.
		return Arrays.asList(extensions);
	}
    
    /**
     * 获取插件上下文
     * @return
     */
    private static final PluginContext getPluginContext() {
        return ExternalService.getPluginContext();
    }

    /**
     * 获取请求对象
     * @return
     */
    public static HttpServletRequest currentRequest() throws IllegalStateException {
        // Delegates to RequestContextListener, which may throw IllegalStateException as the
        // signature declares.
        return RequestContextListener.currentRequest();
    }
}
