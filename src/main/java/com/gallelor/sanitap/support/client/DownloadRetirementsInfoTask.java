/*
 * Downloads, on a background thread, the information JSON for each structure code passed to
 * execute, one blocking request at a time, and parses each "body" array into a
 * RetirementStructureInfo. After each structure, progress goes to an optional delegate on the UI
 * thread; at the end the delegate gets the parsed results plus the raw arrays kept in _rawDatas.
 * Set the delegate before execute so no callbacks are missed.
 */
package com.gallelor.sanitap.support.client;

import android.os.AsyncTask;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.gallelor.sanitap.wrapper.retirement_structure.RetirementStructureInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadRetirementsInfoTask extends AsyncTask<String, Integer, RetirementStructureInfo[]> {
    public void setDelegate(DownloadRetirementsInfoTaskDelegate delegate) {
        _delegate = delegate;
    }

    private AQuery _aQuery;
    private JSONArray[] _rawDatas;
    private int _structureCount;
    private DownloadRetirementsInfoTaskDelegate _delegate;

    public DownloadRetirementsInfoTask(AQuery aQuery) {
        _aQuery = aQuery;
    }

    @Override
    protected RetirementStructureInfo[] doInBackground(String... params) {
        // One slot per code, in the same order as the parameters.
        RetirementStructureInfo[] ret = new RetirementStructureInfo[params.length];
        _rawDatas = new JSONArray[params.length];
        _structureCount = params.length;
        int count = 0;

        for (String code : params) {
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
            cb.type(JSONObject.class);
            cb.expire(SaniTapClient.DEFAULT_CACHE_DURATION); // 5 minutes
            cb.timeout(SaniTapClient.DEFAULT_REQUEST_TIMEOUT); // 10 seconds
            cb.url(SaniTapClient.CASEDIRIPOSO_BASE_URL + "structure/" + code + "/information?_format=json");
            // Blocks until the request finishes, which is only acceptable because doInBackground
            // runs off the UI thread.
            _aQuery.sync(cb);
            JSONObject raw = cb.getResult();
            // A failed request turns the whole result into null rather than a partial array,
            // though _rawDatas still holds the arrays already fetched.
            if (raw == null) {
                ret = null;
                break;
            }
            try {
                JSONArray rawArr = raw.getJSONArray("body");
                _rawDatas[count] = rawArr;
                ret[count] = RetirementStructureInfo.fromJSON(rawArr);
            } catch (Exception e) {
                return null;
            }
            count++;
            // Reports the number of structures done so far, e.g. three codes give 1, 2, then 3.
            this.publishProgress(count);
        }

        return ret;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (_delegate != null)
            for (int progress : values)
                _delegate.downloadProgress(progress, _structureCount);
    }

    @Override
    protected void onPostExecute(RetirementStructureInfo[] retirementStructureInfos) {
        super.onPostExecute(retirementStructureInfos);
        // infos may be null after a failure while rawDatas is partly filled.
        if (_delegate != null)
            _delegate.downloadCompleted(retirementStructureInfos, _rawDatas);
    }

    public interface DownloadRetirementsInfoTaskDelegate {
        void downloadProgress(int count, int total);

        void downloadCompleted(RetirementStructureInfo[] infos, JSONArray[] rawDatas);
    }
}
