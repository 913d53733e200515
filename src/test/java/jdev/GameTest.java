/*
 * Tests the game screen as the emulator runs it, reading live objects and statics through
 * Emulator's reflection helpers. It covers moves and their wait for arrival, the four cheats with
 * cheats on and off, the tune and cheat sounds, pausing on hideNotify, and exiting on -7.
 */
package jdev;

import static jdev.Emulator.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.midlet.MIDlet;
import javax.sound.sampled.Clip;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The game screen, opened through the MIDlet as the emulator starts it. */
public class GameTest {

    @Test
    public void arrowsAndDigitsMoveOneStepAndTheNextOnlyOnceArrived() throws Exception {
        boot("Languages: en");
        // This is the live array, so later reads see the loop's steps.
        int[] position = (int[]) get(get(current(), "player"), "position");
        // From (0,0), up would give y = -8, so the target stays at 0.
        press(-1);
        assertEquals("up from the top edge stays inside", 0, position[4]);
        // Each row is a key and its expected change in x and y. -4 and 54 go right, -2 and 56
        // down, -3 and 52 left, -1 and 50 up, 8 pixels each, and the path ends back at (0,0).
        int[][] moves = {{-4, 8, 0}, {-2, 0, 8}, {54, 8, 0}, {56, 0, 8}, {-3, -8, 0}, {-1, 0, -8}, {52, -8, 0}, {50, 0, -8}};
        int x = 0;
        int y = 0;
        for (int[] move : moves) {
            press(move[0]);
            x += move[1];
            y += move[2];
            assertEquals("key " + move[0], Arrays.asList(x, y), Arrays.asList(position[3], position[4]));
            // Down, pressed mid-move, must leave the target alone, since onKeyPressed waits for
            // arrival.
            press(-2);
            assertEquals("a key before arrival is ignored", y, position[4]);
            assertTrue(waitFor(() -> position[0] == position[3] && position[1] == position[4]));
        }
    }

    @Test
    public void eachCheatKeyAppliesItsOptionWhenCheatsAreOn() throws Exception {
        boot("Languages: en", "Default-Cheat: ON");
        Class<?> state = game("GameState");
        // 55 is '7', GAME_A and so option 1, which on stage 0 unlocks index 1. 57, 42 and 35 are
        // '9', '*' and '#'.
        press(55);
        assertArrayEquals(new byte[]{1, 1, 0, 0}, (byte[]) get(state, "unlocked"));
        assertEquals(3, get(state, "state"));
        press(57);
        // The check is above 900 rather than 1000 because the loop keeps counting down.
        assertTrue((int) get(state, "timer") > 900);
        press(42);
        assertEquals(true, get(state, "powerUp"));
        press(35);
        assertEquals(2, get(state, "stage"));
        // With stage now 2, option 1 unlocks index 3.
        press(55);
        assertArrayEquals(new byte[]{1, 1, 0, 1}, (byte[]) get(state, "unlocked"));
    }

    @Test
    public void cheatKeysDoNothingWhenCheatsAreOff() throws Exception {
        // The lowercase value is expected to leave cheats off.
        boot("Languages: en", "Default-Cheat: on");
        Class<?> state = game("GameState");
        press(55, 57, 42, 35);
        assertArrayEquals(new byte[]{1, 0, 0, 0}, (byte[]) get(state, "unlocked"));
        // At most 600, as the loop only ever counts down.
        assertTrue((int) get(state, "timer") <= 600);
        assertEquals(false, get(state, "powerUp"));
        assertEquals(0, get(state, "stage"));
    }

    @Test
    public void theTunePlaysWithSoundOnAndNothingIsMadeWithout() throws Exception {
        boot("Languages: en", "Default-Sound: ON");
        Object sound = get(get(current(), "state"), "sound");
        // The tune's clip must be running and past its start.
        assertTrue(waitFor(() -> clip(sound, 0).isRunning() && clip(sound, 0).getMicrosecondPosition() > 0));
        press(55);
        assertTrue(waitFor(() -> clip(sound, 1).isActive()));

        // Without Default-Sound, no SoundPlayer is made at all.
        boot("Languages: en");
        assertNull(get(get(current(), "state"), "sound"));
        assertNull(get(game("SoundPlayer"), "instance"));
    }

    /** The Java Sound clip behind one of the SoundPlayer's players. */
    private static Clip clip(Object sound, int index) {
        return (Clip) get(((Object[]) get(sound, "players"))[index], "clip");
    }

    @Test
    public void hideNotifyPausesAndShowNotifyResumes() throws Exception {
        boot("Languages: en");
        Object state = get(current(), "state");
        Class<?> statics = game("GameState");
        assertTrue(waitFor(() -> (int) get(statics, "timer") < 600));
        call(current(), "hideNotify");
        // Lets a tick already under way finish before the timer is sampled.
        Thread.sleep(100);
        Object paused = get(statics, "timer");
        Thread.sleep(200);
        assertEquals(paused, get(statics, "timer"));
        assertNull(get(state, "loop"));
        call(current(), "showNotify");
        assertTrue(waitFor(() -> (int) get(statics, "timer") < (int) paused));
    }

    @Test
    public void rightSoftKeyEndsTheMidlet() throws Exception {
        boot("Languages: en");
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Object state = get(current(), "state");
        display().keyPressed(-7);
        assertTrue(waitFor(() -> get(midlet.getClass(), "instance") == null));
        assertNull(get(state, "loop"));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());

        // With two languages the menu is current, and exitApp still clears the MIDlet's instance.
        boot("Languages: en,de");
        Class<?> menuMidlet = MIDletBridge.getCurrentMIDlet().getClass();
        call(menuMidlet, "exitApp");
        assertTrue(waitFor(() -> get(menuMidlet, "instance") == null));
    }
}
