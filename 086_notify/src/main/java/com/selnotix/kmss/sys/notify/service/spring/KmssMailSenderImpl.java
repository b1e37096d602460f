/*
 * Extends Spring's JavaMailSenderImpl so that its SMTP connection is configured from a string map
 * of "kmss.notify.*" keys rather than from fixed bean properties. Callers push new settings
 * through updateSetting. Otherwise, the first send loads the stored SysNotifyMailSetting data on
 * its own. init is the single place that turns the map into host, port, credentials, encoding and
 * JavaMail properties, and then sets isInited. Each send also re-reads the stored password before
 * delegating to the parent class.
 */
package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.sys.notify.model.SysNotifyMailSetting;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.mail.MailException;
import org.springframework.mail.javamail.JavaMailSenderImpl;

public class KmssMailSenderImpl extends JavaMailSenderImpl {
    private static final Log logger = LogFactory
            .getLog(KmssMailSenderImpl.class);

    /**
     * Set only at the end of a successful init; doSend reads it to load settings lazily, and
     * setInited(false) makes the next send reload them.
     */
    private boolean isInited = false;

    /**
     * Applies settings immediately; a failure such as a non-numeric port after the colon is logged
     * and rethrown so the caller sees it, unlike the lazy load in doSend, which swallows it.
     */
    public void updateSetting(Map<String, String> setting) throws Exception {
        try {
            init(setting);
        } catch (Exception ex) {
            logger.error(ex);
            throw ex;
        }

    }

    private void init(Map<String, String> setting) throws Exception {
        // Null means "use the stored configuration", which is how doSend calls this when nothing
        // has been applied yet.
        if (setting == null) {
            SysNotifyMailSetting sysNotifyMailSetting = new SysNotifyMailSetting();
            setting = sysNotifyMailSetting.getDataMap();
        }
        String host = setting.get("kmss.notify.mailHost");
        String port = null;
        if (StringUtil.isNotNull(host)) {
            // 如果host中包含：port
            if (host.contains(":")) {
                // For example "mailhost:587" gives host "mailhost" and port 587; the port text is
                // kept so the protocol block below does not replace it with a default.
                String[] newhost = host.split(":");
                this.setHost(newhost[0]);
                this.setPort(Integer.parseInt(newhost[1]));
                port = newhost[1];
            } else {
                this.setHost(host);
            }
        }
        String username = setting.get("kmss.notify.mailUsername");
        if (StringUtil.isNotNull(username)) {
            this.setUsername(username);
        }
        String password = setting.get("kmss.notify.mailPassword");
        if (StringUtil.isNotNull(password)) {
            this.setPassword(password);
        }
        String defaultEncoding = setting
                .get("kmss.notify.mailDefaultEncoding");
        if (StringUtil.isNotNull(defaultEncoding)) {
            this.setDefaultEncoding(defaultEncoding);
        }
        String mailSmtpAuth = setting.get("kmss.notify.mailSmtpAuth");
        // A new Properties object on every call, so properties from an earlier configuration (for
        // instance SSL flags) do not survive a switch to TLS or to no protocol.
        Properties javaMailProperties = new Properties();
        if (StringUtil.isNotNull(mailSmtpAuth)) {
            javaMailProperties.setProperty("mail.smtp.auth",
                    mailSmtpAuth);
        }
        String defaultTimeout = setting.get("kmss.notify.mailTimeout");
        if (StringUtil.isNotNull(defaultTimeout)) {
            javaMailProperties.setProperty("mail.smtp.timeout",
                    defaultTimeout);
        } else {
            // JavaMail reads this in milliseconds, so the default is 30 seconds.
            javaMailProperties.setProperty("mail.smtp.timeout", "30000");
        }

        String agreement = setting.get("kmss.notify.mailHost.agreement");
        if (StringUtil.isNotNull(agreement)) {
            if ("SSL".equals(agreement)) {
                // Falls back to the SMTPS port 465 only when the host value carried no explicit
                // port.
                if (StringUtil.isNull(port)) {
                    port = "465";
                }
                javaMailProperties.setProperty("mail.smtp.ssl.enable", "true");
                javaMailProperties.setProperty("mail.smtp.socketFactory.fallback","false");
                javaMailProperties.setProperty("mail.smtp.socketFactory.class", "com.selnotix.kmss.sys.notify.util.KmssSSLSocketFactory");
            }
            if ("TLS".equals(agreement)) {
                if (StringUtil.isNull(port)) {
                    port = "25";
                }
                javaMailProperties.setProperty("mail.smtp.starttls.enable", "true");
            }
            if ("TLSv1.2".equals(agreement)) {
                if (StringUtil.isNull(port)) {
                    port = "25";
                }
                javaMailProperties.setProperty("mail.smtp.starttls.enable", "true");
                javaMailProperties.setProperty("mail.smtp.ssl.protocols", "TLSv1.2");
            }
            // Only set when a protocol is configured, e.g. SSL with host "mailhost" gives 465, TLS
            // or TLSv1.2 with host "mailhost:587" gives 587.
            javaMailProperties.setProperty("mail.smtp.socketFactory.port", port);
        }
        this.setJavaMailProperties(javaMailProperties);

        // Reached only if every setter above succeeded; an exception leaves the flag false, so
        // doSend will try again.
        isInited = true;

    }

    public void setInited(boolean isInited) {
        this.isInited = isInited;
    }

    public boolean isInited() {
        return isInited;
    }

    @Override
    protected void doSend(MimeMessage[] mimeMessages,
            Object[] originalMessages) throws MailException {
        // A failure here is only logged, and the send goes on with whatever configuration the
        // sender already holds.
        if (!isInited) {
            try {
                init(null);
            } catch (Exception ex) {
                logger.error(ex);
            }
        }
        try { //核实参数是否是数据库中所配置的
            // Runs on every send, so a password changed in storage takes effect without
            // updateSetting; it is replaced only when the sender already has a non-empty password
            // that differs.
            SysNotifyMailSetting setting = new SysNotifyMailSetting();
            String dataPassword = setting.getValue("kmss.notify.mailPassword");
            if (StringUtil.isNotNull(this.getPassword()) && !this.getPassword().equals(dataPassword)) {
                this.setPassword(dataPassword);
            }
        } catch (Exception e) {
            logger.error(e);
        }

        super.doSend(mimeMessages, originalMessages);

    }

}
