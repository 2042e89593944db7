/*
 * Carries the share request as plain mutable fields with getters and setters and no checks. Any
 * String may be null, and shareplatform starts at 0, the value of Yodo1SNSTypeNone. shareTo reads
 * only the title, description, link and image path, testing each with TextUtils.isEmpty so that
 * null and empty behave alike.
 */
package com.drateno.sdk.share.entry;

/**
 * What the game shares: title, description, link, a local image, and for the poster the QR code
 * text, the QR logo and the icon (asset names). shareplatform is the sum of the Yodo1SNSType values
 * to offer; needCompositeImg asks for a poster built from the image, logo, icon and QR code.
 */
public class ChannelShareInfo {
    private String shareTitle;
    private String shareDesc;
    private String shareUrl;
    /**
     * A file path, not an asset name: shareTo sends the image only when this names an existing
     * file.
     */
    private String imgPath;
    private String iconName;
    private String qrShareLogo;
    private String qrText;
    /**
     * A mask of Yodo1SNSType values; for example 1 + 4 = 5 selects Yodo1SNSTypeWeixinMoments and
     * Yodo1SNSTypeTencentQQ.
     */
    private int shareplatform;
    private boolean needCompositeImg;
    private boolean isShareMoments;
    private boolean isSharePic;

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getQrShareLogo() {
        return qrShareLogo;
    }

    public void setQrShareLogo(String qrShareLogo) {
        this.qrShareLogo = qrShareLogo;
    }

    public String getQrText() {
        return qrText;
    }

    public void setQrText(String qrText) {
        this.qrText = qrText;
    }

    public int getshareplatform() {
        return shareplatform;
    }

    /**
     * Stores the mask as given; bits beyond those of Yodo1SNSTypeAll are not rejected.
     */
    public void setshareplatform(int shareplatform) {
        this.shareplatform = shareplatform;
    }

    public boolean isNeedCompositeImg() {
        return needCompositeImg;
    }

    public void setNeedCompositeImg(boolean needCompositeImg) {
        this.needCompositeImg = needCompositeImg;
    }

    /**
     * Set when the share goes to WeChat Moments rather than to a contact.
     */
    public void setIsShareMoments(boolean isShareMoments) {
        this.isShareMoments = isShareMoments;
    }

    /**
     * Set when the image, not only the text and link, is to be shared.
     */
    public void setIsSharePic(boolean isSharePic) {
        this.isSharePic = isSharePic;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as the text null, so the output tells unset
        // fields apart from empty ones.
        return "ChannelShareInfo{shareTitle=" + shareTitle + ", shareDesc=" + shareDesc + ", shareUrl=" + shareUrl
                + ", imgPath=" + imgPath + ", iconName=" + iconName + ", qrShareLogo=" + qrShareLogo
                + ", qrText=" + qrText + ", shareplatform=" + shareplatform + ", needCompositeImg=" + needCompositeImg
                + ", isShareMoments=" + isShareMoments + ", isSharePic=" + isSharePic + "}";
    }
}
