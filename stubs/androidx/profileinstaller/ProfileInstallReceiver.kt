// Stand-in for the profile installer library's receiver: it installs nothing; the app only calls
// the inherited setResultCode.
package androidx.profileinstaller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ProfileInstallReceiver : BroadcastReceiver() {
	/**
	 * This does nothing, unlike the library's receiver, which acts on its intents.
	 */
	override fun onReceive(context: Context, intent: Intent) {}
}
