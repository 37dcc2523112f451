/*
 * Writes the value under a long-typed key into the plugin context's DataStore, inside one
 * suspending edit transaction.
 */
package io.flutter.plugins.sharedpreferences

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey

/**
 * Puts an int value with the given key.
 */
internal suspend fun setIntSuspend(
    key: String, plugin: SharedPreferencesPlugin, value: Long
) {
    val preferenceKey = longPreferencesKey(key)
    plugin.context.sharedPreferencesDataStore.edit { preferences ->
        preferences[preferenceKey] = value
    }
}
