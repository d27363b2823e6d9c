/*
 * Bundles what a social sign-in needs: a provider, its access token and secret, an email and a
 * class name; two static helpers map providers to and from lowercase names.
 */
package com.beldarix.progress.network.registration;

public class RegistrationSocialParameters {

    public enum Provider { VK, FACEBOOK, TWITTER, GOOGLE }

    public final Provider provider;
    public final String accessToken;
    public final String accessTokenSecret;
    public final String email;
    /**
     * Not included in toString.
     */
    public final String className;

    public RegistrationSocialParameters(Provider provider, String accessToken, String accessTokenSecret, String email, String className) {
        this.provider = provider;
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
        this.email = email;
        this.className = className;
    }

    /**
     * A null provider throws NullPointerException at the switch; every enum constant has a case,
     * so the initial value is kept only if a constant is added without one.
     */
    public static String providerToString(Provider provider) {
        String result = "";
        switch (provider) {
            case VK:
                result = "vkontakte";
                break;
            case FACEBOOK:
                result = "facebook";
                break;
            case TWITTER:
                result = "twitter";
                break;
            case GOOGLE:
                result = "google";
                break;
        }
        return result;
    }

    /**
     * Matching is exact and case-sensitive: any other string, for example "Google" or "vk", falls
     * through to GOOGLE, and a null argument throws NullPointerException.
     */
    public static Provider providerFromString(String string) {
        return string.equals("vkontakte") ? Provider.VK
                : string.equals("facebook") ? Provider.FACEBOOK
                : string.equals("twitter") ? Provider.TWITTER
                : Provider.GOOGLE;
    }

    @Override
    public String toString() {
        return "RegistrationSocialParameters{" +
                "provider=" + provider +
                ", accessToken='" + accessToken + '\'' +
                ", accessTokenSecret='" + accessTokenSecret + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
