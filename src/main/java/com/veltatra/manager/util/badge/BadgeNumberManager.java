/*
 * Chooses one badge-count strategy per process from Build.MANUFACTURER and sends every set or
 * clear through it. Callers get a thin wrapper from from(context) that only stores the context and
 * passes it to the shared strategy on each call. Manufacturers that match no branch get a strategy
 * whose methods do nothing, so badge calls on those devices are silently ignored.
 */
package com.veltatra.manager.util.badge;

import android.content.Context;
import android.os.Build;

public class BadgeNumberManager {
    /**
     * Assigned once, in the static block, when the class loads, and shared by every wrapper
     * instance; nothing shown reassigns it.
     */
    private static Impl IMPL;

    static {
        String manufacturer = Build.MANUFACTURER;
        // Branches are tested in order and the first match wins; equalsIgnoreCase ignores case, so
        // every casing of a tested string matches the same branch.
        if (manufacturer.equalsIgnoreCase("HUAWEI") || manufacturer.equalsIgnoreCase("Huawei") || manufacturer.equalsIgnoreCase("HONOR")) {
            IMPL = new ImplHuaWei();
        } else if (manufacturer.equalsIgnoreCase("Xiaomi")) {
            IMPL = new ImplXiaomi();
        } else if (manufacturer.equalsIgnoreCase("HXY")) {
            IMPL = new ImplG63();
        } else {
            IMPL = new ImplBase();
        }
    }

    private Context mContext;

    private BadgeNumberManager(Context context) {
        mContext = context;
    }

    /**
     * Each call builds a new wrapper; the context is kept as given and handed to every Impl call
     * made through it.
     */
    public static BadgeNumberManager from(Context context) {
        return new BadgeNumberManager(context);
    }

    public void setBadgeNumber(int badgeNumber) {
        IMPL.setBadgeNumber(mContext, badgeNumber);
    }

    public void clearBadgeNumber() {
        IMPL.clearBadgeNumber(mContext);
    }

    /**
     * Both methods take the caller's context on every call, and the shown implementations keep no
     * per-instance state.
     */
    interface Impl {
        void setBadgeNumber(Context context, int badgeNumber);
        void clearBadgeNumber(Context context);
    }

    /**
     * Fallback for unmatched manufacturers: both methods are empty.
     */
    static class ImplBase implements Impl {
        @Override
        public void setBadgeNumber(final Context context, final int badgeNumber) {

        }

        @Override
        public void clearBadgeNumber(final Context context) {

        }
    }

    static class ImplHuaWei implements Impl {
        @Override
        public void setBadgeNumber(final Context context, final int badgeNumber) {
            BadgeNumberManagerHuaWei.setBadgeNumber(context, badgeNumber);
        }

        /**
         * Clearing on this branch is a set with count 0, while ImplXiaomi and ImplG63 cancel their
         * notification instead.
         */
        @Override
        public void clearBadgeNumber(final Context context) {
            BadgeNumberManagerHuaWei.setBadgeNumber(context, 0);
        }
    }

    static class ImplXiaomi implements Impl {
        @Override
        public void setBadgeNumber(final Context context, final int badgeNumber) {
            BadgeNumberManagerXiaomi.setBadgeNumber(context, badgeNumber);
        }

        @Override
        public void clearBadgeNumber(final Context context) {
            BadgeNumberManagerXiaomi.clearBadgeNumber(context);
        }
    }

    static class ImplG63 implements Impl {
        @Override
        public void setBadgeNumber(final Context context, final int badgeNumber) {
            BadgeNumberManagerG63.setBadgeNumber(context, badgeNumber);
        }

        @Override
        public void clearBadgeNumber(final Context context) {
            BadgeNumberManagerG63.clearBadgeNumber(context);
        }
    }
}
