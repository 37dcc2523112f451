package menu

import android.os.Handler
import android.os.Looper

import app.delegates.TaggedDelegate

interface MenuCallback {
	fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean)

	fun onOpenSubMenu(menu: MenuModel): Boolean
}

open class MenuModel(@JvmField val callback: MenuCallback?) {
	open fun getRootMenu(): MenuModel = this

	/** Tells the callback that this menu closes. */
	fun close(allMenusAreClosing: Boolean) {
		callback?.onCloseMenu(this, allMenusAreClosing)
	}
}

class SubMenuModel(
	@JvmField val parentMenu: MenuModel,
	@JvmField val item: MenuEntry?
) : MenuModel(parentMenu.callback) {
	/**
	 * Walks up the parents: a sub menu of a sub menu of root gives root.
	 */
	override fun getRootMenu(): MenuModel = parentMenu.getRootMenu()
}

/** An item, with the sub menu that it opens, if any. */
class MenuEntry {
	@JvmField
	var subMenu: SubMenuModel? = null
}

/** One open menu of a popup. */
class MenuInfo(@JvmField val menu: MenuModel)

class MenuPopup {
	/**
	 * Runs the hover runnables on the main looper; the test moves them on by idling that looper.
	 */
	@JvmField
	val handler = Handler(Looper.getMainLooper())

	/** The menus open, in the order they opened. */
	@JvmField
	val openMenus = ArrayList<MenuInfo>()
}

/** Closes the menu after the hovered one, then opens the item's sub menu. */
class HoverRunnable(
	delegate: TaggedDelegate,
	private val nextInfo: MenuInfo?,
	private val item: MenuEntry,
	private val menu: MenuModel
) : Runnable {
	override fun run() {
		// Passes false, so only the next menu closes, not the whole popup.
		nextInfo?.menu?.close(false)
		// With no sub menu, only the close happens.
		val subMenu = item.subMenu ?: return
		// The callback's answer is ignored.
		menu.callback?.onOpenSubMenu(subMenu)
	}
}
