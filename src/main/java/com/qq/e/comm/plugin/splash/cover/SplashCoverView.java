/*
 * Builds the splash-screen cover overlay from a dynamic layout template, fills it with ad data,
 * and turns taps on its named elements into click codes for the listener. The constructor creates
 * the view, attaches the tap handler, then builds a payload whose nested dlInfo object carries the
 * video widget visibility, the skip button visibility and the remaining time. Later time updates
 * write into that same dlInfo object and rebind the whole payload. If view creation returns null,
 * no data is bound, getView returns null and time updates do nothing.
 */
package com.qq.e.comm.plugin.splash.cover;

import android.text.TextUtils;
import android.view.View;

import com.qq.e.comm.plugin.dynamiclayout.DynamicLayoutManager;
import com.qq.e.comm.plugin.splash.SplashAdData;
import com.qq.e.dl.layout.LayoutTemplate;
import com.qq.e.dl.ui.EventListener;
import com.qq.e.dl.ui.event.ViewEvent;
import com.qq.e.dl.ui.view.DynamicLayoutView;

import org.json.JSONException;
import org.json.JSONObject;

class SplashCoverView implements SplashAdComponent {

    /**
     * Holding the template in a nested class means it is parsed only when this class is first
     * used, and the parsed result is then shared by every cover view.
     */
    private static final class CoverTemplate {

        /**
         * The ${...} placeholders are filled from the bound payload: video_widget_url at the top
         * level, and the other values from the dlInfo object. The element ids in this template
         * must match the viewId strings that the tap handler in the constructor switches on.
         */
        static final LayoutTemplate template =
                DynamicLayoutManager
                        .getInstance()
                        .templateParser
                        .parse(
                                "{\"splash_cover\":{\"1\":\"GDTDLFrameLayout\",\"2\":[{\"1\":\"GDTDLImageView\",\"3\":112,\"4\":90,\"5\":12,\"8\":12,\"13\":6,\"15\":\"${dlInfo.videoWidgetVisibility}\",\"21\":[{\"22\":1,\"24\":\"videoWidget\"}],\"91\":\"${video_widget_url}\"},{\"1\":\"GDTDLImageView\",\"3\":42,\"4\":16,\"5\":12,\"7\":12,\"13\":5,\"92\":\"iVBORw0KGgoAAAANSUhEUgAAAFQAAAAgCAYAAACM2F8WAAAAAXNSR0IArs4c6QAAB/dJREFUaAXtWnlMlEcU7+5yCCw3KKccVlAEtaKIQL2KYjWCpOCRaIwxRqtVY0zqGW9JNDEixmJU/qEqQTQKKlBKRNEoYDgEue9CqUaQw0XOXfp7Gz8yrCv77QpVUibZzPHeXL9raDCKPsnmiAQpWz2TlX8ZqRq41b3ITwbsMgG1MEhLPkgvMgs0lCZQ8+wccmAN0ulZBgJK8d4bEbPO/mhJYeUA1w/WmwOYn9ymyWb8wYQqw0c5ZaHTXdq9/rF0tLg9ZSYcYEU+KYAHbGwg1qdPYlPFfK3ETgGJMf8XEfB1ekqqDSUHwi2ChInxtXkkMSFqxWcaVd+qjsbzXh9HfHi0yLzTdUozX5pnR8FejtRAVnY2Em0AfoqbgJkSTxUGMY1m8JlcOFRmXbrlJWkzl9hoS5Mp+mEF+bT6+X0BKB/yp9XKXzpzbuzi1MYWMZ9BqUaazClS2LdTuiGxfgcz+Lhrf7ynvoi2K1J7rPpxqjvkfXmvVUm7QEMWoGxPqUjXUyIBD7HnBnNknJuJ6KkVfOa/3WbJxCRQU5fS3S8MkOQfM8QGRCWk3jTsO4FeEoJqqRzGHTYzfNlR6dmTHRaVgbGKvfTuQjSIPjeItFzFXkfK+NsbnUa9+jp3Ouh6NoT2ERbzoO5fM76eFmxfyWbeFI3Y6WTVazX4S9xs34tyzdm8AyVKRwrfx3RXPq+BRyzRnAbZTrtS09Rjv9s4lvS5NBNZjd8OOnBDBZG9WZwSS3C/Ha7CZZh0+G6gSWdmfH+ex5eW8M6hL+d3RnupiQR4tMumxbExv2dNChlhUhfQo2sLgOgWGHHQt9W0X0rKhXSuTu+9y/LnfBAqsYzP7MYSKI6avZ9YT/WZE5MBN+d6MfbWS+n+ZQYgWPwrMKfNMXWqYC6uMZ2oXrVyz+fKlo1xF2ChRMB+bwc/NPY5ErwWOFiUOxk5cH8xPyOQyiShZ0p77MX/ULd/Ea8LyUIP4Fi0c0KJgLz8NcVUfGmuqi2IbpFNnOIOSw3W/MeCczuV10Ij/F2SX9cSNOpfqkSWlO4sA/wEo5QPRv1jf0QHc3Af1pYXJGGI9eZrhl9ImNMBGh7yFjO7HsIeyeXxz4XWMwxD5s5+Me0/EylBkF83Q+PlUw5sIHM7K7ZUZuYkZgAAAABJRU5ErkJggg==\"},{\"1\":\"GDTDLFrameLayout\",\"2\":[{\"1\":\"GDTDLSplashSkipView\",\"3\":-2,\"4\":-2,\"13\":48,\"timeLeft\":\"${dlInfo.timeLeft}\"}],\"3\":-2,\"4\":-2,\"6\":12,\"8\":12,\"13\":10,\"15\":\"${dlInfo.skipViewVisibility}\",\"21\":[{\"22\":1,\"24\":\"skipButton\"}]}],\"3\":-1,\"4\":-1,\"21\":[{\"22\":1,\"24\":\"container\"}],\"26\":\"${dlInfo.safeArea}\"}}\n");
    }

    private final DynamicLayoutView view;
    /**
     * This object is rebound as a whole every time the countdown changes.
     */
    private JSONObject payload;
    /**
     * This is the same object that is nested in the payload under "dlInfo", so updating it here
     * changes what the next bind shows.
     */
    private JSONObject dlInfo;

    SplashCoverView(SplashAdData splashAdData, SplashAdComponent.SplashAdListener listener) {
        view = DynamicLayoutManager.getInstance().createView(splashAdData.context, CoverTemplate.template, null);
        // A null value is read as not vertical, so the container tap then reports 1 rather than 5.
        boolean isVerticalType =
                splashAdData.verticalType.get() != null && splashAdData.verticalType.get().booleanValue();
        if (view != null) {
            view.setEventListener(
                    new EventListener() {
                        @Override
                        public boolean onEvent(ViewEvent event) {
                            // Only events of type 1 are handled. Any other type falls through to
                            // return false.
                            if (event.type == 1) {
                                String uiElementId = event.viewId;
                                // For example, a tap on "container" in a vertical ad reports 5,
                                // and "skipButton" always reports 2.
                                switch (uiElementId) {
                                    case "container":
                                        listener.onClick(isVerticalType ? 5 : 1);
                                        return true;
                                    case "skipButton":
                                        listener.onClick(2);
                                        return true;
                                    case "videoWidget":
                                        listener.onClick(8);
                                        return true;
                                }
                            }
                            // Ids and event types that are not listed here return false, so they
                            // are reported as not handled.
                            return false;
                        }
                    });

            try {
                payload = new JSONObject();

                dlInfo = new JSONObject();
                String videoWidgetUrl = splashAdData.getAdInfo().getVideoWidgetUrl();
                if (!TextUtils.isEmpty(videoWidgetUrl)) {
                    payload.put("video_widget_url", videoWidgetUrl);
                    dlInfo.put("videoWidgetVisibility", View.VISIBLE);
                } else {
                    // 2 hides the element in the layout template
                    dlInfo.put("videoWidgetVisibility", 2);
                }

                // Without this seed value, the first bind would have no timeLeft to show.
                putTimeLeft(dlInfo, splashAdData.getTimeLeft());

                // The built-in skip button is hidden when a custom skip view is set
                boolean skipViewVisible = !(splashAdData.customSkipViewEnabled && splashAdData.customSkipView != null);
                dlInfo.put("skipViewVisibility", skipViewVisible ? View.VISIBLE : 2);
                payload.put("dlInfo", dlInfo);

                // Binding happens only after every key is in place, so the first render sees all
                // the values together.
                view.bindData(payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void putTimeLeft(JSONObject dlInfo, long timeLeft) {
        // If dlInfo is null, the call is silently ignored instead of failing.
        if (dlInfo != null) {
            try {
                dlInfo.put("timeLeft", timeLeft);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View getView() {
        // Callers get the root of the dynamic layout, or null when the view could not be created.
        return view != null ? view.getRootView() : null;
    }

    @Override
    public void show(long delay) {
        // Showing the cover uses the delay as the remaining time and rebinds the layout, so the
        // countdown starts from that value.
        updateTimeLeft(delay);
    }

    @Override
    public void updateTimeLeft(long timeLeft) {
        if (view != null) {
            putTimeLeft(dlInfo, timeLeft);
            // Rebinding the full payload makes the template read the new value behind
            // ${dlInfo.timeLeft} again.
            view.bindData(payload);
        }
    }
}
