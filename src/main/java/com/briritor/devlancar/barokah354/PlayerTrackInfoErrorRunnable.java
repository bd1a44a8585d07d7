/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched. trackInfoTask
 * and trackInfoItem are left as they are.
 */
package com.briritor.devlancar.barokah354;

import android.widget.Toast;

final class PlayerTrackInfoErrorRunnable implements Runnable {

    final Audio48790 player;

    PlayerTrackInfoErrorRunnable(Audio48790 audioplayer) {
        player = audioplayer;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
