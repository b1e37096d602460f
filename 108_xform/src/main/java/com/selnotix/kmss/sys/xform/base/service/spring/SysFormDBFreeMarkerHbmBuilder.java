/*
 * Renders a SysFormDbTable into Hibernate mapping XML text by running the FreeMarker template
 * hbm.xml.ftl from the class path. A static Configuration is created lazily and loads templates
 * from this package, and the parsed template is cached in a static field after the first build.
 * Inside the template, the table is available as "model" and NameUtil's static methods as
 * "NameUtil".
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.base.service.ISysFormDBHbmBuilder;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;

public class SysFormDBFreeMarkerHbmBuilder implements ISysFormDBHbmBuilder {

    private static Configuration defaultConfiguration = null;

    /**
     * Synchronized so that concurrent first calls create a single shared configuration. The "0.#"
     * number format keeps at most one decimal, so 3.0 prints as "3" and 2.56 as "2.6".
     */
    private static final synchronized Configuration getDefaultConfiguration()
            throws IOException {
        if (defaultConfiguration == null) {
            defaultConfiguration = new Configuration();
            TemplateLoader loader = new ClassTemplateLoader(
                    SysFormDBFreeMarkerHbmBuilder.class,
                    "/com/selnotix/kmss/sys/xform/base/service/spring");
            defaultConfiguration.setTemplateLoader(loader);
            defaultConfiguration.setNumberFormat("0.#");
            defaultConfiguration.setLocale(Locale.CHINA);
            defaultConfiguration.setDefaultEncoding("UTF-8");
        }
        return defaultConfiguration;
    }

    private static final Template getTemplate(String name) throws IOException {
        return getDefaultConfiguration().getTemplate(name);
    }

    private static Template formHbmTemplate;

    /**
     * Loads hbm.xml.ftl once and reuses the parsed template for every later build.
     */
    private static final Template getTemaplate() throws IOException {
        if (formHbmTemplate == null) {
            formHbmTemplate = getTemplate("hbm.xml.ftl");
        }
        return formHbmTemplate;
    }

    @Override
    public String build(SysFormDbTable model) throws Exception {
        Template temp = getTemaplate();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("model", model);
        // BeansWrapper static models let the template call NameUtil's static methods directly.
        map.put("NameUtil", BeansWrapper.getDefaultInstance()
                .getStaticModels().get("com.selnotix.kmss.sys.xform.base.service.NameUtil"));
        StringWriter out = new StringWriter();
        // The template output is written into the StringWriter, and its text is the returned
        // mapping.
        temp.process(map, out);
        return out.toString();
    }

}
