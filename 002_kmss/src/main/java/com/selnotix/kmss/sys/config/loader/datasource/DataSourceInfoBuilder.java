/*
 * Picks a pool-specific DataSourceInfo for a given DataSource by scanning its own package on the
 * classpath for AbstractDataSourceInfo subclasses. build asks scanDataSourceInfo for candidate
 * classes and reads each one's generic type argument. It then instantiates the first candidate
 * whose pool type the DataSource is an instance of. When nothing matches or any step throws,
 * EmptyDataSourceInfo is returned.
 */
package com.selnotix.kmss.sys.config.loader.datasource;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.util.ClassUtils;

public class DataSourceInfoBuilder {
    private final static Log logger = LogFactory
            .getLog(DataSourceInfoBuilder.class);

    private DataSource dataSource = null;

    public DataSourceInfoBuilder(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataSourceInfo build() {
        // This default is kept when the candidate list is empty, no candidate matches, or an
        // exception is caught below.
        DataSourceInfo dataSourceInfo = new EmptyDataSourceInfo();
        try {
            List<Class<? extends DataSourceInfo>> sourceInfos = scanDataSourceInfo(
                    DataSourceInfo.class, DataSourceInfo.class,
                    AbstractDataSourceInfo.class, EmptyDataSourceInfo.class);
            for (Class<?> clazz : sourceInfos) {
                // Assumes each candidate directly extends AbstractDataSourceInfo with a concrete
                // type argument; for example, DruidDataSourceInfo yields
                // com.alibaba.druid.pool.DruidDataSource.
                ParameterizedType type = (ParameterizedType) clazz
                        .getGenericSuperclass();
                String className = type.getActualTypeArguments()[0]
                        .getTypeName();
                Class<?> stuctArguClazz = ClassUtils.forName(className,
                        DataSourceInfo.class.getClassLoader());
                // Subclasses of the pool type match too, and the first match in classpath resource
                // order wins.
                if (stuctArguClazz.isAssignableFrom(dataSource.getClass())) {
                    dataSourceInfo = (DataSourceInfo) clazz.getConstructor(
                            stuctArguClazz).newInstance(dataSource);
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception leaves the empty info as the result, because dataSourceInfo is
            // assigned only after newInstance succeeds.
            logger.warn("dataSouceInfo构建错误", e);
        }

        return dataSourceInfo;
    }

    @SuppressWarnings("unchecked")
    private List<Class<? extends DataSourceInfo>> scanDataSourceInfo(
            Class<?> refClass, Class<?>... excludeClzs)
            throws IOException, ClassNotFoundException, LinkageError {
        List<Class<? extends DataSourceInfo>> systemInfos = new ArrayList<>(1);
        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();

        // For DataSourceInfo this gives com/selnotix/kmss/sys/config/loader/datasource.
        String basePath = ClassUtils.classPackageAsResourcePath(refClass); // 取到名字路径
        // classpath*: searches every classpath root, so classes that other jars place in the same
        // package are candidates too.
        String searchPath = new StringBuilder("classpath*:").append(basePath)
                .append("/*.class").toString();

        Resource[] resources = resolver.getResources(searchPath); // 获取路径下的所有文件的资源
        for (Resource resource : resources) {
            String fullPath = resource.getURL().getPath();
            // Cuts from the package path to before ".class". For example,
            // ".../x.jar!/com/selnotix/kmss/sys/config/loader/datasource/DbcpDataSourceInfo.class"
            // becomes com.selnotix.kmss.sys.config.loader.datasource.DbcpDataSourceInfo.
            String classFilePath = fullPath.substring(fullPath.indexOf(basePath),
                    fullPath.length() - ".class".length());
            String className = ClassUtils.convertResourcePathToClassName(classFilePath);

            Class<?> provider = ClassUtils.forName(className,
                    refClass.getClassLoader());
            // Only AbstractDataSourceInfo subclasses not listed in excludeClzs are kept; the
            // caller excludes the interface, the abstract base and the empty fallback.
            if (AbstractDataSourceInfo.class.isAssignableFrom(provider)
                    && !ArrayUtils.contains(excludeClzs, provider)) {
                systemInfos.add((Class<? extends DataSourceInfo>) provider);
            }
        }

        return systemInfos;
    }
}
