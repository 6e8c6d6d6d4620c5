/*
 * Stand-in for the push SDK's GTCmdMessage (com.igexin.sdk, not served here): the result of a
 * command sent to the push server. The app only receives it in GTIntentService and logs it;
 * this stand-in sends no commands, so it never delivers one.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
