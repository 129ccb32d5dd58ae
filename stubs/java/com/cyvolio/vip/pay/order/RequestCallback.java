// Stand-in for the maker's order SDK: receives the text of a price query.
package com.cyvolio.vip.pay.order;

public interface RequestCallback {
    void onResponse(String data);
}
