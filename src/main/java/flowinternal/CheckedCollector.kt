package flowinternal

import flow.StreamCollector

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * Hands each value on to the collector, only from the coroutine context it was made with and
 * only until it is released.
 */
class CheckedCollector(
	private val collector: StreamCollector,
	private val collectContext: CoroutineContext
) : StreamCollector {
	@Volatile
	private var released = false

	override suspend fun emit(value: Any?) {
		check(!released) { "Emitted after the stream finished" }
		// Compares the whole context, so emitting inside withContext(Dispatchers.Default) throws
		// IllegalStateException here.
		check(coroutineContext == collectContext) { "Emitted from another coroutine context than the collector's" }
		collector.emit(value)
	}

	fun releaseIntercepted() {
		// From now on every emit throws IllegalStateException.
		released = true
	}
}

/** Stands for "no state". */
object NullMarker {
	@JvmField
	val value = Any()
}
