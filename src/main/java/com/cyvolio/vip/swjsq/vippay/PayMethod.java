/*
 * Names the two payment channels PayClickListener branches on: Alipay and WeChat.
 */
package com.cyvolio.vip.swjsq.vippay;

enum PayMethod {
	ALI_PAY,
  WEIXIN_PAY;
}
