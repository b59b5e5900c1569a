package com.caldelin.bias.impl;

import bias.app.ServiceImplBase;
import bias.app.sitestats.SiteStatisticsService;
import bias.security.UserList;

import java.util.Date;

/** Site statistics counted from the user activity log of the application. */
public class SiteStatisticsServiceImpl extends ServiceImplBase implements SiteStatisticsService
{
    /**
     * The value is fixed, so serialized forms stay compatible as long as it is unchanged.
     */
    private final static long serialVersionUID = 1L;

    /**
     * Retrieves the number of logons in the system since a given date.
     * @param fromdate The starting date.
     * @return The number of 'logon' events of the application's users since the date.
     */
    @Override
    public int getLogonsSince(Date fromdate)
    throws Exception
    {
        UserList users = getApplication().getRealm().getElementManager().getUsers(false);
        return getApplication().getServices().getUserLogService().countEvents(users, "logon", fromdate, null);
    }

    /**
     * Retrieves the number of logons of a given user since a given date.
     * @param user Username.
     * @param fromdate The starting date.
     * @return The number of 'logon' events of the user since the date.
     */
    public int getUserLogons(String user, Date fromdate)
    throws Exception
    {
        return getApplication().getServices().getUserLogService().countEvents(user, "logon", fromdate, null);
    }
}
