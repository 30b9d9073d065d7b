/*
 * Looks up a resource id at run time by type and name through Resources.getIdentifier in the
 * context's own package. Views are then found by string, as in findViewById(MResource.getId(ctx,
 * "ll_alipay")). A name that is not defined yields 0.
 */
package com.base.bj.trpayjar.utils;

import android.content.Context;

/**
 * 按名字查找资源id，库的资源不依赖R类
 */
public class MResource {

    public static int getLayout(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getId(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    public static int getStyle(Context context, String name) {
        return getIdByName(context, "style", name);
    }

    private static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
