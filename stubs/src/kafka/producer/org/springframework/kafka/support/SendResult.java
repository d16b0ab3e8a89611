package kafka.producer.org.springframework.kafka.support;

/**
 * Stand-in for the Kafka toolkit's relocated send result; no member of it is read.
 */
public class SendResult<K, V> {
}
