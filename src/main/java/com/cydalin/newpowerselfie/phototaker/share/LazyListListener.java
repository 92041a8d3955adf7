/*
 * Callback through which an owner is asked to refresh a LazyListView.
 */
package com.cydalin.newpowerselfie.phototaker.share;

//列表刷新监听
public interface LazyListListener {
    public void onRefresh(LazyListView view);
}
