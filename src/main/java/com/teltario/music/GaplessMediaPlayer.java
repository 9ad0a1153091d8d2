package com.teltario.music;

import android.media.MediaPlayer;

/**
 * One of MultiPlayer's two players. prepared is set once the player is prepared (so it can start or
 * be chained as the next player) and cleared when it is reset; dataSource is the path it plays.
 */
class GaplessMediaPlayer extends MediaPlayer {
    boolean prepared;
    String dataSource;
}
