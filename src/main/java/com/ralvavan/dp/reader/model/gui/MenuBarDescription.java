package com.ralvavan.dp.reader.model.gui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's menu bar: its items, height in dp and type (2 hides the reader's scroll bars with a stack bar).
 */
public class MenuBarDescription {

	private final List<MenuBarItemDescription> _items = new ArrayList<MenuBarItemDescription>();
	private int _height = 48;
	private int _barType;

	/** Close, grid, settings. */
	public static MenuBarDescription getDefaultPDFMenubar() {
		return create(1, -10, 2);
	}

	/** Close, summary, stack bar, settings, help. */
	public static MenuBarDescription getDefaultMAGMenubar(Context context) {
		return create(1, 7, 4, 2, 3);
	}

	private static MenuBarDescription create(int... actionIds) {
		MenuBarDescription menuBar = new MenuBarDescription();
		for (int actionId : actionIds) {
			menuBar._items.add(new MenuBarItemDescription(actionId));
		}
		return menuBar;
	}

	public List<MenuBarItemDescription> getItems() {
		return _items;
	}

	public int getHeight() {
		return _height;
	}

	public void setHeight(int height) {
		_height = height;
	}

	public int getBarType() {
		return _barType;
	}

	public void setBarType(int barType) {
		_barType = barType;
	}

	public boolean containsItem(int actionId) {
		for (MenuBarItemDescription item : _items) {
			if (item.getActionId() == actionId) {
				return true;
			}
		}
		return false;
	}
}
