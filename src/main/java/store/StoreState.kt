/*
 * Store states that carry a version: data, a read failure, a final error at the highest version,
 * and one uninitialized singleton at -1.
 */
package store

abstract class StoreState(@JvmField val version: Int)

class DataState(@JvmField val value: Any?, version: Int) : StoreState(version)

class ReadFailure(@JvmField val readException: Throwable, version: Int) : StoreState(version)

/** The error that ended the store. */
class FinalState(@JvmField val finalException: Throwable) : StoreState(Int.MAX_VALUE)

class Uninitialized private constructor() : StoreState(-1) {
	companion object {
		@JvmField
		val instance = Uninitialized()
	}
}
