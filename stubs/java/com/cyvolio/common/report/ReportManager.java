// Stand-in for the maker's report SDK: the app only initialises it, so it does nothing.
package com.cyvolio.common.report;

import android.content.Context;

public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int businessType, String product, String clientVersion,
            String peerId) {
    }
}
