package com.briritor.devlancar.barokah354;

/**
 * Receives the result of a metadata load for one item.
 */
final class Audio48886DownloadCallback
  implements LoadListener
{
  final Audio48886 audio;
  final AudioItem item;

  Audio48886DownloadCallback(Audio48886 paramAudio48886, AudioItem paramAudioItem)
  {
    this.audio = paramAudio48886;
    this.item = paramAudioItem;
  }

  @Override
  public final void onLoaded(TrackMetadata2 paramTrackMetadata2)
  {
    this.audio.postTrackInfo(this.item, paramTrackMetadata2);
  }

  /**
   * Only codes -3 and -1 keep the returned string in lastBadHtml. Every other code is ignored.
   */
  @Override
  public final void onError(String paramString, int paramInt)
  {
    new StringBuilder("onError: ").append(paramInt).append(" for: ").append(paramString);
    switch (paramInt)
    {
    case -3:
    case -1:
      this.audio.lastBadHtml = paramString;
      break;
    default:
      break;
    }
  }
}
