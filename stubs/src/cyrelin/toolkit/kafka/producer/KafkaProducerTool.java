package cyrelin.toolkit.kafka.producer;

import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.springframework.kafka.support.SendResult;
import org.springframework.util.concurrent.ListenableFutureCallback;

/**
 * Stand-in for the Kafka toolkit that this project was written against: sends Strings through
 * kafka-clients. close() flushes what is still pending; Spring calls it when the context closes.
 */
public class KafkaProducerTool {
    private final KafkaProducer<String, String> producer;

    public KafkaProducerTool(String bootstrapServers) {
        Properties props = new Properties();
        props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServers);
        props.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
        props.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class.getName());
        producer = new KafkaProducer<>(props);
    }

    public void send(String topic, String data, ListenableFutureCallback<SendResult<String, String>> callback) {
        ProducerRecord<String, String> record = new ProducerRecord<>(topic, data);
        producer.send(record, (metadata, exception) -> {
            if (exception == null) {
                callback.onSuccess(new SendResult<>(record, metadata));
            } else {
                callback.onFailure(exception);
            }
        });
    }

    public void close() {
        producer.close();
    }
}
