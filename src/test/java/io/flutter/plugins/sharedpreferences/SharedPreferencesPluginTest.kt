/*
 * Checks that setInt stores its value under a long preferences key in the process-wide DataStore,
 * with the later call overwriting the earlier one.
 */
package io.flutter.plugins.sharedpreferences

import androidx.datastore.preferences.core.longPreferencesKey

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedPreferencesPluginTest {
	@Test
	fun setIntStoresUnderLongKey() {
		val context = RuntimeEnvironment.getApplication()
		val plugin = SharedPreferencesPlugin(context)
		// setInt blocks until the value is stored, so the read that follows sees 4.
		plugin.setInt("count", 3)
		plugin.setInt("count", 4)
		val preferences = runBlocking { context.sharedPreferencesDataStore.data.first() }
		assertEquals(4L, preferences[longPreferencesKey("count")])
	}
}
