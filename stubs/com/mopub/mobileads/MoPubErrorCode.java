// Stand-in for the MoPub SDK's MoPubErrorCode (ad network service; not rebuilt).
package com.mopub.mobileads;

/**
 * Six codes only here; the SDK's enum has more, such as SERVER_ERROR.
 */
public enum MoPubErrorCode {
    NO_FILL("No ads found."),
    NETWORK_NO_FILL("Third-party network failed to provide an ad."),
    NETWORK_TIMEOUT("Third-party network failed to respond in a timely manner."),
    NETWORK_INVALID_STATE("Third-party network failed due to invalid internal state."),
    ADAPTER_CONFIGURATION_ERROR("Adapter configuration error."),
    UNSPECIFIED("Unspecified error.");

    private final String message;

    MoPubErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
