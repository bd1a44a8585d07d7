package com.briritor.devlancar.barokah354;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results; the new playlist arrives through a static field, not in the
 * intent.
 */
public class Audio48766$PlaylistManagerReceiver extends BroadcastReceiver {

   final Audio48766 activity;

   public Audio48766$PlaylistManagerReceiver(Audio48766 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      Audio48766 of = activity;

      final String action = intent.getAction();

      if ("com.briritor.devlancar.barokah354.Audio48766.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

         // check to see if we may need to sync the current position of the
         // current playlist in the audio service
         boolean synchronize = of.mAudioService != null;
         if (synchronize) {
            final Playlist current = of.mAudioService.getPlaylist();
            synchronize = current == null || current.isSamePlaylist(of.mPlaylist);
         }

         // get the repeat and shuffle modes to use on the new playlist
         final RepeatMode repeatMode = of.getRepeatMode();
         final PlaylistMode playlistMode = of.getPlaylistMode();

         // Grab the new playlist instance from memory
         Playlist playlist = Audio48766_PlaylistManager.getCurrentPlaylist();
         if (playlist != null) {
            of.mPlaylist = playlist;

            of.mPlaylist.setRepeatMode(repeatMode);
            of.mPlaylist.setPlaylistMode(playlistMode);

            of.syncServicePlaylist(of.mPlaylist);

            // refresh the view
            of.refreshListAdapter(of.getListView());
            of.updateModeIndicators();

            // save the current playlist for the next use
            of.savePlaylist();

            if (synchronize) {
               of.mAudioService.setPlaylist(of.mPlaylist);
               of.mAudioService.commitPlaylist();
            }

            of.updateSeekBar();
            if (of.mAudioService != null && of.isPlayingPlaylist()
                  && of.mAudioService.getState() == PlayerState.Paused) {
               of.startTimeBlink();
            }
         }
      } else if ("com.briritor.devlancar.barokah354.Audio48766.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action)) {
         // A playlist that could not be loaded is rebuilt by expanding it.
         of.expandPlaylist();
      } else if ("com.briritor.devlancar.barokah354.Audio48766.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action)) {

         // check to see if we may need to sync the current position of the
         // current playlist in the audio service
         boolean synchronize = of.mAudioService != null;
         if (synchronize) {
            final Playlist current = of.mAudioService.getPlaylist();
            synchronize = current == null || current.isSamePlaylist(of.mPlaylist);
         }

         // get the repeat and shuffle modes to use on the new playlist
         final RepeatMode repeatMode = of.getRepeatMode();
         final PlaylistMode playlistMode = of.getPlaylistMode();

         // Grab the new playlist instance from memory
         Playlist playlist = Audio48766_PlaylistManager.getCurrentPlaylist();
         if (playlist != null) {
            of.mPlaylist = playlist;

            of.mPlaylist.setRepeatMode(repeatMode);
            of.mPlaylist.setPlaylistMode(playlistMode);

            of.syncServicePlaylist(of.mPlaylist);

            // refresh the view
            of.refreshListAdapter(of.getListView());
            of.updateModeIndicators();

            if (synchronize) {
               of.mAudioService.setPlaylist(of.mPlaylist);
               of.mAudioService.commitPlaylist();
            }
         }
         // Runs even when no playlist arrived, so the spinner does not stay up.
         of.hideProgress();
      } else if (!"com.briritor.devlancar.barokah354.Audio48766.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            && "com.briritor.devlancar.barokah354.Audio48766.PlaylistManager.broadcast.ERROR".equals(action)) {
         String status = intent.getStringExtra("com.briritor.devlancar.barokah354.PlaylistManager.extra.STATUS");
         if (status != null) {
            // valueOf throws on an unknown status name; only ERROR_EXPANDING hides the spinner.
            PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
            switch (playlistStatus) {
               case ERROR_EXPANDING:
                  of.hideProgress();
                  break;
               default:
                  break;
            }
         }
      }
   }
}
