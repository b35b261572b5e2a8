/* Stand-in for Google Mobile Ads (not served with this API here): only the members this app calls. No ad ever loads. */
package com.google.ads.mediation.admob;

/** Names the network whose extras bundle a request carries. */
public final class AdMobAdapter {
}
