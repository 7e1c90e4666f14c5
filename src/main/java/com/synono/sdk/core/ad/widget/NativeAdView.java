/*
 * Shows a native ad image inside a FrameLayout whose layout is inflated by resource name. Each
 * constructor ends in initView, which looks up the layout id and the image view id by name through
 * ResourcesUtils. Callers must call attachViewGroup before handleView, because handleView reads
 * adMetaData, which stays null until attach sets it.
 */
package com.synono.sdk.core.ad.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.synono.sdk.core.ad.data.ADMetaData;
import com.synono.sdk.openapi.base.open.utils.GlideUtils;
import com.synono.sdk.openapi.base.open.utils.ResourcesUtils;

public class NativeAdView extends FrameLayout {
    public ImageView imageView;
    public ADMetaData adMetaData;
    public NativeAdView(Context context) {
        super(context);
        initView(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so inflation happens once, in the three-argument
        // constructor.
        this(context,attrs,0);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context){
        inflate(context,  ResourcesUtils.getLayoutId(context,"jy_sdk_nativead_layout"),this);
        this.imageView = findViewById(ResourcesUtils.getViewID(context,"jy_sdk_ad_app_image"));
    }

    /**
     * 将当前View绑定到指定ViewGroup
     * @param viewGroup 需要被绑定的ViewGroup
     * @param adMetaData 广告信息
     */
    public void attachViewGroup(ViewGroup viewGroup, ADMetaData adMetaData){
        // Clears the target so this view becomes its only child; addView still throws
        // IllegalStateException if this view already has another parent.
        if (viewGroup.getChildCount() > 0) {
            viewGroup.removeAllViews();
        }
        viewGroup.addView(this);
        this.adMetaData = adMetaData;
    }

    /**
     * 处理View，加载资源
     */
    public void handleView(){
        // A null or empty image URL skips loading, leaving the image view as the layout defines
        // it.
        if(!TextUtils.isEmpty(adMetaData.getImgUrl()))
        loadImage(this.imageView,adMetaData.getImgUrl());
    }

    /**
     * 加载图片
     */
    public void loadImage(ImageView imageView,String url){
        // Null guard lets callers pass an unset URL or missing view without a crash; the two null
        // arguments are passed to GlideUtils unchanged.
        if(url == null || imageView == null){
            return;
        }
        GlideUtils.getInstance().withContextIntoImageView(getContext(), url,null,null,imageView);
    }

}
