// Stand-in for XUpdate's update entry: newBuild(context).updateUrl(url).update() keeps the URL
// and logs the check; it opens no connection and shows no dialog.
package com.xuexiang.xupdate;

import android.content.Context;
import android.util.Log;

public class XUpdate {

    private static final String TAG = "XUpdate";

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context mContext;
        private String mUpdateUrl;

        Builder(Context context) {
            mContext = context;
        }

        public Builder updateUrl(String url) {
            mUpdateUrl = url;
            return this;
        }

        public void update() {
            Log.i(TAG, "update check for " + mContext.getPackageName() + " at " + mUpdateUrl);
        }
    }
}
