/*
 * Caches one category cell's highlight background view and its label.
 */
package com.cydalin.newpowerselfie.phototaker.preview;

import android.view.View;
import android.widget.TextView;

public class EffectViewHolder {
	View background;
	TextView label;
}
