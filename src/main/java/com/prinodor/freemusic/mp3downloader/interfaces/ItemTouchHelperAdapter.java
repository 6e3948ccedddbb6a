/*
 * Lets a touch-helper callback pass row drags and swipes to an adapter by position.
 */
package com.prinodor.freemusic.mp3downloader.interfaces;

/**
 * Implemented by the edit adapters, which an ItemTouchHelper callback tells about a drag from one
 * position to another and about a swipe.
 */
public interface ItemTouchHelperAdapter {

    void onMove(int fromPosition, int toPosition);

    void onSwiped(int position);
}
