/*
 * Queues campaign usage records in the local database and uploads them one by one through the
 * shared ObjectStorage loop. It supplies the query, the delete and the row-to-object conversion
 * for this table. One eagerly created instance serves all callers.
 */
package com.veltero.access.storage;

import com.veltero.core.CampaignUsageLog;
import com.veltero.core.util.HashMapUtil;

import java.util.Date;
import java.util.HashMap;

public class CampaignUsageLogStorage extends ObjectStorage<CampaignUsageLog> {

    private static final String TAG = "CampaignUsageLogStorage";

    private static CampaignUsageLogStorage mInstance = new CampaignUsageLogStorage();

    public static CampaignUsageLogStorage getInstance()
    {
        return mInstance;
    }

    private CampaignUsageLogStorage()
    {
    }

    /**
     * Writes the record locally. Only if that write succeeds does SaveContinuation start an upload
     * pass.
     */
    public synchronized void storeImpressionInstance(String campaignId, int type, String src)
    {
        getLocalStorage().storeCampaignUsageLogAsync(campaignId, type, src).onSuccess(new SaveContinuation());
    }

    @Override
    protected CampaignUsageLog getObject(HashMap<String, Object> objectHashMap) {
        CampaignUsageLog campaignUsageLog = new CampaignUsageLog();
        campaignUsageLog.setCampaignId(HashMapUtil.getString(objectHashMap, CampaignUsageLogContract.CampaignUsageLog.COLUMN_NAME_CAMPAIGN_ID, null));
        campaignUsageLog.setType((int)HashMapUtil.getLongFromDoubleOrLongOrIntValue(objectHashMap, CampaignUsageLogContract.CampaignUsageLog.COLUMN_NAME_TYPE, 0));
        campaignUsageLog.setSrc(HashMapUtil.getString(objectHashMap, CampaignUsageLogContract.CampaignUsageLog.COLUMN_NAME_SRC, null));
        long dateTimeInMS = HashMapUtil.getLongFromDoubleOrLongOrIntValue(objectHashMap, CampaignUsageLogContract.CampaignUsageLog.COLUMN_NAME_INSTANCE_CREATED_ON_CLIENT, 0);
        campaignUsageLog.setInstanceCreatedOnClient(new Date(dateTimeInMS));

        return campaignUsageLog;
    }

    @Override
    protected void getNextObjectToUpload() {
        // Asks for the oldest queued row. QueryContinuation treats the result as a row only if the
        // list holds exactly one entry.
        getLocalStorage().getOldestCampaignUsageLogAsync().continueWith(new QueryContinuation());
    }

    @Override
    protected void deleteObjectWithId(int id) {
        getLocalStorage().deleteCampaignUsageLogWithIdAsync(id).continueWith(new DeleteContinuation());
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
