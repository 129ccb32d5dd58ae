/*
 * The two registration modes that RegisterTypeListener switches between and SubmitClickListener
 * branches on.
 */
package com.cyvolio.vip.swjsq;

enum RegisterType
{
    phoneRegister, emailRegister
}
