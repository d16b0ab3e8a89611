package kafka.producer.org.springframework.util.concurrent;

/**
 * Stand-in for the Kafka toolkit's relocated send callback.
 */
public interface ListenableFutureCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable throwable);
}
