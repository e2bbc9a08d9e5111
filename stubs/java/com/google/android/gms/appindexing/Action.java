/*
 * Builder collects type, object and status; build passes them unchanged to Action.
 */
package com.google.android.gms.appindexing;

/**
 * Stand-in for Google's App Indexing library (not served by any registry): a user action on an
 * indexable item.
 */
public final class Action extends Thing {
	public static final String TYPE_VIEW = "http://schema.org/ViewAction";
	public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

	final String mType;
	final Thing mObject;
	final String mStatus;

	Action(String type, Thing object, String status) {
		super(null, null);
		mType = type;
		mObject = object;
		mStatus = status;
	}

	public static final class Builder {
		private final String mType;
		private Thing mObject;
		private String mStatus;

		public Builder(String actionType) {
			mType = actionType;
		}

		public Builder setObject(Thing thing) {
			mObject = thing;
			return this;
		}

		public Builder setActionStatus(String status) {
			mStatus = status;
			return this;
		}

		public Action build() {
			return new Action(mType, mObject, mStatus);
		}
	}
}
