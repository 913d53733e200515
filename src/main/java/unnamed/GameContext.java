/*
 * Holds the playfield's width and height in pixels and the step, the pixels that one move covers,
 * all fixed once built.
 */
package unnamed;

/**
 * The playfield a sprite moves in: its size in pixels and the length of one move.
 */
public final class GameContext {
    public final int width;
    public final int height;
    public final int step;

    public GameContext(int width, int height, int step) {
        this.width = width;
        this.height = height;
        this.step = step;
    }
}
