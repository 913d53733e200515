/*
 * Canvas base that refuses wide screens: any paint at a width above 240 pixels blanks the screen,
 * shows a two-line notice and calls hideNotify. Once a paint sees a width of 240 or less,
 * showNotify is called a single time, and wasHorizontal ties the two cases together.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class OrientationGuardCanvas extends OrientationCanvas {
    /**
     * Read only in the constructor, so changing it affects canvases created afterwards.
     */
    public static boolean fullScreen = true;
    /**
     * Set while the refusal screen is shown, so the return to a narrow width is noticed once.
     */
    private boolean wasHorizontal = false;

    public OrientationGuardCanvas() {
        this.setFullScreenMode(fullScreen);
    }

    public void paint(Graphics g) {
        if(super.getWidth() > 240) {
            int tx = g.getTranslateX();
            int ty = g.getTranslateY();
            // Moves the origin back to the screen corner so the fill covers the whole display
            // whatever translation the caller set.
            g.translate(-tx, -ty);
            int color = g.getColor();
            g.setColor(0);
            g.fillRect(0, 0, super.getWidth(), super.getHeight());
            g.setColor(0xFFFFFF);
            // The two lines sit half a font height plus one pixel above and below the centre.
            g.drawString("Horizontal mode is", super.getWidth() >> 1, (super.getHeight() >> 1) - (g.getFont().getHeight() + 2 >> 1), Graphics.TOP | Graphics.HCENTER);
            g.drawString("not supported", super.getWidth() >> 1, (super.getHeight() >> 1) + (g.getFont().getHeight() + 2 >> 1), Graphics.TOP | Graphics.HCENTER);
            // Restores the caller's colour and translation.
            g.setColor(color);
            g.translate(tx, ty);
            this.wasHorizontal = true;
            // hideNotify runs on every wide paint, not just the first.
            this.hideNotify();
        } else {
            if(this.wasHorizontal) {
                this.wasHorizontal = false;
                this.showNotify();
            }

        }
    }

    public final void setFullScreenMode(boolean full) {
        super.setFullScreenMode(full);
    }

    public final int getHeight() {
        return super.getHeight();
    }

    public final int getWidth() {
        return super.getWidth();
    }

    public void hideNotify() {
        super.hideNotify();
    }

    public void showNotify() {
        super.showNotify();
    }
}
