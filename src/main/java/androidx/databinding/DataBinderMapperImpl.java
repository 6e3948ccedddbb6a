/*
 * Root mapper for DataBindingUtil; its constructor registers the app's mapper, through which every
 * generated binding class is found.
 */
package androidx.databinding;

/**
 * The mapper that DataBindingUtil creates, written as the data-binding compiler writes it: it
 * holds the app's mapper, which in turn brings in the mappers of the libraries it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.prinodor.freemusic.mp3downloader.DataBinderMapperImpl());
  }
}
