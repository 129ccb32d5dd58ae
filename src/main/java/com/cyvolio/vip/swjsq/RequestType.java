package com.cyvolio.vip.swjsq;

/**
 * Enum of request types used in Volley-based interfaces.
 */
public enum RequestType {

    /** Get information of bandwidth */
    GET_BANDWIDTH_INFO,

    /** Get information of try */
    GET_TRY_INFO,

    /** Request to enable accelerating */
    UPGRADE,

    /** Request to keep alive */
    KEEP_ALIVE,

    /** Request to disable accelerating */
    RECOVER,

    /** Portal request */
    PORTAL
}
