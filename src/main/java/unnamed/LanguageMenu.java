/*
 * Shows a language picker before the game starts. loadLanguages reads the comma-separated
 * Languages app property, or a six-code default. With one code it opens the game at once;
 * otherwise it fills parallel tables of names, titles and select labels. paint draws the title and
 * bottom label in the highlighted language's own wording, with the list of names in between, and
 * keyPressed moves the highlight or opens the chosen language. openLanguage fixes the text file
 * suffix once and shows the GameScreen shared through CatMID.gameCanvas.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import jdev.CatMID;

public final class LanguageMenu extends OrientationGuardCanvas {

	
	public static String textFileSuffix = null;
	

	/**
	 * The four arrays are parallel, so index i in each belongs to the same code. The three text
	 * tables stay null until buildLanguageTables runs, so paint and keyPressed need loadLanguages
	 * to have run with more than one code.
	 */
	private String[] languageCodes = null;
	private String[] languageNames = null;
	private String[] languageTitles = null;
	private String[] selectLabels = null;
	
	private int topMargin = 4;
	private int highlightPadding = 2;
	private int rowSpacing = 5;
	private int backgroundColor = 0x00000000;
	private int textColor = 0x00FFFFFF;
	private int highlightBackgroundColor = 0x00663300;
	private int highlightTextColor = 0x00FFFF00;
	private int titleColor = 0x000000FF;
	private int titleShadowColor = 0x00FFFFFF;

	
	/**
	 * The modulo in keyPressed keeps this within 0 to languageCodes.length - 1, which is also the
	 * index into the three text tables.
	 */
	private int selectedIndex = 0;
	
	/** True while the horizontal mode warning is shown. */
	private boolean horizontalWarningShown = false;

	
	public LanguageMenu() {
		
	}
	
	public final void keyPressed(int keyCode) {
		if (keyCode == -7) {
			return;
		}
		// These keys are ignored in the menu.
		if (keyCode == -10 || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM8) {
			return;
		}
		if (keyCode == -7) {
			return;
		}
		
		int gameAction = -1;
		try {
			// If the mapping throws, gameAction stays -1, so neither the FIRE test nor the UP/DOWN
			// switch matches and only raw codes -6 and -5 select.
			gameAction = KeyMap.toGameAction(this, keyCode);
		}
		catch (Exception e) { }

		// Select the highlighted language.
		if (keyCode == -6 ||
			keyCode == -7 ||
			keyCode == -5 ||
			gameAction == Canvas.FIRE)
		{
			openLanguage(languageCodes[selectedIndex]);
			return;
		}

		// Move the selection.
		switch (gameAction) {
		case Canvas.UP:
			selectedIndex--;
			break;

		case Canvas.DOWN:
			selectedIndex++;
			break;
		}
		
		// Adding the length before the modulo keeps the index non-negative. With 6 languages, UP
		// from 0 gives (-1 + 6) % 6 = 5, the last row, and DOWN from 5 gives 11 % 6 = 5... rather
		// 6 % 6 = 0, the first row.
		selectedIndex = (selectedIndex + languageCodes.length) % languageCodes.length;

		repaint();
	}

	/*
	 * Paints the interface for the LanguageMenu.
	 * 
	 * It draws the title, the list of languages with the selected one highlighted,
	 * and a bar with the select label at the bottom of the screen.
	 */
	public final void paint(Graphics g) {
		// On screens wider than 240 pixels the menu is replaced by a black warning screen.
		// Translation is undone so it covers the whole canvas, then restored. The flag lets the
		// next narrow paint call showNotify once.
		if (super.getWidth() > 240) {
			int origTx = g.getTranslateX();
			int origTy = g.getTranslateY();
			
			// Black screen.
			g.translate(-origTx, -origTy);
			
			int origColor = g.getColor();
			g.setColor(0x0);
			g.fillRect(0, 0, super.getWidth(), super.getHeight());
			
			g.setColor(0x00FFFFFF);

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
		
		// GameScreen.font is shared static state; it is given the default font here when nothing
		// has set it yet, so the line heights below have a font to measure.
		if (GameScreen.font == null) {
			GameScreen.font = Font.getDefaultFont();
		}
		
		// Set the game font.
		g.setFont(GameScreen.font);
		
		// Paint screen background.
		FontRenderer.setTextColor(g, backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// Text color.
		FontRenderer.setTextColor(g, textColor);
		
		// -----------------------------
		
		// Draw title
		int y = topMargin;
		drawOutlinedText(g, titleColor, titleShadowColor, languageTitles[selectedIndex],
						 getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
		
		// Rows are spaced by line height plus 10 pixels, and the first row gets an extra
		// rowSpacing below the title.
		y += FontRenderer.getLineHeight(GameScreen.font) + 10;
		y += rowSpacing;
		
		for (int i = 0; i < languageNames.length; i++) {
			final String name = languageNames[i];
			
			if (selectedIndex == i) {
				// drawOutlinedText takes the outline colour first, so highlightBackgroundColor
				// becomes the outline and highlightTextColor the fill. Passing y - 1 offsets the
				// one-pixel drop drawOutlinedText adds.
				drawOutlinedText(g, highlightBackgroundColor, highlightTextColor, name,
						         getWidth() / 2, y - 1, Graphics.TOP | Graphics.HCENTER);
			}
			else {
				FontRenderer.setTextColor(g, textColor);
				
				FontRenderer.drawFontText(g, name, getWidth() / 2, y,
								   Graphics.TOP | Graphics.HCENTER);
			}
			
			y += FontRenderer.getLineHeight(GameScreen.font) + 10;
		}

		// -----------------------------

		FontRenderer.setTextColor(g, textColor);
		
		// The net result is y = height - lineHeight - 1. With height 320 and line height 12, y =
		// 307, and the bar fills 305 to 320 with padding 2. The bar is filled in textColor and the
		// label drawn in backgroundColor, inverting the list colours.
		y = getHeight() + 10;
		
		y -= FontRenderer.getLineHeight(GameScreen.font) + 10 + 1;
		g.fillRect(0, y - highlightPadding, getWidth(),
				   FontRenderer.getLineHeight(GameScreen.font) + (2 * highlightPadding));
        FontRenderer.setTextColor(g, backgroundColor);
        FontRenderer.drawFontText(g, selectLabels[selectedIndex], 0, y,
        		                  Graphics.TOP | Graphics.LEFT);
	}

	
	/**
	 * Reads the comma delimited list of language codes from the Languages property.
	 * 
	 * With a single language the game is started right away.
	 */
	public final void loadLanguages() {
		String langList = CatMID.instance.getAppProperty("Languages");
		if (langList == null) {
			langList = "en,fr,it,de,es,pt";
		}

		// Each code must be one of en, fr, it, de, es or pt, or buildLanguageTables throws and the
		// exception leaves this method.
		languageCodes = ResourceUtil.splitString(langList, ',');

		// The text tables are left null here, so the menu must not be painted. CatMID.startApp
		// checks gameCanvas and does not show it.
		if (languageCodes.length == 1) {
			openLanguage(languageCodes[0]);
			return;
		}
		buildLanguageTables(languageCodes);
	}
	
	public final void openLanguage(String languageCode) {
		// The first call wins: later calls return here, so the language is fixed for the run.
		// Choosing fr gives "_fr.txt".
		if (textFileSuffix != null) return;
		// Set the text language.
		textFileSuffix = "_" + languageCode + ".txt";
		
		// Launch the game screen.
		if (CatMID.gameCanvas == null) {
			// The GameScreen is built only once and kept in CatMID.gameCanvas.
			CatMID.gameCanvas = new GameScreen(CatMID.instance);
		}
		
		Display.getDisplay(CatMID.instance).setCurrent(CatMID.gameCanvas);
	}

	private void buildLanguageTables(String[] languages) {
		languageNames = new String[languages.length];
		languageTitles = new String[languages.length];
		selectLabels = new String[languages.length];
		for (int i = 0; i < languages.length; i++) {
			String name = languages[i];
			
			String langName = null;
			String langTitle = null;
			String selectLabel = null;
			
			if (name.equals("en")) {
				langName = "English";
				langTitle = "Language";
				selectLabel = "Select";
			}
			else if (name.equals("fr")) {
				langName = "Fran\u00e7ais";
				langTitle = "Langue";
				selectLabel = "Choisir";
			}
			else if (name.equals("it")) {
				langName = "Italiano";
				langTitle = "Lingua";
				selectLabel = "Seleziona";
			}
			else if (name.equals("de")) {
				langName = "Deutsch";
				langTitle = "Sprache";
				selectLabel = "W\u00e4hlen";
			}
			else if (name.equals("es")) {
				langName = "Espa\u00f1ol";
				langTitle = "Idioma";
				selectLabel = "Elegir";
			}
			else if (name.equals("pt")) {
				langName = "Portugu\u00eas";
				langTitle = "L\u00edngua";
				selectLabel = "Seleccionar";
			}
			else {
				throw new RuntimeException("Bad lang code");
			}

			languageNames[i] = langName;
			languageTitles[i] = langTitle;
			selectLabels[i] = selectLabel;
		}
	}
	
	/**
	 * The eight shadow copies occupy every neighbour of (x, y + 1), forming a one-pixel outline.
	 * The final copy in textRgb is drawn there, so the visible text sits one pixel below y.
	 */
	public static final void drawOutlinedText(Graphics g, int shadowRgb, int textRgb,
			                                  String line, int x, int y, int anchor)
	{
		FontRenderer.setTextColor(g, shadowRgb);
		
		FontRenderer.drawFontText(g, line, x + 1, y, anchor);
		FontRenderer.drawFontText(g, line, x + 1, y + 1, anchor);
		FontRenderer.drawFontText(g, line, x + 1, y + 2, anchor);
		FontRenderer.drawFontText(g, line, x, y + 2, anchor);
		FontRenderer.drawFontText(g, line, x, y, anchor);
		FontRenderer.drawFontText(g, line, x - 1, y, anchor);
		FontRenderer.drawFontText(g, line, x - 1, y + 1, anchor);
		FontRenderer.drawFontText(g, line, x - 1, y + 2, anchor);
		
		FontRenderer.setTextColor(g, textRgb);
		FontRenderer.drawFontText(g, line, x, y + 1, anchor);
	}

}
