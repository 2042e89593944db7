/*
 * Describes one channel and builds its four function adapters by reflection, each on first use. A
 * subclass supplies the code and version, and overrides the class getters for the parts it has.
 * Each adapter getter asks create() for an instance on its first call and stores the result in its
 * field. All four getters synchronize on the same channel object, so concurrent first calls build
 * only one instance per part. A null result is not remembered, so a missing or broken part is
 * tried again, and logged again, on every call.
 */
package com.drateno.sdk.adapter;

import com.drateno.android.sdk.kit.YLog;
import com.drateno.sdk.adapter.function.AccountAdapterBase;
import com.drateno.sdk.adapter.function.BasicAdapterBase;
import com.drateno.sdk.adapter.function.PayAdapterBase;
import com.drateno.sdk.adapter.function.UIAdapterBase;

/**
 * One channel: its code, its SDK version and the classes of its function adapters (account, basic,
 * pay, UI). Each adapter is created from its class on first use and then kept, so every caller gets
 * the same instance. A channel without a part returns null for its class, and the getter then
 * returns null.
 */
public abstract class ChannelAdapterBase {
    private static final String TAG = "[ChannelAdapterBase]";

    private AccountAdapterBase accountAdapter;
    private BasicAdapterBase basicAdapter;
    private PayAdapterBase payAdapter;
    private UIAdapterBase uiAdapter;

    /**
     * The code this channel is found under, e.g. "Drateno" (the CHANNEL_CODE config value).
     */
    public abstract String getChannelCode();

    public abstract String getSDKVersion();

    public Class<?> getAccountAdapterClass() {
        return null;
    }

    public Class<?> getBasicAdapterClass() {
        return null;
    }

    public Class<?> getPayAdapterClass() {
        return null;
    }

    public Class<?> getUIAdapterClass() {
        return null;
    }

    public synchronized AccountAdapterBase getAccountAdapter() {
        if (accountAdapter == null) {
            accountAdapter = create(getAccountAdapterClass(), AccountAdapterBase.class);
        }
        return accountAdapter;
    }

    public synchronized BasicAdapterBase getBasicAdapter() {
        if (basicAdapter == null) {
            basicAdapter = create(getBasicAdapterClass(), BasicAdapterBase.class);
        }
        return basicAdapter;
    }

    public synchronized PayAdapterBase getPayAdapter() {
        if (payAdapter == null) {
            payAdapter = create(getPayAdapterClass(), PayAdapterBase.class);
        }
        return payAdapter;
    }

    public synchronized UIAdapterBase getUIAdapter() {
        if (uiAdapter == null) {
            uiAdapter = create(getUIAdapterClass(), UIAdapterBase.class);
        }
        return uiAdapter;
    }

    /**
     * Creates an instance of clazz through its no-argument constructor. Returns null when clazz is
     * null or is not a working subclass of base.
     */
    private <T> T create(Class<?> clazz, Class<T> base) {
        if (clazz == null) {
            return null;
        }
        try {
            // getDeclaredConstructor() needs a no-argument constructor declared on clazz itself.
            // base.cast turns a class of the wrong type into a ClassCastException, so every
            // failure ends in the catch below: wrong type, abstract class, inaccessible
            // constructor or a constructor that throws.
            return base.cast(clazz.getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            // Only Exception is caught, so an Error raised while loading or initialising the class
            // still reaches the getter's caller.
            YLog.e(TAG, getChannelCode() + ": cannot create " + clazz.getName(), e);
            return null;
        }
    }
}
