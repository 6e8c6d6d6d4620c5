/*
 * Stand-in for the push SDK's GTNotificationMessage (com.igexin.sdk, not served here): a
 * notification the SDK itself showed. The app only receives it in GTIntentService and logs it;
 * this stand-in delivers pass-through messages only (the app builds its own notifications), so it
 * never delivers one.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
