// Plain stand-in for the ijkplayer media engine (tv.danmaku.ijk.media.player), not served by any registry (it is native code): one track of the media; type values as in android.media.MediaPlayer.TrackInfo.
package tv.danmaku.ijk.media.player.misc;

/** A track of the media being played. */
public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_UNKNOWN = 0;
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;
    int MEDIA_TRACK_TYPE_SUBTITLE = 4;
    int MEDIA_TRACK_TYPE_METADATA = 5;

    int getTrackType();

    String getLanguage();

    String getInfoInline();

    IMediaFormat getFormat();
}
