/*
 * Enum of login kinds, each carrying a numeric value, a display name and a channel code; getEntry
 * maps a numeric value back to its constant.
 */
package com.drateno.android.sdk.constants;

public enum LoginType {
    Channel(0, "支付渠道账号登陆", "Channel"),
    Device(1, "设备登陆", "Device"),
    /**
     * The values are not contiguous because 2 is unused, so getEntry(2) returns Channel.
     */
    Drateno(3, "Acme账号登录", "Drateno"),
    Google(4, "Google账号登录", "Google"),
    QQ(5, "QQ账号登录", "QQ"),
    Wechat(6, "微信账号登录", "WECHAT"),
    Sina(7, "新浪微博账号登录", "SINA");

    private final String channelCode;
    private final String name;
    private final int value;

    private LoginType(int value, String name, String channelCode) {
        this.value = value;
        this.name = name;
        this.channelCode = channelCode;
    }

    public static LoginType getEntry(int value) {
        LoginType[] types = values();
        int length = types.length;

        for (int i = 0; i < length; ++i) {
            LoginType type = types[i];
            if (value == type.value()) {
                return type;
            }
        }

        // An unmatched value, such as 2 or -1, yields Channel instead of null.
        return Channel;
    }

    public String getName() {
        return this.name;
    }

    /**
     * This returns the display name rather than the constant name, so
     * LoginType.valueOf(type.toString()) throws.
     */
    public String toString() {
        return this.name;
    }

    public int value() {
        return this.value;
    }

    public String getChannelCode() {
        return this.channelCode;
    }
}
