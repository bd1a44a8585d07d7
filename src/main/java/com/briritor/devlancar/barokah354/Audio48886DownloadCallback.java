/*
 * Receives the outcome of a metadata load for one item. On success it hands the item and metadata
 * to postTrackInfo. On error codes -3 or -1 it stores the failing URL in lastBadHtml.
 */
package com.briritor.devlancar.barokah354;

final class Audio48886DownloadCallback
  implements LoadListener
{
  final Audio48886 audio;
  final AudioItem item;

  Audio48886DownloadCallback(Audio48886 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onLoaded(TrackMetadata2 metadata)
  {
    this.audio.postTrackInfo(this.item, metadata);
  }

  @Override
  public final void onError(String url, int code)
  {
    new StringBuilder("onError: ").append(code).append(" for: ").append(url);
    switch (code)
    {
    case -3:
    case -1:
      this.audio.lastBadHtml = url;
      break;
    // Any other error code is ignored.
    default:
      break;
    }
  }
}
