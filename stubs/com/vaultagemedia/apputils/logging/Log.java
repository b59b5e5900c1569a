/* Stand-in for the outside library com.vaultagemedia.apputils.logging: only the members BIAS calls. */
package com.vaultagemedia.apputils.logging;

/**
 * A destination for log lines.
 */
public interface Log
{
    void log(String message);
}
