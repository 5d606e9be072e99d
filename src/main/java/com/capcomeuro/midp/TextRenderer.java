package com.capcomeuro.midp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws text in one of n fonts, indexed 0 to n - 1. All tables are static, so constructing an
 * instance resets them for every font.
 */
public final class TextRenderer
{

    public static byte lineHeight[];
    private static byte charWidths[][];
    private static short columns[];
    private static byte fontTypes[];
    private static String wrappedLines[];
    private static byte pixelRects[][];
    private static Image images[];
    private static byte spacing[];
    private static String charSets[];
    private static byte spaceWidths[];
    private static short charOffsets[][];

    public TextRenderer(int fonts)
    {
        try
        {
            images = new Image[fonts];
            pixelRects = new byte[fonts][];
            charSets = new String[fonts];
            charWidths = new byte[fonts][];
            charOffsets = new short[fonts][];
            spacing = new byte[fonts];
            spaceWidths = new byte[fonts];
            lineHeight = new byte[fonts];
            columns = new short[fonts];
            fontTypes = new byte[fonts];
        }
        catch(Exception e) { }
    }

    // A type 0 font drawn from an image already made, such as a tinted copy of its strip
    public final void loadFont(int font, Image image, String name, byte charSpacing, byte spaceWidth,
            byte height, short rowWidth)
    {
        images[font] = image;
        loadFont(font, name, charSpacing, spaceWidth, height, rowWidth, (byte) 0);
    }

    // type 0 loads a PNG glyph strip unless its image is already set, type 1 loads glyphs
    // described as rectangles
    public final void loadFont(int font, String name, byte charSpacing, byte spaceWidth,
            byte height, short rowWidth, byte type)
    {
        try
        {
            if(type == 0 && images[font] == null)
            {
                images[font] = Image.createImage((new StringBuffer()).append("/").append(name).append(".png").toString());
            } else
            if(type == 1)
            {
                pixelRects[font] = readResource((new StringBuffer()).append("/").append(name).append(".bin").toString());
            }
            spacing[font] = charSpacing;
            spaceWidths[font] = spaceWidth;
            lineHeight[font] = height;
            columns[font] = rowWidth;
            fontTypes[font] = type;
            loadWidths(font, name);
        }
        catch(Exception e) { }
    }

    /**
     * The .bmf file holds a UTF character list, then one width byte per character. Offsets are a
     * running sum, so widths 3,5,4 give offsets 0,3,8.
     */
    private void loadWidths(int font, String name)
    {
        try
        {
            InputStream inputstream = getClass().getResourceAsStream((new StringBuffer()).append("/").append(name).append(".bmf").toString());
            DataInputStream datainputstream = new DataInputStream(inputstream);
            short offset = 0;
            charSets[font] = datainputstream.readUTF();
            int count = charSets[font].length();
            charWidths[font] = new byte[count];
            charOffsets[font] = new short[count];
            for(int k = 0; k < count; k++)
            {
                charWidths[font][k] = datainputstream.readByte();
                charOffsets[font][k] = offset;
                offset += charWidths[font][k];
            }

            try
            {
                datainputstream.close();
            }
            catch(IOException e) { }
        }
        catch(Exception e) { }
    }

    public final void drawString(Graphics g, String s, int x, int y, int width, int anchor, int font)
    {
        try
        {
            // HCENTER centres within width, and RIGHT makes x the right edge. Any other value
            // treats x as the left edge.
            if(anchor == Graphics.HCENTER || anchor == Graphics.RIGHT)
            {
                int textWidth = stringWidth(s, font);
                switch(anchor)
                {
                case Graphics.HCENTER:
                    x += width / 2 - textWidth / 2;
                    break;

                case Graphics.RIGHT:
                    x -= textWidth;
                    break;
                }
            }
            for(int l1 = 0; l1 < s.length(); l1++)
            {
                char c1 = s.charAt(l1);
                if(fontTypes[font] == 0)
                {
                    if(isSpace(c1))
                    {
                        x += spaceWidths[font];
                    } else
                    {
                        // Characters missing from the set are skipped without advancing x.
                        int index = charSets[font].indexOf(c1);
                        if(index >= 0)
                        {
                            // The strip is laid out in rows that are columns pixels wide and
                            // lineHeight high. Offset 250 with columns 100 and lineHeight 16 reads
                            // from source x 50, y 32.
                            g.drawRegion(images[font], charOffsets[font][index] % columns[font], charOffsets[font][index] / columns[font] * lineHeight[font], charWidths[font][index], lineHeight[font], Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
                            x += charWidths[font][index] + spacing[font];
                        }
                    }
                } else
                if(fontTypes[font] == 1)
                {
                    if(isSpace(c1))
                    {
                        x += spaceWidths[font];
                    } else
                    {
                        int index = charSets[font].indexOf(c1);
                        if(index >= 0)
                        {
                            // Each glyph entry holds a rectangle count followed by packed (x,w) and (y,h) nibble pairs
                            int start = (pixelRects[font][index << 1] << 7) + pixelRects[font][(index << 1) + 1];
                            for(int l2 = 0; l2 < pixelRects[font][start]; l2++)
                            {
                                int pos = start + 2 + (l2 << 1);
                                int rectWidth = pixelRects[font][pos] & 0xf;
                                int rectHeight = pixelRects[font][pos + 1] & 0xf;
                                g.fillRect((pixelRects[font][pos] >> 4 & 0xf) + x, (pixelRects[font][pos + 1] >> 4 & 0xf) + y, rectWidth, rectHeight);
                            }

                            x += charWidths[font][index] + spacing[font];
                        }
                    }
                }
            }

        }
        catch(Exception e) { }
    }

    public final int stringWidth(String s, int font)
    {
        int width = 0;
        try
        {
            for(int i = 0; i < s.length(); i++)
            {
                char c = s.charAt(i);
                // A character not in the set gives index -1, which throws; the catch then returns
                // the width summed so far.
                width += isSpace(c) ? spaceWidths[font] : charWidths[font][charSets[font].indexOf(c)] + spacing[font];
            }

            // Drops the spacing after the last glyph, so an empty string yields minus the spacing.
            // A last space added no spacing, so none is dropped.
            if(s.length() == 0 || !isSpace(s.charAt(s.length() - 1)))
            {
                width -= spacing[font];
            }
        }
        catch(Exception e) { }
        return width;
    }

    // Draws text wrapped to width, one line every linePitch pixels; y is the top of the block when
    // top is true and its middle otherwise. Returns the height of the block, 0 when nothing is drawn.
    public final int drawWrapped(Graphics g, String s, int x, int y, int width, int anchor, int font,
            int linePitch, boolean top)
    {
        String lines[] = wrap(s, width, font, 64);
        if(lines == null)
        {
            return 0;
        }
        if(!top)
        {
            y -= lines.length * linePitch / 2;
        }
        for(int k = 0; k < lines.length; k++)
        {
            drawString(g, lines[k], x, y + k * linePitch, width, anchor, font);
        }
        return lines.length * linePitch;
    }

    /**
     * Draws one line in the box width x height at x, y, clipped to it. Text that fits stands at its
     * anchor. Wider text starts at x and, once offset is past 0, moves left by offset, followed
     * pause pixels behind by another copy, so it repeats. Returns false once offset reaches the text
     * width plus pause, when the whole text has been shown.
     */
    public final boolean drawScrolling(Graphics g, String s, int x, int y, int width, int anchor,
            int font, int offset, int pause, int height)
    {
        int textWidth = stringWidth(s, font);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        y += (height - lineHeight[font]) / 2;
        if(textWidth <= width)
        {
            drawString(g, s, x, y, width, anchor, font);
        } else
        {
            x -= offset > 0 ? offset % (textWidth + pause) : 0;
            drawString(g, s, x, y, 0, Graphics.LEFT, font);
            drawString(g, s, x + textWidth + pause, y, 0, Graphics.LEFT, font);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        return offset < textWidth + pause;
    }

    // Breaks text at spaces to fit maxWidth; '\n' and '$' force a line break
    public final String[] wrap(String s, int maxWidth, int font, int maxLines)
    {
        int lineStart = 0;
        int lastBreak = 0;
        int count = 0;
        String lines[] = null;
        try
        {
            // Returns null for null or empty text. If more than maxLines lines are needed, the
            // exception is caught and null is returned.
            if(s == null || s.equals(""))
            {
                return null;
            }
            wrappedLines = new String[maxLines];
            for(int k1 = 0; k1 < s.length(); k1++)
            {
                if(s.charAt(k1) != ' ' && s.charAt(k1) != '\n' && s.charAt(k1) != '$')
                {
                    continue;
                }
                if(s.charAt(k1) == '\n' || s.charAt(k1) == '$')
                {
                    // Before a forced break, text that is already too wide is split at the last
                    // space. A first word that is too wide on its own stays whole.
                    if(lastBreak > lineStart && stringWidth(s.substring(lineStart, k1), font) >= maxWidth)
                    {
                        wrappedLines[count++] = s.substring(lineStart, lastBreak);
                        lineStart = lastBreak + 1;
                    }
                    wrappedLines[count++] = s.substring(lineStart, k1);
                    lineStart = k1 + 1;
                    lastBreak = k1;
                    continue;
                }
                if(lastBreak > lineStart && stringWidth(s.substring(lineStart, k1), font) >= maxWidth)
                {
                    wrappedLines[count++] = s.substring(lineStart, lastBreak);
                    lineStart = lastBreak + 1;
                }
                lastBreak = k1;
            }

            if(lastBreak > lineStart && stringWidth(s.substring(lineStart), font) >= maxWidth)
            {
                wrappedLines[count++] = s.substring(lineStart, lastBreak);
                lineStart = lastBreak + 1;
            }
            wrappedLines[count++] = s.substring(lineStart);
            lines = new String[count];
            System.arraycopy(wrappedLines, 0, lines, 0, lines.length);
        }
        catch(Exception e) { }
        return lines;
    }

    private static boolean isSpace(char c)
    {
        // A non-breaking space gets space width, but wrap does not break on it.
        return c == ' ' || c == '\240';
    }

    private byte[] readResource(String s)
    {
        byte data[] = null;
        byte buffer[] = new byte[256];
        try
        {
            InputStream inputstream = getClass().getResourceAsStream(s);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            int i;
            // Reads until read returns 0 or -1. A missing resource makes this return null.
            while((i = inputstream.read(buffer)) > 0)
            {
                bytearrayoutputstream.write(buffer, 0, i);
            }
            data = bytearrayoutputstream.toByteArray();
            inputstream.close();
        }
        catch(Exception e) { }
        return data;
    }

}
