package com.selnotix.kmss.third.ekp.java.notify.client.v2;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

import org.slf4j.LoggerFactory;

/**
 * Sys Notify Todo WebService接口
 * 
 */
@WebServiceClient(name = "ISysNotifyTodoWebServiceEkpjService", 
                  wsdlLocation = "http://localhost:8083/ekp/sys/webservice/sysNotifyTodoWebServiceEkpj?wsdl",
                  targetNamespace = "http://ekpj.webservice.notify.sys.kmss.selnotix.com/") 
public class ISysNotifyTodoWebServiceEkpjService extends Service {

    /**
     * Stays null if the hard-coded URL fails to parse, so the constructors without a URL then pass
     * null as the WSDL location.
     */
    public final static URL WSDL_LOCATION;

    /**
     * These names must match the service and port names under the WSDL's target namespace, or
     * Service and getPort cannot resolve them.
     */
    public final static QName SERVICE = new QName("http://ekpj.webservice.notify.sys.kmss.selnotix.com/", "ISysNotifyTodoWebServiceEkpjService");
    public final static QName ISysNotifyTodoWebServiceEkpjPort = new QName("http://ekpj.webservice.notify.sys.kmss.selnotix.com/", "ISysNotifyTodoWebServiceEkpjPort");
    static {
        // A local is used because a final static field may be assigned only once, and the catch
        // path must still reach that single assignment.
        URL url = null;
        try {
            url = new URL("http://localhost:8083/ekp/sys/webservice/sysNotifyTodoWebServiceEkpj?wsdl");
        } catch (MalformedURLException e) {
            LoggerFactory.getLogger(ISysNotifyTodoWebServiceEkpjService.class.getName())
                .info("Can not initialize the default wsdl from {0}",
                        "http://localhost:8083/ekp/sys/webservice/sysNotifyTodoWebServiceEkpj?wsdl");
        }
        WSDL_LOCATION = url;
    }

    /**
     * Takes the caller's WSDL but keeps the fixed SERVICE name.
     */
    public ISysNotifyTodoWebServiceEkpjService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public ISysNotifyTodoWebServiceEkpjService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public ISysNotifyTodoWebServiceEkpjService() {
        super(WSDL_LOCATION, SERVICE);
    }
    
    public ISysNotifyTodoWebServiceEkpjService(WebServiceFeature ... features) {
        super(WSDL_LOCATION, SERVICE, features);
    }

    public ISysNotifyTodoWebServiceEkpjService(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public ISysNotifyTodoWebServiceEkpjService(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns ISysNotifyTodoWebServiceEkpj
     */
    @WebEndpoint(name = "ISysNotifyTodoWebServiceEkpjPort")
    public ISysNotifyTodoWebServiceEkpj getISysNotifyTodoWebServiceEkpjPort() {
        // Returns a proxy typed to the endpoint interface for the one declared port.
        return super.getPort(ISysNotifyTodoWebServiceEkpjPort, ISysNotifyTodoWebServiceEkpj.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ISysNotifyTodoWebServiceEkpj
     */
    @WebEndpoint(name = "ISysNotifyTodoWebServiceEkpjPort")
    public ISysNotifyTodoWebServiceEkpj getISysNotifyTodoWebServiceEkpjPort(WebServiceFeature... features) {
        return super.getPort(ISysNotifyTodoWebServiceEkpjPort, ISysNotifyTodoWebServiceEkpj.class, features);
    }

}
