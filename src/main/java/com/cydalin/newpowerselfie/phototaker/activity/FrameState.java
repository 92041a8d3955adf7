/*
 * Plain holder of per-frame playback state; the constructor starts with an empty frame list, no
 * path, speed 1, done false and every counter at zero.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import java.util.ArrayList;

class FrameState {
    public int count;
    public boolean done;
    public ArrayList frames;
    public int index;// 帧序号
    public String path;// 帧图片路径
    public int position;// 帧位置
    public int speed;

    public FrameState() {
        this.frames = new ArrayList();
        this.path = null;
        this.count = 0;
        this.done = false;
        this.index = 0;
        this.speed = 1;
        this.position = 0;
    }
}
