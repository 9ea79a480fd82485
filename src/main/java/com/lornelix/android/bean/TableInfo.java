/*
 * Holds the data for a table: a list of column header items, each with a name and width, a list of
 * content items of any type, and the colors used to draw the head and body. Index getters return
 * null instead of throwing when out of range. The add methods refuse null input by returning false
 * rather than throwing.
 */
package com.lornelix.android.bean;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * 表的基本信息实体类
 * 
 *
 */
public class TableInfo {
	// 表的标题信息
	private ArrayList<TableHeadItem> mHeadItems = new ArrayList<TableHeadItem>();
	// 表的内容信息
	private ArrayList<Object> mItems = new ArrayList<Object>();
	// 表标题内容字体颜色
	private int headItemTextColor = Color.WHITE;
	// 表标题背景色
	private int headItemBgColor = Color.GRAY;
	// 表标题分隔线颜色
	private int headItemSplitColor = 0xFF808080;
	// 表内容字体颜色
	private int itemTextColor = Color.BLACK;
	// 表内容分隔线颜色
	private int itemSplitColor = 0xFFE0E0E0;
	// 表内容背景色
	private int lineBgColor = Color.TRANSPARENT;

	/**
	 * 获取表头的数量
	 * 
	 * @return
	 */
	public int getRowSum() {
		// Counts header items, so this is the number of columns; content items are counted by
		// getItemSum.
		return this.mHeadItems.size();
	}

	/**
	 * 获取表内容项的数量
	 * 
	 * @return
	 */
	public int getItemSum() {
		return this.mItems.size();
	}

	/**
	 * 根据索引值获取表头信息
	 * 
	 * @param index
	 * @return
	 */
	public TableHeadItem getHeadItem(int index) {
		// Any index outside 0..size-1, negative ones included, yields null; with three headers,
		// index 3 returns null.
		if (index >= 0 && index < this.mHeadItems.size()) {
			return this.mHeadItems.get(index);
		}
		return null;
	}

	/**
	 * 根据名称及宽度添加表头信息
	 * 
	 * @param headName
	 * @param width
	 * @return
	 */
	public boolean addRow(String headName, int width) {
		boolean result = false;
		// A null name or a width of zero or less adds nothing and returns false; otherwise the
		// item is appended, so columns keep the order they were added in.
		if (headName != null && width > 0) {
			TableHeadItem item = new TableHeadItem();
			item.setName(headName);
			item.setWidth(width);

			result = this.mHeadItems.add(item);
		}
		return result;
	}

	/**
	 * 删除表头信息
	 * 
	 */
	public void clearRow() {
		this.mHeadItems.clear();
	}

	/**
	 * 根据索引值获取表内容信息
	 * 
	 * @param index
	 * @return
	 */
	public Object getItem(int index) {
		if (index >= 0 && index < this.mItems.size()) {
			return this.mItems.get(index);
		}
		return null;
	}

	/**
	 * 添加表内容
	 * 
	 * @param item
	 * @return
	 */
	public boolean addItem(Object item) {
		// Null items are refused with false; duplicates are allowed and each call appends a new
		// entry.
		if (item != null) {
			return this.mItems.add(item);
		}
		return false;
	}

	/**
	 * 获取表头信息字体颜色
	 * 
	 * @return
	 */
	public int getHeadItemTextColor() {
		return headItemTextColor;
	}

	/**
	 * 设置表头信息字体颜色
	 * 
	 * @param headItemTextColor
	 */
	public void setHeadItemTextColor(int headItemTextColor) {
		this.headItemTextColor = headItemTextColor;
	}

	/**
	 * 表头信息背景颜色
	 * 
	 * @return
	 */
	public int getHeadItemBgColor() {
		return headItemBgColor;
	}

	/**
	 * 设置表头信息背景颜色
	 * 
	 * @param headItemBgColor
	 */
	public void setHeadItemBgColor(int headItemBgColor) {
		this.headItemBgColor = headItemBgColor;
	}

	/**
	 * 获取表头信息分隔线颜色
	 * 
	 * @return
	 */
	public int getHeadItemSplitColor() {
		return headItemSplitColor;
	}

	public void setHeadItemSplitColor(int headItemSplitColor) {
		this.headItemSplitColor = headItemSplitColor;
	}

	public int getItemTextColor() {
		return itemTextColor;
	}

	public void setItemTextColor(int itemTextColor) {
		this.itemTextColor = itemTextColor;
	}

	public int getLineBgColor() {
		return lineBgColor;
	}

	public void setLineBgColor(int lineBgColor) {
		this.lineBgColor = lineBgColor;
	}

	public int getItemSplitColor() {
		return itemSplitColor;
	}

	public void setItemSplitColor(int itemSplitColor) {
		this.itemSplitColor = itemSplitColor;
	}

	public void setItemList(ArrayList<Object> items) {
		// A null list is ignored and the current items stay; otherwise the given list itself
		// becomes the backing list, so later changes the caller makes to it show up here.
		if (null != items)
			this.mItems = items;
	}
}
