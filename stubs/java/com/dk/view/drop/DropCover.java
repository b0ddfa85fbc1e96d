// Stand-in for the drag-badge library's DropCover: holds the listener told when a badge is dragged away.
package com.dk.view.drop;

public class DropCover {

	public interface OnDragCompeteListener {
		void onDrag();
	}
}
