/*
 * Calls the activity's fetchLocation again when IpLookupCallback posts it ten seconds after a null
 * result.
 */
package com.cyvolio.vip.swjsq;

class IpLookupRetryRunnable implements Runnable
{
    final IpLookupCallback owner;

    IpLookupRetryRunnable(IpLookupCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.activity.fetchLocation();
    }
}
