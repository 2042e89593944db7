/*
 * Declares the utility calls Unity makes through the bridge's utils() instance. The getters and
 * has-checks return values directly. showAlert, exit and verifyActivationcode answer through a
 * named Unity object and method.
 */
package com.drateno.bridge.interfaces;

/**
 * Utility calls from Unity: device and app info, online config, web pages, the channel's pages,
 * alerts, exit, activation codes, language and consent links.
 */
public interface Yodo1UtilsInterface {

    String getDeviceId();

    String getCountryCode();

    String getVersion();

    boolean IsChineseMainland();

    String getConfigParameter(String key);

    void moreGame();

    boolean hasMoreGame();

    void openCommunity();

    boolean hasCommunity();

    void openBBS();

    void openFeedback();

    void openReviewPage();

    void openWebPage(String url);

    /**
     * Takes up to three button labels. The result goes back to objectName.callbackMethod.
     */
    void showAlert(String title, String message, String positiveButton, String negativeButton,
                   String neutralButton, String objectName, String callbackMethod);

    void exit(String gameObject, String callbackName);

    void verifyActivationcode(String activationCode, String gameObject, String callbackName);

    void setLocalLanguage(String language);

    String getTermsLink();

    String getPolicyLink();

    void saveToNativeRuntime(String key, String valuePaireJson);
}
