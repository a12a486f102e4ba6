/*
 * Forwards an earned reward from a rewarded ad to AdManager's rewarded callback. It adds the
 * mediation adapter name from the response info captured when the show began.
 */
package ads;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardEarnedListener implements OnUserEarnedRewardListener {
    public final ResponseInfo ri;
    public RewardEarnedListener(ResponseInfo ri) {
        this.ri = ri;
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        String adapter = ri.getMediationAdapterClassName();
        if (AdManager.rewardedCallback != null) {
            // Status 6 is sent before the reward details.
            AdManager.rewardedCallback.onStatus(6, 0);
            AdManager.rewardedCallback.onReward(rewardItem.getType(), rewardItem.getAmount(), adapter);
        }
    }
}
