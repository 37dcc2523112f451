/*
 * Routes many unrelated callbacks through one class whose integer kind decides what its payload
 * holds, such as a menu presenter or popup, a swipe behavior, a stream or suspend block, a profile
 * install receiver, a Bundle, a list of header pairs, a state cell or a pending result. The
 * constructors fix the kind and payload, and the Int constructor picks a default payload through
 * initialPayload. Most methods cast payload to the type they need, so each must be called only on
 * an instance built with the matching kind, or the cast throws. getTransportNames is a standalone
 * helper on the companion object.
 */
package app.delegates

import android.content.ClipDescription
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.a1_2
import androidx.profileinstaller.ProfileInstallReceiver

import com.google.android.material.behavior.SwipeDismissBehavior

import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.coroutineContext

import accessibility.LegacyNodeProvider
import accessibility.ModernNodeProvider
import accessibility.NodeInfo
import accessibility.NodeProvider

import defaults.DefaultConfig

import flow.ForwardingCollector
import flow.StateCell
import flow.Stream
import flow.StreamCollector

import flowinternal.CheckedCollector
import flowinternal.NullMarker

import future.Failure
import future.FutureBase

import host.ContextHolder

import http.Headers

import inject.InstanceProvider

import input.PlatformContentInfo

import menu.HoverRunnable
import menu.MenuCallback
import menu.MenuEntry
import menu.MenuModel
import menu.MenuPopup
import menu.SubMenuModel

import options.KindOption

import pool.ConnectionPoolImpl

import profile.ProfileCallback

import runner.TaskRunner

import source.SourceStream

import store.DataState
import store.FinalState
import store.ReadFailure
import store.StoreState
import store.Uninitialized

import task.PendingResult

import threads.NamedThreadFactory

import viewsupport.ViewSupport

import widget.HoverListener
import widget.MenuPresenter
import widget.StateListener

@Suppress("UNCHECKED_CAST")
open class TaggedDelegate(
	@JvmField val kind: Int,
	@JvmField var payload: Any?
) : HoverListener,
	ProfileCallback,
	MenuCallback,
	StateListener,
	InstanceProvider,
	Stream,
	NodeProvider {
	/**
	 * The primary constructor runs first with a null payload, and initialPayload then replaces it;
	 * a kind that initialPayload does not list gets a HashSet.
	 */
	constructor(kind: Int) : this(kind, null) {
		payload = initialPayload(kind)
	}

	/**
	 * With zero core threads and a SynchronousQueue, each task goes straight to an idle thread or
	 * makes a new one, and idle threads exit after 60 seconds.
	 */
	constructor(threadFactory: NamedThreadFactory) : this(
		kind = 9,
		payload = ThreadPoolExecutor(
			0,
			Int.MAX_VALUE,
			60L,
			TimeUnit.SECONDS,
			SynchronousQueue(),
			threadFactory
		)
	)

	/**
	 * Kind 23 keeps the block so that collect can run it against each collector.
	 */
	constructor(block: suspend StreamCollector.() -> Unit) : this(kind = 23, payload = block)

	constructor(
		uri: Uri?,
		description: ClipDescription?,
		linkUri: Uri?
	) : this(kind = 21, payload = null) {
		// API 25 and up wrap the values in PlatformContentInfo; older versions go through a1_2
		// with the extra argument 9.
		payload = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			PlatformContentInfo(uri, description, linkUri)
		} else {
			a1_2(uri, description, linkUri, 9)
		}
	}

	/**
	 * Closing a sub menu also closes the whole tree from its root, and then the presenter's
	 * callback, if set, is told.
	 */
	override fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean) {
		if (menu is SubMenuModel) {
			menu.parentMenu.getRootMenu().close(false)
		}
		(payload as MenuPresenter).callback?.onCloseMenu(menu, allMenusAreClosing)
	}

	override fun onItemHoverEnter(menu: MenuModel, item: MenuEntry) {
		val popup = payload as MenuPopup
		val handler = popup.handler
		// Clears every pending post, so only the runnable from the latest hover can still fire.
		handler.removeCallbacksAndMessages(null)
		val openMenus = popup.openMenus
		val size = openMenus.size
		// Finds the hovered menu among the open ones; with open menus [A, B, C], hovering in B
		// gives index 1 and the next info is C, while hovering in C gives null.
		var index = 0
		while (true) {
			if (index >= size) {
				index = -1
				break
			}
			if (menu === openMenus[index].menu) {
				break
			}
			index++
		}
		if (index == -1) {
			return
		}
		index++
		val nextInfo = if (index < openMenus.size) openMenus[index] else null
		// Delayed and tagged with the menu, so a hover exit can cancel it
		handler.postAtTime(HoverRunnable(this, nextInfo, item, menu), menu, SystemClock.uptimeMillis() + 200L)
	}

	/**
	 * The view slides a full width left when direction is 0 under RTL or 1 under LTR, and right
	 * otherwise; alpha 0 hides it.
	 */
	override fun performDismiss(child: View): Boolean {
		val behavior = payload as SwipeDismissBehavior<*>
		val canDismiss = behavior.canSwipeDismissView(child)
		var isRtl = false
		if (canDismiss) {
			// Touches the view support class before the layout direction is read
			ViewSupport.reflectedField
			if (child.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
				isRtl = true
			}
			val direction = behavior.swipeDirection
			child.offsetLeftAndRight(if (direction == 0 && isRtl || direction == 1 && !isRtl) -child.width else child.width)
			child.alpha = 0.0f
			return true
		}
		return false
	}

	/**
	 * For kind 23 the block runs against a collector tied to the caller's coroutine context, and
	 * releaseIntercepted runs even if the block throws; other kinds forward a SourceStream through
	 * ForwardingCollector.
	 */
	override suspend fun collect(collector: StreamCollector) {
		when (kind) {
			23 -> {
				val checkedCollector = CheckedCollector(collector, coroutineContext)
				try {
					(payload as suspend StreamCollector.() -> Unit).invoke(checkedCollector)
				} finally {
					checkedCollector.releaseIntercepted()
				}
			}

			else -> (payload as SourceStream).collect(
				ForwardingCollector(
					1,
					collector
				)
			)
		}
	}

	/**
	 * Removes only the runnables posted with this menu as their token in onItemHoverEnter.
	 */
	override fun onItemHoverExit(menu: MenuModel, item: MenuItem) {
		(payload as MenuPopup).handler.removeCallbacksAndMessages(menu)
	}

	override fun onDepthChanged(depth: Int) {}

	/**
	 * Returns false for the presenter's own menu; a sub menu without an item throws here, and
	 * otherwise the callback decides.
	 */
	override fun onOpenSubMenu(menu: MenuModel): Boolean {
		val presenter = payload as MenuPresenter
		if (menu === presenter.menu) {
			return false
		}
		// The sub menu must carry an item
		(menu as SubMenuModel).item!!
		val callback = presenter.callback
		if (callback != null) {
			return callback.onOpenSubMenu(menu)
		}
		return false
	}

	override fun onProfileCompressed() {
		Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
	}

	/**
	 * Nothing is cached, so each call passes the holder's context to a1_2 again.
	 */
	override fun get(): Any {
		return a1_2(
			(payload as ContextHolder).context,
			KindOption(9),
			DefaultConfig(),
			7
		)
	}

	/**
	 * Codes 6, 7 and 8 log as errors with args as the throwable, so args must then be a Throwable
	 * or null; unlisted codes log an empty message.
	 */
	override fun onResultReceived(resultCode: Int, args: Any?) {
		val message = when (resultCode) {
			1 -> "RESULT_INSTALL_SUCCESS"
			2 -> "RESULT_ALREADY_INSTALLED"
			3 -> "RESULT_UNSUPPORTED_ART_VERSION"
			4 -> "RESULT_NOT_WRITABLE"
			5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
			6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
			7 -> "RESULT_IO_EXCEPTION"
			8 -> "RESULT_PARSE_EXCEPTION"
			10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
			11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
			else -> ""
		}

		val tag = "ProfileInstaller"
		if (resultCode == 6 ||
			resultCode == 7 ||
			resultCode == 8
		) {
			Log.e(tag, message, args as Throwable?)
		} else {
			Log.d(tag, message)
		}
		(payload as ProfileInstallReceiver).setResultCode(resultCode)
	}

	override fun onIndexSelected(index: Int) {}

	override fun onScrolled(position: Int, offset: Float) {}

	companion object {

		/**
		 * Volatile, so a write from one thread is seen by the others.
		 */
		@Volatile
		@JvmField
		var instance: TaggedDelegate? = null

		/**
		 * A network with internet over wifi and a VPN gives ["wifi", "vpn"]; without the internet
		 * capability the result is always ["none"].
		 */
		@JvmStatic
		fun getTransportNames(networkCapabilities: NetworkCapabilities?): ArrayList<String> {
			val result = ArrayList<String>()
			// With no capabilities, or without the internet capability, the only result is "none".
			if (networkCapabilities == null ||
				!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
			) {
				result.add("none")
				return result
			}
			// Wifi and wifi aware transports both report as "wifi".
			if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
				networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
			) {
				result.add("wifi")
			}
			if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
				result.add("ethernet")
			}
			if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
				result.add("vpn")
			}
			if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
				result.add("mobile")
			}
			if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
				result.add("bluetooth")
			}
			// An internet network with none of the listed transports reports "other".
			if (result.isEmpty() && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
				result.add("other")
			}
			if (result.isEmpty()) {
				result.add("none")
			}
			return result
		}
	}

	/**
	 * Kind 19 picks the node provider by API level, and kind 6 leaves the payload null.
	 */
	private fun initialPayload(kind: Int): Any? = when (kind) {
		1 -> ConnectionPoolImpl(TaskRunner.shared)
		2 -> ArrayList<Any>(20)
		3 -> Bundle()
		6 -> null
		10 -> LinkedHashSet<Any>()
		19 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ModernNodeProvider(this) else LegacyNodeProvider(
			this
		)

		// Access order is on, so iteration runs from the least recently used entry to the most
		// recently used.
		24 -> LinkedHashMap<Any, Any>(0, 0.75f, true)
		25 -> AtomicInteger(0)
		27 -> StateCell(Uninitialized.instance)
		else -> HashSet<Any>()
	}

	/**
	 * Puts a string value, rejecting keys that are registered for a non-string type.
	 *
	 * @param key   the metadata key
	 * @param value the string value
	 */
	fun putStringChecked(
		key: String?,
		value: String?
	) {
		val keyTypes = MediaMetadataCompat.METADATA_KEYS_TYPE
		// Keys missing from the table are accepted, and keys registered with a type other than 1
		// throw.
		if (keyTypes.containsKey(key) && keyTypes[key] != 1) {
			throw IllegalArgumentException("The $key key cannot be used to put a String")
		}
		(payload as Bundle).putCharSequence(key, value)
	}

	/**
	 * Adds a name value pair to the string array.
	 *
	 * @param name  A name
	 * @param value A value
	 */
	fun addPair(name: String, value: String) {
		// Names sit at even indexes and values at odd ones; only the value is trimmed.
		val arrayList = payload as ArrayList<String?>
		arrayList.add(name)
		arrayList.add(value.trim())
	}

	/**
	 * Removes every pair whose name matches the given key, ignoring case.
	 *
	 * @param key The key to remove
	 */
	fun removeByKey(key: String?) {
		val arrayList = payload as ArrayList<String?>
		var i = 0
		while (i < arrayList.size) {
			// With [a, 1, B, 2, b, 3] and key "b", the pair at 2 is removed, i drops back so index
			// 2 is checked again, and the list ends as [a, 1]; a null key throws only when the
			// list is not empty.
			if (key!!.equals(arrayList[i], ignoreCase = true)) {
				arrayList.removeAt(i)
				arrayList.removeAt(i)
				i -= 2
			}
			i += 2
		}
	}

	/**
	 * Returns the headers made from the name value pairs
	 *
	 * @return The headers.
	 */
	fun buildHeaders(): Headers {
		val arrayList = payload as ArrayList<String>
		// The array alternates names and values in insertion order.
		return Headers(arrayList.toTypedArray())
	}

	/**
	 * Always null, so no virtual node is exposed.
	 */
	fun createAccessibilityNodeInfo(virtualViewId: Int): NodeInfo? = null

	fun findFocus(focus: Int): NodeInfo? = null

	/**
	 * Returns the state currently held, or null when none is set.
	 */
	fun getCurrentState(): StoreState? {
		// The cell stores NullMarker.value instead of null, and it is mapped back here.
		val cell = payload as StateCell
		val current = StateCell.stateUpdater.get(cell)
		return (if (current === NullMarker.value) null else current) as StoreState?
	}

	fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean = false

	/**
	 * Completes the pending result with the given exception.
	 */
	fun setException(exception: Exception?) {
		val pending = payload as PendingResult
		// Sets the failure only if no value is set yet, so only the first completion takes effect
		// and later calls do nothing.
		if (FutureBase.atomicHelper.casValue(pending, null, Failure(exception))) {
			FutureBase.complete(pending)
		}
	}

	/**
	 * Atomically replaces the held state with the new one, unless the held state is newer or final.
	 */
	fun updateState(newState: StoreState) {
		val cell = payload as StateCell
		var expect: Any?
		var update: Any
		// Retries until the compare-and-set sees no concurrent change; a DataState at version 3
		// stays when the new state is version 3 and is replaced by version 4.
		do {
			expect = StateCell.stateUpdater.get(cell)
			update = NullMarker.value
			if (expect === update) {
				expect = null
			}
			val current = expect as StoreState?
			val next: StoreState? = when {
				// ReadFailure and Uninitialized always give way; a FinalState never does, and an
				// empty cell throws.
				current is ReadFailure || current == Uninitialized.instance -> newState
				current is DataState -> if (newState.version > current.version) newState else current
				current is FinalState -> current
				else -> throw NoWhenBranchMatchedException()
			}
			// The null is turned back into the marker so the compare matches what the cell
			// actually stores.
			if (expect == null) {
				expect = NullMarker.value
			}
			if (next != null) {
				update = next
			}
		} while (!cell.compareAndSet(expect, update))
	}
}
