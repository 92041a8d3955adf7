// Stand-in for the obfuscated crash-reporting kit, which can't be had here: an empty object that
// is only handed to the stand-in a.a.a.a.e.
package com.a.a;

public class a_2 {
    public a_2() {
    }
}
