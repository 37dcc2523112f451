/*
 * A pending result whose whole behavior comes from FutureBase, with nothing added.
 */
package task

import future.FutureBase

class PendingResult : FutureBase()
