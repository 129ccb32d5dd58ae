/*
 * Names the two payment channels PayClickListenerNew branches on for VipPageActivityNew.
 */
package com.cyvolio.vip.swjsq.vippay;

enum PayMethodNew {
  ALI_PAY,
  WEIXIN_PAY;
}
