/*
 * Exposes one KafkaProducerTool bean, built from the spring.kafka.producer.bootstrap-servers
 * property, so every class that injects it shares one producer.
 */
package uml.tech.bigdata.autosplit.config.kafka;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import cyrelin.toolkit.kafka.producer.KafkaProducerTool;

@Configuration
public class KafkaProducerConfig {
    @Value ("${spring.kafka.producer.bootstrap-servers}")
    String address;
    @Bean
    public KafkaProducerTool kafkaProducerTool(){
        return new KafkaProducerTool(address);
    }

}
