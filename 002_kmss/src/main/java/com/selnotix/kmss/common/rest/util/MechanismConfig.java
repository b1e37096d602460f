/*
 * Reads a JSON file under the kmss config path once and builds a map from mechanism interface
 * classes to OneMech records that hold that interface's property settings. getInstance creates the
 * single instance and runs loadMechanisms, which passes each top-level mechanism key and its value
 * to loadOneMechanismConfig. That method resolves each nested key to a class and fills a OneMech
 * through loadInterfaceConfig. The expected shape is {"mechKey": {"some.Interface":
 * {"propertyNames": [...], "oneToOneProperty": "...", "ignoreProperties": [...]}}}. Read or parse
 * failures are only logged, which leaves the map empty or partly filled.
 */
package com.selnotix.kmss.common.rest.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.ClassUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.ResourceUtils;

/**
 * 从json文件中获取配置信息
 */
public class MechanismConfig {

    /**
     * Set lazily by getInstance under the class lock and never replaced afterwards, so getInstance
     * does not retry a first load that failed.
     */
    private static MechanismConfig instance;

    private static Log logger = LogFactory.getLog(MechanismConfig.class);

    /**
     * 所有机制配置
     */
    private final Map<Class<?>, MechanismConfig.OneMech> configs = new HashMap<>();
    private final static String FILE_PATH = "/sys/common/rest/mechanism.json";
    private static final String PROPERTY_NAMES_KEY = "propertyNames";
    private static final String ONE_TO_ONE_PROPERTY_KEY = "oneToOneProperty";
    private static final String IGNORE_PROPERTIES_KEY = "ignoreProperties";

    /**
     * Synchronized so that concurrent first calls build and load just one instance; other callers
     * wait until loading has finished.
     */
    public static synchronized MechanismConfig getInstance(){
        if (instance == null) {
            instance = new MechanismConfig();
            instance.loadMechanisms();
        }
        return instance;
    }

    /**
     * 加载机制配置
     */
    private synchronized void loadMechanisms()  {
        // This guard makes a repeat call do nothing while entries exist, which is why
        // reloadMechanisms clears the map first.
        if (!configs.isEmpty()){
            return;
        }
        // String.valueOf turns a null base path into the text "null" instead of throwing, so that
        // case ends in the file-not-found log.
        String fullPath = new StringBuilder(String.valueOf(ConfigLocationsUtil.getKmssConfigPath())).
                append(FILE_PATH).toString();
        ObjectMapper mapper = new ObjectMapper();
        try {
            File file = ResourceUtils.getFile(fullPath);
            @SuppressWarnings("all")
			HashMap<String, Object> map = mapper.readValue(file, HashMap.class);
            Set<Map.Entry<String, Object>> entrySet = map.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                loadOneMechanismConfig(entry.getKey(), entry.getValue());
            }
        } catch (FileNotFoundException e) {
            logger.error(new StringBuilder("无法获取到机制描述文件,FilePath: ").append(fullPath).toString(), e);
        } catch (IOException e) {
            logger.error(new StringBuilder("无法读取机制描述文件,FilePath: ").append(fullPath).toString(), e);
        }
    }

    /**
     * 重新加载配置文件
     */
    private void reloadMechanisms(){
        // If the file then fails to load, the map stays empty after the clear.
        this.configs.clear();
        this.loadMechanisms();
    }

    /**
     * 加载一个机制的配置信息
     *
     * @param mechanismKey 机制key
     * @param oneInterface 机制接口配置
     */
    private void loadOneMechanismConfig(String mechanismKey, Object oneInterface){
        // A mechanism value that is not a JSON object, such as a string or an array, is skipped
        // without any log entry.
        if (!(oneInterface instanceof Map)){
            // 配置文件不正确，跳过
            return;
        }
        // 机制提供方接口
        Set<Map.Entry<String, Map<String, Object>>> entrySet = ((Map) oneInterface).entrySet();
        for (Map.Entry<String, Map<String, Object>> entry : entrySet) {
            String entryKey = entry.getKey();
            // A property key at this level means the mechanism has no interface layer. The method
            // returns here, so interface entries earlier in iteration order are kept and later
            // ones are dropped.
            if (PROPERTY_NAMES_KEY.equals(entryKey) ||
                    ONE_TO_ONE_PROPERTY_KEY.equals(entryKey) ||
                    IGNORE_PROPERTIES_KEY.equals(entryKey)){
                logger.warn("暂未开启的配置项（无接口的机制）");
                return;
            }
            Class<?> interfaceClass;
            try {
                interfaceClass = ClassUtils.forName(entryKey);
            } catch (ClassNotFoundException e) {
                logger.error(new StringBuilder("未找到机制对应的接口类:").append(entryKey).toString(), e);
                continue;
            }
            // The first definition of an interface wins, even one made under a different mechanism
            // key, because configs is shared by all mechanisms.
            if (configs.containsKey(interfaceClass)){
                // 重复定义时记录错误并跳过
                logger.error(new StringBuilder("重复配置的机制接口类:").append(entryKey).toString());
                continue;
            }
            configs.put(interfaceClass, loadInterfaceConfig(entry, new OneMech(mechanismKey, interfaceClass)));
        }
    }

    /**
     * 加载一个接口的配置信息
     *
     * @param entry json配置信息
     * @return 机制实体信息
     */
    private MechanismConfig.OneMech loadInterfaceConfig(Map.Entry<String, Map<String, Object>> entry, OneMech interfaceConfig){
        // Keys other than the three known ones are ignored. propertyNames and ignoreProperties are
        // stored only when their JSON value is an array, while oneToOneProperty is cast to String.
        Map<String, Object> entryValue = entry.getValue();
        Set<Map.Entry<String, Object>> interfaceEntrySet = entryValue.entrySet();
        for (Map.Entry<String, Object> interfaceEntry : interfaceEntrySet) {
            String interfaceEntryKey = interfaceEntry.getKey();
            Object interfaceEntryValue = interfaceEntry.getValue();
            if (PROPERTY_NAMES_KEY.equals(interfaceEntryKey)){
                if (interfaceEntryValue instanceof List) {
                    interfaceConfig.setPropertyNames((List<String>) interfaceEntryValue);
                }
            }else if (ONE_TO_ONE_PROPERTY_KEY.equals(interfaceEntryKey)){
                interfaceConfig.setOneToOneProperty((String)interfaceEntryValue);
            }else if (IGNORE_PROPERTIES_KEY.equals(interfaceEntryKey)){
                if (interfaceEntryValue instanceof List) {
                    interfaceConfig.setIgnores((List<String>) interfaceEntryValue);
                }
            }
        }
        return interfaceConfig;
    }

    /**
     * Returns the internal map itself, so changes made by a caller affect every user of the
     * singleton.
     */
    public Map<Class<?>, OneMech> getConfigs() {
        return this.configs;
    }

    /**
     * 机制配置
     */
    public class OneMech{

        /**
         * 机制接口类
         */
        private Class<?> mechInterface;

        /**
         * 机制key
         */
        private String mechKey;

        /**
         * 一对一属性
         */
        private String oneToOneProperty;

        /**
         * 映射属性集合
         */
        private List<String> propertyNames;

        /**
         * 忽略的属性列表
         */
        private List<String> ignores;

        /**
         * Only the key and the interface are set here; the three property fields stay null until
         * loadInterfaceConfig finds their keys.
         */
        public OneMech(String mechKey, Class<?> mechInterface){
            this.mechKey = mechKey;
            this.mechInterface = mechInterface;
        }

        public Class<?> getMechInterface() {
            return mechInterface;
        }

        public void setMechInterface(Class<?> mechInterface) {
            this.mechInterface = mechInterface;
        }

        public String getMechKey() {
            return mechKey;
        }

        public void setMechKey(String mechKey) {
            this.mechKey = mechKey;
        }

        public String getOneToOneProperty() {
            return oneToOneProperty;
        }

        public void setOneToOneProperty(String oneToOneProperty) {
            this.oneToOneProperty = oneToOneProperty;
        }

        public List<String> getPropertyNames() {
            return propertyNames;
        }

        public void setPropertyNames(List<String> propertyNames) {
            this.propertyNames = propertyNames;
        }

        public List<String> getIgnores() {
            return ignores;
        }

        public void setIgnores(List<String> ignores) {
            this.ignores = ignores;
        }
    }
}
