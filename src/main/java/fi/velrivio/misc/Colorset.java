/*
 * Holds one color scheme: three int colors for header, background and text, a readable label for
 * each color, and a name. The constructor fills the six color fields through their setters. It
 * never sets the name, so getName returns null until setName is called.
 */
package fi.velrivio.misc;

public class Colorset {


	private int header;
	private int background;
	private int text;

	private String headerString;
	private String backgroundString;
	private String textString;
	
	/**
	 * Stays null for the three sets Colors builds, because neither the constructor nor Colors
	 * assigns it.
	 */
	private String name;



	/**
	 * Argument order is header, background and text colors, then their labels in the same order.
	 */
	public Colorset(int _header, int _background, int _text, String _headerString, String _backgroundString, String _textString) {
		setHeader(_header);
		setBackground(_background);
		setText(_text);
		setHeaderString(_headerString);
		setBackgroundString(_backgroundString);
		setTextString(_textString);
	}

	public int getHeader() {
		return header;
	}

	public void setHeader(int header) {
		this.header = header;
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	public int getText() {
		return text;
	}

	public void setText(int text) {
		this.text = text;
	}

	public String getHeaderString() {
		return headerString;
	}

	public void setHeaderString(String headerString) {
		this.headerString = headerString;
	}

	public String getBackgroundString() {
		return backgroundString;
	}

	public void setBackgroundString(String backgroundString) {
		this.backgroundString = backgroundString;
	}

	public String getTextString() {
		return textString;
	}

	public void setTextString(String textString) {
		this.textString = textString;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
