/*
 * Static helpers that turn an AdRequestContext into stat events sent through StatReporter, each
 * carrying the context's reportContext parameters. reportClick reads a click position from the
 * scene JSON and attaches bits from buildFlags. reportConfirm and reportResult choose an event
 * code by outcome and attach crto only on the confirmed or successful branch.
 */
package com.qq.e.comm.plugin.dispatch;

import android.text.TextUtils;

import com.qq.e.comm.plugin.stat.DurationEvent;
import com.qq.e.comm.plugin.stat.StatEvent;
import com.qq.e.comm.plugin.stat.StatExtra;
import com.qq.e.comm.plugin.stat.StatReporter;

import org.json.JSONException;
import org.json.JSONObject;

class AdReporter {

    static void reportDuration(int eventType, long startTime, AdRequestContext context) {
        // A startTime of zero or less means no start was recorded, so nothing is reported.
        if (startTime > 0) {
            long duration = System.currentTimeMillis() - startTime;
            DurationEvent evt = new DurationEvent(eventType);
            evt.setParams(context.reportContext);
            evt.setDuration(duration);
            StatReporter.report(evt);
        }
    }

    static void reportClick(AdRequestContext ctx, boolean report) {
        // Position stays 0,0 when scene is empty or not valid JSON, and a missing key also gives 0
        // through optInt.
        int x = 0, y = 0;
        String scene = ctx.scene;
        if (!TextUtils.isEmpty(scene)) {
            try {
                JSONObject json = new JSONObject(scene);
                x = json.optInt("aa");
                y = json.optInt("ab");
            } catch (JSONException ignored) {
            }
        }

        StatEvent event = new StatEvent(4000000);
        StatExtra detail = new StatExtra(ctx.reportContext);
        detail.setPosition(x, y);
        event.setExtra(detail);
        event.setFlags(buildFlags(ctx, report));
        StatReporter.report(event);
    }

    static void reportConfirm(Boolean confirmType, int crto, AdRequestContext ctx) {
        // Three-way split on the boxed value: null, true and false each map to their own event
        // code, and only true carries crto.
        if (confirmType == null) {
            StatReporter.report(4000001, ctx.reportContext);
        } else if (confirmType) {
            StatReporter.reportWithValue(4000002, ctx.reportContext, crto);
        } else {
            StatReporter.report(4000003, ctx.reportContext);
        }
    }

    static void reportResult(boolean success, int crto, AdRequestContext ctx) {
        if (success) {
            StatReporter.reportWithValue(1101002, ctx.reportContext, crto);
        } else {
            StatReporter.report(1101001, ctx.reportContext);
        }
    }

    private static int buildFlags(AdRequestContext ctx, boolean report) {
        // Target bit: null or 0 gives 2, 1 gives 4, 2 gives 128, and any other value gives none.
        // Then report adds 32; otherwise entryType -999 (the builder default) adds 8, 2 adds 16
        // and 4 adds 64. Example: target 1, report false, entryType 2 gives 4|16 = 20.
        int flags = 0;
        if (ctx.downloadTarget == null || ctx.downloadTarget == 0) {
            flags |= 2;
        } else if (ctx.downloadTarget == 1) {
            flags |= 4;
        } else if (ctx.downloadTarget == 2) {
            flags |= 128;
        }

        if (report) {
            flags |= 32;
        } else {
            switch (ctx.entryType) {
                case -999:
                    flags |= 8;
                    break;
                case 2:
                    flags |= 16;
                    break;
                case 4:
                    flags |= 64;
                    break;
            }
        }
        return flags;
    }
}
