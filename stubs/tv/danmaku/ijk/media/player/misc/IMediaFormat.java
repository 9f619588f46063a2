// Plain stand-in for the ijkplayer media engine (tv.danmaku.ijk.media.player), not served by any registry (it is native code): the format of one track, read by key.
package tv.danmaku.ijk.media.player.misc;

/** Format of a media track; keys as in android.media.MediaFormat. */
public interface IMediaFormat {
    String KEY_MIME = "mime";
    String KEY_WIDTH = "width";
    String KEY_HEIGHT = "height";

    String getString(String name);
}
