/*
 * A connection pool that only keeps the task runner it was built with.
 */
package pool

import runner.TaskRunner

class ConnectionPoolImpl(@JvmField val taskRunner: TaskRunner)
