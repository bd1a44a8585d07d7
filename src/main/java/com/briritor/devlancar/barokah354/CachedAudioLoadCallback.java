/*
 * Listener for a track info load on Audio48893. onLoaded forwards the item and metadata to
 * Audio48893.access$3700. onError records the URL in lastHtml only for some error codes.
 */
package com.briritor.devlancar.barokah354;

final class CachedAudioLoadCallback
  implements LoadListener
{
  final Audio48893 activity;
  final AudioItem item;

  CachedAudioLoadCallback(Audio48893 paramAudio48893, AudioItem paramAudioItem)
  {
    this.activity = paramAudio48893;
    this.item = paramAudioItem;
  }

  public final void onError(String paramString, int paramInt)
  {
    new StringBuilder().append("onError: ").append(paramInt).append(" for: ").append(paramString).toString();
    // Only codes -1 and -3 fall through to set lastHtml. Any other code returns with no change.
    switch (paramInt)
    {
    default:
      return;
    case -1:
    case -3:
    }
    this.activity.lastHtml = paramString;
  }

  public final void onLoaded(TrackMetadata2 paramTrackMetadata2)
  {
    Audio48893 localAudio48893 = this.activity;
    AudioItem localAudioItem = this.item;
    Audio48893.access$3700(localAudio48893, localAudioItem, paramTrackMetadata2);
  }
}
