/*
 * Picks a numeric id for the running device by matching Build brand, model, device and fingerprint
 * strings against a fixed table, and stores it in the public static deviceId. This runs the first
 * time the class is initialized. Devices that match no entry keep 0. getDeviceFamily keeps only
 * the top byte of that id, so one test covers a whole family. phoneType starts as GSM and is
 * replaced only when detectPhoneType is called with a Context.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

public class DeviceIdentifier {
    /**
     * Written by the static initializer; 0 means no table entry matched.
     */
    public static int deviceId  = 0;
    public static int phoneType = TelephonyManager.PHONE_TYPE_GSM;
    private static final String TAG = "DeviceHelper";

    static {
        // Runs at class initialization, so deviceId is already set when getDeviceFamily or the
        // field is first read through this class. The result is logged in hex.
        detectDeviceId();
        Log.i(TAG, String.format("Device ID = %x", deviceId));
    }
    /**
     * Masks with 0xff000000, clearing the low 24 bits; an unmatched device gives family 0.
     */
    public static int getDeviceFamily() {
        return deviceId & 0xff000000;
    }

    /**
     * The first matching branch wins. That is why exact model-and-carrier pairs are tested before
     * the general samsung branch, and why longer HTC names come before the shorter ones they
     * contain. The return value mirrors the static field.
     */
    private static int detectDeviceId() {
        if (deviceId == 0) {
            // Logs each Build field the matching could use, at verbose level.
            Log.v(TAG, "Device: " + Build.DEVICE);
            Log.v(TAG, "Boand: " + Build.BOARD);
            Log.v(TAG, "Brand: " + Build.BRAND);
            Log.v(TAG, "CPU_abi: " + Build.CPU_ABI);
            Log.v(TAG, "Display: " + Build.DISPLAY);
            Log.v(TAG, "Host: " + Build.HOST);
            Log.v(TAG, "ID: " + Build.ID);
            Log.v(TAG, "Model: " + Build.MODEL );
            Log.v(TAG, "Product: " + Build.PRODUCT);
            Log.v(TAG, "Tags: " + Build.TAGS);
            Log.v(TAG, "Fingerprint: " + Build.FINGERPRINT);

            // Model and device comparisons keep their case. Brand is lowercased with a fixed
            // English locale, so the contains checks against lowercase names do not depend on the
            // user's language.
            String device = Build.DEVICE;
            String fingerprint = Build.FINGERPRINT;

            String model = Build.MODEL;
            String brand = Build.BRAND.toLowerCase(Locale.ENGLISH);

            // the top byte of an id is the device family, the rest the model
            if(brand.contains("meizu")){
                // Both ifs are tested, but a device name can match at most one. A meizu device
                // named neither way keeps 0.
                if(device.equalsIgnoreCase("m9"))
                    deviceId = 16777225;

                if(device.equalsIgnoreCase("mx"))
                    deviceId = 16777226;

            }else if(model.equals("SPH-l710") && brand.equalsIgnoreCase("Sprint")){
                // Exact, case-sensitive model equality is combined with a case-insensitive carrier
                // brand. These pairs must stay ahead of the brand-wide samsung branch, which would
                // otherwise claim them.
                deviceId = 33592082;
            }else if(model.equals("IM-A850K")){
                deviceId = 234881024;
            }else if(model.equals("SGH-I747") && brand.equalsIgnoreCase("AT&T")){
                deviceId = 33592083;
            }else if(model.equals("SGH-T999") && brand.equalsIgnoreCase("T-Mobile")){
                deviceId = 33592084;
            }else if(model.equals("SCH-I535") && brand.equalsIgnoreCase("Verizon")){
                deviceId = 33592081;
            }else if(model.equals("SCH-I939") && brand.equalsIgnoreCase("samsung")){
                deviceId = 33592097;
            }else if(brand.contains("samsung")){
                // Samsung models match with contains, so a model string with a suffix takes the
                // entry of the name it contains. Unknown samsung models get the brand's base id in
                // the final else.
                if(model.contains("GT-I9000")){
                    deviceId = 33591296;
                }else if(model.contains("GT-I9001")){
                    deviceId = 33591297;
                }else if(model.contains("GT-I9008")){
                    deviceId = 33591304;
                }else if(model.contains("GT-I9018")){
                    deviceId = 33591320;
                }else if(model.contains("GT-I9023")){
                    deviceId = 33591331;
                }else if(model.contains("GT-I9100")){
                    deviceId = 33591552;
                }else if(model.contains("GT-I9020")){
                    deviceId = 33591328;

                }else if(model.contains("GT-I9300")){
                    deviceId = 33592064;
                }else if(model.contains("GT-P1000")){
                    deviceId = 33558528;
                }else if(model.contains("GT-P6201")){
                    deviceId = 33579521;
                }else if(model.contains("SGH-T999")){
                    deviceId = 33556889;
                }else if(model.contains("GT-S5830")){
                    deviceId = 33593600;
                }else if (model.contains("GT-I9505")) {
                    deviceId = 33592581;
                }else if(model.contains("SM-N900")){
                    deviceId = 33560832;
                }else if(model.contains("GT-I8262")){
                    deviceId = 33587810;
                }else if(model.contains("GT-I8262D")){
                    deviceId = 33587811;
                }else if(model.contains("GT-I9190")){
                    deviceId = 33591696;
                }else if(model.contains("GT-I9100")){
                    deviceId = 33591552;
                }else{
                    deviceId = 33554432;
                }
            }else if (brand.contains("htc")) {
                // "HTC One S" and "HTC One X" are tested before "HTC One", which would otherwise
                // catch them through contains.
                if (model.contains("HTC Desire")) {
                    deviceId = 83886087;
                } else if (model.contains("HTC EVO 3D")) {
                    deviceId = 83886144;
                } else if (model.contains("HTC Hero")) {
                    deviceId = 83886083;
                } else if (model.contains("HTC Legend")) {
                    deviceId = 83886086;
                } else if (model.contains("HTC Sensation XL")) {
                    deviceId = 83886160;
                } else if (model.contains("HTC Z560e") || model.contains("HTC One S")) {
                    deviceId = 83886192;
                } else if (model.contains("HTC One X")) {
                    deviceId = 83886176;
                } else if (model.contains("HTC One")) {
                    deviceId = 83886208;
                }else {
                    deviceId = 83886080;
                }
            } else if (brand.contains("moto")) {
                // Unmatched moto models fall to the brand's base id in the final else.
                if (model.contains("Milestone")) {
                    deviceId = 117440513;
                } else if (model.contains("ME722")) {
                    deviceId = 117440514;
                } else if (model.contains("MB525")) {
                    deviceId = 117440515;
                } else if (model.contains("ME811")) {
                    deviceId = 117440516;
                } else if (model.contains("XT720")) {
                    deviceId = 117440518;
                } else if (model.contains("XT701")) {
                    deviceId = 117440517;
                }  else {
                    deviceId = 117440512;
                }

            } else if (brand.contains("huawei")) {
                // Matches Build.DEVICE rather than the model, mostly with exact equals. There is
                // no else, so unmatched huawei devices keep 0.
                if (device.equals("hwu8860")) {
                    deviceId = 67143776;
                } else if (device.equals("U8110")) {
                    deviceId = 67141904;
                } else if (device.equals("hwc8813")) {
                    deviceId = 67141907;
                } else if(device.contains("hwu8800")){
                    deviceId = 67143680;
                } else if(device.contains("p6")){
                    deviceId = 67108870;
                }
            }else if(model.equals("LG-P999")){
                deviceId = 218103809;
            }else if(brand.contains("intel")){
                deviceId = 167772160;
            }else if(fingerprint.contains("U880") && fingerprint.contains("ZTE")){
                deviceId = 50333824;
            }else if(brand.contains("xiaomi")  &&  model.contains("MI-ONE Plus")){
                deviceId = 100663296;
            }else if(model.contains("U9GTS_A")){
                deviceId = 134217729;
            } else if(model.contains("LT26i")){
                deviceId = 150994945;
            } else if (model.equals("T580") && brand.equalsIgnoreCase("K-Touch")) {
                deviceId = 184549377;
            } else if (model.equalsIgnoreCase("Meitu Kiss")) {
                deviceId = 201326592;
            }

        }
        return deviceId;
    }


    /**
     * Replaces the GSM default with the telephony service's phone type. PHONE_TYPE_NONE, reported
     * by devices without telephony, is logged as a tablet.
     */
    public static void detectPhoneType(Context context) {
        TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneType = teleManager.getPhoneType();

        if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
            Log.i(TAG, "is Tablet!");
        } else {
            Log.i(TAG, "is phone!");
        }
    }

}
