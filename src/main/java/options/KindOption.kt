/*
 * Holds one integer kind in a public field, and nothing else.
 */
package options

class KindOption(@JvmField val kind: Int)
