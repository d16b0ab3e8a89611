/*
 * Exposes one HbaseTool bean, built from the hbase.zookeeper.quorum property, so every class that
 * injects it shares one HBase client.
 */
package uml.tech.bigdata.autosplit.config.hbase;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import cyrelin.toolkit.hbase.util.HbaseTool;

@Configuration
public class HbaseConfig {
    @Value ("${hbase.zookeeper.quorum}")
    String zookeeper;
    @Bean
    public HbaseTool hbaseTool() {
        // The "/hbase", 1 and null arguments are fixed here and not read from configuration.
        return new HbaseTool(zookeeper,"/hbase",1,null);
    }
}
