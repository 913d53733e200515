/*
 * Tests the language menu the MIDlet shows first. It covers which names are listed, how the
 * selection moves and wraps, that choosing opens the game with that language's text file, that a
 * single language skips the menu, and that an unknown code stops the start.
 */
package jdev;

import static jdev.Emulator.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The language menu, through the MIDlet as the emulator starts it. */
public class MenuTest {

    private static Object menuNames() {
        return Arrays.asList((String[]) get(current(), "languageNames"));
    }

    @Test
    public void listsTheDescriptorsLanguagesOrTheDefaultSix() throws Exception {
        boot("Languages: de, en");
        assertEquals("LanguageMenu", current().getClass().getSimpleName());
        assertEquals(Arrays.asList("Deutsch", "English"), menuNames());

        boot();
        // Without a Languages line, the default six are listed in this order.
        assertEquals(Arrays.asList("English", "Fran\u00e7ais", "Italiano", "Deutsch", "Espa\u00f1ol", "Portugu\u00eas"), menuNames());
        Image screen = Image.createImage(current().getWidth(), current().getHeight());
        // Paints offscreen only to show that painting does not throw.
        call(current(), "paint", screen.getGraphics());
    }

    @Test
    public void upAndDownMoveAndWrap() throws Exception {
        boot("Languages: en,fr,it");
        // With three entries, up from 0 wraps to 2, and then down twice gives 0 and then 1.
        press(-1);
        assertEquals(2, get(current(), "selectedIndex"));
        press(-2, -2);
        assertEquals(1, get(current(), "selectedIndex"));
        // '8' moves down to 2, '2' moves up to 1, and -2 moves down to 2 again.
        press(56, 50, -2);
        assertEquals(2, get(current(), "selectedIndex"));
    }

    @Test
    public void selectOpensTheGameInThatLanguageOnce() throws Exception {
        boot("Languages: en,de");
        Object menu = current();
        press(-2, -5);
        Object game = current();
        assertEquals("GameScreen", game.getClass().getSimpleName());
        // The suffix is held statically in LanguageMenu and picks GameScreen's text file.
        assertEquals("_de.txt", get(game("LanguageMenu"), "textFileSuffix"));
        assertEquals("Stufe", ((String[]) get(game, "labels"))[0]);

        // Keys sent to the old menu after the game opened must change neither the language nor the
        // screen.
        call(menu, "keyPressed", -1);
        call(menu, "keyPressed", -6);
        assertEquals("_de.txt", get(game("LanguageMenu"), "textFileSuffix"));
        assertSame(game, current());
    }

    @Test
    public void oneLanguageStartsTheGameAtOnce() throws Exception {
        boot("Languages: it");
        assertEquals("GameScreen", current().getClass().getSimpleName());
        assertEquals("Livello", ((String[]) get(current(), "labels"))[0]);
        Image screen = Image.createImage(current().getWidth(), current().getHeight());
        call(current(), "paint", screen.getGraphics());
    }

    @Test
    public void anUnknownCodeFailsToStart() throws Exception {
        boot("Languages: en,xx");
        // The failure shows only as an emulator message, so errors is searched for it.
        assertTrue(errors.toString(), errors.stream().anyMatch(text -> text.contains("Bad lang code")));
    }
}
