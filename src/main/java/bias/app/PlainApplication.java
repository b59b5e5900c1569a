/*
 * Exposes only an application's name and its configuration, the two things services, loggers and
 * sessions read from it.
 */
package bias.app;

import java.io.Serializable;

/**
 * The plain view of an application that services, loggers and sessions are given. Application is
 * its implementation.
 */
public interface PlainApplication extends Serializable
{
    public String getName();

    public ApplicationConfiguration getConfiguration();
}
