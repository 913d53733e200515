package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class renders text usings a PNG file which contains the entire font.
 * 
 * Colored versions of the font are made by writing the color into the PNG data
 * and recalculating its crc32.
 */
public final class FontRenderer {

    /**
     * Shared PNG bytes; getColoredFont rewrites the color and CRC bytes here in place before each
     * decode.
     */
    private static byte[] fontPng;
    private static int lineHeight;  // Function getLineHeight() uses this.

    
    /**
     * Determines which fonts will be supported by this class.
     */
    private static int supportMask;
    
    /**
     * Offset of the chunk type whose CRC is recomputed; the four bytes before it hold the
     * big-endian data length.
     */
    private static int footerOffset;
    
    /**
     * Must be at least footerOffset + 4, inside the chunk data, as the static check enforces.
     */
    private static int colorOffset;
    /**
     * The CRC covers chunkDataLength + 4 bytes from footerOffset: the chunk type and its data.
     */
    private static int chunkDataLength;
    
    
    /**
     * -1 until a setTextColor call; from then on drawFontText uses it instead of the Graphics
     * color.
     */
    private static int cachedColor = -1;
    
    /* The following data is read from fontImg.dat and is a translation table
     * for the PNG data. */
    private static byte[] xOffsets = new byte[256];
    private static byte[] yOffsets = new byte[256];
    private static byte[] advances = new byte[256];
    
    
    /** Descender flags for the character currently drawn by drawFontText. */
    private static boolean hasGDescender = false;
    private static boolean hasPDescender = false;
    private static boolean hasQDescender = false;
    

     
    /* This mess is used to cache any colored font instances for reuse.
     * It's allocated initially so less memory is fragmented later on.
     */
    private static int[] cachedColors;
    private static Image[] cachedImages;
    
    
    /**
     * Attempts to load the PNG font file.  If any error is found, supportMask is reset to zero,
     * which means drawFontText will call the standard Graphics.drawString().
     */
    static {
      try {
        final int size;
        InputStream fp;

        // Read size of the PNG file.  For validation.
        fp = "/fontImg.dat".getClass().getResourceAsStream("/fontImg.dat");
        // Big-endian 16-bit value, e.g. bytes 0x01, 0x2C give 300.
        size = (toUnsignedInt(fp.read()) << 8) | (toUnsignedInt(fp.read()));

        // Read offset of checksum data.
        footerOffset = (toUnsignedInt(fp.read()) << 8) | (toUnsignedInt(fp.read()));

        // Read offset of color data.
        colorOffset = (toUnsignedInt(fp.read()) << 8) | (toUnsignedInt(fp.read()));
        
        // Read supported mask.
        supportMask = (toUnsignedInt(fp.read()) << 8) | (toUnsignedInt(fp.read()));
        
        // Read line height in pixels.
        lineHeight = toUnsignedInt(fp.read());
        
        // Check for errors.
        if (lineHeight < 1 || footerOffset + 4 > colorOffset || colorOffset == 0 ||
            size < 18) {
            // colorOffset must leave room for the four-byte chunk type after footerOffset.
            throw new Exception();
        }
        
        // X offsets.
        int p = 0;
        int count = 0;
        // A single read may return fewer bytes; the loop ends only when one call returns the whole
        // remainder of the table.
        while ((count = fp.read(xOffsets, p, xOffsets.length - p)) < xOffsets.length - p) {
            p += count;
        }
        
        // Y offsets.
        p = 0;
        count = 0;
        while ((count = fp.read(yOffsets, p, yOffsets.length - p)) < yOffsets.length - p) {
            p += count;
        }
        
        // Advance X for chars.
        p = 0;
        count = 0;
        while ((count = fp.read(advances, p, advances.length - p)) < advances.length - p) {
            p += count;
        }
        
        fp.close();
          
        
        fp = "/fontImg.png".getClass().getResourceAsStream("/fontImg.png");
        // Sized from the header, so exactly size bytes of the PNG are kept.
        fontPng = new byte[size];
        p = 0;
        count = 0;
        while ((count = fp.read(fontPng, p, fontPng.length - p)) < fontPng.length - p) {
            p += count;
        }
        fp.close();
        
        // Read the length of the checksummed data, stored just before the footer offset.
        chunkDataLength = (toUnsigned(fontPng[footerOffset - 4]) << 24) |
                      (toUnsigned(fontPng[footerOffset - 3]) << 16) |
                      (toUnsigned(fontPng[footerOffset - 2]) << 8) |
                       toUnsigned(fontPng[footerOffset - 1]);
        
        // Quick sanity check
        if (3 * (chunkDataLength / 3) != chunkDataLength) {
           // The data length must be a multiple of 3, e.g. 48 passes and 50 fails.
           throw new Exception();
        }
        
        // Allocate fixed-length cache container for reuse and to reduce fragmentation.
        ensureCacheSize(4);
        
        System.gc();
        
      }
      catch (Exception e) {
          // Also reached on a missing resource or a short PNG; supportMask 0 makes isSupported
          // false for every key.
          supportMask = 0x0;
      }
    }
    /** End of static initialization.*/
    
    
    public final static int fontKey(final Font font) {
        // SIZE_MEDIUM, FACE_SYSTEM and STYLE_PLAIN are all 0 in MIDP, so each gets its own bit.
        // The default font (system, plain, medium) gives 0x380.
        int f = font.getSize() | font.getStyle() | font.getFace();
        if (font.getSize() == Font.SIZE_MEDIUM) f |= 0x100;
        if (font.getFace() == Font.FACE_SYSTEM) f |= 0x200;
        if (font.isPlain()) f |= 0x80;
        return f;
    }
    
    /**
     * Returns true if this font is supported by this class.  If it isn't, calling
     * drawFontText() and measureWidth will still work, but they'll use the standard
     * Graphics and Font methods.
     */
    public final static boolean isSupported(final int key) {
        // One matching bit is needed in each group: style 0x87, size 0x118, face 0x260. A
        // supportMask of 0x380 accepts only plain medium system fonts.
        if ((key & supportMask & 0x87) != 0 && (key & supportMask & 0x118) != 0 &&
            (key & supportMask & 0x260) != 0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Supports:
     * - Anchor_top
     * - Anchor_left
     * - Anchor_right
     * - Anchor_baseline (as if Anchor_bottom)
     * - Anchor_bottom
     * 
     * Unsupported flags, and mixed baseline/bottom flags cause undefined behavior.
     */
    public final static void drawFontText(Graphics g, String text, int x, int y,
                                          int anchor)
    {
        Image fontImage;
        // Once setTextColor has run, later plain g.setColor calls no longer change the glyph
        // color.
        if ((fontImage = getColoredFont((cachedColor == -1 ?
                                        g.getColor() & 0x00FFFFFF : cachedColor),
                                        fontKey(g.getFont()))) != null)
        {
            //
            // Save clip bounds.
            //
            final int xClip = g.getClipX();
            final int yClip = g.getClipY();
            final int wClip = g.getClipWidth();
            final int hClip = g.getClipHeight();
            
            //
            // Anchors.
            //
            if ((anchor & Graphics.BOTTOM) > 0 ||
                (anchor & Graphics.BASELINE) > 0)
            {
                // BASELINE is treated like BOTTOM, so the text box moves up one full line.
                y -= lineHeight;
            }
            
            if ((anchor & Graphics.HCENTER) > 0) {
                x -= measureWidth(g.getFont(), text) / 2;
            }
            else if ((anchor & Graphics.RIGHT) > 0) {
                x -= measureWidth(g.getFont(), text);
            }

            // The vertical clip is computed once per string; if the line lies outside it, nothing
            // is drawn, descender strokes included.
            final int drawY = yClip > y ? yClip : y;
            final int drawH = (yClip + hClip > y + lineHeight ?
                              y + lineHeight : yClip + hClip) - drawY;
            
            if (drawH > 0) {
                for (int i = 0; i < text.length(); i++) {
                    final char c;
                    
                    /* Determine if the character has a descender, which is drawn as extra
                     * lines below the clipped glyph. */
                    if ((c = text.charAt(i)) == 'g') {
                        hasGDescender = true;
                    }
                    else {
                        hasGDescender = false;
                    }
                    if (c == 'p') {
                        hasPDescender = true;
                    }
                    else {
                        hasPDescender = false;
                    }
                    if (c == 'q') {
                        hasQDescender = true;
                    }
                    else {
                        hasQDescender = false;
                    }
                    
                    /*
                     * Draw if clipped image is something to draw, if not, continue to next character.
                     */
                    final int drawX = xClip > x ? xClip : x;
                    // c indexes the 256-entry tables, so characters above 0xFF throw
                    // ArrayIndexOutOfBoundsException.
                    final int drawW = (xClip + wClip > x + advances[c] ?
                                       x + advances[c] : xClip + wClip) - drawX;
                    if (drawW > 0)
                    {
                        if (hasGDescender) {
                            g.setClip(drawX, drawY, drawW, drawH + 2);
                            g.drawLine(drawX + 1, drawY + drawH, drawX + drawW - 3,
                                       drawY + drawH);
                        }
                        if (hasPDescender) {
                            g.setClip(drawX, drawY, drawW, drawH + 3);
                            g.drawLine(drawX, drawY + drawH, drawX, drawY + drawH + 1);
                        }                        
                        if (hasQDescender) {
                            g.setClip(drawX, drawY, drawW, drawH + 3);
                            g.drawLine(drawX + drawW - 2, drawY + drawH,
                                       drawX + drawW - 2, drawY + drawH + 1);
                        }
                        g.setClip(drawX, drawY, drawW, drawH);  // Revert clip.
                        
                        // The whole sheet is drawn shifted so the glyph lands at (x, y), and the
                        // clip hides the rest. A glyph at sheet x 40 drawn at x 10 puts the sheet
                        // at -30.
                        g.drawImage(fontImage, x - toUnsigned(xOffsets[c]),
                                    y - toUnsigned(yOffsets[c]), Graphics.TOP |
                                    Graphics.LEFT);
                    }

                    // Advance even when the glyph is clipped out, so later characters keep their
                    // positions.
                    x += advances[c];
                }
            }
            
            // Restore clip.
            g.setClip(xClip, yClip, wClip, hClip);
        }
        else {
            // The fallback keeps the caller's anchor; the anchor shifts above apply only to the
            // image font.
            g.drawString(text, x, y, anchor);
        }
    }
    
    
    public final static int measureWidth(Font font, String text) {
        if (isSupported(fontKey(font))) {
            int totalWidth = 0;
            for (int i = 0; i < text.length(); i++) {
                // Sum of the table advances, e.g. 5 + 6 gives 11; the same 0xFF character limit
                // applies.
                totalWidth += advances[text.charAt(i)];
            }
            return totalWidth;
        }
        else {
            return font.stringWidth(text);
        }
    }

    
    public final static void setTextColorRgb(Graphics g, int r, int  g1, int b) {
        // Each component keeps only its low 8 bits, e.g. r = 0x1FF stores 0xFF.
        cachedColor = ((r & 0xFF) << 16) | ((g1 & 0xFF) << 8) | (b & 0xFF);
        cachedColor &= 0x00FFFFFF;
        g.setColor(r, g1, b);
    }
    
    
    public final static void setTextColor(Graphics g, int rgb) {
        g.setColor(rgb);
        // Alpha is dropped so the value matches the cache entries, which hold 24-bit colors.
        cachedColor = rgb & 0x00FFFFFF;
    }
    
    
    public final static int getLineHeight(Font font) {
        if (isSupported(fontKey(font))) {
            return lineHeight;
        }
        else {
            return font.getHeight();
        }
    }
    
    
    /* This changes the cache size and retains any previously cached data.
     * 
     * A few quick notes:
     * The way this cache works is it shifts all colors/images to another element
     * when they are accessed.  This way if an old, unused one is added later it'll
     * be pushed out quickly.
     */
    public final static synchronized void ensureCacheSize(final int cache) {
        int newSize = cache;
        // At least one slot. Shrinking keeps the first entries, which are the most recently used.
        if (newSize < 1) newSize = 1;
        
        final Image[] newImageCache = new Image[newSize];
        final int[] newColorCache = new int[newSize];
        for (int i = 0; i < newColorCache.length; i++) {
            // An empty slot holds color 0 with a null image, so a lookup for black hits it but
            // still builds a new image.
            newColorCache[i] = 0;
        }
        
        // If this is the first call to this function, there is nothing to copy.
        if (cachedImages != null && cachedColors != null) {
            for (int i = 0; i < cachedImages.length && i < newImageCache.length; i++) {            
                newImageCache[i] = cachedImages[i];
                newColorCache[i] = cachedColors[i];
            }
        }
        
        cachedImages = newImageCache;
        cachedColors = newColorCache;
    }
    
    
    /**
     * Synchronized because every miss rewrites the shared fontPng. Null means unsupported or a
     * failed decode, and drawFontText then falls back to drawString.
     */
    public final static synchronized Image getColoredFont(int rgb, int key) {
        if (!isSupported(key)) return null;
        
        Image coloredImage = null;
        
        // On a miss, the shift below drops the last slot, the least recently used.
        int unusedIndex = cachedImages.length - 1;
        
        for (int i = 0; i < cachedImages.length; i++) {
            if (cachedColors[i] == rgb) {
                coloredImage = cachedImages[i];
                unusedIndex = i;
                break;
            }
        }
        
        // If image can't be found, create one.
        if (coloredImage == null) {
            // Write the color into the PNG data.
            fontPng[colorOffset] = (byte) ((rgb >> 16) & 0xFF);
            fontPng[colorOffset + 1] = (byte) ((rgb >> 8) & 0xFF);
            fontPng[colorOffset + 2] = (byte) (rgb & 0xFF);
            
            // Recalculate CRC32 for font image PNG
            int checksum = 0xFFFFFFFF;
            // CRC-32 over chunk type plus data. With a data length of 6 it covers 10 bytes from
            // footerOffset, and the result goes big-endian into the next four bytes.
            checksum = updateCrc(checksum, fontPng, footerOffset, chunkDataLength + 4);
            checksum = 0xFFFFFFFF ^ checksum;
            fontPng[chunkDataLength + footerOffset + 4] = (byte) ((checksum >> 24) & 0xFF);
            fontPng[chunkDataLength + footerOffset + 5] = (byte) ((checksum >> 16) & 0xFF);
            fontPng[chunkDataLength + footerOffset + 6] = (byte) ((checksum >> 8) & 0xFF);
            fontPng[chunkDataLength + footerOffset + 7] = (byte)  (checksum & 0xFF);
        
            try {
                coloredImage = Image.createImage(fontPng, 0, fontPng.length);
            }
            catch (Exception e) {
                System.out.println("Error creating font image.");
                // Nothing is cached on failure, so the next call retries the decode.
                return null;
            }
        }
        
        // In any case, move to front so if next image is different, this one is harder to be pushed out instantly.
        for (int i = unusedIndex; i > 0; i--) {
            cachedColors[i] = cachedColors[i - 1];
            cachedImages[i] = cachedImages[i - 1];
        }
        cachedColors[0] = rgb;
        cachedImages[0] = coloredImage;
        
        return coloredImage;
    }
    
    
    /**
     * Computes one CRC table entry on the fly with the reflected polynomial of PNG's CRC-32, so no
     * 256-entry table is kept.
     */
    public final static int crc32Bit(int n) {
        int c = n;
        for (int k=0; k<8; k++) {
            if ((c&1)>0) {
                c = 0xEDB88320 ^ (c>>>1);
            }
            else {
                c = c >>> 1;
            }
        }
        return c;
    }
   
    public final static int updateCrc(int crc, byte[] buf, int offset, int len) {
        int c = crc;
        final int end = offset + len;
        for (int i = offset; i < end; i++) {
            // Sign extension of buf[i] only touches bits that the & 0xFF mask removes.
            c = crc32Bit((c ^ buf[i]) & 0xFF) ^ (c >>> 8);
        }
        return c;
    }
    
    
    /**
     * E.g. byte -128 (0x80) gives 128.
     */
    public final static int toUnsigned(byte val) {
        if (val >= 0) return val;
        return 256 + val;
    }
    
    /**
     * For read() results: 0 to 255 pass through, and -1 at end of stream becomes 255.
     */
    public final static int toUnsignedInt(int val) {
        if (val >= 0) return val;
        return 256 + val;
    }
    
}
