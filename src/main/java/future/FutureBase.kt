package future

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** A result set once, waited for with get(). */
open class FutureBase {
	@Volatile
	@JvmField
	var value: Any? = null

	private val done = CountDownLatch(1)

	/** Waits for the result; a Failure throws its exception as the cause. */
	fun get(): Any? {
		// Blocks until complete() is called, so value must be written before complete().
		done.await()
		val result = value
		if (result is Failure) {
			// A Failure holding null gives an ExecutionException with a null cause.
			throw ExecutionException(result.exception)
		}
		return result
	}

	class AtomicHelper {
		private val updater = AtomicReferenceFieldUpdater.newUpdater(FutureBase::class.java, Any::class.java, "value")

		/**
		 * With expect null, only the first value is stored; any later set fails.
		 */
		fun casValue(future: FutureBase, expect: Any?, update: Any?): Boolean = updater.compareAndSet(future, expect, update)
	}

	companion object {
		@JvmField
		val atomicHelper = AtomicHelper()

		/** Wakes the threads waiting in get(). */
		fun complete(future: FutureBase) {
			future.done.countDown()
		}
	}
}

class Failure(@JvmField val exception: Throwable?)
