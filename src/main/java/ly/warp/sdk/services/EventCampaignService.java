package ly.warp.sdk.services;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ly.warp.sdk.io.models.LoyaltySDKDynatraceEventModel;
import ly.warp.sdk.utils.managers.WarplyEventBusManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Run by WorkManager once getSingleCampaign has reloaded the campaigns: tells the app over
 * EventBus, with an event named "campaigns_refreshed", so it can read the new lists.
 */
public class EventCampaignService extends Worker {

    public EventCampaignService(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Posts from the worker's background thread, so subscribers that need the main thread must ask
     * for it. Always succeeds, so WorkManager never retries it.
     */
    @Override
    public Result doWork() {
        LoyaltySDKDynatraceEventModel campaignsRefreshed = new LoyaltySDKDynatraceEventModel();
        campaignsRefreshed.setEventName("campaigns_refreshed");

        EventBus.getDefault().post(new WarplyEventBusManager(campaignsRefreshed));

        return Result.success();
    }
}
