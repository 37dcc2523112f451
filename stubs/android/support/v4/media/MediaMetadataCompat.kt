// Stand-in for the support library's MediaMetadataCompat: only the table of key types that the
// app reads, made public here.
package android.support.v4.media

import android.media.MediaMetadata

class MediaMetadataCompat {
	companion object {
		/** Metadata key names to their type: 1 text, 0 long. */
		@JvmField
		val METADATA_KEYS_TYPE: Map<String, Int> = mapOf(
			MediaMetadata.METADATA_KEY_TITLE to 1,
			MediaMetadata.METADATA_KEY_ARTIST to 1,
			MediaMetadata.METADATA_KEY_ALBUM to 1,
			MediaMetadata.METADATA_KEY_DURATION to 0,
			MediaMetadata.METADATA_KEY_YEAR to 0
		)
	}
}
