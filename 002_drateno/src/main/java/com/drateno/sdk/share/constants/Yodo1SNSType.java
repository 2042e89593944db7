/*
 * Lists the share platforms, each with a single-bit value so that masks can combine them.
 */
package com.drateno.sdk.share.constants;

/**
 * The share platforms. getValue() is a bit flag, so the game asks for several platforms by adding
 * the values (ChannelShareInfo's shareplatform); Yodo1SNSTypeAll has every platform bit set and
 * Yodo1SNSTypeNone none.
 */
public enum Yodo1SNSType {
    Yodo1SNSTypeNone(0),
    Yodo1SNSTypeWeixinMoments(1),
    Yodo1SNSTypeWeixinContacts(1 << 1),
    Yodo1SNSTypeTencentQQ(1 << 2),
    Yodo1SNSTypeSinaWeibo(1 << 3),
    Yodo1SNSTypeFacebook(1 << 4),
    Yodo1SNSTypeInstagram(1 << 5),
    Yodo1SNSTypeTwitter(1 << 6),
    /**
     * (1 << 7) - 1 = 127 sets the seven bits from 1 to 64. For example, Yodo1SNSTypeFacebook plus
     * Yodo1SNSTypeTwitter is 16 + 64 = 80. A type is in a mask when mask & getValue() is nonzero,
     * which None's 0 never is.
     */
    Yodo1SNSTypeAll((1 << 7) - 1);

    private final int value;

    Yodo1SNSType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
