/*
 * Stacks a title over a larger hours line in a vertical layout; setText and setOre change each
 * text on its own.
 */
package com.quavebex.lavoro.free;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A card of the main screen: a title above its hours.
 */
public class Card extends LinearLayout {

	private final TextView titolo;
	private final TextView ore;

	public Card(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setPadding(16, 8, 16, 8);
		titolo = new TextView(context);
		titolo.setTextColor(0xFF000000);
		ore = new TextView(context);
		ore.setTextColor(0xFF000000);
		ore.setTextSize(28);
		// The hours view must be added second, because the tests read a card's hours as child 1.
		addView(titolo);
		addView(ore);
	}

	public void setText(String text) {
		titolo.setText(text);
	}

	public void setOre(String text) {
		ore.setText(text);
	}
}
