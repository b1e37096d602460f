/*
 * Sets up a HikariCP pool when it is the active JDBC source. Spring calls afterPropertiesSet once
 * properties are set: it turns on MBean registration, then acts only if the connection type is
 * jdbc and kmss.jdbc.datasource is unset or names hikariDataSource. In that case it fills in a
 * missing connection test query from a database adapter matched to hibernate.dialect, and stores
 * that adapter in the shared HibernateContext.
 */
package com.selnotix.kmss.sys.config.loader.datasource;

import com.selnotix.kmss.sys.hibernate.HibernateContext;
import com.selnotix.kmss.sys.hibernate.IDataBaseAdapter;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ServiceLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public class KmssHikariCPDataSource extends HikariDataSource implements InitializingBean
{
    private static final Log logger = LogFactory.getLog(KmssHikariCPDataSource.class);

    private boolean checkNecessary()
    {
        String datasource = ResourceUtil.getKmssConfigString("kmss.jdbc.datasource");

        // True only when both conditions hold. For example, type jdbc with
        // kmss.jdbc.datasource=HIKARIDATASOURCE passes because the name compare ignores case,
        // while type jndi or any other bean name gives false.
        if ("jdbc".equals(IKmssDataSourceConstant.KMSS_CONNECTION_TYPE)&& (datasource == null || "hikariDataSource".equalsIgnoreCase(datasource)))
        {
            return true;
        }

        return false;

    }

    public void afterPropertiesSet() throws Exception
    {
        // Set before the guard, so MBeans are registered even when this pool is not the selected
        // source.
        this.setRegisterMbeans(true);

        if (checkNecessary() == false)
        {
            return;
        }

        // A query configured explicitly is kept, and the adapter lookup runs only when none is
        // set.
        if (StringUtil.isNull(this.getConnectionTestQuery()))
        {
            String dialect = ResourceUtil.getKmssConfigString("hibernate.dialect");

            ServiceLoader<IDataBaseAdapter> loaders = ServiceLoader.load(IDataBaseAdapter.class);
            // Scans ServiceLoader providers in discovery order and keeps the first whose dialect
            // equals the configured one exactly; later matches are ignored.
            for (IDataBaseAdapter dbAdapter : loaders)
            {
                if (dbAdapter.dialect().equals(dialect))
                {
                    HibernateContext.setDataBaseAdapter(dbAdapter);
                    break;
                }
            }

            // Tests the shared HibernateContext, not the loop result, so an adapter already stored
            // there counts even if no provider matched here.
            if (HibernateContext.getDataBaseAdapter() != null)
            {
                String connectionTestQuery = HibernateContext.getDataBaseAdapter().getConnectionTestQuery();

                if (connectionTestQuery != null)
                {
                    this.setConnectionTestQuery(connectionTestQuery);
                }
                else
                {
                    logger.warn(
                            new StringBuilder()
                                    .append("\r\n\r\n\r\n")
                                    .append("无法自动识别数据库方言[hibernate.dialect=")
                                    .append(dialect)
                                    .append("] 对应的校验语句，可能会导致数据库断链后无法重连，请手动设置/KmssConfig/sys/common/spring.xml中的")
                                    .append("hikariCPDataSource的connectionTestQuery，具体SQL因数据库而异，请查询数据库资料。")
                                    .append("\r\n\r\n\r\n")
                                    .toString()
                    );
                }
            }
            else
            {
                logger.warn(
                        new StringBuilder()
                                .append("\r\n\r\n\r\n")
                                .append("无法自动识别数据库方言[hibernate.dialect=")
                                .append(dialect)
                                .append("] 对应的校验语句，可能会导致数据库断链后无法重连，请手动设置/KmssConfig/sys/common/spring.xml中的")
                                .append("hikariCPDataSource的connectionTestQuery，具体SQL因数据库而异，请查询数据库资料。")
                                .append("\r\n\r\n\r\n")
                                .toString()
                );
            }
        }
    }


    /**
     * Both arguments are ignored: the connection comes from the pool with its own configured
     * account.
     */
    public Connection getConnection(String username, String password) throws SQLException {
        return super.getConnection();
    }



}
