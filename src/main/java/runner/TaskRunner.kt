/*
 * A task runner with one shared instance, which the companion field holds.
 */
package runner

class TaskRunner {
	companion object {
		@JvmField
		val shared = TaskRunner()
	}
}
