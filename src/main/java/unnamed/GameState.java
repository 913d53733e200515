/*
 * Keeps the game's progress in statics shared by all instances, and runs one loop thread that
 * counts the timer down, steps the player one pixel toward its target and repaints, once every 50
 * ms. start and stopAll pair up: stopAll clears the loop field, which the thread checks every
 * tick, so it ends within one tick, and start then makes a fresh thread. Every sound call swallows
 * its own failure.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The running game: the statics the player and the cheats change, and the loop that counts the
 * timer down, walks the player and repaints.
 */
public final class GameState implements Runnable {
    /** Milliseconds between two ticks of the loop. */
    public static final int TICK = 50;

    /** 1 where a stage is unlocked; the first one always is. */
    public static byte[] unlocked = new byte[]{1, 0, 0, 0};
    /** Ticks left, counted down to 0. */
    public static int timer = 600;
    public static boolean powerUp = false;
    public static int stage = 0;
    public static int state = 0;
    public static int subState = 0;

    private final Canvas screen;
    private final Sprite player;
    private final SoundPlayer sound;
    /**
     * volatile, so the loop thread sees stopAll's null at its next check.
     */
    private volatile Thread loop;

    public GameState(Canvas screen, Sprite player, SoundPlayer sound) {
        this.screen = screen;
        this.player = player;
        this.sound = sound;
    }

    public static final void changeState(int newState, int newSubState) {
        state = newState;
        subState = newSubState;
    }

    /** Starts the loop, unless it runs already, and the looped tune. */
    public final synchronized void start() {
        if(this.loop == null) {
            this.loop = new Thread(this);
            this.loop.start();
        }

        // This runs on every start, even when the loop already runs, so the tune is asked for
        // again each time.
        this.play(0, -1);
    }

    public final void run() {
        // Comparing with the current thread also ends an old thread once start has put a new one
        // in its place.
        while(this.loop == Thread.currentThread()) {
            if(timer > 0) {
                // The timer stops at 0 and never goes negative.
                --timer;
            }

            this.player.step();
            this.screen.repaint();

            try {
                Thread.sleep(TICK);
            } catch (InterruptedException e) {
            }
        }
    }

    public final synchronized void stopAll() {
        // The loop is cleared before the sound is touched, so a failing clip cannot keep the game
        // running.
        this.loop = null;
        if(this.sound != null) {
            try {
                this.sound.stopClip();
            } catch (Exception e) {
            }
        }
    }

    public final void close() {
        if(this.sound != null) {
            this.sound.close();
        }
    }

    /** Plays a clip; without sound, or when the clip fails, the game stays silent. */
    public final void play(int clip, int loops) {
        if(this.sound != null) {
            try {
                this.sound.playClip(clip, loops);
            } catch (Exception e) {
            }
        }
    }
}
