/*
 * Stand-in for the NewPipe Extractor library (org.schabi.newpipe.extractor.MediaFormat): the
 * formats the stub server names for its streams ("M4A" audio, "MPEG_4" video).
 */
package org.schabi.newpipe.extractor;

public enum MediaFormat {
    M4A("m4a", "m4a"),
    MPEG_4("MPEG-4", "mp4");

    public final String name;
    public final String suffix;

    MediaFormat(String name, String suffix) {
        this.name = name;
        this.suffix = suffix;
    }
}
