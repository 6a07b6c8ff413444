/*
 * Starts MIDI playback from the bundled theme resource when sound is on, and keeps each started
 * player in a four-slot array indexed by track.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Stage music through MMAPI; nothing plays while the sound is off.
 */
public final class Music {

    public static Player[] clips = new Player[4];

    public static void playTrack(int track) {
        if (!ImageLoader.soundOn) {
            return;
        }
        try {
            // Every track opens this same resource; the track number only chooses the slot in
            // clips.
            InputStream in = GameScreen2.openResource(null, "/theme.mid");
            Player player = Manager.createPlayer(in, "audio/midi");
            player.start();
            clips[track] = player;
        } catch (Exception ex) {
        }
    }
}
