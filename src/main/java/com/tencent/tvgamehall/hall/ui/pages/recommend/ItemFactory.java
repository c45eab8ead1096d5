/*
 * Returns a recommend tile for a RecommendInfo. It reuses a tile from the caller's cache list when
 * one has the same view mode and element type, and otherwise builds a new tile of the matching
 * subclass.
 */
package com.tencent.tvgamehall.hall.ui.pages.recommend;

import android.content.Context;

import com.tencent.common.data.RecommendInfo;
import com.tencent.commonsdk.log.TvLog;

import java.util.Iterator;
import java.util.List;

public class ItemFactory {
	Context ctx = null;

	public ItemFactory(Context contex) {
		ctx = contex;
	}

	public RecommendItemBase get(List<RecommendItemBase> itemCache,
			RecommendInfo info) {
		RecommendItemBase item = null;

		// viewMode 4 maps to SMALL, 1 to SQUARE, 2 to LONG and 3 to IMAGE_OUT; any other value
		// returns null, which callers must handle.
		if (info.viewMode == 4) {
			item = getCache(itemCache, RecommendItemBase.ViewMode.SMALL, info.elementType);
			if (item == null) {
				item = new RecommendSmall(ctx);
				TvLog.log("ItemFactory", "new RecommendSmall", false);
			}
		} else if (info.viewMode == 1) {
			item = getCache(itemCache, RecommendItemBase.ViewMode.SQUARE, info.elementType);
			if (item == null) {
				item = new RecommendSquare(ctx);
				TvLog.log("", "new RecommendSquare", false);
			}
		} else if (info.viewMode == 2) {
			item = getCache(itemCache, RecommendItemBase.ViewMode.LONG, info.elementType);
			if (item == null) {
				item = new RecommendLong(ctx);
				TvLog.log("ItemFactory", "new RecommendLong", false);
			}
		} else if (info.viewMode == 3) {
			item = getCache(itemCache, RecommendItemBase.ViewMode.IMAGE_OUT, info.elementType);
			if (item == null) {
				item = new RecommendIamgeOut(ctx);
				TvLog.log("ItemFactory", "new RecommendIamgeOut", false);
			}
		}

		return item;
	}

	/**
	 * Removes and returns the first cached item that matches both mode and elementType, so each
	 * cached view is handed out at most once; a null or empty list gives null.
	 */
	private RecommendItemBase getCache(List<RecommendItemBase> lst,
			RecommendItemBase.ViewMode mode, int elementType) {

		if (lst == null || lst.size() <= 0) {
			return null;
		}

		Iterator<RecommendItemBase> iter = lst.iterator();
		RecommendItemBase item = null;

		while (iter.hasNext()) {
			item = iter.next();
			if (item.getViewMode() == mode
					&& item.getElementType() == elementType) {
				// Removing through the list instead of the iterator raises no
				// ConcurrentModificationException here, because the method returns right away
				// without calling next again.
				lst.remove(item);
				return item;
			}
		}
		return null;
	}
}
