/*
 * Static helper that resets a swipe item's swipe, passing true to its resetSwipe.
 */
package com.woxthebox.draglistview.swipe;

public class SwipeReset {
	public static void resetSwipe(ListSwipeItem listSwipeItem) {
		listSwipeItem.resetSwipe(true);
	}
}
