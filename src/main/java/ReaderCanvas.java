import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.io.ReaderBuffer;
import engine.text.CharDecoder;

/**
 * Displays a one-screen e-reader
 */
public final class ReaderCanvas extends Canvas implements Runnable {

	/**
	 * The data stream reader
	 */
	private ReaderBuffer buffer = null;

	/**
	 * Character decoder
	 */
	private CharDecoder decoder = null;

	/**
	 * Character encoding
	 */
	private String encoding = null;

	/**
	 * The current reader offset
	 */
	private int firstOffset;

	/**
	 * The last reader offset
	 */
	private int lastOffset;

	/**
	 * Scrolling speed
	 */
	private int scrollSpeed;

	/**
	 * Initial touch point
	 */
	private int touchY;

	/**
	 * Vertical pixels offset
	 */
	private int pixelOffset;

	/**
	 * Current font size
	 */
	public static int fontSize = 1;

	/**
	 * Auto-scrolling mode
	 */
	private boolean autoScroll;

	/**
	 * Centered text display mode
	 */
	private boolean centered;

	/**
	 * Defines if scrolling thread is running
	 */
	private boolean running = true;

	/**
	 * Defines if up arrow is pressed
	 */
	private boolean upPressed;

	/**
	 * Defines if down arrow is pressed
	 */
	private boolean downPressed;

	/**
	 * Caches character sizes
	 */
	private CharWidthCache charWidths;

	/**
	 * The text font
	 */
	private Font font;

	/**
	 * Current link or image caption
	 */
	private String caption;

	/**
	 * Document title
	 */
	private String title;

	/**
	 * Current document lines buffer
	 */
	private String[] mLines;

	/**
	 * Last parsed link URL
	 */
	private String linkUrl;

	/**
	 * Last parsed link title
	 */
	private String linkTitle;

	/**
	 * Last parsed image alt text
	 */
	private String imageTitle;

	/**
	 * Number of lines displayed within one screen
	 */
	private int lineCount;

	/**
	 * The default font height
	 */
	private int fontHeight;

	/**
	 * Screen width
	 */
	private int screenWidth;

	/**
	 * Screen height
	 */
	private int screenHeight;

	/**
	 * Reader offset buffer
	 */
	private int[] offsets;

	/**
	 * A flag for word wrapping mode
	 */
	private boolean wordWrap = true;

	/**
	 * The scrolling thread
	 */
	private Thread scrollThread;

	/**
	 * Text color
	 */
	private int textColor = UiTheme.lightColor;

	/**
	 * Bar margin
	 */
	private int topMargin;

	/**
	 * Bar margin
	 */
	private int bottomMargin;

	/**
	 * Scrollbar color
	 */
	private int scrollbarColor = 128;

	/**
	 * Maximum font index
	 */
	private int maxFontIndex = 6;

	/**
	 * The current scrolled image X coordinate
	 */
	private int pictureX;

	/**
	 * A flag for picture overlay mode
	 */
	private boolean pictureVisible = false;

	/**
	 * Logo picture
	 */
	private Image mLogo;

	/**
	 * Embedded picture
	 */
	private Image picture;

	/**
	 * The saved display to return
	 */
	private Displayable returnScreen;

	/**
	 * Defines if display hides bars
	 */
	private boolean barsHidden;

	/**
	 * Defines if reading progress is shown
	 */
	private boolean progressVisible;

	/**
	 * Initializes the reader
	 */
	public ReaderCanvas() {
		// enable full screen
		setFullScreenMode(true);

		// initialize display size
		this.screenWidth = getWidth();
		this.screenHeight = getHeight();

		// create a scrolling thread
		this.scrollThread = new Thread(this);

		// set initial speed
		this.scrollSpeed = 2;

		// set default progress bar state
		this.progressVisible = false;

		// set default font
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.fontHeight = this.font.getHeight();

		// save char sizes for future use
		this.charWidths = CharWidthCache.forFont(this.font);

		// calculate number of lines
		this.lineCount = (screenHeight - 2 * UiTheme.getBarHeight()) / (this.font.getHeight() + 1) - 1;

		// create document lines array
		this.mLines = new String[this.lineCount];

		// create reader offsets array
		this.offsets = new int[this.lineCount + 1];

		// initialize stream reader
		this.buffer = null;

		// initialize character decoder
		this.decoder = null;

		// initialize display values
		this.barsHidden = true;

		// display the bars
		setHidden(false);

		// run a thread
		this.scrollThread.start();
	}

	/**
	 * Shows or hides bars
	 */
	private void setHidden(boolean hidden) {
		if (this.barsHidden == hidden) {
			return;
		}
		this.barsHidden = hidden;
		int height;
		if (!this.barsHidden) {
			this.topMargin = UiTheme.getBarHeight();
			this.bottomMargin = UiTheme.getBarHeight();
			height = this.font.getHeight();
		} else {
			this.bottomMargin = 0;
			this.topMargin = 0;
			height = this.font.getHeight() - 1;
		}
		// Each line takes the font height plus one pixel, and one line is held back. With a
		// 320-pixel screen, 20-pixel bars and a 16-pixel font, (320 - 40) / 17 - 1 = 15 lines;
		// with the bars hidden, 320 / 16 - 1 = 19.
		this.lineCount = (screenHeight - (this.topMargin + this.bottomMargin)) / (height + 1) - 1;
		this.mLines = new String[this.lineCount];
		this.offsets = new int[this.lineCount + 1];
		if (this.buffer != null) {
			try {
				// The arrays were just reallocated and are empty, so the page is read again from
				// its first offset.
				ReaderBuffer.position = this.firstOffset;
				loadPage(this.wordWrap);
			} catch (Exception e) {
			}
		}
		repaint();
	}

	/**
	 * Searches for utf markers within this stream
	 */
	private boolean hasUtf8Markers() {

		// nothing to check in an empty stream
		if (this.buffer.available() <= 0) {
			return false;
		}

		// define cyrillic symbols array
		String src = "АЕИЙОУЭЮЯаеийоуэюя";

		// the number of symbols found
		int count = 0;

		// check every symbol of the source text
		for (int i = 0; i < src.length(); i++) {
			try {
				String s = "" + src.charAt(i);
				byte[] data = s.getBytes("UTF-8");
				if (ReaderBuffer.findSequence(data)) {
					count++;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// findSequence moves the shared position, so it is reset after every search.
			ReaderBuffer.position = 0; // reset file pointer
		}
		if (count == 0)
			return false;

		return true;

	}

	/**
	 * Initializes the reader and displays first pages from stream
	 */
	public final void open(String name, Displayable src, String title) {
		this.returnScreen = src;
		this.linkUrl = "";
		this.linkTitle = "";
		this.imageTitle = "";
		this.caption = "";
		this.title = title;
		this.centered = false;
		this.autoScroll = false;
		applyFontSize();
		loadLogo();

		// get bookmark if available
		int[] bookmark = Storage.getBookmark(this.title);
		// Only a first value other than -666 restores the saved offsets. Otherwise the previous
		// offsets stay.
		if (bookmark[0] != -666) {
			this.firstOffset = bookmark[0];
			this.lastOffset = bookmark[1];
		}
		setHidden(false);
		// The stream is loaded on its own thread, so open returns before the first page is shown.
		new Thread(new StreamLoadTask(this, name)).start();
	}

	private void closeReader() {
		// close the reader
		this.running = false;
		CharDecoder.offset = 7;
		// The bookmark is saved before the buffer is closed and dropped. Clearing running ends the
		// loop in run.
		Storage.putBookmark(this.title, this.firstOffset, this.lastOffset);
		if (this.buffer != null) {
			try {
				this.buffer.close();
			} catch (IOException iOException) {
				iOException.printStackTrace();
			}
			this.buffer = null;
		}
		if (returnScreen != null) {
			Main.midlet.dsp.setCurrent(returnScreen);
			returnScreen = null;
		} else {
			Main.midlet.dsp.setCurrent(new BrowseScreen());
		}
	}

	/**
	 * Reads the next line text from the buffer, processes config options, and cuts last word
	 */
	private String readNextLine(boolean wrap) {

		String result = "";

		if (UiTheme.textIndent < 0) {
			this.centered = true;
		} else {
			this.centered = false;
		}

		final int xOffset = Math.abs(UiTheme.textIndent);
		final int MAX_WIDTH = screenWidth - (xOffset + 5);

		char symbol;
		String imgText;
		String linkText;
		int cutLen = -1;
		int posCutLen = 0;
		int width = 0;
		try {

			// nothing to read at the end of the stream
			if (this.buffer == null || this.buffer.available() <= 0) {
				return null;
			}

			do {
				// read current char from the stream
				symbol = this.decoder.nextChar();

				if (symbol == 'i') { // if img/ tag
					String tag = "i";
					int tagWidth = this.charWidths.charWidth('i');
					int mark = ReaderBuffer.position;

					for (int i = 0; i < 3; i++) {
						char c = this.decoder.nextChar();
						tag += c;
						tagWidth += this.charWidths.charWidth(c);
					}

					if (tag.equals("img/")) {
						char c;

						// take the image file name
						while ((c = this.decoder.nextChar()) != '\n' && c != '\uffff') {
							tag = tag + c;
							if (c == ' ') {
								break;
							}
						}

						// strip the tag prefix
						String imgFileName = (tag.substring(3)).trim();

						// initialize and load image
						imgText = "";
						this.picture = loadImage(imgFileName);

						// take the image alt text
						while ((c = this.decoder.nextChar()) != '\n' && c != '\uffff') {
							imgText += c;
							if (c == ' ') {
								break;
							}
						}

						// initialize image title
						this.imageTitle = imgText.replace('_', ' ');
						// For the caption, the image title takes priority over the link title.
						this.caption = this.imageTitle.equals("") ? this.linkTitle : this.imageTitle;

					} else if (tag.equals("ibg/")) {
						char c;

						// take the image file name
						while ((c = this.decoder.nextChar()) != '\n' && c != '\uffff') {
							tag = tag + c;
							if (c == ' ') {
								break;
							}
						}

						// strip the tag prefix
						String bgFileName = (tag.substring(3)).trim();

						Image bgi = loadImage(bgFileName);
						if (bgi == null) {
							loadLogo();
							continue;
						}

						// resize the image to fit the screen
						final int w = bgi.getWidth();
						final int h = bgi.getHeight();
						// The image is scaled only when both sides differ from the screen. It
						// takes the screen width and keeps its aspect, so 120x160 on a 240-wide
						// screen becomes 240x320.
						if (this.screenWidth != w && this.screenHeight != h) {
							bgi = ImageUtil.scaleImage(bgi, this.screenWidth, this.screenWidth * h / w);
						}

						// use the image as a background
						this.mLogo = bgi;

					} else {

						// add the letter to the line and read on after it
						ReaderBuffer.position = mark;
						result += symbol;
						width += this.charWidths.charWidth(symbol);
						if (cutLen >= 0) {
							cutLen++;
						}
					}

				} else if (symbol == 'h') { // if http:// tag

					// take http:// tag
					String tag = "h";
					int tagWidth = this.charWidths.charWidth('h');
					int mark = ReaderBuffer.position;

					for (int i = 0; i < 6; i++) {
						char c = this.decoder.nextChar();
						tag += c;
						tagWidth += this.charWidths.charWidth(c);
					}

					if (tag.equals("http://")) {
						char c;

						// take the link address
						while ((c = this.decoder.nextChar()) != '\n' && c != '\uffff') {
							tag = tag + c;
							if (c == ' ') {
								break;
							}
						}

						this.linkUrl = tag.replace('^', '-').substring(7).trim();

						// take the link title
						linkText = "";
						while ((c = this.decoder.nextChar()) != '\n' && c != '\uffff') {
							linkText += c;
							if (c == ' ') {
								break;
							}
						}
						this.linkTitle = linkText.replace('_', ' ');
						this.caption = this.imageTitle.equals("") ? this.linkTitle : this.imageTitle;

					} else {

						// add the letter to the line and read on after it
						ReaderBuffer.position = mark;
						result += symbol;
						width += this.charWidths.charWidth(symbol);
						if (cutLen >= 0) {
							cutLen++;
						}
					}

				} else {

					if (symbol != '\uffff' && symbol != '\r') {

						// add the character to the line
						result += symbol;
						width += this.charWidths.charWidth(symbol);
					}

					if (symbol == '\uffff' || symbol == '\n') {

						// stop at the end of the line or the stream
						wrap = false;
						break;

					} else if (symbol == ' ') {

						// start counting from the last space
						cutLen = 0;

					} else if (cutLen >= 0) {

						// adjust line cutoff
						cutLen++;
					}
				}

			} while (width < MAX_WIDTH);

			// cutLen is -1 until a space is met, and then counts the characters after the last
			// space. A line ended by a newline or the stream end has wrap cleared and is never cut
			// at a word.
			if (wrap && cutLen >= 0) {

				// set the cutLen to distance from last space
				posCutLen = cutLen;

			} else if (width > MAX_WIDTH && symbol != ' ') {

				// set the cutLen to prevent ending characters
				posCutLen = 1;
			}
			if (posCutLen > 0) {

				// These posCutLen characters go back to the stream. With "foo barb" overflowing
				// after the last b, cutLen is 4, so the line keeps "foo " and "barb" starts the
				// next line.
				result = result.substring(0, result.length() - posCutLen);

				// windows-1251 uses one byte per character, so the position can step back by
				// posCutLen bytes. UTF-8 characters vary in length, so the decoder has to step
				// back one character at a time.
				if (encoding.compareTo("UTF-8") != 0) {

					// define the end of line for the non UTF-8 encoding
					ReaderBuffer.position = this.buffer.bytesRead() - posCutLen;
				} else {

					// reduce the offset for UTF-8 string
					for (int i = 0; i < posCutLen; i++) {
						this.decoder.previousChar();
					}

				}
			}
			return result;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Reads the previous line text from the buffer and cuts the first word
	 */
	private String readPreviousLine(boolean wrap) {
		String result = "";
		if (UiTheme.textIndent < 0) {
			this.centered = true;
		} else {
			this.centered = false;
		}
		int xOffset = Math.abs(UiTheme.textIndent);
		int maxWidth = this.screenWidth - (xOffset + 5);
		int cutLen = -1;
		int posCutLen = 0;
		int width = 0;
		try {
			if (this.buffer == null || this.buffer.bytesRead() <= 0) {
				return null;
			}
			char previousChar;
			do {
				previousChar = this.decoder.previousChar();
				if (previousChar != '\uffff' && previousChar != '\r') {
					result = previousChar + result;
					width += this.charWidths.charWidth(previousChar);
				}
				// The first character read backwards is usually the newline ending the line
				// before, so a newline only stops the scan once more than one character is
				// collected.
				if (previousChar == '\uffff' || (previousChar == '\n' && result.length() > 1)) {
					wrap = false;
					break;
				} else if (previousChar == ' ') {
					cutLen = 1;
				} else if (previousChar == '\n') {
					cutLen = 0;
				} else if (cutLen >= 0) {
					cutLen++;
				}
			} while (width < maxWidth);
			// Going backwards, cutLen is 1 at the space and grows for each earlier character. The
			// partial word and its space are dropped from the front, and the position moves
			// forward past them.
			if (wrap && cutLen >= 0 && result.length() > cutLen) {
				posCutLen = cutLen;
			} else if ((width > maxWidth && previousChar != ' ') || (previousChar == '\n' && result.length() > 1)) {
				posCutLen = 1;
			}
			if (posCutLen > 0) {
				result = result.substring(posCutLen, result.length());
				if (this.encoding.compareTo("UTF-8") != 0) {
					// Outside UTF-8 each character is one byte, so the position moves forward by
					// posCutLen bytes.
					ReaderBuffer.position = this.buffer.bytesRead() + posCutLen;
				} else {
					for (int i = 0; i < posCutLen; i++) {
						this.decoder.nextChar();
					}
				}
			}
			return result;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Loads a screen of lines from the current buffer position
	 */
	private void loadPage(boolean wrap) {
		for (int i = 0; i < this.lineCount; i++) {
			// offsets[i] is the byte offset where line i starts, and offsets[lineCount] is where
			// the next page begins. offsets always has lineCount + 1 entries.
			this.offsets[i] = this.buffer.bytesRead();
			this.mLines[i] = readNextLine(wrap);
		}
		this.offsets[this.lineCount] = this.buffer.bytesRead();
		this.firstOffset = this.offsets[0];
		this.lastOffset = this.offsets[this.lineCount];
	}

	/**
	 * Scrolls up by a fraction of the line
	 */
	private void scrollUp() {
		if (this.firstOffset > 0) {
			this.pixelOffset += 5;
		}
		if (this.pixelOffset >= this.font.getHeight()) {
			this.pixelOffset = 0;
			if (this.firstOffset > 0) {
				// The previous line is read backwards from the top line's start. Afterwards the
				// position returns to lastOffset so forward reads continue below the page.
				ReaderBuffer.position = this.firstOffset;
				this.offsets[this.lineCount] = this.offsets[this.lineCount - 1];
				this.lastOffset = this.offsets[this.lineCount];
				for (int i = this.lineCount - 1; i > 0; i--) {
					this.mLines[i] = this.mLines[i - 1];
					this.offsets[i] = this.offsets[i - 1];
				}
				this.mLines[0] = readPreviousLine(this.wordWrap);
				this.offsets[0] = this.buffer.bytesRead();
				this.firstOffset = this.offsets[0];
				ReaderBuffer.position = this.lastOffset;
			}
		}
	}

	/**
	 * Scrolls down by a fraction of the line
	 */
	private void scrollDown() {
		if (this.lastOffset < ReaderBuffer.size) {
			this.pixelOffset -= 5;
		}
		// pixelOffset falls 5 pixels per step. Once it reaches 0, the lines shift up by one and it
		// restarts at the font height.
		if (this.pixelOffset <= 0) {
			this.pixelOffset = this.font.getHeight();
			if (this.lastOffset < ReaderBuffer.size) {
				this.firstOffset = this.offsets[1];
				for (int i = 0; i < this.lineCount - 1; i++) {
					this.mLines[i] = this.mLines[i + 1];
					this.offsets[i] = this.offsets[i + 1];
				}
				this.offsets[this.lineCount - 1] = this.offsets[this.lineCount];
				this.mLines[this.lineCount - 1] = readNextLine(this.wordWrap);
				this.offsets[this.lineCount] = this.buffer.bytesRead();
				this.lastOffset = this.offsets[this.lineCount];
			}
		}
	}

	/**
	 * Moves up by a page
	 */
	private void pageUp() {
		try {
			ReaderBuffer.position = this.firstOffset;
			// Steps back lineCount lines without word wrapping, then refills the page forward from
			// there.
			for (int i = 0; i < this.lineCount; i++) {
				readPreviousLine(false);
			}
			loadPage(this.wordWrap);
		} catch (Exception e) {
		}
	}

	/**
	 * Moves down by a page
	 */
	private void pageDown() {
		try {
			// This relies on the stream position being at lastOffset, which is where loadPage and
			// both scroll methods leave it.
			if (this.lastOffset < ReaderBuffer.size) {
				loadPage(this.wordWrap);
			}
		} catch (Exception e) {
		}
	}

	protected final void paint(Graphics graphics) {
		if (isPlainTheme()) {
			// This is only reached at level 0 or 10, where themeColor returns white or black. The
			// background is the inverse: black at level 0, white at level 10.
			graphics.setColor(16777215 - themeColor(103));
			graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		} else {
			graphics.drawImage(this.mLogo, this.screenWidth / 2, this.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
		}
		if (this.pictureVisible) {
			if (this.pictureX < this.screenWidth / 2) {
				this.pictureX += 5;
			}
			UiTheme.fillOverlay(graphics, this.screenWidth, this.screenHeight, 1996488704);
			graphics.drawImage(this.picture, this.pictureX, this.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
			UiTheme.drawStatusBar(graphics, this.imageTitle, "Закрыть", this.linkTitle);
			repaint();
		} else {
			graphics.setColor(themeColor(UiTheme.lightColor));
			graphics.setFont(this.font);
			this.centered = UiTheme.textIndent < 0;
			int xOffset = Math.abs(UiTheme.textIndent);
			int i = 0;
			while (i < this.lineCount) {
				if (this.mLines[i] != null) {
					try {
						String line = this.mLines[i];
						int y = this.topMargin + 2 + this.pixelOffset + (i * (this.fontHeight + 1));
						int x = 0;
						String centeredText = "";

						// split the line into words
						Vector wordList = new Vector();
						String word = "";
						// Splitting on spaces collapses runs of spaces into one, since empty words
						// are skipped.
						for (int k = 0; k < line.length(); k++) {
							char ch = line.charAt(k);
							if (ch == ' ') {
								if (word.length() > 0) {
									wordList.addElement(word);
									word = "";
								}
							} else {
								word += ch;
							}
						}
						if (word.length() > 0) {
							wordList.addElement(word);
						}
						String[] words = new String[wordList.size()];
						wordList.copyInto(words);

						for (int w = 0; w < words.length; w++) {
							String lowerCase = words[w].toLowerCase();
							// A word of two or more characters that starts with '#' sets the text
							// color and is not drawn. The color stays for later words, lines and
							// repaints.
							if (lowerCase.length() <= 1 || !lowerCase.startsWith("#")) {
								int stringWidth = this.font.stringWidth(words[w] + " ");
								graphics.setColor(themeColor(this.textColor));
								if (this.centered) {
									centeredText = centeredText + words[w].replace('\n', ' ') + " ";
								} else {
									graphics.drawString(words[w].replace('\n', ' '), x + xOffset, y, Graphics.TOP | Graphics.LEFT);
									x += stringWidth;
								}
							} else {
								// a #color word changes the text color
								String colorName = lowerCase.substring(1);
								// "#0" gives black, and any other six-character name is parsed as
								// hex, so "#ff8800" gives 0xFF8800. A six-character name that is
								// not hex throws, and the catch below then draws the whole line
								// unformatted. Unknown names fall back to lightColor.
								this.textColor = colorName.equals("yellow") ? rgb(255, 255, 0) : colorName.equals("pink") ? rgb(255, 192, 203) : colorName.equals("orange") ? rgb(255, 165, 0) : colorName.equals("gold") ? rgb(255, 215, 0) : colorName.equals("lime") ? rgb(0, 255, 0) : colorName.equals("red") ? rgb(255, 0, 0) : colorName.equals("green") ? rgb(0, 128, 0) : colorName.equals("blue") ? rgb(0, 0, 255) : colorName.equals("black") ? rgb(0, 0, 0) : colorName.equals("white") ? rgb(255, 255, 255) : colorName.equals("purple") ? rgb(128, 0, 128) : colorName.equals("maroon") ? rgb(128, 0, 0) : colorName.equals("0") ? 0 : colorName.length() == 6 ? Integer.parseInt(colorName, 16) : UiTheme.lightColor;
							}
						}
						if (this.centered) {
							graphics.drawString(centeredText, this.screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
						}
					} catch (Exception e) {
						if (this.centered) {
							graphics.drawString(this.mLines[i].replace('\n', ' '), this.screenWidth / 2, this.topMargin + this.pixelOffset + 2 + (i * (this.fontHeight + 1)), Graphics.TOP | Graphics.HCENTER);
						} else {
							graphics.drawString(this.mLines[i].replace('\n', ' '), xOffset, this.topMargin + this.pixelOffset + 2 + (i * (this.fontHeight + 1)), Graphics.TOP | Graphics.LEFT);
						}
					}
				}
				i++;
			}
			graphics.setColor(this.scrollbarColor);
			int barLength = (this.screenHeight - this.topMargin) - this.bottomMargin;
			int barTop = 0;
			try {
				// The bar spans the space between the margins in proportion to the offsets. With
				// 280 pixels and firstOffset 1000 of 10000, the top sits 28 pixels below the
				// margin. An empty stream divides by zero, and then no bar is drawn.
				barTop = this.topMargin + ((barLength * this.firstOffset) / ReaderBuffer.size);
				int barBottom = this.topMargin + ((barLength * this.lastOffset) / ReaderBuffer.size);
				if (barBottom > this.screenHeight - this.bottomMargin) {
					barBottom = this.screenHeight - this.bottomMargin;
				}
				graphics.drawLine(this.screenWidth - 1, barTop, this.screenWidth - 1, barBottom);
			} catch (Exception e) {
			}
			if (this.progressVisible) {
				UiTheme.fillGradient(graphics, UiTheme.separatorColor, UiTheme.accentColor, 0, this.screenHeight - (UiTheme.getBarHeight() << 1), this.screenWidth, UiTheme.getBarHeight());
				graphics.setColor(UiTheme.titleColor);
				// Progress uses the middle of the visible range. An empty stream shows 100%.
				int position = (this.firstOffset + this.lastOffset) / 2;
				int percent = ReaderBuffer.size > 0 ? (position * 100) / ReaderBuffer.size : 100;
				graphics.drawString(percent + "% " + position + " из " + ReaderBuffer.size, this.screenWidth / 2, this.screenHeight - UiTheme.getBarHeight(), Graphics.BOTTOM | Graphics.HCENTER);
			}
			if (!this.barsHidden) {
				if (this.autoScroll) {
					UiTheme.drawStatusBar(graphics, this.title + " " + Integer.toString(this.scrollSpeed), this.caption, "Назад");
				} else {
					UiTheme.drawStatusBar(graphics, this.title, this.caption, "Назад");
				}
			}
		}
	}

	protected final void keyPressed(int keyCode) {

		int action = getGameAction(keyCode);

		if (action == Canvas.UP) {
			this.upPressed = true;
		} else if (action == Canvas.DOWN) {
			this.downPressed = true;
		} else if (action == Canvas.RIGHT) {
			if (this.autoScroll) {
				// scrollSpeed stays between 0 and 25.
				if (this.scrollSpeed < 25) {
					this.scrollSpeed++;
				}
			} else {
				pageDown();
			}
		} else if (action == Canvas.LEFT) {
			if (this.autoScroll) {
				if (this.scrollSpeed > 0) {
					this.scrollSpeed--;
				}
			} else {
				pageUp();
			}
		} else if (action == Canvas.FIRE) {
			this.autoScroll = !this.autoScroll;
		} else if (keyCode == Canvas.KEY_NUM1) {
			ReaderBuffer.position = 0;
			this.firstOffset = 0;
			loadPage(this.wordWrap);
		} else if (keyCode == Canvas.KEY_NUM7) {
			// Loads the page starting three bytes before the end of the stream.
			ReaderBuffer.position = ReaderBuffer.size - 3;
			loadPage(this.wordWrap);
		} else if (keyCode == Canvas.KEY_NUM3) {
			// fontSize wraps within 1..6, the cases handled by applyFontSize.
			fontSize++;
			if (fontSize > this.maxFontIndex)
				fontSize = 1;
			applyFontSize();
		} else if (keyCode == Canvas.KEY_NUM9) {
			fontSize--;
			if (fontSize <= 0)
				fontSize = this.maxFontIndex;
			applyFontSize();
		} else if (keyCode == Canvas.KEY_NUM0) {
			Storage.level++;
			// level cycles through 0..10, matching the eleven entries of the brightness table in
			// loadLogo.
			if (Storage.level > 10) {
				Storage.level = 0;
			}
			loadLogo();
			repaint();
		} else if (keyCode == Canvas.KEY_STAR) {
			this.progressVisible = !this.progressVisible;
		} else if (keyCode == PlatformConfig.leftSoftKey) {
			if (showPictureOrLink())
				return;
		} else if (keyCode == PlatformConfig.rightSoftKey) {
			openLinkOrClose();
		} else if (keyCode == PlatformConfig.backKey) {
			closeReader();
		} else if (keyCode == Canvas.KEY_POUND) {
			setHidden(!this.barsHidden);
		}
		repaint();
	}

	/**
	 * Toggles the embedded picture or opens the last link
	 */
	private boolean showPictureOrLink() {
		if (this.picture != null) {
			this.pictureVisible = !this.pictureVisible;
			this.pictureX = -this.picture.getWidth() / 2;
		} else {
			if (this.linkUrl.equals("")) {
				return true;
			}
			try {
				Main.midlet.platformRequest("http://" + this.linkUrl.toLowerCase());
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	/**
	 * Opens the last link while the picture is shown, otherwise closes the reader
	 */
	private void openLinkOrClose() {
		if (!this.pictureVisible || this.linkUrl.equals("")) {
			closeReader();
			return;
		}
		try {
			Main.midlet.platformRequest("http://" + this.linkUrl.toLowerCase());
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}

	protected final void pointerPressed(int x, int y) {
		this.touchY = y;
		int barHeight = UiTheme.getBarHeight();
		if (x < barHeight * 2 && y > this.screenHeight - barHeight) {
			if (showPictureOrLink()) {
				return;
			}
		} else if (x > this.screenWidth - (barHeight * 2) && y > this.screenHeight - barHeight) {
			openLinkOrClose();
		}
	}

	protected final void pointerDragged(int x, int y) {
		if (this.touchY > y) {
			// Each 2 pixels of drag makes one 5-pixel scroll step.
			while (this.touchY > y) {
				this.touchY -= 2;
				scrollDown();
			}
		} else {
			while (this.touchY < y) {
				this.touchY += 2;
				scrollUp();
			}
		}
		repaint();
	}

	public final void run() {
		// Polls every 20 ms. keyPressed sets the pressed flags and keyReleased clears them, so
		// scrolling continues while an arrow is held.
		while (this.running) {
			if (this.upPressed) {
				scrollUp();
				repaint();
			}
			if (this.downPressed) {
				scrollDown();
				repaint();
			}
			if (this.autoScroll) {
				try {
					// A higher speed means a longer pause. Each 5-pixel auto-scroll step waits
					// scrollSpeed * 20 ms plus the 20 ms poll, so 60 ms at speed 2.
					Thread.sleep(this.scrollSpeed * 20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				scrollDown();
				repaint();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
		}
	}

	protected final void keyReleased(int keyCode) {
		int action = getGameAction(keyCode);
		if (action == Canvas.UP) {
			this.upPressed = false;
		} else if (action == Canvas.DOWN) {
			this.downPressed = false;
		}
		repaint();
	}

	protected final void keyRepeated(int keyCode) {
		int action = getGameAction(keyCode);
		if (action == Canvas.RIGHT) {
			pageDown();
		} else if (action == Canvas.LEFT) {
			pageUp();
		}
	}

	/**
	 * Loads logo and applies brightness adjustment to it
	 */
	private void loadLogo() {
		Image logo = null;
		int w = 0;
		int h = 0;
		if (isPlainTheme()) {
			this.mLogo = null;
		}
		if (this.screenWidth == 240 && this.screenHeight == 320) {
			final String logo_path_png = "/res/logo2.png";
			final String logo_path_jpg = "/res/logo2.jpg";
			try {
				logo = Image.createImage(logo_path_png);
			} catch (IOException ex1) {
				try {
					logo = Image.createImage(logo_path_jpg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			final String logo_path_png = "/res/logo2.png";
			final String logo_path_jpg = "/res/logo2.jpg";
			try {
				// On other screens the logo is scaled to the screen width at a 3:4 ratio, so 176
				// wide gives 176x234.
				logo = ImageUtil.scaleImage(Image.createImage(logo_path_png), this.screenWidth, this.screenWidth * 320 / 240);
			} catch (IOException ex1) {
				try {
					logo = ImageUtil.scaleImage(Image.createImage(logo_path_jpg), this.screenWidth, this.screenWidth * 320 / 240);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		int[] adjustment = {-255, -200, -150, -100, -50, 0, +50, +100, +150, +200, +255};
		// Storage.level must be 0..10 to index this table.
		final int adj = adjustment[Storage.level];
		final int rgbLen = logo.getWidth() * logo.getHeight();
		int[] rgb = new int[rgbLen];
		w = logo.getWidth();
		h = logo.getHeight();
		logo.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int i = 0; i < rgb.length; i++) {
			// The unsigned shift keeps alpha in 0..255, and alpha is kept unchanged. Each color
			// channel is shifted by adj and clamped, so red 200 with +100 becomes 255.
			int a = (rgb[i] >>> 24);
			int r = (rgb[i] >> 16) & 0xFF;
			int g = (rgb[i] >> 8) & 0xFF;
			int b = rgb[i] & 0xFF;
			r += adj;
			if (r > 255) {
				r = 255;
			}
			if (r < 0) {
				r = 0;
			}
			g += adj;
			if (g > 255) {
				g = 255;
			}
			if (g < 0) {
				g = 0;
			}
			b += adj;
			if (b > 255) {
				b = 255;
			}
			if (b < 0) {
				b = 0;
			}
			rgb[i] = (a << 24) | (r << 16) | (g << 8) | (b);
		}
		w = logo.getWidth();
		h = logo.getHeight();
		this.mLogo = Image.createRGBImage(rgb, w, h, true);
		
	}

	/**
	 * Loads picture
	 */
	private Image loadImage(String fileName) {

		// Starts with a 1x1 placeholder, so a failed load still yields an image.
		Image img = Image.createImage(1, 1);
		try {
			img = Image.createImage(fileName);
		} catch (IOException ex1) {
			try {
				img = Image.createImage(getClass().getResourceAsStream(fileName));
			} catch (Exception e) {
				e.printStackTrace();
			}
			ex1.printStackTrace();
		}
		return img;
	}

	/**
	 * Calculates rgb color
	 */
	private static int rgb(int r, int g, int b) {
		return (r << 16) | (g << 8) | b;
	}

	private static int themeColor(int color) {
		int result = color;
		// Level 0 forces white and level 10 black. Other levels keep the given color.
		if (Storage.level == 0) {
			result = 16777215;
		} else if (Storage.level == 10) {
			result = 0;
		}
		return result;
	}

	private static boolean isPlainTheme() {
		return Storage.level == 0 || Storage.level == 10;
	}

	/**
	 * Sets the specified size for the new font
	 */
	private void applyFontSize() {

		// initialize font object
		switch (fontSize) {
			case 1:
				this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				break;

			case 2:
				this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
				break;

			case 3:
				this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
				break;

			case 4:
				this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
				break;

			case 5:
				this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
				break;

			case 6:
				this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
				break;
		}

		// initialize the number of lines at the new font size
		this.fontHeight = this.font.getHeight();
		this.charWidths = CharWidthCache.forFont(this.font);
		this.lineCount = (screenHeight - 2 * UiTheme.getBarHeight()) / (this.font.getHeight() + 1) - 1;
		this.mLines = new String[this.lineCount];
		this.offsets = new int[this.lineCount + 1];

		// update the canvas bars
		this.barsHidden = true;
		setHidden(false);
	}

	static void initReader(ReaderCanvas reader, InputStream in) {
		int i;

		for (i = 0; i < reader.lineCount; i++) {
			reader.offsets[i] = 0;
			reader.mLines[i] = null;
		}
		reader.offsets[reader.lineCount] = 0;
		if (reader.buffer != null) {
			reader.buffer = null;
		}
		try {
			reader.buffer = new ReaderBuffer(in);
			reader.encoding = "windows-1251";
			// The signed bytes -17, -69, -65 are 0xEF 0xBB 0xBF, the UTF-8 byte order mark.
			if (ReaderBuffer.size > 2 && ReaderBuffer.data[0] == -17 && ReaderBuffer.data[1] == -69 && ReaderBuffer.data[2] == -65)
				reader.encoding = "UTF-8";
			else if (reader.hasUtf8Markers())
				reader.encoding = "UTF-8";
			reader.decoder = new CharDecoder(reader.buffer, reader.encoding);
			// A negative saved offset is clamped to the stream start.
			if (reader.firstOffset < 0) {
				reader.firstOffset = 0;
			}
			ReaderBuffer.position = reader.firstOffset;
			if (in != null) {
				reader.loadPage(reader.wordWrap);
				reader.repaint();
			}
			Main.midlet.dsp.setCurrent(reader);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

}
