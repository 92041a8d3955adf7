/*
 * Receives the result code a dialog reports when a button is clicked.
 */
package com.cydalin.newpowerselfie.phototaker.dialog;

public interface DialogResultListener {
    /**
     * @param id
     *      命令id
     */
    public void onChoice(int id);
}
