package com.briritor.devlancar.barokah354;

import android.widget.ScrollView;

// Scrolls the view back to the saved scroll position.
final class Audio48916ScrollTask implements Runnable {

    final ScrollView scrollView;
    final Audio48916 audio;

    Audio48916ScrollTask(Audio48916 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    public void run() {
        // Only the vertical offset is restored from trackInfoScrollY; horizontal position always
        // goes to 0.
        this.scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
