// Stand-in for the ad service's reward: nothing in this stand-in ever grants one.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
