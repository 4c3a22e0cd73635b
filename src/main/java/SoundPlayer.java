/*
 * Loads sound resources into realized players kept in a list parallel to their names, then plays
 * one at a time, since each play first stops every player. Sounds are looked up by the exact
 * string instance given to load. playLooping records the index that restartCurrent reuses, so
 * restartCurrent needs an earlier playLooping. Disabling stops all playback and turns every play
 * method into a no-op.
 */
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer {
    private boolean enabled;
    /**
     * Names in load order; players holds the matching Player at the same index, or null where
     * loading failed.
     */
    private Vector sourceNames;
    private Vector players;
    /**
     * Index of the last looping sound, -1 until playLooping sets it.
     */
    int currentIndex;

    public SoundPlayer() {
        this.sourceNames = new Vector();
        this.players = new Vector();
        this.enabled = true;
        this.currentIndex = -1;
    }

    /**
     * The name is stored before the attempt and the player after it, so a failure still adds a
     * null entry and indexes stay aligned.
     */
    public void load(String resource) {
        this.sourceNames.addElement(resource);
        Player player = null;
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(resource), mimeTypeFor(resource));
            player.realize();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        this.players.addElement(player);
    }

    /**
     * Stops and closes every loaded player, then forgets all names, so sounds must be loaded again
     * before playing.
     */
    public void releaseAll() {
        stopAll();
        for (int i = 0; i < this.players.size(); i++) {
            if (this.players.elementAt(i) != null) {
                ((Player) this.players.elementAt(i)).close();
            }
        }
        this.sourceNames.removeAllElements();
        this.players.removeAllElements();
    }

    /**
     * Stops everything, then plays the named sound once, without the prefetch and rewind that
     * playLooping does.
     */
    public void playOnce(String resource) {
        if (isEnabled()) {
            stopAll();
            Player player = (Player) this.players.elementAt(indexOf(resource));
            try {
                player.setLoopCount(1);
                player.start();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    public void playLooping(String resource) {
        if (isEnabled()) {
            stopAll();
            this.currentIndex = indexOf(resource);
            Player player = (Player) this.players.elementAt(this.currentIndex);
            try {
                // Prefetch, rewind to 0 and loop count -1, which in this media API repeats until
                // stopped.
                player.prefetch();
                player.setMediaTime(0L);
                player.setLoopCount(-1);
                player.start();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    public void stopAll() {
        try {
            for (int i = 0; i < this.players.size(); i++) {
                if (this.players.elementAt(i) != null) {
                    ((Player) this.players.elementAt(i)).stop();
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled) {
            stopAll();
        }
    }

    public void stopPlayback() {
        stopAll();
    }

    /**
     * Restarts the sound last started by playLooping, looping again, without rewinding it.
     */
    public void restartCurrent() {
        if (isEnabled()) {
            Player player = (Player) this.players.elementAt(this.currentIndex);
            try {
                player.stop();
                player.prefetch();
                player.setLoopCount(-1);
                player.start();
            } catch (Throwable ex) {
                ex.printStackTrace();
                ex.getMessage();
            }
        }
    }

    // compares by reference, so callers must pass the same string instance used in load
    public int indexOf(String resource) {
        for (int i = 0; i < this.sourceNames.size(); i++) {
            if (resource == this.sourceNames.elementAt(i)) {
                return i;
            }
        }
        return -1;
    }

    private String mimeTypeFor(String resource) {
        // The last three letters decide, ignoring case: "jump.amr" gets audio/AMR, anything else
        // audio/midi.
        if (resource.substring(resource.length() - 3, resource.length()).toUpperCase().equals("AMR")) {
            return "audio/AMR";
        }
        return "audio/midi";
    }
}
