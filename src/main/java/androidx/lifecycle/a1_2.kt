package androidx.lifecycle

/** Holds three values for the given kind. */
@Suppress("ClassName")
class a1_2(
	@JvmField val a: Any?,
	@JvmField val b: Any?,
	@JvmField val c: Any?,
	@JvmField val kind: Int
)
