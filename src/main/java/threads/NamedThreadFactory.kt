package threads

import java.util.concurrent.ThreadFactory

/** Names each thread it makes with the given name. */
class NamedThreadFactory(private val name: String) : ThreadFactory {
	/**
	 * Every thread gets the same name; nothing numbers them.
	 */
	override fun newThread(runnable: Runnable): Thread = Thread(runnable, name)
}
