package com.caldelin.bias.impl;

import bias.app.ServiceImplBase;
import bias.app.sitestats.SiteStatisticsService;

import java.util.Date;

/** Placeholder site statistics implementation. All counts are reported as zero. */
public class SiteStatisticsServiceImpl extends ServiceImplBase implements SiteStatisticsService
{
    /**
     * The value is fixed, so serialized forms stay compatible as long as it is unchanged.
     */
    private final static long serialVersionUID = 1L;

    /**
     * Retrieves the number of logons in the system since a given date.
     * @param fromdate The starting date.
     * @return Always zero in this implementation.
     */
    @Override
    public int getLogonsSince(Date fromdate)
    throws Exception
    {
        // Returns 0 for any date, including null, and never throws despite the throws clause.
        return 0;
    }

    /**
     * Retrieves the number of logons of a given user since a given date.
     * @param user Username.
     * @param fromdate The starting date.
     * @return Always zero in this implementation.
     */
    public int getUserLogons(String user, Date fromdate)
    throws Exception
    {
        // Returns 0 whatever the user and date, including null.
        return 0;
    }
}
