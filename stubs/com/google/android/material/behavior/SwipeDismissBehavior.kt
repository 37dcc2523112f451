// Stand-in for the material library's SwipeDismissBehavior: only the swipe direction and the
// dismiss check that the app calls, under the names it calls.
package com.google.android.material.behavior

import android.view.View

open class SwipeDismissBehavior<V : View> {
	/** The swipe direction: 0 start to end, 1 end to start, 2 either. */
	@JvmField
	var d = 2

	/** Whether the view may be swiped away. */
	open fun r(view: View): Boolean = true
}
