/*
 * Holds one Android Context in a public field that Java callers can read.
 */
package host

import android.content.Context

class ContextHolder(@JvmField val context: Context)
