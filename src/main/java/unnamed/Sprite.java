/*
 * Moves a sprite one pixel per axis each tick toward a target that move sets one step away, so an
 * 8-pixel step takes 8 ticks.
 */
package unnamed;

public class Sprite {
    public GameContext context;
    /** 0, 1: where it is; 3, 4: where it is going. */
    public int[] position = new int[5];
    /** 2: action, 3: the action's frame, 9: facing (0 down, 1 right, 2 up, 3 left). */
    public int[] status = new int[12];

    public Sprite(GameContext context, int x, int y) {
        this.context = context;
        position[0] = position[3] = x;
        position[1] = position[4] = y;
    }

    public final void setAction(int action, int frame) {
        status[2] = action;
        status[3] = frame;
    }

    /**
     * Faces dir and sets the target one step away, kept inside the playfield.
     */
    public final void move(int dir) {
        status[9] = dir;
        int x = position[0];
        int y = position[1];
        if(dir == 0) {
            y += context.step;
        } else if(dir == 1) {
            x += context.step;
        } else if(dir == 2) {
            y -= context.step;
        } else if(dir == 3) {
            x -= context.step;
        }

        // A move that would leave the playfield keeps the old target but has still changed the
        // facing. For example, a width of 240 with a step of 8 allows x up to 232.
        if(x >= 0 && y >= 0 && x + context.step <= context.width && y + context.step <= context.height) {
            position[3] = x;
            position[4] = y;
        }
    }

    /**
     * Called once a tick: walks one pixel on each axis toward the target.
     */
    public final void step() {
        // Each axis moves on its own, so a target off both axes is reached along a diagonal.
        for(int i = 0; i < 2; ++i) {
            if(position[i] < position[i + 3]) {
                ++position[i];
            } else if(position[i] > position[i + 3]) {
                --position[i];
            }
        }
    }
}
