/*
 * Groups fixed time-zone display names and locale codes as shared interface constants.
 */
package com.cydalin.newpowerselfie.helper;

public interface RegionConstants {
    String[] timeZoneNames = new String[]{"中国标准时间", "台北标准时间", "香港时间"};
    String[] localeCodes = new String[]{"zh_CN", "zh_TW"};
}
