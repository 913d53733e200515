/*
 * Tests the game's helper classes directly by reflection after booting the default menu, so they
 * run in the MIDlet's class loader. It covers FontRenderer's coloured sheets, cache, widths and
 * line heights, KeyMap's lookup order, and ResourceUtil's splitting, wrapping and resource
 * reading. It also checks the guard that pauses the game on a landscape screen.
 */
package jdev;

import static jdev.Emulator.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** FontRenderer, KeyMap, ResourceUtil and the landscape guard, in the running MIDlet's class loader. */
public class PartsTest {
    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    /**
     * Passed unchanged as getColoredFont's second argument in every call here.
     */
    private static final int DEFAULT_KEY = 0x380;

    private Class<?> fonts;

    @Before
    public void bootTheMenu() throws Exception {
        boot();
        fonts = game("FontRenderer");
    }

    /**
     * Collects the distinct colours, with alpha dropped, in a band of columns starting at x and
     * width wide, over the full height.
     */
    private static Set<Integer> colours(Image image, int x, int width) {
        int[] rgb = new int[width * image.getHeight()];
        image.getRGB(rgb, 0, width, x, 0, width, image.getHeight());
        Set<Integer> found = new HashSet<>();
        for (int pixel : rgb) {
            found.add(pixel & 0xFFFFFF);
        }
        return found;
    }

    @Test
    public void fontTextIsDrawnInEachColourFromTheRewrittenPalette() throws Exception {
        // Drawn onto a fresh mutable image, which starts white, the red sheet must show only white
        // and red.
        Image red = (Image) call(fonts, "getColoredFont", 0xFF0000, DEFAULT_KEY);
        Image sheet = Image.createImage(red.getWidth(), red.getHeight());
        sheet.getGraphics().drawImage(red, 0, 0, TOP_LEFT);
        assertEquals(new HashSet<>(Arrays.asList(0xFFFFFF, 0xFF0000)), colours(sheet, 0, sheet.getWidth()));

        Image screen = Image.createImage(100, 20);
        Graphics g = screen.getGraphics();
        g.setFont(Font.getDefaultFont());
        call(fonts, "setTextColor", g, 0x0000FF);
        call(fonts, "drawFontText", g, "Ab", 0, 0, TOP_LEFT);
        call(fonts, "setTextColor", g, 0x00C000);
        call(fonts, "drawFontText", g, "Ab", 50, 0, TOP_LEFT);
        // Each colour stays within its own 50-pixel half, so setTextColor changes the next text
        // drawn, not text already on screen.
        assertEquals(new HashSet<>(Arrays.asList(0xFFFFFF, 0x0000FF)), colours(screen, 0, 50));
        assertEquals(new HashSet<>(Arrays.asList(0xFFFFFF, 0x00C000)), colours(screen, 50, 50));
        assertEquals(13, call(fonts, "getLineHeight", Font.getDefaultFont()));
    }

    @Test
    public void aColourMadeIsReusedAndTheOldestOfFourDropped() throws Exception {
        Object[] made = new Object[5];
        for (int colour = 1; colour <= 4; colour++) {
            made[colour] = call(fonts, "getColoredFont", colour, DEFAULT_KEY);
        }
        assertSame(made[1], call(fonts, "getColoredFont", 1, DEFAULT_KEY));
        // Made in the order 1, 2, 3, 4, the cache reads newest first as 4, 3, 2, 1. Using 1 gives
        // 1, 4, 3, 2, and adding 5 drops 2, the oldest, leaving 5, 1, 4, 3.
        call(fonts, "getColoredFont", 5, DEFAULT_KEY);
        assertArrayEquals(new int[]{5, 1, 4, 3}, (int[]) get(fonts, "cachedColors"));
        // 2 was dropped, so it is made anew.
        assertNotSame(made[2], call(fonts, "getColoredFont", 2, DEFAULT_KEY));
    }

    @Test
    public void measureWidthSumsTheAdvancesAndOtherFontsFallBack() throws Exception {
        byte[] advances = (byte[]) get(fonts, "advances");
        // For the default font, the width is the sum of per-character advances indexed by char, ç
        // included.
        assertEquals(advances['W'] + advances['i'] + advances['\u00e7'], call(fonts, "measureWidth", Font.getDefaultFont(), "Wi\u00e7"));

        Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // Any other font falls back to the font's own width, height and drawString, matched pixel
        // for pixel.
        assertEquals(bold.stringWidth("Wi"), call(fonts, "measureWidth", bold, "Wi"));
        assertEquals(bold.getHeight(), call(fonts, "getLineHeight", bold));
        Image drawn = Image.createImage(60, 30);
        Image expected = Image.createImage(60, 30);
        Graphics g = drawn.getGraphics();
        g.setFont(bold);
        call(fonts, "drawFontText", g, "Wi", 30, 5, Graphics.TOP | Graphics.HCENTER);
        g = expected.getGraphics();
        g.setFont(bold);
        g.drawString("Wi", 30, 5, Graphics.TOP | Graphics.HCENTER);
        int[] a = new int[60 * 30];
        int[] b = new int[60 * 30];
        drawn.getRGB(a, 0, 60, 0, 0, 60, 30);
        expected.getRGB(b, 0, 60, 0, 0, 60, 30);
        assertArrayEquals(b, a);
        // Guards against both images being blank.
        assertNotEquals(1, colours(drawn, 0, 60).size());
    }

    @Test
    public void keyMapUsesItsTableThenTheCanvas() throws Exception {
        Class<?> keys = game("KeyMap");
        Canvas canvas = new Canvas() {
            protected void paint(Graphics g) {
            }

            public int getGameAction(int keyCode) {
                if (keyCode == 0) {
                    throw new IllegalArgumentException();
                }
                return keyCode + 1000;
            }
        };
        // '7' (55) is found in KeyMap's table as GAME_A, and -7 is found as 0. 100 is not in the
        // table, so the canvas answers 1100.
        assertEquals(Canvas.GAME_A, call(keys, "toGameAction", canvas, 55));
        assertEquals(0, call(keys, "toGameAction", canvas, -7));
        assertEquals(1100, call(keys, "toGameAction", canvas, 100));
        // The canvas throws for 0, and the expected result is then 999.
        assertEquals(999, call(keys, "toGameAction", canvas, 0));
        keys.getField("useCanvasLookup").set(null, true);
        // With useCanvasLookup set, the canvas answers even for 55.
        assertEquals(1055, call(keys, "toGameAction", canvas, 55));
        assertEquals(999, call(keys, "toGameAction", canvas, 0));
    }

    @Test
    public void resourceUtilSplitsWrapsAndReads() throws Exception {
        Class<?> util = game("ResourceUtil");
        // Pieces are trimmed and empty ones between separators are kept. An empty input yields a
        // single empty piece.
        assertArrayEquals(new String[]{"a", "b", "", "c"}, (String[]) call(util, "splitString", " a, b,,c ", ','));
        assertArrayEquals(new String[]{""}, (String[]) call(util, "splitString", "", ','));

        Font font = Font.getDefaultFont();
        // '|', a backslash and a newline each break a line. A leading one yields an empty line, a
        // trailing one yields none.
        assertArrayEquals(new String[]{"", "ab", "cd", "ef", "gh"}, (String[]) call(util, "wrapText", "|ab\\cd\nef|gh|", 1000, font));
        int width = (int) call(fonts, "measureWidth", font, "one tw") - 1;
        // One pixel too narrow for "one tw", the text breaks at the space.
        assertArrayEquals(new String[]{"one", "two"}, (String[]) call(util, "wrapText", "one two", width, font));
        width = (int) call(fonts, "measureWidth", font, "eee");
        // A word wider than the line is cut into pieces no wider than the line.
        assertArrayEquals(new String[]{"eee", "ee"}, (String[]) call(util, "wrapText", "eeeee", width, font));
        assertArrayEquals(new String[]{"e", "eee", "ee"}, (String[]) call(util, "wrapText", "e|eeeee", width, font));
        assertArrayEquals(new String[]{"ee", "ee", "eee"}, (String[]) call(util, "wrapText", "ee eeeee", width, font));

        assertEquals("Stage", new String((byte[]) call(util, "readResourceBytes", "/text_en.txt"), "UTF-8").substring(0, 5));
        DataInputStream header = (DataInputStream) call(util, "openDataStream", "/fontImg.dat");
        // The font data file begins with an unsigned 16-bit length that must equal the image
        // file's size in bytes.
        assertEquals(((byte[]) call(util, "readResourceBytes", "/fontImg.png")).length, header.readUnsignedShort());
    }

    @Test
    public void aWideScreenShowsTheNoticeAndPausesUntilItIsNarrowAgain() throws Exception {
        bootSized(320, 240, "Languages: en");
        Object state = get(current(), "state");
        Image screen = Image.createImage(320, 240);
        call(current(), "paint", screen.getGraphics());
        // The guard has stopped the loop without hideNotify being called.
        assertNull(get(state, "loop"));
        Set<Integer> notice = colours(screen, 0, 320);
        assertTrue(notice.contains(0xFFFFFF));
        // With alpha dropped, only multiples of 0x010101 have equal red, green and blue, so every
        // pixel is a grey.
        assertTrue("white text on black", notice.stream().allMatch(rgb -> rgb % 0x010101 == 0));
        int[] rows = new int[320 * 160];
        screen.getRGB(rows, 0, 320, 0, 0, 320, 80);
        screen.getRGB(rows, 320 * 80, 320, 0, 160, 320, 80);
        // Rows 0 to 79 and 160 to 239 are all black, so the notice's text lies in the middle 80
        // rows.
        assertTrue("two lines in the middle", Arrays.stream(rows).allMatch(rgb -> (rgb & 0xFFFFFF) == 0));

        resize(240, 320);
        call(current(), "paint", Image.createImage(240, 320).getGraphics());
        // Back in portrait, the next paint starts the loop again.
        assertNotNull(get(state, "loop"));
        call(current(), "hideNotify");
        call(current(), "paint", Image.createImage(240, 320).getGraphics());
        // After hideNotify, a paint must not restart the loop.
        assertNull("showNotify runs once", get(state, "loop"));
    }
}
