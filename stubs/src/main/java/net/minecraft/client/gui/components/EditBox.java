// Stand-in for Minecraft's EditBox (Minecraft is not rebuilt here): it holds its text, the maximum length and the text colour.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
	private String value = "";
	private int maxLength = 32;
	private int textColor = 0xFFE0E0E0;
	private Consumer<String> responder;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(message);
	}

	public String getValue() {
		return value;
	}

	/** Text beyond the maximum length is cut; the responder hears of the change. */
	public void setValue(String text) {
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		if (responder != null) {
			responder.accept(value);
		}
	}

	public void setMaxLength(int maxLength) {
		// The current text is kept here even when it is longer. Minecraft's setMaxLength cuts it
		// to the new length.
		this.maxLength = maxLength;
	}

	/** Nothing is rendered, so there is no cursor to move. */
	public void moveCursorToStart(boolean select) {
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int argb) {
		textColor = argb;
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}
}
