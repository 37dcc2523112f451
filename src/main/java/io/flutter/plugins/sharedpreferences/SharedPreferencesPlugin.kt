package io.flutter.plugins.sharedpreferences

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences

import java.io.File

import kotlinx.coroutines.runBlocking

class SharedPreferencesPlugin(@JvmField val context: Context) {
	/** What the plugin's host calls: puts the int and waits until it is stored. */
	fun setInt(key: String, value: Long) = runBlocking { setIntSuspend(key, this@SharedPreferencesPlugin, value) }
}

/**
 * Shared by every context; the filesDir of the first context that asks fixes the file.
 */
private var dataStore: DataStore<Preferences>? = null

/** One store for the process, as DataStore refuses two live stores on one file. */
val Context.sharedPreferencesDataStore: DataStore<Preferences>
	get() = synchronized(SharedPreferencesPlugin::class.java) {
		// The lock makes the check and the create one step, so two threads cannot create two
		// stores.
		dataStore ?: PreferenceDataStoreFactory.create {
			File(filesDir, "shared_preferences.preferences_pb")
		}.also { dataStore = it }
	}
