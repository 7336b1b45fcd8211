package unnamed;

import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.future.SimpleFuture;

/**
 * 继承自SimpleFuture，结果类型为DataEmitter
 */
public final class DataEmitterFuture extends SimpleFuture<DataEmitter> {

}
