/*
 * Registers a ProtocolSdk bean that reads from the config.url property and is given a fixed
 * schedule expression.
 */
package uml.tech.bigdata.autosplit.config.xml;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import uml.tech.bigdata.sdkconfig.ProtocolSdk;

@Configuration
public class ConfigXml implements Serializable {
    @Value ("${config.url}")
    String configUrl;

    @Bean
    public ProtocolSdk init() {
        // The second argument is a six-field cron expression that fires at minute 0 of every hour.
        return new ProtocolSdk(configUrl, "0 0 0/1 * * ?");
    }
}
