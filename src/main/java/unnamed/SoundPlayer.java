package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Plays one sound clip from the MIDlet's resources. A clip the platform can't play leaves player
 * null, and the game goes on without it.
 */
public final class SoundPlayer {

    /**
     * Content types by the type number that loadSound takes.
     */
    private static String[] contentTypes = { "audio/x-wav", "audio/midi", "audio/mpeg",
            "audio/basic", "audio/amr" };

    public Player player;
    private MIDlet midlet;

    public SoundPlayer(MIDlet midlet) {
        this.midlet = midlet;
    }

    public final void loadSound(String path, int type) {
        stopPlayer(player);
        try {
            InputStream in = midlet.getClass().getResourceAsStream(path);
            player = Manager.createPlayer(in, contentTypes[type]);
            player.realize();
            player.prefetch();
        } catch (Exception e) {
            player = null;
        }
    }

    public final void playLoop(int count, Player player) {
        if (player == null) {
            return;
        }
        try {
            player.setLoopCount(count);
            player.start();
        } catch (Exception e) {
        }
    }

    public static void stopPlayer(Player player) {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (Exception e) {
        }
        player.close();
    }
}
