package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

public final class KeyMap {
    /**
     * Pairs of key code and game action, where the first match wins. Codes 48–57, 42 and 35 are
     * the keypad characters '0'–'9', '*' and '#'.
     */
    public static final int[][] gameActionTable = new int[][]{{-1, 1}, {-4, 5}, {-2, 6}, {-3, 2}, {-6, 0}, {-7, 0}, {-5, 8}, {-10, 8}, {49, 0}, {50, 1}, {51, 0}, {52, 2}, {53, 8}, {54, 5}, {55, 9}, {56, 6}, {57, 10}, {48, 0}, {42, 11}, {35, 12}};
    public static boolean useCanvasLookup = false;

    static {
        int[][] translateKeys = new int[][]{{0, '1'}, {1, '2'}, {2, '4'}, {8, '5'}, {5, '6'}, {9, '7'}, {6, '8'}, {10, '9'}, {11, '*'}, {12, '#'}};
        new Hashtable();
        new Hashtable();
        new Hashtable();
    }

    // returns 999 when the key cannot be mapped
    public static final int toGameAction(Canvas canvas, int keyCode) {
        // With this set, the table is skipped and the canvas mapping alone is used.
        if(useCanvasLookup) {
            try {
                int code;
                return code = canvas.getGameAction(keyCode);
            } catch (Exception e) {
                System.out.println("invalid getGameAction key");
                return 999;
            }
        }

        for(int keyIndex = 0; keyIndex < gameActionTable.length; ++keyIndex) {
            if(gameActionTable[keyIndex][0] == keyCode) {
                return gameActionTable[keyIndex][1];
            }
        }

        // Keys missing from the table fall back to the canvas mapping.
        int mcode = 999;
        try {
            mcode = canvas.getGameAction(keyCode);
        } catch (Exception e) {
        }

        return mcode;
    }
}
