/*
 * Holds the views of one task list row, looked up once in getView and kept as the row's tag for
 * reuse.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class TaskViewHolder
{
    ImageView thumbnail;
    ImageView statusIcon;
    TextView nameText;
    TextView sizeText;
    TextView networkText;
    Button retryButton;
    Button deleteButton;
    
    ProgressBar progressBar;
}
