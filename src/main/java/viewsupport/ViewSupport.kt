/*
 * Holds one mutable slot for the whole process, null until something assigns it.
 */
package viewsupport

object ViewSupport {
	@JvmField
	var reflectedField: Any? = null
}
