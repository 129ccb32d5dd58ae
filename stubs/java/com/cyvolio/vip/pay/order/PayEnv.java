// Stand-in for the maker's order SDK: the payment environment handed to a WeChat request.
package com.cyvolio.vip.pay.order;

public class PayEnv {
    private static final PayEnv INSTANCE = new PayEnv();

    private PayEnv() {
    }

    public static PayEnv getInstance() {
        return INSTANCE;
    }
}
