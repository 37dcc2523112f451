package flow

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** A stream of values, also known as source.SourceStream. */
interface Stream {
	suspend fun collect(collector: StreamCollector)
}

fun interface StreamCollector {
	suspend fun emit(value: Any?)
}

/** Hands each value to the downstream collector. */
class ForwardingCollector(
	kind: Int,
	private val downstream: StreamCollector
) : StreamCollector {
	override suspend fun emit(value: Any?) = downstream.emit(value)
}

/** One volatile state field. */
class StateCell(initial: Any?) {
	/**
	 * Must stay volatile: AtomicReferenceFieldUpdater.newUpdater throws IllegalArgumentException
	 * for a field that is not volatile.
	 */
	@Volatile
	@JvmField
	var state: Any? = initial

	/**
	 * Compares by reference, not equals(), so an equal but distinct expect value fails the swap.
	 */
	fun compareAndSet(expect: Any?, update: Any?): Boolean = stateUpdater.compareAndSet(this, expect, update)

	companion object {
		@JvmField
		val stateUpdater: AtomicReferenceFieldUpdater<StateCell, Any?> =
			AtomicReferenceFieldUpdater.newUpdater(StateCell::class.java, Any::class.java, "state")
	}
}
