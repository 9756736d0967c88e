/*
 * Hands a started monitor handler to an Observable emitter and makes cancelling that emitter stop
 * the handler.
 */
package com.estimote.proximity_sdk.proximity

import com.estimote.proximity_sdk.monitoring.EstimoteMonitor

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class MonitorHandlerConsumer(
    private val emitter: ObservableEmitter<EstimoteMonitor.Handler>
) : Consumer<EstimoteMonitor.Handler> {

    override fun accept(monitorHandler: EstimoteMonitor.Handler) {
        // Set before onNext, so disposing the downstream subscription stops monitoring.
        emitter.setCancellable { monitorHandler.stop() }
        emitter.onNext(monitorHandler)
    }
}
