/*
 * Each subclass passes its ad type to the constructor and calls getModel, which reuses or creates
 * the model and then hands it this call's config, Activity and container; models stay in the map
 * as long as the wrapper lives, since destroy only tells the model and keeps it for reuse.
 */
package com.synono.sdk.core.ad.wrapper;

import android.app.Activity;
import android.view.ViewGroup;

import com.synono.sdk.core.ad.data.ADConfig;
import com.synono.sdk.core.ad.helper.ADLogHelper;
import com.synono.sdk.core.ad.model.ADBaseModel;
import com.synono.sdk.core.proxy.plugin.config.ADModelsConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the model of an ad position: one instance per platform and position id, created by the
 * class name that the platform's plugin registered for this wrapper's ad type, so that a preload
 * and the load after it meet in the same model.
 */
public abstract class ADBaseWrapper<M extends ADBaseModel> {

    public static final String NO_MODEL = "广告配置为空或该广告平台不支持此类广告";

    private final String mType;
    /**
     * Keyed by platform and adId: platform "tt" with adId "123" gives "tt/123"; sceneId is not in
     * the key, so all scenes of one position share a model.
     */
    private final Map<String, M> mModels = new HashMap<>();

    protected ADBaseWrapper(String type) {
        mType = type;
    }

    /**
     * The position's model, set up for this call; null (logged) for an empty config or a
     * platform with no model of this type.
     */
    @SuppressWarnings("unchecked")
    protected M getModel(Activity activity, ViewGroup viewGroup, ADConfig config) {
        M model = findModel(config);
        if (model == null && config != null) {
            String className = ADModelsConfig.getAdModel(mType, config.platform);
            try {
                if (className != null) {
                    // Class-not-found, instantiation and access errors are caught below; only a
                    // made model is stored, so a failed creation is tried again on the next call.
                    model = (M) Class.forName(className).newInstance();
                    mModels.put(config.platform + "/" + config.adId, model);
                }
            } catch (Exception e) {
                ADLogHelper.e("广告模型创建失败：" + className + "，" + e);
            }
        }
        if (model == null) {
            ADLogHelper.e(NO_MODEL + "：" + mType + "，" + config);
            return null;
        }
        model.mConfig = config;
        model.setActivity(activity);
        model.setViewGroup(viewGroup);
        return model;
    }

    /**
     * The position's model if one was made, else null.
     */
    protected M findModel(ADConfig config) {
        return config == null ? null : mModels.get(config.platform + "/" + config.adId);
    }

    public void destroy(ADConfig config) {
        M model = findModel(config);
        if (model != null) {
            model.destroy(config.sceneId);
        }
    }
}
