package vn.soldavio.tracking.utils;

/**
 * Kinds of tracking request; NONE only checks in with the stored id.
 */
public enum EventType {
	/**
	 * TrackingTask sends name() as the "type" param, so renaming a constant changes what the
	 * server receives.
	 */
	NONE, TRACK_INSTALL, TRACK_OPEN, TRACK_EVENT
}
