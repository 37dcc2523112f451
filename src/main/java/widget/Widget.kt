/*
 * Menu listener types for item hover, depth, index and scroll changes, plus a presenter that holds
 * an optional menu and callback.
 */
package widget

import android.view.MenuItem

import menu.MenuCallback
import menu.MenuEntry
import menu.MenuModel

interface HoverListener {
	fun onItemHoverEnter(menu: MenuModel, item: MenuEntry)

	fun onItemHoverExit(menu: MenuModel, item: MenuItem)
}

interface StateListener {
	fun onDepthChanged(depth: Int)

	fun onIndexSelected(index: Int)

	fun onScrolled(position: Int, offset: Float)
}

class MenuPresenter(@JvmField val menu: MenuModel?, @JvmField val callback: MenuCallback?)
