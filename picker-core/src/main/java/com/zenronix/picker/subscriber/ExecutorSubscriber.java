/*
 * Callback that receives one batch of items per executor call.
 */
package com.zenronix.picker.subscriber;

import java.util.Collection;

public interface ExecutorSubscriber<T> {

    void executor(Collection<T> data);


}
