/*
 * Holds the capture effect choice, keeping the effect id in the "effect_type_id" preference (153
 * when nothing is stored) and announcing changes through notifyConfigUpdated from ConfigNotifier.
 * Setters notify only when the new value differs from the current one, so repeating the same value
 * stays silent.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import com.cydalin.newpowerselfie.effectengineserver.EffectRequirements;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;

public class CaptureEffectSettings extends ConfigNotifier {

    protected int effectTypeId;

    protected boolean liveEffect;

    protected int state;

    protected DecolorParams decolorParams;

    public CaptureEffectSettings() {
        this.effectTypeId = SharedPrefsUtil.getInt("effect_type_id",
                153);
        SharedPrefsUtil.putInt("effect_type_id", effectTypeId);
        liveEffect = SharedPrefsUtil.getBoolean("live_effect", true);
        SharedPrefsUtil.putInt("effect_type_id", effectTypeId);
    }

    /**
     * Uses effectTypeId only if EffectRequirements accepts it, otherwise falls back to the stored
     * id or 153; for example, an invalid id with nothing stored gives 153. With save false the
     * preferences are not touched, and unlike the default constructor liveEffect is not read, so
     * it stays false.
     */
    public CaptureEffectSettings(int effectTypeId, boolean save) {
        if (EffectRequirements.isValidEffectId(effectTypeId)) {
            this.effectTypeId = effectTypeId;
        } else {
            this.effectTypeId = SharedPrefsUtil.getInt("effect_type_id", 153);
        }
        if (save) {
            SharedPrefsUtil.putInt("effect_type_id", this.effectTypeId);
        }
        state = 0;
    }

    public void setEffectTypeId(int effectTypeId) {
        if (this.effectTypeId != effectTypeId) {
            this.effectTypeId = effectTypeId;
            SharedPrefsUtil.putInt("effect_type_id", this.effectTypeId);
            notifyConfigUpdated("EFFECT_ID", Integer.valueOf(this.effectTypeId));
        }
    }

    /**
     * Re-sends the current effect id under ASPECT_ID without changing any state, so listeners can
     * refresh when asked.
     */
    public void dispatchAspect() {
        notifyConfigUpdated("ASPECT_ID", Integer.valueOf(this.effectTypeId));
    }

    public void setDecolorParams(DecolorParams params) {
        // A copy is kept rather than params itself, so later edits to the caller's object are not
        // seen here and still count as a change on the next call.
        if (this.decolorParams == null || !this.decolorParams.equals(params)) {
            try {
                this.decolorParams = (DecolorParams) params.clone();
            } catch (CloneNotSupportedException e) {
                // DecolorParams is Cloneable, so this never happens
            }

            notifyConfigUpdated("DECOLOR_PARAM", this.decolorParams);
        }
    }

}
