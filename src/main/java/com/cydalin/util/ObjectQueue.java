/*
 * Marker interface that adds no members to the raw Queue type.
 */
package com.cydalin.util;

import java.util.Queue;

public interface ObjectQueue extends Queue {
}
