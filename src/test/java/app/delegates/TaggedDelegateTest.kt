/*
 * Robolectric tests for TaggedDelegate, which takes a kind number, a wrapped object or a block and
 * acts through its payload or its listener methods. Each test drives one such delegate and checks
 * results, callbacks, logs or the payload's type, and the menu tests idle the main looper by hand.
 */
package app.delegates

import android.content.BroadcastReceiver
import android.content.ClipDescription
import android.content.pm.ApplicationInfo
import android.media.MediaMetadata
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View

import androidx.lifecycle.a1_2
import androidx.profileinstaller.ProfileInstallReceiver

import com.google.android.material.behavior.SwipeDismissBehavior

import java.io.IOException
import java.security.InvalidParameterException
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLog

import accessibility.ModernNodeProvider
import defaults.DefaultConfig
import host.ContextHolder
import input.PlatformContentInfo
import menu.MenuCallback
import menu.MenuEntry
import menu.MenuInfo
import menu.MenuModel
import menu.MenuPopup
import menu.SubMenuModel
import options.KindOption
import pool.ConnectionPoolImpl
import runner.TaskRunner
import store.DataState
import store.FinalState
import store.ReadFailure
import store.Uninitialized
import task.PendingResult
import threads.NamedThreadFactory
import widget.MenuPresenter

@RunWith(RobolectricTestRunner::class)
class TaggedDelegateTest {
	private val context = RuntimeEnvironment.getApplication()

	/**
	 * Records the menus that are closed and opened, in call order.
	 */
	private class Recorder : MenuCallback {
		val closed = ArrayList<MenuModel>()
		val opened = ArrayList<MenuModel>()

		override fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean) {
			closed.add(menu)
		}

		override fun onOpenSubMenu(menu: MenuModel): Boolean = opened.add(menu)
	}

	@Test
	fun headerList() {
		// Removal matches names without regard to case, and values are trimmed while names are
		// not.
		val delegate = TaggedDelegate(2)
		// A null key passes while the list is empty but throws once it has entries.
		delegate.removeByKey(null)
		delegate.addPair("Accept", " a ")
		delegate.addPair("accept", "b")
		delegate.addPair("Host ", " h ")
		delegate.addPair("ACCEPT", "c")
		delegate.removeByKey("aCCept")
		assertEquals(listOf("Host ", "h"), delegate.buildHeaders().namesAndValues.toList())
		assertThrows(NullPointerException::class.java) { delegate.removeByKey(null) }
	}

	@Test
	fun metadata() {
		// Text keys and unknown keys are stored, while a long-typed key such as duration is
		// refused.
		val delegate = TaggedDelegate(3)
		delegate.putStringChecked(MediaMetadata.METADATA_KEY_TITLE, "Song")
		delegate.putStringChecked("custom", "x")
		assertEquals("Song", (delegate.payload as Bundle).getString(MediaMetadata.METADATA_KEY_TITLE))
		assertEquals("x", (delegate.payload as Bundle).getString("custom"))
		assertThrows(IllegalArgumentException::class.java) {
			delegate.putStringChecked(MediaMetadata.METADATA_KEY_DURATION, "1")
		}
	}

	@Test
	fun stateStore() {
		// Data of an equal version is ignored, a failure replaces data, older data replaces a
		// failure, and nothing replaces a final state.
		val delegate = TaggedDelegate(27)
		assertSame(Uninitialized.instance, delegate.getCurrentState())
		val first = DataState("a", 1)
		val failure = ReadFailure(IOException(), 2)
		val older = DataState("b", 0)
		val final = FinalState(IOException())
		for ((update, expected) in listOf(
			first to first, DataState("same", 1) to first, failure to failure, older to older,
			final to final, DataState("late", 5) to final
		)) {
			delegate.updateState(update)
			assertSame(expected, delegate.getCurrentState())
		}
	}

	@Test
	fun streamFromBlock() = runBlocking {
		val values = ArrayList<Any?>()
		TaggedDelegate { emit(1); emit(2) }.collect { values.add(it) }
		assertEquals(listOf(1, 2), values)
		// Emitting from another dispatcher makes collect fail with IllegalStateException, and no
		// value is added.
		val moved = TaggedDelegate { withContext(Dispatchers.Default) { emit(3) } }
		assertTrue(runCatching { moved.collect { values.add(it) } }.exceptionOrNull() is IllegalStateException)
		assertEquals(2, values.size)
	}

	@Test
	fun streamOverUpstream() = runBlocking {
		val values = ArrayList<Any?>()
		// Kind 5 passes each upstream value through unchanged.
		TaggedDelegate(5, TaggedDelegate { emit("a"); emit("b") }).collect { values.add(it) }
		assertEquals(listOf("a", "b"), values)
	}

	@Test
	fun transportNames() {
		fun names(internet: Boolean, vararg transports: Int) = TaggedDelegate.getTransportNames(
			NetworkCapabilities.Builder().apply {
				if (internet) addCapability(12)
				transports.forEach { addTransportType(it) }
			}.build()
		)
		// Null capabilities or no internet give none, and internet without any transport gives
		// other. Names come out in a fixed order, and transports 1 and 5 together yield one name.
		assertEquals(listOf("none"), TaggedDelegate.getTransportNames(null))
		assertEquals(listOf("none"), names(false, 1))
		assertEquals(listOf("wifi"), names(true, 1, 5))
		assertEquals(listOf("wifi", "ethernet", "vpn", "mobile"), names(true, 0, 4, 3, 5))
		assertEquals(listOf("wifi", "bluetooth"), names(true, 2, 1))
		assertEquals(listOf("other"), names(true))
	}

	@Test
	fun threadPool() {
		// Submitted work runs on a thread from the given factory, so that thread is named worker.
		val executor = TaggedDelegate(NamedThreadFactory("worker")).payload as ThreadPoolExecutor
		assertEquals("worker", executor.submit(Callable { Thread.currentThread().name }).get())
	}

	@Test
	fun contentInfo() {
		val uri = Uri.parse("content://app/image")
		val description = ClipDescription("image", arrayOf("image/png"))
		val payload = TaggedDelegate(uri, description, null).payload as PlatformContentInfo
		assertEquals(uri, payload.info.contentUri)
		// A file uri makes the platform InputContentInfo throw while the delegate is being built.
		assertThrows(InvalidParameterException::class.java) {
			TaggedDelegate(Uri.parse("file:///image"), description, null)
		}
	}

	@Test
	fun profileDiagnostics() {
		val receiver = ProfileInstallReceiver()
		// Gives the receiver a pending result so that its result code can be set.
		receiver.pendingResult = BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0)
		val delegate = TaggedDelegate(0, receiver)
		val cause = IOException()
		// Each code becomes the receiver's result code and logs one ProfileInstaller line, and
		// code 7 logs an error that carries the cause.
		delegate.onResultReceived(7, cause)
		assertEquals(7, receiver.resultCode)
		delegate.onResultReceived(2, null)
		// An unknown code such as 42 logs a debug line with an empty message.
		delegate.onResultReceived(42, null)
		assertEquals(42, receiver.resultCode)
		delegate.onProfileCompressed()
		val logs = ShadowLog.getLogsForTag("ProfileInstaller")
		assertEquals(
			listOf(
				"${Log.ERROR} RESULT_IO_EXCEPTION", "${Log.DEBUG} RESULT_ALREADY_INSTALLED", "${Log.DEBUG} ",
				"${Log.DEBUG} DIAGNOSTIC_PROFILE_IS_COMPRESSED"
			),
			logs.map { "${it.type} ${it.msg}" }
		)
		assertSame(cause, logs[0].throwable)
	}

	@Test
	fun menuPresenter() {
		val recorder = Recorder()
		val root = MenuModel(recorder)
		val delegate = TaggedDelegate(0, MenuPresenter(root, recorder))
		val subMenu = SubMenuModel(SubMenuModel(root, MenuEntry()), MenuEntry())
		// getRootMenu walks up two parents, so the root closes first and then the sub menu is
		// reported.
		delegate.onCloseMenu(subMenu, true)
		assertEquals(listOf(root, subMenu), recorder.closed)
		// The root is not a sub menu and opens nothing, while a sub menu without an item throws
		// NullPointerException.
		assertFalse(delegate.onOpenSubMenu(root))
		assertTrue(delegate.onOpenSubMenu(subMenu))
		assertEquals(listOf(subMenu), recorder.opened)
		assertThrows(NullPointerException::class.java) { delegate.onOpenSubMenu(SubMenuModel(root, null)) }
	}

	@Test
	fun menuHover() {
		val recorder = Recorder()
		val popup = MenuPopup()
		// openMenus lists hovered and then next, so next is the menu that gets closed.
		val delegate = TaggedDelegate(0, popup)
		val hovered = MenuModel(recorder)
		val next = MenuModel(recorder)
		popup.openMenus.addAll(listOf(MenuInfo(hovered), MenuInfo(next)))
		val item = MenuEntry()
		item.subMenu = SubMenuModel(hovered, item)
		val looper = shadowOf(Looper.getMainLooper())
		// A menu that is not among the open menus schedules nothing.
		delegate.onItemHoverEnter(MenuModel(recorder), item)
		delegate.onItemHoverEnter(hovered, item)
		// Exiting cancels the pending hover, so nothing has fired a second later.
		delegate.onItemHoverExit(hovered, RoboMenuItem())
		looper.idleFor(Duration.ofSeconds(1))
		assertTrue(recorder.closed.isEmpty() && recorder.opened.isEmpty())
		// A hover that is kept fires within 200 ms, closing next and opening the sub menu.
		delegate.onItemHoverEnter(hovered, item)
		looper.idleFor(Duration.ofMillis(200))
		assertEquals(listOf(next), recorder.closed)
		assertEquals(listOf(item.subMenu), recorder.opened)
	}

	@Test
	fun swipeDismiss() {
		// Without RTL support the view resolves to left-to-right, and the RTL case would fail.
		context.applicationInfo.flags = context.applicationInfo.flags or ApplicationInfo.FLAG_SUPPORTS_RTL
		fun dismiss(behavior: SwipeDismissBehavior<View>, direction: Int, rtl: Int): View {
			val view = View(context)
			view.layoutDirection = rtl
			view.layout(0, 0, 100, 10)
			behavior.swipeDirection = direction
			// The result must match canSwipeDismissView, here on a view 100 px wide.
			assertEquals(behavior.canSwipeDismissView(view), TaggedDelegate(0, behavior).performDismiss(view))
			return view
		}
		val behavior = SwipeDismissBehavior<View>()
		// Either direction in LTR moves the view right by its width and fades it out.
		val either = dismiss(behavior, 2, 0)
		assertEquals(listOf(100, 0f), listOf(either.left, either.alpha))
		// End to start in LTR and start to end in RTL both move the view to -100.
		assertEquals(-100, dismiss(behavior, 1, 0).left)
		assertEquals(-100, dismiss(behavior, 0, 1).left)
		// A behavior that refuses leaves the view in place and opaque.
		val refused = dismiss(object : SwipeDismissBehavior<View>() {
			override fun canSwipeDismissView(view: View) = false
		}, 1, 0)
		assertEquals(listOf(0, 1f), listOf(refused.left, refused.alpha))
	}

	@Test
	fun accessibility() {
		// With nothing set up, the lookups give null and the action gives false.
		val provider = TaggedDelegate(19).payload as ModernNodeProvider
		assertNull(provider.createAccessibilityNodeInfo(0))
		assertNull(provider.findFocus(1))
		assertFalse(provider.performAction(0, 16, null))
	}

	@Test
	fun instanceProvider() {
		// get() builds an a1_2 from the context, a KindOption of 9 and a DefaultConfig, with kind
		// 7.
		val instance = TaggedDelegate(0, ContextHolder(context)).get() as a1_2
		assertSame(context, instance.a)
		assertEquals(9, (instance.b as KindOption).kind)
		assertTrue(instance.c is DefaultConfig)
		assertEquals(7, instance.kind)
	}

	@Test
	fun pendingResult() {
		val pending = PendingResult()
		val delegate = TaggedDelegate(0, pending)
		val cause = IOException()
		// Only the first exception is kept, and get() rethrows it as the ExecutionException's
		// cause.
		delegate.setException(cause)
		delegate.setException(IllegalStateException())
		assertSame(cause, assertThrows(ExecutionException::class.java) { pending.get() }.cause)
	}

	@Test
	fun kindPayloads() {
		assertSame(TaskRunner.shared, (TaggedDelegate(1).payload as ConnectionPoolImpl).taskRunner)
		@Suppress("UNCHECKED_CAST")
		val map = TaggedDelegate(24).payload as LinkedHashMap<String, Int>
		map["a"] = 1
		map["b"] = 2
		map["a"]
		assertEquals(listOf("b", "a"), map.keys.toList())
		// Kind 25 is an AtomicInteger at 0, kind 6 has no payload, and kind 0 is a HashSet.
		assertEquals(0, (TaggedDelegate(25).payload as AtomicInteger).get())
		assertNull(TaggedDelegate(6).payload)
		assertTrue(TaggedDelegate(0).payload is HashSet<*>)
	}
}
