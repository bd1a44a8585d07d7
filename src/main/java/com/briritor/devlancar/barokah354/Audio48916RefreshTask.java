/*
 * Expands the holder's playlist, then refreshes its list, in that order.
 */
package com.briritor.devlancar.barokah354;

final class Audio48916RefreshTask implements Runnable {

    final PlaybackHolder holder;

    Audio48916RefreshTask(PlaybackHolder holder) {
        this.holder = holder;
    }

    public void run() {

        holder.audio.expandPlaylist();

        holder.audio.refreshList();

    }

}
