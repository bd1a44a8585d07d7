package com.briritor.devlancar.barokah354;

/**
 * The type of the screens' expand-task field. The expansion itself runs in the screen's
 * PlaylistManager service; the screens only hold the field and clear it.
 */
final class PlaylistExpandTask {
}
