/*
 * Turns key presses into moves of the player and cheat options into changes to GameState's
 * statics. A direction key sets the action for that facing. It starts a one-step move only once
 * the sprite stands on its current target, so presses made during a move are dropped, not queued.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class PlayerSprite extends Sprite {
    public Sprite parent;
    public byte prevState;
    public byte curState;

    public PlayerSprite(GameContext context) {
        super(context, 0, 0);
    }

    /**
     * The state change and the status[2] value happen for every option, including ones outside
     * 1..4. Option 2 alone gets 21, and the result is always true.
     */
    public final boolean applyOption(int option, int value, boolean flag) {
        GameState.changeState(3, 1);
        if(option == 1) {
            // value is the index to unlock. The screen passes stage + 1, so while on stage 2 this
            // unlocks index 3.
            GameState.unlocked[value] = 1;
        } else if(option == 2) {
            // 1000 ticks is 50 seconds at the loop's 50 ms tick.
            GameState.timer = 1000;
        } else if(option == 3) {
            GameState.powerUp = true;
        } else if(option == 4) {
            GameState.stage = 2;
        }

        if(option == 2) {
            status[2] = 21;
            status[3] = 0;
        } else {
            status[2] = 20;
            status[3] = 0;
        }

        return true;
    }

    public final void onKeyPressed(int key, boolean repeat) {
        // Nothing happens while status[10] is 10.
        if(key != 0 && status[10] != 10) {
            int dir = -1;
            // Negative codes are the device direction keys. Any other key leaves dir at -1 and is
            // ignored.
            switch(key) {
                // -4 and '6' go right (1), -3 and '4' go left (3), -2 and '8' go down (0), and -1
                // and '2' go up (2), matching Sprite's facing numbers.
                case -4:
                case Canvas.KEY_NUM6:
                    dir = 1;
                    break;
                case -3:
                case Canvas.KEY_NUM4:
                    dir = 3;
                    break;
                case -2:
                case Canvas.KEY_NUM8:
                    dir = 0;
                    break;
                case -1:
                case Canvas.KEY_NUM2:
                    dir = 2;
            }

            if(dir >= 0) {
                // The action is 8 plus the direction, for example 11 for left. It is set only
                // while status[10] is 0, and pressing the way already faced also copies status[11]
                // into status[6].
                if(status[9] != dir) {
                    if(status[10] == 0) {
                        this.setAction(dir + 8, 1);
                    }
                } else if(status[10] == 0) {
                    this.setAction(dir + 8, 1);
                    status[6] = status[11];
                }

                // only start a new move once the current target is reached
                if(position[0] == position[3] && position[1] == position[4]) {
                    move(dir);
                }
            }

        }
    }
}
