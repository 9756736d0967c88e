// Stands in for the Estimote SDK's cloud credentials and SDK info (outside code that can't be had).
package com.estimote.internal_plugins_api.cloud

data class CloudCredentials(val appId: String, val appToken: String)

/** What the cloud clients are built from. */
data class CloudSdkInfo(val cloudCredentials: CloudCredentials)
