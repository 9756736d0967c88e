/*
 * Forwards an upstream Throwable to an Observable emitter, so that Observable ends with the same
 * error.
 */
package com.estimote.proximity_sdk.proximity

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class ErrorConsumer<in T>(
    private val emitter: ObservableEmitter<T>
) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        emitter.onError(throwable)
    }
}
