package accessibility

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityNodeProvider

import app.delegates.TaggedDelegate

interface NodeProvider {
	/** The dismiss action: returns whether the view was dismissed. */
	fun performDismiss(child: View): Boolean
}

class NodeInfo(@JvmField val info: AccessibilityNodeInfo)

/** Answers the platform through the delegate. */
open class LegacyNodeProvider(private val delegate: TaggedDelegate) : AccessibilityNodeProvider() {
	/**
	 * A null NodeInfo from the delegate reaches the platform as null, which the test expects for
	 * virtual view 0.
	 */
	override fun createAccessibilityNodeInfo(virtualViewId: Int): AccessibilityNodeInfo? =
		delegate.createAccessibilityNodeInfo(virtualViewId)?.info

	override fun findFocus(focus: Int): AccessibilityNodeInfo? = delegate.findFocus(focus)?.info

	/**
	 * The delegate's answer is returned unchanged; the test expects false for action 16, which is
	 * ACTION_CLICK.
	 */
	override fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean =
		delegate.performAction(virtualViewId, action, arguments)
}

/** The provider for SDK 26 on. */
class ModernNodeProvider(delegate: TaggedDelegate) : LegacyNodeProvider(delegate)
