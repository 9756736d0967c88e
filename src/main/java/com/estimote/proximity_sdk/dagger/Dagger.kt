/*
 * Keeps one process-wide holder for the dependency-injection component built from the context, the
 * cloud credentials and the observer configuration. create must run before injectInTo, because
 * injectInTo reads the stored instance and throws if there is none. Each call to create builds a
 * new component and replaces the stored instance. Analytics and telemetry get no-op module
 * variants when the configuration disables them.
 */
package com.estimote.proximity_sdk.dagger

import android.content.Context
import com.estimote.internal_plugins_api.cloud.CloudCredentials
import com.estimote.proximity_sdk.proximity.ProximityObserverBuilder
import com.estimote.proximity_sdk.proximity.configuration.ProximityObserverConfiguration

class Dagger private constructor(applicationContext: Context,
                                 cloudCredentials: CloudCredentials,
                                 configuration: ProximityObserverConfiguration) {

  companion object {

    private var instance: Dagger? = null

    /**
     * Throws IllegalStateException until create has stored an instance.
     */
    private val DAGGER: Dagger
      get() = instance ?: throw IllegalStateException("Dagger needs to be initialized first!")


    fun create(applicationContext: Context,
               cloudCredentials: CloudCredentials,
               configuration: ProximityObserverConfiguration): Dagger =
        Dagger(applicationContext, cloudCredentials, configuration).also {
          // A later call to create overwrites the earlier instance, so later injections use the
          // newest component.
          instance = it
        }

    fun injectInTo(proximityObserverBuilder: ProximityObserverBuilder) =
        DAGGER.proximityObserverComponent?.inject(proximityObserverBuilder)
  }

  private var proximityObserverComponent: ProximityObserverComponent? = null

  init {
    // The error action, scan power mode and scanner type all come from the same configuration
    // object.
    proximityObserverComponent = DaggerProximityObserverComponent.builder()
        .proximityObserverModule(ProximityObserverModule(configuration.onErrorAction))
        .analyticsModule(chooseAnalyticsModule(applicationContext, configuration))
        .cloudModule(CloudModule(applicationContext, cloudCredentials))
        .telemetryModule(chooseTelemetryModule(configuration))
        .monitorModule(MonitorModule(applicationContext, configuration.scanPowerMode, configuration.scannerType))
        .build()
  }

  private fun chooseTelemetryModule(configuration: ProximityObserverConfiguration): TelemetryModule =
      if (configuration.telemetryReportingEnabled) TelemetryModule(configuration.telemetryReportingIntervalValue, configuration.telemetryReportingIntervalUnit)
      else DummyTelemetryModule(configuration.telemetryReportingIntervalValue, configuration.telemetryReportingIntervalUnit)


  private fun chooseAnalyticsModule(applicationContext: Context,
                                    configuration: ProximityObserverConfiguration): AnalyticsModule =
      if (configuration.analyticsEnabled) AnalyticsModule(applicationContext)
      else DummyAnalyticsModule(applicationContext)

}
