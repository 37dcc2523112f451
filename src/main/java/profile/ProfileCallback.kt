/*
 * A callback for two profile events: compression finishing, and a numbered result arriving.
 */
package profile

interface ProfileCallback {
	fun onProfileCompressed()

	fun onResultReceived(resultCode: Int, args: Any?)
}
