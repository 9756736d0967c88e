/*
 * Immutable description of the host app and device, with value equality.
 */
package com.estimote.internal_plugins_api.common

data class DeviceGeneralInfo(

    val appPackageName: String,

    val deviceUniqueId: String,

    val deviceModel: String,

    val platform: String
)
