package com.cydalin.newpowerselfie.phototaker.preview;

/**
 * Empty class with no members; nothing in this file refers to it.
 */
class ColorTextureAdapter$1 {
}
