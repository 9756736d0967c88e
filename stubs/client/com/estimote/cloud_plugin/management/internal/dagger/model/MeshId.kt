// Stands in for the Estimote cloud plugin's MeshId model (outside code that can't be had).
package com.estimote.cloud_plugin.management.internal.dagger.model

/** null: the device belongs to no mesh. */
data class MeshId(val meshId: Long?)
