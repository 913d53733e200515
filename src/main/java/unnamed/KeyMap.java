/*
 * Translates device key codes into Canvas game actions: either the canvas maps every code, or a
 * fixed table of code/action pairs is tried first with the canvas as fallback.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyMap {
    /**
     * Pairs of key code and game action, where the first match wins.
     */
    public static final int[][] gameActionTable = new int[][]{{-1, Canvas.UP}, {-4, Canvas.RIGHT}, {-2, Canvas.DOWN}, {-3, Canvas.LEFT}, {-6, 0}, {-7, 0}, {-5, Canvas.FIRE}, {-10, Canvas.FIRE}, {Canvas.KEY_NUM1, 0}, {Canvas.KEY_NUM2, Canvas.UP}, {Canvas.KEY_NUM3, 0}, {Canvas.KEY_NUM4, Canvas.LEFT}, {Canvas.KEY_NUM5, Canvas.FIRE}, {Canvas.KEY_NUM6, Canvas.RIGHT}, {Canvas.KEY_NUM7, Canvas.GAME_A}, {Canvas.KEY_NUM8, Canvas.DOWN}, {Canvas.KEY_NUM9, Canvas.GAME_B}, {Canvas.KEY_NUM0, 0}, {Canvas.KEY_STAR, Canvas.GAME_C}, {Canvas.KEY_POUND, Canvas.GAME_D}};
    /**
     * When true, toGameAction ignores the table and uses only the canvas mapping.
     */
    public static boolean useCanvasLookup = false;

    // returns 999 when the key cannot be mapped
    public static final int toGameAction(Canvas canvas, int keyCode) {
        if(useCanvasLookup) {
            try {
                return canvas.getGameAction(keyCode);
            } catch (Exception e) {
                System.out.println("invalid getGameAction key");
                return 999;
            }
        }

        // Linear scan; for example Canvas.KEY_NUM7 yields Canvas.GAME_A, while codes -6 and -7
        // yield 0.
        for(int keyIndex = 0; keyIndex < gameActionTable.length; ++keyIndex) {
            if(gameActionTable[keyIndex][0] == keyCode) {
                return gameActionTable[keyIndex][1];
            }
        }

        // An unlisted code goes to the canvas, and 999 remains only if that call throws.
        int gameAction = 999;
        try {
            gameAction = canvas.getGameAction(keyCode);
        } catch (Exception e) {
        }

        return gameAction;
    }
}
