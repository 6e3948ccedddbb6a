package com.prinodor.freemusic.mp3downloader;

/**
 * Ids of the layout variables. The generated bindings compare against these in setVariable, and
 * the hand-kept Impls use 1 for viewModel.
 */
public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}
