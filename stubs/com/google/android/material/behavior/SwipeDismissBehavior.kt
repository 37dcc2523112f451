// Stand-in for the material library's SwipeDismissBehavior: only the swipe direction and the
// dismiss check that the app calls, made public here.
package com.google.android.material.behavior

import android.view.View

open class SwipeDismissBehavior<V : View> {
	/** The swipe direction: 0 start to end, 1 end to start, 2 either. */
	@JvmField
	var swipeDirection = 2

	/** Whether the view may be swiped away. */
	open fun canSwipeDismissView(view: View): Boolean = true
}
