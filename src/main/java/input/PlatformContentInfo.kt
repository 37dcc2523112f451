package input

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

/** Wraps the platform's InputContentInfo, which checks the uris. */
class PlatformContentInfo(uri: Uri?, description: ClipDescription?, linkUri: Uri?) {
	/**
	 * A null uri or description throws NullPointerException here, before the platform checks them.
	 */
	@JvmField
	val info = InputContentInfo(uri!!, description!!, linkUri)
}
