/*
 * Stand-in for an analytics service's tracker (not served by any registry): the app only holds a
 * field of this type, so the stand-in has no members and sends nothing.
 */
package analytics.tracking.core;

public class Tracker {
}
