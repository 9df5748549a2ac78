/*
 * Stand-in for the support library's NotificationCompat as of release 21, whose Builder has
 * setColor: the newest support-v4 that a registry here serves (19.1.0) predates it. Compiled into
 * the app, it takes the place of that jar's class of the same name. Only the members the app calls;
 * they build the notification with the platform's Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder mBuilder;

		public Builder(Context pContext) {
			mBuilder = new Notification.Builder(pContext);
		}

		public Builder setSmallIcon(int pIcon) {
			mBuilder.setSmallIcon(pIcon);
			return this;
		}

		public Builder setTicker(CharSequence pTicker) {
			mBuilder.setTicker(pTicker);
			return this;
		}

		public Builder setWhen(long pWhen) {
			mBuilder.setWhen(pWhen);
			return this;
		}

		public Builder setContentTitle(CharSequence pTitle) {
			mBuilder.setContentTitle(pTitle);
			return this;
		}

		public Builder setContentText(CharSequence pText) {
			mBuilder.setContentText(pText);
			return this;
		}

		public Builder setContentIntent(PendingIntent pIntent) {
			mBuilder.setContentIntent(pIntent);
			return this;
		}

		/** The accent colour of the notification (behind the small icon). */
		public Builder setColor(int pColor) {
			// Unlike the support library, which skips the colour below API 21, this calls the
			// platform's setColor, which exists only from API 21.
			mBuilder.setColor(pColor);
			return this;
		}

		public Notification build() {
			return mBuilder.build();
		}
	}

	/** The expanded form of a notification: its long text. */
	public static class BigTextStyle {
		private final Builder mBuilder;
		private final Notification.BigTextStyle mStyle = new Notification.BigTextStyle();

		public BigTextStyle(Builder pBuilder) {
			mBuilder = pBuilder;
		}

		public BigTextStyle bigText(CharSequence pText) {
			mStyle.bigText(pText);
			return this;
		}

		public Notification build() {
			mBuilder.mBuilder.setStyle(mStyle);
			return mBuilder.build();
		}
	}
}
