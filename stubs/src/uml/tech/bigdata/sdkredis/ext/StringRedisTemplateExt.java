package uml.tech.bigdata.sdkredis.ext;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Stand-in for the Redis SDK's template: a plain StringRedisTemplate.
 */
public class StringRedisTemplateExt extends StringRedisTemplate {
    public StringRedisTemplateExt(RedisConnectionFactory connectionFactory) {
        super(connectionFactory);
    }
}
