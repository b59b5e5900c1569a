/* Stand-in for the outside library com.vaultagemedia.apputils: only the members BIAS calls. */
package com.vaultagemedia.apputils;

/**
 * Something that shows the progress of a long task. BIAS only holds a reference to one.
 */
public interface ProgressMeter
{
}
