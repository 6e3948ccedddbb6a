/*
 * Adds no behaviour of its own: the constructor only calls DefaultItemAnimator's, so any tuning
 * lives with the page that installs it.
 */
package com.prinodor.freemusic.mp3downloader.my;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The playlist page's item animator. It is a plain DefaultItemAnimator; the page sets its add and
 * remove durations and turns change animations off.
 */
public class MyDefaultItemAnimator extends DefaultItemAnimator {

    public MyDefaultItemAnimator() {
        super();
    }
}
