package com.cyvolio.vip.swjsq;

import com.cyvolio.vip.swjsq.log.Utils;

import java.util.List;

/**
 * Fetch config of instruction list in background.
 */
class FetchConfigThread extends Thread {

    final InstructionActivity owner;

    FetchConfigThread(InstructionActivity activity) {
        owner = activity;
    }

    @Override
    public void run() {
        List<KeyValue> list = Utils.downloadHelpNodes(
                "http://stat.example/activity/helpnode_config_v2.xml");
        // A null or empty download keeps the current list and shows nothing new.
        if (list != null && list.size() > 0) {
            owner.list = list;
            owner.showContent();
        }
    }
}
