package com.briritor.devlancar.barokah354;

final class AudioPlaylistLoadCallback
  implements LoadListener
{
  final Audio48747 activity;
  final AudioItem item;

  /**
   * onLoaded hands the item and metadata to postTrackInfo. onError records the URL in lastHtml for
   * some error codes.
   */
  AudioPlaylistLoadCallback(Audio48747 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  public final void onError(String url, int code)
  {
    new StringBuilder().append("onError: ").append(code).append(" for: ").append(url).toString();
    // Only codes -1 and -3 leave the switch and store the URL in lastHtml. Any other code, such as
    // -2, returns without changing anything.
    switch (code)
    {
    default:
      return;
    case -1:
    case -3:
    }
    this.activity.lastHtml = url;
  }

  public final void onLoaded(TrackMetadata2 metadata)
  {
    this.activity.postTrackInfo(this.item, metadata);
  }
}
