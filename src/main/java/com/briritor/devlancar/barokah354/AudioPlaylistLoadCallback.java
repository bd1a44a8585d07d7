package com.briritor.devlancar.barokah354;

final class AudioPlaylistLoadCallback
  implements LoadListener
{
  final Audio48747 activity;
  final AudioItem item;

  AudioPlaylistLoadCallback(Audio48747 paramAudio48914, AudioItem paramAudioItem)
  {
    this.activity = paramAudio48914;
    this.item = paramAudioItem;
  }

  public final void onError(String paramString, int paramInt)
  {
    new StringBuilder().append("onError: ").append(paramInt).append(" for: ").append(paramString).toString();
    // Only codes -1 and -3 store the string in lastHtml. Every other code returns without changing
    // state.
    switch (paramInt)
    {
    default:
      return;
    case -1:
    case -3:
    }
    this.activity.lastHtml = paramString;
  }

  /**
   * The item handed on is the one captured at construction.
   */
  public final void onLoaded(TrackMetadata2 paramTrackMetadata2)
  {
    Audio48747 localAudio48914 = this.activity;
    AudioItem localAudioItem = this.item;
    localAudio48914.postTrackInfo(localAudioItem, paramTrackMetadata2);
  }
}
