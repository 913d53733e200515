package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {
    public static SoundPlayer instance;
    private static int mode = 0;
    private String[] contentTypes;
    private byte[][] dataSlots;
    private Player[] players;
    private int currentIndex;

    /**
     * contentTypes holds each clip's content type, indexed in step with resources. Every clip is
     * loaded and gets a player up front. On any failure the players made so far are closed, both
     * arrays are cleared and the exception rethrown.
     */
    public SoundPlayer(String[] resources, String[] contentTypes) throws Exception {
        mode = 1;
        instance = this;
        this.contentTypes = contentTypes;
        this.dataSlots = new byte[resources.length][];
        this.players = new Player[resources.length];

        try {
            for(int slot = 0; slot < resources.length; ++slot) {
                this.dataSlots[slot] = ResourceUtil.readResourceBytes(resources[slot]);
            }

            if(mode > 0) {
                for(int i = 0; i < resources.length; ++i) {
                    this.players[i] = createPlayer(this.dataSlots[i], contentTypes[i]);
                }
            }
        } catch (Exception e) {
            this.close();
            this.dataSlots = null;
            this.players = null;
            throw e;
        }

        this.currentIndex = -1;
    }

    public final void stopClip() throws MediaException {
        // Only a started player is stopped.
        if(this.currentIndex != -1 && this.players[this.currentIndex] != null && this.players[this.currentIndex].getState() == Player.STARTED) {
            this.players[this.currentIndex].stop();
        }

    }

    public final void playClip(int index, int loops) throws IOException, MediaException {
        if(this.currentIndex > -1) {
            this.stopClip();
            // Switching clips deallocates the previous player. If that is refused, the slot is
            // cleared so the player is rebuilt on its next use.
            if(this.currentIndex != index) {
                if(mode == 0) {
                    this.players[this.currentIndex].stop();
                    this.players[this.currentIndex] = null;
                } else if(mode == 1) {
                    try {
                        this.players[this.currentIndex].deallocate();
                    } catch (IllegalStateException e) {
                        this.players[this.currentIndex] = null;
                    }
                }
            }
        }

        // A closed player cannot be restarted.
        if(this.players[index] == null || this.players[index].getState() == Player.CLOSED) {
            this.players[index] = createPlayer(this.dataSlots[index], this.contentTypes[index]);
        }

        // The loop count is set before start() because a started player refuses it.
        if(this.players[index].getState() != Player.PREFETCHED) {
            this.players[index].prefetch();
        }

        this.players[index].setLoopCount(loops);
        this.players[index].start();
        this.currentIndex = index;
    }

    /**
     * Closes every player; playClip makes a closed one anew.
     */
    public final void close() {
        for(int i = 0; i < this.players.length; ++i) {
            if(this.players[i] != null) {
                this.players[i].close();
                this.players[i] = null;
            }
        }

        this.currentIndex = -1;
    }

    private static Player createPlayer(byte[] data, String contentType) throws IOException, MediaException {
        return Manager.createPlayer(new ByteArrayInputStream(data), contentType);
    }
}
