/*
 * A Canvas whose paint covers the screen with a centred "Horizontal mode is not supported" notice
 * on black when the width exceeds 240 pixels. It then calls hideNotify and sets a flag, and the
 * next paint at 240 pixels or less clears the flag and calls showNotify once. Subclasses that
 * override paint skip this check unless they call it. The remaining overrides only forward to
 * Canvas.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class OrientationCanvas extends Canvas {
	
	/** True while the horizontal mode warning is shown. */
	private boolean horizontalWarningShown = false;

	public void paint(Graphics g) {
		if (super.getWidth() > 240) {
			int origTx = g.getTranslateX();
			int origTy = g.getTranslateY();
			
			// Black screen.
			g.translate(-origTx, -origTy);
			
			int origColor = g.getColor();
			g.setColor(0x0);
			g.fillRect(0, 0, super.getWidth(), super.getHeight());
			
			g.setColor(0x00FFFFFF);

			// The two lines sit half of (font height + 2) above and below the middle. With height
			// 320 and font height 16, their tops are at 151 and 169.
			g.drawString("Horizontal mode is", super.getWidth() >> 1,
						 (super.getHeight() >> 1) - (((g.getFont().getHeight()) + 2) >> 1),
						Graphics.TOP | Graphics.HCENTER);
			g.drawString("not supported", super.getWidth() >> 1,
					(super.getHeight() >> 1) + (((g.getFont().getHeight()) + 2) >> 1),
					Graphics.TOP | Graphics.HCENTER);

			g.setColor(origColor);
			g.translate(origTx, origTy);
			horizontalWarningShown = true;
			hideNotify();
			return;
		}
		else if (horizontalWarningShown) {
			horizontalWarningShown = false;
			showNotify();
		}
	}

	public int getWidth() {
		return super.getWidth();
	}

	public void hideNotify() {
		super.hideNotify();
	}

	public void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
	}

	public void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
	}

	public final void keyRepeated(int keyCode) {
		super.keyRepeated(keyCode);
	}

	public void showNotify() {
		super.showNotify();
	}

	public void setFullScreenMode(boolean fullscreen) {
		super.setFullScreenMode(fullscreen);
	}

	public int getHeight() {
		return super.getHeight();
	}

}
