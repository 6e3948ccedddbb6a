/*
 * Turns a layout resource id and an inflated root view into the matching generated binding, and
 * answers the reverse lookups the data-binding runtime needs. getDataBinder first maps the
 * resource id to a small local constant through INTERNAL_LAYOUT_ID_LOOKUP, then checks the root's
 * tag before it constructs the Impl class. getLayoutId and convertBrIdToString read two tables
 * held in nested classes, which are filled on first use. The constants, INTERNAL_LAYOUT_ID_LOOKUP,
 * the switch and InnerLayoutIdLookup must all list the same fifteen layouts, because a layout left
 * out of any one of them is not found by the lookup that reads it.
 */
package com.prinodor.freemusic.mp3downloader;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.prinodor.freemusic.mp3downloader.databinding.ActivitySearchBindingImpl;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentFeedbackBindingImpl;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentHomeBindingImpl;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentHomeMp3MoreBindingImpl;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentHomeSingerMoreBindingImpl;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentHomeTopicMusicMoreBindingImpl;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentImportYoutubeBindingImpl;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentLocalMusicBindingImpl;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentMp3BindingImpl;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentMp3MoreBindingImpl;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentPlaylistBindingImpl;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentRankingBindingImpl;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentSearchAlbumBindingImpl;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentSearchResultBindingImpl;
import com.prinodor.freemusic.mp3downloader.databinding.FragmentUserBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's mapper, written as the data-binding compiler writes it: a layout id, together with the
 * "layout/<name>_0" tag that the layout's root view carries, picks the binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids run from 1 to 15 with no gaps. Zero is never used, because SparseIntArray.get
   * answers 0 for a key it lacks, and getDataBinder reads 0 as a layout that belongs to another
   * mapper.
   */
  private static final int LAYOUT_ACTIVITYSEARCH = 1;

  private static final int LAYOUT_FRAGMENTFEEDBACK = 2;

  private static final int LAYOUT_FRAGMENTHOME = 3;

  private static final int LAYOUT_FRAGMENTHOMEMP3MORE = 4;

  private static final int LAYOUT_FRAGMENTHOMESINGERMORE = 5;

  private static final int LAYOUT_FRAGMENTHOMETOPICMUSICMORE = 6;

  private static final int LAYOUT_FRAGMENTIMPORTYOUTUBE = 7;

  private static final int LAYOUT_FRAGMENTLOCALMUSIC = 8;

  private static final int LAYOUT_FRAGMENTMP3 = 9;

  private static final int LAYOUT_FRAGMENTMP3MORE = 10;

  private static final int LAYOUT_FRAGMENTPLAYLIST = 11;

  private static final int LAYOUT_FRAGMENTRANKING = 12;

  private static final int LAYOUT_FRAGMENTSEARCHALBUM = 13;

  private static final int LAYOUT_FRAGMENTSEARCHRESULT = 14;

  private static final int LAYOUT_FRAGMENTUSER = 15;

  /**
   * Maps a layout resource id to its local id. The capacity of 15 matches the number of entries
   * put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(15);

  static {
    // Filled once, when the class is initialised. A new layout needs a line here, a new constant
    // above, a case in the switch and an entry in InnerLayoutIdLookup.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.prinodor.freemusic.mp3downloader.R.layout.activity_search, LAYOUT_ACTIVITYSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.prinodor.freemusic.mp3downloader.R.layout.fragment_feedback, LAYOUT_FRAGMENTFEEDBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.prinodor.freemusic.mp3downloader.R.layout.fragment_home, LAYOUT_FRAGMENTHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.prinodor.freemusic.mp3downloader.R.layout.fragment_home_mp3_more, LAYOUT_FRAGMENTHOMEMP3MORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.prinodor.freemusic.mp3downloader.R.layout.fragment_home_singer_more, LAYOUT_FRAGMENTHOMESINGERMORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.prinodor.freemusic.mp3downloader.R.layout.fragment_home_topic_music_more, LAYOUT_FRAGMENTHOMETOPICMUSICMORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.prinodor.freemusic.mp3downloader.R.layout.fragment_import_youtube, LAYOUT_FRAGMENTIMPORTYOUTUBE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.prinodor.freemusic.mp3downloader.R.layout.fragment_local_music, LAYOUT_FRAGMENTLOCALMUSIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.prinodor.freemusic.mp3downloader.R.layout.fragment_mp3, LAYOUT_FRAGMENTMP3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.prinodor.freemusic.mp3downloader.R.layout.fragment_mp3_more, LAYOUT_FRAGMENTMP3MORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.prinodor.freemusic.mp3downloader.R.layout.fragment_playlist, LAYOUT_FRAGMENTPLAYLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.prinodor.freemusic.mp3downloader.R.layout.fragment_ranking, LAYOUT_FRAGMENTRANKING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.prinodor.freemusic.mp3downloader.R.layout.fragment_search_album, LAYOUT_FRAGMENTSEARCHALBUM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.prinodor.freemusic.mp3downloader.R.layout.fragment_search_result, LAYOUT_FRAGMENTSEARCHRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.prinodor.freemusic.mp3downloader.R.layout.fragment_user, LAYOUT_FRAGMENTUSER);
  }

  /**
   * Builds the binding for a single-root layout. Example: layoutId R.layout.fragment_home maps to
   * 3, so the root tag must equal "layout/fragment_home_0", and a FragmentHomeBindingImpl wrapping
   * that view is returned.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id outside the table gives 0, so the block below is skipped and null is returned, which
    // lets a caller that holds several mappers try the next one.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The view is inspected only for this app's layouts; for any other id its tag is never read.
      final Object tag = view.getTag();
      // An untagged root under a known layout id is treated as an error, not a miss: it throws
      // RuntimeException instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact tag string of its own layout. Because equals is called on
      // the literal, a tag of any non-String type simply fails the match.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYSEARCH: {
          if ("layout/activity_search_0".equals(tag)) {
            return new ActivitySearchBindingImpl(component, view);
          }
          // A tag from a different layout, such as "layout/fragment_user_0" arriving with the
          // activity_search id, lands here, and the message includes the tag that was received.
          throw new IllegalArgumentException("The tag for activity_search is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFEEDBACK: {
          if ("layout/fragment_feedback_0".equals(tag)) {
            return new FragmentFeedbackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_feedback is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOME: {
          if ("layout/fragment_home_0".equals(tag)) {
            return new FragmentHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOMEMP3MORE: {
          if ("layout/fragment_home_mp3_more_0".equals(tag)) {
            return new FragmentHomeMp3MoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_mp3_more is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOMESINGERMORE: {
          if ("layout/fragment_home_singer_more_0".equals(tag)) {
            return new FragmentHomeSingerMoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_singer_more is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOMETOPICMUSICMORE: {
          if ("layout/fragment_home_topic_music_more_0".equals(tag)) {
            return new FragmentHomeTopicMusicMoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_topic_music_more is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTIMPORTYOUTUBE: {
          if ("layout/fragment_import_youtube_0".equals(tag)) {
            return new FragmentImportYoutubeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_import_youtube is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOCALMUSIC: {
          if ("layout/fragment_local_music_0".equals(tag)) {
            return new FragmentLocalMusicBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_local_music is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMP3: {
          if ("layout/fragment_mp3_0".equals(tag)) {
            return new FragmentMp3BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_mp3 is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMP3MORE: {
          if ("layout/fragment_mp3_more_0".equals(tag)) {
            return new FragmentMp3MoreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_mp3_more is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPLAYLIST: {
          if ("layout/fragment_playlist_0".equals(tag)) {
            return new FragmentPlaylistBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_playlist is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRANKING: {
          if ("layout/fragment_ranking_0".equals(tag)) {
            return new FragmentRankingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_ranking is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSEARCHALBUM: {
          if ("layout/fragment_search_album_0".equals(tag)) {
            return new FragmentSearchAlbumBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_search_album is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSEARCHRESULT: {
          if ("layout/fragment_search_result_0".equals(tag)) {
            return new FragmentSearchResultBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_search_result is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTUSER: {
          if ("layout/fragment_user_0".equals(tag)) {
            return new FragmentUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_user is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids not in INTERNAL_LAYOUT_ID_LOOKUP, since every listed id either returns
    // a binding or throws in its case.
    return null;
  }

  /**
   * Multi-view form of the lookup, for a layout whose inflation yields several root views;
   * views[0] carries the tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // The switch has no case. For a listed layout id the method therefore only checks that
    // views[0] is tagged, throwing when it is not, and then returns null just as it does for an
    // unknown id.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check, from tag string to layout resource id. Example:
   * "layout/fragment_user_0" gives R.layout.fragment_user, while "layout/fragment_user_1" or any
   * other unknown string gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // Null answers 0 before InnerLayoutIdLookup is touched, so a null tag never causes that table
    // to be built.
    if (tag == null) {
      return 0;
    }
    // InnerLayoutIdLookup is initialised on first access, so its HashMap is filled the first time
    // a non-null tag arrives. The Integer is unboxed only after the null check.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Maps a BR id back to its variable name: 0 gives "_all", 1 gives "viewModel", and any other id
   * gives null from SparseArray.get.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists the mappers this one depends on. Only the library's base-adapter mapper is named, and
   * each call makes a new instance of it.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Must mirror BR, pairing each BR constant with its own name. A variable added to BR needs an
   * entry here too, or convertBrIdToString answers null for it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  /**
   * Tag to resource id for the same fifteen layouts. The keys are exactly the strings
   * getDataBinder compares against.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(15);

    static {
      sKeys.put("layout/activity_search_0", com.prinodor.freemusic.mp3downloader.R.layout.activity_search);
      sKeys.put("layout/fragment_feedback_0", com.prinodor.freemusic.mp3downloader.R.layout.fragment_feedback);
      sKeys.put("layout/fragment_home_0", com.prinodor.freemusic.mp3downloader.R.layout.fragment_home);
      sKeys.put("layout/fragment_home_mp3_more_0", com.prinodor.freemusic.mp3downloader.R.layout.fragment_home_mp3_more);
      sKeys.put("layout/fragment_home_singer_more_0", com.prinodor.freemusic.mp3downloader.R.layout.fragment_home_singer_more);
      sKeys.put("layout/fragment_home_topic_music_more_0", com.prinodor.freemusic.mp3downloader.R.layout.fragment_home_topic_music_more);
      sKeys.put("layout/fragment_import_youtube_0", com.prinodor.freemusic.mp3downloader.R.layout.fragment_import_youtube);
      sKeys.put("layout/fragment_local_music_0", com.prinodor.freemusic.mp3downloader.R.layout.fragment_local_music);
      sKeys.put("layout/fragment_mp3_0", com.prinodor.freemusic.mp3downloader.R.layout.fragment_mp3);
      sKeys.put("layout/fragment_mp3_more_0", com.prinodor.freemusic.mp3downloader.R.layout.fragment_mp3_more);
      sKeys.put("layout/fragment_playlist_0", com.prinodor.freemusic.mp3downloader.R.layout.fragment_playlist);
      sKeys.put("layout/fragment_ranking_0", com.prinodor.freemusic.mp3downloader.R.layout.fragment_ranking);
      sKeys.put("layout/fragment_search_album_0", com.prinodor.freemusic.mp3downloader.R.layout.fragment_search_album);
      sKeys.put("layout/fragment_search_result_0", com.prinodor.freemusic.mp3downloader.R.layout.fragment_search_result);
      sKeys.put("layout/fragment_user_0", com.prinodor.freemusic.mp3downloader.R.layout.fragment_user);
    }
  }
}
