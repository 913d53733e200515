/*
 * Runs the game's screen. It loads the chosen language's labels, sizes the playfield to the canvas
 * with an 8-pixel step, and hands the player and an optional sound player to a GameState whose
 * loop walks and repaints. Every key goes first to the player as a possible move; with cheats on,
 * '7', '9', '*' and '#' then also change GameState's statics and play clip 1. showNotify and
 * hideNotify start and stop the loop and the tune.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import jdev.CatMID;

/**
 * The game's canvas: the player, the chosen language's help and a status line.
 */
public final class GameScreen extends OrientationGuardCanvas {
    public static Font font;
    public GameState state;

    private final CatMID midlet;
    private final GameContext context;
    private final PlayerSprite player;
    /** The labels of stage, time, power-up and unlocked, then a line of help. */
    private final String[] labels;

    public GameScreen(CatMID midlet) {
        this.midlet = midlet;
        // The font is static, so it is looked up once and shared by every screen made afterwards.
        if(font == null) {
            font = Font.getDefaultFont();
        }

        try {
            // Reads for example /text_de.txt when the suffix is _de.txt. A read failure ends
            // construction with a RuntimeException.
            this.labels = ResourceUtil.splitString(new String(ResourceUtil.readResourceBytes("/text" + LanguageMenu.textFileSuffix), "UTF-8"), '\n');
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }

        this.context = new GameContext(this.getWidth(), this.getHeight(), 8);
        this.player = new PlayerSprite(this.context);
        SoundPlayer sound = null;
        if(midlet.isSoundOn()) {
            try {
                // Clip 0 is the tune that start plays, and clip 1 is the one played once per
                // cheat; the indexes must stay in this order.
                sound = new SoundPlayer(new String[]{"/tune.wav", "/cheat.wav"}, new String[]{"audio/x-wav", "audio/x-wav"});
            } catch (Exception e) {
                // Without a sound player the game goes on silent.
            }
        }

        this.state = new GameState(this, this.player, sound);
    }

    public final void keyPressed(int keyCode) {
        // -7 ends the app before the player ever sees the key.
        if(keyCode == -7) {
            CatMID.exitApp();
            return;
        }

        this.player.onKeyPressed(keyCode, false);
        // GAME_A to GAME_D ('7', '9', '*', '#') are the cheats 1 to 4.
        int option = KeyMap.toGameAction(this, keyCode) - GAME_A + 1;
        // GAME_A gives 1 and GAME_D gives 4, and any other action falls outside 1..4 and changes
        // nothing. The value passed is the next stage's index, for example 1 while on stage 0.
        if(this.midlet.isCheatEnabled() && option >= 1 && option <= 4) {
            this.player.applyOption(option, GameState.stage + 1, false);
            this.state.play(1, 1);
        }

        this.repaint();
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // On a screen wider than 240 pixels only what super.paint draws is kept.
        if(this.getWidth() > 240) {
            return;
        }

        g.setFont(font);
        FontRenderer.setTextColor(g, 0x000000);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        FontRenderer.setTextColor(g, 0xFF9900);
        // The player is a square of step by step pixels at where it is now, not at its target.
        g.fillRect(this.player.position[0], this.player.position[1], this.context.step, this.context.step);

        String unlockedStages = "";
        for(int i = 0; i < GameState.unlocked.length; ++i) {
            if(GameState.unlocked[i] == 1) {
                unlockedStages += " " + (i + 1);
            }
        }

        // The time is shown in seconds: 600 ticks of 50 ms gives 600 * 50 / 1000 = 30.
        String status = this.labels[0] + " " + (GameState.stage + 1) + "  " + this.labels[1] + " " + GameState.timer * GameState.TICK / 1000
                + "  " + this.labels[2] + " " + (GameState.powerUp ? 1 : 0) + "  " + this.labels[3] + unlockedStages + "  v" + this.midlet.getVersion();
        this.drawLines(g, this.labels[4], 0xFFFFFF, false);
        this.drawLines(g, status, 0xFFFF00, true);
    }

    /** Draws text wrapped to the screen's width, from the top or up from the bottom. */
    private void drawLines(Graphics g, String text, int color, boolean bottom) {
        String[] lines = ResourceUtil.wrapText(text, this.getWidth() - 4, font);
        int lineHeight = FontRenderer.getLineHeight(font);
        // For example, a height of 320 with two lines of 13 pixels starts at 320 - 2 - 26 = 292.
        int y = bottom ? this.getHeight() - 2 - lines.length * lineHeight : 2;
        FontRenderer.setTextColor(g, color);
        for(int i = 0; i < lines.length; ++i) {
            FontRenderer.drawFontText(g, lines[i], 2, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void showNotify() {
        this.state.start();
    }

    public final void hideNotify() {
        this.state.stopAll();
    }
}
