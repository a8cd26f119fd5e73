package ui;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiUtil {
	/**
	 * This class defined some frequently used functions.
	 */

	public static final boolean DEBUG = false;

	public static int screenWidth = 176;
	public static int screenHeight = 208;
	public static final int FLAG_NONE = 0;
	public static final int COLOR_RED = 0xff0000;

	private static final Random random = new Random();

	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final int smallFontHeight = smallFont.getHeight();
	public static final int smallCharWidth = smallFont.stringWidth("我");
	/**
	 * Derived from one wide glyph's width, minus two as margin: with a 12 px glyph, 176 / 12 = 14,
	 * giving 12 per line.
	 */
	public static int smallCharsPerLine = ((screenWidth / smallFont
			.stringWidth("我")) - 2);

	public static final Font defaultFont = Font.getDefaultFont();
	public static final int defaultCharWidth = defaultFont.stringWidth("我");
	public static final int defaultFontHeight = defaultFont.getHeight();
	public static int defaultCharsPerLine = ((screenWidth / defaultFont
			.stringWidth("我")) - 2);

	public final static String[] contactInfo = { "联系方式：", "示例互娱",
			"有限公司", "000-00000000", "或者发送邮件到：", "support@mail.example", "谢谢！" };

	static int pageIndex = 0;

	static int scrollOffset = 0;

	/**
	 * The per-line counts depend on screenWidth, so they are recomputed here.
	 */
	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		smallCharsPerLine = ((screenWidth / smallFont.stringWidth("我")) - 2);
		defaultCharsPerLine = ((screenWidth / defaultFont.stringWidth("我")) - 2);
	}
	
	/**
	 * 画方边框
	 */
	public static void drawFrame(Graphics g, int x, int y, int tempWidth,
			int tempHeight) {
		// Three nested rounded rectangles inset by 0, 1 and 3 pixels give a 1 px outer line, a 2
		// px band and the inner fill.
		g.setColor(0x15, 0x0b, 0x1c);
		g.fillRoundRect(x, y, tempWidth, tempHeight, 3, 3);
		g.setColor(0x5c, 0x42, 0x33);
		g.fillRoundRect(x + 1, y + 1, tempWidth - 2, tempHeight - 2, 3, 3);
		g.setColor(0xC6B198);
		g.fillRoundRect(x + 3, y + 3, tempWidth - 6, tempHeight - 6, 3, 3);
	}

	public static final UiUtil instance = new UiUtil();

	private UiUtil() {
		// to prevent the class be instantiated.
	}

	/**
	 * Checks whether two rectangles (e.g. two Sprites) overlap. Only the
	 * rectangles' parameters are used.
	 * 
	 * @param s1x
	 *            the x of the first rectangle
	 * @param s1y
	 *            the y of the first rectangle
	 * @param s1w
	 *            the width of the first rectangle
	 * @param s1h
	 *            the height of the first rectangle
	 * @param s2x
	 *            the x of the second rectangle
	 * @param s2y
	 *            the y of the second rectangle
	 * @param s2w
	 *            the width of the second rectangle
	 * @param s2h
	 *            the height of the second rectangle
	 * @return true if the two rectangles' bounds intersect, and false if not.
	 */
	public static final boolean rectsOverlap(int s1x, int s1y, int s1w,
			int s1h, int s2x, int s2y, int s2w, int s2h) {
		// Inclusive comparisons, so rectangles that only share an edge count as overlapping.
		if ((s1x + s1w >= s2x) && (s1x <= s2x + s2w) && (s1y + s1h >= s2y)
				&& (s1y <= s2y + s2h)) {
			return true;
		}

		return false;
	}

	/**
	 * This is a helper method to load images. If the image cannot be loaded
	 * null will be returned and no exception will be thrown.
	 * 
	 * @param name
	 *            the name of the image to be loaded.
	 * @return the Image object which represents the loaded image.
	 */
	public static Image loadImage(String name) {
		Image img = null;

		try {
			img = Image.createImage(name);
		} catch (Exception e) {
			System.out.println("path" + name);
			img = null;
		}
		return img;
	}

	public static final void drawTextLines(Graphics g, String[] lines,
			int start, int end, int startY, Font font, int color) {
		int lineCount = end - start;
		int width = measureTextWidth(lines, start, end, font);
		int offsetX = (screenWidth - width) / 2;

		// Spreads the lines evenly between top and bottom margins of startY; e.g. (208 - 40) / 4 =
		// 42 for startY 20 and 4 lines. start must be less than end, or this divides by zero.
		int offsetY = (screenHeight - (startY * 2)) / lineCount;
		g.setColor(color);
		g.setFont(font);
		for (int i = start; i < end && i < lines.length; ++i) {
			// A 'T' anywhere in the line wins over 'D': its first character is dropped and it is
			// centred on its own; 'D' lines lose two characters and share offsetX.
			if (lines[i].indexOf("T") != -1) {
				String str = lines[i].substring(1, lines[i].length());

				g
						.drawString(str, (screenWidth - font.stringWidth(str))
								/ 2, startY +(i - start) * offsetY, 0);
			} else {
				if (lines[i].indexOf("D") != -1) {
					g.drawString(lines[i].substring(2, lines[i].length()),
							offsetX, startY + (i - start) * offsetY, 0);
				} else {
					g.drawString(lines[i], offsetX, startY + (i - start)
							* offsetY, 0);
				}
			}
		}
	}

	public static final void drawTextLinesWrapped(Graphics g, String[] lines,
			int start, int end, int startY, Font font, int color, int height) {

		final int spaceLine = font.getHeight();

		int offsetX = defaultCharWidth;

		g.setColor(color);
		g.setFont(font);
		for (int i = start; i < end && i < lines.length; ++i) {
			if (lines[i].indexOf("T") != -1) {
				String str = lines[i].substring(1, lines[i].length());

				g.drawString(str,(screenWidth - font.stringWidth(str))
						/ 2, startY +(i - start) * spaceLine,0);
			} else {
				if (lines[i].indexOf("D") != -1) {
					g.drawString(lines[i].substring(2, lines[i].length()),offsetX, startY +
							(i - start) * spaceLine, 0);
				} else
					g.drawString(lines[i], offsetX, startY + (i - start)
							* spaceLine, 0);
			}
		}
	}

	/**
	 * Uses the same 'T' and 'D' trimming as the draw methods, so the block is centred on its
	 * widest line.
	 */
	public static final int measureTextWidth(String[] lines, int start, int end,
			Font font) {
		int width = 0;

		for (int i = start; i < end && i < lines.length; ++i) {
			int textWidth;

			// A line containing 'T' is measured without its first character.
			if (lines[i].indexOf("T") != -1) {
				textWidth = font.stringWidth(lines[i].substring(1, lines[i]
						.length()));
			}
			// A line containing 'D' is measured without its first two
			// characters.
			else if (lines[i].indexOf("D") != -1) {
				textWidth = font.stringWidth(lines[i].substring(2, lines[i]
						.length()));
			} else {
				textWidth = font.stringWidth(lines[i]);
			}

			if (textWidth > width) {
				width = textWidth;
			}
		}

		return width;
	}

	public static final void drawImageClipped(Graphics g, Image image,
			int clipX, int clipY, int imgX, int imgY, int clipWidth,
			int clipHeight) {
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		// Places image pixel (imgX, imgY) at (clipX, clipY); the clip is then reset to the full
		// screen.
		g.drawImage(image, clipX - imgX, clipY - imgY, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	// Draws the image one pixel column at a time, mirrored horizontally.
	public static final void drawImageMirrored(Graphics g, Image image,
			int clipX, int clipY, int imgX, int imgY, int clipWidth,
			int clipHeight) {
		for (int i = 0; i < clipWidth; ++i) {
			g.setClip(clipX + i, clipY, 1, clipHeight);
			// Screen column clipX + i shows image column imgX + clipWidth - 1 - i; with clipWidth
			// 3 and imgX 0 that is 2, 1, 0.
			g.drawImage(image, clipX + i - imgX - clipWidth + i + 1, clipY
					- imgY, 0);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public static final int randomNonNegative(int minValue, int maxValue) {
		// Result lies in minValue to maxValue inclusive.
		return Math
				.abs(random.nextInt() % (maxValue - minValue + 1))
						+ minValue;
	}

	public static final int randomInRange(int minValue, int maxValue) {
		// The remainder can be negative, so the result ranges from 2 * minValue - maxValue up to
		// maxValue, e.g. -5 to 5 for 0 and 5.
		return (random.nextInt() % (maxValue - minValue + 1)) + minValue;
	}

	public static final Image[] splitImage(Image source, int rowCount,
			int columnCount) {
		if (source == null)
			return null;
		Image[] imageGroup = new Image[rowCount * columnCount];
		int width = source.getWidth() / columnCount;
		int height = source.getHeight() / rowCount;
		Graphics newG;
		// Tiles are in row-major order; pixels left over when the size does not divide evenly are
		// dropped.
		for (int i = 0; i < imageGroup.length; ++i) {
			imageGroup[i] = Image.createImage(width, height);
			newG = imageGroup[i].getGraphics();
			newG.translate(-((i % columnCount) * width), -((i / columnCount)
					* height));
			newG.drawImage(source, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		return imageGroup;
	}

	public static final boolean isOutOfRange(int max, int index) {
		return index >= max | index < 0;
	}

	/**
	 * Clamps a local copy of the index to max when it is not below max; the
	 * caller's value is not changed.
	 * 
	 * @param max
	 *            the maximal legal index value.
	 * @param index
	 *            the index which should be checked.
	 */
	public static final void checkBounds(int max, int index)	{
		if (index >= max) {
			index = max;
		}
	}
}
