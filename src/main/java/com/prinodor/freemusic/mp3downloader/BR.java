/*
 * Layout variable ids shared by the bindings and the mapper's name table.
 */
package com.prinodor.freemusic.mp3downloader;

/**
 * Ids of the layout variables. The bindings compare against these in setVariable.
 */
public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}
