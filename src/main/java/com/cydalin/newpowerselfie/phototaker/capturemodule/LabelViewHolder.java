/*
 * Caches a category cell's text and highlight views so LabelAdapter can reuse them.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.view.View;
import android.widget.TextView;

public class LabelViewHolder
{
	TextView label;
	View indicator;
}
