/*
 * Builds the Redis cluster client as a StringRedisTemplateExt bean named cluster, after the
 * method, from the comma-style node list in spring.redis.cluster.nodes.
 */
package uml.tech.bigdata.autosplit.config.redis;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import uml.tech.bigdata.sdkredis.RedisSDK;
import uml.tech.bigdata.sdkredis.ext.StringRedisTemplateExt;

@Configuration
public class RedisConfig {
    @Value("${spring.redis.cluster.nodes}")
    String clusterNodes;

    /**
     * Created with the configuration object and used once, when Spring calls cluster() to create
     * the bean.
     */
    RedisSDK redisSDK = new RedisSDK();

    @Bean
    public StringRedisTemplateExt cluster() {
        return redisSDK.cluster(clusterNodes);
    }
}
